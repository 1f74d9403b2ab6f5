package app.alarm;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.app.impossibletosleep.R;

import java.util.ArrayList;

/* custom adapter */
public class DayListAdapter extends ArrayAdapter<String> {

	/**
	 * Rows 0 and 7 both map to checked index 0. Row 0 acts as an "all" toggle, so checked needs at
	 * least 7 entries.
	 */
	public int layoutResourceId;
    public ArrayList<String> labels = new ArrayList<>();
    public ArrayList<Boolean> checked = new ArrayList<>();
	public LayoutInflater inflater;

	public DayListAdapter(Activity activity, int layoutResourceId, int textViewResourceId,
                          ArrayList<String> labels, ArrayList<Boolean> checked) {
        super(activity, layoutResourceId, textViewResourceId, labels);
        this.layoutResourceId = layoutResourceId;
		inflater = LayoutInflater.from(activity);
        this.labels = labels;
        this.checked = checked;
    }
    
    /* per evitare findViewbyId frequenti */
    public static class DayViewHolder{
   		public CheckBox checkBox;
   	}

    @Override    
    public View getView(int pos, View viewAttuale, ViewGroup parent) {
    	DayViewHolder holder;
   
         if (viewAttuale == null) {
            viewAttuale = inflater.inflate(layoutResourceId, parent, false);

			/* evita i findViewById() frequenti
			 * memorizza gli ID nel holder della View */
        	holder = new DayViewHolder(); 
        	holder.checkBox = (CheckBox) viewAttuale.findViewById(R.id.checkBoxGiorni);
            viewAttuale.setTag(holder);
         } 
  	    else{
			/* riprende il holder associato alla View */
  	   		 holder = (DayViewHolder) viewAttuale.getTag();
  	   		}


		 /* aggiorna il testo
		  * di ogni casella
		  * */
        holder.checkBox.setText(labels.get(pos));      
        
		/* sfrutto per la proprietà id
		 * per associare la posizione di ogni checkbox (pos)
		 */
        holder.checkBox.setId(pos);

   
        if (pos < checked.size() + 1) {
	    		  // Row 7 mirrors index 0. Row 0 is drawn checked only while every day is set, so a
	    		  // second tap on it clears them all.
	    		  if (pos == 7) holder.checkBox.setChecked(checked.get(0));
	    		  else if (pos == 0) holder.checkBox.setChecked(!checked.contains(false));
	    		  else holder.checkBox.setChecked(checked.get(pos));   
        }
         
        holder.checkBox.setOnClickListener(new View.OnClickListener() {  
              
              /* riempe l'arraylist in base
               * ai giorni scelti */       
              
             public void onClick(View arg0) {
            	 
            	 CheckBox checkBoxSelected = (CheckBox) arg0;
            	 int pos = checkBoxSelected.getId();
            	 boolean value = checkBoxSelected.isChecked();
            	 
            	 if (value) {
            		 
            		 // Checking or unchecking row 0 sets indices 0 to 6 together.
            		 if (pos == 0){
             			for (int i = 0; i < 7; i++){
             				checked.set(i,true);
             			}
             		 }
            		 else if (pos == 7) checked.set(0, true);
            		 else checked.set(pos, true);
            	 }
            	 
            	 else{

            		 if (pos == 0){
             			for (int i = 0; i < 7; i++){
             				checked.set(i,false);
             			}
             		 }
            		 else if (pos == 7) checked.set(0, false);
            		 else checked.set(pos, false);
                	 
                 }
            	 // Redraws the shown rows, so they follow what row 0 has set.
            	 DayListAdapter.this.notifyDataSetChanged();
            } 
         });
          
        return viewAttuale;
    } 

}
