package cn.teltator.win.silentwind.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import cn.teltator.win.silentwind.AppDriver;
import cn.teltator.win.silentwind.R;
import controller.ChargeController;

@RunWith(RobolectricTestRunner.class)
public class MonitorSettingsActivityTest {
    private final ChargeController controller = new ChargeController("WinPower", "00:11:22:33:44:01");

    @After
    public void tearDown() {
        AppDriver.destroyAll();
    }

    private static TextView field(Activity a, int id) {
        return a.findViewById(id);
    }

    private static String text(Activity a, int id) {
        return field(a, id).getText().toString();
    }

    /** The monitor connected to the controller, with its parameter frame in hand. */
    private MonitorActivity monitor(String style) throws Exception {
        controller.start(false);
        MonitorActivity m = AppDriver.monitor(controller, style);
        AppDriver.until(() -> MonitorActivity.Buletooth_Send_flag == 2, 10000);
        return m;
    }

    private static Activity settings(MonitorActivity m) throws Exception {
        AppDriver.tap(m, R.id.BTitle_imageBtn);
        return AppDriver.next(m);
    }

    @Test
    public void showsStoredParametersAndSavesEdits() throws Exception {
        Activity s = settings(monitor("mppt"));
        assertEquals("End of Charge Voltage(V)", text(s, R.id.tv_Absorption));
        assertEquals("28.0", text(s, R.id.EditAbsorption));
        assertEquals("30.0", text(s, R.id.EditOverVoltage));
        assertEquals("20.0", text(s, R.id.EditStormBrake));
        assertEquals("6.0", text(s, R.id.EditSwitchoff));
        assertEquals("20", text(s, R.id.et_Time_off_time));
        assertEquals(View.VISIBLE, s.findViewById(R.id.ll_load1).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.ll_load2).getVisibility());
        assertEquals(0, ((Spinner) s.findViewById(R.id.spinner)).getSelectedItemPosition());
        assertEquals(5, ((Spinner) s.findViewById(R.id.spinner2)).getSelectedItemPosition());
        assertFalse(field(s, R.id.et_Time_off_time).isEnabled());

        ((Spinner) s.findViewById(R.id.spinner)).setSelection(1);
        AppDriver.idle();
        assertTrue(field(s, R.id.et_Time_off_time).isEnabled());
        assertFalse(field(s, R.id.et_half_time_start_time).isEnabled());

        AppDriver.tap(s, R.id.load2);
        assertEquals(View.VISIBLE, s.findViewById(R.id.ll_load2).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.ll_load1).getVisibility());
        assertEquals(s.getColor(R.color.colorWhite), field(s, R.id.load2).getCurrentTextColor());

        field(s, R.id.EditAbsorption).setText("28.6");
        field(s, R.id.et_Time_off_time).setText("99");
        AppDriver.tap(s, R.id.BtnSaveData);
        assertEquals("Save the parameters sucessfully", ShadowToast.getTextOfLatestToast());
        AppDriver.until(() -> controller.parameters[10] == (byte) 143, 5000);
        assertEquals(0x02, controller.parameters[23]);
        assertEquals(99, controller.parameters[25]);
    }

    @Test
    public void factoryDefaultRestoresTheControllersParameters() throws Exception {
        Activity early = Robolectric.buildActivity(MonitorSettingsActivity.class).setup().get();
        MonitorActivity.Buletooth_Send_flag = 0;
        AppDriver.tap(early, R.id.BtnFactoryDefault);
        assertEquals("Connect With Controller First", ShadowToast.getTextOfLatestToast());

        controller.parameters[10] = (byte) 150;
        MonitorActivity m = monitor("pwm");
        Activity s = settings(m);
        assertEquals("Absorption(V)", text(s, R.id.tv_Absorption));
        assertEquals("30.0", text(s, R.id.EditAbsorption));
        AppDriver.tap(s, R.id.BtnFactoryDefault);
        AppDriver.until(() -> Arrays.equals(ChargeController.DEFAULTS, controller.parameters), 5000);
        AppDriver.until(() -> MonitorActivity.SysTem_parameter[10] == (byte) 140, 5000);
        AppDriver.tap(s, R.id.tv_back);
        assertTrue(s.isFinishing());

        Activity again = settings(m);
        assertEquals("28.0", text(again, R.id.EditAbsorption));
        AppDriver.tap(again, R.id.BTitle_imageBtn);
        assertTrue(again.isFinishing());
    }

    @Test
    public void saveRefusesBadFields() {
        new MonitorActivity().new Controller_Data().get_K((byte) 0x21);
        byte[] stored = ChargeController.frame(7, ChargeController.DEFAULTS);
        System.arraycopy(stored, 0, MonitorActivity.SysTem_parameter, 0, 42);
        MonitorActivity.Buletooth_Send_flag = 2;
        Object[][] cases = {
                {R.id.EditAbsorption, "", 0, "Unload volts can not be blank"},
                {R.id.EditStormBrake, ".", 0, "Brake current can not be ."},
                {R.id.EditOverVoltage, "60", 0, "Overvoltage volts must be less than51.0V"},
                {R.id.et_half_time_start_time, "300", 3, "Load1HalfPowerOnCanNotBeMoreThan255"},
                {R.id.et_half_time_start_time, "", 2, "Load1 Time Control Off Can Not Blank"},
        };
        for (Object[] c : cases) {
            Activity s = Robolectric.buildActivity(MonitorSettingsActivity.class).setup().get();
            ((Spinner) s.findViewById(R.id.spinner)).setSelection((Integer) c[2]);
            AppDriver.idle();
            field(s, (Integer) c[0]).setText((String) c[1]);
            AppDriver.tap(s, R.id.BtnSaveData);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            assertEquals(2, MonitorActivity.Buletooth_Send_flag);
            assertArrayEquals(stored, MonitorActivity.SysTem_parameter);
        }
    }
}
