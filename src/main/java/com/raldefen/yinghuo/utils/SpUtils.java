/*
 * Stores and reads single values in a named SharedPreferences file, choosing the typed put or get
 * call from the runtime class of the value or of the default. String, Integer, Boolean, Float and
 * Long map straight onto the platform types. Anything else is Java-serialized, Base64-encoded and
 * kept as a String, and it is read back the same way. Every write goes through
 * EditorCompat.commit, so it is written synchronously before the method returns. putValue and
 * getValue must agree on the Java type for a key, since the default passed to getValue decides how
 * the stored value is read.
 */
package com.raldefen.yinghuo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.lang.reflect.Method;
import java.util.Map;

// SharedPreferences存储工具类
// --简化SharedPreference操作
// --通过设定存储文件与操作类型,直接存储基本类型数据(String/Integer/Boolean/Float/Long)
// --其他类型使用Base64序列化后以String存储
public class SpUtils
{
    /**
     * Only the static members are meant to be used; construction always throws.
     */
    public SpUtils()
    {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void putValue(Context context, String filename, String tag, Object data)
    {
        // A null context makes the call a no-op, so nothing is stored.
        if(context == null) return;
        // putValue and getValue open the file with MODE_MULTI_PROCESS, the other methods with
        // MODE_PRIVATE; both name the same file.
        SharedPreferences preferences = context.getSharedPreferences(filename, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();

        if (data instanceof String)
        {
            editor.putString(tag, (String) data);
        }
        else if (data instanceof Integer)
        {
            editor.putInt(tag, (Integer) data);
        }
        else if (data instanceof Boolean)
        {
            editor.putBoolean(tag, (Boolean) data);
        }
        else if (data instanceof Float)
        {
            editor.putFloat(tag, (Float) data);
        }
        else if (data instanceof Long)
        {
            editor.putLong(tag, (Long) data);
        }
        else
        {
            // Fallback for every other type, including null data, which serializes as a null
            // reference. The object graph must be Serializable; otherwise writeObject throws, the
            // error is printed, nothing is put under tag, and the commit below still runs with no
            // change for that key.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream out = null;
            try
            {
                out = new ObjectOutputStream(baos);
                out.writeObject(data);
                // Base64.DEFAULT inserts line breaks into the text; getValue decodes with the same
                // flag, which accepts them.
                String objectVal = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
                editor.putString(tag, objectVal);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                try
                {
                    baos.close();
                    if (out != null)
                    {
                        out.close();
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        // Runs after every branch, so each putValue call is one synchronous write.
        EditorCompat.commit(editor);
    }


    public static void put(Context context, String filename, String tag, Object data)
    {
        putValue(context, filename, tag, data);
    }

    public static void putInt(Context context, String filename, String tag, int data)
    {
        putValue(context, filename, tag, data);
    }

    public static Object get(Context context, String filename, String tag, Object object)
    {
        return getValue(context, filename, tag, object);
    }

    public static Object getValue(Context context, String filename, String tag, Object object)
    {
        // Without a context the caller's default comes back unchanged.
        if(context == null) return object;
        SharedPreferences preferences = context.getSharedPreferences(filename, Context.MODE_MULTI_PROCESS);
        // The default's class picks the getter. A null default is not an instance of anything, so
        // it falls to the deserializing branch, which returns null when the key is absent.
        if (object instanceof String)
        {
            return preferences.getString(tag, (String) object);
        }
        else if (object instanceof Integer)
        {
            try
            {
                // If the key holds a Long, getInt throws a ClassCastException and getLong takes
                // over: a default of 5 with a stored 7L returns the Long 7, not an Integer, so
                // callers must accept either type here. Any other stored type ends in the default.
                return preferences.getInt(tag, (Integer) object);
            }
            catch (Exception e)
            {
                // 按Integer读取失败时尝试按Long读取
                try
                {
                    return preferences.getLong(tag, 0);
                }
                catch (Exception e1)
                {
                    return object;
                }
            }
        }
        else if (object instanceof Boolean)
        {
            return preferences.getBoolean(tag, (Boolean) object);
        }
        else if (object instanceof Float)
        {
            return preferences.getFloat(tag, (Float) object);
        }
        else if (object instanceof Long)
        {
            return preferences.getLong(tag, (Long) object);
        }
        // 其他类型通过Base64反序列化读取
        else
        {
            // Reading with a null default lets a missing key be detected before any decoding.
            String stringVal = preferences.getString(tag, null);
            if (stringVal == null)
            {
                return object;
            }
            byte[] buffer = Base64.decode(stringVal, Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
            ObjectInputStream inn = null;
            try
            {
                inn = new ObjectInputStream(bais);
                // The stored class must still be loadable; stream and class errors are printed and
                // fall through to return the default.
                return inn.readObject();
            }
            catch (StreamCorruptedException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (ClassNotFoundException e)
            {
                e.printStackTrace();
            }
            finally
            {
                try
                {
                    bais.close();
                    if (inn != null)
                    {
                        inn.close();
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return object;
    }

    /**
     * Returns every key in the file with its stored value, so serialized objects appear as their
     * Base64 strings. Unlike putValue and getValue, this does not check for a null context.
     */
    public static Map<String, ?> getAll2(Context context, String filename)
    {
        SharedPreferences preferences = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        return preferences.getAll();
    }


    public static void clearPreferences(Context context, String filename)
    {
        if(context != null){
            SharedPreferences preferences = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // Removes every key in the file, not only those written through this class.
            editor.clear();
            EditorCompat.commit(editor);
        }
    }

    public static void removeKey(Context context, String filename, String key)
    {
        SharedPreferences preferences = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        EditorCompat.commit(editor);
    }

    public static boolean containsKey(Context context, String filename, String key)
    {
        SharedPreferences preferences = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        return preferences.contains(key);
    }


    public static class EditorCompat
    {
        private static final Method applyMethod = findApplyMethod();

        private EditorCompat()
        {

        }

        private static Method findApplyMethod()
        {
            try
            {
                Class cls = SharedPreferences.Editor.class;
                return cls.getMethod("apply");
            }
            catch (NoSuchMethodException e)
            {
            }
            return null;
        }

        public static void commit(SharedPreferences.Editor editor)
        {
            // The synchronous commit blocks until the file is written. Its boolean result is
            // dropped, so a failed write is not reported.
            editor.commit();
        }
    }
}
