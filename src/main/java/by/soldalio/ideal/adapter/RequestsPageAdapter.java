/*
 * Supplies the two tabs of the requests screen, sent and not sent. Each page is a new
 * RequestsFragment carrying the shared request-list listener and a boolean argument that marks
 * which tab it serves. Titles come from string resources.
 */
package by.soldalio.ideal.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;

import by.soldalio.ideal.R;
import by.soldalio.ideal.activity.RequestsSelectActivity;
import by.soldalio.ideal.fragment.RequestsFragment;

public class RequestsPageAdapter extends FragmentPagerAdapter {

    private final int REQUESTS_TABS_COUNT = 2;

    private Context context;
    private RequestsSelectActivity.OnListRequestsListener onListRequestsListener;

    public RequestsPageAdapter(FragmentActivity context, RequestsSelectActivity.OnListRequestsListener onListRequestsListener) {
        super(context.getSupportFragmentManager());
        this.context = context;
        this.onListRequestsListener = onListRequestsListener;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions other than 0 and 1 fall through and get an empty title.
        String title = "";
        switch (position) {
            case 0:
                title = context.getString(R.string.requests_sent_tab);
                break;
            case 1:
                title = context.getString(R.string.requests_not_sent_tab);
                break;
        }
        return title;
    }

    @Override
    public int getCount() {
        return REQUESTS_TABS_COUNT;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 is the sent tab and gives true; any other position leaves false.
        boolean sentRequstTab = false;
        switch (position) {
            case 0:
                sentRequstTab = true;
                break;
            case 1:
                sentRequstTab = false;
                break;
        }

        Bundle args = new Bundle();
        args.putBoolean("sentRequstTab", sentRequstTab);
        // FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment for
        // that position yet, so this runs once per tab while that fragment is kept.
        Fragment fragment = new RequestsFragment(onListRequestsListener);
        fragment.setArguments(args);

        return fragment;
    }
}
