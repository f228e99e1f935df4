/*
 * Robolectric tests that log in, open screens through the drawer menu and check the documents and
 * help screens against the replacement servers started by AppLaunch.
 */
package by.soldalio.ideal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import by.soldalio.ideal.AppLaunch;
import by.soldalio.ideal.R;
import by.soldalio.ideal.model.Settings;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DocumentsAndHelpTest extends AppLaunch {

    @Test
    public void tappedDocumentIsDownloadedMarkedReadAndOpened() throws Exception {
        // Drawer position 6 opens the documents screen.
        Activity documents = start(tapMenu(loggedIn("agent1", "secret1"), 6));
        ListView list = (ListView) documents.findViewById(R.id.documentsListView);
        View row = list.getAdapter().getView(0, null, list);
        // Before the tap the first document shows its not-yet-viewed marker.
        assertEquals(View.VISIBLE, row.findViewById(R.id.viewedTextView).getVisibility());

        list.performItemClick(row, 0, 0);
        idle();

        // The viewer is started through a chooser, so the view intent sits inside EXTRA_INTENT.
        Intent viewer = shadowOf(documents).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("text/plain", viewer.getType());
        // The file at the intent's path must already be downloaded and hold the document text.
        String text = new String(Files.readAllBytes(new File(viewer.getData().getPath()).toPath()), StandardCharsets.UTF_8);
        assertTrue(text.startsWith("Прайс-лист"));
        // A freshly built row shows the marker hidden, so opening marked the document as read.
        assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.viewedTextView).getVisibility());
    }

    @Test
    public void helpShowsTheVersionAndOpensTheAgreement() throws Exception {
        // Drawer position 5 opens the help screen.
        Activity faq = start(tapMenu(loggedIn("agent1", "secret1"), 5));
        LinearLayout body = (LinearLayout) faq.findViewById(R.id.bodyLinearLayout);
        // The first item ends with the app version.
        assertTrue(((TextView) body.getChildAt(0).findViewById(R.id.itemNameTextView)).getText().toString().endsWith(" 1.0"));

        // The third item opens the agreement screen.
        body.getChildAt(2).performClick();
        Activity convention = start(shadowOf(faq).getNextStartedActivity());
        assertEquals(ConventionActivity.class, convention.getClass());
        assertEquals(Settings.getInstance().getAgreement(),
                ((TextView) convention.findViewById(R.id.conventionTextView)).getText().toString());
        // Checks the agreement was actually loaded, not just equal between two empty values.
        assertTrue(Settings.getInstance().getAgreement().startsWith("Пользуясь"));
    }
}
