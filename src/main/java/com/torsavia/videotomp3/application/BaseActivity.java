/*
 * Base of the app's activities. It forces the app locale onto each activity's resources once an
 * AppContext exists, and runs the one-time app setup when an activity is created.
 */
package com.torsavia.videotomp3.application;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    public void attachBaseContext(Context base) {
        Resources resources = base.getResources();
        // This is null before AppContext.create has run, which can be the case at attach time; the
        // system locale is then left as it is.
        if (AppContext.getInstance() != null) {
            AppContext.applyLocale(resources, AppContext.getInstance().getLocale());
        }

        super.attachBaseContext(base);
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        if (AppContext.getInstance() != null) {
            AppContext.applyLocale(resources, AppContext.getInstance().getLocale());
        }

        return resources;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppInitializer.initFromActivity(this);
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String permission) {
        // Runtime permission rationales exist only from API 23, so older devices always get false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return super.shouldShowRequestPermissionRationale(permission);
        }

        return false;
    }
}
