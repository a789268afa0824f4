package cn.teltator.win.silentwind.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;

import cn.teltator.win.silentwind.AppDriver;
import cn.teltator.win.silentwind.MyChatView;
import cn.teltator.win.silentwind.R;
import controller.ChargeController;

@RunWith(RobolectricTestRunner.class)
public class MonitorActivityTest {
    private final ChargeController controller = new ChargeController("WinPower", "00:11:22:33:44:01");

    @After
    public void tearDown() {
        AppDriver.destroyAll();
    }

    private static String[] ring(MonitorActivity m, int id) {
        return ((MyChatView) m.findViewById(id)).str;
    }

    private static String state(MonitorActivity m, int id) {
        return ((TextView) m.findViewById(id)).getText().toString();
    }

    /** Connects to the controller and waits for its first live frame on screen. */
    private MonitorActivity connect(boolean refuseFirst, long millis) throws Exception {
        // rating 0x21: volts x 0.1, amps x 0.2, watts x 0.02
        controller.setReadings(0x02, 250, 300, 50, 15000, 200, 25, 5000);
        controller.start(refuseFirst);
        MonitorActivity m = AppDriver.monitor(controller, "mppt");
        AppDriver.until(() -> "25.0V".equals(ring(m, R.id.ChatViewBattery)[1]), millis);
        return m;
    }

    @Test
    public void showsTheControllersReadings() throws Exception {
        MonitorActivity m = connect(false, 10000);
        assertEquals(0, controller.lastRequest());
        assertArrayEquals(new String[] {"16.0A", "25.0V", "400.0W"}, ring(m, R.id.ChatViewBattery));
        assertArrayEquals(new String[] {"10.0A", "30.0V", "300.0W"}, ring(m, R.id.ChatViewWind));
        assertArrayEquals(new String[] {"5.0A", "20.0V", "100.0W"}, ring(m, R.id.ChatViewSolar));
        assertEquals("UnderVoltage", state(m, R.id.BatteryNormal));
        assertEquals("Normal", state(m, R.id.WindNormal));
        assertFalse(((Switch) m.findViewById(R.id.Load1)).isChecked());

        AppDriver.tap(m, R.id.BTitle_imageBtn);
        Intent settings = shadowOf(m).getNextStartedActivity();
        assertEquals(MonitorSettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("mppt", settings.getStringExtra("style"));
        AppDriver.tap(m, R.id.back);
        assertTrue(m.isFinishing());
        AppDriver.destroyAll();
        m.mTimerThread.join(3000);
        assertFalse(m.mTimerThread.isAlive());
    }

    @Test
    public void loadSwitchAndBrakeReachTheController() throws Exception {
        MonitorActivity m = connect(false, 10000);
        Switch load1 = m.findViewById(R.id.Load1);
        load1.performClick();
        AppDriver.until(() -> controller.parameters[23] == 0x10, 5000);
        AppDriver.until(() -> MonitorActivity.Buletooth_Send_flag == 2 && controller.lastRequest() == 0, 5000);
        AppDriver.until(() -> m.Controller_data.Load1_On, 5000);
        assertTrue(load1.isChecked());

        m.findViewById(R.id.ManualBreak).performClick();
        AppDriver.until(() -> (controller.parameters[9] & 0x04) != 0, 5000);
        AppDriver.until(() -> "Brake".equals(state(m, R.id.WindNormal)), 5000);
    }

    /** The next frame with these status bits and brake bit shows these state texts and switch. */
    private void shows(MonitorActivity m, int status, boolean braked, String battery, String wind) throws Exception {
        controller.parameters[9] = (byte) (braked ? 0x04 : 0);
        controller.setReadings(status, 250, 300, 50, 15000, 200, 25, 5000);
        AppDriver.until(() -> battery.equals(state(m, R.id.BatteryNormal)) && wind.equals(state(m, R.id.WindNormal)), 5000);
        assertEquals(braked, ((Switch) m.findViewById(R.id.ManualBreak)).isChecked());
    }

    @Test
    public void eachStatusBitShowsItsState() throws Exception {
        MonitorActivity m = connect(false, 10000);
        shows(m, 0x01, false, "OverVoltage", "Normal");
        shows(m, 0x12, false, "UnderVoltage", "Unload");
        shows(m, 0x23, false, "UnderVoltage", "RapidBrake");
        shows(m, 0x30, false, "Normal", "RapidBrake");
        shows(m, 0x00, false, "Normal", "Normal");
        shows(m, 0x10, true, "Normal", "Brake");
        shows(m, 0x10, false, "Normal", "Unload");
    }

    @Test
    public void frameWithBadChecksumChangesNothing() throws Exception {
        MonitorActivity m = connect(false, 10000);
        MonitorActivity.Buletooth_Send_flag = 0;
        Thread.sleep(300);
        AppDriver.idle();
        controller.setReadings(0, 100, 100, 100, 100, 100, 100, 100);
        byte[] bad = controller.liveFrame();
        bad[41]++;
        OutputStream toApp = shadowOf(controller.socket()).getInputStreamFeeder();
        toApp.write(bad);
        toApp.flush();
        Thread.sleep(300);
        AppDriver.idle();
        assertEquals("25.0V", ring(m, R.id.ChatViewBattery)[1]);
        assertEquals("UnderVoltage", state(m, R.id.BatteryNormal));
    }

    @Test
    public void scaleFollowsTheRating() throws Exception {
        MonitorActivity.Controller_Data data = new MonitorActivity().new Controller_Data();
        data.get_K((byte) 0x21);
        assertArrayEquals(new double[] {0.1, 0.2, 0.02, 0.2, 0.4},
                new double[] {data.KVdata, data.KIdata, data.KPdata, MonitorActivity.KVparameter, MonitorActivity.KIparameter}, 1e-9);
        data.get_K((byte) 0x03);
        assertArrayEquals(new double[] {0.2, 0.1, 0.02, 0.4, 0.2},
                new double[] {data.KVdata, data.KIdata, data.KPdata, MonitorActivity.KVparameter, MonitorActivity.KIparameter}, 1e-9);
    }

    @Test
    public void refusedFirstConnectIsRetried() throws Exception {
        connect(true, 15000);
    }
}
