/*
 * Extends the request list so that tapping a request opens it in the request editor, and a button
 * starts a new request. Creating a request first checks that organizations exist and that goods
 * are cached. It then sends the user to pick a point, and the picked point's id comes back through
 * onActivityResult to open the editor for a new request. Existing requests open the editor with
 * their own id instead.
 */
package by.soldalio.ideal.activity;

import android.content.Intent;
import android.view.View;

import by.soldalio.ideal.R;
import by.soldalio.ideal.model.Cache;
import by.soldalio.ideal.model.dao.Good;
import by.soldalio.ideal.model.dao.Request;
import by.soldalio.ideal.model.dao.User;
import by.soldalio.ideal.service.db.UserService;
import by.soldalio.ideal.util.DialogUtil;

import java.util.List;

public class RequestsActivity extends RequestsSelectActivity {

    /**
     * Request code for the point picker; onActivityResult matches on it to recognise the returned
     * point.
     */
    public static final int REQUEST_SELECT_POINT = 1001;

    @Override
    protected void initView() {
        // The parent call must come first: it assigns infoTextView and addRequestsButton, which
        // are null until then.
        super.initView();
        infoTextView.setText(R.string.exist_requests);
        // Only this subclass touches the button's visibility; the parent initView just looks it
        // up.
        addRequestsButton.setVisibility(View.VISIBLE);
        addRequestsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createRequest();
            }
        });
    }

    /**
     * Both checks guard the request editor: with no organization there is no point to pick, and
     * with no cached goods there is nothing to add. Either case shows an info dialog and stops
     * before the picker starts.
     */
    private void createRequest() {
        UserService userService = new UserService(this);
        List<User> organizations = userService.getAllOrganizations();
        if (organizations == null || organizations.isEmpty()) {
            DialogUtil.showInfoDialog(this, R.string.add_request_error_empty_points);
            return;
        }
        // Goods are read from Cache rather than through a service; null and empty lists are
        // treated alike.
        List<Good> goods = Cache.getInstance().getCache(Good.class);
        if (goods == null || goods.isEmpty()) {
            DialogUtil.showInfoDialog(this, R.string.add_request_error_empty_goods);
            return;
        }
        Intent intent = new Intent(this, PointsSelectActivity.class);
        startActivityForResult(intent, REQUEST_SELECT_POINT);
    }

    @Override
    protected void onRequestClick(final Request selectedRequest) {
        // Replaces the parent's confirm-and-return behaviour: after the same goods check, an
        // existing request is opened by its id under the modelId key.
        List<Good> goods = Cache.getInstance().getCache(Good.class);
        if (goods == null || goods.isEmpty()) {
            DialogUtil.showInfoDialog(this, R.string.add_request_error_empty_goods);
            return;
        }

        Intent intent = new Intent(getApplicationContext(), RequestActivity.class);
        intent.putExtra("modelId", selectedRequest.getId());
        this.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker does nothing. The point's id arrives as userId and is passed on as
        // pointId, with 0 if the extra is absent.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SELECT_POINT:
                    Intent intent = new Intent(this, RequestActivity.class);
                    intent.putExtra("pointId", data.getLongExtra("userId", 0));
                    startActivity(intent);
                    break;
            }
        }
    }
}
