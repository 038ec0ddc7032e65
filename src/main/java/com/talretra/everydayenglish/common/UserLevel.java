/*
 * Five user levels, each pairing a title from AdManager with a header drawable resource.
 */
package com.talretra.everydayenglish.common;

import com.talretra.everydayenglish.R;

/**
 * 配置用户等级头像
 */
public enum UserLevel {

    /**
     * Titles are read once when the enum initializes, so later changes to the AdManager fields are
     * not seen.
     */
    LEVEL0(AdManager.level1Title, R.drawable.header_level_0),
    LEVEL2(AdManager.level2Title, R.drawable.header_level1),
    LEVEL3(AdManager.level3Title, R.drawable.header_level2),
    LEVEL5(AdManager.level4Title, R.drawable.header_level3),
    LEVEL13(AdManager.level5Title, R.drawable.header_level4);

    public String levelName;
    public int iconRes;

    UserLevel(String levelName, int iconRes) {
        this.levelName = levelName;
        this.iconRes = iconRes;
    }
}
