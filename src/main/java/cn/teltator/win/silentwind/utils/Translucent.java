/*
 * Styles the system bars of a given activity according to the API level. On 5.0 and above it
 * clears translucent status, sets a fixed status bar color and makes the navigation bar
 * translucent. Below 5.0 it makes the status bar translucent. Both branches then make the
 * activity's root layout fit system windows. It must be called after setContentView, because it
 * reads the first child of the content frame.
 */
package cn.teltator.win.silentwind.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.ViewGroup;
import android.view.WindowManager;

public class Translucent {

    /**
     * 在5.0 以上修改statusbar的样式
     * 在5.0 以下使用FLAG_TRANSLUCENT_STATUS
     * @param activity 需要设置状态栏的Activity
     */
    public static void setTranslucent(Activity activity){
        // Only API 21 and above has setStatusBarColor, so the solid color is applied only here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            //去掉FLAG_TRANSLUCENT_STATUS
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            //添加FLAG_TRANSLUCENT_NAVIGATION
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            //都添加好了， 设置statusbar颜色
            activity.getWindow().setStatusBarColor(Color.parseColor("#63B8FF"));

            //做裁剪
            ViewGroup contentView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            //设置fitsSystemWindows包含内容，决定布局内容是和statusbar一平
            //否则 布局内容的区域就是 除statusbar以外的区域
            contentView.setFitsSystemWindows(true);
            //裁剪不在布局的范围
            contentView.setClipToPadding(true);
        }else {
            //5.0下使用
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // getChildAt(0) is null when no layout has been set, and the next call would then
            // fail.
            ViewGroup contentView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            //设置fitsSystemWindows包含内容，决定布局内容是和statusbar一平
            //否则 布局内容的区域就是 除statusbar以外的区域
            contentView.setFitsSystemWindows(true);
            //裁剪不在布局的范围
            contentView.setClipToPadding(true);
        }
    }
}
