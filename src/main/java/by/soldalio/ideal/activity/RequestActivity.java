/*
 * Edits or displays one request, made of goods with counts, a comment and a header. The request is
 * either loaded by id from the request service or created new for the user given by the point id
 * extra. The goods map, keyed by good id, mirrors the model's GoodRequest list and is rebuilt
 * whenever that list is replaced, because the total and the merge steps read the map. Goods are
 * added or removed by launching child activities from the action-bar spinner; onActivityResult
 * merges their results and then recomputes the total. Save stores the request locally, while Send
 * runs CreateRequestTask and, on success, returns the server request id and closes.
 */
package by.soldalio.ideal.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import by.soldalio.ideal.R;
import by.soldalio.ideal.adapter.GoodRequestModelAdapter;
import by.soldalio.ideal.adapter.RequestSpinnerAdapter;
import by.soldalio.ideal.model.Cache;
import by.soldalio.ideal.model.ScannedGood;
import by.soldalio.ideal.model.Settings;
import by.soldalio.ideal.model.converter.ScannedGoodsConverter;
import by.soldalio.ideal.model.dao.Good;
import by.soldalio.ideal.model.dao.GoodRequest;
import by.soldalio.ideal.model.dao.Request;
import by.soldalio.ideal.service.db.RequestService;
import by.soldalio.ideal.service.db.UserService;
import by.soldalio.ideal.service.db.ViewedEntityService;
import by.soldalio.ideal.task.CreateRequestTask;
import by.soldalio.ideal.util.DialogUtil;
import by.soldalio.ideal.view.RequestHeaderView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RequestActivity extends BaseActivity {

	public final static String PARAM_MODEL_ID = "modelId";
	public final static String PARAM_POINT_ID = "pointId";
	public static final String PARAM_REQUEST_TYPE = "request_type";
	public static final String PARAM_REQUEST_ID = "requestId";

	/**
	 * Request codes that onActivityResult uses to route each child result to its merge method.
	 */
	private final static int REQUEST_SCAN = 1001;
	private final static int REQUEST_CREATE_FROM_TEMPLATE = 1002;
	private final static int REQUEST_ADD_FROM_NOMENCLATURE = 1003;
	private final static int REQUEST_REMOVE_ITEMS = 1004;

	private RequestHeaderView requestHeaderView;
	private ListView productsListView;

	private Request model;

	private TextView totalCountTextView;

	/**
	 * Maps a good id to its GoodRequest and must hold the same entries as model.getGoodRequest(),
	 * because updateCounter sums over the map while the merge methods add to both.
	 */
	private Map<Long, GoodRequest> goods;

	private EditText commentEditText;
	private TextView commentTextView;
	private ImageView commentDatePicker;

	private RequestService requestService;

	private ViewedEntityService viewedEntityService;
	private ScannedGoodsConverter scannedGoodsConverter;

	private GoodRequestModelAdapter requestGoodsAdapter;

	private int requestType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_request);

		// Defaults to 0 when the extra is missing and is set on both loaded and new models.
		requestType = getIntent().getIntExtra(PARAM_REQUEST_TYPE, 0);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		actionBar.setDisplayShowTitleEnabled(false);
		RequestSpinnerAdapter namesAdapter = new RequestSpinnerAdapter(this, android.R.layout.simple_spinner_item,
				getResources().getStringArray(R.array.add_request_spinner));
		namesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		actionBar.setListNavigationCallbacks(namesAdapter, new ActionBar.OnNavigationListener() {
			@Override
			public boolean onNavigationItemSelected(int itemPosition, long itemId) {
				// Position 4 is a neutral entry that does nothing, so each action resets the
				// spinner to it; picking the same action again then fires again.
				switch (itemPosition) {
					case 0:
						createFromTemplate();
						actionBar.setSelectedNavigationItem(4);
						break;
					case 1:
						getFromNomenclature();
						actionBar.setSelectedNavigationItem(4);
						break;
					case 2:
						getFromScanner();
						actionBar.setSelectedNavigationItem(4);
						break;
					case 3:
						removeItems();
						actionBar.setSelectedNavigationItem(4);
						break;
					case 4:
						//Do nothing
						break;
				}
				return false;
			}
		});
		// Starts on the neutral entry so that no action runs when the screen opens.
		actionBar.setSelectedNavigationItem(4);

		requestService = new RequestService(this);
		scannedGoodsConverter = new ScannedGoodsConverter();
		viewedEntityService = new ViewedEntityService(this);
		// initModel uses viewedEntityService through markView, so the services are created first;
		// the goods map below needs the model.
		initModel();
		requestHeaderView = (RequestHeaderView) findViewById(R.id.headerLayout);
		commentEditText = (EditText) findViewById(R.id.commentEditText);
		commentTextView = (TextView) findViewById(R.id.commentTextView);
		commentDatePicker = (ImageView) findViewById(R.id.commentDatePicker);
		commentDatePicker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCalendar();
			}
		});

		productsListView = (ListView) findViewById(R.id.listView);

		// Built after initModel, so a loaded request has already lost any goods missing from the
		// cache.
		goods = new HashMap<>();
		for(GoodRequest goodRequest : model.getGoodRequest()) {
			goods.put(goodRequest.getGood().getId(), goodRequest);
		}

		initView();
	}

	private void initModel() {
		// A missing or zero id means a new request.
		if (getIntent() != null && getIntent().getLongExtra(PARAM_MODEL_ID, 0) != 0) {
			requestService = new RequestService(this);
			model = requestService.getModel(getIntent().getLongExtra(PARAM_MODEL_ID, 0));
			//Request is confirmed
			if (model.getState() != Request.SentState.REQUEST_RECIEVED) {
				// Only a request still in REQUEST_RECIEVED state keeps the save and send buttons.
				findViewById(R.id.controlButtonLayout).setVisibility(View.GONE);
			}
			model.setType(requestType);
			// Swaps in cached goods and drops unknown ones; see initGoods.
			model.setGoodRequest(initGoods(model.getGoodRequest()));
		} else {
			model = new Request();
			model.setType(requestType);
			model.setAuthor(Settings.getInstance().getLogin());
			model.setGoodRequest(new ArrayList<GoodRequest>());
			// A new request belongs to the logged-in author, is dated now and starts in
			// REQUEST_RECIEVED.
			model.setRequestDate(new Date(System.currentTimeMillis()));
			model.setState(Request.SentState.REQUEST_RECIEVED);
			UserService userService = new UserService(this);
			model.setUser(userService.getModel(getIntent().getLongExtra(PARAM_POINT_ID, 0)));
		}
		markView();
	}

	private void markView() {
		// A request with id 0 has not been stored and is not marked as viewed.
		if (model.getId() != 0) {
			viewedEntityService.setViewed(model);
		}
	}

	private void createRequest() {
		CreateRequestTask task = new CreateRequestTask(this, new CreateRequestTask.OnCallbackHandler() {

			@Override
			public void onSuccess(long requestId) {
				// Both callbacks first close the progress dialog that createRequest opens.
				DialogUtil.cancelNotCancelableProgressDialog();
				// The accepted state is saved and shown in the header, then the local copy is
				// removed, and the caller gets the server id.
				model.setState(Request.SentState.REQUEST_ACCEPTED);
				requestService.saveModel(model);
				requestHeaderView.setModel(model);
				requestService.removeModel(model);
				disableEdit();

				Intent intent = new Intent();
				intent.putExtra(PARAM_REQUEST_ID, requestId);
				RequestActivity.this.setResult(Activity.RESULT_OK, intent);
				RequestActivity.this.finish();
			}

			@Override
			public void onError(Exception e) {
				DialogUtil.cancelNotCancelableProgressDialog();
				// On failure the message is shown and the request stays editable, so the user can
				// send again.
				DialogUtil.showInfoDialog(RequestActivity.this, e.getMessage());

			}
		});

		// The dialog cannot be dismissed, which blocks input until a callback closes it.
		DialogUtil.showNotCancelableProgressDialog(this, R.string.add_request_dialog_header, R.string.dialog_wait);
		task.execute(model);
	}

	/**
	 * Makes the screen read-only: the comment becomes plain text, the spinner gives way to the
	 * normal title, and the adapter stops allowing count edits.
	 */
	private void disableEdit(){
		commentEditText.setVisibility(View.GONE);
		commentDatePicker.setVisibility(View.GONE);
		commentTextView.setVisibility(View.VISIBLE);
		commentTextView.setText(model.getComment());
		findViewById(R.id.controlButtonLayout).setVisibility(View.GONE);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);

		requestGoodsAdapter.setEnableEdit(false);
	}

	private List<GoodRequest> initGoods(List<GoodRequest> srcRequestsGoods) {
		List<GoodRequest> correctGoodsRequest = new ArrayList<>();
		boolean showedNotFoundDialog = false;
		// Goods whose id is not in Cache are dropped, and the not-found dialog shows once per
		// call; three missing goods give one dialog and a list three entries shorter.
		for (GoodRequest goodRequest : srcRequestsGoods) {
			Good good = Cache.getInstance().getModelById(Good.class, goodRequest.getGood().getId());
			if (good == null) {
				showNotFoundRequestGodObject(!showedNotFoundDialog);
				showedNotFoundDialog = true;
			} else {
				// Uses the cached Good so that updateCounter reads prices and the price level from
				// that instance.
				goodRequest.setGood(good);
				correctGoodsRequest.add(goodRequest);
			}
		}
		return correctGoodsRequest;
	}

	private void showNotFoundRequestGodObject(boolean show){
		if(show){
			DialogUtil.showInfoDialog(this, R.string.add_request_dialog_not_found_good);
		}
	}

	private void initView() {
		requestHeaderView.setModel(model);
		requestGoodsAdapter = new GoodRequestModelAdapter(this, model.getGoodRequest());

		// The total row is a list header and is added before setAdapter, which older Android
		// versions require.
		View totalView = View.inflate(this, R.layout.fragment_item_request_table_total, null);
		totalCountTextView = (TextView) totalView.findViewById(R.id.totalTextView);
		productsListView.addHeaderView(totalView);
		productsListView.setAdapter(requestGoodsAdapter);

		commentEditText.setText(model.getComment());
		updateCounter();

		findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				model.setComment(commentEditText.getText().toString());
				requestService.saveModel(model);
				// Runs again after saving so that a request left with a non-zero id is marked as
				// viewed.
				markView();
			}
		});

		findViewById(R.id.sendButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// As with save, the comment is copied into the model before it is sent.
				model.setComment(commentEditText.getText().toString());
				createRequest();
			}
		});

		// A server id means the request was already sent, so the screen opens read-only.
		if(model.getServerId() > 0) {
			disableEdit();
		}

		// Count edits in the list recompute the total at once.
		requestGoodsAdapter.setOnCountChangeListener(new GoodRequestModelAdapter.OnCountChangeListener() {
			@Override
			public void onChange() {
				updateCounter();
			}
		});
	}

	private void showCalendar() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		final DatePicker picker = (DatePicker) LayoutInflater.from(this).inflate(R.layout.popup_calendar, null);
		dialog.setContentView(picker);
		// The date is taken only when the dialog is cancelled, for example by Back, and it
		// replaces the whole comment text with the formatted template.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				String day = fixZero(picker.getDayOfMonth());
				// DatePicker months are zero-based, so 1 is added; day 5 and month index 2 give
				// "05" and "03".
				String month = fixZero(picker.getMonth() + 1);
				int year = picker.getYear();
				commentEditText.setText(String.format(getString(R.string.add_request_template_date_picker), day + "." + month + "." + year));
			}
		});
		dialog.show();
	}

	/**
	 * Pads one-digit values with a leading zero: 7 gives "07", while 12 stays "12".
	 */
	private static String fixZero(int input) {
		return String.valueOf(input).length() < 2 ? "0" + String.valueOf(input) : String.valueOf(input);
	}

	/**
	 * Sums count times the price at the good's current price level over the map; counts 2 and 3 at
	 * prices 1.5 and 4.0 give 2*1.5 + 3*4.0 = 15.0, shown as "15.0".
	 */
	private void updateCounter() {
		double totalCount = 0;
		for (Long id: goods.keySet()) {
			GoodRequest request = goods.get(id);
			totalCount += request.getCount()
					* request.getGood().getPrice()[request.getGood().getCurrentPriceLevel()];
		}
		totalCountTextView.setText(Double.toString(totalCount));
	}

	private void removeItems() {
		// Sends the goods in the current map to the removal screen; what comes back is the list
		// that remains.
		List<Good> removeGoods = new ArrayList<>();
		for (Long id: goods.keySet()) {
			removeGoods.add(goods.get(id).getGood());
		}

		Intent intent = new Intent(getApplicationContext(), RemoveGoodRequestActivity.class);
		intent.putExtra(RemoveGoodRequestActivity.PARAM_GOODS, (Serializable) removeGoods);
		startActivityForResult(intent, REQUEST_REMOVE_ITEMS);
	}

	private void getFromScanner() {
		Intent intent = new Intent(this, ScannerActivity.class);
		startActivityForResult(intent, REQUEST_SCAN);
	}

	private void getFromNomenclature() {
		Intent intent = new Intent(this, SelectNomenclatureActivity.class);
		intent.putExtra("selectable", true);
		startActivityForResult(intent, REQUEST_ADD_FROM_NOMENCLATURE);
	}

	private void createFromTemplate() {
		Intent intent = new Intent(this, RequestsSelectActivity.class);
		startActivityForResult(intent, REQUEST_CREATE_FROM_TEMPLATE);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other result codes, such as cancel on the removal screen, change nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_SCAN:
					parceScannedGoods(data);
					break;
				case REQUEST_CREATE_FROM_TEMPLATE:
					parceTemplate(data);
					break;
				case REQUEST_ADD_FROM_NOMENCLATURE:
					parceFromNomenclature(data);
					break;
				case REQUEST_REMOVE_ITEMS:
					perseRemoves(data);
					break;
			}
			// Each handled result may change goods or counts, so the total is recomputed.
			updateCounter();
		}
	}

	private void parceScannedGoods(Intent data){
		String scannedGoodsStr = data.getStringExtra("scannedGoods");

		for (ScannedGood scannedGood: scannedGoodsConverter.parceFromJSONArray(scannedGoodsStr)) {
			// A good new to the request starts at count 0, so the addition below gives it the
			// scanned count; an existing one adds up, so 2 already requested plus 3 scanned gives
			// 5.
			if (!goods.containsKey(scannedGood.getId())) {
				GoodRequest goodRequest = new GoodRequest();
				goodRequest.setGood(Cache.getInstance().getModelById(Good.class, scannedGood.getId()));
				goodRequest.setCount(0);
				goods.put(scannedGood.getId(), goodRequest);
				// The map and the model list hold the same GoodRequest object.
				model.getGoodRequest().add(goodRequest);
			}
			GoodRequest goodRequest = goods.get(scannedGood.getId());
			goodRequest.setCount(goodRequest.getCount() + scannedGood.getCount());
		}
		requestGoodsAdapter.notifyDataSetChanged();
	}

	private void parceFromNomenclature(Intent data){
		@SuppressWarnings("unchecked")
		List<Good> selectedGoods = (List<Good>) data.getSerializableExtra("selectedGoods");

		for (Good good: selectedGoods) {
			// A newly selected good takes its quantity from the selection; goods already in the
			// request keep their current count.
			if (!goods.containsKey(good.getId())) {
				GoodRequest goodRequest = new GoodRequest();
				goodRequest.setGood(Cache.getInstance().getModelById(Good.class, good.getId()));
				goodRequest.setCount(good.getQuantity());
				goods.put(good.getId(), goodRequest);
				model.getGoodRequest().add(goodRequest);
			}
			GoodRequest goodRequest = goods.get(good.getId());
			goodRequest.setCount(goodRequest.getCount());
		}
		requestGoodsAdapter.notifyDataSetChanged();
	}

	private void parceTemplate(Intent data){
		long templateId = data.getLongExtra("modelId", -1);
		Request templateRequest = requestService.getModel(templateId);
		// A template replaces the whole goods list instead of merging into it, after filtering
		// through initGoods.
		model.setGoodRequest(initGoods(templateRequest.getGoodRequest()));
		goods = new HashMap<>();
		for (GoodRequest goodRequest : model.getGoodRequest()) {
			goods.put(goodRequest.getGood().getId(), goodRequest);
		}
		// The model now holds a different list object, so a new adapter is built, editing is
		// enabled and the count listener is attached again.
		requestGoodsAdapter = new GoodRequestModelAdapter(this, model.getGoodRequest());
		requestGoodsAdapter.setEnableEdit(true);
		requestGoodsAdapter.setOnCountChangeListener(new GoodRequestModelAdapter.OnCountChangeListener() {
			@Override
			public void onChange() {
				updateCounter();
			}
		});
		productsListView.setAdapter(requestGoodsAdapter);
		updateCounter();
	}

	private void perseRemoves(Intent data){
		@SuppressWarnings("unchecked")
		List<Good> remainderGoodsList = (List<Good>) data.getSerializableExtra(RemoveGoodRequestActivity.PARAM_GOODS);

		// Equal sizes are read as nothing removed, since the returned list was built from these
		// same goods.
		if(remainderGoodsList.size() != goods.size()){
			Set<Long> remainderIds = new HashSet<Long>();
			for(Good good: remainderGoodsList){
				remainderIds.add(good.getId());
			}

			// Collects the entries first and removes them afterwards, because removing while
			// iterating the list would throw ConcurrentModificationException.
			Set<GoodRequest> removedGoods = new HashSet<GoodRequest>();
			for(GoodRequest goodRequest : model.getGoodRequest()){
				if(!remainderIds.contains(goodRequest.getGood().getId())){
					removedGoods.add(goodRequest);
				}
			}
			model.getGoodRequest().removeAll(removedGoods);

			// Rebuilds the map so it mirrors the trimmed list.
			goods = new HashMap<>();
			for(GoodRequest goodRequest : model.getGoodRequest()){
				goods.put(goodRequest.getGood().getId(), goodRequest);
			}
			requestGoodsAdapter.notifyDataSetChanged();
			updateCounter();
		}
	}
}
