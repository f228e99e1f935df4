/*
 * Callback for upload queue events, receiving one of UploadManager's NOTIFY codes.
 */
package by.soldalio.ideal.background;

public interface UploadListener {

    void onUploadUpdate(int code);

}
