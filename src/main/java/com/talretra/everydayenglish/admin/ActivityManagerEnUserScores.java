package com.talretra.everydayenglish.admin;

import com.talretra.everydayenglish.activity.BaseActivity;

/**
 * Empty screen; ActivityManagerEn opens it.
 */
public class ActivityManagerEnUserScores extends BaseActivity {
}
