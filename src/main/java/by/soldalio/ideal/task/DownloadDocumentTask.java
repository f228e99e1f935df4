/*
 * Downloads one document, given by the url and file name passed to the constructor, through
 * DocumentationDownloadService. A failure is stored in e and handed to onError; otherwise onFinish
 * is called.
 */
package by.soldalio.ideal.task;

import android.content.Context;

import by.soldalio.ideal.service.net.DocumentationDownloadService;

public class DownloadDocumentTask extends BaseTask<String, Long, Void> {
    private String url;
    private String fileName;

    private DownloadDocumentTask.OnCallbackHandler handler;

    public DownloadDocumentTask(Context context, DownloadDocumentTask.OnCallbackHandler callbackHandler, String url, String fileName) {
        super(context);
        this.handler = callbackHandler;
        this.url = url;
        this.fileName = fileName;
    }

    /**
     * The varargs params are ignored; execute can be called with no arguments because url and
     * fileName come from the constructor.
     */
    @Override
    protected Void doInBackground(String... params) {
        DocumentationDownloadService service = new DocumentationDownloadService(context);
        try {
            service.downloadDocument(url, fileName);
        } catch (Exception e) {
            this.e = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // There is no cancellation or null check here, so the handler must be non-null and is
        // called even after cancel.
        if (e == null) {
            handler.onFinish();
        } else {
            handler.onError(e);
        }
    }

    public interface OnCallbackHandler extends BaseTask.OnCallbackHandler {
        void onFinish();
    }
}
