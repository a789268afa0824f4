/*
 * Lists nearby Bluetooth devices found by classic discovery whose advertised name is in a fixed
 * set, and lets the user pick one, rename it and open MonitorActivity for it. A broadcast receiver
 * appends each new match to two static lists kept in step: deviceList of platform devices for
 * connecting, and mDevices of Device records for the adapter. A row position is therefore also an
 * index into deviceList. Names are saved per MAC address through SpUtils and restored when the
 * device is found again, and the screen binds MyService for its whole lifetime.
 */
package cn.teltator.win.silentwind.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltator.win.silentwind.Device;
import cn.teltator.win.silentwind.MyAdapter;
import cn.teltator.win.silentwind.MyApp;
import cn.teltator.win.silentwind.MyService;
import cn.teltator.win.silentwind.R;
import cn.teltator.win.silentwind.utils.ASUtils;
import cn.teltator.win.silentwind.utils.SpUtils;
import cn.teltator.win.silentwind.utils.Translucent;

import java.util.ArrayList;
import java.util.List;

public class SearchDevicesActivity extends Activity implements View.OnClickListener ,AdapterView.OnItemClickListener{
	private TextView mBtnSearch;
	private ListView mLvDevices;
	private TextView mBtnConnect;
	private ImageView mIvSetting;
	private TextView mTvBack,mTvSearch;
	private BluetoothAdapter mBluetoothAdapter;
	private MyAdapter mDeviceAdapter;
	/**
	 * Static, so both lists are shared by all instances of this activity and outlive it; a search
	 * clears them together to keep their indices aligned.
	 */
	static List<BluetoothDevice> deviceList = new ArrayList<>();
    static List<Device> mDevices = new ArrayList<>();
	private BluetoothReceiver mBluetoothReceiver;
	private View oldView;
	private PopupWindow mPopWindow;
	/**
	 * Row used by Connect; it starts at 0, the first found device.
	 */
	private int index;
	private String mStyle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_devices);
		Translucent.setTranslucent(this);
		initView();
		initData();
		initListener();

		// Set to "pwm" or "mppt" by WelcomeActivity; no other value is forwarded on Connect.
		mStyle = getIntent().getStringExtra("style");

		Intent intent = new Intent(SearchDevicesActivity.this,MyService.class);
		bindService(intent,serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		// Undoes onCreate's bind and initData's registration, both of which happen unconditionally
		// there.
		unbindService(serviceConnection);
		unregisterReceiver(mBluetoothReceiver);
		if(mBluetoothAdapter!=null)
		{
			mBluetoothAdapter.cancelDiscovery();
		}
		if(mPopWindow!=null&&mPopWindow.isShowing()){
			mPopWindow.dismiss();
		}

		super.onDestroy();

	}

	/**
	 * Only shows a toast when connected; the binder is not kept.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

			Toast.makeText(SearchDevicesActivity.this,"Binding the Backstage successfully",Toast.LENGTH_LONG).show();
		}
		@Override
		public void onServiceDisconnected(ComponentName componentName) {
		}
	};


	private void initView() {
		mTvBack = (TextView) findViewById(R.id.tv_back);
		mTvSearch = findViewById(R.id.tv_search);
		mBtnSearch = (TextView) findViewById(R.id.btn_search);
		mLvDevices = (ListView) findViewById(R.id.lv_devices);
		mBtnConnect = findViewById(R.id.btn_connect);
		mIvSetting = findViewById(R.id.iv_setting);
		// mListener is a field initialized when the instance is created, so it already exists when
		// onCreate calls this.
		mDeviceAdapter = new MyAdapter(this,mDevices,mListener);

		mLvDevices.setAdapter(mDeviceAdapter);
		mLvDevices.setOnItemClickListener(this);
	}

	private void initData() {
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		if(mBluetoothAdapter ==null)
		{
			toast(getResources().getString(R.string.NoBluetoothFunction));

		}
		else if(!mBluetoothAdapter.isEnabled())
		{
			// Asks the user to turn Bluetooth on; discovery itself starts only from the search
			// button.
			Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivity(enabler);

		}

		mBluetoothReceiver = new BluetoothReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// Registered whatever the adapter state, which matches the unconditional unregister in
		// onDestroy.
		registerReceiver(mBluetoothReceiver,filter);
	}

	private class BluetoothReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action =intent.getAction();

			if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
			{
				// The message reflects how many rows are listed when discovery ends.
				if(mLvDevices.getCount()>0) {
					mTvSearch.setText("Please select the device.");
				}
				else if(mLvDevices.getCount()==0){
					mTvSearch.setText("There are currently no devices to search for.");
				}
			}
			else if(BluetoothDevice.ACTION_FOUND.equals(action))
			{
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Each equals call puts the literal first, so a device with a null name is skipped
				// instead of throwing.
				if("Slientwind".equals(device.getName())||
						"Win-Power".equals(device.getName())||
						"WinPower".equals(device.getName())||
						"Winpower".equals(device.getName())||
						"winpower".equals(device.getName())||
						"win_power".equals(device.getName())||
						"win-power".equals(device.getName())){
					String address = device.getAddress();
					// Matches are keyed by address, so one device appears only once however often
					// it is reported.
					if(isNewAddress(address)){
						deviceList.add(device);
						// A saved record keeps the user's earlier names; otherwise a new record
						// starts with the advertised name as its only name.
						Device de = (Device) SpUtils.getObject(MyApp.context,address);
						if(de ==null){
							List<String> list = new ArrayList<>();
							list.add(device.getName());
							de = new Device(device.getAddress(),list);
						}
						// Added right after deviceList.add, so both lists grow by one at the same
						// position.
						mDevices.add(de);
						mDeviceAdapter.notifyDataSetChanged();
					}
				}
			}
		}
		/**
		 * 这个设备是不是新地址
		 */
		private boolean isNewAddress(String address) {
			for (int i=0;i<mDevices.size();i++){
				if(address.equals(mDevices.get(i).getMac())){
					return false;
				}
			}
			return true;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,long id) {
		// Highlights the tapped row, returns the previously highlighted row to white, then
		// remembers the position for Connect.
		view.setBackgroundColor(Color.rgb(188, 143, 143));

		if(oldView !=null){
			if(oldView!= view){
				oldView.setBackgroundColor(Color.WHITE);
			}
		}
		oldView = view; 
		if(position>=0){
			index = position;
		}
	}

	private MyAdapter.MyClickListener mListener = new MyAdapter.MyClickListener() {
		@Override
		public void myOnClick(int position, View v) {
			showModifyNamePopupwindow(position);
		}
	};

	/**
	 * Opens a full-screen, dimmed popup for renaming the device at this position. Tapping the dim
	 * background or Cancel closes it, and Save appends the new name.
	 */
	private void showModifyNamePopupwindow(int position){
		View mPopView = LayoutInflater.from(this).inflate(R.layout.popupwindow_input_name, null);
		mPopWindow = new PopupWindow(mPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		mPopWindow.setContentView(mPopView);
		mPopWindow.setFocusable(true);
		mPopWindow.setOutsideTouchable(true);
		TextView modifyMac = (TextView) mPopView.findViewById(R.id.tv_mac);
		final EditText etname = mPopView.findViewById(R.id.et_name);
		TextView save = mPopView.findViewById(R.id.tv_save);
		TextView cancel = mPopView.findViewById(R.id.tv_cancel);
		RelativeLayout relativeLayout = mPopView.findViewById(R.id.rl_background);
		final LinearLayout llbackground = mPopView.findViewById(R.id.ll);
		if(mDevices.get(position).getMac()!=null){
			modifyMac.setText(mDevices.get(position).getMac());
		}
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopWindow.dismiss();
			}
		});
		// 拦截内容区域的点击，避免关闭弹窗
		llbackground.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		if (ASUtils.isCanUse(etname.getText().toString().trim())) {
			etname.setText("" + etname.getText().toString().trim());
		}
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!ASUtils.isCanUse(etname.getText().toString().trim())){
					toast(" please modify name ");
				}else {
					// Appends rather than replaces, so the name history grows and the adapter
					// shows the newest. The record is then saved under its MAC so later searches
					// restore it.
					List<String> list = mDevices.get(position).getName();
					String item = "" + etname.getText().toString().trim();
					list.add(item);
					mDevices.get(position).setName(list);
					SpUtils.putObject(MyApp.context, mDevices.get(position).getMac(), mDevices.get(position));
					mLvDevices.requestLayout();
					mDeviceAdapter.notifyDataSetChanged();
					mPopWindow.dismiss();
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopWindow.dismiss();
			}
		});
		// Translucent black fill drawn around the popup content.
		ColorDrawable dw = new ColorDrawable(0x70000000);
		mPopWindow.setBackgroundDrawable(dw);
		mPopWindow.showAtLocation(mPopView, Gravity.CENTER, 0, 0);
	}

	private void initListener() {
		mTvBack.setOnClickListener(this);
		mBtnSearch.setOnClickListener(this);
		mBtnConnect.setOnClickListener(this);
		mIvSetting.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.tv_back:
				finish();
				break;
			case R.id.btn_search:
				if(mBluetoothAdapter==null){
					toast(getResources().getString(R.string.NoBluetoothFunction));
					break;
				}
				toast("Searching.Just a moment,please");
				if(!mBluetoothAdapter.isEnabled())
				{
					Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivity(enabler);
				}else{
					// Cleared together so positions in mDevices keep matching deviceList.
					deviceList.clear();
					mDevices.clear();
					mDeviceAdapter.notifyDataSetChanged();
					// The old selection goes with the old list, so Connect uses the first device.
					index = 0;
					if(oldView!=null){
						oldView.setBackgroundColor(Color.WHITE);
					}
					// Stops a running discovery so startDiscovery begins a fresh one.
					if(mBluetoothAdapter.isDiscovering()){
						mBluetoothAdapter.cancelDiscovery();
					}
					mBluetoothAdapter.startDiscovery();
				}
				break;
			case R.id.iv_setting:
				break;
			case R.id.btn_connect:
				if(mBluetoothAdapter==null){
					toast(getResources().getString(R.string.NoBluetoothFunction));
					break;
				}
				if(!mBluetoothAdapter.isEnabled()){
					Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivity(enabler);
				}else {
					// Opens the monitor for the device at index, which is the last tapped row or,
					// if none was tapped since the search, the first device.
					if(deviceList!=null&&deviceList.size()>0){
						Intent intent = new Intent(SearchDevicesActivity.this,MonitorActivity.class);
						// Only a recognised style is passed on; otherwise MonitorActivity gets no
						// style extra.
						if("pwm".equals(mStyle)){
							intent.putExtra("style","pwm");
						}else if("mppt".equals(mStyle)){
							intent.putExtra("style","mppt");
						}
						intent.putExtra("BluetoothDevice",deviceList.get(index));
						startActivity(intent);
					}else {
						if (mLvDevices.getCount() > 0) {
							mTvSearch.setText("Please select the device...");
						}
						else if (mLvDevices.getCount() == 0) {
							mTvSearch.setText("There are currently no devices to search for.");
						}
					}
				}
				break;
		}
	}

	public void toast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

}
