/*
 * Shows the terms layout; the toolbar's navigation button finishes the screen, returning to
 * whatever opened it.
 */
package com.torsavia.videotomp3;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.torsavia.videotomp3.application.AppActivity;

import mp3videoconverter.videotomp3.videotomp3converter.R;

/**
 * The terms of the Pro plans, opened from PremiumActivity.
 */
public class TermConditionsActivity extends AppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_page);
        Toolbar toolbar = findViewById(R.id.a0u);
        // Only finish is called, so the caller's screen stays in its current state.
        toolbar.setNavigationOnClickListener(v -> finish());
    }
}
