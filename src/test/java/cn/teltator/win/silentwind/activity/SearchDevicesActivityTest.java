package cn.teltator.win.silentwind.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import cn.teltator.win.silentwind.AppDriver;
import cn.teltator.win.silentwind.R;
import controller.ChargeController;

@RunWith(RobolectricTestRunner.class)
public class SearchDevicesActivityTest {
    private final ChargeController first = new ChargeController("WinPower", "00:11:22:33:44:01");
    private final ChargeController second = new ChargeController("win-power", "00:11:22:33:44:02");

    @After
    public void tearDown() {
        AppDriver.destroyAll();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void searchListsEachControllerOnce() throws Exception {
        BluetoothDevice phone = ShadowBluetoothDevice.newInstance("00:11:22:33:44:99");
        shadowOf(phone).setName("Phone");
        SearchDevicesActivity search = AppDriver.search("pwm", first.device, phone, second.device, first.device);
        assertTrue(ShadowToast.showedToast("Binding the Backstage successfully"));

        ListView list = search.findViewById(R.id.lv_devices);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("WinPower", text(AppDriver.row(search, 0), R.id.MAC_NAME));
        assertEquals("00:11:22:33:44:01", text(AppDriver.row(search, 0), R.id.MAC_ID));
        assertEquals("win-power", text(AppDriver.row(search, 1), R.id.MAC_NAME));
        assertEquals("Please select the device.", text(search.getWindow().getDecorView(), R.id.tv_search));

        AppDriver.tap(search, R.id.tv_back);
        assertTrue(search.isFinishing());
    }

    @Test
    public void nothingFoundLeavesConnectWithNothingToStart() throws Exception {
        SearchDevicesActivity search = AppDriver.search("pwm");
        assertEquals("There are currently no devices to search for.", text(search.getWindow().getDecorView(), R.id.tv_search));
        ((TextView) search.findViewById(R.id.tv_search)).setText("");
        AppDriver.tap(search, R.id.btn_connect);
        assertNull(shadowOf(search).getNextStartedActivity());
        assertEquals("There are currently no devices to search for.", text(search.getWindow().getDecorView(), R.id.tv_search));
    }

    @Test
    public void missingOrDisabledBluetooth() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        String noBluetooth = RuntimeEnvironment.getApplication().getString(R.string.NoBluetoothFunction);
        Activity none = Robolectric.buildActivity(SearchDevicesActivity.class).setup().get();
        assertTrue(ShadowToast.showedToast(noBluetooth));
        for (int button : new int[] {R.id.btn_search, R.id.btn_connect}) {
            ShadowToast.reset();
            AppDriver.tap(none, button);
            assertEquals(noBluetooth, ShadowToast.getTextOfLatestToast());
        }

        ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Activity search = Robolectric.buildActivity(SearchDevicesActivity.class).setup().get();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(search).getNextStartedActivity().getAction());
        for (int button : new int[] {R.id.btn_search, R.id.btn_connect}) {
            AppDriver.tap(search, button);
            assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(search).getNextStartedActivity().getAction());
        }
    }

    @Test
    public void renameIsShownAndKeptForTheNextSearch() throws Exception {
        SearchDevicesActivity search = AppDriver.search("pwm", first.device);
        View row = AppDriver.row(search, 0);
        row.findViewById(R.id.modify_name).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View form = popup.getContentView();
        assertEquals("00:11:22:33:44:01", text(form, R.id.tv_mac));

        form.findViewById(R.id.tv_save).performClick();
        assertEquals(" please modify name ", ShadowToast.getTextOfLatestToast());
        assertTrue(popup.isShowing());

        ((TextView) form.findViewById(R.id.et_name)).setText("Shed");
        form.findViewById(R.id.tv_save).performClick();
        assertFalse(popup.isShowing());
        assertEquals("Shed", text(AppDriver.row(search, 0), R.id.MAC_NAME));

        AppDriver.tap(search, R.id.btn_search);
        ChargeController.answerDiscovery(search, first.device);
        AppDriver.idle();
        assertEquals("Shed", text(AppDriver.row(search, 0), R.id.MAC_NAME));

        for (int close : new int[] {R.id.tv_cancel, R.id.rl_background}) {
            AppDriver.row(search, 0).findViewById(R.id.modify_name).performClick();
            popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            popup.getContentView().findViewById(close).performClick();
            assertFalse(popup.isShowing());
        }
    }

    @Test
    public void connectOpensMonitorWithTheChosenDeviceAndStyle() throws Exception {
        SearchDevicesActivity search = AppDriver.search("mppt", first.device, second.device);
        ListView list = search.findViewById(R.id.lv_devices);
        list.performItemClick(AppDriver.row(search, 1), 1, 1);
        AppDriver.tap(search, R.id.btn_connect);
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(MonitorActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("mppt", intent.getStringExtra("style"));
        assertEquals(second.device, intent.getParcelableExtra("BluetoothDevice"));

        // A new search that finds fewer devices drops the old selection.
        AppDriver.tap(search, R.id.btn_search);
        ChargeController.answerDiscovery(search, first.device);
        AppDriver.idle();
        AppDriver.tap(search, R.id.btn_connect);
        assertEquals(first.device, shadowOf(search).getNextStartedActivity().getParcelableExtra("BluetoothDevice"));
    }
}
