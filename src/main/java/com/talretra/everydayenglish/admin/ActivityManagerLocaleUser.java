package com.talretra.everydayenglish.admin;

import com.talretra.everydayenglish.activity.BaseActivity;

/**
 * Empty screen; its behaviour comes from the app's BaseActivity.
 */
public class ActivityManagerLocaleUser extends BaseActivity {
}
