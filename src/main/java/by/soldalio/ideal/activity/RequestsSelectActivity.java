/*
 * Shows requests in a tabbed pager and lets the user pick one, returning its id to the caller
 * after a confirmation dialog. onCreate builds the layout through the overridable setContent and
 * binds the pager to a RequestsPageAdapter, which reports taps through OnListRequestsListener. It
 * calls initView last, so subclasses can change the layout, the view setup and the click handling.
 * Taps go to onRequestClick, which subclasses such as RequestsActivity replace.
 */
package by.soldalio.ideal.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.widget.Button;
import android.widget.TextView;

import by.soldalio.ideal.R;
import by.soldalio.ideal.adapter.RequestsPageAdapter;
import by.soldalio.ideal.model.dao.Request;
import by.soldalio.ideal.util.DialogUtil;

import com.astuetz.PagerSlidingTabStrip;

public class RequestsSelectActivity extends MenuActivity {

    /**
     * Callback the page adapter uses to report a tapped request; the activity's own instance
     * forwards each tap to onRequestClick.
     */
    public interface OnListRequestsListener {
        void onItemClickListener(Request selectedRequest);
    }

    @Deprecated
    public static String requestFilter;

    private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    private RequestsPageAdapter adapter;
    private OnListRequestsListener onListRequestsListener;
    protected TextView infoTextView;
    protected Button addRequestsButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContent();

        // Initialize the ViewPager and set an adapter
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);

        // The listener calls the overridable onRequestClick, so a subclass override takes effect
        // without replacing the listener.
        onListRequestsListener = new OnListRequestsListener() {
            @Override
            public void onItemClickListener(Request selectedRequest) {
                onRequestClick(selectedRequest);
            }
        };

        // Built after the listener is assigned, so the adapter is handed a non-null callback.
        adapter = new RequestsPageAdapter(this, onListRequestsListener);
        pager.setAdapter(adapter);

        // Bind the tabs to the ViewPager
        tabs.setShouldExpand(true);
        tabs.setViewPager(pager);
        tabs.setIndicatorColor(getResources().getColor(R.color.background_tab_indicator));

        // Runs after the pager and tabs are bound, so overrides of initView can rely on the
        // content view being in place.
        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Exact-class check: only this selection screen removes the menu, while subclasses fall
        // through to the MenuActivity menu.
        if (this.getClass() == RequestsSelectActivity.class) {
            deleteMenu();
            return true;
        } else
            return super.onCreateOptionsMenu(menu);
    }

    /**
     * Exposes the same listener instance the adapter received, for callers that must report taps
     * the same way.
     */
    public OnListRequestsListener getOnListRequestsListener() {
        return onListRequestsListener;
    }

    /**
     * Hook for subclasses to supply another layout. It must still contain the tabs and pager
     * views, since onCreate looks them up right after this call.
     */
    protected void setContent() {
        setContentView(R.layout.activity_requests);
    }

    protected void initView() {
        infoTextView = ((TextView) findViewById(R.id.infoTextView));
        addRequestsButton = ((Button) findViewById(R.id.addRequestsButton));
    }

    protected void onRequestClick(final Request selectedRequest) {
        String requestNumberString;
        // With serverId 0 the number part is empty. Otherwise the number template is filled with
        // it, e.g. serverId 42 gives that template with 42, and the result then fills the dialog
        // template.
        if (selectedRequest.getServerId() == 0) requestNumberString = "";
        else
            requestNumberString = String.format(getString(R.string.add_request_dialog_template_number), selectedRequest.getServerId());

        String text = String.format(getString(R.string.add_request_dialog_template), requestNumberString);

        //Строим диалог подтверждения добавления заявки
        DialogUtil.showQuestionDialog(RequestsSelectActivity.this, null, text
                , new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming returns the request's local id under modelId with RESULT_OK
                        // and closes the screen, so the calling activity receives the choice.
                        Intent intent = new Intent();
                        intent.putExtra("modelId", selectedRequest.getId());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog; the list stays open for another pick.
                        DialogUtil.cancelQuestionDialog();
                    }
                }, getString(android.R.string.ok), getString(android.R.string.cancel));
    }
}
