/*
 * Robolectric tests of the main screen after logging in. They check that the data load fills the
 * task store, the goods and document caches and the settings. They check that a chat message is
 * sent and listed, that a stage bubble on the map opens the task screen, and that each side-menu
 * row opens its screen. Each test starts from the inherited loggedIn helper with the same account,
 * drives views directly, and drains pending work with idle() before reading results.
 */
package by.soldalio.ideal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ListView;

import by.soldalio.ideal.AppLaunch;
import by.soldalio.ideal.fragment.MapFragment;
import by.soldalio.ideal.map.StagePointsOverlayWithBubble;
import by.soldalio.ideal.R;
import by.soldalio.ideal.model.Cache;
import by.soldalio.ideal.model.MenuItem;
import by.soldalio.ideal.model.Settings;
import by.soldalio.ideal.model.dao.ChatMessage;
import by.soldalio.ideal.model.dao.Document;
import by.soldalio.ideal.model.dao.Good;
import by.soldalio.ideal.service.db.TaskService;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.osmdroid.views.MapView;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppLaunch {

    @Test
    public void mainScreenLoadsTheDataAndTheChatSends() throws Exception {
        Activity main = loggedIn("agent1", "secret1");

        // The login has already put one task in the database, goods and exactly one document in
        // the cache, and switched the census feature on. These are checked before the screen is
        // used.
        assertEquals(1, new TaskService(main).getAllModels().size());
        assertFalse(Cache.getInstance().getCache(Good.class).isEmpty());
        assertEquals(1, Cache.getInstance().getCache(Document.class).size());
        assertTrue(Settings.getInstance().isSensusEnabled());

        ListView chat = (ListView) main.findViewById(R.id.chatListView);
        assertEquals(1, chat.getCount());
        ((EditText) main.findViewById(R.id.chatMessageEditText)).setText("Выезжаю");
        main.findViewById(R.id.sendMessageImageView).performClick();
        // Sending completes only once queued work runs, so the count is read after idle().
        idle();

        assertEquals(2, chat.getCount());
        // The sent message is appended after the one already listed, at position 1.
        assertEquals("Выезжаю", ((ChatMessage) chat.getItemAtPosition(1)).getMessage());
    }

    @Test
    public void mapShowsTheStagesShopsAndTheirBubbleOpensTheTask() throws Exception {
        Activity main = loggedIn("agent1", "secret1");
        MapFragment map = (MapFragment) main.getFragmentManager().findFragmentById(R.id.mapFrameLayout);
        MapView mapView = ReflectionHelpers.getField(map, "mapView");
        // The overlay is read from a private field by reflection, and its two items are the stage
        // points on the map.
        StagePointsOverlayWithBubble points = ReflectionHelpers.getField(map, "routePointsOverlay");
        assertEquals(2, points.size());

        points.showBubbleOnItem(0, mapView);
        // Showing the bubble adds its view to the map, and the test relies on it being the last
        // child. Clicking it opens the task of item 0.
        mapView.getChildAt(mapView.getChildCount() - 1).performClick();

        Intent task = shadowOf(main).getNextStartedActivity();
        assertEquals(TaskActivity.class.getName(), task.getComponent().getClassName());
        // The default of 0 makes a missing extra fail the check instead of matching.
        assertEquals(77, task.getLongExtra("taskId", 0));
    }

    @Test
    public void drawerOpensEachScreen() throws Exception {
        Activity main = loggedIn("agent1", "secret1");
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawerLayout);
        List<Class<?>> screens = Arrays.<Class<?>>asList(TasksActivity.class, RequestsActivity.class, PointsActivity.class,
                NomenclatureActivity.class, FAQActivity.class, DocumentationActivity.class);

        ListView menu = (ListView) main.getFragmentManager().findFragmentById(R.id.leftMenuFragment).getView();
        // Rows 1 and 6 each show one new item. By the order of screens above, they are the tasks
        // and documentation rows.
        assertEquals(1, ((MenuItem) menu.getItemAtPosition(1)).getNewItemsCount());
        assertEquals(1, ((MenuItem) menu.getItemAtPosition(6)).getNewItemsCount());

        drawer.openDrawer(Gravity.START, false);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // Row 0 starts no screen, so tapMenu gives null. Rows 1 to 6 map onto screens.get(i)
        // through i + 1, and each intent is started to prove the named activity really opens.
        assertNull(tapMenu(main, 0));
        for (int i = 0; i < screens.size(); i++) {
            Intent intent = tapMenu(main, i + 1);
            assertEquals(screens.get(i).getName(), intent.getComponent().getClassName());
            assertEquals(screens.get(i), start(intent).getClass());
        }
    }
}
