/*
 * Records a free visit to the shop passed in the launching intent, builds a local stage for it,
 * and submits that stage once a GPS fix is available. onCreate builds a placeholder stage with one
 * report item each for video, audio, photo, goods request and report text. It restores any saved
 * values into those items, persists the stage and binds the items to their sections of the screen.
 * If the shop has a JSON questionnaire, it loads it in the background and adds it to the same
 * report. Photos, videos and audio are captured through other activities and kept as lists of file
 * paths, which are shown as thumbnails in panels sized to their measured width. Completing writes
 * the screen state into the items, waits up to ten seconds for a location, runs the completion
 * task and then queues the attached files with the upload manager.
 */
package by.soldalio.ideal.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import by.soldalio.ideal.R;
import by.soldalio.ideal.background.UploadEntry;
import by.soldalio.ideal.background.UploadManager;
import by.soldalio.ideal.fragment.StageFragment;
import by.soldalio.ideal.model.dao.Anketa;
import by.soldalio.ideal.model.dao.JsonAnketa;
import by.soldalio.ideal.model.dao.Stage;
import by.soldalio.ideal.model.dao.Task;
import by.soldalio.ideal.model.dao.User;
import by.soldalio.ideal.model.net.AddReportDataEntry;
import by.soldalio.ideal.service.db.AnketaService;
import by.soldalio.ideal.service.db.StageService;
import by.soldalio.ideal.task.ChangeStageTask;
import by.soldalio.ideal.task.CompleteFreeVisitTaskNew;
import by.soldalio.ideal.task.GetPointJsonTask;
import by.soldalio.ideal.util.DialogUtil;
import by.soldalio.ideal.util.JSONUtil;
import by.soldalio.ideal.util.PathUtil;
import by.soldalio.ideal.util.gps.Geolocator;
import by.soldalio.ideal.util.gps.NavigationDialog;
import by.soldalio.ideal.util.gps.OnGPSListener;
import by.soldalio.ideal.view.AudioItemView;
import by.soldalio.ideal.view.JsonAnketaView;
import by.soldalio.ideal.view.PhotoItemView;
import by.soldalio.ideal.view.VideoItemView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Listens for its own activity results: every launch through startActivityForResult enqueues this
 * activity, and onActivityResult passes each result on to onTaskActivityResult.
 */
public class FreeVisitActivity extends BaseActivity implements TaskActivity.OnActivityResultListener {

	public static final String JPEG_FILE_SUFFIX = "jpg";

	public static final String MP4_FILE_SUFFIX = "mp4";

	public static final String WAV_FILE_SUFFIX = "wav";

	/**
	 * Request codes for launched activities; onTaskActivityResult switches on them to tell capture
	 * results from preview-editing results.
	 */
	public static final int ACTION_TAKE_AUDIO_REQUEST_CODE = 2502;

	public static final int ACTION_TAKE_PHOTO_REQUEST_CODE = 2500;

	public static final int ACTION_TAKE_VIDEO_REQUEST_CODE = 2501;

	public static final int VIDEO_PREVIEW_ACTIVITY_REQUEST_CODE = 2560;

	public static final int PHOTO_PREVIEW_ACTIVITY_REQUEST_CODE = 2550;

	public static final int AUDIO_PREVIEW_ACTIVITY_REQUEST_CODE = 2570;

	/**
	 * Keys for the saved-instance bundle; onSaveInstanceState writes them and restoreStage reads
	 * them back into the matching report items.
	 */
	public static final String PARAM_GOODS = "goods";

	public static final String PARAM_JSON = "json";

	public static final String PARAM_SHOP = "shop";

	public static final String PARAM_STAGE_ID = "stageId";

	public static final String PARAM_PHOTO_ARRAY = "photos";

	public static final String PARAM_VIDEO_ARRAY = "videos";

	public static final String PARAM_AUDIO_ARRAY = "audios";

	/**
	 * Built by getStage with ids derived from the shop id; its report list holds every item that
	 * saveStage writes and persists.
	 */
	private Stage placeholderStage;

	private User shop;

	/**
	 * Absolute file paths in capture order; the first paths fill the thumbnail slots. initPhoto
	 * and a preview result replace the list object rather than adding to it.
	 */
	private List<String> photos = new ArrayList<String>();

	private List<String> videos = new ArrayList<String>();

	private List<String> audios = new ArrayList<String>();

	/**
	 * Id of the goods request made for this visit; 0 means none has been made yet.
	 */
	private long goodsRequestId = 0;

	public static final int REQUEST_SCAN_GOODS = 10001;

	/**
	 * Path of the file handed to the camera for the pending capture; read when the capture returns
	 * OK, so only the latest launch is tracked.
	 */
	private String lastPhotoPath;

	private String lastVideoPath;

	private String lastAudioPath;

	/**
	 * Listeners that get every activity result; a concurrent queue so a listener may remove itself
	 * while onActivityResult is still iterating.
	 */
	private Queue<TaskActivity.OnActivityResultListener> activityResultListeners;

	/**
	 * At most one report item per answer type. The JSON entry appears only after the questionnaire
	 * loads, and onSaveInstanceState reads the DOVOZ and JSON entries from here.
	 */
	private Map<Anketa.AnswerType, Anketa> singleAnkets;

	private Button completeButton;

	private ImageButton scanButton;

	private LinearLayout checkboxLayout;

	private JsonAnketaView anketaView;

	private JsonAnketa anketa;

	private View anketaLayot;

	private View commentLayout;

	private View requestLayot;

	private View requestPhotoLayot;

	private View requestVideoLayot;

	private View requestAudioLayot;

	private View reportLayot;

	private View remaindLayout;

	private View scanContainer;

	private TextView commentTextView;

	private TextView photoCounterTextView;

	private TextView videoCounterTextView;

	private TextView audioCounterTextView;

	private EditText reportEditText;

	private TextView remainderCountTextView;

	private Button remainderButton;

	private Button navigationButton;

	private ImageView completedTicketImageView;

	private RelativeLayout addPhotoRelativeLayout;

	private RelativeLayout addAudioRelativeLayout;

	private LinearLayout panelPhotoLinearLayout;

	private LinearLayout panelAudioLinearLayout;

	private LinearLayout photoItemsPanelLinearLayout;

	private LinearLayout audioItemsPanelLinearLayout;

	private ImageView allPhotoImageView;

	private ImageView allAudioImageView;

	private RelativeLayout photoStubRelativeLayout;

	private RelativeLayout videoStubRelativeLayout;

	private RelativeLayout audioStubRelativeLayout;

	private RelativeLayout addVideoRelativeLayout;

	private LinearLayout panelVideoLinearLayout;

	private ImageView allVideoImageView;

	private LinearLayout videoItemsPanelLinearLayout;

	private OnPhotoActionListener onPhotoActionListener;

	private OnVideoActionListener onVideoActionListener;

	private OnAudioActionListener onAudioActionListener;

	/**
	 * Check boxes keyed by the id of the report item they show; the enable/disable helpers walk
	 * this map.
	 */
	private Map<Long, CheckBox> checkBoxs;

	/**
	 * Set while completion waits for a location fix; while it is non-null, the GPS listener
	 * resumes completion with this stage when a fix arrives.
	 */
	private Stage completedStage;

	/**
	 * Stage handed to the completion task; uploadFiles later builds the attachment list from it.
	 */
	private Stage stageToComplete;

	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	private Geolocator locationUtil;

	/**
	 * Latest fix from the GPS listener; null until the first fix, and cleared by resetLocation
	 * after a failed completion if it was exactly 0,0.
	 */
	private Location location;

	private StageService stageService;

	private OnGPSListener onGPSListener;

	/**
	 * Timeout that closes the location wait dialog; kept so the GPS callback, the cancel button
	 * and onDestroy can remove it from the handler.
	 */
	private Runnable cancelFindLocationDialogRunnable;

	private Handler cancelFindLocationDialogHandler;

	/**
	 * Counts location waits started since the last successful start of completion or a user
	 * cancel.
	 */
	private int tryFindLocationCounter = 0;

	/**
	 * Static so ids keep decreasing across every instance of this activity in the process.
	 */
	private static long lastAnketaId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_free_visit);
		// The caller receives RESULT_OK however this activity ends, including when the user quits.
		setResult(RESULT_OK);
		shop = (User) getIntent().getSerializableExtra(PARAM_SHOP);
		if (shop == null) {
			throw new IllegalArgumentException("Shop must be not null");
		}
		// The placeholder must be built and given its restored values before it is persisted and
		// before initViews binds the items to the screen, because initControls reads the item
		// values.
		placeholderStage = getStage();
		restoreStage(savedInstanceState);
		new StageService(this).saveModel(placeholderStage);
		initViews();

		locationUtil = Geolocator.getInstance();
		cancelFindLocationDialogHandler = new Handler();
		// Stores each fix. If completion was parked waiting for a location, it cancels the
		// ten-second timeout, closes the wait dialog and retries completeStage, which now finds a
		// location.
		onGPSListener = new OnGPSListener() {
			@Override
			public void onChangeGPS(Location location) {
				FreeVisitActivity.this.location = location;
				if (completedStage != null) {
					if (cancelFindLocationDialogRunnable != null) {
						cancelFindLocationDialogHandler.removeCallbacks(cancelFindLocationDialogRunnable);
					}
					DialogUtil.cancelProgressDialog();
					completeStage(completedStage);
				}
			}
		};
		// Asks for confirmation; only the positive button saves and completes.
		completeButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {

				AlertDialog.Builder b = new AlertDialog.Builder(FreeVisitActivity.this);
				b.setTitle(R.string.task_detail_complete_lower);
				b.setMessage(R.string.complete_stage_confirm);
				b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						// saveStage runs first so every report item holds the current screen
						// values and fresh ids before the stage is submitted.
						saveStage();
						completeStage(placeholderStage);
					}
				});
				b.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				b.show();
			}
		});
		// Registered here and removed in onDestroy; boost is also called before each location
		// wait.
		locationUtil.addOnGPSListener(onGPSListener);
		locationUtil.boost();
		activityResultListeners = new ConcurrentLinkedQueue<TaskActivity.OnActivityResultListener>();
		// Without a questionnaire the scan button stays hidden. Otherwise a non-cancelable dialog
		// blocks the screen until the load either succeeds (initAnketa) or fails (error dialog, no
		// questionnaire).
		if (!shop.hasJson()) {
			scanContainer.setVisibility(View.GONE);
		}
		else {
			DialogUtil.showNotCancelableProgressDialog(this, R.string.activity_free_visit_anketa_loading, R.string.dialog_wait);
			new GetPointJsonTask(this, shop.getId(), new GetPointJsonTask.OnCallbackHandler() {
				@Override
				public void onJsonLoaded(JsonAnketa anketa) {
					DialogUtil.cancelNotCancelableProgressDialog();
					initAnketa(anketa);
				}

				@Override
				public void onError(Exception e) {
					DialogUtil.cancelNotCancelableProgressDialog();
					DialogUtil.showInfoDialog(FreeVisitActivity.this, e.getMessage());
				}
			}).execute();
		}
	}

	/**
	 * The result comes back under request code 842, and onTaskActivityResult reads its "ean"
	 * extra.
	 */
	private void scanBarcode() {
		Intent intent = new Intent(this, AlterScannerActivity.class);
		startActivityForResult(intent, 842);
	}

	/**
	 * Adding the questionnaire to the report and to singleAnkets means saveStage saves it and
	 * onSaveInstanceState keeps its value; the scan button is shown only from this point.
	 */
	private void initAnketa(JsonAnketa anketa) {
		this.anketa = anketa;
		anketaLayot.setVisibility(View.VISIBLE);
		anketaView.setAnketa(anketa);
		placeholderStage.getReport().add(anketa);
		singleAnkets.put(Anketa.AnswerType.JSON,anketa);
		scanContainer.setVisibility(View.VISIBLE);

	}

	/**
	 * Both the stage and its task get the negated shop id, so shop id 57 gives stage and task id
	 * -57. The report holds five items in this order: video, audio, photo, goods request, report
	 * text.
	 */
	private Stage getStage() {
		Stage stage = new Stage();
		stage.setId(-shop.getId());
		stage.setStatus(Task.Status.TASK_CREATED);
		Task task = new Task();
		task.setId(-shop.getId());
		stage.setTask(task);
		List<Anketa> report = new ArrayList<Anketa>();
		Anketa anketaVideo = new Anketa();
		anketaVideo.setAnswerType(Anketa.AnswerType.VIDEO);
		report.add(anketaVideo);
		Anketa anketaAudio = new Anketa();
		anketaAudio.setAnswerType(Anketa.AnswerType.AUDIO);
		report.add(anketaAudio);
		Anketa anketaPhoto = new Anketa();
		anketaPhoto.setAnswerType(Anketa.AnswerType.PHOTO);
		report.add(anketaPhoto);
		Anketa anketaGoods = new Anketa();
		anketaGoods.setAnswerType(Anketa.AnswerType.DOVOZ);
		report.add(anketaGoods);
		Anketa anketaReport = new Anketa();
		anketaReport.setAnswerType(Anketa.AnswerType.REPORT);
		report.add(anketaReport);
		stage.setReport(report);
		stage.setShop(shop);
		return stage;
	}

	/**
	 * Does nothing on a fresh start. After recreation, each item takes the bundle string stored
	 * under the key for its answer type; a missing key gives a null value.
	 */
	private void restoreStage(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			for (Anketa anketa : placeholderStage.getReport()) {
				switch (anketa.getAnswerType()) {
					case DOVOZ: {
						anketa.setValue(savedInstanceState.getString(PARAM_GOODS));
						break;
					}
					case PHOTO: {
						anketa.setValue(savedInstanceState.getString(PARAM_PHOTO_ARRAY));
						break;
					}
					case VIDEO: {
						anketa.setValue(savedInstanceState.getString(PARAM_VIDEO_ARRAY));
						break;
					}
					case AUDIO: {
						anketa.setValue(savedInstanceState.getString(PARAM_AUDIO_ARRAY));
						break;
					}
					case JSON: {
						anketa.setValue(savedInstanceState.getString(PARAM_JSON));
						break;
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		confirmQuit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home: {
				confirmQuit();
				break;
			}
			default :
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The positive button dismisses the dialog and finishes; the negative button only dismisses
	 * it. Nothing entered is saved on quit.
	 */
	private void confirmQuit() {
		DialogUtil.showQuestionDialog(FreeVisitActivity.this, R.string.activity_free_visit_quit_title,
				R.string.activity_free_visit_quit_message, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}, R.string.activity_free_visit_quit_ok, R.string.activity_free_visit_quit_cancel);
	}

	/**
	 * Looks up every view, wires the click handlers, then runs initControls, which needs all these
	 * views. The title is org name and address joined by a space, with nulls treated as empty and
	 * the result trimmed: a null name with address "A" gives " A", shown as "A".
	 */
	private void initViews() {
		completeButton = (Button) findViewById(R.id.completeButton);

		String orgName = shop.getOrgName();
		String address = shop.getAddress();
		StringBuilder sb = new StringBuilder();
		sb.append(orgName == null ? "" : orgName).append(" ").append(address == null ? "" : address);
		((TextView) findViewById(R.id.nameTextView)).setText(sb.toString().trim());

		scanButton = (ImageButton) findViewById(R.id.scanButton);

		scanContainer = findViewById(R.id.scanButtonContainer);
		scanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scanBarcode();
			}
		});

		commentLayout = this.findViewById(R.id.commentLayout);
		requestLayot = this.findViewById(R.id.mediaLayout);
		requestPhotoLayot = this.findViewById(R.id.photoControlLayout);
		requestVideoLayot = this.findViewById(R.id.videoControlLayout);
		requestAudioLayot = this.findViewById(R.id.audioControlLayout);
		reportLayot = this.findViewById(R.id.reportLayout);
		checkboxLayout = (LinearLayout) findViewById(R.id.checkboxLayout);
		remaindLayout = this.findViewById(R.id.remainderLayout);
		commentTextView = (TextView) findViewById(R.id.commentTextView);
		photoCounterTextView = (TextView) findViewById(R.id.photoCounterTextView);
		videoCounterTextView = (TextView) findViewById(R.id.videoCounterTextView);
		audioCounterTextView = (TextView) findViewById(R.id.audioCounterTextView);
		reportEditText = (EditText) findViewById(R.id.reportEditText);
		remainderCountTextView = (TextView) findViewById(R.id.remainderTextView);
		remainderCountTextView.setVisibility(View.GONE);
		remainderButton = (Button) findViewById(R.id.scanRemainderButton);
		navigationButton = (Button) findViewById(R.id.navigationButton);
		completedTicketImageView = (ImageView) findViewById(R.id.ticketImageView);

		addPhotoRelativeLayout = (RelativeLayout) findViewById(R.id.addPhotoRelativeLayout);
		addAudioRelativeLayout = (RelativeLayout) findViewById(R.id.addAudioRelativeLayout);
		panelPhotoLinearLayout = (LinearLayout) findViewById(R.id.panelPhotoLinearLayout);
		panelAudioLinearLayout = (LinearLayout) findViewById(R.id.panelAudioLinearLayout);
		photoItemsPanelLinearLayout = (LinearLayout) findViewById(R.id.photoItemsPanelLinearLayout);
		audioItemsPanelLinearLayout = (LinearLayout) findViewById(R.id.audioItemsPanelLinearLayout);
		allPhotoImageView = (ImageView) findViewById(R.id.allPhotoImageView);
		allAudioImageView = (ImageView) findViewById(R.id.allAudioImageView);
		photoStubRelativeLayout = (RelativeLayout) findViewById(R.id.photoRelativeLayout);
		videoStubRelativeLayout = (RelativeLayout) findViewById(R.id.videoRelativeLayout);
		audioStubRelativeLayout = (RelativeLayout) findViewById(R.id.audioRelativeLayout);

		anketaView = (JsonAnketaView) findViewById(R.id.anketaView);
		anketaLayot = findViewById(R.id.freeVisitAnketaLayout);

		addVideoRelativeLayout = (RelativeLayout) findViewById(R.id.addVideoRelativeLayout);
		panelVideoLinearLayout = (LinearLayout) findViewById(R.id.panelVideoLinearLayout);
		allVideoImageView = (ImageView) findViewById(R.id.allVideoImageView);
		videoItemsPanelLinearLayout = (LinearLayout) findViewById(R.id.videoItemsPanelLinearLayout);
		// Panels start empty and the overflow icons hidden; the update*Panel methods fill them
		// once widths are known.
		allPhotoImageView.setVisibility(View.GONE);
		photoItemsPanelLinearLayout.removeAllViews();
		allVideoImageView.setVisibility(View.GONE);
		videoItemsPanelLinearLayout.removeAllViews();

		// The overflow icon opens a preview of the full list, passed as a JSON array under
		// "philes"; the edited list returns under the photo preview request code.
		allPhotoImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(FreeVisitActivity.this, PhotoPreviewActivity.class);
				intent.putExtra("philes", getPhotoStr());
				startActivityForResult(intent, PHOTO_PREVIEW_ACTIVITY_REQUEST_CODE);
			}
		});

		allVideoImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(FreeVisitActivity.this, VideoPreviewActivity.class);
				intent.putExtra("philes", getVideoStr());
				startActivityForResult(intent, VIDEO_PREVIEW_ACTIVITY_REQUEST_CODE);
			}
		});

		// The audio preview uses the "audios" extra key, both here and in the returned result.
		allAudioImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(FreeVisitActivity.this, AudioPreviewActivity.class);
				intent.putExtra("audios", getAudioStr());
				startActivityForResult(intent, AUDIO_PREVIEW_ACTIVITY_REQUEST_CODE);
			}
		});

		remainderButton.setText(R.string.task_detail_create_request);
		addPhotoRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				addPhoto();
			}
		});

		addVideoRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				addVideo();
			}
		});

		addAudioRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				addAudio();
			}
		});

		navigationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens navigation to the shop's stored coordinates.
				NavigationDialog.runNavigationDialog(FreeVisitActivity.this, shop.getLocation().getLat(), shop.getLocation().getLon());
			}
		});

		remainderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				createRequest();
			}
		});

		initControls();

		// Tapping a thumbnail opens the gallery on that photo together with the whole list.
		onPhotoActionListener = new OnPhotoActionListener() {
			@Override
			public void onShow(String photoPath) {
				Intent intent = new Intent(FreeVisitActivity.this, PhotoGalleryActivity.class);
				intent.putExtra("selectedImage", photoPath);
				intent.putExtra("images", getPhotoStr());
				startActivity(intent);
			}

			@Override
			public void onDelete(View view, String photoPath) {
				// After removing the view and the path, the panel is refilled from the list, so a
				// path that had no slot can move into the freed one.
				photoItemsPanelLinearLayout.removeView(view);
				photos.remove(photoPath);
				// The file is deleted, and the path leaves the list and the panel right away.
				File file = new File(photoPath);
				file.delete();
				updatePhotoCounter();
				updatePhotoPanel();
			}
		};

		// Same show/delete handling as photos; showing plays the single file in the video screen.
		onVideoActionListener = new OnVideoActionListener() {
			@Override
			public void onShow(String videoPath) {
				Intent intent = new Intent(FreeVisitActivity.this, VideoActivity.class);
				intent.putExtra("videoPath", videoPath);
				startActivity(intent);
			}

			@Override
			public void onDelete(View view, String videoPath) {
				videoItemsPanelLinearLayout.removeView(view);
				videos.remove(videoPath);
				File file = new File(videoPath);
				file.delete();
				updateVideoCounter();
				updateVideoPanel();
			}
		};

		// Audio is shown by reopening the recorder screen in play mode on the same file.
		onAudioActionListener = new OnAudioActionListener() {
			@Override
			public void onShow(String audioPath) {
				Intent intent = new Intent(FreeVisitActivity.this, AudioRecordActivity.class);
				intent.putExtra("output", audioPath);
				intent.putExtra("play_mode", true);
				startActivity(intent);
			}

			@Override
			public void onDelete(View view, String audioPath) {
				// Same order as for photos: drop the view and the path, delete the file, then
				// refresh the counter and refill the panel.
				audioItemsPanelLinearLayout.removeView(view);
				audios.remove(audioPath);
				File file = new File(audioPath);
				file.delete();
				updateAudioCounter();
				updateAudioPanel();
			}
		};
	}

	public void addActivityResultListener(TaskActivity.OnActivityResultListener onActivityResultListener) {
		activityResultListeners.add(this);
	}

	/**
	 * ConcurrentLinkedQueue.remove takes out one matching entry, so each result handled removes
	 * one enqueued launch.
	 */
	public void removeActivityResultListener(TaskActivity.OnActivityResultListener onActivityResultListener) {
		activityResultListeners.remove(onActivityResultListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (TaskActivity.OnActivityResultListener onActivityResultListener : activityResultListeners) {
			onActivityResultListener.onTaskActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		locationUtil.removeOnGPSListener(onGPSListener);
		locationUtil.boost();
		if (cancelFindLocationDialogRunnable != null) {
			cancelFindLocationDialogHandler.removeCallbacks(cancelFindLocationDialogRunnable);
		}
	}

	/**
	 * Closes the progress dialog and shows the stage-completed message; dismissing that message
	 * finishes the screen.
	 */
	private void refreshAfterComplete() throws Exception {
		DialogUtil.cancelProgressDialog();
		DialogUtil.showInfoDialog(FreeVisitActivity.this, R.string.task_datil_dialog_stage_completed,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
	}

	private void setEnableControls(boolean flag) {
		completeButton.setEnabled(flag);
	}

	/**
	 * A null stage is ignored. Without a location, the stage is parked in completedStage and a
	 * timed wait starts; the GPS listener calls back here once a fix arrives. With a location, the
	 * wait state is cleared and the completion task runs with that fix.
	 */
	private void completeStage(Stage stage) {
		if (stage != null) {
			if (location == null) {
				completedStage = stage;
				findLocation();
			}
			else {
				tryFindLocationCounter = 0;
				completedStage = null;
				stageToComplete = stage;
				DialogUtil.showNotCancelableProgressDialog(this, R.string.task_datil_dialog_complete_stage,
						R.string.dialog_wait);
				final CompleteFreeVisitTaskNew uploadTask = new CompleteFreeVisitTaskNew(this,
						new ChangeStageTask.OnCallbackHandler() {
					@Override
					public void onError(Exception e) {
						// On failure, the dialog is closed and the error is shown. A 0,0 fix is
						// dropped so the next attempt waits for a real one.
						DialogUtil.cancelProgressDialog();
						DialogUtil.showInfoDialog(FreeVisitActivity.this, e.getMessage());
						resetLocation();
					}

					@Override
					public void onFinish() {
						// Uploads are deferred only when the manager is in Wi-Fi-only mode and
						// Wi-Fi is unavailable. Wi-Fi-only off gives false; on with Wi-Fi gives
						// false; on without Wi-Fi gives true.
						boolean scheduled = true;
						if (!UploadManager.getInstance().isWifiOnly() || UploadManager.getInstance().isWifiAvailable()) {
							scheduled = false;
						}
						// The upload queue is built before the result dialog, which finishes the
						// activity when dismissed.
						uploadFiles(scheduled);
						DialogUtil.cancelProgressDialog();
						DialogUtil.showInfoDialog(FreeVisitActivity.this, scheduled ? R.string.uploads_will_be_scheduled_completed : R.string.task_datil_dialog_stage_completed,
								new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
							}
						});
					}
				}, location);
				uploadTask.executeAsyncTask(stageToComplete);
			}
		}
	}

	/**
	 * A second task instance with no callback is used only to compute the attachment files. Each
	 * file is queued with 0 as its second value, and the queue is resumed at once unless deferred.
	 * Any exception is printed and swallowed, so the completion dialog still appears.
	 */
	private void uploadFiles(boolean scheduled) {
		try {
			UploadManager manager = UploadManager.getInstance();
			CompleteFreeVisitTaskNew task = new CompleteFreeVisitTaskNew(this, null, location);
			AddReportDataEntry entry = task.createFileUploadDataEntry(stageToComplete);
			List<UploadEntry> queue = new ArrayList<UploadEntry>();
			for (File file : entry.getAttachFiles()) {
				queue.add(new UploadEntry(file.getPath(), 0l));
			}
			manager.add(queue);
			Log.i("requestqueue", "Created upload queue with size " + queue.size());
			if (!scheduled) {
				manager.resume();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void resetLocation() {
		// Only an exact 0,0 fix is cleared; any other fix is kept and reused on retry.
		if (location != null && location.getLatitude() == 0D && location.getLongitude() == 0D) {
			location = null;
		}
	}

	/**
	 * Shows a cancelable wait dialog and arms a timeout of 1000 * 10 = 10,000 ms. Cancelling
	 * removes the timeout and shows the failure message; the timeout closes the dialog and shows
	 * the same message. completedStage stays set either way, so a later fix still resumes
	 * completion.
	 */
	private void findLocation() {
		locationUtil.boost();
		tryFindLocationCounter++;
		DialogUtil.showProgressDialog(this, 0, R.string.task_datil_dialog_wait_location_all,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				cancelFindLocationDialogHandler.removeCallbacks(cancelFindLocationDialogRunnable);
				showFailLocationDialog();
				tryFindLocationCounter = 0;
			}
		});
		cancelFindLocationDialogRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					DialogUtil.cancelProgressDialog();
					showFailLocationDialog();
				}
				catch (Exception ignore) {
				}
			}
		};
		cancelFindLocationDialogHandler.postDelayed(cancelFindLocationDialogRunnable, 1000 * 10);
	}

	/**
	 * Failure message with an OK button that only dismisses; the user can tap Complete again.
	 */
	private void showFailLocationDialog() {
		DialogUtil.showInfoDialog(this, getString(R.string.task_datil_dialog_location_fail), getString(R.string.dialog_fail_header),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		});
	}

	private void showLocationSrttingsDialog() {
		DialogUtil.showQuestionDialog(FreeVisitActivity.this, R.string.gps_dialog_title,
				R.string.gps_dialog_text, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onPause() {
		DialogUtil.cancelProgressDialog();
		DialogUtil.cancelCustomQuestionDialog();
		super.onPause();
	}

	/**
	 * A worked case: maxCount 3, five photos and one thumbnail shown makes the overflow icon
	 * visible and adds the photos at indexes 1 and 2. Only the range from the current child count
	 * up to the limit is added, and existing children are never removed, so callers that change
	 * the list clear the panel first.
	 */
	private void updatePhotoPanel() {
		int allCount = photos.size();
		int maxCount = getMaxCountPhotoView();
		int thisCount = photoItemsPanelLinearLayout.getChildCount();
		if (allCount == 0) {
			photoItemsPanelLinearLayout.setVisibility(View.GONE);
			photoStubRelativeLayout.setVisibility(View.VISIBLE);
			allPhotoImageView.setVisibility(View.GONE);
		}
		else {
			photoItemsPanelLinearLayout.setVisibility(View.VISIBLE);
			if (allCount <= maxCount) {
				allPhotoImageView.setVisibility(View.GONE);
			}
			else {
				allPhotoImageView.setVisibility(View.VISIBLE);
			}
			if (thisCount < maxCount) {
				for (int i = thisCount; i < maxCount && i < allCount; i++) {
					addNewPhotoView(photos.get(i));
				}
			}
		}
	}

	/**
	 * Same filling rules as the photo panel, applied to the video list and panel.
	 */
	private void updateVideoPanel() {
		int allCount = videos.size();
		int maxCount = getMaxCountVideoView();
		int thisCount = videoItemsPanelLinearLayout.getChildCount();
		if (allCount == 0) {
			videoItemsPanelLinearLayout.setVisibility(View.GONE);
			videoStubRelativeLayout.setVisibility(View.VISIBLE);
			allVideoImageView.setVisibility(View.GONE);
		}
		else {
			videoItemsPanelLinearLayout.setVisibility(View.VISIBLE);
			if (allCount <= maxCount) {
				allVideoImageView.setVisibility(View.GONE);
			}
			else {
				allVideoImageView.setVisibility(View.VISIBLE);
			}
			if (thisCount < maxCount) {
				for (int i = thisCount; i < maxCount && i < allCount; i++) {
					addNewVideoView(videos.get(i));
				}
			}
		}
	}

	/**
	 * Same filling rules as the photo panel, applied to the audio list and panel.
	 */
	private void updateAudioPanel() {
		int allCount = audios.size();
		int maxCount = getMaxCountAudioView();
		int thisCount = audioItemsPanelLinearLayout.getChildCount();
		if (allCount == 0) {
			audioItemsPanelLinearLayout.setVisibility(View.GONE);
			audioStubRelativeLayout.setVisibility(View.VISIBLE);
			allAudioImageView.setVisibility(View.GONE);
		}
		else {
			audioItemsPanelLinearLayout.setVisibility(View.VISIBLE);
			if (allCount <= maxCount) {
				allAudioImageView.setVisibility(View.GONE);
			}
			else {
				allAudioImageView.setVisibility(View.VISIBLE);
			}
			if (thisCount < maxCount) {
				for (int i = thisCount; i < maxCount && i < allCount; i++) {
					addNewAudioView(audios.get(i));
				}
			}
		}
	}

	/**
	 * Parses a JSON array string into a list, skipping entries that fail to read as strings.
	 */
	private List<String> getListFromJSONArray(String str) {
		JSONArray arr = JSONUtil.toArray(str);
		List<String> list = new ArrayList<String>(arr.length());
		for (int i = 0; i < arr.length(); i++) {
			try {
				list.add(arr.getString(i));
			}
			catch (JSONException ignore) {
			}
		}
		return list;
	}

	/**
	 * Encodes the paths as a JSON array string, for example ["/a.jpg","/b.jpg"], for intent extras
	 * and the saved-instance bundle.
	 */
	private String getPhotoStr() {
		JSONArray arr = new JSONArray();
		for (String photo : photos) {
			arr.put(photo);
		}
		return arr.toString();
	}

	private String getVideoStr() {
		JSONArray arr = new JSONArray();
		for (String video : videos) {
			arr.put(video);
		}
		return arr.toString();
	}

	private String getAudioStr() {
		JSONArray arr = new JSONArray();
		for (String audio : audios) {
			arr.put(audio);
		}
		return arr.toString();
	}

	/**
	 * Slots = (panel width - overflow icon width) / (preview size + margin) - 1. With 720 px, a 48
	 * px icon and 110 px per slot: 672 / 110 = 6, minus 1 gives 5. Before layout the width is 0
	 * and -48 / 110 truncates to 0, so the result is -1 and nothing is added until the layout
	 * listener runs again.
	 */
	private int getMaxCountPhotoView() {
		int photoPanelWidth = panelPhotoLinearLayout.getMeasuredWidth();
		int photoWidth = (int) getResources().getDimension(R.dimen.stage_media_preview_size) +
				(int) getResources().getDimension(R.dimen.margin_elements);
		BitmapDrawable allPhotoButtonDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_action_overflow);
		int drawableWidth = allPhotoButtonDrawable.getBitmap().getWidth();
		return (photoPanelWidth - drawableWidth) / photoWidth - 1;
	}

	/**
	 * Same slot formula as photos, using the video panel's measured width.
	 */
	private int getMaxCountVideoView() {
		int videoPanelWidth = panelVideoLinearLayout.getMeasuredWidth();
		int videoWidth = (int) getResources().getDimension(R.dimen.stage_media_preview_size) +
				(int) getResources().getDimension(R.dimen.margin_elements);
		BitmapDrawable allVideoButtonDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_action_overflow);
		int drawableWidth = allVideoButtonDrawable.getBitmap().getWidth();
		return (videoPanelWidth - drawableWidth) / videoWidth - 1;
	}

	/**
	 * Same slot formula as photos, using the audio panel's measured width.
	 */
	private int getMaxCountAudioView() {
		int audioPanelWidth = panelAudioLinearLayout.getMeasuredWidth();
		int audioWidth = (int) getResources().getDimension(R.dimen.stage_media_preview_size) +
				(int) getResources().getDimension(R.dimen.margin_elements);
		BitmapDrawable allAudioButtonDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_action_overflow);
		int drawableWidth = allAudioButtonDrawable.getBitmap().getWidth();
		return (audioPanelWidth - drawableWidth) / audioWidth - 1;
	}

	/**
	 * If the target file cannot be created, nothing is launched. The path is stored before the
	 * camera starts, because the camera writes to the file given in EXTRA_OUTPUT and the result
	 * handler reads the path from here.
	 */
	private void addPhoto() {
		File f;
		try {
			f = PathUtil.createNewFile(this, JPEG_FILE_SUFFIX);
		}
		catch (Exception ignore) {
			return;
		}
		lastPhotoPath = f.getAbsolutePath();

		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		startActivityForResult(takePictureIntent, ACTION_TAKE_PHOTO_REQUEST_CODE);
	}

	/**
	 * Same flow as addPhoto, with an mp4 file and the system video capture action.
	 */
	private void addVideo() {
		File f;
		try {
			f = PathUtil.createNewFile(this, MP4_FILE_SUFFIX);
		}
		catch (Exception ignore) {
			return;
		}
		lastVideoPath = f.getAbsolutePath();

		Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		startActivityForResult(takeVideoIntent, ACTION_TAKE_VIDEO_REQUEST_CODE);
	}

	/**
	 * Recording uses the app's own recorder screen, which is told the target path through the
	 * "output" extra.
	 */
	private void addAudio() {
		File file;
		try {
			file = PathUtil.createNewFile(this, WAV_FILE_SUFFIX);
		}
		catch (Exception ignore) {
			return;
		}
		lastAudioPath = file.getAbsolutePath();

		Intent takeAudioIntent = new Intent(this, AudioRecordActivity.class);
		takeAudioIntent.putExtra("output", lastAudioPath);
		startActivityForResult(takeAudioIntent, ACTION_TAKE_AUDIO_REQUEST_CODE);
	}

	/**
	 * The returned intent is not read; the capture is already in the file at lastPhotoPath.
	 */
	private void handleCameraPhoto(Intent intent) {
		photos.add(lastPhotoPath);
		addNewPhotoView(lastPhotoPath);
	}

	private void handleCameraVideo(Intent intent) {
		videos.add(lastVideoPath);
		addNewVideoView(lastVideoPath);
	}

	private void handleAudio(Intent intent) {
		audios.add(lastAudioPath);
		addNewAudioView(lastAudioPath);
	}

	/**
	 * Hides the empty stub and refreshes the counter. When every slot is full it shows the
	 * overflow icon instead of adding a view; when the slot count is below the child count (for
	 * example -1 before layout) it adds nothing.
	 */
	private void addNewPhotoView(String photoPath) {
		photoStubRelativeLayout.setVisibility(View.GONE);
		updatePhotoCounter();
		int maxCountPhotoView = getMaxCountPhotoView();
		int photoItemsCount = photoItemsPanelLinearLayout.getChildCount();
		if (maxCountPhotoView == photoItemsCount) {
			allPhotoImageView.setVisibility(View.VISIBLE);
		}
		else if (maxCountPhotoView > photoItemsCount) {
			PhotoItemView photoItem = (PhotoItemView) View.inflate(this, R.layout.fragment_item_photo, null);
			photoItem.setModel(photoPath);
			photoItem.setOnPhotoActionListener(onPhotoActionListener);
			photoItemsPanelLinearLayout.setVisibility(View.VISIBLE);
			photoItemsPanelLinearLayout.addView(photoItem);
		}
	}

	/**
	 * Same slot check as addNewPhotoView, inflating a video item bound to the video listener.
	 */
	private void addNewVideoView(String videoUri) {
		videoStubRelativeLayout.setVisibility(View.GONE);
		updateVideoCounter();
		int maxCountVideoView = getMaxCountVideoView();
		int videoItemsCount = videoItemsPanelLinearLayout.getChildCount();
		if (maxCountVideoView == videoItemsCount) {
			allVideoImageView.setVisibility(View.VISIBLE);
		}
		else if (maxCountVideoView > videoItemsCount) {
			VideoItemView videoItem = (VideoItemView) View.inflate(this, R.layout.fragment_item_video, null);
			videoItem.setModel(videoUri);
			videoItem.setOnVideoActionListener(onVideoActionListener);
			videoItemsPanelLinearLayout.setVisibility(View.VISIBLE);
			videoItemsPanelLinearLayout.addView(videoItem);
		}
	}

	/**
	 * Same slot check as addNewPhotoView, inflating an audio item bound to the audio listener.
	 */
	private void addNewAudioView(String audioUri) {
		audioStubRelativeLayout.setVisibility(View.GONE);
		updateAudioCounter();
		int maxCountAudioView = getMaxCountAudioView();
		int audioItemsCount = audioItemsPanelLinearLayout.getChildCount();
		if (maxCountAudioView == audioItemsCount) {
			allAudioImageView.setVisibility(View.VISIBLE);
		}
		else if (maxCountAudioView > audioItemsCount) {
			AudioItemView audioItem = (AudioItemView) View.inflate(this, R.layout.fragment_item_audio, null);
			audioItem.setModel(audioUri);
			audioItem.setOnAudioActionListener(onAudioActionListener);
			audioItemsPanelLinearLayout.setVisibility(View.VISIBLE);
			audioItemsPanelLinearLayout.addView(audioItem);
		}
	}

	/**
	 * Fills the count into the localized pattern; a pattern with an integer placeholder and 3
	 * photos shows 3.
	 */
	private void updatePhotoCounter() {
		photoCounterTextView.setText(String.format(getString(R.string.task_detail_photo_pattern), photos.size()));
	}

	private void updateVideoCounter() {
		videoCounterTextView.setText(String.format(getString(R.string.task_detail_video_pattern), videos.size()));
	}

	private void updateAudioCounter() {
		audioCounterTextView.setText(String.format(getString(R.string.task_detail_audio_pattern), audios.size()));
	}

	/**
	 * The shop id is sent as "pointId" so the new goods request belongs to this shop.
	 */
	private void createRequest() {
		Intent intent = new Intent(this, RequestActivity.class);
		intent.putExtra("pointId", shop.getId());
		// REQUEST_CREATE_GOODS is matched in onTaskActivityResult, which reads the "requestId"
		// extra.
		startActivityForResult(intent, StageFragment.REQUEST_CREATE_GOODS);
	}

	/**
	 * A null, empty or "0" value keeps the create label; any other value, for example "15", shows
	 * the completed label and sets goodsRequestId to 15.
	 */
	private void initRequest(Anketa anketa) {
		remaindLayout.setVisibility(View.VISIBLE);
		remainderButton.setVisibility(View.VISIBLE);
		if (anketa.getValue() == null || anketa.getValue().isEmpty() || anketa.getValue().equals("0")) {
			remainderButton.setText(R.string.task_detail_create_request);
		}
		else {
			remainderButton.setText(R.string.task_detail_request_completed);
			goodsRequestId = Integer.parseInt(anketa.getValue());
		}
	}

	/**
	 * Public toggles for the check boxes and the capture, report, request and navigation controls.
	 */
	public void disableControls() {
		changeEnabledControls(false);
	}

	public void enableControls() {
		changeEnabledControls(true);
	}

	private void changeEnabledControls(boolean enabled) {
		for (Long key : checkBoxs.keySet()) {
			checkBoxs.get(key).setEnabled(enabled);
		}
		addPhotoRelativeLayout.setEnabled(enabled);
		addVideoRelativeLayout.setEnabled(enabled);
		photoStubRelativeLayout.setEnabled(enabled);
		videoStubRelativeLayout.setEnabled(enabled);
		audioStubRelativeLayout.setEnabled(enabled);
		reportEditText.setEnabled(enabled);
		remainderButton.setEnabled(enabled);
		navigationButton.setEnabled(enabled);
	}

	/**
	 * Hides every section first; each report item then reveals the section for its type and is
	 * recorded in singleAnkets.
	 */
	private void initControls() {
		checkBoxs = new HashMap<Long, CheckBox>();

		requestLayot.setVisibility(View.GONE);
		requestPhotoLayot.setVisibility(View.GONE);
		requestVideoLayot.setVisibility(View.GONE);
		requestAudioLayot.setVisibility(View.GONE);
		reportLayot.setVisibility(View.GONE);
		checkboxLayout.setVisibility(View.GONE);
		remaindLayout.setVisibility(View.GONE);

		singleAnkets = new HashMap<Anketa.AnswerType, Anketa>();
		for (Anketa anketa : placeholderStage.getReport()) {
			switch (anketa.getAnswerType()) {
				case PHOTO: {
					singleAnkets.put(Anketa.AnswerType.PHOTO, anketa);
					initPhoto(anketa);
					break;
				}
				case VIDEO: {
					singleAnkets.put(Anketa.AnswerType.VIDEO, anketa);
					initVideo(anketa);
					break;
				}
				case DOVOZ: {
					singleAnkets.put(Anketa.AnswerType.DOVOZ, anketa);
					initRequest(anketa);
					break;
				}
				case MARK: {
					addMark(anketa);
					break;
				}
				case REPORT: {
					singleAnkets.put(Anketa.AnswerType.REPORT, anketa);
					initReport(anketa);
					break;
				}
				case AUDIO: {
					singleAnkets.put(Anketa.AnswerType.AUDIO, anketa);
					initAudio(anketa);
					break;
				}
			}
		}
	}

	/**
	 * Boolean.parseBoolean checks the box only for "true", ignoring case; any other non-empty
	 * value unchecks it, and null or empty leaves the default.
	 */
	private void addMark(Anketa anketa) {
		checkboxLayout.setVisibility(View.VISIBLE);
		CheckBox checkBox = new CheckBox(this);
		checkBox.setText(anketa.getName());
		String value = anketa.getValue();
		if (value != null && !value.isEmpty()) {
			checkBox.setChecked(Boolean.parseBoolean(value));
		}
		checkBoxs.put(anketa.getId(), checkBox);
		checkboxLayout.addView(checkBox);
	}

	/**
	 * The item's JSON value replaces the photo list, skipping unreadable entries. The layout
	 * listener stays registered and refills the panel on every layout pass, because the slot count
	 * depends on the measured width, which is zero at this point.
	 */
	private void initPhoto(Anketa anketa) {
		requestLayot.setVisibility(View.VISIBLE);
		requestPhotoLayot.setVisibility(View.VISIBLE);
		JSONArray photoUrls = JSONUtil.toArray(anketa.getValue());
		photos = new ArrayList<String>(photoUrls.length());
		for (int i = 0; i < photoUrls.length(); i++) {
			try {
				photos.add(photoUrls.getString(i));
			}
			catch (JSONException ignore) {
			}
		}
		String photoPattern = getString(R.string.task_detail_photo_pattern);
		photoCounterTextView.setText(String.format(photoPattern, photos.size()));
		photoItemsPanelLinearLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				updatePhotoPanel();
				updatePhotoCounter();
			}
		});
		updatePhotoPanel();
	}

	/**
	 * Prefills the report text box with the item's stored value.
	 */
	private void initReport(Anketa anketa) {
		reportLayot.setVisibility(View.VISIBLE);
		reportEditText.setText(anketa.getValue());
	}

	/**
	 * Same loading and layout-listener scheme as initPhoto, for the video list.
	 */
	private void initVideo(Anketa anketa) {
		requestLayot.setVisibility(View.VISIBLE);
		requestVideoLayot.setVisibility(View.VISIBLE);
		JSONArray videoUrls = JSONUtil.toArray(anketa.getValue());
		videos = new ArrayList<String>(videoUrls.length());
		for (int i = 0; i < videoUrls.length(); i++) {
			try {
				videos.add(videoUrls.getString(i));
			}
			catch (JSONException ignore) {
			}
		}
		String videoPattern = getString(R.string.task_detail_video_pattern);
		videoCounterTextView.setText(String.format(videoPattern, videos.size()));
		videoItemsPanelLinearLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if ( FreeVisitActivity.this != null ) {
					updateVideoPanel();
					updateVideoCounter();
				}
			}
		});
		updateVideoPanel();
	}

	/**
	 * Same loading and layout-listener scheme as initPhoto, for the audio list.
	 */
	private void initAudio(Anketa anketa) {
		requestLayot.setVisibility(View.VISIBLE);
		requestAudioLayot.setVisibility(View.VISIBLE);
		JSONArray audioUrls = JSONUtil.toArray(anketa.getValue());
		audios = new ArrayList<String>(audioUrls.length());
		for (int i = 0; i < audioUrls.length(); i++) {
			try {
				audios.add(audioUrls.getString(i));
			}
			catch (JSONException ignore) {
			}
		}
		String audioPattern = getString(R.string.task_detail_audio_pattern);
		audioCounterTextView.setText(String.format(audioPattern, audios.size()));
		audioItemsPanelLinearLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if ( FreeVisitActivity.this != null ) {
					updateAudioPanel();
					updateAudioCounter();
				}
			}
		});
		updateAudioPanel();
	}

	/**
	 * Writes the current screen state into each report item: media lists as JSON arrays, report
	 * text from the edit box, and the questionnaire through its own saveValue. The goods item
	 * keeps the value set when the request result arrived. Each item then gets a new id, is linked
	 * to the placeholder stage and is saved.
	 */
	public void saveStage() {
		AnketaService anketaService = new AnketaService(this);
		for (Anketa anketa : placeholderStage.getReport()) {
			switch (anketa.getAnswerType()) {
				case PHOTO: {
					JSONArray photoArr = new JSONArray();
					for (String photoUrl : photos) {
						photoArr.put(photoUrl);
					}
					anketa.setValue(photoArr.toString());
					break;
				}
				case VIDEO: {
					JSONArray videoArr = new JSONArray();
					for (String videoUrl : videos) {
						videoArr.put(videoUrl);
					}
					anketa.setValue(videoArr.toString());
					break;
				}
				case JSON: {
					((JsonAnketa) anketa).saveValue();
					break;
				}
				case REPORT: {
					anketa.setValue(reportEditText.getText().toString());
					break;
				}
				case AUDIO: {
					JSONArray audioArr = new JSONArray();
					for (String audioUri : audios) {
						audioArr.put(audioUri);
					}
					anketa.setValue(audioArr.toString());
					break;
				}
			}
			// Each saved item gets the negated current time as its id; for example,
			// 1,700,000,000,000 ms gives -1,700,000,000,000. Items saved within the same
			// millisecond step down by one, so each keeps its own row.
			anketa.setId(generateAnketaId());
			anketa.setStage(placeholderStage);
			anketaService.saveModel(anketa);
		}
	}

	private long generateAnketaId() {
		// Taking the minimum with lastAnketaId - 1 keeps ids strictly decreasing even if the
		// system clock moves backwards.
		lastAnketaId = Math.min(lastAnketaId - 1, -System.currentTimeMillis());
		return lastAnketaId;
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		addActivityResultListener(this);
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString(PARAM_PHOTO_ARRAY, getPhotoStr());
		outState.putString(PARAM_VIDEO_ARRAY, getVideoStr());
		outState.putString(PARAM_AUDIO_ARRAY, getAudioStr());
		Anketa goodsAnketa = singleAnkets.get(Anketa.AnswerType.DOVOZ);
		if (goodsAnketa != null) {
			outState.putString(PARAM_GOODS, goodsAnketa.getValue());
		}
		Anketa jsonAnketa = singleAnkets.get(Anketa.AnswerType.JSON);
		if (jsonAnketa != null) {
			outState.putString(PARAM_JSON, jsonAnketa.getValue());
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onTaskActivityResult(int requestCode, int resultCode, Intent data) {
		// Removes one queued entry before handling, matching the one added at launch.
		removeActivityResultListener(this);
		switch (requestCode) {
			case StageFragment.REQUEST_CREATE_GOODS:
				if (resultCode == RESULT_OK && data != null) {
					// A missing extra gives 0, which is stored as "0" and so keeps the
					// create-request label.
					goodsRequestId = data.getLongExtra("requestId", 0);
					Anketa goodsAnketa = singleAnkets.get(Anketa.AnswerType.DOVOZ);
					goodsAnketa.setValue(String.valueOf(goodsRequestId));
					initRequest(goodsAnketa);
				}
				break;

			case 842:
				// Passes the scanned code to the questionnaire view; failures are printed and
				// ignored.
				if (resultCode == RESULT_OK && data != null) {
					String ean = data.getStringExtra("ean");
					try {
						anketaView.addRowByEan(ean);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;

			case ACTION_TAKE_PHOTO_REQUEST_CODE:
				// Only RESULT_OK keeps the capture; on cancel the stored path is not added to the
				// list.
				if (resultCode == RESULT_OK) {
					handleCameraPhoto(data);
				}
				break;

			case ACTION_TAKE_VIDEO_REQUEST_CODE:
				if (resultCode == RESULT_OK) {
					handleCameraVideo(data);
				}
				break;

			case ACTION_TAKE_AUDIO_REQUEST_CODE:
				if (resultCode == RESULT_OK) {
					handleAudio(data);
				}
				break;

			case PHOTO_PREVIEW_ACTIVITY_REQUEST_CODE:
				// The preview returns the edited list. The old list and thumbnails are discarded,
				// the list is rebuilt from the JSON, and the panel and counter are refilled.
				if (data != null && resultCode == RESULT_OK) {
					JSONArray arr = JSONUtil.toArray(data.getStringExtra("philes"));
					photos.clear();
					photoItemsPanelLinearLayout.removeAllViews();
					photos = new ArrayList<String>(arr.length());
					for (int i = 0; i < arr.length(); i++) {
						try {
							photos.add(arr.getString(i));
						}
						catch (JSONException ignore) {
						}
					}
					updatePhotoPanel();
					updatePhotoCounter();
				}
				break;

			case VIDEO_PREVIEW_ACTIVITY_REQUEST_CODE:
				if (data != null && resultCode == RESULT_OK) {
					JSONArray arr = JSONUtil.toArray(data.getStringExtra("philes"));
					videos.clear();
					videoItemsPanelLinearLayout.removeAllViews();
					videos = new ArrayList<String>(arr.length());
					for (int i = 0; i < arr.length(); i++) {
						try {
							videos.add(arr.getString(i));
						}
						catch (JSONException ignore) {
						}
					}
					updateVideoPanel();
					updateVideoCounter();
				}
				break;

			case AUDIO_PREVIEW_ACTIVITY_REQUEST_CODE:
				if (data != null && resultCode == RESULT_OK) {
					JSONArray arr = JSONUtil.toArray(data.getStringExtra("audios"));
					audios.clear();
					audioItemsPanelLinearLayout.removeAllViews();
					audios = new ArrayList<String>(arr.length());
					for (int i = 0; i < arr.length(); i++) {
						try {
							audios.add(arr.getString(i));
						}
						catch (JSONException ignore) {
						}
					}
					updateAudioPanel();
					updateAudioCounter();
				}
				break;

			default :
				break;
		}
	}

	enum Action {
		COMPLETE_STAGE, UPDATE_STAGE,

	}

	enum ControlElement {
		MAIN_CONTROL, EDIT_CONTROL, SAVE_CONTROL,
	}

	/**
	 * Redeclares the show and delete callbacks of the StageFragment listener; the photo item views
	 * call them on tap and delete.
	 */
	public interface OnPhotoActionListener extends StageFragment.OnPhotoActionListener {
		void onShow(String photoPath);

		void onDelete(View view, String photoPath);
	}

	public interface OnVideoActionListener extends StageFragment.OnVideoActionListener {
		void onShow(String videoPath);

		void onDelete(View view, String videoPath);
	}

	public interface OnAudioActionListener extends StageFragment.OnAudioActionListener {
		void onShow(String audioPath);

		void onDelete(View view, String audioPath);
	}
}
