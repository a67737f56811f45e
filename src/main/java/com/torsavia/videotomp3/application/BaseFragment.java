package com.torsavia.videotomp3.application;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Base Fragment for common features.
 * Use this class as the base class for fragments in the app.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * False from a(Context) until Q(); isActive reads it.
     */
    private boolean detached;

    @Override
    public void a(Context context) {
        super.a(context);
        // Cleared again so a fragment reused after Q() counts as active.
        detached = false;
    }

    @Override
    public void Q() {
        detached = true;
        super.Q();
    }

    @Override
    public void e(Bundle savedInstanceState) {
        super.e(savedInstanceState);
    }

    @Override
    public void S() {
        super.S();
    }

    @Override
    public void T() {
        super.T();
    }

    @Override
    public void U() {
        super.U();
    }

    public boolean isActive() {
        // False once Q() has run, when d() is null, or when d() reports finishing.
        return !detached && d() != null && !d().isFinishing();
    }
}
