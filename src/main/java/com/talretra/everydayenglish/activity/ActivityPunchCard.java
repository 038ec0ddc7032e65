/*
 * Declares an empty activity that takes all its behaviour from BaseActivity.
 */
package com.talretra.everydayenglish.activity;

public final class ActivityPunchCard extends BaseActivity {
}
