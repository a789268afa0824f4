package cn.teltator.win.silentwind;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The backstage service that the search screen binds.
 */
public class MyService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return new Binder();
	}
}
