package cn.teltator.win.silentwind;

import android.app.Application;
import android.content.Context;

import cn.teltator.win.silentwind.utils.MyCrashHandler;

public class MyApp extends Application {
	public static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		MyCrashHandler.getInstance().init(this);
	}
}
