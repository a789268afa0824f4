package cn.teltator.win.silentwind.utils;

import android.text.TextUtils;

public class ASUtils {

    /**
     * A name can be used when it is not empty.
     */
    public static boolean isCanUse(String name) {
        return !TextUtils.isEmpty(name);
    }
}
