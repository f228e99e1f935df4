package by.soldalio.ideal.activity;

import android.os.Bundle;

import by.soldalio.ideal.R;
import by.soldalio.ideal.background.wrapper.DataDownloadWrapper;
import by.soldalio.ideal.fragment.ChatFragment;
import by.soldalio.ideal.fragment.MapFragment;

/**
 * Home screen after login: loads the user's full data, then shows the map of the stages and the
 * chat.
 */
public class MainActivity extends MenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // A recreated screen keeps its data and fragments.
        if (savedInstanceState == null) {
            DataDownloadWrapper.getInstanceFor(this).getFullData(new DataDownloadWrapper.DataLoadCallback() {
                @Override
                public void onSuccess() {
                    showContent();
                }

                @Override
                public void onFailure() {
                    showContent();
                }
            });
        }
    }

    private void showContent() {
        updateMenu();
        getFragmentManager().beginTransaction()
                .replace(R.id.mapFrameLayout, new MapFragment())
                .replace(R.id.chatFrameLayout, new ChatFragment())
                .commit();
    }
}
