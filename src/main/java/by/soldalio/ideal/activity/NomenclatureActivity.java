/*
 * Shows the goods cached in Cache, grouped by GoodGroup name, in an expandable list with a text
 * filter and a price-level spinner, and can run in a view-only mode or a selectable mode. onCreate
 * reads the mode, price level and an optional scanned-goods JSON from the intent, then initView
 * finds the widgets and fillData builds the group map, the spinner and the list adapter. Expanding
 * a group marks its goods as viewed. In selectable mode the add button returns either the selected
 * goods or a merged scanned-goods JSON. The refresh menu item reloads the data with
 * GetNomenclatureTask and then calls fillData again.
 */
package by.soldalio.ideal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import by.soldalio.ideal.R;
import by.soldalio.ideal.adapter.GoodsListAdapter;
import by.soldalio.ideal.model.Cache;
import by.soldalio.ideal.model.ScannedGood;
import by.soldalio.ideal.model.converter.ScannedGoodsConverter;
import by.soldalio.ideal.model.dao.Good;
import by.soldalio.ideal.model.dao.GoodGroup;
import by.soldalio.ideal.service.db.ViewedEntityService;
import by.soldalio.ideal.task.GetNomenclatureTask;
import by.soldalio.ideal.util.DialogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NomenclatureActivity extends MenuActivity {
    public static final int REQUEST_NOMENCLATURE = 30001;

    /**
     * Result extra key for the selected goods list, used only when no scanned-goods JSON came in
     * with the intent.
     */
    public static final String PARAM_SELECTED_GOODS = "selectedGoods";
    /**
     * Extras read in onCreate: this boolean picks the selectable mode, and the price level is the
     * spinner index fixed in that mode, 0 when absent.
     */
    public static final String PARAM_SELECTABLE_VIEW = "selectable";
    public static final String PARAM_PRICE_LEVEL = "priceLevel";
    public static final String PARAM_SELECTED_GOODS_FROM_TASK = "selectedGoodsFromTask";
    public static final String CLEAR_QUANTITY_AFTER_COMPLETE = "postclear";

    private boolean selectableView = false;
    private int priceLevel;

    private Spinner priceSpinner;
    private ExpandableListView expandableListView;
    private Button cancelButton;
    private Button addButton;
    private EditText filter;
    private LinearLayout footerLinearLayout;
    private CheckBox titleTableCheckBox;

    private GoodsListAdapter adapter;
    private String fromTask;
    /**
     * Scanned goods keyed by good id, filled from the incoming JSON; complete() adds hand-picked
     * goods to it and sends the whole map back.
     */
    private Map<Long, ScannedGood> scannedGoods = new HashMap<>();
    private ScannedGoodsConverter scannedGoodsConverter = new ScannedGoodsConverter();

    /**
     * Maps a group name to its goods; fillData replaces it on every call, and the listeners read
     * this field when they fire, so they always see the latest map.
     */
    private Map<String, List<Good>> models = new HashMap<>();

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty box is passed to the filter as null, not as an empty string; any exception
            // from filtering is printed and swallowed so typing never closes the screen.
            CharSequence filterString = filter.getText();
            try {
                adapter.getFilter().filter(filterString.length() == 0 ? null : filterString);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nomenclature);
        // Without extras the screen keeps its defaults: view-only mode, price level 0, and no
        // scanned goods.
        if (getIntent() != null && getIntent().getExtras() != null) {
            selectableView = getIntent().getExtras().getBoolean(PARAM_SELECTABLE_VIEW, false);
            priceLevel = getIntent().getExtras().getInt(PARAM_PRICE_LEVEL, 0);
            fromTask = getIntent().getStringExtra("scannedGoods");
            if (fromTask != null) {

                // Entries are keyed by id, so if the JSON holds two goods with the same id, the
                // later one replaces the earlier.
                for (ScannedGood scannedGood : scannedGoodsConverter.parceFromJSONArray(fromTask)) {
                    scannedGoods.put(scannedGood.getId(), scannedGood);
                }
            }
        }
        // Must run after the extras are read, because fillData uses selectableView and priceLevel
        // to choose the mode.
        initView();
    }

    private void initView() {
        priceSpinner = (Spinner) findViewById(R.id.priceSpinner);
        expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
        footerLinearLayout = (LinearLayout) findViewById(R.id.footerLinearLayout);
        cancelButton = (Button) findViewById(R.id.cancelButton);
        addButton = (Button) findViewById(R.id.addButton);
        filter = (EditText) findViewById(R.id.goodsFilter);
        titleTableCheckBox = (CheckBox) findViewById(R.id.titleTableCheckBox);

        filter.addTextChangedListener(textWatcher);
        fillData();
    }

    private void fillData() {
        // Rebuilt from the cache on every call, including after a refresh, so the list and spinner
        // show freshly loaded data.
        models = getAllModels();

        ArrayAdapter<String> priceAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, getPriceLevels());
        priceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        priceSpinner.setAdapter(priceAdapter);
        // The spinner position is passed straight to the adapter as the price index (position 0 is
        // label 1). The listener reads the adapter field when it fires, so it always uses the
        // adapter built most recently.
        priceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                adapter.setPriceLevel(pos);
                adapter.notifyDataSetInvalidated();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if (selectableView) {
            initSelectableView();
        } else {
            initNotSelectableView();
        }
    }

    private void initNotSelectableView() {
        footerLinearLayout.setVisibility(View.GONE);
        titleTableCheckBox.setVisibility(View.GONE);
        // Read-only adapter: no footer buttons and no selection check box.
        adapter = new GoodsListAdapter(this, models, false);
        expandableListView.setAdapter(adapter);
        initViewedService();
    }


    private void initViewedService() {
        final ViewedEntityService viewedEntityService = new ViewedEntityService(this);
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // The adapter's group object is the group name, which is the key into models; each
                // good in the expanded group is marked viewed, and then the menu is updated.
                String group = (String) adapter.getGroup(groupPosition);
                for (Good good : models.get(group)) {
                    viewedEntityService.setViewed(good);
                }
                updateMenu();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Clears the quantities held in the shared Cache singleton before the screen goes away.
        Cache.getInstance().clearNomenclatureQuantity();
        super.onDestroy();
    }

    private void initSelectableView() {
        setTitle(getString(R.string.nomenclature_selectable_title));
        footerLinearLayout.setVisibility(View.VISIBLE);
        titleTableCheckBox.setVisibility(View.INVISIBLE);
        // Selectable adapter; its getSelectedGoods() supplies the result in complete().
        adapter = new GoodsListAdapter(this, models, true);
        expandableListView.setAdapter(adapter);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                complete();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Locks the spinner to the caller's price level. The index must be within the labels from
        // getPriceLevels.
        priceSpinner.setSelection(priceLevel);
        priceSpinner.setEnabled(false);
        priceSpinner.setClickable(false);
        initViewedService();
    }

    private void complete() {
        // A scanned-goods JSON from the caller means the result must be that JSON with the new
        // picks merged in, not a plain list.
        if (fromTask != null) {
            Intent intent = new Intent();
            // One timestamp serves every good picked in this call, so they all share the same
            // barcode string and the same last scan date.
            long timestamp = System.currentTimeMillis();
            // goods picked by hand get the current timestamp as their barcode
            String code = String.valueOf(timestamp);
            for (Good good : adapter.getSelectedGoods()) {
                // Goods already scanned keep their existing entry and count. For example, with ids
                // 5 and 7 selected and 5 already scanned, only 7 is added, with its adapter
                // quantity as the count.
                if (!scannedGoods.containsKey(good.getId())) {
                    ScannedGood scannedGood = new ScannedGood();
                    scannedGood.setBarcode(code);
                    scannedGood.setId(good.getId());
                    scannedGood.setCount(good.getQuantity());
                    scannedGood.setLastScanDate(timestamp);
                    scannedGoods.put(good.getId(), scannedGood);
                }
            }
            // The result holds every entry in the map, including scanned goods that were not
            // selected here.
            intent.putExtra("scannedGoods", scannedGoodsConverter.convertListToString(scannedGoods.values()));
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Intent data = new Intent();
            // The cast only works if the list returned by the adapter is Serializable at runtime;
            // otherwise it throws ClassCastException.
            data.putExtra(PARAM_SELECTED_GOODS, (Serializable) adapter.getSelectedGoods());
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private Map<String, List<Good>> getAllModels() {
        // Groups that share a name overwrite each other, so the last one in the cache wins. With
        // no GoodGroup cache the map is empty.
        Map<String, List<Good>> models = new HashMap<>();
        if (Cache.getInstance().getCache(GoodGroup.class) != null) {
            for (GoodGroup goodGroup : Cache.getInstance().getCache(GoodGroup.class)) {
                models.put(goodGroup.getName(), goodGroup.getGoods());
            }
        }
        return models;
    }

    private List<String> getPriceLevels() {
        List<String> priceLevels = new ArrayList<>();
        int maxLevel = 0;
        for (String groupeKey : models.keySet()) {
            for (Good good : models.get(groupeKey)) {
                // The number of levels is the longest price array among all goods. For example,
                // arrays of length 2 and 3 give three labels, "… 1" to "… 3". With no goods the
                // spinner is empty.
                if (good.getPrice().length > maxLevel) {
                    maxLevel = good.getPrice().length;
                }
            }
        }
        for (int i = 0; i < maxLevel; i++) {
            priceLevels.add(getString(R.string.nomenclature_price_level) + " " + (i + 1));
        }
        return priceLevels;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:
                refresh();
                break;
        }
        // The refresh item is handled here and then still passed on to MenuActivity.
        return super.onOptionsItemSelected(item);
    }

    private void refresh() {
        // The dialog cannot be cancelled, so both callbacks below must dismiss it.
        DialogUtil.showNotCancelableProgressDialog(this, R.string.get_data_dialog_title, R.string.get_data_dialog_text);
        new GetNomenclatureTask(this, new GetNomenclatureTask.OnCallbackHandler() {
            @Override
            public void onFinish() {
                DialogUtil.cancelNotCancelableProgressDialog();
                // On success the whole screen data is rebuilt; on error the current list stays and
                // only an info dialog is shown.
                fillData();
            }

            @Override
            public void onError(Exception e) {
                DialogUtil.cancelNotCancelableProgressDialog();
                DialogUtil.showInfoDialog(NomenclatureActivity.this, R.string.get_data_error_text);
            }
        }).executeAsyncTask();
    }

}
