/*
 * Makes a Jetty AbstractHandler into a Clojure proxy. Each overridden handler method looks for a
 * Clojure function stored under its own name in __clojureFnMap and, if one is found, calls it with
 * the handler followed by the Java arguments. Without a mapped function, each method falls back to
 * the inherited behaviour, except handle, which has nothing to inherit and throws
 * UnsupportedOperationException. __initClojureFnMappings sets the map and
 * __updateClojureFnMappings extends it; the volatile field lets request and lifecycle threads see
 * each new map. Primitive arguments are boxed on the way in and results are cast or unboxed on the
 * way out.
 */
package ring.adapter.jetty.proxy$org.eclipse.jetty.server.handler;

import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.IProxy;
import clojure.lang.Numbers;
import clojure.lang.RT;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.jetty.util.component.Container;
import org.eclipse.jetty.util.component.LifeCycle;

public class AbstractHandler$ff19274a extends AbstractHandler implements IProxy
{

  /**
   * Replaces the whole map at once, rather than merging with the entries already held.
   */
  public void __initClojureFnMappings(IPersistentMap map)
  {
    __clojureFnMap = map;
  }

  public void __updateClojureFnMappings(IPersistentMap map)
  {
    // Calls cons on the current map, so __initClojureFnMappings must have set it first. The new
    // persistent map replaces the field, and a map obtained earlier from __getClojureFnMappings
    // keeps its old entries.
    __clojureFnMap = (IPersistentMap) __clojureFnMap.cons(map);
  }

  public IPersistentMap __getClojureFnMappings()
  {
    return __clojureFnMap;
  }

  public boolean isManaged(Object bean)
  {
    Object fn = RT.get(__clojureFnMap, "isManaged");
    // A mapped function must return a Boolean: a nil result makes the unboxing throw
    // NullPointerException, and any other type throws ClassCastException. The same holds for each
    // boolean method below.
    return fn != null ? ((Boolean) ((IFn) fn).invoke(this, bean)).booleanValue() : super.isManaged(bean);
  }

  public boolean isStopping()
  {
    Object fn = RT.get(__clojureFnMap, "isStopping");
    return fn != null
        ? ((Boolean) ((IFn) fn).invoke(this)).booleanValue()
        : super.isStopping();
  }

  public void stop(LifeCycle lifeCycle)
  {
    try
    {
      // The try block lets any throwable from the mapped function or the inherited stop leave
      // through rethrow$ unchanged, checked exceptions included, instead of being wrapped.
      Object fn = RT.get(__clojureFnMap, "stop");
      if (fn != null)
        ((IFn) fn).invoke(this, lifeCycle);
      else
        super.stop(lifeCycle);
    }
    catch (Throwable undeclared)
    {
      throw rethrow$(undeclared);
    }
  }

  public void dump(Appendable out)
  {
    try
    {
      // dump(Appendable), dump(Appendable, String) and dump() all read the "dump" key, so one
      // function receives 2, 3 or 1 arguments and must return a String when given only the
      // handler.
      Object fn = RT.get(__clojureFnMap, "dump");
      if (fn != null)
        ((IFn) fn).invoke(this, out);
      else
        super.dump(out);
    }
    catch (Throwable undeclared)
    {
      throw rethrow$(undeclared);
    }
  }

  public void start(LifeCycle lifeCycle)
  {
    try
    {
      Object fn = RT.get(__clojureFnMap, "start");
      if (fn != null)
        ((IFn) fn).invoke(this, lifeCycle);
      else
        super.start(lifeCycle);
    }
    catch (Throwable undeclared)
    {
      throw rethrow$(undeclared);
    }
  }

  public Object getBean(Class type)
  {
    Object fn = RT.get(__clojureFnMap, "getBean");
    // The mapped result is returned without a cast, so the caller gets whatever object the
    // function produced, whether or not it is an instance of type.
    return fn != null
        ? ((IFn) fn).invoke(this, type)
        : super.getBean(type);
  }

  public String toString()
  {
    Object fn = RT.get(__clojureFnMap, "toString");
    return fn != null ? (String) ((IFn) fn).invoke(this) : super.toString();
  }

  public void removeLifeCycleListener(LifeCycle.Listener listener)
  {
    Object fn = RT.get(__clojureFnMap, "removeLifeCycleListener");
    if (fn != null)
      ((IFn) fn).invoke(this, listener);
    else
      super.removeLifeCycleListener(listener);
  }

  public long getStopTimeout()
  {
    Object fn = RT.get(__clojureFnMap, "getStopTimeout");
    // The result is narrowed with Number.longValue, so any numeric type is accepted; for example,
    // a returned 2.9 gives 2.
    return fn != null
        ? ((Number) ((IFn) fn).invoke(this)).longValue()
        : super.getStopTimeout();
  }

  public void addEventListener(Container.Listener listener)
  {
    Object fn = RT.get(__clojureFnMap, "addEventListener");
    if (fn != null)
      ((IFn) fn).invoke(this, listener);
    else
      super.addEventListener(listener);
  }

  public Server getServer()
  {
    Object fn = RT.get(__clojureFnMap, "getServer");
    return fn != null ? (Server) ((IFn) fn).invoke(this) : super.getServer();
  }

  public void updateBean(Object oldBean, Object newBean)
  {
    Object fn = RT.get(__clojureFnMap, "updateBean");
    if (fn != null)
      ((IFn) fn).invoke(this, oldBean, newBean);
    else
      super.updateBean(oldBean, newBean);
  }

  public boolean addBean(Object bean, boolean managed)
  {
    Object fn = RT.get(__clojureFnMap, "addBean");
    // Shares the "addBean" key with addBean(Object), so the function receives two arguments from
    // that overload and three from this one, with managed boxed as a Boolean.
    return fn != null
        ? ((Boolean) ((IFn) fn).invoke(this, bean, Boolean.valueOf(managed))).booleanValue()
        : super.addBean(bean, managed);
  }

  public void doStop()
  {
    try
    {
      // A mapped doStop runs instead of the inherited one, not in addition to it, so whatever the
      // inherited doStop does is skipped; doStart below behaves the same way.
      Object fn = RT.get(__clojureFnMap, "doStop");
      if (fn != null)
        ((IFn) fn).invoke(this);
      else
        super.doStop();
    }
    catch (Throwable undeclared)
    {
      throw rethrow$(undeclared);
    }
  }

  public boolean contains(Object bean)
  {
    Object fn = RT.get(__clojureFnMap, "contains");
    return fn != null
        ? ((Boolean) ((IFn) fn).invoke(this, bean)).booleanValue()
        : super.contains(bean);
  }

  public void manage(Object bean)
  {
    Object fn = RT.get(__clojureFnMap, "manage");
    if (fn != null)
      ((IFn) fn).invoke(this, bean);
    else
      super.manage(bean);
  }

  public Object clone()
  {
    try
    {
      Object fn = RT.get(__clojureFnMap, "clone");
      return fn != null ? ((IFn) fn).invoke(this) : super.clone();
    }
    catch (Throwable undeclared)
    {
      throw rethrow$(undeclared);
    }
  }

  public boolean isRunning()
  {
    Object fn = RT.get(__clojureFnMap, "isRunning");
    return fn != null
        ? ((Boolean) ((IFn) fn).invoke(this)).booleanValue()
        : super.isRunning();
  }

  public void destroy()
  {
    Object fn = RT.get(__clojureFnMap, "destroy");
    if (fn != null)
      ((IFn) fn).invoke(this);
    else
      super.destroy();
  }

  public void removeBeans()
  {
    Object fn = RT.get(__clojureFnMap, "removeBeans");
    if (fn != null)
      ((IFn) fn).invoke(this);
    else
      super.removeBeans();
  }

  public boolean isFailed()
  {
    Object fn = RT.get(__clojureFnMap, "isFailed");
    return fn != null
        ? ((Boolean) ((IFn) fn).invoke(this)).booleanValue()
        : super.isFailed();
  }

  public void addManaged(LifeCycle lifeCycle)
  {
    Object fn = RT.get(__clojureFnMap, "addManaged");
    if (fn != null)
      ((IFn) fn).invoke(this, lifeCycle);
    else
      super.addManaged(lifeCycle);
  }

  public int hashCode()
  {
    Object fn = RT.get(__clojureFnMap, "hashCode");
    return fn != null ? ((Number) ((IFn) fn).invoke(this)).intValue() : super.hashCode();
  }

  public void addLifeCycleListener(LifeCycle.Listener listener)
  {
    Object fn = RT.get(__clojureFnMap, "addLifeCycleListener");
    if (fn != null)
      ((IFn) fn).invoke(this, listener);
    else
      super.addLifeCycleListener(listener);
  }

  public void updateBeans(Object[] oldBeans, Object[] newBeans)
  {
    Object fn = RT.get(__clojureFnMap, "updateBeans");
    if (fn != null)
      ((IFn) fn).invoke(this, oldBeans, newBeans);
    else
      super.updateBeans(oldBeans, newBeans);
  }

  public boolean isStarted()
  {
    Object fn = RT.get(__clojureFnMap, "isStarted");
    return fn != null
        ? ((Boolean) ((IFn) fn).invoke(this)).booleanValue()
        : super.isStarted();
  }

  public Collection getBeans(Class type)
  {
    Object fn = RT.get(__clojureFnMap, "getBeans");
    // getBeans() and getBeans(Class) share one key, so the function sees either the handler alone
    // or the handler plus the class; its result must be a Collection.
    return fn != null ? (Collection) ((IFn) fn).invoke(this, type) : super.getBeans(type);
  }

  public void dumpBeans(Appendable out, String indent, Collection[] collections)
  {
    try
    {
      Object fn = RT.get(__clojureFnMap, "dumpBeans");
      if (fn != null)
        ((IFn) fn).invoke(this, out, indent, collections);
      else
        super.dumpBeans(out, indent, collections);
    }
    catch (Throwable undeclared)
    {
      throw rethrow$(undeclared);
    }
  }

  public void dump(Appendable out, String indent)
  {
    try
    {
      Object fn = RT.get(__clojureFnMap, "dump");
      if (fn != null)
        ((IFn) fn).invoke(this, out, indent);
      else
        super.dump(out, indent);
    }
    catch (Throwable undeclared)
    {
      throw rethrow$(undeclared);
    }
  }

  public boolean addBean(Object bean)
  {
    Object fn = RT.get(__clojureFnMap, "addBean");
    return fn != null
        ? ((Boolean) ((IFn) fn).invoke(this, bean)).booleanValue()
        : super.addBean(bean);
  }

  public Collection getBeans()
  {
    Object fn = RT.get(__clojureFnMap, "getBeans");
    return fn != null ? (Collection) ((IFn) fn).invoke(this) : super.getBeans();
  }

  public boolean isStopped()
  {
    Object fn = RT.get(__clojureFnMap, "isStopped");
    return fn != null
        ? ((Boolean) ((IFn) fn).invoke(this)).booleanValue()
        : super.isStopped();
  }

  public void dumpThis(Appendable out)
  {
    try
    {
      Object fn = RT.get(__clojureFnMap, "dumpThis");
      if (fn != null)
        ((IFn) fn).invoke(this, out);
      else
        super.dumpThis(out);
    }
    catch (Throwable undeclared)
    {
      throw rethrow$(undeclared);
    }
  }

  public boolean equals(Object other)
  {
    Object fn = RT.get(__clojureFnMap, "equals");
    // Hash-based collections holding the handler use both equals and hashCode, so a function
    // mapped for one of them usually needs a matching one for the other.
    return fn != null ? ((Boolean) ((IFn) fn).invoke(this, other)).booleanValue() : super.equals(other);
  }

  public void doStart()
  {
    try
    {
      Object fn = RT.get(__clojureFnMap, "doStart");
      if (fn != null)
        ((IFn) fn).invoke(this);
      else
        super.doStart();
    }
    catch (Throwable undeclared)
    {
      throw rethrow$(undeclared);
    }
  }

  public String dump()
  {
    Object fn = RT.get(__clojureFnMap, "dump");
    // The no-argument dump overload shares its key with the two that write to an Appendable; here
    // the result is cast to String.
    return fn != null ? (String) ((IFn) fn).invoke(this) : super.dump();
  }

  public void setServer(Server server)
  {
    Object fn = RT.get(__clojureFnMap, "setServer");
    if (fn != null)
      ((IFn) fn).invoke(this, server);
    else
      super.setServer(server);
  }

  public void dumpStdErr()
  {
    Object fn = RT.get(__clojureFnMap, "dumpStdErr");
    if (fn != null)
      ((IFn) fn).invoke(this);
    else
      super.dumpStdErr();
  }

  public boolean isStarting()
  {
    Object fn = RT.get(__clojureFnMap, "isStarting");
    return fn != null
        ? ((Boolean) ((IFn) fn).invoke(this)).booleanValue()
        : super.isStarting();
  }

  public void setBeans(Collection beans)
  {
    Object fn = RT.get(__clojureFnMap, "setBeans");
    if (fn != null)
      ((IFn) fn).invoke(this, beans);
    else
      super.setBeans(beans);
  }

  public boolean removeBean(Object bean)
  {
    Object fn = RT.get(__clojureFnMap, "removeBean");
    return fn != null
        ? ((Boolean) ((IFn) fn).invoke(this, bean)).booleanValue()
        : super.removeBean(bean);
  }

  public void removeEventListener(Container.Listener listener)
  {
    Object fn = RT.get(__clojureFnMap, "removeEventListener");
    if (fn != null)
      ((IFn) fn).invoke(this, listener);
    else
      super.removeEventListener(listener);
  }

  public void setStopTimeout(long stopTimeout)
  {
    Object fn = RT.get(__clojureFnMap, "setStopTimeout");
    // Numbers.num boxes the primitive stopTimeout before the call, so the function receives a
    // number object.
    if (fn != null)
      ((IFn) fn).invoke(this, Numbers.num(stopTimeout));
    else
      super.setStopTimeout(stopTimeout);
  }

  public String getState()
  {
    Object fn = RT.get(__clojureFnMap, "getState");
    return fn != null ? (String) ((IFn) fn).invoke(this) : super.getState();
  }

  public void unmanage(Object bean)
  {
    Object fn = RT.get(__clojureFnMap, "unmanage");
    if (fn != null)
      ((IFn) fn).invoke(this, bean);
    else
      super.unmanage(bean);
  }

  public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response)
  {
    Object fn = RT.get(__clojureFnMap, "handle");
    // There is no inherited handle body to fall back on, so a request reaching a handler without a
    // "handle" function fails here. The mapped function receives the target string, Jetty's base
    // Request, and the servlet request and response.
    if (fn != null)
      ((IFn) fn).invoke(this, target, baseRequest, request, response);
    else
      throw new UnsupportedOperationException("handle");
  }

  // Rethrows any throwable, checked ones included, without declaring it
  private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
  {
    // The erased cast rethrows the original throwable as is. The RuntimeException return type lets
    // callers write throw rethrow$(...), so each catch branch visibly ends.
    throw (T) thrown;
  }
  /**
   * Read on every dispatch and written only by the two mapping methods above.
   */
  private volatile IPersistentMap __clojureFnMap;
}
