package com.talretra.everydayenglish.admin;

import com.dalvoro.BaseActivity;

/**
 * Empty screen; its behaviour comes from com.dalvoro.BaseActivity.
 */
public class ActivityManagerLocaleUser extends BaseActivity {
}
