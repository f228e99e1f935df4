/*
 * Shared base for the app's screens: it turns on the action bar's up arrow for each subclass and
 * routes that arrow to the back action. It also offers helpers that count items not yet viewed for
 * organizations, tasks and cached documents. isTablet compares the screen_type resource string
 * with "tablet".
 */
package by.soldalio.ideal.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import by.soldalio.ideal.R;
import by.soldalio.ideal.model.Cache;
import by.soldalio.ideal.model.Settings;
import by.soldalio.ideal.model.dao.Document;
import by.soldalio.ideal.model.dao.Entity;
import by.soldalio.ideal.service.db.TaskService;
import by.soldalio.ideal.service.db.UserService;
import by.soldalio.ideal.service.db.ViewedEntityService;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {

    private final String DEVICE_TYPE_TABLET = "tablet";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showBackInActionBar();
    }

    public boolean isTablet(){
        return getResources().getString(R.string.screen_type).equals(DEVICE_TYPE_TABLET);
    }

    /**
     * Called from onCreate, so a subclass overriding this changes the arrow for its own screen.
     */
    protected void showBackInActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean result;

        switch (menuItem.getItemId()) {
            // The up arrow acts like the back key; the super call's result is still what gets
            // returned.
            case android.R.id.home:
                onBackPressed();
                result = super.onOptionsItemSelected(menuItem);
                break;
            default:
                result = super.onOptionsItemSelected(menuItem);
                break;

        }

        return result;
    }

    protected String toStringDate(final int number) {
        // Pads date parts to two digits: 7 becomes "07", while 12 stays "12".
        return (number < 10) ? String.format("0%d", number) : String.format("%d", number);
    }

    private int getNewCount(List<Entity> allModels) {
        final ViewedEntityService viewedEntityService = new ViewedEntityService(this);
        // Settings is restored before counting, so the view-tracking service works from the
        // persisted settings.
        Settings.getInstance().restore(this);
        return viewedEntityService.getNewObjectCount(allModels);
    }

    public int getNewPointsCount() {
        final UserService userService = new UserService(this);
        // Organizations are copied into a raw list so they can be passed where entities are
        // expected.
        return getNewCount(new ArrayList(userService.getAllOrganizations()));
    }

    public int getNewTasksCount() {
        final TaskService taskService = new TaskService(this);
        return taskService.getNewTaskCount();
    }

    public int getNewDocumentsCount() {
        int newDocumentsCount;
        // Documents are counted only from the cache; with nothing cached for Document the count is
        // 0 and nothing is loaded.
        if (Cache.getInstance().getCache(Document.class) != null) {
            List<Entity> entitys = new ArrayList<Entity>(Cache.getInstance().getCache(Document.class));
            newDocumentsCount = getNewCount(entitys);
        } else {
            newDocumentsCount = 0;
        }
        return newDocumentsCount;
    }

}
