/*
 * Submenu for the English user admin screens. Two click handlers open the user list and the user
 * scores screen, and the toolbar's navigation icon finishes the activity.
 */
package com.talretra.everydayenglish.admin;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.talretra.everydayenglish.R;
import com.talretra.everydayenglish.activity.BaseActivity;

public class ActivityManagerEn extends BaseActivity {

    private void close(View view) {
        finish();
    }

    @SuppressWarnings("unused")
    public void onClickEnUser(View view) {
        openActivity(ActivityManagerEnUser.class);
    }

    @SuppressWarnings("unused")
    public void onClickEnUserScores(View view) {
        openActivity(ActivityManagerEnUserScores.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_en);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The navigation icon simply finishes this screen.
        toolbar.setNavigationOnClickListener(view -> close(view));
    }
}
