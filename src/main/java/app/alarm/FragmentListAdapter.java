/*
 * Serves a supplied list of fragments to a pager: each position indexes that list directly and the
 * page count is its size.
 */
package app.alarm;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentListAdapter extends FragmentPagerAdapter {

    public List<Fragment> frammenti;

    /**
     * The list is stored, not copied.
     */
    public FragmentListAdapter(FragmentManager fm, List<Fragment> frammenti) {
        super(fm);
        this.frammenti = frammenti;
    }

    @Override
    public Fragment getItem(int position) {
        return frammenti.get(position);
    }

    @Override
    public int getCount() {
        return frammenti.size();
    }
}
