package com.talretra.everydayenglish.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import com.dalvoro.net.HttpParam;
import com.dalvoro.util.UtilMD5;
import com.talretra.everydayenglish.common.AppPreferences;
import com.talretra.everydayenglish.entity.Feedback;
import com.talretra.everydayenglish.entity.HttpResult;
import com.talretra.everydayenglish.entity.ScoresApp;
import com.talretra.everydayenglish.entity.ScoresOrderApp;
import com.talretra.everydayenglish.entity.ScoresProductApp;
import com.talretra.everydayenglish.entity.ScoresRecordApp;
import com.talretra.everydayenglish.entity.UserApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** Accounts and points through ScoresApi, AccountUtil and FeedbackSender against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ScoresApiTest {
    static final String SIGNED_TODAY = "今天已领取 明天再来吧";

    private StubServer server;
    private final ScoresApi api = new ScoresApi();

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("server.url", "http://127.0.0.1:" + server.port() + "/");
    }

    @After
    public void stopServer() {
        System.clearProperty("server.url");
        server.stop();
    }

    static UserApp registerAndLogin(ScoresApi api, String account, String password) throws Exception {
        assertTrue(api.register(account, UtilMD5.MD5(password), "13800000000", null, "author-1").flag);
        HttpResult login = api.login(account, UtilMD5.MD5(password));
        assertTrue(login.message, login.flag);
        return login.deSerialize(login.data, UserApp.class);
    }

    private int balance(String token) throws Exception {
        HttpResult result = api.getUserScores(token);
        assertTrue(result.message, result.flag);
        ScoresApp scores = result.deSerialize(result.data, ScoresApp.class);
        return scores.getScoresSigned() + scores.getScoresPresent();
    }

    private String exchange(UserApp user, String productId) {
        HttpResult result = api.exchangeGift(user.getToken(), user.getUserId(), productId, "李雷", "13800000000", "北京市海淀区", "100080");
        return result.flag ? "ok" : result.message;
    }

    @Test
    public void userSignsSharesExchangesAndListsOrderAndRecords() throws Exception {
        assertTrue(api.checkAccountExists("learner1").flag);
        UserApp user = registerAndLogin(api, "learner1", "secret1");
        assertNotNull(user.getToken());
        assertEquals(32, user.getUserId().length());

        HttpResult offer = api.getSignRecord(user.getToken(), user.getUserId());
        assertEquals(10, offer.deSerialize(offer.data, ScoresRecordApp.class).getScores().intValue());
        HttpResult signed = api.signScores(user.getToken(), user.getUserId(), "device-1");
        assertEquals(10, signed.deSerialize(signed.data, ScoresApp.class).getScoresSigned().intValue());
        assertTrue(api.addShareScore(user.getToken(), user.getUserId(), "Driver:x,SDK:35,").flag);
        assertEquals(12, balance(user.getToken()));

        HttpResult products = api.fetchProducts(1, Integer.MAX_VALUE);
        List<ScoresProductApp> shelf = products.deSerialize(products.list, ScoresProductApp.class);
        assertEquals(3, shelf.size());
        ScoresProductApp notebook = shelf.get(2);
        assertEquals("p-notebook", notebook.getProductId());
        assertEquals("ok", exchange(user, notebook.getProductId()));
        assertEquals(2, balance(user.getToken()));

        HttpResult orders = api.fetchOrders(user.getToken(), 1, Integer.MAX_VALUE);
        List<ScoresOrderApp> orderList = orders.deSerialize(orders.list, ScoresOrderApp.class);
        assertEquals(1, orderList.size());
        assertEquals("英语笔记本", orderList.get(0).getProductName());
        assertEquals(0, orderList.get(0).getStatus().intValue());
        assertTrue(Long.parseLong(orderList.get(0).getCreateTime()) > 0);

        HttpResult records = api.getScoresRecords(user.getToken(), 1, 50);
        List<ScoresRecordApp> history = records.deSerialize(records.list, ScoresRecordApp.class);
        assertEquals(Arrays.asList(3, 6, 1), Arrays.asList(history.get(0).getType(), history.get(1).getType(), history.get(2).getType()));
        assertEquals(-10, history.get(0).getScores().intValue());
        assertEquals(orderList.get(0).getOrderId(), history.get(0).getOrderId());
        assertEquals(0, api.getScoresRecords(user.getToken(), 2, 50).list.length());
    }

    @Test
    public void takenAccountIsRefused() throws Exception {
        registerAndLogin(api, "learner1", "secret1");
        HttpResult check = api.checkAccountExists("LEARNER1");
        assertFalse(check.flag);
        assertEquals("账号已存在", check.message);
        assertFalse(api.register("learner1", UtilMD5.MD5("other22"), null, null, null).flag);
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        registerAndLogin(api, "learner1", "secret1");
        HttpResult login = api.login("learner1", UtilMD5.MD5("secret2"));
        assertFalse(login.flag);
        assertFalse(login.isTokenInvalid());
        assertEquals("账号或密码错误", login.message);
    }

    @Test
    public void secondSignInTheSameDayIsRefused() throws Exception {
        UserApp user = registerAndLogin(api, "learner1", "secret1");
        assertTrue(api.signScores(user.getToken(), user.getUserId(), "device-1").flag);
        assertEquals(SIGNED_TODAY, api.signScores(user.getToken(), user.getUserId(), "device-1").message);
        assertEquals(SIGNED_TODAY, api.getSignRecord(user.getToken(), user.getUserId()).message);
        assertEquals(10, balance(user.getToken()));
    }

    @Test
    public void shareRewardStopsAtTheDailyCap() throws Exception {
        UserApp user = registerAndLogin(api, "learner1", "secret1");
        for (int i = 0; i < 20; i++) {
            assertTrue(api.addShareScore(user.getToken(), user.getUserId(), "fp").flag);
        }
        assertFalse(api.addShareScore(user.getToken(), user.getUserId(), "fp").flag);
        assertEquals(40, balance(user.getToken()));
    }

    @Test
    public void exchangeIsRefusedForTooFewScoresAndWhenOutOfStock() throws Exception {
        UserApp first = registerAndLogin(api, "learner1", "secret1");
        UserApp second = registerAndLogin(api, "learner2", "secret2");
        api.signScores(first.getToken(), first.getUserId(), "device-1");
        api.signScores(second.getToken(), second.getUserId(), "device-2");

        assertEquals("积分不足", exchange(first, "p-book"));
        assertEquals("ok", exchange(first, "p-notebook"));
        assertEquals("库存不足", exchange(second, "p-notebook"));
        assertEquals(10, balance(second.getToken()));
        assertEquals(0, api.fetchOrders(second.getToken(), 1, 20).list.length());
    }

    @Test
    public void expiredTokenIsRenewedBySilentReLogin() throws Exception {
        UserApp user = registerAndLogin(api, "learner1", "secret1");
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("test", Context.MODE_PRIVATE);
        user.setAccount("learner1");
        user.setPassword(UtilMD5.MD5("secret1"));
        AppPreferences.loginUser.putPreference(prefs, user);
        AppPreferences.loginUserToken.putPreference(prefs, "expired-token");

        assertTrue(api.getUserScores("expired-token").isTokenInvalid());
        UserApp renewed = api.refreshLogin(prefs);
        assertNotNull(renewed);
        String token = AppPreferences.loginUserToken.getPreference(prefs);
        assertNotEquals("expired-token", token);
        assertEquals(token, AppPreferences.loginUser.getPreference(prefs).getToken());
        assertTrue(AppPreferences.isLoggedIn(prefs));
        assertTrue(api.getUserScores(token).flag);
    }

    @Test
    public void passwordChangeNeedsTheOldPassword() throws Exception {
        UserApp user = registerAndLogin(api, "learner1", "secret1");
        List<HttpParam> wrongOld = Arrays.asList(new HttpParam("password", UtilMD5.MD5("nope12")),
                new HttpParam("newPassword", UtilMD5.MD5("secret9")), new HttpParam("token", user.getToken()));
        assertFalse(api.postUserUpdate(wrongOld).flag);
        List<HttpParam> change = Arrays.asList(new HttpParam("password", UtilMD5.MD5("secret1")),
                new HttpParam("newPassword", UtilMD5.MD5("secret9")), new HttpParam("token", user.getToken()));
        assertTrue(api.postUserUpdate(change).flag);
        assertFalse(api.login("learner1", UtilMD5.MD5("secret1")).flag);
        assertTrue(api.login("learner1", UtilMD5.MD5("secret9")).flag);
    }

    @Test
    public void recommendCodeNeedsACompleteProfileAndRewardsTheReferrer() throws Exception {
        UserApp user = registerAndLogin(api, "learner1", "secret1");
        assertEquals("请先完善个人信息再申请", api.applyRecommendCode(user.getToken(), user.getUserId(), "author-1").message);
        for (String field : new String[]{"phone", "email", "qq", "name", "address"}) {
            assertTrue(api.postUserUpdate(Arrays.asList(new HttpParam(field, "x1"), new HttpParam("token", user.getToken()))).flag);
        }
        HttpResult applied = api.applyRecommendCode(user.getToken(), user.getUserId(), "author-1");
        String code = applied.data.optString("recommendCode");
        assertFalse(code.isEmpty());

        assertTrue(api.register("learner2", UtilMD5.MD5("secret2"), null, code, "author-2").flag);
        assertEquals(50, balance(user.getToken()));
    }

    @Test
    public void deletedAccountLosesTokenAndLoginAndItsNoteReachesTheAdmin() throws Exception {
        UserApp user = registerAndLogin(api, "learner1", "secret1");
        assertTrue(new AccountUtil().deleteAccount(user.getToken(), user.getUserId(), "不用了").flag);
        new FeedbackSender().sendFeedback(RuntimeEnvironment.getApplication(), "账号注销", "不用了", "");

        assertTrue(api.getUserScores(user.getToken()).isTokenInvalid());
        assertFalse(api.login("learner1", UtilMD5.MD5("secret1")).flag);
        HttpResult admin = api.login("admin", UtilMD5.MD5("admin123"));
        HttpResult feedback = new AppAdminConnector().getFeedbackList(admin.data.optString("token"), null, 1, 20);
        assertEquals("不用了", feedback.deSerialize(feedback.list, Feedback.class).get(0).getSuggest());
    }
}
