/*
 * Loads the survey for a shop, shows it in a SensusView and saves the filled-in answers. load
 * fetches the survey with GetSensusTask behind a non-cancelable progress dialog and closes the
 * screen on error. complete checks answer dependencies, prunes hidden questions and unselected
 * answers, and sends the survey with SaveSensusTask. On success, the id parsed from the response
 * is returned under KEY_SENSUS_ID. viewAwaitingData is set from outside and receives recorder or
 * camera results in onActivityResult.
 */
package by.soldalio.ideal.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import by.soldalio.ideal.R;
import by.soldalio.ideal.fragment.StageFragment;
import by.soldalio.ideal.model.dao.Sensus;
import by.soldalio.ideal.model.dao.SensusAnswer;
import by.soldalio.ideal.model.dao.SensusGroup;
import by.soldalio.ideal.model.dao.SensusQuestion;
import by.soldalio.ideal.task.GetSensusTask;
import by.soldalio.ideal.task.SaveSensusTask;
import by.soldalio.ideal.util.DialogUtil;
import by.soldalio.ideal.view.DataListenerView;
import by.soldalio.ideal.view.SensusView;

import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class SensusActivity extends AppCompatActivity {

    /**
     * Идентификатор анкеты.
     */
    public static final String KEY_SENSUS_ID = "sensus_id";

    /**
     * идентификатор РТТ.
     */
    public static final String KEY_SHOP_ID = "shopId";

    public static final int REQUEST_SENSUS_ID = 455;

    private Button save;
    private Button cancel;
    private SensusView sensusView;
    private View sensusControlButtonLayout;
    /**
     * Read from the intent; it is 0 when the caller passed no shop id.
     */
    private long shopId;
    /**
     * Receives the data of a recorder or camera activity; it is cleared when such an activity
     * returns without RESULT_OK.
     */
    private DataListenerView viewAwaitingData;
    /**
     * Null until the load callback runs; complete, checkDependencies and checkValues read it.
     */
    private Sensus sensus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensus);
        // The Up arrow is handled in onOptionsItemSelected, which simply finishes the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        shopId = this.getIntent().getLongExtra(KEY_SHOP_ID, 0);
        sensusView = (SensusView) findViewById(R.id.sensus);
        save = (Button) findViewById(R.id.sensusComplete);
        cancel = (Button) findViewById(R.id.sensusCancel);
        sensusControlButtonLayout = findViewById(R.id.sensusControlButtonLayout);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                complete();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        load();
    }

    public DataListenerView getViewAwaitingData() {
        return viewAwaitingData;
    }

    public void setViewAwaitingData(DataListenerView viewAwaitingData) {
        this.viewAwaitingData = viewAwaitingData;
    }

    private void load() {
        DialogUtil.showNotCancelableProgressDialog(SensusActivity.this,
                R.string.sensus_load_process, R.string.get_data_dialog_text);
        GetSensusTask getSensusTask = new GetSensusTask(this, shopId, new GetSensusTask.OnCallbackHandler() {
            @Override
            public void onSensusLoaded(Sensus loadedSensus) {
                // The progress dialog is closed in both callbacks, so the screen is never left
                // blocked.
                DialogUtil.cancelNotCancelableProgressDialog();
                sensus = loadedSensus;
                sensusView.setSensus(sensus);
            }

            @Override
            public void onError(Exception ee) {
                DialogUtil.cancelNotCancelableProgressDialog();
                // On a load error the screen closes once the dialog is acknowledged, since there
                // is no survey to show.
                DialogUtil.showInfoDialog(SensusActivity.this, R.string.error,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SensusActivity.this.finish();
                            }
                        });
            }
        });
        getSensusTask.executeAsyncTask();
    }

    /**
     * Удаляет вопросы с невыполненными условиями и невыбранные ответы.
     *
     * @return всегда true
     */
    private boolean checkValues() {
        // Changes the loaded survey in place, so it runs only once checkDependencies has passed.
        for (SensusGroup sensusGroup : sensus.getGroups().getGroups()) {
            Iterator<SensusQuestion> questionIterator = sensusGroup.getQuestions().getQuestions().iterator();
            while (questionIterator.hasNext()) {
                SensusQuestion question = questionIterator.next();
                // A question whose condition fails is removed together with all its answers.
                if(question.getCondition()!=null && !question.getCondition().checkCondition()) {
                    questionIterator.remove();
                    continue;
                }
                for (Iterator<SensusAnswer> iterator = question.getAnswers().getAnswers().iterator(); iterator.hasNext(); ) {
                    SensusAnswer answer = iterator.next();
                    // Only ANSWER entries are reduced to the selected one, compared by identity,
                    // and the checked ones of a multiple choice. Answers of other types are always
                    // kept.
                    if (answer.getType() == SensusAnswer.AnswerType.ANSWER) {
                        if (answer != question.getSelectedAnswer() && !answer.isSelected()) {
                            iterator.remove();
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Проверка зависимых ответов
     *
     * @return Возвращает true, если проверка успешно пройдена, иначе false, фокус переходит к неправильному ответу.
     */
    private boolean checkDependencies() {
        for (SensusGroup sensusGroup : sensus.getGroups().getGroups()) {
            for (SensusQuestion question : sensusGroup.getQuestions().getQuestions()) {
                // A question whose condition fails is not saved, so its answers are not checked.
                if(question.getCondition()!=null && !question.getCondition().checkCondition()) continue;
                for (Iterator<SensusAnswer> iterator = question.getAnswers().getAnswers().iterator(); iterator.hasNext(); ) {
                    SensusAnswer answer = iterator.next();
                    if (answer.getDependency() != null) {
                        // The first failing dependency stops the scan: its view is focused and the
                        // enclosing ScrollView scrolls to it. If the parent is not a ScrollView,
                        // the cast failure is only printed and the check still fails.
                        if (!answer.getDependency().compare()) {
                            answer.getAnswerView().requestFocus();
                            try {
                                ((ScrollView) sensusView.getParent()).smoothScrollTo(0,
                                        answer.getAnswerView().getParentSensusItem().getView().getScrollY());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    private void complete() {
        // Dependencies are checked first, on the questions whose conditions hold, so a failed
        // check leaves the survey whole for the next edit; the values are pruned after it.
        if (checkDependencies() && checkValues()) {
            // The progress dialog blocks further input until the save task reports back.
            DialogUtil.showNotCancelableProgressDialog(SensusActivity.this,
                    R.string.sensus_save_process, R.string.get_data_dialog_text);
            SaveSensusTask sensusTask = new SaveSensusTask(this,
                    sensus, new SaveSensusTask.OnCallbackHandler() {
                @Override
                public void onResponse(Document document) {
                    try {

                        // The id is read from the first description element: its first 11
                        // characters are skipped and the rest is parsed as a long. Any failure
                        // here only prints the trace, so no result is set and the success dialog
                        // still shows.
                        Node item = document.getElementsByTagName("description").item(0);
                        String idValue = item.getTextContent().substring(11).trim();
                        long val = Long.parseLong(idValue);
                        Intent intent = new Intent();
                        intent.putExtra(SensusActivity.KEY_SENSUS_ID,val);
                        SensusActivity.this.setResult(RESULT_OK, intent);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // The screen closes only after the user acknowledges success, so the result
                    // set above is delivered when it finishes.
                    DialogUtil.cancelNotCancelableProgressDialog();
                    DialogUtil.showInfoDialog(SensusActivity.this, R.string.sensus_save_success, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SensusActivity.this.finish();
                        }
                    });
                }

                @Override
                public void onError(Exception ee) {
                    DialogUtil.cancelNotCancelableProgressDialog();
                    // On a save error the message is shown and the screen stays open, with the
                    // survey keeping the pruning that checkValues applied.
                    DialogUtil.showInfoDialog(SensusActivity.this, ee.getMessage());
                }
            });
            sensusTask.executeAsyncTask();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result drops the waiting view, so a stale view never receives later data.
        if (resultCode != RESULT_OK) {
            viewAwaitingData = null;
        } else
            switch (requestCode) {
                // The recorder's result with data is forwarded to viewAwaitingData. So is the camera's,
                // whose photo is in the file the view handed over, not in the data.
                case StageFragment.ACTION_TAKE_AUDIO_REQUEST_CODE:
                    if (data != null) {
                        viewAwaitingData.onDataReceived(data);
                    }
                    break;
                case StageFragment.ACTION_TAKE_PHOTO_REQUEST_CODE:
                    viewAwaitingData.onDataReceived(data);
                    break;
            }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        else return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the loaded survey, or null before loading finishes.
     */
    public Sensus getSensus() {
        return sensus;
    }
}
