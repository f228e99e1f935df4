package by.soldalio.ideal.service.net;

import android.content.Context;
import android.util.Log;

import by.soldalio.ideal.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class DocumentationDownloadService extends QueryService {

    public DocumentationDownloadService(Context context) {
        super(context);
    }

    /**
     * Saves the document at url into the file at path fileName, replacing its content. Any failure
     * gives the generic server error, as for the other requests.
     */
    public void downloadDocument(String url, String fileName) throws Exception {
        try {
            HttpResponse response = createHttpClient().execute(new HttpGet(url));
            if (response.getStatusLine().getStatusCode() != 200) {
                throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
            }
            OutputStream out = new FileOutputStream(fileName);
            try {
                response.getEntity().writeTo(out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e(getClass().getSimpleName(), e.getClass().getName());
            throw new Exception(getTextDescription(R.string.error_server));
        }
    }
}
