package com.talretra.everydayenglish.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.talretra.everydayenglish.R;

/**
 * The privacy policy page. It never sets RESULT_OK: ActivityAboutMe opens it under the request
 * code on which RESULT_OK reopens ActivityAD.
 */
public class ActivityCopyright extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copyright);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Navigation only finishes, so the caller always gets the default RESULT_CANCELED.
        toolbar.setNavigationOnClickListener(v -> finish());
    }
}
