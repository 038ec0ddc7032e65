package com.talretra.everydayenglish.common;

import com.dalvoro.prefs.Preference;
import com.talretra.everydayenglish.entity.UserApp;

/** The login keys under the names of another version of the app: the same preferences as AppPreferences. */
public final class Preferences {
    public static final Preference<UserApp> loginUser = AppPreferences.loginUser;
    public static final Preference<String> loginUserToken = AppPreferences.loginUserToken;
    public static final Preference<String> loginToken = AppPreferences.loginUserToken;
    public static final Preference<String> managerAuthorId = AppPreferences.managerAuthorId;
}
