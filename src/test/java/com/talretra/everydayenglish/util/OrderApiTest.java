package com.talretra.everydayenglish.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import com.dalvoro.util.UtilMD5;
import com.talretra.everydayenglish.common.AppPreferences;
import com.talretra.everydayenglish.entity.HttpResult;
import com.talretra.everydayenglish.entity.PayOrder;
import com.talretra.everydayenglish.entity.UserApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The ad-free order and the admin order list through OrderApi against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OrderApiTest {
    private StubServer server;
    private final OrderApi orderApi = new OrderApi();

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

    @Test
    public void createdOrderStaysUnpaidUntilThePaymentNotice() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HttpResult created = orderApi.createOrder(context, "", "", "Driver:x,SDK:35,Name:y,Code:z,");
        PayOrder order = created.deSerialize(created.data, PayOrder.class);
        assertEquals("0.68", order.getAmount());
        assertEquals(order.getCreateTime() + 24 * 60 * 60 * 1000L, order.getDeadline().longValue());

        HttpResult queried = orderApi.queryOrder(order.getOrderId());
        assertFalse(queried.deSerialize(queried.data, PayOrder.class).isPayed());
        server.markPaid(order.getOrderId());
        queried = orderApi.queryOrder(order.getOrderId());
        assertTrue(queried.deSerialize(queried.data, PayOrder.class).isPayed());
    }

    @Test
    public void adminEndpointsRefuseANonAdminAndServeTheSeededAdmin() throws Exception {
        ScoresApi api = new ScoresApi();
        UserApp user = ScoresApiTest.registerAndLogin(api, "learner1", "secret1");
        orderApi.createOrder(RuntimeEnvironment.getApplication(), "", "", "");
        HttpResult refused = orderApi.getOrderList(user.getToken(), null, 1, 20, null);
        assertFalse(refused.flag);
        assertFalse(refused.isTokenInvalid());

        HttpResult login = api.login("admin", UtilMD5.MD5("admin123"));
        UserApp admin = login.deSerialize(login.data, UserApp.class);
        admin.setAccount("admin");
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("test", Context.MODE_PRIVATE);
        AppPreferences.loginUser.putPreference(prefs, admin);
        assertTrue(AppPreferences.isAdmin(prefs));
        assertEquals(1, orderApi.getOrderList(admin.getToken(), null, 1, 20, 0).list.length());
        assertEquals(0, orderApi.getOrderList(admin.getToken(), null, 1, 20, 1).list.length());
    }
}
