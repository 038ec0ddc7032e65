/*
 * Covers registration reached from the login screen, using the account test base for starting
 * screens, typing, clicking and reading preferences. A successful registration finishes with
 * RESULT_OK and leaves the new user logged in, with the password's MD5 stored. Invalid input, a
 * taken account or an unknown recommend code each stop at a toast, with the screen still open and
 * the stored login unchanged.
 */
package com.talretra.everydayenglish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.dalvoro.util.UtilMD5;
import com.talretra.everydayenglish.R;
import com.talretra.everydayenglish.common.AppPreferences;
import com.talretra.everydayenglish.entity.UserApp;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Registering from the login screen. */
public class ActivityRegisterTest extends AccountTestBase {

    @Test
    public void registerFromLoginScreenLogsTheNewUserIn() {
        // No recommend code is given here (null); the last test passes one that does not exist.
        ActivityRegister register = register("reader01", "secret1", null);

        assertTrue(register.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertTrue(AppPreferences.isLoggedIn(prefs()));
        UserApp user = AppPreferences.loginUser.getPreference(prefs());
        assertEquals("reader01", user.getAccount());
        // The stored password is the MD5 of the typed one.
        assertEquals(UtilMD5.MD5("secret1"), user.getPassword());
        // The token is kept both inside the user object and under its own preference, and the two
        // match.
        assertEquals(user.getToken(), AppPreferences.loginUserToken.getPreference(prefs()));
    }

    @Test
    public void inputRulesStopTheRequest() {
        ActivityLogin login = start(ActivityLogin.class);
        click(login, R.id.tv_register);
        ActivityRegister register = next(login, ActivityRegister.class);
        // Each row breaks one rule while the other fields stay valid, so the expected toast is
        // that rule's message. All rows reuse the same open screen.
        String[][] cases = {
                // account, password, confirmation, expected toast
                {"", "secret1", "secret1", "请输入注册账号"},
                {"abc", "secret1", "secret1", "账号不能小于6位"},
                {"reader#01", "secret1", "secret1", "账号只能包含字母和数字"},
                {"reader01", "abc", "abc", "密码不能小于6位"},
                {"reader01", "secret1", "secret2", "两次输入的密码不一致"},
                {"reader01", "secret#1", "secret#1", "密码只能包含字母和数字"},
        };
        for (String[] c : cases) {
            type(register, R.id.et_account, c[0]);
            type(register, R.id.et_password, c[1]);
            type(register, R.id.et_password_confirm, c[2]);
            click(register, R.id.tv_register);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            assertFalse(register.isFinishing());
        }
        // None of the rows logged anyone in.
        assertFalse(AppPreferences.isLoggedIn(prefs()));
    }

    @Test
    public void takenAccountIsMarkedWhileTypingAndRefusedOnSubmit() {
        // The first registration creates the account and logs it in.
        register("reader01", "secret1", null);

        ActivityLogin login = start(ActivityLogin.class);
        click(login, R.id.tv_register);
        ActivityRegister register = next(login, ActivityRegister.class);
        type(register, R.id.et_account, "reader01");
        // the check runs a second after the last keystroke
        EditText account = register.findViewById(R.id.et_account);
        // Index 2 of getCompoundDrawables is the right-hand drawable, where the mark appears.
        // await polls because the check is delayed.
        await("the warning mark", () -> account.getCompoundDrawables()[2] != null);
        assertEquals("账号已存在", ShadowToast.getTextOfLatestToast());

        ActivityRegister again = register("reader01", "other11", null);
        assertFalse(again.isFinishing());
        assertEquals("账号已存在", ShadowToast.getTextOfLatestToast());
        // The stored password is still the first registration's, so the refused attempt did not
        // replace the logged-in user.
        assertEquals(UtilMD5.MD5("secret1"), AppPreferences.loginUser.getPreference(prefs()).getPassword());
    }

    @Test
    public void unknownRecommendCodeIsRefusedAndOptionsFold() {
        ActivityLogin login = start(ActivityLogin.class);
        click(login, R.id.tv_register);
        ActivityRegister register = next(login, ActivityRegister.class);
        View options = register.findViewById(R.id.llc_option);
        // The optional section starts folded away, and tv_expand shows it.
        assertEquals(View.GONE, options.getVisibility());
        click(register, R.id.tv_expand);
        assertEquals(View.VISIBLE, options.getVisibility());

        ActivityRegister withCode = register("reader02", "secret1", "NOCODE");
        assertFalse(withCode.isFinishing());
        assertEquals("推荐码不存在", ShadowToast.getTextOfLatestToast());
        // No token is stored, because nobody was logged in before this refused attempt.
        assertNull(AppPreferences.loginUserToken.getPreference(prefs()));
    }
}
