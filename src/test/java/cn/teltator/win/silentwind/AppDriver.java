package cn.teltator.win.silentwind;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.teltator.win.silentwind.activity.MonitorActivity;
import cn.teltator.win.silentwind.activity.SearchDevicesActivity;
import controller.ChargeController;

/** Drives the app as a user does: taps, screens started by the app, the main looper. */
public class AppDriver {
    private static final List<ActivityController<?>> started = new ArrayList<>();

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until check holds; the app's threads run in real time. */
    public static void until(BooleanSupplier check, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!check.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
            idle();
        }
    }

    public static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Starts the activity that from asked for last, with its intent. */
    public static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        started.add(c);
        return c.setup().get();
    }

    /** Ends the activities started here, as Android does when they close. */
    public static void destroyAll() {
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
        started.clear();
        idle();
    }

    /** From the launcher: Bluetooth on, PWM or MPPT, then Search with these devices in range. */
    public static SearchDevicesActivity search(String style, BluetoothDevice... inRange) throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Activity welcome = StartApp.launch();
        tap(welcome, "pwm".equals(style) ? R.id.btn_pwm : R.id.btn_mppt);
        SearchDevicesActivity search = (SearchDevicesActivity) next(welcome);
        tap(search, R.id.btn_search);
        ChargeController.answerDiscovery(search, inRange);
        idle();
        return search;
    }

    /** A row of the device list as the list shows it. */
    public static View row(Activity search, int position) {
        ListView list = search.findViewById(R.id.lv_devices);
        return list.getAdapter().getView(position, null, list);
    }

    /** Searches, picks the controller and connects, as the search screen does. */
    public static MonitorActivity monitor(ChargeController controller, String style) throws Exception {
        SearchDevicesActivity search = search(style, controller.device);
        ListView list = search.findViewById(R.id.lv_devices);
        list.performItemClick(row(search, 0), 0, 0);
        tap(search, R.id.btn_connect);
        return (MonitorActivity) next(search);
    }
}
