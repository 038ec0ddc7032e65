/*
 * Builds the level legend at runtime: for each UserLevel constant, in declaration order, one
 * horizontal row with the level icon and a two-line text of the level name over its score range,
 * appended to the ll_levels container. The toolbar's navigation button closes the screen.
 */
package com.talretra.everydayenglish.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.talretra.everydayenglish.R;
import com.talretra.everydayenglish.common.UserLevel;

/**
 * Describes the reading levels: each UserLevel's icon and name with the reading score that earns
 * it, as ActivityMain's drawer computes it.
 */
public final class ActivityLevelDesc extends BaseActivity {

    /** The score ranges of LEVEL0, LEVEL2, LEVEL3, LEVEL5 and LEVEL13, in UserLevel order. */
    private static final String[] SCORES = {"0 - 99分", "100 - 999分", "1000 - 9999分", "10000 - 499999分", "990000分以上"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_desc);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.level_desc_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LinearLayout levels = findViewById(R.id.ll_levels);
        UserLevel[] values = UserLevel.values();
        // The row for the i-th constant takes SCORES[i], so SCORES has to list the ranges in the
        // same order as UserLevel declares its constants.
        for (int i = 0; i < values.length; i++) {
            LinearLayout row = new LinearLayout(this);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // setPadding takes raw pixels, so these gaps are not scaled by screen density.
            row.setPadding(0, 8, 0, 8);
            ImageView icon = new ImageView(this);
            icon.setImageResource(values[i].iconRes);
            row.addView(icon);
            TextView text = new TextView(this);
            text.setPadding(24, 0, 0, 0);
            // The newline puts the score range on a second line under the level name.
            text.setText(values[i].levelName + "\n" + SCORES[i]);
            row.addView(text);
            levels.addView(row);
        }
    }
}
