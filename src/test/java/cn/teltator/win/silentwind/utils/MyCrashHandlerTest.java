package cn.teltator.win.silentwind.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import cn.teltator.win.silentwind.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class MyCrashHandlerTest {

    @Test
    public void uncaughtExceptionWritesCrashLogToastsAndEndsTheProcess() throws Exception {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertEquals(MyCrashHandler.getInstance(), handler);

        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

        File[] logs = Environment.getExternalStorageDirectory().listFiles((d, n) -> n.startsWith("crash_") && n.endsWith(".log"));
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()));
        assertTrue(log, log.startsWith("app version: 1.0-1"));
        assertTrue(log, log.contains("java.lang.IllegalStateException: boom"));
        AppDriver.until(() -> "Sorry app happened error".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
