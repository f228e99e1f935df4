/*
 * Shows one task's stages as pager tabs and lets the user complete an open stage, or reopen a
 * closed one, edit it and resubmit it, with each submission carrying a GPS location. onCreate
 * loads the task from the intent's id and marks it viewed. A newly created task first goes through
 * a server refresh and then acceptance (UpdateTasksTask, then AcceptTaskStagesTask) before
 * showTask builds the UI; any other task is shown at once. The complete and save-edit buttons lead
 * to completeStage and updateStage. When no location is known, those methods park the stage in
 * completedStage and wait, and the Geolocator listener re-enters the method that currentAction
 * names once a fix arrives. After a successful submit the task is reloaded, the fragment, tabs and
 * buttons are refreshed, and the stage's attachments are queued with UploadManager.
 */
package by.soldalio.ideal.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import by.soldalio.ideal.R;
import by.soldalio.ideal.adapter.StagePageAdapter;
import by.soldalio.ideal.background.UploadEntry;
import by.soldalio.ideal.background.UploadManager;
import by.soldalio.ideal.fragment.StageFragment;
import by.soldalio.ideal.model.dao.Stage;
import by.soldalio.ideal.model.dao.Task;
import by.soldalio.ideal.model.net.AddReportDataEntry;
import by.soldalio.ideal.service.db.StageService;
import by.soldalio.ideal.service.db.TaskService;
import by.soldalio.ideal.task.AcceptTaskStagesTask;
import by.soldalio.ideal.task.ChangeStageTask;
import by.soldalio.ideal.task.CompleteStageTask;
import by.soldalio.ideal.task.UpdateTasksTask;
import by.soldalio.ideal.util.DialogUtil;
import by.soldalio.ideal.util.gps.Geolocator;
import by.soldalio.ideal.util.gps.OnGPSListener;
import by.soldalio.ideal.view.TaskCounterPopup;
import by.soldalio.ideal.view.TaskHeaderView;

import com.astuetz.PagerSlidingTabStrip;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Hosts StageFragments through StagePageAdapter. The visible fragment registers itself with
 * setCurrentFragment, and fragments or other code can receive this activity's results through
 * addActivityResultListener.
 */
public class TaskActivity extends BaseActivity {

	public static final  String PARAM_TASK_ID = "taskId";
	public static final  String PARAM_STAGE_ID = "stageId";
	public static final  String UPLAOD_RECEIVER_INTENT_FILTER = "idealUploadData";

	/**
	 * Created at the very end of onCreate, so adding a listener before that point throws a
	 * NullPointerException.
	 */
	private Queue<OnActivityResultListener> activityResultListeners;
	private Task task;
	/**
	 * Non-null only while a submission waits for a location fix; the GPS listener acts only when
	 * this is set, and each submission that starts clears it.
	 */
	private Stage completedStage;
	/**
	 * The stage most recently sent to the server; uploadFiles reloads it by id to collect its
	 * attachments.
	 */
	private Stage stageToUpload;
	private Button completeButton;
	private Button editButton;
	private Button saveEditButton;
	private ImageButton scanButton;
	private TaskHeaderView headerView;
	private ViewPager pager;
	private PagerSlidingTabStrip tabs;
	private StagePageAdapter adapter;
	private StageFragment currentFragment;
	private TaskService taskService;
	private UpdateTasksTask updateTasksTask;
	private AcceptTaskStagesTask acceptTaskStagesTask;
	private ChangeStageTask changeStageTask;
	private CompleteStageTask completeStageTask;
	/**
	 * Last known fix. resetLocation clears it when it sits at (0, 0), and updateStage reads this
	 * field directly.
	 */
	private Location location;
	private Geolocator locationUtil;
	private OnGPSListener onGPSListener;
	private Handler cancelFindLocationDialogHandler;
	private Runnable cancelFindLocationDialogRunnable;
	/**
	 * Tells the GPS listener whether to resume completeStage or updateStage.
	 */
	private Action currentAction;
	private int tryFindLocationCounter = 0;
	private boolean saveUncomplete = false;

	/**
	 * Ids of closed stages that the user has reopened for editing. This set drives
	 * getActiveControlElement and the adapter's edit marking, and a stage's id leaves it after a
	 * successful updateStage.
	 */
	private Set<Long> editedStages = new HashSet<Long>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_task);

		// Set up front, so the caller receives RESULT_OK however the screen is closed; nothing in
		// this class sets another result.
		setResult(RESULT_OK);

		// Stays hidden unless showTask finds at least one stage.
		findViewById(R.id.taskContentLayout).setVisibility(View.INVISIBLE);

		long taskId = getIntent().getLongExtra(PARAM_TASK_ID, -1);

		// -1 marks a missing extra, so launching without PARAM_TASK_ID crashes with
		// IllegalArgumentException.
		if (taskId == -1) {
			throw new IllegalArgumentException("Id must be not -1");
		}

		taskService = new TaskService(this);
		task = taskService.getModel(taskId);

		if (task == null) {
			throw new IllegalStateException("Task not found");
		}

		// Persisted before anything else, so the task counts as viewed even if acceptance later
		// fails.
		task.setViewed(true);
		taskService.saveModel(task);

		completeButton = (Button) findViewById(R.id.completeButton);
		editButton = (Button) findViewById(R.id.editButton);
		saveEditButton = (Button) findViewById(R.id.saveEditButton);

		// A TASK_CREATED task is shown only from the callbacks of the refresh and accept chain;
		// every other status is shown immediately.
		if (task.getStatus() == Task.Status.TASK_CREATED) {
			acceptTask();
		} else {
			showTask(task);
		}

		locationUtil = Geolocator.getInstance();
		cancelFindLocationDialogHandler = new Handler();
		// Runs on every fix and always stores it. It resumes work only when a stage is waiting: it
		// removes the timeout, closes the progress dialog and re-calls the method that
		// currentAction names. That call now sees a location and clears completedStage, so one
		// wait leads to a single resume.
		onGPSListener = new OnGPSListener() {

			@Override
			public void onChangeGPS(Location location) {
				TaskActivity.this.location = location;

				if (completedStage != null) {
					if (cancelFindLocationDialogRunnable != null) {
						cancelFindLocationDialogHandler.removeCallbacks(cancelFindLocationDialogRunnable);
					}
					DialogUtil.cancelProgressDialog();
					switch (currentAction) {
					case COMPLETE_STAGE:
						completeStage(completedStage);
						break;
					case UPDATE_STAGE:
						updateStage(completedStage);
						break;
					}
				}
			}
		};

		locationUtil.addOnGPSListener(onGPSListener);
		locationUtil.boost();

		activityResultListeners = new ConcurrentLinkedQueue<OnActivityResultListener>();
	}

	public void addActivityResultListener(OnActivityResultListener listener) {
		activityResultListeners.add(listener);
	}

	public void removeActivityResultListener(OnActivityResultListener listener) {
		activityResultListeners.remove(listener);
	}

	public void setCurrentFragment(StageFragment fragment) {
		this.currentFragment = fragment;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every registered listener receives every result, and requestCode is not filtered here.
		for (OnActivityResultListener listener : activityResultListeners) {
			listener.onTaskActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Completing is allowed only while the task is neither TASK_CREATED nor TASK_CLOSED. For
	 * example, a TASK_CREATED task shows its complete button disabled.
	 */
	private boolean isEnableEditTask() {
		return !(task.getStatus() == Task.Status.TASK_CREATED || task.getStatus() == Task.Status.TASK_CLOSED);
	}

	private void showTask(final Task task) {
		// With an empty stage list nothing is built, and the buttons get no click listeners.
		if (!task.getStages().isEmpty()) {
			findViewById(R.id.taskContentLayout).setVisibility(View.VISIBLE);

			tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
			pager = (ViewPager) findViewById(R.id.pager);

			scanButton = (ImageButton) findViewById(R.id.scanButton);

			adapter = new StagePageAdapter(TaskActivity.this, task);
			pager.setAdapter(adapter);
			tabs.setViewPager(pager);
			tabs.setIndicatorColor(getResources().getColor(R.color.background_tab_indicator));
			// Marks the tab indexes of stages that are already closed, as returned by
			// getActiveTabs.
			tabs.activateCompletedTabs(getActiveTabs(), true);

			headerView = (TaskHeaderView) findViewById(R.id.taskHeadreView);
			headerView.setModel(task);

			View.OnClickListener counterOnClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showPopupMenu(v);
				}
			};

			headerView.setCounterOnClickListener(counterOnClickListener);

			completeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					adapter.notifyDataSetChanged();

					// Null until a fragment has called setCurrentFragment; the toast covers that
					// case.
					StageFragment fragment = currentFragment;
					if (fragment == null) {
						Toast.makeText(TaskActivity.this, "Fragment is null", Toast.LENGTH_LONG).show();
					} else {
						fragment.saveStage();

						// Disabled while the confirmation dialog is open so that a second tap
						// cannot stack another dialog. The OK, cancel and dismiss paths each
						// re-enable it.
						completeButton.setEnabled(false);

						AlertDialog.Builder b = new AlertDialog.Builder(TaskActivity.this);

						b.setTitle(R.string.task_detail_complete_lower);
						b.setMessage(R.string.complete_stage_confirm);

						b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int whichButton) {
								completeButton.setEnabled(true);
								// The stage is taken by pager position, so this relies on the
								// task's stage order matching the adapter's pages.
								completeStage(task.getStages().get(pager.getCurrentItem()));
							}
						});

						b.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								completeButton.setEnabled(true);
								dialog.cancel();
							}
						});

						b.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								completeButton.setEnabled(true);
							}
						});

						b.show();
					}
				}
			});

			editButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Marks the visible stage as edited and unlocks its fragment. Because that
					// stage is closed and now in editedStages, updateControls swaps the edit
					// button for the save button.
					editedStages.add(task.getStages().get(pager.getCurrentItem()).getId());
					currentFragment.enableControls();
					adapter.setEditedItems(editedStages);
					tabs.notifyDataSetChanged();
					updateControls(pager.getCurrentItem());
				}
			});

			saveEditButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The fragment writes its inputs into its model first, so getModel returns the
					// edited values.
					currentFragment.saveStage();
					updateStage(currentFragment.getModel());
				}
			});

			tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int item) {
					// On every page change the buttons are recomputed for the new stage, the
					// adapter's selection moves, and a (0, 0) fix is discarded.
					updateControls(item);
					adapter.setSelectedItem(item);
					tabs.notifyDataSetChanged();
					resetLocation();
				}

				@Override
				public void onPageScrolled(int i, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});

			// Opens on the first stage that is not closed. Statuses [CLOSED, CLOSED, other] give
			// index 2. Three closed stages count up to 3, which the size check turns into 2, the
			// last tab.
			int currentItem = 0;
			for (Stage stage : task.getStages()) {
				if (stage.getStatus() != Task.Status.TASK_CLOSED) {
					break;
				}

				currentItem++;
			}

			if (currentItem == task.getStages().size()) {
				currentItem--;
			}

			pager.setCurrentItem(currentItem, false);
			updateControls(currentItem);

			// An optional stage id from the intent overrides that page; if no stage has the id,
			// the computed page stays.
			long stageId = getIntent().getLongExtra(PARAM_STAGE_ID, -1);

			if (stageId != -1) {
				int tabIndex = 0;
				for (Stage stage : task.getStages()) {
					if (stage.getId() == stageId) {
						pager.setCurrentItem(tabIndex, false);
						break;
					}
					tabIndex++;
				}
			}
		}
	}

	private List<Integer> getActiveTabs() {
		List<Integer> intList = new ArrayList<Integer>();

		// An exception while reading statuses is only logged, and the indexes gathered so far are
		// returned.
		try {
			for (int i = 0; i < task.getStages().size(); i++) {
				if (task.getStages().get(i).getStatus() == Task.Status.TASK_CLOSED) {
					intList.add(i);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return intList;
	}

	/**
	 * Closed and being edited gives the save button. Closed otherwise gives the edit button. Any
	 * other status gives the complete button.
	 */
	private ControlElement getActiveControlElement(int currentStageItem) {
		ControlElement element = null;
		Stage stage = task.getStages().get(currentStageItem);
		Task.Status stageStatus = stage.getStatus();
		if (stageStatus == Task.Status.TASK_CLOSED && editedStages.contains(stage.getId())) {
			element = ControlElement.SAVE_CONTROL;
		} else if (stageStatus == Task.Status.TASK_CLOSED && !editedStages.contains(stage.getId())) {
			element = ControlElement.EDIT_CONTROL;
		} else {
			element = ControlElement.MAIN_CONTROL;
		}

		return element;
	}

	private void updateControls(int currentStageItem) {
		switch (getActiveControlElement(currentStageItem)) {
		case EDIT_CONTROL:
			setVisibilityMainControls(View.GONE);
			saveEditButton.setVisibility(View.GONE);
			editButton.setVisibility(View.VISIBLE);
			break;
		case MAIN_CONTROL:
			setVisibilityMainControls(View.VISIBLE);
			saveEditButton.setVisibility(View.GONE);
			editButton.setVisibility(View.GONE);
			// The complete button is visible but is enabled only when isEnableEditTask allows it.
			setEnableControls(isEnableEditTask());
			break;
		case SAVE_CONTROL:
			setVisibilityMainControls(View.GONE);
			saveEditButton.setVisibility(View.VISIBLE);
			editButton.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	private void setEnableControls(boolean isEnable) {
		completeButton.setEnabled(isEnable);
	}

	private void setVisibilityMainControls(int visible) {
		completeButton.setVisibility(visible);
	}

	@Override
	protected void onDestroy() {
		// Flushes the visible fragment's inputs before teardown. Any exception, including a null
		// fragment, is swallowed so that the cleanup below still runs.
		try {
			StageFragment fragment = currentFragment;
			fragment.updateFragment();
			fragment.saveStage();
		} catch (Exception e) {
		}

		// Running tasks are cancelled and the listener is removed from the shared Geolocator
		// instance so that no later fix calls back into this activity.
		cancelTasks();
		locationUtil.removeOnGPSListener(onGPSListener);
		locationUtil.boost();

		if (cancelFindLocationDialogRunnable != null) {
			cancelFindLocationDialogHandler.removeCallbacks(cancelFindLocationDialogRunnable);
		}

		super.onDestroy();
	}

	private void cancelTasks() {
		// Only tasks in the RUNNING state are cancelled; a task still PENDING is left alone.
		if (updateTasksTask != null && updateTasksTask.getStatus() == AsyncTask.Status.RUNNING) {
			updateTasksTask.cancel(true);
		}

		if (acceptTaskStagesTask != null && acceptTaskStagesTask.getStatus() == AsyncTask.Status.RUNNING) {
			acceptTaskStagesTask.cancel(true);
		}

		if (completeStageTask != null && completeStageTask.getStatus() == AsyncTask.Status.RUNNING) {
			completeStageTask.cancel(true);
		}

		if (changeStageTask != null && changeStageTask.getStatus() == AsyncTask.Status.RUNNING) {
			changeStageTask.cancel(true);
		}
	}

	private void acceptTask() {
		// The non-cancelable dialog spans both the refresh and the accept task, and is closed in
		// whichever callback ends the chain.
		DialogUtil.showNotCancelableProgressDialog(TaskActivity.this, R.string.task_datil_dialog_update_header,
				R.string.dialog_wait);
		updateTasks();
	}

	private void updateTasks() {
		// On success the chain continues to requestAcceptTask. On error the message is shown and
		// the locally stored task is displayed anyway.
		updateTasksTask = new UpdateTasksTask(this, new UpdateTasksTask.OnCallbackHandler() {
			@Override
			public void onError(final Exception e) {
				DialogUtil.cancelProgressDialog();
				DialogUtil.showInfoDialog(TaskActivity.this, e.getMessage());

				showTask(task);
			}

			@Override
			public void onFinish() {
				requestAcceptTask();
			}
		});
		updateTasksTask.executeAsyncTask(task);
	}

	private void requestAcceptTask() {
		acceptTaskStagesTask = new AcceptTaskStagesTask(this, new AcceptTaskStagesTask.OnCallbackHandler() {
			@Override
			public void onError(final Exception e) {
				DialogUtil.cancelProgressDialog();
				DialogUtil.showInfoDialog(TaskActivity.this, e.getMessage());

				showTask(task);
			}

			@Override
			public void onFinish() {
				DialogUtil.cancelProgressDialog();

				// Reloaded so that the stages reflect what the accept task stored.
				task = taskService.getModel(task.getId());
				showTask(task);
			}
		});
		acceptTaskStagesTask.executeAsyncTask(task);
	}

	private void completeStage(final Stage stage) {
		// Checks run in this order: a null stage, GPS turned off (prompt to open the location
		// settings), incomplete stage data (dialog), no fix (wait), and only then the upload.
		if (stage == null) {
			Toast.makeText(this, "Stage is null", Toast.LENGTH_LONG).show();
		} else if (!Geolocator.getInstance().isGpsEnabled()) {
			DialogUtil.showQuestionDialog(TaskActivity.this, R.string.gps_dialog_title, R.string.gps_dialog_text,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivity(intent);
						}
					});
		} else {
			currentAction = Action.COMPLETE_STAGE;

			StageService stageService = new StageService(this);
			// An incomplete stage stops here with a dialog. currentAction is already set, but
			// completedStage is not, so no later fix resumes anything.
			if (!stageService.checkCompletion(stage)) {
				DialogUtil.showUncompleeSaveDialog(this);
			} else {
				location = Geolocator.getInstance().getLocation();

				Log.i("Geolocator", String.format("Location consumed: %s", location));

				// No fix yet: the stage is parked and findLocation starts waiting, and the GPS
				// listener calls this method again once a fix arrives.
				if (location == null) {
					completedStage = stage;
					findLocation();
				} else {
					tryFindLocationCounter = 0;
					// Cleared before submitting so that a fix arriving later does not submit the
					// stage a second time.
					completedStage = null;
					stageToUpload = stage;

					DialogUtil.showNotCancelableProgressDialog(TaskActivity.this, R.string.task_datil_dialog_complete_stage,
							R.string.dialog_wait);
					CompleteStageTask uploadTask = new CompleteStageTask(this, new ChangeStageTask.OnCallbackHandler() {
						@Override
						public void onError(final Exception e) {
							DialogUtil.cancelProgressDialog();
							DialogUtil.showInfoDialog(TaskActivity.this, e.getMessage());

							resetLocation();
						}

						@Override
						public void onFinish() {
							DialogUtil.cancelProgressDialog();

							// Reload and redraw after success: the header, the fragment (saved and
							// locked), the tab markings and the buttons for the current page.
							task = taskService.getModel(task.getId());
							headerView.setModel(task);
							StageFragment fragment = currentFragment;
							fragment.updateFragment();
							fragment.saveStage();
							fragment.disableControls();

							adapter.setEditedItems(editedStages);
							tabs.notifyDataSetChanged();
							tabs.activateCompletedTabs(getActiveTabs(), true);
							updateControls(pager.getCurrentItem());

							resetLocation();

							// Uploads count as scheduled when the manager is set to Wi-Fi only and
							// no Wi-Fi is available. In that case the files are only queued, and
							// the dialog says so.
							boolean isUploadSheduled = UploadManager.getInstance().isWifiOnly()
									&& !UploadManager.getInstance().isWifiAvailable();

							uploadFiles(isUploadSheduled);

							// Runs after the upload is queued and may mark the whole task
							// TASK_DELETED; its result is not used here.
							checkCompletion();

							DialogUtil.showInfoDialog(
									TaskActivity.this,
									isUploadSheduled ? R.string.uploads_will_be_scheduled_completed
											: R.string.task_datil_dialog_stage_completed, new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Dismissing the success dialog closes the activity.
											finish();
										}
									});
						}
					}, location);

					// Kept in the field so that onDestroy cancels it.
					completeStageTask = uploadTask;
					uploadTask.executeAsyncTask(stageToUpload);
				}
			}
		}
	}

	/**
	 * @return true if all stages of the task are closed
	 */
	private boolean checkCompletion() {
		// Each stage's status is read from the database rather than from the in-memory list. When
		// every stage is closed, the task is saved as TASK_DELETED. An empty stage list also
		// returns true and marks the task.
		StageService stageService = new StageService(this);

		for (Stage stage : task.getStages()) {
			Stage s = stageService.getModel(stage.getId());

			if (s.getStatus() != Task.Status.TASK_CLOSED) {
				return false;
			}
		}

		task.setStatus(Task.Status.TASK_DELETED);
		taskService.saveModel(task);

		return true;
	}

	/**
	 * scheduled true only adds the files to the upload queue. false also resumes the manager. The
	 * stage is reloaded so the attachments match what was saved. The CompleteStageTask here is
	 * never executed; it only builds the upload entry. Any exception skips the upload and is only
	 * logged.
	 */
	private void uploadFiles(boolean scheduled) {
		try {
			UploadManager uploadManager = UploadManager.getInstance();

			CompleteStageTask completeTask = new CompleteStageTask(TaskActivity.this, null, location);
			StageService stageService = new StageService(this);

			// Depends on completeStage or updateStage having set stageToUpload before this is
			// called.
			stageToUpload = stageService.getModel(stageToUpload.getId());
			AddReportDataEntry addReportDataEntry = completeTask.createFileUploadDataEntry(stageToUpload);

			List<UploadEntry> items = new ArrayList<UploadEntry>();

			for (File uploadedFile : addReportDataEntry.getAttachFiles()) {
				// Each attached file becomes one UploadEntry made from its path and 0.
				items.add(new UploadEntry(uploadedFile.getPath(), 0));
			}

			Log.i("requestqueue", "Created upload queue with size " + items.size());

			uploadManager.add(items);

			if (!scheduled) {
				uploadManager.resume();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void resetLocation() {
		// a location at (0, 0) is treated as invalid
		if (location != null && location.getLatitude() == 0 && location.getLongitude() == 0) {
			location = null;
		}
	}

	@Deprecated
	private void updateStage(final Stage stage) {
		if (stage != null) {
			stageToUpload = stage;
			currentAction = Action.UPDATE_STAGE;

			// No cached fix: the stage is parked, and the GPS listener resumes this method because
			// currentAction is UPDATE_STAGE.
			if (location == null) {
				completedStage = stage;
				findLocation();
			} else {
				completedStage = null;
				stageToUpload = stage;

				DialogUtil.showNotCancelableProgressDialog(TaskActivity.this, R.string.task_datil_dialog_update_stage,
						R.string.dialog_wait);
				changeStageTask = new ChangeStageTask(this, new ChangeStageTask.OnCallbackHandler() {
					@Override
					public void onError(final Exception e) {
						DialogUtil.cancelProgressDialog();
						DialogUtil.showInfoDialog(TaskActivity.this, e.getMessage());

						resetLocation();
					}

					@Override
					public void onFinish() {
						DialogUtil.cancelProgressDialog();

						task = taskService.getModel(task.getId());
						headerView.setModel(task);
						StageFragment fragment = currentFragment;
						fragment.updateFragment();
						fragment.saveStage();
						fragment.disableControls();

						// The edited flag is removed from the stage at the current pager position,
						// so updateControls shows the edit button again.
						Stage s = task.getStages().get(pager.getCurrentItem());
						editedStages.remove(s.getId());

						adapter.setEditedItems(editedStages);
						tabs.notifyDataSetChanged();
						updateControls(pager.getCurrentItem());

						resetLocation();

						boolean isUploadSheduled = UploadManager.getInstance().isWifiOnly()
								&& !UploadManager.getInstance().isWifiAvailable();

						uploadFiles(isUploadSheduled);

						// Unlike completion, this dialog has no click handler that finishes the
						// activity, so the user stays on the task.
						DialogUtil.showInfoDialog(TaskActivity.this,
								isUploadSheduled ? R.string.uploads_will_be_scheduled_edited
										: R.string.task_datil_dialog_stage_completed);
					}
				}, location);

				changeStageTask.executeAsyncTask(stageToUpload);
			}
		}
	}

	private void findLocation() {
		// Shows a progress dialog with a button that gives up immediately, and arms a 10-second
		// timeout that does the same. Neither path clears completedStage, so a fix that arrives
		// afterwards still resumes the submission.
		locationUtil.boost();
		tryFindLocationCounter++;
		DialogUtil.showProgressDialog(this, 0, R.string.task_datil_dialog_wait_location_all, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancelFindLocationDialogHandler.removeCallbacks(cancelFindLocationDialogRunnable);
				showFailLocationDialog();
				tryFindLocationCounter = 0;
			}
		});

		cancelFindLocationDialogRunnable = new Runnable() {
			@Override
			public void run() {
				// Any exception while closing or showing the dialogs is swallowed.
				try {
					DialogUtil.cancelProgressDialog();
					showFailLocationDialog();
				} catch (Exception e) {
				}
			}
		};

		// 10000 ms, so the wait lasts at most ten seconds before the failure dialog appears.
		cancelFindLocationDialogHandler.postDelayed(cancelFindLocationDialogRunnable, 10000);
	}

	private void showFailLocationDialog() {
		DialogUtil.showInfoDialog(this, getString(R.string.task_datil_dialog_location_fail),
				getString(R.string.dialog_fail_header), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	private void showPopupMenu(View attacheView) {
		TaskCounterPopup taskCounterPopup = new TaskCounterPopup(this);

		// Lists every stage in order with its index and flags the visible one; picking an item
		// moves the pager to that index.
		int position = 0;
		for (Stage stage : task.getStages()) {
			boolean isCurrentItem = pager.getCurrentItem() == position;
			taskCounterPopup.addItem(stage, position++, isCurrentItem);
		}

		taskCounterPopup.setOnItemClickListener(new TaskCounterPopup.OnPopupItemClickListener() {
			@Override
			public void onItemClick(Stage stage, int itemId) {
				pager.setCurrentItem(itemId);
			}
		});

		taskCounterPopup.show(attacheView);
	}

	@SuppressWarnings("unused")
	private void showLocationSrttingsDialog() {
		DialogUtil.showQuestionDialog(TaskActivity.this, R.string.gps_dialog_title, R.string.gps_dialog_text,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(intent);
					}
				});
	}

	@Override
	protected void onPause() {
		// Open dialogs are closed when the screen pauses, but a parked completedStage stays, so a
		// fix arriving after the user returns still submits it.
		DialogUtil.cancelProgressDialog();
		DialogUtil.cancelCustomQuestionDialog();
		super.onPause();
	}

	/**
	 * Which button set updateControls shows: complete, edit, or save-edit.
	 */
	enum ControlElement {
		MAIN_CONTROL, EDIT_CONTROL, SAVE_CONTROL
	}

	/**
	 * Set before a submission so the GPS listener knows which method to resume.
	 */
	public enum Action {
		COMPLETE_STAGE, UPDATE_STAGE, COMPLETE_FREE_TASK
	}

	/**
	 * Implemented by code that needs this activity's results, and registered through
	 * addActivityResultListener.
	 */
	public interface OnActivityResultListener {
		void onTaskActivityResult(int requestCode, int resultCode, Intent data);
	}
}
