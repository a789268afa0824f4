/*
 * Start screen with two buttons, each opening SearchDevicesActivity. Each button tags the request
 * with a "style" extra of "pwm" or "mppt", which the search screen later passes on to
 * MonitorActivity.
 */
package cn.teltator.win.silentwind.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.teltator.win.silentwind.R;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener {

	private TextView mBtn_pwm;
	private TextView mBtn_mppt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		initView();
		initListener();
	}

	private void initView() {
		mBtn_pwm = (TextView) findViewById(R.id.btn_pwm);
		mBtn_mppt = (TextView) findViewById(R.id.btn_mppt);
	}

	private void initListener() {
		mBtn_pwm.setOnClickListener(this);
		mBtn_mppt.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// The button pressed here decides which style extra MonitorActivity receives once a device
		// is connected.
		switch (view.getId()) {
			case R.id.btn_pwm:
				Intent i = new Intent(WelcomeActivity.this, SearchDevicesActivity.class);
				i.putExtra("style", "pwm");
				startActivity(i);

				break;
			case R.id.btn_mppt:
				Intent intent = new Intent(WelcomeActivity.this, SearchDevicesActivity.class);
				intent.putExtra("style", "mppt");
				startActivity(intent);
				break;
		}

	}
}
