package com.torsavia.videotomp3.application;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.j;

public abstract class AppActivity extends BaseActivity {

    /**
     * Count of AppActivity instances between onCreate and onDestroy, shared by all subclasses.
     */
    public static int activeCount;

    public static void replaceFragment(int containerId, androidx.fragment.app.f fragmentManager, Fragment fragment, boolean addToBackStack) {
        j transaction = fragmentManager.a();
        transaction.a(containerId, fragment);
        if (addToBackStack) {
            // When addToBackStack is set, the name passed is the fragment's simple class name, so
            // fragments of one class share it.
            transaction.a(fragment.getClass().getSimpleName());
        }
        transaction.b();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activeCount++;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activeCount--;
    }
}
