/*
 * Checks that AppPreferences.loginUser keeps a UserApp's password and token in the default shared
 * preferences, and how isLoggedIn and isAdmin decide from the stored user. Each write replaces the
 * user that the following checks read.
 */
package com.talretra.everydayenglish.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;


import com.talretra.everydayenglish.entity.UserApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * The password is a fixed string, so the stored copy can be compared exactly.
     */
    private static UserApp user(String account, String userId, String token) {
        UserApp user = new UserApp();
        user.setAccount(account);
        user.setUserId(userId);
        user.setToken(token);
        user.setPassword("01aaacfa5159477ac1c6c3a1a7b2de18");
        return user;
    }

    @Test
    public void storedUserKeepsWhatTheReloginNeedsAndDecidesLoginAndAdmin() {
        // Before any user is stored, nobody is logged in.
        assertFalse(AppPreferences.isLoggedIn(prefs));

        AppPreferences.loginUser.putPreference(prefs, user("Admin", "c7ed646fa8864670889a085d8e5be4e6", "t1"));
        UserApp stored = AppPreferences.loginUser.getPreference(prefs);
        assertEquals("01aaacfa5159477ac1c6c3a1a7b2de18", stored.getPassword());
        assertEquals("t1", stored.getToken());
        assertTrue(AppPreferences.isLoggedIn(prefs));
        assertTrue(AppPreferences.isAdmin(prefs));

        AppPreferences.loginUser.putPreference(prefs, user("admin", "another-user-id", "t2"));
        assertTrue(AppPreferences.isLoggedIn(prefs));
        // The same account in lower case with a different user id is not admin, so the id takes
        // part in the admin check.
        assertFalse(AppPreferences.isAdmin(prefs));

        AppPreferences.loginUser.putPreference(prefs, user("admin", "c7ed646fa8864670889a085d8e5be4e6", null));
        // A null token makes the stored user neither logged in nor admin, even with the admin id.
        assertFalse(AppPreferences.isLoggedIn(prefs));
        assertFalse(AppPreferences.isAdmin(prefs));
    }
}
