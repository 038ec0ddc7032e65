package com.talretra.everydayenglish.admin;

/**
 * Declares no members. ActivityManagerEn passes this class to openActivity.
 */
public class ActivityManagerEnUserScores {
}
