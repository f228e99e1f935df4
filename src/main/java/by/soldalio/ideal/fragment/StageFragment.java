/*
 * Shows one stage of a task and lets the user fill in its report: photos, videos, audio clips, a
 * text report, checkbox marks, scanned goods, request and sensus links, and a JSON questionnaire.
 * onViewCreated loads the Stage by the id in the arguments, overlays any unsaved values from the
 * saved bundle, and initControls builds one section for each anketa in the stage's report. Child
 * screens are started through the host TaskActivity, and their results come back by request code
 * to onTaskActivityResult, which updates the in-memory lists, ids and anketas. saveStage copies
 * that state into the anketas and stores them and the stage, while onSaveInstanceState writes the
 * same state into a Bundle.
 */
package by.soldalio.ideal.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import by.soldalio.ideal.activity.AlterScannerActivity;
import by.soldalio.ideal.activity.AudioPreviewActivity;
import by.soldalio.ideal.activity.AudioRecordActivity;
import by.soldalio.ideal.activity.PhotoGalleryActivity;
import by.soldalio.ideal.activity.PhotoPreviewActivity;
import by.soldalio.ideal.activity.RequestActivity;
import by.soldalio.ideal.activity.ScannerActivity;
import by.soldalio.ideal.activity.SelectNomenclatureActivity;
import by.soldalio.ideal.activity.SensusActivity;
import by.soldalio.ideal.activity.TaskActivity;
import by.soldalio.ideal.activity.VideoActivity;
import by.soldalio.ideal.activity.VideoPreviewActivity;
import by.soldalio.ideal.model.Cache;
import by.soldalio.ideal.model.Settings;
import by.soldalio.ideal.model.dao.Anketa;
import by.soldalio.ideal.model.dao.Anketa.AnswerType;
import by.soldalio.ideal.model.dao.GoodGroup;
import by.soldalio.ideal.model.dao.JsonAnketa;
import by.soldalio.ideal.model.dao.Stage;
import by.soldalio.ideal.model.dao.Task;
import by.soldalio.ideal.service.db.AnketaService;
import by.soldalio.ideal.service.db.StageService;
import by.soldalio.ideal.service.db.TaskService;
import by.soldalio.ideal.util.CounterUtil;
import by.soldalio.ideal.util.DialogUtil;
import by.soldalio.ideal.util.JSONUtil;
import by.soldalio.ideal.util.PathUtil;
import by.soldalio.ideal.util.gps.NavigationDialog;
import by.soldalio.ideal.view.AudioItemView;
import by.soldalio.ideal.view.JsonAnketaView;
import by.soldalio.ideal.view.PhotoItemView;
import by.soldalio.ideal.view.VideoItemView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The host must be a TaskActivity, because several methods cast getActivity() to it. Before each
 * launch the fragment registers itself as that activity's result listener, and it unregisters on
 * the first result it handles.
 */
public class StageFragment extends Fragment implements TaskActivity.OnActivityResultListener {

    /**
     * Argument key holding the stage id as a long. If it is missing, the default of -1 makes
     * onViewCreated throw IllegalArgumentException.
     */
    public static final String PARAM_STAGE_ID = "stageId";

    /**
     * Extensions handed to PathUtil.createNewFile when a capture target file is made for photo,
     * video or audio.
     */
    public static final String JPEG_FILE_SUFFIX = "jpg";
    public static final String MP4_FILE_SUFFIX = "mp4";
    public static final String WAV_FILE_SUFFIX = "wav";

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Every request code started from this fragment must be distinct, because onTaskActivityResult
     * tells results apart by code alone. SensusActivity.REQUEST_SENSUS_ID and the literal 842 used
     * below are part of the same set.
     */
    public static final int ACTION_TAKE_PHOTO_REQUEST_CODE = 2500;
    public static final int ACTION_TAKE_VIDEO_REQUEST_CODE = 2501;
    public static final int ACTION_TAKE_AUDIO_REQUEST_CODE = 2502;

    /**
     * Codes for the preview screens. Each gets the full list as a JSON string and may return an
     * edited list, which replaces the current one.
     */
    public static final int PHOTO_PREVIEW_ACTIVITY_REQUEST_CODE = 2550;
    public static final int VIDEO_PREVIEW_ACTIVITY_REQUEST_CODE = 2560;
    public static final int AUDIO_PREVIEW_ACTIVITY_REQUEST_CODE = 2570;

    /**
     * Bundle keys for onSaveInstanceState. restoreStage reads them back into the matching anketas,
     * and the capture keys into their fields.
     */
    public static final String PARAM_PHOTO_ARRAY = "photos";
    public static final String PARAM_VIDEO_ARRAY = "videos";
    public static final String PARAM_AUDIO_ARRAY = "audios";
    public static final String PARAM_REQUEST = "request_goods";
    public static final String PARAM_REQUEST_UTIL = "request_util";
    public static final String PARAM_GOODS = "goods";
    public static final String PARAM_SENSUS = "sensus";
    public static final String PARAM_JSON = "json";
    public static final String PARAM_LAST_PHOTO = "last_photo";
    public static final String PARAM_LAST_VIDEO = "last_video";
    public static final String PARAM_LAST_AUDIO = "last_audio";
    public static final String PARAM_AWAITING_RESULT = "awaiting_result";

    /**
     * Loaded in onViewCreated. Its report list of anketas drives restoreStage, initControls and
     * saveStage, each of which walks it by answer type.
     */
    private Stage model;
    /**
     * Absolute file paths in capture order. The JSON array form of this list is the value the
     * PHOTO anketa stores. initPhoto and the preview result assign a new list instead of reusing
     * this one.
     */
    private List<String> photos = new ArrayList<String>();
    private List<String> videos = new ArrayList<String>();
    private List<String> audios = new ArrayList<String>();
    /**
     * Assigned at the end of onViewCreated and passed to each preview item view as it is inflated,
     * so that the item can ask to be shown or deleted.
     */
    private OnPhotoActionListener onPhotoActionListener;
    private OnVideoActionListener onVideoActionListener;
    private OnAudioActionListener onAudioActionListener;

    private View commentLayout;
    private RelativeLayout addPhotoRelativeLayout;
    private LinearLayout panelPhotoLinearLayout;
    private ImageView allPhotoImageView;
    private LinearLayout photoItemsPanelLinearLayout;
    private RelativeLayout photoStubRelativeLayout;

    private Button remainderButton;
    private RelativeLayout addVideoRelativeLayout;
    private LinearLayout panelVideoLinearLayout;
    private ImageView allVideoImageView;
    private LinearLayout videoItemsPanelLinearLayout;
    private RelativeLayout videoStubRelativeLayout;
    private RelativeLayout addAudioRelativeLayout;
    private LinearLayout panelAudioLinearLayout;
    private ImageView allAudioImageView;
    private LinearLayout audioItemsPanelLinearLayout;
    private RelativeLayout audioStubRelativeLayout;
    private EditText reportEditText;
    private Button navigationButton;
    private Button createRequest;
    private Button utilRequest;
    private Button sensusRequest;
    private ImageButton scanButton;
    private TextView remainderCountTextView;
    private ImageView completedTicketImageView;
    private TextView commentTextView;
    private TextView photoCounterTextView;
    private TextView videoCounterTextView;
    private TextView audioCounterTextView;
    private View fade;

    /**
     * Path of the file handed to the capture activity. It is read back only when that activity
     * returns RESULT_OK. The paths, and whether a launch awaits its result, are kept in the saved
     * state, so a stage recreated meanwhile still takes the result.
     */
    private String lastPhotoPath;
    private String lastVideoPath;
    private String lastAudioPath;
    private boolean awaitingResult;
    /**
     * Holds one checkbox for each MARK anketa, keyed by the anketa id. saveStage reads the checked
     * state back by the same id, and changeEnabledControls enables or disables every entry.
     */
    private Map<Long, CheckBox> checkBoxs;
    private LinearLayout checkboxLayout;

    private StageService stageService;

    private View requestLayot;
    private View requestPhotoLayot;
    private View requestVideoLayot;
    private View requestAudioLayot;
    private View reportLayot;
    private View remaindLayout;
    private View anketaLayot;
    private JsonAnketaView anketaView;

    /**
     * Holds one anketa for each answer type except MARK. If two anketas share a type, the later
     * one replaces the earlier. The map is rebuilt by initControls and read by setCurrent,
     * onSaveInstanceState and the result handlers.
     */
    private Map<AnswerType, Anketa> singleAnkets;

    /**
     * Server ids of the created requests and sensus, where 0 means none. They are set from the
     * anketa values in the init methods and from child results, and saved as decimal strings.
     */
    private long goodsRequestId = 0;
    private long utilRequestId = 0;
    private long sensusRequestId = 0;
    /**
     * The camera scanner and the manual selection list both report under REQUEST_SCAN_GOODS, so a
     * single result case serves both.
     */
    public static final int REQUEST_SCAN_GOODS = 10001;
    public static final int REQUEST_CREATE_GOODS = 10002;
    public static final int REQUEST_UTIL_GOODS = 10003;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so the root's layout_* attributes are not
        // resolved against the container.
        return inflater.inflate(R.layout.fragment_stage, null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the unsaved edits in the same string forms that saveStage writes, so restoreStage
        // can copy them straight into the anketas. Each request id becomes its decimal string, for
        // example 0 becomes "0", which the init methods read as "none".
        outState.putString(PARAM_PHOTO_ARRAY, getPhotoStr());
        outState.putString(PARAM_VIDEO_ARRAY, getVideoStr());
        outState.putString(PARAM_AUDIO_ARRAY, getAudioStr());
        outState.putString(PARAM_REQUEST, String.valueOf(goodsRequestId));
        outState.putString(PARAM_REQUEST_UTIL, String.valueOf(utilRequestId));
        outState.putString(PARAM_SENSUS, String.valueOf(sensusRequestId));
        // The pending capture paths and the awaiting flag let a result that arrives after
        // recreation still be applied to the right file.
        outState.putString(PARAM_LAST_PHOTO, lastPhotoPath);
        outState.putString(PARAM_LAST_VIDEO, lastVideoPath);
        outState.putString(PARAM_LAST_AUDIO, lastAudioPath);
        outState.putBoolean(PARAM_AWAITING_RESULT, awaitingResult);

        // The goods list is kept in its anketa rather than a field, because the scan result
        // handler writes it there directly. The key is absent when the stage has no GOODS anketa.
        Anketa anketa = singleAnkets.get(AnswerType.GOODS);
        if (anketa != null) {
            outState.putString(PARAM_GOODS, anketa.getValue());
        }

        anketa = singleAnkets.get(AnswerType.JSON);
        if (anketa != null) {
            outState.putString(PARAM_JSON, anketa.getValue());
        }

        super.onSaveInstanceState(outState);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Registers this page with the host as the current fragment when it becomes visible. The
        // host must be a TaskActivity. A page whose view is not built yet registers in
        // onViewCreated.
        if (isVisibleToUser && getView() != null) {
            setCurrent();
        }
    }

    /**
     * The stage on screen owns the activity's scan button: it shows only for a stage with a JSON
     * questionnaire, and its scans go to this stage.
     */
    private void setCurrent() {
        ((TaskActivity) getActivity()).setCurrentFragment(this);
        scanButton.setVisibility(singleAnkets.containsKey(AnswerType.JSON) ? View.VISIBLE : View.GONE);
        // The listener is replaced each time setCurrent runs, so the shared button always triggers
        // scanBarcode on the stage shown most recently.
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanBarcode();
            }
        });
    }

    /**
     * Overwrites the persisted anketa values with the unsaved state from before recreation. It
     * must run before initControls, which builds the UI from these values. A key that was not
     * saved gives null. A launch still awaiting its result registers again with the recreated
     * host, which starts with no listeners.
     */
    private void restoreStage(Bundle savedInstanceState) {

        // On first creation the bundle is null, and the values loaded from storage stay as they
        // are.
        if (savedInstanceState != null) {
            lastPhotoPath = savedInstanceState.getString(PARAM_LAST_PHOTO);
            lastVideoPath = savedInstanceState.getString(PARAM_LAST_VIDEO);
            lastAudioPath = savedInstanceState.getString(PARAM_LAST_AUDIO);
            awaitingResult = savedInstanceState.getBoolean(PARAM_AWAITING_RESULT);
            if (awaitingResult) {
                ((TaskActivity) getActivity()).addActivityResultListener(this);
            }
            // The values go into the model's anketa objects themselves, because singleAnkets is
            // built later by initControls. A request id stored as "0" reads as no request there.
            for (Anketa m : model.getReport()) {
                switch (m.getAnswerType()) {
                    case PHOTO:
                        m.setValue(savedInstanceState.getString(PARAM_PHOTO_ARRAY));
                        break;
                    case VIDEO:
                        m.setValue(savedInstanceState.getString(PARAM_VIDEO_ARRAY));
                        break;
                    case AUDIO:
                        m.setValue(savedInstanceState.getString(PARAM_AUDIO_ARRAY));
                        break;
                    case DOVOZ:
                        m.setValue(savedInstanceState.getString(PARAM_REQUEST));
                        break;
                    case UTIL:
                        m.setValue(savedInstanceState.getString(PARAM_REQUEST_UTIL));
                        break;
                    case GOODS:
                        m.setValue(savedInstanceState.getString(PARAM_GOODS));
                        break;
                    case JSON:
                        m.setValue(savedInstanceState.getString(PARAM_JSON));
                        break;
                    case SENSUS:
                        m.setValue(savedInstanceState.getString(PARAM_SENSUS));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A missing argument falls back to -1, which is rejected straight away.
        long id = getArguments().getLong(PARAM_STAGE_ID, -1);
        if (id == -1) {
            throw new IllegalArgumentException("Id must be not -1");
        }

        // getStage also creates stageService, which saveStage and updateFragment use later, so
        // this call must happen before either of them.
        model = getStage(id);
        TaskService taskService = new TaskService(getActivity());
        // Swaps the stage's task for a copy loaded by id through TaskService. The status checks
        // below read that copy.
        model.setTask(taskService.getModel(model.getTask().getId()));

        // Runs after the model is loaded, because it writes into the model's anketas, and before
        // initControls, which reads them.
        restoreStage(savedInstanceState);

        String name = model.getShop().getOrgName();
        String address = model.getShop().getAddress();

        ((TextView) view.findViewById(R.id.nameTextView)).setText(new StringBuilder()
                .append(name != null ? name : "")
                .append(" ")
                .append(address != null ? address : "")
                .toString()
                .trim());

        commentLayout = view.findViewById(R.id.commentLayout);

        // The scan button belongs to the activity layout, not to this fragment. The stage on screen
        // takes it in setCurrent.
        scanButton = (ImageButton) getActivity().findViewById(R.id.scanButton);
        requestLayot = view.findViewById(R.id.mediaLayout);
        requestPhotoLayot = view.findViewById(R.id.photoControlLayout);
        requestVideoLayot = view.findViewById(R.id.videoControlLayout);
        requestAudioLayot = view.findViewById(R.id.audioControlLayout);
        reportLayot = view.findViewById(R.id.reportLayout);
        checkboxLayout = (LinearLayout) view.findViewById(R.id.checkboxLayout);
        remaindLayout = view.findViewById(R.id.remainderLayout);
        anketaLayot = view.findViewById(R.id.anketaLayout);
        anketaView = (JsonAnketaView) view.findViewById(R.id.anketaView);
        commentTextView = (TextView) view.findViewById(R.id.commentTextView);

        photoCounterTextView = (TextView) view.findViewById(R.id.photoCounterTextView);
        videoCounterTextView = (TextView) view.findViewById(R.id.videoCounterTextView);
        audioCounterTextView = (TextView) view.findViewById(R.id.audioCounterTextView);

        reportEditText = ((EditText) view.findViewById(R.id.reportEditText));
        remainderCountTextView = ((TextView) view.findViewById(R.id.remainderTextView));
        remainderButton = (Button) view.findViewById(R.id.scanRemainderButton);
        navigationButton = (Button) view.findViewById(R.id.navigationButton);
        createRequest = (Button) view.findViewById(R.id.createRequestButton);
        utilRequest = (Button) view.findViewById(R.id.utilRequestButton);
        sensusRequest = (Button) view.findViewById(R.id.createSensusButton);
        completedTicketImageView = (ImageView) view.findViewById(R.id.ticketImageView);
        addPhotoRelativeLayout = (RelativeLayout) view.findViewById(R.id.addPhotoRelativeLayout);
        addAudioRelativeLayout = (RelativeLayout) view.findViewById(R.id.addAudioRelativeLayout);
        panelPhotoLinearLayout = (LinearLayout) view.findViewById(R.id.panelPhotoLinearLayout);
        panelAudioLinearLayout = (LinearLayout) view.findViewById(R.id.panelAudioLinearLayout);
        photoItemsPanelLinearLayout = (LinearLayout) view.findViewById(R.id.photoItemsPanelLinearLayout);
        audioItemsPanelLinearLayout = (LinearLayout) view.findViewById(R.id.audioItemsPanelLinearLayout);

        allPhotoImageView = (ImageView) view.findViewById(R.id.allPhotoImageView);
        allAudioImageView = (ImageView) view.findViewById(R.id.allAudioImageView);

        photoStubRelativeLayout = (RelativeLayout) view.findViewById(R.id.photoRelativeLayout);
        videoStubRelativeLayout = (RelativeLayout) view.findViewById(R.id.videoRelativeLayout);
        audioStubRelativeLayout = (RelativeLayout) view.findViewById(R.id.audioRelativeLayout);

        fade = view.findViewById(R.id.completedFade);

        addVideoRelativeLayout = (RelativeLayout) view.findViewById(R.id.addVideoRelativeLayout);
        panelVideoLinearLayout = (LinearLayout) view.findViewById(R.id.panelVideoLinearLayout);
        allVideoImageView = (ImageView) view.findViewById(R.id.allVideoImageView);
        videoItemsPanelLinearLayout = (LinearLayout) view.findViewById(R.id.videoItemsPanelLinearLayout);

        // Hides the photo and video "show all" buttons and clears their previews, so the panels
        // start empty before initControls fills them.
        allPhotoImageView.setVisibility(View.GONE);
        photoItemsPanelLinearLayout.removeAllViews();

        allVideoImageView.setVisibility(View.GONE);
        videoItemsPanelLinearLayout.removeAllViews();

        // The preview screen gets the whole photo list as a JSON string under "philes". An edited
        // list returned under the same key is applied in onTaskActivityResult.
        allPhotoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getActivity(), PhotoPreviewActivity.class);
                intent.putExtra("philes", getPhotoStr());
                startActivityForResult(intent, PHOTO_PREVIEW_ACTIVITY_REQUEST_CODE);
            }
        });

        allVideoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getActivity(), VideoPreviewActivity.class);
                intent.putExtra("philes", getVideoStr());
                startActivityForResult(intent, VIDEO_PREVIEW_ACTIVITY_REQUEST_CODE);
            }
        });

        // The audio preview uses the key "audios" for both directions, unlike the "philes" key of
        // the photo and video previews.
        allAudioImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getActivity(), AudioPreviewActivity.class);
                intent.putExtra("audios", getAudioStr());
                startActivityForResult(intent, AUDIO_PREVIEW_ACTIVITY_REQUEST_CODE);
            }
        });

        // Each add button creates a target file and starts the matching capture. The path is kept
        // until the result arrives.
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

        // Passes the shop's latitude and longitude to NavigationDialog.
        navigationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavigationDialog.runNavigationDialog(getActivity(),
                        model.getShop().getLocation().getLat(),
                        model.getShop().getLocation().getLon()
                );
            }
        });

        // The remainder button offers a choice between camera scanning and manual selection of
        // goods.
        remainderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scanGoods();
            }
        });
        createRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createRequest();
            }
        });
        sensusRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sensusRequest();
            }
        });
        utilRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                utilRequest();
            }
        });

        // Runs after every view and click listener is bound. setCurrent must follow it, because it
        // reads singleAnkets to decide whether the scan button shows.
        initControls();
        if (getUserVisibleHint()) {
            setCurrent();
        }

        // Editing is blocked when the stage is closed, when its task is closed, or when the task
        // is still in the TASK_CREATED status.
        if (model.getStatus() == Task.Status.TASK_CLOSED
                || model.getTask().getStatus() == Task.Status.TASK_CLOSED
                || model.getTask().getStatus() == Task.Status.TASK_CREATED) {
            disableControls();
        }
        // The completed ticket depends only on the stage status, not on the task status.
        completedTicketImageView.setVisibility(model.getStatus() == Task.Status.TASK_CLOSED ? View.VISIBLE : View.GONE);

        // Deleting a photo removes its preview, its list entry and its file on disk at once, then
        // refills the panel. For example, with room for 3 and 5 photos, deleting a shown one
        // leaves 4 photos and 2 previews, so updatePhotoPanel appends the photo now at index 2.
        onPhotoActionListener = new OnPhotoActionListener() {
            @Override
            public void onShow(String photoUrl) {
                // The gallery gets the tapped path and the full list, and is started without
                // expecting a result.
                Intent intent = new Intent(getActivity(), PhotoGalleryActivity.class);
                intent.putExtra("selectedImage", photoUrl);
                intent.putExtra("images", getPhotoStr());
                startActivity(intent);
            }

            @Override
            public void onDelete(View view, String photoUrl) {

                photoItemsPanelLinearLayout.removeView(view);
                photos.remove(photoUrl);

                File file = new File(photoUrl);
                file.delete();

                updatePhotoCounter();
                updatePhotoPanel();
            }
        };

        // Works like the photo listener: showing plays the file in VideoActivity, and deleting
        // removes the view, the list entry and the file, then refills the panel.
        onVideoActionListener = new OnVideoActionListener() {

            @Override
            public void onShow(String videoUrl) {
                Intent intent = new Intent(getActivity(), VideoActivity.class);
                intent.putExtra("videoPath", videoUrl);
                startActivity(intent);
            }

            @Override
            public void onDelete(View view, String videoUrl) {
                videoItemsPanelLinearLayout.removeView(view);
                videos.remove(videoUrl);
                File file = new File(videoUrl);
                file.delete();
                updateVideoCounter();
                updateVideoPanel();
            }
        };

        // Playback reuses the recorder screen with play_mode set to true and the clip's path as
        // its output.
        onAudioActionListener = new OnAudioActionListener() {

            @Override
            public void onShow(String audioUrl) {
                Intent intent = new Intent(getActivity(), AudioRecordActivity.class);
                intent.putExtra("output", audioUrl);
                intent.putExtra("play_mode", true);
                startActivity(intent);
            }

            @Override
            public void onDelete(View view, String audioUrl) {
                audioItemsPanelLinearLayout.removeView(view);
                audios.remove(audioUrl);
                File file = new File(audioUrl);
                file.delete();
                updateAudioCounter();
                updateAudioPanel();
            }
        };
    }

    /**
     * Keeps the preview row in step with the photo list. It only ever adds views: it appends
     * photos from the current child count up to the fitting maximum or the end of the list. This
     * assumes the existing children show the first photos in order. For example, with room for 3,
     * 5 photos and 1 child, it adds photos 1 and 2 and shows the "show all" button, because 5 > 3.
     */
    private void updatePhotoPanel() {
        int allCount = photos.size();
        int maxCount = getMaxCountPhotoView();
        int thisCount = photoItemsPanelLinearLayout.getChildCount();

        // An empty list shows the stub in place of the row and hides the "show all" button.
        if (allCount == 0) {
            photoItemsPanelLinearLayout.setVisibility(View.GONE);
            photoStubRelativeLayout.setVisibility(View.VISIBLE);
            allPhotoImageView.setVisibility(View.GONE);
        } else {
            photoItemsPanelLinearLayout.setVisibility(View.VISIBLE);
            if (allCount <= maxCount) {
                allPhotoImageView.setVisibility(View.GONE);
            } else {
                allPhotoImageView.setVisibility(View.VISIBLE);
            }
            // Once the row is full, thisCount equals maxCount and nothing is added, so the
            // repeated calls from the layout listener cost little.
            if (thisCount < maxCount) {
                for (int i = thisCount; i < maxCount && i < allCount; i++) {
                    addNewPhotoView(photos.get(i));
                }
            }
        }
    }

    /**
     * Applies the same rules as updatePhotoPanel to the video list and its row.
     */
    private void updateVideoPanel() {
        int allCount = videos.size();
        int maxCount = getMaxCountVideoView();
        int thisCount = videoItemsPanelLinearLayout.getChildCount();

        if (allCount == 0) {
            videoItemsPanelLinearLayout.setVisibility(View.GONE);
            videoStubRelativeLayout.setVisibility(View.VISIBLE);
            allVideoImageView.setVisibility(View.GONE);
        } else {
            videoItemsPanelLinearLayout.setVisibility(View.VISIBLE);
            if (allCount <= maxCount) {
                allVideoImageView.setVisibility(View.GONE);
            } else {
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
     * Applies the same rules as updatePhotoPanel to the audio list and its row.
     */
    private void updateAudioPanel() {
        int allCount = audios.size();
        int maxCount = getMaxCountAudioView();
        int thisCount = audioItemsPanelLinearLayout.getChildCount();

        if (allCount == 0) {
            audioItemsPanelLinearLayout.setVisibility(View.GONE);
            audioStubRelativeLayout.setVisibility(View.VISIBLE);
            allAudioImageView.setVisibility(View.GONE);
        } else {
            audioItemsPanelLinearLayout.setVisibility(View.VISIBLE);
            if (allCount <= maxCount) {
                allAudioImageView.setVisibility(View.GONE);
            } else {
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
     * Parses a JSON array string into a list of strings through JSONUtil.toArray. An element that
     * cannot be read as a string is skipped.
     */
    private List<String> getListFromJSONArray(String jsonStr) {
        JSONArray arr = JSONUtil.toArray(jsonStr);
        List<String> imageUrls = new ArrayList<String>(arr.length());
        for (int i = 0; i < arr.length(); i++) {
            try {
                imageUrls.add(arr.getString(i));
            } catch (JSONException e) {
            }
        }
        return imageUrls;
    }

    /**
     * Returns the list as a JSON array string, for example ["/a.jpg","/b.jpg"] for two photos.
     * This is the same form saveStage stores and the preview and gallery screens receive.
     */
    private String getPhotoStr() {
        JSONArray photoArr = new JSONArray();
        for (String photoUrl : photos) {
            photoArr.put(photoUrl);
        }
        return photoArr.toString();
    }

    private String getVideoStr() {
        JSONArray videoArr = new JSONArray();
        for (String videoUrl : videos) {
            videoArr.put(videoUrl);
        }
        return videoArr.toString();
    }

    private String getAudioStr() {
        JSONArray audioArr = new JSONArray();
        for (String audioUri : audios) {
            audioArr.put(audioUri);
        }
        return audioArr.toString();
    }

    /**
     * Opens RequestActivity for the shop. On RESULT_OK the returned "requestId" becomes
     * goodsRequestId and is written into the DOVOZ anketa.
     */
    private void createRequest() {
        Intent intent = new Intent(getActivity(), RequestActivity.class);
        intent.putExtra("pointId", model.getShop().getId());
        startActivityForResult(intent, REQUEST_CREATE_GOODS);
    }

    /**
     * Uses the same screen as createRequest with request_type set to 1, and its own request code,
     * so the returned id goes to utilRequestId and the UTIL anketa.
     */
    private void utilRequest() {
        Intent intent = new Intent(getActivity(), RequestActivity.class);
        intent.putExtra("pointId", model.getShop().getId());
        intent.putExtra("request_type", 1);
        startActivityForResult(intent, REQUEST_UTIL_GOODS);
    }

    private void sensusRequest() {
        // The returned "sensus_id" is stored in the SENSUS anketa, and initSensus then locks the
        // button.
        Intent intent = new Intent(getActivity(), SensusActivity.class);
        intent.putExtra("shopId", model.getShop().getId());
        // REQUEST_SENSUS_ID must match the case in onTaskActivityResult.
        startActivityForResult(intent, SensusActivity.REQUEST_SENSUS_ID);
    }

    /**
     * Number of preview items that fit into the panel next to the "show all" button.
     */
    private int getMaxCountPhotoView() {
        // Returns 0 once the fragment is detached, which can happen when a layout callback arrives
        // late.
        if (getActivity() == null) {
            return 0;
        }

        // The measured width stays 0 until the first layout pass. Then (0 - buttonWidth) /
        // itemWidth truncates to 0 and the result is -1, so no preview is added yet.
        int photoPanelWidth = panelPhotoLinearLayout.getMeasuredWidth();

        // One slot is the preview size plus the element margin, both converted to whole pixels.
        int photoWidth = ((int) getActivity().getResources().getDimension(R.dimen.stage_media_preview_size))
                + ((int) getActivity().getResources().getDimension(R.dimen.margin_elements));

        BitmapDrawable allPhotoButtonDrawable = (BitmapDrawable) getActivity().getResources().getDrawable(R.drawable.ic_action_overflow);
        int drawableWidth = allPhotoButtonDrawable.getBitmap().getWidth();

        // Example: a 720 px panel, a 64 px button and 108 px slots give (720 - 64) / 108 = 6,
        // minus 1, so 5 previews.
        return ((photoPanelWidth - drawableWidth) / photoWidth) - 1;
    }

    /**
     * Uses the same formula as getMaxCountPhotoView, applied to the video panel's width.
     */
    private int getMaxCountVideoView() {
        if (getActivity() == null) {
            return 0;
        }

        int videoPanelWidth = panelVideoLinearLayout.getMeasuredWidth();

        int videoWidth = ((int) getActivity().getResources().getDimension(R.dimen.stage_media_preview_size))
                + ((int) getActivity().getResources().getDimension(R.dimen.margin_elements));

        BitmapDrawable allVideoButtonDrawable = (BitmapDrawable) getActivity().getResources().getDrawable(R.drawable.ic_action_overflow);
        int drawableWidth = allVideoButtonDrawable.getBitmap().getWidth();

        return ((videoPanelWidth - drawableWidth) / videoWidth) - 1;
    }

    /**
     * Uses the same formula as getMaxCountPhotoView, applied to the audio panel's width.
     */
    private int getMaxCountAudioView() {
        if (getActivity() == null) {
            return 0;
        }

        int audioPanelWidth = panelAudioLinearLayout.getMeasuredWidth();

        int audioWidth = ((int) getActivity().getResources().getDimension(R.dimen.stage_media_preview_size))
                + ((int) getActivity().getResources().getDimension(R.dimen.margin_elements));

        BitmapDrawable allAudioButtonDrawable = (BitmapDrawable) getActivity().getResources().getDrawable(R.drawable.ic_action_overflow);
        int drawableWidth = allAudioButtonDrawable.getBitmap().getWidth();

        return ((audioPanelWidth - drawableWidth) / audioWidth) - 1;
    }

    /**
     * If the file cannot be created, nothing is launched and lastPhotoPath keeps its old value.
     */
    private void addPhoto() {
        File f = null;
        try {
            f = PathUtil.createNewFile(getActivity(), JPEG_FILE_SUFFIX);
        } catch (Exception e) {
            return;
        }

        // The path is kept in a field because the camera writes into the given file and its result
        // intent is not used to find the image.
        lastPhotoPath = f.getAbsolutePath();

        // ACTION_IMAGE_CAPTURE with EXTRA_OUTPUT tells the camera app to write the full-size image
        // to this file URI.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));

        startActivityForResult(takePictureIntent, ACTION_TAKE_PHOTO_REQUEST_CODE);
    }

    private void addVideo() {
        File f = null;
        try {
            f = PathUtil.createNewFile(getActivity(), MP4_FILE_SUFFIX);
        } catch (Exception e) {
            return;
        }
        // Stored before the launch so that onTaskActivityResult, or a recreated fragment via the
        // saved state, knows which file the capture went to.
        lastVideoPath = f.getAbsolutePath();

        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        startActivityForResult(takeVideoIntent, ACTION_TAKE_VIDEO_REQUEST_CODE);
    }

    /**
     * Audio is recorded by the app's own AudioRecordActivity, which gets the target path under
     * "output".
     */
    private void addAudio() {
        File file = null;
        try {
            file = PathUtil.createNewFile(getActivity(), WAV_FILE_SUFFIX);
        } catch (Exception e) {
            return;
        }

        lastAudioPath = file.getAbsolutePath();

        Intent takeAudioIntent = new Intent(getActivity(), AudioRecordActivity.class);
        takeAudioIntent.putExtra("output", lastAudioPath);
        startActivityForResult(takeAudioIntent, ACTION_TAKE_AUDIO_REQUEST_CODE);
    }

    /**
     * The intent is ignored and the path comes from lastPhotoPath. The list grows first, so the
     * counter that addNewPhotoView sets already includes the new photo.
     */
    private void handleCameraPhoto(Intent data) {
        photos.add(lastPhotoPath);
        addNewPhotoView(lastPhotoPath);
    }

    /**
     * Appends the captured video path from lastVideoPath, as handleCameraPhoto does for photos.
     */
    private void handleCameraVideo(Intent data) {
        videos.add(lastVideoPath);
        addNewVideoView(lastVideoPath);
    }

    /**
     * Appends the recorded clip path from lastAudioPath, as handleCameraPhoto does for photos.
     */
    private void handleAudio(Intent data) {
        audios.add(lastAudioPath);
        addNewAudioView(lastAudioPath);
    }

    /**
     * Adds one preview if the row has room. If the row is exactly full, it shows the "show all"
     * button instead. If the maximum is below the child count, as with -1 before layout, it adds
     * nothing. The caller must have added the path to the list already, because the counter reads
     * the list size.
     */
    private void addNewPhotoView(String photoUrl) {
        photoStubRelativeLayout.setVisibility(View.GONE);
        updatePhotoCounter();
        int maxCountPhotoView = getMaxCountPhotoView();
        int photoItemsCount = photoItemsPanelLinearLayout.getChildCount();

        if (maxCountPhotoView == photoItemsCount) {
            allPhotoImageView.setVisibility(View.VISIBLE);
        } else if (maxCountPhotoView > photoItemsCount) {
            PhotoItemView photoItem = (PhotoItemView) View.inflate(getActivity(), R.layout.fragment_item_photo, null);

            photoItem.setModel(photoUrl);
            photoItem.setOnPhotoActionListener(onPhotoActionListener);

            photoItemsPanelLinearLayout.setVisibility(View.VISIBLE);
            photoItemsPanelLinearLayout.addView(photoItem);
        }
    }

    /**
     * Follows the same rules as addNewPhotoView, for the video row.
     */
    private void addNewVideoView(String videoUri) {
        videoStubRelativeLayout.setVisibility(View.GONE);
        updateVideoCounter();
        int maxCountVideoView = getMaxCountVideoView();
        int videoItemsCount = videoItemsPanelLinearLayout.getChildCount();

        if (maxCountVideoView == videoItemsCount) {
            allVideoImageView.setVisibility(View.VISIBLE);
        } else if (maxCountVideoView > videoItemsCount) {
            VideoItemView videoItem = (VideoItemView) View.inflate(getActivity(), R.layout.fragment_item_video, null);

            videoItem.setModel(videoUri);
            videoItem.setOnVideoActionListener(onVideoActionListener);

            videoItemsPanelLinearLayout.setVisibility(View.VISIBLE);
            videoItemsPanelLinearLayout.addView(videoItem);
        }
    }

    /**
     * Follows the same rules as addNewPhotoView, for the audio row.
     */
    private void addNewAudioView(String audioUri) {
        audioStubRelativeLayout.setVisibility(View.GONE);
        updateAudioCounter();
        int maxCountAudioView = getMaxCountAudioView();
        int audioItemsCount = audioItemsPanelLinearLayout.getChildCount();

        if (maxCountAudioView == audioItemsCount) {
            allAudioImageView.setVisibility(View.VISIBLE);
        } else if (maxCountAudioView > audioItemsCount) {
            AudioItemView audioItem = (AudioItemView) View.inflate(getActivity(), R.layout.fragment_item_audio, null);

            audioItem.setModel(audioUri);
            audioItem.setOnAudioActionListener(onAudioActionListener);

            audioItemsPanelLinearLayout.setVisibility(View.VISIBLE);
            audioItemsPanelLinearLayout.addView(audioItem);
        }
    }

    /**
     * Writes the photo list size into the photo counter's string pattern.
     */
    private void updatePhotoCounter() {

        photoCounterTextView.setText(
                String.format(getString(R.string.task_detail_photo_pattern),
                        photos.size()));
    }

    private void updateVideoCounter() {
        videoCounterTextView.setText(String.format(getString(R.string.task_detail_video_pattern), videos.size()));
    }

    private void updateAudioCounter() {
        audioCounterTextView.setText(String.format(getString(R.string.task_detail_audio_pattern), audios.size()));
    }

    /**
     * Offers two ways to fill the goods list. Both pass the current list under "scannedGoods", and
     * both report back under REQUEST_SCAN_GOODS.
     */
    private void scanGoods() {
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());

        b.setItems(getResources().getStringArray(R.array.task_scan_options), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Looked up when the user clicks. remaindLayout, which holds the remainder button,
                // is made visible only by initGoods, so a GOODS anketa is expected to exist.
                final Anketa anketa = singleAnkets.get(AnswerType.GOODS);
                switch (which) {
                    case 0:
                        List<GoodGroup> groups = Cache.getInstance().getCache(GoodGroup.class);
                        // Camera scanning needs a non-empty GoodGroup cache. Otherwise an error
                        // dialog is shown and nothing is launched.
                        if (groups == null || groups.isEmpty()) {
                            DialogUtil.showInfoDialog(getActivity(), R.string.task_datil_dialog_error_scan);
                        } else {
                            PackageManager pm = getActivity().getPackageManager();
                            // Any one of the three camera features is enough to allow the scanner.
                            if (!(pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)
                                    || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)
                                    || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY))) {
                                DialogUtil.showInfoDialog(getActivity(), R.string.task_datil_dialog_error_not_found_camera);

                            } else {
                                Intent scanIntent = new Intent(getActivity(), ScannerActivity.class);
                                scanIntent.putExtra("scannedGoods", anketa.getValue());
                                startActivityForResult(scanIntent, REQUEST_SCAN_GOODS);
                            }
                        }
                        break;
                    case 1:
                        Intent selectIntent = new Intent(getActivity(), SelectNomenclatureActivity.class);
                        selectIntent.putExtra("scannedGoods", anketa.getValue());
                        selectIntent.putExtra("selectable", true);
                        selectIntent.putExtra("postclear", true);
                        startActivityForResult(selectIntent, REQUEST_SCAN_GOODS);
                        break;
                    default:
                        break;
                }

            }
        });
        b.show();
    }

    /**
     * Disables the editable controls and shows the completed fade.
     */
    public void disableControls() {
        changeEnabledControls(false);
        fade.setVisibility(View.VISIBLE);
    }

    /**
     * Enables the editable controls.
     */
    public void enableControls() {
        changeEnabledControls(true);
    }

    /**
     * Must run after initControls, which creates checkBoxs. The stub layouts are switched along
     * with the add buttons.
     */
    private void changeEnabledControls(boolean enabled) {
        for (Long key : checkBoxs.keySet()) {
            checkBoxs.get(key).setEnabled(enabled);
        }

        addPhotoRelativeLayout.setEnabled(enabled);
        addVideoRelativeLayout.setEnabled(enabled);
        addAudioRelativeLayout.setEnabled(enabled);
        photoStubRelativeLayout.setEnabled(enabled);
        videoStubRelativeLayout.setEnabled(enabled);
        audioStubRelativeLayout.setEnabled(enabled);
        reportEditText.setEnabled(enabled);

        remainderButton.setEnabled(enabled);
        navigationButton.setEnabled(enabled);
        createRequest.setEnabled(enabled);
        utilRequest.setEnabled(enabled);
        // A sensus already sent stays locked, as initSensus leaves it.
        sensusRequest.setEnabled(enabled && sensusRequestId == 0);
    }


    /**
     * Hides every section first, then each anketa makes its own section visible. A stage therefore
     * shows only the parts its report contains. checkBoxs and singleAnkets are rebuilt from
     * scratch.
     */
    private void initControls() {
        checkBoxs = new HashMap<Long, CheckBox>();

        requestLayot.setVisibility(View.GONE);
        requestPhotoLayot.setVisibility(View.GONE);
        requestVideoLayot.setVisibility(View.GONE);
        requestAudioLayot.setVisibility(View.GONE);
        reportLayot.setVisibility(View.GONE);
        anketaLayot.setVisibility(View.GONE);
        checkboxLayout.setVisibility(View.GONE);
        remaindLayout.setVisibility(View.GONE);
        singleAnkets = new HashMap<Anketa.AnswerType, Anketa>();
        for (Anketa m : model.getReport()) {
            switch (m.getAnswerType()) {
                case PHOTO:
                    singleAnkets.put(AnswerType.PHOTO, m);
                    initPhoto(m);
                    break;
                case VIDEO:
                    singleAnkets.put(AnswerType.VIDEO, m);
                    initVideo(m);
                    break;
                case AUDIO:
                    singleAnkets.put(AnswerType.AUDIO, m);
                    initAudio(m);
                    break;
                case REPORT:
                    singleAnkets.put(AnswerType.REPORT, m);
                    initReport(m);
                    break;
                case MARK:
                    addMark(m);
                    break;
                case DOVOZ:
                    singleAnkets.put(AnswerType.DOVOZ, m);
                    initRequest(m);
                    break;
                case UTIL:
                    singleAnkets.put(AnswerType.UTIL, m);
                    initUtil(m);
                    break;
                case GOODS:
                    singleAnkets.put(AnswerType.GOODS, m);
                    initGoods(m);
                    break;
                case SENSUS:
                    singleAnkets.put(AnswerType.SENSUS, m);
                    initSensus(m);
                    break;
                case JSON:
                    singleAnkets.put(AnswerType.JSON, m);
                    // A JSON answer type is expected to be a JsonAnketa, so the cast holds for it.
                    initJson((JsonAnketa) m);
                    break;
                default:
                    break;
            }
        }

        // The comment section is hidden when the comment is null or empty, but the text is set in
        // both cases.
        if (model.getComment() == null || model.getComment().isEmpty()) {
            commentLayout.setVisibility(View.GONE);
        }
        commentTextView.setText(model.getComment());
    }

    /**
     * Shows the number of scanned goods, which is the length of the JSON array in the value. For
     * example, a value holding 3 entries passes 3 to the formatter. It is called again after each
     * scan result to refresh the count.
     */
    private void initGoods(Anketa anketa) {
        remaindLayout.setVisibility(View.VISIBLE);
        JSONArray array = JSONUtil.toArray(anketa.getValue());
        String text = CounterUtil.formatRemainderScannedFull(getActivity(), array.length());
        remainderCountTextView.setText(text);
    }

    /**
     * Boolean.parseBoolean checks the box only for "true", in any case. A null or empty value
     * leaves it unchecked. An anketa with the same id as an earlier one replaces that one in the
     * map, while both boxes stay in the layout.
     */
    private void addMark(Anketa anketa) {
        checkboxLayout.setVisibility(View.VISIBLE);

        CheckBox checkBox = new CheckBox(getActivity());
        checkBox.setText(anketa.getName());

        String val = anketa.getValue();
        if (val != null && !val.isEmpty()) {
            checkBox.setChecked(Boolean.parseBoolean(val));
        }

        checkBoxs.put(anketa.getId(), checkBox);

        checkboxLayout.addView(checkBox);
    }

    private void initPhoto(Anketa anketa) {
        requestLayot.setVisibility(View.VISIBLE);
        requestPhotoLayot.setVisibility(View.VISIBLE);

        // Loads the stored paths into a new list. An element that cannot be read as a string is
        // skipped.
        JSONArray photoUrls = JSONUtil.toArray(anketa.getValue());
        photos = new ArrayList<String>(photoUrls.length());

        for (int i = 0; i < photoUrls.length(); i++) {
            try {
                photos.add(photoUrls.getString(i));
            } catch (JSONException e) {
            }
        }

        String photoPattern = getString(R.string.task_detail_photo_pattern);
        photoCounterTextView.setText(String.format(photoPattern, photos.size()));

        // This listener stays registered and runs after every layout pass. The panel is refilled
        // once real widths are known, because the direct call below may run before measurement,
        // when the maximum is still -1.
        photoItemsPanelLinearLayout.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // After detach there is no activity for resources or strings, so the
                        // callback returns early.
                        if (getActivity() == null) {
                            return;
                        }

                        updatePhotoPanel();
                        updatePhotoCounter();
                    }
                });
        updatePhotoPanel();
    }

    /**
     * Shows the stored report text. saveStage reads the edited text back from the same field.
     */
    private void initReport(Anketa anketa) {
        reportLayot.setVisibility(View.VISIBLE);
        reportEditText.setText(anketa.getValue());
    }

    private void initJson(JsonAnketa anketa) {
        anketaLayot.setVisibility(View.VISIBLE);
        // The barcode button, shown by setCurrent for stages with a JSON questionnaire, sends its
        // scans to anketaView.
        anketaView.setAnketa(anketa);
    }

    private void initVideo(Anketa anketa) {
        requestLayot.setVisibility(View.VISIBLE);
        requestVideoLayot.setVisibility(View.VISIBLE);

        // Loads the stored video paths into a new list, in the same way initPhoto loads photos.
        JSONArray videoUrls = JSONUtil.toArray(anketa.getValue());
        videos = new ArrayList<String>(videoUrls.length());

        for (int i = 0; i < videoUrls.length(); i++) {
            try {
                videos.add(videoUrls.getString(i));
            } catch (JSONException e) {
            }
        }

        String videoPattern = getString(R.string.task_detail_video_pattern);
        videoCounterTextView.setText(String.format(videoPattern, videos.size()));

        // Refills the video row on every layout pass, for the same reason as the photo listener.
        videoItemsPanelLinearLayout.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        if (getActivity() == null) {
                            return;
                        }

                        updateVideoPanel();
                        updateVideoCounter();
                    }
                });
        updateVideoPanel();
    }

    private void initAudio(Anketa anketa) {
        requestLayot.setVisibility(View.VISIBLE);
        requestAudioLayot.setVisibility(View.VISIBLE);

        // Loads the stored audio paths into a new list, in the same way initPhoto loads photos.
        JSONArray audioUrls = JSONUtil.toArray(anketa.getValue());
        audios = new ArrayList<String>(audioUrls.length());

        for (int i = 0; i < audioUrls.length(); i++) {
            try {
                audios.add(audioUrls.getString(i));
            } catch (JSONException e) {
            }
        }

        String audioPattern = getString(R.string.task_detail_audio_pattern);
        audioCounterTextView.setText(String.format(audioPattern, audios.size()));

        // Refills the audio row on every layout pass, for the same reason as the photo listener.
        audioItemsPanelLinearLayout.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {
                        if (getActivity() == null) {
                            return;
                        }

                        updateAudioPanel();
                        updateAudioCounter();
                    }
                });
        updateAudioPanel();
    }

    private void initRequest(Anketa anketa) {
        createRequest.setVisibility(View.VISIBLE);
        // A null, empty or "0" value means no request yet. Any other value must be a decimal that
        // fits an int, or Integer.parseInt throws NumberFormatException.
        if (anketa.getValue() != null
                && !anketa.getValue().isEmpty()
                && !anketa.getValue().equals("0")) {
            createRequest.setText(R.string.task_detail_request_completed);
            goodsRequestId = Integer.parseInt(anketa.getValue());
        } else {
            createRequest.setText(R.string.task_detail_create_request);
        }
    }

    private void initUtil(Anketa anketa) {
        utilRequest.setVisibility(View.VISIBLE);
        // Follows the same rule as initRequest: null, empty or "0" means no utilization request,
        // and anything else is parsed as the id.
        if (anketa.getValue() != null
                && !anketa.getValue().isEmpty()
                && !anketa.getValue().equals("0")) {
            utilRequest.setText(R.string.add_request_util_sent);
            utilRequestId = Integer.parseInt(anketa.getValue());
        } else {
            utilRequest.setText(R.string.task_detail_util_request);
        }
    }

    private void initSensus(Anketa anketa) {
        sensusRequest.setVisibility(View.VISIBLE);
        // A sent sensus disables the button and shows the "sent" label. Without one, the button is
        // enabled with the default title. This method also runs after a sensus result to switch
        // the state.
        if (anketa.getValue() != null
                && !anketa.getValue().isEmpty()
                && !anketa.getValue().equals("0")) {
            sensusRequest.setText(R.string.add_request_sensus_sent);
            sensusRequestId = Integer.parseInt(anketa.getValue());
            sensusRequest.setEnabled(false);
        } else {
            sensusRequest.setEnabled(true);
            sensusRequest.setText(R.string.title_activity_sensus);
        }
    }

    /**
     * Starts the barcode scanner for the JSON questionnaire. Its "ean" result is added as a row in
     * anketaView.
     */
    private void scanBarcode() {
        Intent intent = new Intent(getActivity(), AlterScannerActivity.class);
        startActivityForResult(intent, 842);
    }

    /**
     * Copies the UI state into each anketa and saves them one by one through AnketaService, then
     * saves the stage. Media lists are stored as JSON arrays, ids as decimal strings ("0" when
     * none), marks as "true" or "false", and the report as plain text. GOODS and any other type
     * are saved with the value they already hold, which for goods is set by the scan result
     * handler.
     */
    public void saveStage() {
        AnketaService service = new AnketaService(getActivity());

        for (Anketa m : model.getReport()) {
            switch (m.getAnswerType()) {
                case PHOTO:
                    JSONArray photoArr = new JSONArray();
                    for (String photoUrl : photos) {
                        photoArr.put(photoUrl);
                    }
                    m.setValue(photoArr.toString());
                    break;
                case VIDEO:
                    JSONArray videoArr = new JSONArray();
                    for (String videoUrl : videos) {
                        videoArr.put(videoUrl);
                    }
                    m.setValue(videoArr.toString());
                    break;
                case AUDIO:
                    JSONArray audioArr = new JSONArray();
                    for (String audioUri : audios) {
                        audioArr.put(audioUri);
                    }
                    m.setValue(audioArr.toString());
                    break;
                case DOVOZ:
                    m.setValue(String.valueOf(goodsRequestId));
                    break;
                case UTIL:
                    m.setValue(String.valueOf(utilRequestId));
                    break;
                case JSON:
                    // A JsonAnketa stores its own value from its questionnaire data.
                    JsonAnketa json = (JsonAnketa) m;
                    json.saveValue();
                    break;
                case SENSUS:
                    m.setValue(String.valueOf(sensusRequestId));
                    break;
                case MARK:
                    // Each MARK anketa found a checkbox under its id when addMark ran, so the
                    // lookup by id finds it.
                    m.setValue(Boolean.toString(checkBoxs.get(m.getId()).isChecked()));
                    break;
                case REPORT:
                    m.setValue(reportEditText.getText().toString());
                    break;
                default:
                    break;
            }
            service.saveModel(m);
        }
        // stageService was created by getStage during onViewCreated.
        stageService.saveModel(model);
    }

    public Stage getModel() {
        return model;
    }

    /**
     * Reloads the stage status from storage. It disables the controls when the stage is closed,
     * but never re-enables them. The stage's anketas stay the ones the controls edit.
     */
    public void updateFragment() {
        // Copies only the status from a freshly loaded stage. The rest of the model, including the
        // anketas the controls edit, stays as it is.
        model.setStatus(stageService.getModel(model.getId()).getStatus());
        if (model.getStatus() == Task.Status.TASK_CLOSED) {
            disableControls();
        }
        completedTicketImageView
                .setVisibility(model.getStatus() == Task.Status.TASK_CLOSED ? View.VISIBLE
                        : View.GONE);
    }

    /**
     * Implemented by the listeners built in onViewCreated and handed to each item view. onDelete
     * receives the item's view so that it can be removed from the row.
     */
    public interface OnPhotoActionListener {
        void onShow(String url);

        void onDelete(View view, String url);
    }

    public interface OnVideoActionListener {
        void onShow(String url);

        void onDelete(View view, String url);
    }

    public interface OnAudioActionListener {
        void onShow(String url);

        void onDelete(View view, String url);
    }

    /**
     * Creates stageService as a side effect. If the stage is missing, it throws with the login,
     * the stage id and the task id from the activity intent, where -1 means the intent has no task
     * id.
     */
    private Stage getStage(long id) {
        stageService = new StageService(getActivity());
        Stage stage = stageService.getModel(id);
        if (stage == null) {
            throw new IllegalStateException("User " + Settings.getInstance().getLogin() + ", requested stage " + id + " in task " + getActivity().getIntent().getLongExtra(TaskActivity.PARAM_TASK_ID, -1));
        }
        return stage;
    }

    /**
     * Every launch goes through the host activity, so the request code reaches it as given, and
     * that is the code onTaskActivityResult matches. The flag and the listener registration come
     * first, so a recreation in the meantime can register again.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        awaitingResult = true;
        ((TaskActivity) getActivity()).addActivityResultListener(this);
        getActivity().startActivityForResult(intent, requestCode);
    }

    @Override
    public void onTaskActivityResult(int requestCode, int resultCode, Intent data) {
        awaitingResult = false;
        ((TaskActivity) getActivity()).removeActivityResultListener(this);
        switch (requestCode) {
            case SensusActivity.REQUEST_SENSUS_ID:
                // The result is ignored unless it is RESULT_OK and carries data. The sensus id is
                // read as a long, with 0 if it is absent.
                if (resultCode != Activity.RESULT_OK || data == null) {
                    break;
                }
                sensusRequestId = data.getLongExtra("sensus_id", 0);
                Anketa sensusAnketa = singleAnkets.get(AnswerType.SENSUS);
                sensusAnketa.setValue(String.valueOf(sensusRequestId));
                initSensus(sensusAnketa);
                break;
            case 842:
                // The scanned EAN goes to the questionnaire. Any exception from adding the row is
                // printed and otherwise ignored.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String ean = data.getStringExtra("ean");
                    try {
                        anketaView.addRowByEan(ean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;
            case ACTION_TAKE_PHOTO_REQUEST_CODE:
                // Only RESULT_OK adds the captured file. A cancelled capture leaves the list
                // unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    handleCameraPhoto(data);
                }
                break;
            case ACTION_TAKE_VIDEO_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    handleCameraVideo(data);
                }
                break;
            case ACTION_TAKE_AUDIO_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    handleAudio(data);
                }
                break;

            case PHOTO_PREVIEW_ACTIVITY_REQUEST_CODE:

                // A returned list replaces the current one completely. The previews are removed
                // and rebuilt from the start by updatePhotoPanel, so a photo removed in the
                // preview disappears from the row.
                if (data != null) {
                    if (resultCode == Activity.RESULT_OK) {

                        JSONArray photoUrls = JSONUtil.toArray(data.getStringExtra("philes"));
                        photos.clear();
                        photoItemsPanelLinearLayout.removeAllViews();

                        photos = new ArrayList<String>(photoUrls.length());

                        for (int i = 0; i < photoUrls.length(); i++) {
                            try {
                                photos.add(photoUrls.getString(i));
                            } catch (JSONException e) {
                            }
                        }

                        updatePhotoPanel();
                        updatePhotoCounter();
                    }
                }

                break;

            case VIDEO_PREVIEW_ACTIVITY_REQUEST_CODE:

                // Replaces the video list and its row in the same way as the photo preview result.
                if (data != null) {
                    if (resultCode == Activity.RESULT_OK) {

                        JSONArray videoUrls = JSONUtil.toArray(data.getStringExtra("philes"));
                        videos.clear();
                        videoItemsPanelLinearLayout.removeAllViews();

                        videos = new ArrayList<String>(videoUrls.length());

                        for (int i = 0; i < videoUrls.length(); i++) {
                            try {
                                videos.add(videoUrls.getString(i));
                            } catch (JSONException e) {
                            }
                        }

                        updateVideoPanel();
                        updateVideoCounter();
                    }
                }

                break;

            case AUDIO_PREVIEW_ACTIVITY_REQUEST_CODE:

                // Replaces the audio list and its row in the same way as the photo preview result,
                // but reads the "audios" key.
                if (data != null) {
                    if (resultCode == Activity.RESULT_OK) {

                        JSONArray audioUrls = JSONUtil.toArray(data.getStringExtra("audios"));
                        audios.clear();
                        audioItemsPanelLinearLayout.removeAllViews();

                        audios = new ArrayList<String>(audioUrls.length());

                        for (int i = 0; i < audioUrls.length(); i++) {
                            try {
                                audios.add(audioUrls.getString(i));
                            } catch (JSONException e) {
                            }
                        }

                        updateAudioPanel();
                        updateAudioCounter();
                    }
                }

                break;
            case REQUEST_SCAN_GOODS:
                // Any result that carries data is accepted, whatever its result code. The returned
                // list overwrites the GOODS anketa directly, and initGoods refreshes the count.
                if (data != null) {
                    String scannedGoods = data.getStringExtra("scannedGoods");
                    Anketa anketa = singleAnkets.get(AnswerType.GOODS);
                    anketa.setValue(scannedGoods);
                    initGoods(anketa);
                }
                break;
            case REQUEST_CREATE_GOODS:
                // The returned request id is written both to the field and to the DOVOZ anketa,
                // and initRequest switches the button to its "completed" label.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    goodsRequestId = data.getLongExtra("requestId", 0);
                    Anketa a = singleAnkets.get(AnswerType.DOVOZ);
                    a.setValue(String.valueOf(goodsRequestId));
                    initRequest(a);
                }
                break;
            case REQUEST_UTIL_GOODS:
                // Works like the goods request result, but for the UTIL anketa and its button.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    utilRequestId = data.getLongExtra("requestId", 0);
                    Anketa a = singleAnkets.get(AnswerType.UTIL);
                    a.setValue(String.valueOf(utilRequestId));
                    initUtil(a);
                }
                break;
            default:
                break;
        }
    }

}
