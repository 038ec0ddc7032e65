/*
 * Tests the login screen's field checks and stored login, then the token renewal after a server
 * restart. When the points screen's request meets an unknown token, a silent re-login with the
 * stored credentials either succeeds or, when the account is gone, gives way to the login screen
 * opened for a result.
 */
package com.talretra.everydayenglish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dalvoro.util.UtilMD5;
import com.talretra.everydayenglish.R;
import com.talretra.everydayenglish.common.AppPreferences;
import com.talretra.everydayenglish.entity.UserApp;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Logging in, and the silent re-login when the server answers "tokenInvalid". */
public class ActivityLoginTest extends AccountTestBase {

    @Test
    public void loginNeedsBothFieldsAndTheRightPassword() {
        ActivityLogin login = start(ActivityLogin.class);
        // Empty fields are rejected on the screen in order: the account first, then the password.
        click(login, R.id.tv_login);
        assertEquals("请输入登录账号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_account, ADMIN);
        click(login, R.id.tv_login);
        assertEquals("请输入登录秘密", ShadowToast.getTextOfLatestToast());

        // The same screen instance is reused, since a failed attempt leaves it open and stores
        // nothing.
        assertFalse(logIn(login, ADMIN, "wrong-password"));
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(AppPreferences.isLoggedIn(prefs()));

        assertTrue(logIn(login, ADMIN, ADMIN_PASSWORD));
        UserApp user = AppPreferences.loginUser.getPreference(prefs());
        assertEquals(ADMIN, user.getAccount());
        assertEquals(UtilMD5.MD5(ADMIN_PASSWORD), user.getPassword());
        // The seeded admin has a fixed user id, and its token is stored in two places that must
        // agree.
        assertEquals("c7ed646fa8864670889a085d8e5be4e6", user.getUserId());
        assertEquals(user.getToken(), AppPreferences.loginUserToken.getPreference(prefs()));
        assertTrue(AppPreferences.isAdmin(prefs()));
    }

    @Test
    public void expiredTokenIsRenewedSilently() throws Exception {
        assertTrue(logIn(start(ActivityLogin.class), ADMIN, ADMIN_PASSWORD));
        String oldToken = AppPreferences.loginUserToken.getPreference(prefs());
        // The restart drops every token but keeps the seeded admin, so the balance can load only
        // after a silent re-login.
        restartServer();

        ActivityScores scores = start(ActivityScores.class);
        // Waiting on both the balance text and a changed stored token shows the request succeeded
        // after renewal.
        await("the balance", () -> text(scores, R.id.tv_scores).equals("0 积分")
                && !oldToken.equals(AppPreferences.loginUserToken.getPreference(prefs())));
        assertNotEquals(oldToken, AppPreferences.loginUser.getPreference(prefs()).getToken());
        assertTrue(AppPreferences.isLoggedIn(prefs()));
    }

    @Test
    public void tokenThatCannotBeRenewedOpensLogin() throws Exception {
        register("reader01", "secret1", null);
        // the stand-in server forgets registered users on restart, so the re-login fails too
        restartServer();

        // With renewal impossible, the points screen opens login for a result with code 544.
        ActivityScores scores = start(ActivityScores.class);
        await("the login screen", () -> shadowOf(scores).peekNextStartedActivityForResult() != null);
        loginOpenedBy(scores);
    }
}
