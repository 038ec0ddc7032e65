/*
 * Tests the profile screen against the stub server, editing through the base-class helpers that
 * tap a row, fill its dialog and wait for the matching toast. Each test first registers a fresh
 * user. Results are checked on screen and in the stored login user. For profile edits and the
 * password, the test also logs in again, so the values come back from the server. The
 * recommend-code test also checks that the code survives reopening the screen.
 */
package com.talretra.everydayenglish.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.dalvoro.util.UtilMD5;
import com.talretra.everydayenglish.R;
import com.talretra.everydayenglish.common.AppPreferences;
import com.talretra.everydayenglish.entity.UserApp;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile screen, reached from the points screen. */
public class ActivityAccountTest extends AccountTestBase {

    @Test
    public void eachFieldIsEditedAndSaved() {
        register("reader01", "secret1", null);
        ActivityScores scores = start(ActivityScores.class);
        click(scores, R.id.ll_info);
        // The profile screen is reached by tapping the info row on the points screen, and it shows
        // the registered account.
        ActivityAccount account = next(scores, ActivityAccount.class);
        assertEquals("reader01", text(account, R.id.tv_account));

        // Each pair is a row to tap and the text view that shows its value. Values and toasts are
        // matched to the pairs by index, so the three arrays must keep the same length and order.
        int[][] rows = {
                {R.id.ll_phone, R.id.tv_phone}, {R.id.ll_email, R.id.tv_email}, {R.id.ll_weixin, R.id.tv_weixin},
                {R.id.ll_qq, R.id.tv_qq}, {R.id.ll_name, R.id.tv_name}, {R.id.ll_nick, R.id.tv_nickName},
                {R.id.ll_address, R.id.tv_address}, {R.id.ll_postcode, R.id.tv_postcode},
        };
        String[] values = {"13800000000", "a@example.com", "wx01", "10001", "Li Lei", "Lei", "1 Road", "100000"};
        String[] toasts = {"修改手机号成功", "修改邮箱成功", "修改微信成功", "修改QQ号码成功", "修改姓名成功", "修改昵称成功",
                "修改收货地址成功", "修改收货邮编成功"};
        for (int i = 0; i < rows.length; i++) {
            edit(account, rows[i][0], values[i], toasts[i]);
            assertEquals(values[i], text(account, rows[i][1]));
        }
        // Before any new login, the locally stored user already carries the edited nickname.
        UserApp stored = AppPreferences.loginUser.getPreference(prefs());
        assertEquals("Lei", stored.getNickName());

        // the server kept them: a new login brings them back
        assertTrue(logIn(start(ActivityLogin.class), "reader01", "secret1"));
        // After the new login, these values come from the server's reply.
        UserApp user = AppPreferences.loginUser.getPreference(prefs());
        assertEquals("13800000000", user.getPhone());
        assertEquals("a@example.com", user.getEmail());
        assertEquals("wx01", user.getWeixin());
        assertEquals("10001", user.getQq());
        assertEquals("Li Lei", user.getName());
        assertEquals("Lei", user.getNickName());
        assertEquals("1 Road", user.getAddress());
        assertEquals("100000", user.getPostcode());
    }

    @Test
    public void passwordChangeChecksTheOldPassword() {
        register("reader01", "secret1", null);
        ActivityAccount account = start(ActivityAccount.class);
        // Each case is checked right after the tap without waiting, so the screen itself must
        // reject each one, the wrong old password included.
        String[][] cases = {
                // old, new, confirmation, expected toast
                {"", "secret2", "secret2", "请输入旧密码"},
                {"secret1", "secret2", "secret3", "两次输入的密码不一致"},
                {"secret1", "abc", "abc", "新密码不能小于6位"},
                {"secret1", "secret#2", "secret#2", "新密码只能包含字母和数字"},
                {"wrong11", "secret2", "secret2", "输入的旧密码错误 请重试"},
        };
        for (String[] c : cases) {
            changePassword(account, c[0], c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // The failed attempts leave the stored password, kept as an MD5 hash, unchanged.
        assertEquals(UtilMD5.MD5("secret1"), AppPreferences.loginUser.getPreference(prefs()).getPassword());

        changePassword(account, "secret1", "secret2", "secret2");
        awaitToast("修改密码成功");
        assertEquals(UtilMD5.MD5("secret2"), AppPreferences.loginUser.getPreference(prefs()).getPassword());
        // The server took the change too: the old password no longer logs in.
        assertFalse(logIn(start(ActivityLogin.class), "reader01", "secret1"));
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(logIn(start(ActivityLogin.class), "reader01", "secret2"));
    }

    @Test
    public void recommendCodeNeedsACompleteProfileAndIsAskedOnce() {
        register("reader01", "secret1", null);
        ActivityAccount account = start(ActivityAccount.class);
        // The get label shows while no code exists.
        assertEquals(View.VISIBLE, account.findViewById(R.id.tv_recommend_code_get).getVisibility());
        click(account, R.id.ll_recommend_code);
        // With an empty profile, the screen refuses the request.
        assertEquals("请先完善个人信息再申请", ShadowToast.getTextOfLatestToast());
        assertNull(AppPreferences.loginUser.getPreference(prefs()).getRecommendCode());

        completeProfile(account);
        click(account, R.id.ll_recommend_code);
        awaitToast("申请推荐码成功");
        String code = text(account, R.id.tv_recommend_code);
        // A granted code is six characters long, and the get label is then hidden.
        assertEquals(6, code.length());
        assertEquals(View.INVISIBLE, account.findViewById(R.id.tv_recommend_code_get).getVisibility());
        assertEquals(code, AppPreferences.loginUser.getPreference(prefs()).getRecommendCode());

        // A new screen instance reads the code from the stored user and still hides the get label.
        ActivityAccount reopened = start(ActivityAccount.class);
        assertEquals(code, text(reopened, R.id.tv_recommend_code));
        assertEquals(View.INVISIBLE, reopened.findViewById(R.id.tv_recommend_code_get).getVisibility());
    }

    private static void changePassword(ActivityAccount account, String old, String password, String confirmation) {
        click(account, R.id.ll_password);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_old)).setText(old);
        ((EditText) dialog.findViewById(R.id.et_new)).setText(password);
        ((EditText) dialog.findViewById(R.id.et_new_conf)).setText(confirmation);
        click(dialog.findViewById(R.id.tv_positive));
        // Closes the dialog in case the screen left it open after a rejected input, so each case
        // starts with a fresh one.
        dialog.dismiss();
    }
}
