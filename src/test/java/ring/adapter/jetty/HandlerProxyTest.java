/*
 * Builds Clojure proxies of Jetty's AbstractHandler in the ring.adapter.jetty namespace from a
 * string of method definitions. Each one is served on a local Jetty server on an OS-chosen port
 * and fetched over HttpURLConnection. One test checks the generated class name, checks that the
 * handler follows the server's start and stop, and checks that handle sees the target and query
 * parameters. The other shows that a proxy without a handle fn gets a 500 reply.
 */
package ring.adapter.jetty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import clojure.java.api.Clojure;
import clojure.lang.IFn;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Scanner;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.junit.Test;

// ring's Jetty handler: the proxy form of ring.adapter.jetty, served by a real Jetty 9.2 server.
public class HandlerProxyTest
{
  static final IFn LOAD = Clojure.var("clojure.core", "load-string");

  static AbstractHandler handler(String methods)
  {
    // methods is spliced raw into the proxy form, so it must be valid proxy method definitions or
    // empty.
    return (AbstractHandler) LOAD.invoke("(ns ring.adapter.jetty)"
        + "(proxy [org.eclipse.jetty.server.handler.AbstractHandler] [] " + methods + ")");
  }

  static HttpURLConnection get(Server server, String path) throws Exception
  {
    // The InetSocketAddress constructor gives the server one connector; its real port is known
    // only after start.
    int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    return (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
  }

  static Server serve(AbstractHandler handler) throws Exception
  {
    Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
    server.setHandler(handler);
    server.start();
    return server;
  }

  static String body(HttpURLConnection connection) throws Exception
  {
    try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8"))
    {
      // The \A delimiter matches only at the start of input, so next() returns the whole body; an
      // empty body would throw NoSuchElementException.
      return scanner.useDelimiter("\\A").next();
    }
  }

  @Test
  public void handleFnAnswersEachRequest() throws Exception
  {
    AbstractHandler handler = handler("(handle [target base-request request response]"
        + "  (.write (.getWriter response) (str target \" for \" (.getParameter request \"name\")))"
        + "  (.setHandled base-request true))");
    assertSame(Class.forName("ring.adapter.jetty.proxy$org.eclipse.jetty.server.handler.AbstractHandler$ff19274a"),
        handler.getClass());
    Server server = serve(handler);
    try
    {
      assertTrue(handler.isStarted());
      assertEquals("/first for ada", body(get(server, "/first?name=ada")));
      assertEquals("/second for alan", body(get(server, "/second?name=alan")));
    }
    finally
    {
      server.stop();
    }
    assertTrue(handler.isStopped());
  }

  @Test
  public void requestWithoutHandleFnGetsServerError() throws Exception
  {
    Server server = serve(handler(""));
    try
    {
      // Without a handle fn, the proxy's abstract handle throws UnsupportedOperationException,
      // which Jetty turns into a 500.
      assertEquals(500, get(server, "/").getResponseCode());
    }
    finally
    {
      server.stop();
    }
  }
}
