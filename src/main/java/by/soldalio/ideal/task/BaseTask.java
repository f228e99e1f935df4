/*
 * Base class for the app's AsyncTasks; it holds the context and the exception that a background
 * step records for onPostExecute to report.
 */
package by.soldalio.ideal.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

public abstract class BaseTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    protected Context context;
    protected Exception e;

    public interface OnCallbackHandler {
        void onError(Exception e);
    }

    public BaseTask(Context context){
        this.context = context;
    }

    @SuppressLint("NewApi")
    public AsyncTask<Params, Progress, Result> executeAsyncTask(Params... params) {
        // From API 11 on, tasks run on the shared thread pool, so they don't queue behind each
        // other on the serial default executor.
        return Build.VERSION.SDK_INT >= 11 ?
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params) :
                execute(params);
    }
}
