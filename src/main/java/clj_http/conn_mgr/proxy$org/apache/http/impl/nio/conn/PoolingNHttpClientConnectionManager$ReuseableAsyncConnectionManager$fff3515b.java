/*
 * Subclasses the pooling non-blocking connection manager so that Clojure fns held in a name-keyed
 * map can replace its public methods one at a time, and marks it with the
 * ReuseableAsyncConnectionManager interface. Each override looks up its own method name in the
 * volatile map on every call. If it finds a fn, it passes this plus the arguments, with primitives
 * boxed, and converts the result back to the Java return type; otherwise it defers to the
 * superclass. The map starts null, so until __initClojureFnMappings runs every method behaves as
 * the plain superclass. Overrides of methods that declare checked exceptions send any throwable
 * through rethrow$ unchanged.
 */
package clj_http.conn_mgr.proxy$org.apache.http.impl.nio.conn;

import clj_http.conn_mgr.ReuseableAsyncConnectionManager;

import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.IProxy;
import clojure.lang.Numbers;
import clojure.lang.RT;

import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpHost;
import org.apache.http.concurrent.FutureCallback;
import org.apache.http.config.ConnectionConfig;
import org.apache.http.config.Registry;
import org.apache.http.conn.DnsResolver;
import org.apache.http.conn.SchemePortResolver;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.impl.nio.conn.PoolingNHttpClientConnectionManager;
import org.apache.http.nio.NHttpClientConnection;
import org.apache.http.nio.conn.NHttpConnectionFactory;
import org.apache.http.nio.reactor.ConnectingIOReactor;
import org.apache.http.nio.reactor.IOEventDispatch;
import org.apache.http.pool.PoolStats;
import org.apache.http.protocol.HttpContext;

/**
 * Clojure proxy: each method calls the fn mapped under its name, or the superclass method when none is mapped.
 */
public class PoolingNHttpClientConnectionManager$ReuseableAsyncConnectionManager$fff3515b
  extends PoolingNHttpClientConnectionManager
  implements IProxy, ReuseableAsyncConnectionManager
{
  /**
   * Maps a method name to an IFn. It is volatile so a map installed or replaced on one thread is
   * seen by the next lookup on any other thread, without locking. It stays null until set; RT.get
   * on null yields null, which selects the superclass path.
   */
  private volatile IPersistentMap __clojureFnMap;
  
  /**
   * Every constructor only forwards its arguments to the matching superclass constructor. The fn
   * map stays null, so the instance acts as a plain pooling manager until mappings are installed.
   */
  public PoolingNHttpClientConnectionManager$ReuseableAsyncConnectionManager$fff3515b(ConnectingIOReactor reactor, NHttpConnectionFactory connFactory, Registry registry)
  {
    super(reactor, connFactory, registry);
  }
  
  public PoolingNHttpClientConnectionManager$ReuseableAsyncConnectionManager$fff3515b(ConnectingIOReactor reactor, NHttpConnectionFactory connFactory)
  {
    super(reactor, connFactory);
  }
  
  public PoolingNHttpClientConnectionManager$ReuseableAsyncConnectionManager$fff3515b(ConnectingIOReactor reactor, NHttpConnectionFactory connFactory, DnsResolver dnsResolver)
  {
    super(reactor, connFactory, dnsResolver);
  }
  
  public PoolingNHttpClientConnectionManager$ReuseableAsyncConnectionManager$fff3515b(ConnectingIOReactor reactor, Registry registry)
  {
    super(reactor, registry);
  }
  
  public PoolingNHttpClientConnectionManager$ReuseableAsyncConnectionManager$fff3515b(ConnectingIOReactor reactor)
  {
    super(reactor);
  }
  
  public PoolingNHttpClientConnectionManager$ReuseableAsyncConnectionManager$fff3515b(ConnectingIOReactor reactor, NHttpConnectionFactory connFactory, Registry registry, SchemePortResolver schemePortResolver, DnsResolver dnsResolver, long timeToLive, TimeUnit timeUnit)
  {
    super(reactor, connFactory, registry, schemePortResolver, dnsResolver, timeToLive, timeUnit);
  }
  
  public PoolingNHttpClientConnectionManager$ReuseableAsyncConnectionManager$fff3515b(ConnectingIOReactor reactor, NHttpConnectionFactory connFactory, Registry registry, DnsResolver dnsResolver)
  {
    super(reactor, connFactory, registry, dnsResolver);
  }
  
  public void __initClojureFnMappings(IPersistentMap mappings)
  {
    // Replaces the whole map, so entries from any earlier map are dropped.
    this.__clojureFnMap = mappings;
  }
  
  public void __updateClojureFnMappings(IPersistentMap mappings)
  {
    // Merges by cons, so each key in mappings overwrites the same key and other keys stay; for
    // example, {a f, b g} updated with {b h} gives {a f, b h}. Because cons is called on the
    // current map, __initClojureFnMappings must have run first.
    this.__clojureFnMap = ((IPersistentMap)this.__clojureFnMap.cons(mappings));
  }
  
  public IPersistentMap __getClojureFnMappings()
  {
    return this.__clojureFnMap;
  }
  
  public void closeIdleConnections(long idleTime, TimeUnit timeUnit)
  {
    // The lookup runs on every call, so a remapping takes effect at the next call. Numbers.num
    // boxes idleTime into a Long for the fn.
    Object fn = RT.get(this.__clojureFnMap, "closeIdleConnections");
    if (fn != null) {
      ((IFn)fn).invoke(this, Numbers.num(idleTime), timeUnit);
    } else {
      super.closeIdleConnections(idleTime, timeUnit);
    }
  }
  
  public void releaseConnection(NHttpClientConnection connection, Object state, long keepAlive, TimeUnit timeUnit)
  {
    // The connection and state reach the fn as they are, and keepAlive is boxed to a Long; with a
    // fn mapped, the superclass release does not run at all.
    Object fn = RT.get(this.__clojureFnMap, "releaseConnection");
    if (fn != null) {
      ((IFn)fn).invoke(this, connection, state, Numbers.num(keepAlive), timeUnit);
    } else {
      super.releaseConnection(connection, state, keepAlive, timeUnit);
    }
  }
  
  public String toString()
  {
    Object fn = RT.get(this.__clojureFnMap, "toString");
    // The fn must return a String or nil; any other type fails the cast with ClassCastException.
    return fn != null ? (String)((IFn)fn).invoke(this) : super.toString();
  }
  
  public boolean isRouteComplete(NHttpClientConnection connection)
  {
    Object fn = RT.get(this.__clojureFnMap, "isRouteComplete");
    // The fn must return a Boolean: nil reaches booleanValue as null and throws
    // NullPointerException, and any other type fails the cast.
    return fn != null ? ((Boolean)((IFn)fn).invoke(this, connection)).booleanValue() : super.isRouteComplete(connection);
  }
  
  public void shutdown()
  {
    try
    {
      // Both shutdown overloads look up the same key, so one fn serves both and must accept either
      // just this or this plus waitMs. A fn with only one of those arities throws ArityException
      // when the other overload is called.
      Object fn = RT.get(this.__clojureFnMap, "shutdown");
      if (fn != null) {
        ((IFn)fn).invoke(this);
      } else {
        super.shutdown();
      }
    }
    catch (Throwable undeclared)
    {
      // Anything thrown by the fn or the superclass is caught here and thrown again unchanged, so
      // checked exceptions pass through without being wrapped.
      throw rethrow$(undeclared);
    }
  }
  
  public void startRoute(NHttpClientConnection connection, HttpRoute route, HttpContext context)
  {
    try
    {
      Object fn = RT.get(this.__clojureFnMap, "startRoute");
      if (fn != null) {
        ((IFn)fn).invoke(this, connection, route, context);
      } else {
        super.startRoute(connection, route, context);
      }
    }
    catch (Throwable undeclared)
    {
      throw rethrow$(undeclared);
    }
  }
  
  public PoolStats getTotalStats()
  {
    Object fn = RT.get(this.__clojureFnMap, "getTotalStats");
    return fn != null ? (PoolStats)((IFn)fn).invoke(this) : super.getTotalStats();
  }
  
  public int getDefaultMaxPerRoute()
  {
    Object fn = RT.get(this.__clojureFnMap, "getDefaultMaxPerRoute");
    // Number.intValue narrows without a range check; for example, a fn returning the Long
    // 4294967297 yields 1 here.
    return fn != null ? ((Number)((IFn)fn).invoke(this)).intValue() : super.getDefaultMaxPerRoute();
  }
  
  public void setDefaultMaxPerRoute(int max)
  {
    Object fn = RT.get(this.__clojureFnMap, "setDefaultMaxPerRoute");
    if (fn != null) {
      ((IFn)fn).invoke(this, Integer.valueOf(max));
    } else {
      super.setDefaultMaxPerRoute(max);
    }
  }
  
  public void routeComplete(NHttpClientConnection connection, HttpRoute route, HttpContext context)
  {
    Object fn = RT.get(this.__clojureFnMap, "routeComplete");
    if (fn != null) {
      ((IFn)fn).invoke(this, connection, route, context);
    } else {
      super.routeComplete(connection, route, context);
    }
  }
  
  public ConnectionConfig getConnectionConfig(HttpHost host)
  {
    Object fn = RT.get(this.__clojureFnMap, "getConnectionConfig");
    return fn != null ? (ConnectionConfig)((IFn)fn).invoke(this, host) : super.getConnectionConfig(host);
  }
  
  public void closeExpiredConnections()
  {
    Object fn = RT.get(this.__clojureFnMap, "closeExpiredConnections");
    if (fn != null) {
      ((IFn)fn).invoke(this);
    } else {
      super.closeExpiredConnections();
    }
  }
  
  public void setMaxPerRoute(HttpRoute route, int max)
  {
    Object fn = RT.get(this.__clojureFnMap, "setMaxPerRoute");
    if (fn != null) {
      ((IFn)fn).invoke(this, route, Integer.valueOf(max));
    } else {
      super.setMaxPerRoute(route, max);
    }
  }
  
  public Object clone()
  {
    try
    {
      Object fn = RT.get(this.__clojureFnMap, "clone");
      // A mapped fn's result is returned as is, with no cast. With no fn, super.clone runs, and
      // whatever it throws leaves through the catch below unchanged.
      return fn != null ? ((IFn)fn).invoke(this) : super.clone();
    }
    catch (Throwable undeclared)
    {
      throw rethrow$(undeclared);
    }
  }
  
  public void shutdown(long waitMs)
  {
    try
    {
      Object fn = RT.get(this.__clojureFnMap, "shutdown");
      // Uses the same key as the no-argument shutdown; waitMs is boxed to a Long, so the fn sees
      // two arguments besides this.
      if (fn != null) {
        ((IFn)fn).invoke(this, Numbers.num(waitMs));
      } else {
        super.shutdown(waitMs);
      }
    }
    catch (Throwable undeclared)
    {
      throw rethrow$(undeclared);
    }
  }
  
  public ConnectionConfig getDefaultConnectionConfig()
  {
    Object fn = RT.get(this.__clojureFnMap, "getDefaultConnectionConfig");
    return fn != null ? (ConnectionConfig)((IFn)fn).invoke(this) : super.getDefaultConnectionConfig();
  }
  
  public Future requestConnection(HttpRoute route, Object state, long connectTimeout, long leaseTimeout, TimeUnit timeUnit, FutureCallback callback)
  {
    Object fn = RT.get(this.__clojureFnMap, "requestConnection");
    // Both timeouts are boxed to Longs and share the single timeUnit, and the callback is handed
    // to the fn as is. The fn must return a Future or nil, or the cast fails.
    return fn != null ? (Future)((IFn)fn).invoke(this, route, state, Numbers.num(connectTimeout), Numbers.num(leaseTimeout), timeUnit, callback) : super.requestConnection(route, state, connectTimeout, leaseTimeout, timeUnit, callback);
  }
  
  public Set getRoutes()
  {
    Object fn = RT.get(this.__clojureFnMap, "getRoutes");
    return fn != null ? (Set)((IFn)fn).invoke(this) : super.getRoutes();
  }
  
  public int hashCode()
  {
    Object fn = RT.get(this.__clojureFnMap, "hashCode");
    // hashCode and equals are looked up separately. If only one is mapped, the other keeps
    // superclass behaviour, and hashed collections rely on the two agreeing.
    return fn != null ? ((Number)((IFn)fn).invoke(this)).intValue() : super.hashCode();
  }
  
  public int getMaxTotal()
  {
    Object fn = RT.get(this.__clojureFnMap, "getMaxTotal");
    return fn != null ? ((Number)((IFn)fn).invoke(this)).intValue() : super.getMaxTotal();
  }
  
  public PoolStats getStats(HttpRoute route)
  {
    Object fn = RT.get(this.__clojureFnMap, "getStats");
    return fn != null ? (PoolStats)((IFn)fn).invoke(this, route) : super.getStats(route);
  }
  
  public void setDefaultConnectionConfig(ConnectionConfig config)
  {
    Object fn = RT.get(this.__clojureFnMap, "setDefaultConnectionConfig");
    if (fn != null) {
      ((IFn)fn).invoke(this, config);
    } else {
      super.setDefaultConnectionConfig(config);
    }
  }
  
  public void validatePendingRequests()
  {
    Object fn = RT.get(this.__clojureFnMap, "validatePendingRequests");
    if (fn != null) {
      ((IFn)fn).invoke(this);
    } else {
      super.validatePendingRequests();
    }
  }
  
  public void upgrade(NHttpClientConnection connection, HttpRoute route, HttpContext context)
  {
    try
    {
      Object fn = RT.get(this.__clojureFnMap, "upgrade");
      if (fn != null) {
        ((IFn)fn).invoke(this, connection, route, context);
      } else {
        super.upgrade(connection, route, context);
      }
    }
    catch (Throwable undeclared)
    {
      throw rethrow$(undeclared);
    }
  }
  
  public void setMaxTotal(int max)
  {
    Object fn = RT.get(this.__clojureFnMap, "setMaxTotal");
    if (fn != null) {
      ((IFn)fn).invoke(this, Integer.valueOf(max));
    } else {
      super.setMaxTotal(max);
    }
  }
  
  public boolean equals(Object other)
  {
    Object fn = RT.get(this.__clojureFnMap, "equals");
    // Same Boolean rule as isRouteComplete: a nil or non-Boolean result throws instead of counting
    // as false.
    return fn != null ? ((Boolean)((IFn)fn).invoke(this, other)).booleanValue() : super.equals(other);
  }
  
  public void execute(IOEventDispatch dispatch)
  {
    try
    {
      Object fn = RT.get(this.__clojureFnMap, "execute");
      // The dispatch object reaches the fn unchanged; with a fn mapped, the superclass execute is
      // never called, so the fn takes over that call completely.
      if (fn != null) {
        ((IFn)fn).invoke(this, dispatch);
      } else {
        super.execute(dispatch);
      }
    }
    catch (Throwable undeclared)
    {
      throw rethrow$(undeclared);
    }
  }
  
  public int getMaxPerRoute(HttpRoute route)
  {
    Object fn = RT.get(this.__clojureFnMap, "getMaxPerRoute");
    // The route-specific limit narrows the same way as getDefaultMaxPerRoute, so a fn result
    // outside int range wraps silently.
    return fn != null ? ((Number)((IFn)fn).invoke(this, route)).intValue() : super.getMaxPerRoute(route);
  }
  
  public void setConnectionConfig(HttpHost host, ConnectionConfig config)
  {
    Object fn = RT.get(this.__clojureFnMap, "setConnectionConfig");
    if (fn != null) {
      ((IFn)fn).invoke(this, host, config);
    } else {
      super.setConnectionConfig(host, config);
    }
  }
  
  // Rethrows any throwable, checked ones included, without declaring it
  private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
  {
    // The cast to T is erased, so nothing is checked at runtime and thrown leaves as itself. The
    // RuntimeException return type only lets callers write throw rethrow$(...) so the compiler
    // sees every path end.
    throw (T) thrown;
  }
}
