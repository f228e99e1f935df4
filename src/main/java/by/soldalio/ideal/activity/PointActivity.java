/*
 * Shows the detail card for one point (a User loaded by the id in the intent): organisation name,
 * address, work time, comment, contacts, and a notes field stored per point and per login. Opening
 * the card marks the user as viewed. Settings are restored before they are read, to get the sensus
 * flag and the login for the notes. Buttons open navigation to the point's location, save the
 * notes, or start SensusActivity or FreeVisitActivity for this point. The sections for address,
 * work time, comment and contacts are hidden when they have nothing to show.
 */
package by.soldalio.ideal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import by.soldalio.ideal.R;
import by.soldalio.ideal.model.Settings;
import by.soldalio.ideal.model.dao.Notes;
import by.soldalio.ideal.model.dao.User;
import by.soldalio.ideal.service.db.NotesService;
import by.soldalio.ideal.service.db.UserService;
import by.soldalio.ideal.service.db.ViewedEntityService;
import by.soldalio.ideal.util.gps.NavigationDialog;
import by.soldalio.ideal.view.ContactItemView;

import java.util.List;

public class PointActivity extends BaseActivity {

    public static final String PARAM_USER_ID = "userId";

    private User user;
    private UserService userService;
    private ViewedEntityService viewedEntityService;
    private NotesService notesService;

    private TextView orgNameTextView;
    private TextView addressTitleTextView;
    private TextView addressTextView;
    private Button freeVisit;

    private Button navigationButton;

    private LinearLayout contactsLinearLayout;

    private TextView workTimeTextView;

    private TextView commentsTextView;

    private EditText hotesEditText;
    private Button saveEditButton;
    private Button sensus;

    private LinearLayout addressLayout;
    private LinearLayout contactsLayout;
    private LinearLayout workTimeLayout;
    private LinearLayout commentsLayout;
    private LinearLayout notesLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_point);

        // A missing extra gives id 0, which is passed to getModel unchanged.
        long userId = getIntent().getLongExtra(PARAM_USER_ID, 0);
        userService = new UserService(this);
        user = userService.getModel(userId);
        viewedEntityService = new ViewedEntityService(this);
        // Restored here so that initView can read the sensus flag from current settings.
        Settings.getInstance().restore(this);
        viewedEntityService.setViewed(user);
        initView();
    }

    private void initView() {
        orgNameTextView = (TextView) findViewById(R.id.orgNameTextView);
        addressTitleTextView = (TextView) findViewById(R.id.addressTitleTextView);
        addressTextView = (TextView) findViewById(R.id.addressTextView);
        navigationButton = (Button) findViewById(R.id.navigationButton);
        contactsLinearLayout = (LinearLayout) findViewById(R.id.contactsLinearLayout);
        workTimeTextView = (TextView) findViewById(R.id.workTimeTextView);
        commentsTextView = (TextView) findViewById(R.id.commentsTextView);
        hotesEditText = (EditText) findViewById(R.id.hotesEditText);
        saveEditButton = (Button) findViewById(R.id.saveEditButton);

        sensus = (Button) findViewById(R.id.pointSensus);
        // The sensus button is only made visible here; when the flag is off it keeps its layout
        // visibility.
        if (Settings.getInstance().isSensusEnabled()) {
            sensus.setVisibility(View.VISIBLE);
        }

        freeVisit = (Button) findViewById(R.id.pointFreeVisit);

        addressLayout = (LinearLayout) findViewById(R.id.addressLayout);
        contactsLayout = (LinearLayout) findViewById(R.id.contactsLayout);
        workTimeLayout = (LinearLayout) findViewById(R.id.workTimeLayout);
        commentsLayout = (LinearLayout) findViewById(R.id.commentsLayout);
        notesLayout = (LinearLayout) findViewById(R.id.notesLayout);
        setData();
    }

    private void setData() {
        orgNameTextView.setText(user.getOrgName());
        addressTitleTextView.setText(user.getAddress());
        addressTextView.setText(user.getAddress());
        workTimeTextView.setText(user.getWorkTime());
        commentsTextView.setText(user.getComment());
        hotesEditText.setText(getNotes());

        // The address is shown in both the title and the body, and the section is hidden only when
        // the address is an empty string.
        if (user.getAddress().equals("")) {
            addressLayout.setVisibility(View.GONE);
        } else {
            addressLayout.setVisibility(View.VISIBLE);
        }

        // The work time section stays visible if there is a location even without a work time, so
        // the navigation button can still be reached.
        if (user.getWorkTime().equals("") && user.getLocation() == null) {
            workTimeLayout.setVisibility(View.GONE);
        } else {
            workTimeLayout.setVisibility(View.VISIBLE);
        }

        if (user.getComment().equals("")) {
            commentsLayout.setVisibility(View.GONE);
        } else {
            commentsLayout.setVisibility(View.VISIBLE);
        }

        addContakts();

        navigationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when the point has no location.
                if (user.getLocation() != null)
                    NavigationDialog.runNavigationDialog(PointActivity.this, user.getLocation().getLat(), user.getLocation().getLon());
            }
        });
        saveEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNotes();
            }
        });
        sensus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                makeSensus();
            }
        });
        freeVisit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                freeVisit();
            }
        });
    }

    private void makeSensus() {
        Intent intent = new Intent(this, SensusActivity.class);
        // SensusActivity gets only the point id, while FreeVisitActivity below gets the whole User
        // object under "shop".
        intent.putExtra("shopId", user.getId());
        startActivity(intent);
    }

    private void freeVisit() {
        Intent intent = new Intent(this, FreeVisitActivity.class);
        intent.putExtra("shop", user);
        startActivity(intent);
    }

    private void addContakts() {
        // Contacts are looked up by this point's id; each one is inflated into its own
        // ContactItemView and added to the list. The section is hidden when there are none.
        List<User> contakts = userService.getContaktsOrganization(user.getId());
        for (User contakt : contakts) {
            ContactItemView contactItemView = (ContactItemView) View.inflate(this, R.layout.fragment_item_contact, null);
            contactItemView.setModel(contakt);
            contactsLinearLayout.addView(contactItemView);
        }
        if (contakts.size() < 1) {
            contactsLayout.setVisibility(View.GONE);
        } else {
            contactsLayout.setVisibility(View.VISIBLE);
        }
    }

    private String getNotes() {
        // Notes are read by point id and the login from Settings, so different logins on one
        // device see different notes for the same point.
        notesService = new NotesService(this);
        Settings.getInstance().restore(this);
        return notesService.getNotes(user.getId(), Settings.getInstance().getLogin());
    }

    private void saveNotes() {
        notesService = new NotesService(this);
        Settings.getInstance().restore(this);
        // Adding "" turns the Editable into a String. The note is saved under the same point id
        // and login that getNotes reads.
        Notes n = new Notes(hotesEditText.getText() + "", user.getId(), Settings.getInstance().getLogin());
        notesService.saveModel(n);
        // The confirmation toast is shown right after saveModel returns.
        Toast.makeText(this, R.string.point_save_complete, Toast.LENGTH_LONG).show();
    }

}
