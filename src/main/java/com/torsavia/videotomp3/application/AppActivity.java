package com.torsavia.videotomp3.application;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public abstract class AppActivity extends BaseActivity {

    /**
     * Count of AppActivity instances between onCreate and onDestroy, shared by all subclasses.
     */
    public static int activeCount;

    /**
     * True for a premium user (ads removed); BaseBannerAdActivity keeps it up to date.
     */
    protected boolean isPro;

    public static void replaceFragment(int containerId, FragmentManager fragmentManager, Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(containerId, fragment);
        if (addToBackStack) {
            // When addToBackStack is set, the name passed is the fragment's simple class name, so
            // fragments of one class share it.
            transaction.addToBackStack(fragment.getClass().getSimpleName());
        }
        transaction.commit();
    }

    public boolean isPro() {
        return isPro;
    }

    protected void onProStateChanged(boolean pro) {
        isPro = pro;
    }

    /**
     * Window setup run from onCreate; by default the custom system bars of screens that ask for
     * them.
     */
    protected void setImmersiveWindow() {
        if (useCustomSystemBars()) {
            initSystemBars();
        }
    }

    protected boolean useCustomSystemBars() {
        return false;
    }

    protected void initSystemBars() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activeCount++;
        super.onCreate(savedInstanceState);
        setImmersiveWindow();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activeCount--;
    }
}
