/*
 * Builds a Clojure proxy that extends Apache's pooling async connection manager and implements
 * ReuseableAsyncConnectionManager. It checks that the generated class has the expected name and
 * keeps the pool limits set on it. It then sends real requests through it, using HttpAsyncClient
 * and a local JDK HTTP server. Two GETs run one after the other through the same pool, and the
 * final pool stats show that no connection is still leased.
 */
package clj_http.conn_mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import clojure.java.api.Clojure;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.nio.client.CloseableHttpAsyncClient;
import org.apache.http.impl.nio.client.HttpAsyncClients;
import org.apache.http.impl.nio.conn.PoolingNHttpClientConnectionManager;
import org.apache.http.pool.PoolStats;
import org.apache.http.util.EntityUtils;
import org.junit.Test;

// clj-http's reusable async connection manager: the proxy form of clj-http.conn-mgr, pooling a real HttpAsyncClient.
public class ConnectionManagerProxyTest
{
  @Test
  public void clientSendsRequestsThroughPooledManager() throws Exception
  {
    // The ns form makes load-string evaluate the proxy inside clj-http.conn-mgr, so the generated
    // class lands in that package; the reactor is passed to the superclass constructor.
    PoolingNHttpClientConnectionManager manager = (PoolingNHttpClientConnectionManager) Clojure.var("clojure.core", "load-string")
        .invoke("(ns clj-http.conn-mgr)"
            + "(proxy [org.apache.http.impl.nio.conn.PoolingNHttpClientConnectionManager clj_http.conn_mgr.ReuseableAsyncConnectionManager]"
            + "  [(org.apache.http.impl.nio.reactor.DefaultConnectingIOReactor.)])");
    // Clojure's proxy builds this name from the namespace, superclass and interface, so renaming
    // any of them breaks the assertion.
    assertSame(Class.forName("clj_http.conn_mgr.proxy$org.apache.http.impl.nio.conn."
        + "PoolingNHttpClientConnectionManager$ReuseableAsyncConnectionManager$fff3515b"), manager.getClass());
    assertTrue(manager instanceof ReuseableAsyncConnectionManager);
    manager.setMaxTotal(7);
    manager.setDefaultMaxPerRoute(3);
    assertEquals(7, manager.getMaxTotal());
    assertEquals(3, manager.getDefaultMaxPerRoute());

    // Port 0 lets the OS pick a free port; the handler echoes the path so each response can be
    // matched to its request.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      byte[] body = ("path " + exchange.getRequestURI().getPath()).getBytes("UTF-8");
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    CloseableHttpAsyncClient client = HttpAsyncClients.custom().setConnectionManager(manager).build();
    try
    {
      client.start();
      String base = "http://127.0.0.1:" + server.getAddress().getPort();
      for (String path : new String[] {"/first", "/second"})
      {
        // No callback is given; waiting at most 10 seconds on the Future makes a stuck pool fail
        // the test instead of hanging it.
        HttpResponse response = client.execute(new HttpGet(base + path), null).get(10, TimeUnit.SECONDS);
        assertEquals(200, response.getStatusLine().getStatusCode());
        assertEquals("path " + path, EntityUtils.toString(response.getEntity()));
      }
      // Both bodies are fully read by now, so the connection has gone back to the pool: none
      // leased and one available.
      PoolStats stats = manager.getTotalStats();
      assertEquals(0, stats.getLeased());
      assertEquals(1, stats.getAvailable());
    }
    finally
    {
      // Client and server are shut down in finally so that neither outlives a failed assertion.
      client.close();
      server.stop(0);
    }
  }
}
