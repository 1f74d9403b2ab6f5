package app.alarm;

import androidx.fragment.app.Fragment;

import java.util.List;

/**
 * Pages come from the given list by position. The list is kept by reference, so later changes to
 * it show through.
 */
public class FragmentListAdapter extends d.m.a.j {

    public List<Fragment> frammenti;

    public FragmentListAdapter(d.m.a.g_2 fm, List<Fragment> frammenti) {
        super(fm);
        this.frammenti = frammenti;
    }

    @Override
    public Fragment u(int position) {
        return frammenti.get(position);
    }

    @Override
    public int e() {
        return frammenti.size();
    }
}
