/*
 * Shows goods passed as a Serializable list extra and lets the user tick them, one by one or
 * through a select-all checkbox, and delete them from the list in place. Back returns the
 * remaining list under the same extra with RESULT_OK, while the cancel button returns
 * RESULT_CANCELED with no data. It reuses the remainder list layout and the same
 * resetSelectAllFlag handshake between the select-all box and per-item ticks.
 */
package by.soldalio.ideal.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import by.soldalio.ideal.R;
import by.soldalio.ideal.adapter.RemoveGoodsListAdapter;
import by.soldalio.ideal.model.dao.Good;

import java.io.Serializable;
import java.util.List;

public class RemoveGoodRequestActivity extends BaseActivity {

    public static final String PARAM_GOODS = "goods";

    private List<Good> goods;
    private ListView listView;
    private CheckBox selectAllCheckBox;

    private RemoveGoodsListAdapter adapter;

    /**
     * Set before code unchecks the select-all box so its listener skips deselectAll; it is set
     * only when the box is checked, since unchecking an unchecked box fires no callback.
     */
    private boolean resetSelectAllFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remainder_list);

        if (getIntent() != null && getIntent().getSerializableExtra(PARAM_GOODS) != null) {
            // Deletions edit this list in place, and onBackPressed sends it back.
            goods = (List<Good>) getIntent().getSerializableExtra(PARAM_GOODS);
            listView = (ListView) findViewById(R.id.listView);
            selectAllCheckBox = (CheckBox) findViewById(R.id.selectAllCheckBox);

            initList();
            initControls();
        }
    }

    private void initList() {
        adapter = new RemoveGoodsListAdapter(this, goods);
        listView.setAdapter(adapter);
    }

    private void initControls() {
        findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel returns no list, and RequestActivity ignores results that are not
                // RESULT_OK, so the deletions are discarded.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Swallows a programmatic uncheck so the other ticked goods stay selected.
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

        adapter.addOnCheckedItemListener(new RemoveGoodsListAdapter.OnCheckedItemListener() {
            @Override
            public void onChecked(Good good, boolean value) {
                //Если уже выбраню все эдлементы и пользователь иняет одино элемент значит он не выбран
                if (selectAllCheckBox.isChecked()) {
                    resetSelectAllFlag = true;
                }
                // With every good ticked, unticking one unchecks select-all but leaves the others
                // ticked.
                selectAllCheckBox.setChecked(false);
            }
        });

        findViewById(R.id.deleteButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen stays open and only the list is refreshed; the caller sees the
                // deletions only after Back.
                goods.removeAll(adapter.getSelectedGood());
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra(PARAM_GOODS, (Serializable)goods);
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }
}
