/*
 * Runs tools.logging's stream capture under its test log collector. Each line printed to
 * System.out or System.err must become one log entry, at info or error, and both streams must be
 * restored afterward. A second test shows that a checked exception thrown by the superclass of a
 * ByteArrayOutputStream proxy passes through unchanged.
 */
package clojure.tools.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import clojure.java.api.Clojure;
import clojure.lang.IFn;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.junit.Test;

// tools.logging's log-stream buffer: the proxy form of clojure.tools.logging, driven by tools.logging itself.
public class LogStreamProxyTest
{
  static final IFn LOAD = Clojure.var("clojure.core", "load-string");

  @Test
  public void capturedLinesAreLoggedOneEntryEach() throws Exception
  {
    // out and err are bound before log-capture!, so the final identical? checks prove that
    // log-uncapture! put back the original streams.
    List<?> result = (List<?>) LOAD.invoke("(require '[clojure.tools.logging :as log] '[clojure.tools.logging.test :as lt])"
        + "(lt/with-log"
        + "  (let [out System/out err System/err]"
        + "    (log/log-capture! \"demo.captured\")"
        + "    (try"
        + "      (.println System/out \"first line\")"
        + "      (.println System/out \"second line\")"
        + "      (.println System/err \"failing line\")"
        + "      (finally (log/log-uncapture!)))"
        + "    [(binding [*ns* (the-ns 'clojure.tools.logging)] (get-proxy-class java.io.ByteArrayOutputStream))"
        + "     (mapv (juxt :logger-ns :level :message) (lt/the-log))"
        + "     (identical? out System/out) (identical? err System/err)]))");
    assertSame(Class.forName("clojure.tools.logging.proxy$java.io.ByteArrayOutputStream$ff19274a"), result.get(0));
    // The expected value is built in Clojure so equality follows Clojure's sequence rules; its
    // last two elements are the stream-restore checks.
    assertEquals(LOAD.invoke("[[[\"demo.captured\" :info \"first line\"] [\"demo.captured\" :info \"second line\"]"
        + "  [\"demo.captured\" :error \"failing line\"]] true true]"), result.subList(1, 4));
  }

  @Test(expected = UnsupportedEncodingException.class)
  public void checkedExceptionOfSuperclassPassesThrough() throws Exception
  {
    ByteArrayOutputStream buffer = (ByteArrayOutputStream) LOAD.invoke("(require 'clojure.tools.logging) (in-ns 'clojure.tools.logging)"
        + "(proxy [java.io.ByteArrayOutputStream] [])");
    // The proxy overrides nothing, so this runs ByteArrayOutputStream's own toString(String),
    // which throws for an unknown charset.
    buffer.toString("no-such-charset");
  }
}
