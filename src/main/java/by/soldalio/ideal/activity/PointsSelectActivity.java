/*
 * Uses the points list to pick one point: the options menu is removed, and tapping a point returns
 * its id under PointActivity.PARAM_USER_ID with RESULT_OK and closes the screen.
 */
package by.soldalio.ideal.activity;

import android.content.Intent;
import android.view.Menu;

import by.soldalio.ideal.model.dao.User;

public class PointsSelectActivity extends PointsActivity {
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        deleteMenu();
        return true;
    }

    @Override
    protected void onUserItemClick(User point) {
        Intent intent = new Intent();
        intent.putExtra(PointActivity.PARAM_USER_ID, point.getId());
        setResult(RESULT_OK, intent);
        finish();
    }
}
