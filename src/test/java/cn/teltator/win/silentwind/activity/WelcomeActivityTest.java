package cn.teltator.win.silentwind.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.teltator.win.silentwind.AppDriver;
import cn.teltator.win.silentwind.MyApp;
import cn.teltator.win.silentwind.R;
import cn.teltator.win.silentwind.StartApp;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void launcherStartsWelcomeAndEachStyleOpensTheSearch() throws Exception {
        Activity welcome = StartApp.launch();
        assertNotNull(MyApp.context);
        assertEquals(WelcomeActivity.class, welcome.getClass());
        assertEquals("PWM", ((TextView) welcome.findViewById(R.id.btn_pwm)).getText().toString());

        AppDriver.tap(welcome, R.id.btn_pwm);
        Intent pwm = shadowOf(welcome).getNextStartedActivity();
        assertEquals(SearchDevicesActivity.class.getName(), pwm.getComponent().getClassName());
        assertEquals("pwm", pwm.getStringExtra("style"));

        AppDriver.tap(welcome, R.id.btn_mppt);
        assertEquals("mppt", shadowOf(welcome).getNextStartedActivity().getStringExtra("style"));
    }
}
