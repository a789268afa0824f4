/*
 * Persists objects as Gson JSON strings in one private SharedPreferences file. Each object is
 * keyed by its class name or by its Type's string form. A value must be read and removed with the
 * same key form it was saved under. A Class key and a Type key for the same class do not match.
 * Commits happen synchronously on the caller's thread.
 */
package cn.teltator.win.silentwind.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class Utils {

    private static final String DEFAULT_SP_NAME = "defsps";

    /**
     *取出json保存的对象
     * @param context 上下文
     * @param clz 类名
     * @param <T> 泛型
     * @return 对象
     */
    public static <T> T getObject(Context context, Class<T> clz){
        // A missing key yields null through the default, an empty string is treated the same way,
        // and JSON that fails to parse also yields null.
        String str = getString(context, getKey(clz), null);
        if (TextUtils.isEmpty(str)){
            return null;
        }
        try {
            return new Gson().fromJson(str, clz);
        }catch (Exception e){
            return null;
        }
    }

    /**
     * 取出json保存的数据，主要应用于List<T>对象是数组+泛型
     * @param context 上下文
     * @param type <T>的Type对象
     * @param <T> 泛型
     * @return 取出来的值
     */
    public static <T> T getObject(Context context, Type type){
        String str = getString(context, getKey(type), null);
        if (TextUtils.isEmpty(str)){
            return null;
        }
        try {
            return new Gson().fromJson(str, type);
        }catch (Exception e){
            return null;
        }
    }

    /**
     * 用json保存对象
     * @param context 上下文
     * @param obj 对象
     */
    public static void putObject(Context context, Object obj){
        // The key comes from the runtime class, so an object saved as a subclass can only be read
        // back with that subclass's Class.
        String key = getKey(obj.getClass());
        String value = new Gson().toJson(obj);
        putString(context, key, value);
    }

    /**
     * json保存数据，保存List<T>对象，Gson
     * @param context 上下文
     * @param obj 对象obj
     * @param type type类型对象
     */
    public static void putObject(Context context, Object obj, Type type){
        // Used for generic values such as lists, whose element type is lost at runtime; the same
        // Type must be passed to getObject.
        String key = getKey(type);
        String value = new Gson().toJson(obj);
        putString(context, key, value);
    }

    public static void removeObject(Context context, Class<?> clz){
        remove(context, getKey(clz));
    }

    public static void removeObject(Context context, Type type){
        remove(context, getKey(type));

    }

    public static String getKey(Class<?> clz) {
        return clz.getName();
    }

    /**
     * For a plain class this differs from getKey(Class): String.class.getName() is
     * "java.lang.String", but String.class.toString() is "class java.lang.String".
     */
    public static String getKey(Type type) {
        return type.toString();
    }

    public static void remove(Context context, String key){
        SharedPreferences sp = context.getSharedPreferences(DEFAULT_SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        // commit writes synchronously and blocks until the change is stored; its boolean result is
        // ignored.
        editor.commit();
    }


    public static void putString(Context context, String key, String value){
        SharedPreferences sp = context.getSharedPreferences(DEFAULT_SP_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getString(Context context, String key, String defaultString){
        SharedPreferences sp = context.getSharedPreferences(DEFAULT_SP_NAME,Context.MODE_PRIVATE);
        // Returns defaultString when the key is absent.
        return sp.getString(key, defaultString);
    }
}
