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
     * False from onAttach(Context) until onDetach(); isActive reads it.
     */
    private boolean detached;

    /**
     * Set on the first resume after the view was created, just before showContent runs; cleared
     * when the view is destroyed.
     */
    protected boolean ready;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cleared again so a fragment reused after onDetach() counts as active.
        detached = false;
    }

    @Override
    public void onDetach() {
        detached = true;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!ready && getView() != null) {
            ready = true;
            showContent();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ready = false;
    }

    /**
     * Fills the page once its views exist and it is shown for the first time.
     */
    public void showContent() {
    }

    public boolean isActive() {
        // False once onDetach() has run, when getActivity() is null, or when it reports finishing.
        return !detached && getActivity() != null && !getActivity().isFinishing();
    }

    public boolean isAlive() {
        return isActive();
    }
}
