/*
 * Reflection helpers that reach into Volley internals by field and method name, plus a parser for
 * JSON responses. The private lookups walk up the class hierarchy for declared members, so private
 * fields and methods of superclasses are found. Each reflective failure is rethrown as a
 * RuntimeException that names the object and the member. The public helpers build on these lookups
 * to insert a DiskBasedCache entry from a stream, replace a request's URL, drop its listeners,
 * check that a listener is present and name the queue's dispatcher threads. parseJsonResponse
 * decodes bytes with decodeBody and returns a JSONObject, a JSONArray or the plain string.
 */
package com.android.httpstack;

import android.text.TextUtils;

import com.android.volley.CacheDispatcher;
import com.android.volley.VolleyLog;
import com.android.volley.NetworkDispatcher;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.DiskBasedCache;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.BitSet;

import org.json.JSONException;
import org.json.JSONTokener;

public class ReflectUtils {

  private final static BitSet validChars = new BitSet(256);



  // 加载类
  private static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new RuntimeException("getClass exception, className = " + className, e);
    }
  }


  @SuppressWarnings("unchecked")
  private static Object invokeMethod(Object receiver, String methodName,
      Class[] parameterTypes, Object... args) {
    try {
      Method m = findDeclaredMethod(receiver, methodName, parameterTypes);
      m.setAccessible(true);
      // Private methods can be called because setAccessible is set first. An exception thrown by
      // the target arrives wrapped by invoke and is then wrapped again here.
      return m.invoke(receiver, args);
    } catch (Exception e) {
      throw new RuntimeException("invokeMethod exception, receiver = "
          + receiver.getClass().getName() + ", methodName = " + methodName, e);
    }
  }



  @SuppressWarnings("unchecked")
  private static Object invokeStaticMethod(String className, String methodName,
      Class[] parameterTypes, Object... args) {
    try {
      // Passing the Class itself makes findDeclaredMethod search that class instead of
      // java.lang.Class.
      Method m = findDeclaredMethod(loadClass(className), methodName, parameterTypes);
      m.setAccessible(true);
      return m.invoke(null, args);
    } catch (Exception e) {
      throw new RuntimeException("invokeStaticMethod exception, className = " + className
          + ", methodName = " + methodName, e);
    }
  }

  public static Object parseJsonResponse(byte[] b, String charset) throws JSONException {
    if (b == null)
      throw new JSONException("responseBody is null");

    String str = decodeBody(b, charset);

    if (str != null) {
      // remove carriage return
      str = str.trim();

      // decodeBody strips a BOM only at the very start of the text, so a BOM that follows leading
      // whitespace survives it. Trimming brings that BOM to the front, and it is removed here.
      if (str.startsWith("\ufeff")) {
        if (str.length() > 1) {
          str = str.substring(1);
        }
        str = str.trim();
      }

      if (!TextUtils.isEmpty(str)) {

        Object json = null;
        // Only text that starts with { or [ goes to JSONTokener, which gives a JSONObject or a
        // JSONArray; malformed JSON throws JSONException. Any other text, for example ok, is
        // returned as a String.
        if (str.startsWith("{") || str.startsWith("["))
          json = (new JSONTokener(str)).nextValue();

        // 就是一个字符串
        if (json == null)
          json = str;

        return json;
      }
    }

    // Reached when decoding failed and returned null, or when the text was empty after trimming.
    throw new JSONException("parse json failed");
  }

  private static Field findDeclaredField(Object object, String fieldName) {
    Class clazz = object.getClass();
    while (clazz != Object.class)
      try {
        return clazz.getDeclaredField(fieldName);
      } catch (Exception e) {
        clazz = clazz.getSuperclass();
      }
    throw new RuntimeException("getDeclaredField exception, object = "
        + object.getClass().getName() + ", fieldName = " + fieldName);
  }

  private static Method findDeclaredMethod(Object object, String methodName,
      Class<?>... parameterTypes) {
    Class clazz;

    if (object instanceof Class) {
      clazz = (Class) object;
    } else {
      clazz = object.getClass();
    }

    while (clazz != Object.class)
      try {
        return clazz.getDeclaredMethod(methodName, parameterTypes);
      } catch (Exception e) {
        clazz = clazz.getSuperclass();
      }
    throw new RuntimeException("getDeclaredMethod exception, object = "
        + object.getClass().getName() + ", methodName = " + methodName);
  }

  public static void putCacheEntry(DiskBasedCache cache, InputStream stream, long size) {
    // The nested CacheHeader class is looked up on the superclass of the cache's runtime class, so
    // cache must be a direct subclass of DiskBasedCache. stream must be positioned at a header
    // that readHeader can parse.
    String cacheHeaderClassName = cache.getClass().getSuperclass().getName() + "$CacheHeader";
    Object cacheHeader = invokeStaticMethod(cacheHeaderClassName, "readHeader",
        new Class[] {InputStream.class}, new Object[] {stream});
    // The header's size is replaced by the caller's value before the entry is stored under the key
    // read from the header.
    setFieldValue(cacheHeader, "size", size);
    String cacheHeaderKey = (String) getFieldValue(cacheHeader, "key");
    invokeMethod(cache, "putEntry", new Class[] {String.class, loadClass(cacheHeaderClassName)},
        cacheHeaderKey, cacheHeader);
  }

  static void clearRequestListeners(Request request) {
    setFieldValue(request, "mTag", null);
    setFieldValue(request, "mErrorListener", null);

    // mListener is cleared only when hasListener finds it non-null. A ListenerlessRequest is
    // skipped without touching that field.
    if (hasListener(request)) {
      setFieldValue(request, "mListener", null);
    }
  }

  public static void setRequestUrl(Request request, String url) {
    setFieldValue(request, "mUrl", url);
  }

  public static void nameDispatcherThreads(RequestQueue queue) {
    // Every array entry is dereferenced, so the queue's dispatchers must already exist; in Volley
    // they are created by RequestQueue.start().
    NetworkDispatcher[] dispatchers =
        (NetworkDispatcher[]) getFieldValue(queue, "mDispatchers");
    for (int i = 0; i < dispatchers.length; i++) {
      dispatchers[i].setName("Volley_NetworkDispatcher_" + i);
    }

    CacheDispatcher cacheDispatcher = (CacheDispatcher) getFieldValue(queue, "mCacheDispatcher");
    cacheDispatcher.setName("Volley_CacheDispatcher");
  }

  private static void setFieldValue(Object object, String fieldName, Object value) {
    try {
      Field field = findDeclaredField(object, fieldName);
      field.setAccessible(true);
      field.set(object, value);
      return;
    } catch (Exception e) {
      throw new RuntimeException("setFieldValue exception, object = "
          + object.getClass().getName() + ", fieldName = " + fieldName, e);
    }
  }

  private static Object getFieldValue(Object object, String fieldName) {
    try {
      Field field = findDeclaredField(object, fieldName);
      field.setAccessible(true);
      return field.get(object);
    } catch (Exception e) {
      throw new RuntimeException("getFieldValue exception, object = "
          + object.getClass().getName() + ", fieldName = " + fieldName, e);
    }
  }

  /**
   * Converts network response bytes to a string using the supplied encoding and strips a
   * leading BOM.
   */
  private static String decodeBody(byte[] data, String charsetName) {
    String str = null;
    try {
      if (data != null) {
        // An unsupported or null charset name throws here. The error is logged and null is
        // returned, which parseJsonResponse turns into a JSONException.
        str = new String(data, charsetName);
        if (str.startsWith("\ufeff")) {
          str = str.substring(1);
        }
      }
    } catch (Exception e) {
      VolleyLog.e("VolleyUtils", "Encoding response into string failed", e);
    }
    return str;
  }

  /**
   * Enforced only when VolleyLog.DEBUG is set. Any request that is not a ListenerlessRequest must carry a
   * non-null mListener.
   */
  public static void checkListener(Request request) {

    if (VolleyLog.DEBUG && !(request instanceof ListenerlessRequest)) {
      if (hasListener(request) == false) {
        throw new IllegalArgumentException(request.getClass() + "'s mListener is NULL, "
            + "Please use " + ListenerlessRequest.class + " or set nothing implement");
      }
    }
  }

  private static boolean hasListener(Request request) {

    // 不含listener，检查是否实现了相关限制
    boolean hasListener = true;

    // This do-while(false) runs once. A ListenerlessRequest answers false without reading
    // mListener. Other requests read mListener reflectively, which throws if no class in the
    // hierarchy declares that field.
    do {

      // 此类不允许设置listener
      if (request instanceof ListenerlessRequest) {
        hasListener = false;
      } else if (!Request.class.isAssignableFrom(request.getClass())) {
        hasListener = false;
      } else {
        Listener listener =
            (Listener) getFieldValue(request, "mListener");
        if (listener == null) {
          hasListener = false;
        }
      }


    } while (false);

    return hasListener;
  }
}
