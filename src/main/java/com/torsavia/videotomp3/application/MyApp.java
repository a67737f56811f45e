/*
 * Keeps the user's chosen locale, read from AppPrefs when the base context is attached. That
 * locale is written into the application's resources at attach time and again on every
 * getResources call. onCreate publishes the instance, builds AppContext and then starts the
 * ringtone backup. Activities reach applyLocale through AppContext.
 */
package com.torsavia.videotomp3.application;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import androidx.multidex.MultiDexApplication;

import com.torsavia.videotomp3.utils.AppPrefs;
import com.torsavia.videotomp3.utils.AppUtils;
import com.torsavia.videotomp3.utils.RingtoneBackup;

import java.util.Locale;

public class MyApp extends MultiDexApplication {

    private Locale locale;

    static MyApp instance;

    public Locale getLocale() {
        return locale;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // This must come first, because locale is null until it runs and applyLocale returns at
        // once for a null locale.
        updateLocale(base);

        Resources resources = base.getResources();
        applyLocale(resources, locale);
        super.attachBaseContext(base);
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        applyLocale(resources, locale);

        return resources;
    }

    @Override
    public void onCreate() {
        // Set before AppContext.create so that AppContext.getLocale and applyLocale already see
        // this app.
        instance = this;
        super.onCreate();

        AppContext.create(this);

        RingtoneBackup.getInstance().backupRingtones(this);
    }

    public void updateLocale(Context context) {
        locale = AppUtils.getLocale(context, AppPrefs.getLanguage(context));
    }

    public static void applyLocale(Resources resources, Locale locale) {
        if (resources == null) return;
        if (locale == null) return;

        Configuration configuration = resources.getConfiguration();
        // getResources calls this often, so an equal locale returns without touching the
        // configuration.
        if (locale.equals(configuration.locale)) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(locale);
            LocaleList newLocales = new LocaleList(locale);
            // This also replaces the process-wide default LocaleList, not only this Resources.
            LocaleList.setDefault(newLocales);
            configuration.setLocales(newLocales);
        } else {
            configuration.setLocale(locale);
        }

        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
