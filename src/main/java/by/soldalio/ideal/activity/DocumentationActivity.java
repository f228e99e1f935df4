package by.soldalio.ideal.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ListView;

import by.soldalio.ideal.R;
import by.soldalio.ideal.adapter.AdjustableModelAdapter;
import by.soldalio.ideal.model.Cache;
import by.soldalio.ideal.model.dao.Document;
import by.soldalio.ideal.service.db.ViewedEntityService;
import by.soldalio.ideal.task.DownloadDocumentTask;
import by.soldalio.ideal.util.DialogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Documents of the last full data load; a tap downloads one, marks it read and opens it.
 */
public class DocumentationActivity extends MenuActivity {

    private AdjustableModelAdapter<Document> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_documentation);

        List<Document> documents = Cache.getInstance().getCache(Document.class);
        adapter = new AdjustableModelAdapter<Document>(this, documents != null ? documents : new ArrayList<Document>(), R.layout.fragment_item_document);
        ListView listView = (ListView) findViewById(R.id.documentsListView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                download(adapter.getItem(position));
            }
        });
    }

    private void download(final Document document) {
        final File file = new File(getExternalFilesDir(null), document.getFilename());
        DialogUtil.showNotCancelableProgressDialog(this, R.string.activity_documentations, R.string.dialog_wait);
        new DownloadDocumentTask(this, new DownloadDocumentTask.OnCallbackHandler() {
            @Override
            public void onFinish() {
                DialogUtil.cancelNotCancelableProgressDialog();
                new ViewedEntityService(DocumentationActivity.this).setViewed(document);
                adapter.notifyDataSetChanged();
                updateMenu();

                Uri uri = Uri.fromFile(file);
                Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri,
                        MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString())));
                startActivity(Intent.createChooser(intent, document.getName()));
            }

            @Override
            public void onError(Exception e) {
                DialogUtil.cancelNotCancelableProgressDialog();
                DialogUtil.showInfoDialog(DocumentationActivity.this, e.getMessage());
            }
        }, document.getUrl(), file.getAbsolutePath()).executeAsyncTask();
    }
}
