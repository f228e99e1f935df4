package by.soldalio.ideal;

import android.app.Application;

import by.soldalio.ideal.background.UploadManager;
import by.soldalio.ideal.model.Settings;
import by.soldalio.ideal.util.gps.Geolocator;

public class IdealApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Settings.init(this);
        Geolocator.init(this);
        UploadManager.initialize(this);
    }
}
