/*
 * Robolectric tests of goods requests: the sent and saved tabs and their period filter, building a
 * request from nomenclature, templates and a barcode scanner, saving and sending it, and
 * refreshing the nomenclature from the server. requests() opens the list through menu row 2 under
 * a controller, so tests can recreate it or pause and resume it. newRequest() picks the first
 * point and starts the request screen. action() picks an action bar item that starts a picker for
 * a result, and the test feeds that result back itself. Server data lives in Host.api() lists,
 * which the tests both read and extend.
 */
package by.soldalio.ideal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import by.soldalio.ideal.AppLaunch;
import by.soldalio.ideal.R;
import by.soldalio.ideal.model.Settings;
import by.soldalio.ideal.model.dao.Good;
import by.soldalio.ideal.model.dao.GoodRequest;
import by.soldalio.ideal.model.dao.Request;
import by.soldalio.ideal.service.db.ViewedEntityService;
import by.soldalio.ideal.util.CounterUtil;
import by.soldalio.ideal.view.RequestTableItemView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import host.Host;

import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class RequestsTest extends AppLaunch {

    /**
     * The controller lets tests recreate the list or pause and resume it, and the later checks
     * show the tabs reloading after a resume.
     */
    private ActivityController<RequestsActivity> requests() throws Exception {
        ActivityController<RequestsActivity> requests = Robolectric.buildActivity(RequestsActivity.class,
                tapMenu(loggedIn("agent1", "secret1"), 2)).setup();
        idle();
        return requests;
    }

    /**
     * FragmentPagerAdapter tags each page as "android:switcher:" + pager id + ":" + position. Tab
     * 0 holds sent requests and tab 1 saved ones.
     */
    private static ListView tab(RequestsSelectActivity requests, int position) {
        return (ListView) requests.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView().findViewById(R.id.requestsListView);
    }

    /** A new request for the first point, as the requests screen's add button opens it. */
    private RequestActivity newRequest(RequestsActivity requests) throws Exception {
        requests.findViewById(R.id.addRequestsButton).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(requests).getNextStartedActivityForResult();
        PointsSelectActivity points = start(pick.intent);
        shadowOf((ListView) points.findViewById(R.id.pointsListView)).performItemClick(0);
        // The chosen point is handed back to the list, which then starts the request screen for
        // it.
        shadowOf(requests).receiveResult(pick.intent, shadowOf(points).getResultCode(), shadowOf(points).getResultIntent());
        return start(shadowOf(requests).getNextStartedActivity());
    }

    /**
     * Navigation positions start different pickers for a result: 0 templates, 1 nomenclature and 2
     * the scanner.
     */
    private static ShadowActivity.IntentForResult action(RequestActivity request, int position) {
        request.getSupportActionBar().setSelectedNavigationItem(position);
        idle();
        return shadowOf(request).getNextStartedActivityForResult();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void sentTabShowsServerRequestsOfThePickedPeriodAfterRecreationAndOpensThem() throws Exception {
        // The system recreates the screen, e.g. on rotation.
        RequestsActivity requests = requests().recreate().get();
        idle();
        ListView sent = tab(requests, 0);
        // Before a period is picked, one server request is listed as sent and none as saved.
        assertEquals(1, sent.getAdapter().getCount());
        assertEquals(0, tab(requests, 1).getAdapter().getCount());

        sent.findViewById(R.id.periodStartTextView).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0.
        picker.updateDate(2024, 4, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // After the new start date the list holds two requests, the second with server id 20.
        assertEquals(2, sent.getAdapter().getCount());
        assertEquals(20, ((Request) sent.getItemAtPosition(1)).getServerId());

        shadowOf(sent).performItemClick(1);
        assertEquals(RequestActivity.class.getName(), shadowOf(requests).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void requestIsSavedThenSentGettingServerNumberAndMovesToSentTab() throws Exception {
        ActivityController<RequestsActivity> requests = requests();
        RequestActivity request = newRequest(requests.get());
        ShadowActivity.IntentForResult add = action(request, 1);
        SelectNomenclatureActivity nomenclature = start(add.intent);
        ExpandableListView goods = nomenclature.findViewById(R.id.expandableListView);
        // Group 1 is the group named in the check, and its first good gets quantity 2.
        assertEquals("Напитки", goods.getExpandableListAdapter().getGroup(1));
        ((EditText) goods.getExpandableListAdapter().getChildView(1, 0, false, null, goods)
                .findViewById(R.id.addRequestQuantity)).setText("2");
        nomenclature.findViewById(R.id.addButton).performClick();
        shadowOf(request).receiveResult(add.intent, shadowOf(nomenclature).getResultCode(), shadowOf(nomenclature).getResultIntent());
        ListView lines = request.findViewById(R.id.listView);
        // The request has two rows, with the added good at position 1.
        assertEquals(2, lines.getCount());
        // Both totals fit a unit price of 1.2: 2 × 1.2 = 2.4, and after the edit 5 × 1.2 = 6.0.
        // The other row adds nothing, and the total follows each edit.
        assertEquals("2.4", text(request, R.id.totalTextView));
        RequestTableItemView line = (RequestTableItemView) lines.getAdapter().getView(1, null, lines);
        ((EditText) line.findViewById(R.id.countEditText)).setText("5");
        assertEquals("6.0", text(request, R.id.totalTextView));
        ((EditText) request.findViewById(R.id.commentEditText)).setText("К понедельнику");
        request.findViewById(R.id.saveButton).performClick();
        // After pausing and resuming, the list shows the saved request in tab 1.
        requests.pause().resume();
        idle();
        assertEquals(1, tab(requests.get(), 1).getAdapter().getCount());

        Settings.getInstance().setPassword("wrong");
        // A wrong password makes sending fail with the login error, and the request screen stays
        // open.
        request.findViewById(R.id.sendButton).performClick();
        idle();
        assertEquals("Неверный логин или пароль", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(request.isFinishing());

        Settings.getInstance().setPassword("secret1");
        request.findViewById(R.id.sendButton).performClick();
        idle();
        JsonArray server = Host.api().list("requests");
        // The newest server request is the one just sent, and its comment and count 5 come from
        // the edits above.
        JsonObject created = server.get(server.size() - 1).getAsJsonObject();
        assertEquals("К понедельнику", created.get("comment").getAsString());
        assertEquals("5", created.getAsJsonArray("goods").get(0).getAsJsonObject().get("cnt").getAsString());
        assertTrue(request.isFinishing());
        // The screen returns the request number the server assigned.
        long number = shadowOf(request).getResultIntent().getLongExtra(RequestActivity.PARAM_REQUEST_ID, 0);
        assertEquals(created.get("requestid").getAsLong(), number);
        requests.pause().resume();
        idle();
        // Sending moved the request out of the saved tab and into the sent tab, at position 1.
        assertEquals(0, tab(requests.get(), 1).getAdapter().getCount());
        assertEquals(number, ((Request) tab(requests.get(), 0).getItemAtPosition(1)).getServerId());
    }

    @Test
    public void templateLinesKeepTheTotalCurrent() throws Exception {
        RequestActivity request = newRequest(requests().get());
        ShadowActivity.IntentForResult pick = action(request, 0);
        RequestsSelectActivity templates = start(pick.intent);
        ListView sent = tab(templates, 0);
        sent.findViewById(R.id.periodStartTextView).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2024, 4, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Picking sent request 1 as a template asks for confirmation before it is used.
        shadowOf(sent).performItemClick(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        shadowOf(request).receiveResult(pick.intent, shadowOf(templates).getResultCode(), shadowOf(templates).getResultIntent());
        // The template lines total 19.2. Setting one line to 5 lowers the total by 6.0 to 13.2.
        assertEquals("19.2", text(request, R.id.totalTextView));

        ListView lines = request.findViewById(R.id.listView);
        ((EditText) lines.getAdapter().getView(1, null, lines).findViewById(R.id.countEditText)).setText("5");
        assertEquals("13.2", text(request, R.id.totalTextView));
    }

    @Test
    public void nomenclatureRefreshShowsTheServersGoodsAndOpenedGroupIsViewed() throws Exception {
        // Menu row 4 opens the nomenclature.
        NomenclatureActivity nomenclature = start(tapMenu(loggedIn("agent1", "secret1"), 4));
        ExpandableListView goods = nomenclature.findViewById(R.id.expandableListView);
        assertEquals(2, goods.getExpandableListAdapter().getGroupCount());
        // Expanding a group marks its goods as viewed, and the first child is checked.
        goods.expandGroup(0);
        assertTrue(new ViewedEntityService(nomenclature).isViewed((Good) goods.getExpandableListAdapter().getChild(0, 0)));
        // A good in a new group is added to the server's list, so it can only appear after a
        // refresh.
        JsonObject tea = new JsonObject();
        tea.addProperty("goodsid", 4);
        tea.addProperty("name", "Чай");
        tea.addProperty("group", "Чай и кофе");
        tea.addProperty("unit", "уп");
        tea.addProperty("ean", "4820000000005");
        tea.addProperty("price0", 3.0);
        Host.api().list("goods").add(tea);

        // A failed refresh shows the data error and keeps the two groups already shown.
        Settings.getInstance().setPassword("wrong");
        shadowOf(nomenclature).clickMenuItem(R.id.action_refresh);
        idle();
        assertEquals(nomenclature.getString(R.string.get_data_error_text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(2, goods.getExpandableListAdapter().getGroupCount());

        Settings.getInstance().setPassword("secret1");
        shadowOf(nomenclature).clickMenuItem(R.id.action_refresh);
        idle();
        // The new group comes third, with the new good as its first child.
        assertEquals(3, goods.getExpandableListAdapter().getGroupCount());
        assertEquals("Чай", ((Good) goods.getExpandableListAdapter().getChild(2, 0)).getName());
    }

    @Test
    public void scannerCountsKnownCodeFromFrameAndPassesOverUnknownOne() throws Exception {
        RequestActivity request = newRequest(requests().get());
        // Registers camera 0 so Camera.open(0) works under the shadow.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // Every media source gets empty info, so the shadow media player accepts any sound source
        // it is given.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowActivity.IntentForResult scan = action(request, 2);
        ScannerActivity scanner = start(scan.intent);
        scanner.findViewById(R.id.scanButton).performClick();
        Camera camera = Camera.open(0);
        Camera.Size size = camera.getParameters().getPreviewSize();

        for (String ean : new String[]{"0036000291452", "4006381333931"}) {
            // A YUV 4:2:0 frame needs width × height × 3 / 2 bytes: the luminance plane first,
            // then the chroma. Filling with 255 makes it white.
            byte[] frame = new byte[size.width * size.height * 3 / 2];
            Arrays.fill(frame, (byte) 255);
            // The code is half the frame wide less 20 and a third of its height tall, and its dark
            // bars are written only into the luminance plane, from row height/3 and column 10. For
            // a 640×480 preview that is a 300×160 code whose top-left pixel lands at 160 × 640 +
            // 10 = 102410.
            BitMatrix code = new EAN13Writer().encode(ean, BarcodeFormat.EAN_13, size.width / 2 - 20, size.height / 3);
            for (int y = 0; y < code.getHeight(); y++)
                for (int x = 0; x < code.getWidth(); x++)
                    if (code.get(x, y)) frame[(size.height / 3 + y) * size.width + 10 + x] = 0;
            // Each frame goes straight to the preview callback, as the camera would deliver it.
            scanner.previewCb.onPreviewFrame(frame, camera);
        }
        // Only one scan is counted from the two codes.
        assertEquals(CounterUtil.formatRemainderScannedShort(scanner, 1), text(scanner, R.id.scannedTextView));
        // A listed code that no cached product has shows itself, not the product of a reused row.
        scanner.findViewById(R.id.scannedTextView).performClick();
        Intent edit = shadowOf(scanner).getNextStartedActivityForResult().intent;
        // An entry with an unlisted barcode and count 2 is appended to the list handed to the edit
        // screen.
        edit.putExtra(ScannerActivity.PARAM_SCANNED_GOODS, new JSONArray(edit.getStringExtra(ScannerActivity.PARAM_SCANNED_GOODS))
                .put("{\"barcode\":\"4600000000000\",\"count\":2}").toString());
        ListView rows = start(edit).findViewById(R.id.listView);
        // Row 1 is built reusing row 0's view, so text left over from row 0 would show unless it
        // is replaced.
        View row = rows.getAdapter().getView(1, rows.getAdapter().getView(0, null, rows), rows);
        assertEquals("4600000000000", ((TextView) row.findViewById(R.id.nameTextView)).getText().toString());

        // Going back returns the scans to the request.
        scanner.onBackPressed();
        shadowOf(request).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        ListView lines = request.findViewById(R.id.listView);
        // The counted code became one line at row 1, holding good 1 with count 1.
        assertEquals(2, lines.getCount());
        assertEquals(1, ((GoodRequest) lines.getItemAtPosition(1)).getGood().getId());
        assertEquals(1, ((GoodRequest) lines.getItemAtPosition(1)).getCount());
    }
}
