/*
 * Builds the side navigation menu as a fixed list of seven items. Each item has a label, an icon,
 * an optional new-item count taken from the hosting BaseActivity, and a flag marking the activity
 * currently shown. Each item is also mapped to the activity class it opens. Tapping an item closes
 * the drawer and starts that activity unless it is the current one. The list and map are rebuilt
 * when the view is created, on every onResume and on each update call, so the counts reflect the
 * host activity at the last rebuild.
 */
package by.soldalio.ideal.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import by.soldalio.ideal.R;
import by.soldalio.ideal.activity.BaseActivity;
import by.soldalio.ideal.activity.DocumentationActivity;
import by.soldalio.ideal.activity.FAQActivity;
import by.soldalio.ideal.activity.MainActivity;
import by.soldalio.ideal.activity.MenuActivity;
import by.soldalio.ideal.activity.NomenclatureActivity;
import by.soldalio.ideal.activity.PointsActivity;
import by.soldalio.ideal.activity.RequestsActivity;
import by.soldalio.ideal.activity.TasksActivity;
import by.soldalio.ideal.adapter.AdjustableModelAdapter;
import by.soldalio.ideal.model.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeftMenuFragment extends Fragment {

    /**
     * Keyed by the same MenuItem objects held in items, so a tapped adapter item finds its
     * activity; getMenuItem replaces both together.
     */
    private Map<MenuItem, Class<? extends Activity>> activitys;
    private List<MenuItem> items;
    private ListView menulistView;
    private AdjustableModelAdapter<MenuItem> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, null);
        menulistView = (ListView) view.findViewById(R.id.menuListView);

        // Must run after menulistView is found, because it sets the adapter and click listener on
        // it.
        initControls();
        return view;
    }

    private void initControls() {
        items = getMenuItem();

        adapter = new AdjustableModelAdapter<MenuItem>(getActivity(), items, R.layout.fragment_item_menu);

        menulistView.setAdapter(adapter);
        menulistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The drawer is closed and focus moved before any navigation, including when the
                // tapped item is the current screen.
                requestFocus();
                Class<? extends Activity> activityClass = activitys.get(adapter.getItem(position));
                Intent intent = new Intent(getActivity(), activityClass);
                // Tapping the item of the screen already shown only closes the drawer and starts
                // nothing.
                if (!currentView(activityClass)) startActivity(intent);
                adapter.notifyDataSetInvalidated();

            }
        });

    }

    /**
     * The host is cast to MenuActivity here, so a host of any other type throws ClassCastException
     * on a tap.
     */
    private void requestFocus() {
        ((MenuActivity) getActivity()).closeDrawer();
        getView().requestFocus();
    }

    private List<MenuItem> getMenuItem() {
        List<MenuItem> menuItemList = new ArrayList<MenuItem>();
        // A fresh map is made on each rebuild, so lookups always use the items of the current
        // adapter.
        activitys = new HashMap<MenuItem, Class<? extends Activity>>();

        MenuItem menuItem;
        // Three of the counts come from this BaseActivity; the main and FAQ items are set to 0,
        // and the requests and nomenclature items never set one, so they keep MenuItem's starting
        // value.
        BaseActivity activity = (BaseActivity) getActivity();

        menuItem = new MenuItem();
        menuItem.setTextItemMenu(getString(R.string.menu_to_main));
        menuItem.setIdImageItemMenu(R.drawable.left_menu_ic_back_selector);
        menuItem.setNewItemsCount(0);
        menuItem.setCurrentView(currentView(MainActivity.class));
        menuItemList.add(menuItem);
        activitys.put(menuItem, MainActivity.class);

        menuItem = new MenuItem();
        menuItem.setTextItemMenu(getString(R.string.activity_tasks));
        menuItem.setIdImageItemMenu(R.drawable.left_menu_ic_tasks_selector);
        menuItem.setNewItemsCount(activity.getNewTasksCount());
        menuItem.setCurrentView(currentView(TasksActivity.class));
        menuItemList.add(menuItem);
        activitys.put(menuItem, TasksActivity.class);

        menuItem = new MenuItem();
        menuItem.setTextItemMenu(getString(R.string.requests_title));
        menuItem.setIdImageItemMenu(R.drawable.left_menu_ic_requests_selector);
        menuItem.setCurrentView(currentView(RequestsActivity.class));
        menuItemList.add(menuItem);
        activitys.put(menuItem, RequestsActivity.class);

        menuItem = new MenuItem();
        menuItem.setTextItemMenu(getString(R.string.activity_points));
        menuItem.setIdImageItemMenu(R.drawable.left_menu_ic_points_selector);
        menuItem.setNewItemsCount(activity.getNewPointsCount());
        menuItem.setCurrentView(currentView(PointsActivity.class));
        menuItemList.add(menuItem);
        activitys.put(menuItem, PointsActivity.class);

        menuItem = new MenuItem();
        menuItem.setTextItemMenu(getString(R.string.nomenclature_title));
        menuItem.setIdImageItemMenu(R.drawable.left_menu_ic_nomenclature_selector);
        menuItem.setCurrentView(currentView(NomenclatureActivity.class));
        menuItemList.add(menuItem);
        activitys.put(menuItem, NomenclatureActivity.class);

        menuItem = new MenuItem();
        menuItem.setTextItemMenu(getString(R.string.activity_faq));
        menuItem.setIdImageItemMenu(R.drawable.left_menu_ic_faq_selector);
        menuItem.setNewItemsCount(0);
        menuItem.setCurrentView(currentView(FAQActivity.class));
        menuItemList.add(menuItem);
        activitys.put(menuItem, FAQActivity.class);

        menuItem = new MenuItem();
        menuItem.setTextItemMenu(getString(R.string.activity_documentations));
        menuItem.setIdImageItemMenu(R.drawable.left_menu_ic_documentation_selector);
        menuItem.setNewItemsCount(activity.getNewDocumentsCount());
        menuItem.setCurrentView(currentView(DocumentationActivity.class));
        menuItemList.add(menuItem);
        activitys.put(menuItem, DocumentationActivity.class);

        return menuItemList;
    }

    private boolean currentView(Class<? extends Activity> activityClass) {
        // Compares exact classes, so a subclass of the given activity does not count as the
        // current view.
        return getActivity().getClass().equals(activityClass);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds items, map, adapter and listener so the counts and the current-view flags are
        // refreshed each time the fragment returns.
        initControls();
    }

    /**
     * Lets callers force the same rebuild outside the lifecycle, for example after the host's
     * counts change.
     */
    public void update() {
        initControls();
    }
}
