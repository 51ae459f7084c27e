/*
 * Makes a java.io.ByteArrayOutputStream into a Clojure proxy. Each overridden stream method looks
 * for a Clojure function stored under its own name in __clojureFnMap. If one is found, it is
 * called with the instance followed by the Java arguments; if not, the inherited in-memory buffer
 * behaviour runs. __initClojureFnMappings sets the map, __updateClojureFnMappings extends it, and
 * the volatile field makes each new map visible to threads using the stream.
 */
package clojure.tools.logging.proxy$java.io;

import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.IProxy;
import clojure.lang.RT;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public class ByteArrayOutputStream$ff19274a extends ByteArrayOutputStream implements IProxy
{

  /**
   * Leaves __clojureFnMap null, so __initClojureFnMappings has to run before
   * __updateClojureFnMappings, which calls cons on the field.
   */
  public ByteArrayOutputStream$ff19274a(){}

  public void __initClojureFnMappings(IPersistentMap map)
  {
    __clojureFnMap = map;
  }

  public void __updateClojureFnMappings(IPersistentMap map)
  {
    // cons builds a new persistent map from the current entries plus the given ones, and that map
    // replaces the field; a map obtained earlier from __getClojureFnMappings keeps its old
    // entries.
    __clojureFnMap = (IPersistentMap) __clojureFnMap.cons(map);
  }

  public IPersistentMap __getClojureFnMappings()
  {
    return __clojureFnMap;
  }

  public String toString()
  {
    Object fn = RT.get(__clojureFnMap, "toString");
    return fn != null ? (String) ((IFn) fn).invoke(this) : super.toString();
  }

  public String toString(int hibyte)
  {
    Object fn = RT.get(__clojureFnMap, "toString");
    // toString(), toString(int) and toString(String) share the "toString" key, so one function
    // gets 1 or 2 arguments, the second an Integer or a String, and must return a String.
    return fn != null ? (String) ((IFn) fn).invoke(this, Integer.valueOf(hibyte)) : super.toString(hibyte);
  }

  public int size()
  {
    Object fn = RT.get(__clojureFnMap, "size");
    // The result is narrowed with Number.intValue, so any numeric type is accepted; a nil result
    // throws NullPointerException.
    return fn != null ? ((Number) ((IFn) fn).invoke(this)).intValue() : super.size();
  }

  public void write(byte[] bytes)
  {
    try
    {
      // All three write overloads read "write", so the function is called with (this, byte[]),
      // (this, byte[], Integer, Integer) or (this, Integer) and must tell them apart.
      Object fn = RT.get(__clojureFnMap, "write");
      if (fn != null)
        ((IFn) fn).invoke(this, bytes);
      else
        super.write(bytes);
    }
    catch (Throwable undeclared)
    {
      throw rethrow$(undeclared);
    }
  }

  public void write(byte[] bytes, int offset, int length)
  {
    Object fn = RT.get(__clojureFnMap, "write");
    if (fn != null)
      ((IFn) fn).invoke(this, bytes, Integer.valueOf(offset), Integer.valueOf(length));
    else
      super.write(bytes, offset, length);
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

  public int hashCode()
  {
    Object fn = RT.get(__clojureFnMap, "hashCode");
    return fn != null ? ((Number) ((IFn) fn).invoke(this)).intValue() : super.hashCode();
  }

  public byte[] toByteArray()
  {
    Object fn = RT.get(__clojureFnMap, "toByteArray");
    // Unmapped, the inherited method returns a newly allocated copy of the written bytes; a mapped
    // result that is not a byte array makes the cast throw ClassCastException.
    return fn != null ? (byte[]) ((IFn) fn).invoke(this) : super.toByteArray();
  }

  public void close()
  {
    try
    {
      Object fn = RT.get(__clojureFnMap, "close");
      if (fn != null)
        ((IFn) fn).invoke(this);
      else
        super.close();
    }
    catch (Throwable undeclared)
    {
      throw rethrow$(undeclared);
    }
  }

  public void write(int b)
  {
    Object fn = RT.get(__clojureFnMap, "write");
    if (fn != null)
      ((IFn) fn).invoke(this, Integer.valueOf(b));
    else
      super.write(b);
  }

  public String toString(String charsetName)
  {
    try
    {
      Object fn = RT.get(__clojureFnMap, "toString");
      return fn != null ? (String) ((IFn) fn).invoke(this, charsetName) : super.toString(charsetName);
    }
    catch (Throwable undeclared)
    {
      throw rethrow$(undeclared);
    }
  }

  public void reset()
  {
    Object fn = RT.get(__clojureFnMap, "reset");
    if (fn != null)
      ((IFn) fn).invoke(this);
    else
      super.reset();
  }

  public boolean equals(Object other)
  {
    Object fn = RT.get(__clojureFnMap, "equals");
    return fn != null ? ((Boolean) ((IFn) fn).invoke(this, other)).booleanValue() : super.equals(other);
  }

  public void flush()
  {
    try
    {
      Object fn = RT.get(__clojureFnMap, "flush");
      if (fn != null)
        ((IFn) fn).invoke(this);
      else
        super.flush();
    }
    catch (Throwable undeclared)
    {
      throw rethrow$(undeclared);
    }
  }

  public void writeTo(OutputStream out)
  {
    try
    {
      Object fn = RT.get(__clojureFnMap, "writeTo");
      if (fn != null)
        ((IFn) fn).invoke(this, out);
      else
        super.writeTo(out);
    }
    catch (Throwable undeclared)
    {
      throw rethrow$(undeclared);
    }
  }

  public ByteArrayOutputStream$ff19274a(int size)
  {
    // super(size) sets the initial buffer capacity and rejects a negative size with
    // IllegalArgumentException.
    super(size);
  }

  // Rethrows any throwable, checked ones included, without declaring it
  private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
  {
    // The cast to T is erased at run time, so the original throwable leaves unchanged and
    // unwrapped, even when it is a checked exception.
    throw (T) thrown;
  }
  private volatile IPersistentMap __clojureFnMap;
}
