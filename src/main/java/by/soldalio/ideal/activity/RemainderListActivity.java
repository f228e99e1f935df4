/*
 * Shows scanned goods that arrive as a JSON string extra and lets the user switch into a selection
 * mode from the options menu, tick goods and delete them. When Back is pressed, the remaining list
 * is sent back under the same extra. The editMode flag decides which options-menu items show,
 * whether the control and header layouts are visible, and whether the adapter offers selection.
 * resetSelectAllFlag keeps the select-all checkbox and per-item ticks in step. Views and the
 * converter are set up only when the extra is present, and initList must run before initControls,
 * which attaches listeners to the adapter.
 */
package by.soldalio.ideal.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import by.soldalio.ideal.R;
import by.soldalio.ideal.adapter.ScannedGoodsAdapter;
import by.soldalio.ideal.model.ScannedGood;
import by.soldalio.ideal.model.converter.ScannedGoodsConverter;

import java.util.List;

public class RemainderListActivity extends BaseActivity {

    public static final String PARAM_SCANNED_GOODS = "scannedGoods";

    /**
     * Parsed once in initList and handed to the adapter; the delete button removes from this list
     * in place, and onBackPressed serializes it.
     */
    private List<ScannedGood> scannedGoods;
    private ListView listView;
    private View controlButtonsLayout;
    private ScannedGoodsAdapter adapter;

    private boolean editMode = false;
    private View headerSelectorLayout;
    private CheckBox selectAllCheckBox;

    /**
     * Set just before code unchecks the select-all box, so its listener uses up the flag instead
     * of deselecting every item. It is set only when the box is checked, because setChecked(false)
     * on an unchecked box fires no callback and the flag would stay set, swallowing the user's
     * next real toggle.
     */
    private boolean resetSelectAllFlag = false;

    private ScannedGoodsConverter scannedGoodsConverter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remainder_list);

        if (getIntent() != null && getIntent().getStringExtra(PARAM_SCANNED_GOODS) != null) {
            listView = (ListView) findViewById(R.id.listView);
            controlButtonsLayout = findViewById(R.id.controlButtonLayout);
            headerSelectorLayout = findViewById(R.id.headerSelectorLayout);
            selectAllCheckBox = (CheckBox) findViewById(R.id.selectAllCheckBox);

            scannedGoodsConverter = new ScannedGoodsConverter();

            initList();
            initControls();
        }
    }

    private void initList() {
        scannedGoods = scannedGoodsConverter.parceFromJSONArray(getIntent().getStringExtra(PARAM_SCANNED_GOODS));
        adapter = new ScannedGoodsAdapter(this, scannedGoods);
        // Starts as a plain list; openEditMode turns selection on and closeEditMode turns it off
        // again.
        adapter.setSelectable(false);
        listView.setAdapter(adapter);
    }

    private void initControls() {
        controlButtonsLayout.setVisibility(View.GONE);
        headerSelectorLayout.setVisibility(View.GONE);

        findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeEditMode();
            }
        });

        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A programmatic uncheck clears the flag and leaves the current item selection as
                // it is.
                if (resetSelectAllFlag) {
                    resetSelectAllFlag = false;
                } else {
                    if (isChecked) {
                        adapter.selectAll();
                    } else {
                        adapter.deselectAll();
                    }
                    adapter.notifyDataSetInvalidated();
                }
            }
        });

        adapter.addOnCheckedItemListener(new ScannedGoodsAdapter.OnCheckedItemListener() {
            @Override
            public void onChecked(ScannedGood scannedGood, boolean value) {
                //Если уже выбраню все эдлементы и пользователь иняет одино элемент значит он не выбран
                if (selectAllCheckBox.isChecked()) {
                    resetSelectAllFlag = true;
                }
                // Changing any single tick unchecks select-all without clearing the rest; with all
                // five goods selected, changing one leaves the other four selected.
                selectAllCheckBox.setChecked(false);
            }
        });

        findViewById(R.id.deleteButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the selected goods from the shared list; closeEditMode then clears the
                // selection and redraws.
                scannedGoods.removeAll(adapter.getSelectedScannedGood());
                closeEditMode();
            }
        });
    }

    /**
     * Invalidating the menu runs onCreateOptionsMenu again, which hides every item while editMode
     * is true.
     */
    private void openEditMode() {
        editMode = true;
        adapter.setSelectable(editMode);
        adapter.notifyDataSetInvalidated();

        controlButtonsLayout.setVisibility(View.VISIBLE);
        headerSelectorLayout.setVisibility(View.VISIBLE);
        supportInvalidateOptionsMenu();
    }

    private void closeEditMode(){
        editMode = false;
        // Uses the same flag as item ticks, so the select-all listener does nothing here and the
        // explicit deselectAll below does the clearing.
        if (selectAllCheckBox.isChecked()) {
            resetSelectAllFlag = true;
        }
        selectAllCheckBox.setChecked(false);
        adapter.setSelectable(editMode);
        adapter.deselectAll();
        adapter.notifyDataSetInvalidated();

        controlButtonsLayout.setVisibility(View.GONE);
        headerSelectorLayout.setVisibility(View.GONE);
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.remainder_list, menu);
        for (int i = 0; i < menu.size(); i++) {
            // Items are visible only outside edit mode.
            menu.getItem(i).setVisible(!editMode);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            // The remove action only enters selection mode; nothing is deleted until the delete
            // button is pressed.
            case R.id.action_remove:
                openEditMode();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Always answers RESULT_OK with the current list, whether or not anything was deleted.
        intent.putExtra(PARAM_SCANNED_GOODS, scannedGoodsConverter.convertListToString(scannedGoods));
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }
}
