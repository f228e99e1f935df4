/*
 * Pages through a task's stages, creating one StageFragment per stage that receives the stage id
 * as an argument. Each created fragment is also kept in an array by position for
 * getCachedFragment. Page titles combine the stage order with a suffix: the shop address on the
 * page right after the selected one, or an edited marker when the stage id is in the edited set.
 */
package by.soldalio.ideal.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;

import by.soldalio.ideal.R;
import by.soldalio.ideal.fragment.StageFragment;
import by.soldalio.ideal.model.dao.Stage;
import by.soldalio.ideal.model.dao.Task;

import com.crashlytics.android.Crashlytics;

import java.util.Set;

public class StagePageAdapter extends FragmentStatePagerAdapter {

    private Task task;
    private Fragment[] fragments;
    private String titlePattern;
    private int selectedItem;
    private String editedStr;
    private Set<Long> editedItems;

    public StagePageAdapter(FragmentActivity context, Task task) {
        super(context.getSupportFragmentManager());
        this.task = task;
        titlePattern = context.getString(R.string.task_detail_stage_pattern);
        // Sized from the stage count at construction; positions index it only while that count
        // stays the same.
        fragments = new Fragment[task.getStages().size()];
        editedStr = context.getString(R.string.task_detail_edited);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Stage stage = task.getStages().get(position);
        String title = String.format(titlePattern, stage.getOrder());
        boolean edited = editedItems != null && editedItems.contains(stage.getId());
        // Example: selectedItem 2 and position 3 holding an unedited stage of order 4 give the
        // pattern filled with 4 plus the address in brackets; an exception while reading the
        // address is logged and the title keeps no address.
        if(position == selectedItem + 1 && !edited) {
            try {
                title += " (" + stage.getShop().getAddress() + ")";
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
        if(edited) {
            title += " (" + editedStr + ")";
        }
        return title;
    }

    @Override
    public int getCount() {
        return task.getStages().size();
    }

    @Override
    public Fragment getItem(int position) {
        Stage stage = task.getStages().get(position);
        Bundle args = new Bundle();
        args.putLong("stageId", stage.getId());
        Fragment fragment = new StageFragment();
        fragment.setArguments(args);
        fragments[position] = fragment;
        return fragment;
    }

    public Fragment getCachedFragment(int position) {
        // Null for a position until getItem has created its fragment.
        return fragments[position];
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    public Set<Long> getEditedItems() {
        return editedItems;
    }

    public void setEditedItems(Set<Long> editedItems) {
        this.editedItems = editedItems;
    }

}
