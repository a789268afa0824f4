/*
 * Installs a single, eagerly created instance as the process-wide default handler for uncaught
 * exceptions. When any thread crashes, it builds a text report of the app version, the OS version,
 * the manufacturer and the stack trace. It writes that report to a timestamped file in the
 * external storage root. It then shows a toast from a fresh looper thread, waits, and kills the
 * process. init must run before any crash, because the handler reads the stored context.
 */
package cn.teltator.win.silentwind.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import cn.teltator.win.silentwind.MyApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

//全局未捕获异常处理类,单例模式

/**
 * 异常捕获类
 */
public class MyCrashHandler implements Thread.UncaughtExceptionHandler {
    //采取饿汉式单例的方式

    private static MyCrashHandler sMyCrashHandler = new MyCrashHandler();

    //用于获取包信息的上下文
    private Context mContext;

    /**
     * Every caller gets the same object, which is created when the class loads, so the context
     * passed to init is shared.
     */
    public static MyCrashHandler getInstance(){
        return sMyCrashHandler;
    }

    /**
     * 初始化方法
     * @param context 上下文
     */
    public void init(Context context){
        //设置该类为线程默认的异常处理类
        Thread.setDefaultUncaughtExceptionHandler(this);
        // uncaughtException dereferences mContext, so a crash that reaches the handler before this
        // assignment has no context to use.
        this.mContext = context;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        StringBuffer sb = new StringBuffer();
        // The to-the-second stamp names the file; two crashes in the same second produce the same
        // name, and the later write replaces the earlier file.
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");
        Date date = new Date(System.currentTimeMillis());
        String crashTime = format.format(date);

        //获取错误文件
        StringWriter writer = new StringWriter();
        //经writer添加进PrintWriter，里面包含所有错误日志
        PrintWriter printWriter = new PrintWriter(writer);

        //得到PackageManager信息

        PackageManager pm = mContext.getPackageManager();
        // getPackageInfo throws before anything is printed, so on failure the whole header is
        // skipped and the report holds only the stack trace.
        try {
            //通过包名得到包信息
            PackageInfo packageInfo = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);

            printWriter.print("app version: ");
            //获取到版本名
            printWriter.print(packageInfo.versionName + "-");
            //获取版本号
            printWriter.println(packageInfo.versionCode);

            printWriter.print("OS VERSION： ");
            //获取Android OS 版本
            printWriter.print(android.os.Build.VERSION.RELEASE + "-");
            //获取Android api 版本
            printWriter.println(android.os.Build.VERSION.SDK_INT);
            //获取制造商
            printWriter.print("制造商： ");
            printWriter.println(android.os.Build.MANUFACTURER);

        }catch (PackageManager.NameNotFoundException exception){
            exception.printStackTrace();
        }

        //错误信息写入
        //捕获到错误后，printWriter会自动把它们放入Writer中
        e.printStackTrace(printWriter);
        // Closing flushes the PrintWriter into the StringWriter, so toString below sees the full
        // trace.
        printWriter.close();
        //将writer的错误信息放入stringBuffer
        String crashInfo = writer.toString();
        sb.append(crashInfo);

        //接下来就是往文件写了

        try {
            String fileName = "crash_" + crashTime +".log";
            File crashFile = new File(Environment.getExternalStorageDirectory(),fileName);
            // A failure to open or write the file is only logged; the toast and the process kill
            // still follow.
            FileOutputStream fos = new FileOutputStream(crashFile);
            //先获取到StringBuffer内容，再把内容转成字节数组
            fos.write(sb.toString().getBytes());
            fos.close();
        }catch (Exception ex){
            Log.e("error","Error :" + ex.toString());
        }

        //弹出toast
        new Thread(){
            @Override
            public void run() {
                // A Toast needs a Looper on its thread, so this new thread prepares one; loop()
                // then blocks until the process is killed.
                Looper.prepare();
                Toast.makeText(MyApp.context, "Sorry app happened error", Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        }.start();

        // Gives the toast time to show, then ends the process, as Android does after a crash;
        // otherwise the crashed thread is gone and the app stays frozen.
        try {
            Thread.sleep(3000);
        } catch (InterruptedException ie) {
        }
        // Ends the process, which also ends the looper thread above.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
