/*
 * Starts a JDK HttpServer on a free loopback port and sets the server.url system property to its
 * address. The handler records each request's method, path, raw query, content type and body, so
 * the tests can check what AppAdminConnector and HttpServerConnector put on the wire. It answers
 * with the status and answer fields, which a test may change before it sends. @After clears the
 * property and stops the server.
 */
package com.dalvoro.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.talretra.everydayenglish.entity.HttpResult;
import com.talretra.everydayenglish.util.AppAdminConnector;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's connector against a small server on 127.0.0.1 that server.url points at.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpServerConnectorTest {

  private HttpServer server;
  private String method;
  private String path;
  private String query;
  private String body;
  private String contentType;
  /**
   * Default reply: status 200 and a JSON body with flag true.
   */
  private int status = 200;
  private String answer = "{\"flag\":true,\"message\":\"ok\"}";

  @Before
  public void startServer() throws IOException {
    // Port 0 lets the OS choose a free port, and backlog 0 takes the system default.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", new HttpHandler() {
      @Override
      public void handle(HttpExchange exchange) throws IOException {
        method = exchange.getRequestMethod();
        path = exchange.getRequestURI().getPath();
        // The raw query keeps its encoding, so the test sees "t+k" and not the decoded "t k".
        query = exchange.getRequestURI().getRawQuery();
        contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // Reads the whole request body before replying. A GET leaves body as "".
        for (int n; (n = in.read(buffer)) != -1; ) {
          read.write(buffer, 0, n);
        }
        body = read.toString("UTF-8");
        byte[] bytes = answer.getBytes("UTF-8");
        // The Content-Length is the UTF-8 byte count, which differs from the character count for
        // non-ASCII answers.
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
      }
    });
    server.start();
    // The trailing slash lets request paths such as app/getAllUser be appended directly.
    System.setProperty("server.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
  }

  @After
  public void stopServer() {
    System.clearProperty("server.url");
    server.stop(0);
  }

  @Test
  public void postSendsAFormBodyAndGetAQueryString() throws Exception {
    HttpResult result = new AppAdminConnector().getAllUsers(null, "每日一句", 2, 20);
    assertTrue(result.message, result.flag);
    assertEquals("POST", method);
    assertEquals("/app/getAllUser", path);
    assertTrue(contentType, contentType.startsWith("application/x-www-form-urlencoded"));
    // The null token is left out; the Chinese value arrives as UTF-8.
    assertEquals("appName=%E6%AF%8F%E6%97%A5%E4%B8%80%E5%8F%A5&page=2&pageSize=20", body);
    // substring(8) skips the eight characters of "appName=".
    assertEquals("每日一句", URLDecoder.decode(body.split("&")[0].substring(8), "UTF-8"));

    result = new AppAdminConnector().cleanMemoryCache("t k");
    assertTrue(result.flag);
    assertEquals("GET", method);
    assertEquals("/app/cleanMemoryCache", path);
    // The space in the token is encoded as "+".
    assertEquals("appId=YOUR_APP_ID&token=t+k", query);
    assertEquals("", body);
  }

  @Test
  public void answerOtherThan200ThrowsWithItsCodeAndBody() throws Exception {
    status = 503;
    answer = "busy";
    try {
      // The URL names another host, yet the path check below shows that this request reached the
      // local server.
      new HttpServerConnector().sendRequest("https://server.example/app/ad", "POST", "a=1");
      fail();
    } catch (HttpNetworkException e) {
      assertEquals("Request failed, response code = 503 busy", e.getMessage());
    }
    assertEquals("/app/ad", path);
    // Here the connector returns the shared FAILED instance instead of throwing.
    assertSame(HttpResult.FAILED, new AppAdminConnector().getAllUsers("t", "app", 1, 20));
  }
}
