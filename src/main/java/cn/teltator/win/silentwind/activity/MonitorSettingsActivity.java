/*
 * Shows and edits a charge controller's settings, which are held as raw bytes in the shared array
 * MonitorActivity.SysTem_parameter. initData reads each byte and multiplies it by
 * MonitorActivity.KVparameter or KIparameter to fill the text fields in volts or amps. It also
 * selects each load's mode spinner from a one-bit mode byte. The spinner listeners keep loadModes
 * and the enabled time fields in step with the chosen mode. Save in onClick checks every field,
 * writes the scaled values, time bytes and mode bytes back into the array, and sets
 * Buletooth_Send_flag to 4. Factory reset sets that flag to 3 instead.
 */
package cn.teltator.win.silentwind.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltator.win.silentwind.R;
import cn.teltator.win.silentwind.utils.Translucent;

import static cn.teltator.win.silentwind.activity.MonitorActivity.Buletooth_Send_flag;
import static cn.teltator.win.silentwind.activity.MonitorActivity.SysTem_parameter;

/**
 * A single onClick serves the title image button, the back text, the two load tabs, Save and
 * factory default, and tells them apart by view id.
 */
public class MonitorSettingsActivity extends Activity implements View.OnClickListener {

    /**
     * Holds byte 10 in volts. Its label reads Absorption or End of Charge Voltage depending on the
     * style extra.
     */
    private EditText EditAbsorption;
    private ImageButton mBTitle_imageBtn;
    /**
     * Holds byte 14 in volts.
     */
    private EditText EditOverVoltage;
    /**
     * Holds byte 22 in volts, kept in begin_charge_voltage.
     */
    private EditText EditLowWindBoost;
    /**
     * Holds byte 11. It is the one field scaled by KIparameter rather than KVparameter, so its
     * value is in amps.
     */
    private EditText EditStormBrake;   //电流
    /**
     * Holds byte 12 in volts.
     */
    private EditText EditUnderVoltageSwitchoff;
    /**
     * Holds byte 13 in volts.
     */
    private EditText EditUnderVoltageRecoveryon;
    /**
     * Holds byte 15 in volts, kept in daybreak_voltage.
     */
    private EditText EditSwitchon;
    /**
     * Holds byte 16 in volts, kept in daydark_voltage.
     */
    private EditText EditSwitchoff;
    private TextView BtnSaveData;
    private TextView BtnFactoryDefault; //恢复出厂设置
    private TextView mTvBack;
    /**
     * Mode spinner for load 1. Position n stands for mode bit 1<<n, so position 0 is 0x01 and
     * position 6 is 0x40.
     */
    private Spinner mSpinner;
    /**
     * Mode spinner for load 2, with the same position-to-bit order as mSpinner.
     */
    private Spinner mSpinner2;
    /**
     * Text last chosen in the load 2 spinner. Its listener sets it from mSpinnerAdapter, not from
     * mSpinnerAdapter2.
     */
    private String mItem2;
    /**
     * These floats hold values in volts or amps. Each is a stored byte times
     * MonitorActivity.KVparameter for voltages, or MonitorActivity.KIparameter for the brake current.
     */
    public float unloading_voltage;    //卸载电压  充电压
    public float unloading_current;    //刹车过流用的 是电流
    public float under_voltage;//欠压
    public float under_voltage_recover;  //欠压恢复
    public float over_voltage;//过充压
    public float daybreak_voltage;//天亮点 点亮压
    public float daydark_voltage;//天黑点 熄灭压
    public float begin_charge_voltage;   //充电起始电压
    /**
     * Load 1 half-power start time, byte 24, a whole number checked against 255. It is enabled
     * only in modes 0x04 and 0x08.
     */
    private EditText mEtHalfTimeStartTime;
    /**
     * Load 1 off time, byte 25. It is enabled only in modes 0x02 and 0x08.
     */
    private EditText mEtTimeOffTime;
    /**
     * Load 2 half-power start time, byte 27, with the same mode rule as load 1.
     */
    private EditText mEtHalfTimeStartTime2;
    /**
     * Load 2 off time, byte 28, with the same mode rule as load 1.
     */
    private EditText mEtTimeOffTime2;
    /**
     * Text last chosen in the load 1 spinner, set by its listener.
     */
    private String mItem;
    public byte[] buffer = new byte[2];
    private TextView mTextView;
    /**
     * Value of the "style" intent extra. "pwm" and "mppt" each pick a label for EditAbsorption;
     * any other value, or none, leaves the layout's label.
     */
    private String mStyle;
    /**
     * Tab buttons. Pressing one swaps the two backgrounds and text colours and shows only that
     * load's panel.
     */
    private Button mLoad1;
    private Button mLoad2;
    /**
     * Panels for load 1 and load 2. At any time exactly one of them is VISIBLE and the other is
     * GONE.
     */
    private LinearLayout mLlLoad1;
    private LinearLayout mLlLoad2;
    private ArrayAdapter<String> mSpinnerAdapter2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitor_settings);
        //设置透明状态栏
        Translucent.setTranslucent(this);
        // getStringExtra gives null when the extra is absent. initData then matches neither style
        // and keeps the layout text.
        mStyle = getIntent().getStringExtra("style");
        // The widgets must be bound before initData fills them. initData also attaches the first
        // spinner listener, so the order of these three calls matters.
        initView();
        initData();
        initListener();
        // loadModes is seeded from the stored mode bytes so Save has each load's mode even if no
        // spinner entry is picked. A later selection overwrites the matching byte. Index 0 is load
        // 1 (byte 23) and index 1 is load 2 (byte 26).
        loadModes[0] = MonitorActivity.SysTem_parameter[23];
        loadModes[1] = MonitorActivity.SysTem_parameter[26];
    }

    /**
     * Binds every widget field from the layout. Every later method assumes these fields are set.
     */
    private void initView() {
        EditAbsorption = (EditText) findViewById(R.id.EditAbsorption);//Unload volts充电压
        EditOverVoltage = (EditText) findViewById(R.id.EditOverVoltage);//过充压
        mBTitle_imageBtn = (ImageButton) findViewById(R.id.BTitle_imageBtn);
        EditLowWindBoost = (EditText) findViewById(R.id.EditLowWindBoost);
        EditStormBrake = (EditText) findViewById(R.id.EditStormBrake);
        EditUnderVoltageSwitchoff = (EditText) findViewById(R.id.EditUnderVoltageSwitchoff);
        EditUnderVoltageRecoveryon = (EditText) findViewById(R.id.EditUnderVoltageRecoveryon);
        EditSwitchon = (EditText) findViewById(R.id.EditSwitchon);
        EditSwitchoff = (EditText) findViewById(R.id.EditSwitchoff);
        BtnSaveData = (TextView) findViewById(R.id.BtnSaveData);
        BtnFactoryDefault = (TextView) findViewById(R.id.BtnFactoryDefault);
        mTvBack = (TextView) findViewById(R.id.tv_back);
        mSpinner = (Spinner) findViewById(R.id.spinner);

        mSpinner2 = (Spinner) findViewById(R.id.spinner2);

        mEtHalfTimeStartTime = (EditText) findViewById(R.id.et_half_time_start_time);
        mEtTimeOffTime = (EditText) findViewById(R.id.et_Time_off_time);
        mEtHalfTimeStartTime2 = (EditText) findViewById(R.id.et_half_time_start_time2);
        mEtTimeOffTime2 = (EditText) findViewById(R.id.et_Time_off_time2);
        mLlLoad1 = (LinearLayout) findViewById(R.id.ll_load1);
        mLlLoad2 = (LinearLayout) findViewById(R.id.ll_load2);
        mLoad1 = (Button) findViewById(R.id.load1);
        mLoad2 = (Button) findViewById(R.id.load2);
        // The label above EditAbsorption; initData changes its text according to mStyle.
        mTextView = (TextView) findViewById(R.id.tv_Absorption);
    }

    /**
     * Fills every field from SysTem_parameter. It then picks the tab and the spinner positions
     * from the mode bytes, so it must run after initView.
     */
    private void initData() {
        if ("pwm".equals(mStyle)) {
            mTextView.setText("Absorption(V)");
        } else if ("mppt".equals(mStyle)) {
            mTextView.setText("End of Charge Voltage(V)");
        }
        // The & 0xff turns the signed byte into 0..255, so a stored byte of -56 is shown as 200.
        mHalfTimeStartTime1 = MonitorActivity.SysTem_parameter[24] & 0xff;
        mEtHalfTimeStartTime.setText(Integer.toString(mHalfTimeStartTime1));

        mTimeOffTime1 = MonitorActivity.SysTem_parameter[25] & 0xff;
        mEtTimeOffTime.setText(Integer.toString(mTimeOffTime1));

        mHalfTimeStartTime2 = MonitorActivity.SysTem_parameter[27] & 0xff;
        Log.i("22-mHalfTimeStartTime2", mHalfTimeStartTime2 + "");
        mEtHalfTimeStartTime2.setText(Integer.toString(mHalfTimeStartTime2));

        mTimeOffTime2 = MonitorActivity.SysTem_parameter[28] & 0xff;
        Log.i("22-mTimeOffTime2", mTimeOffTime2 + "");
        mEtTimeOffTime2.setText(Integer.toString(mTimeOffTime2));

        // Voltage is the unsigned byte times KVparameter. For example, with a scale of 0.1, byte
        // 144 gives 14.4 V.
        unloading_voltage = (SysTem_parameter[10] & 0xff) * (float) MonitorActivity.KVparameter;
        over_voltage = (SysTem_parameter[14] & 0xff) * (float) MonitorActivity.KVparameter;
        begin_charge_voltage = (SysTem_parameter[22] & 0xff) * (float) MonitorActivity.KVparameter;

        // The brake current uses KIparameter, so this value is in amps, not volts.
        unloading_current = (SysTem_parameter[11] & 0xff) * (float) MonitorActivity.KIparameter;
        // Rounds to one decimal for display. For example, 13.86 times 10 is 138.6, Math.round
        // gives 139, and dividing by 10 gives 13.9, so float noise such as 14.400001 shows as
        // 14.4.
        EditStormBrake.setText(Float.toString((float) (Math.round(unloading_current * 10)) / 10));

        under_voltage = (SysTem_parameter[12] & 0xff) * (float) MonitorActivity.KVparameter;
//欠压
        EditUnderVoltageSwitchoff.setText(Float.toString((float) (Math.round(under_voltage * 10)) / 10));

        under_voltage_recover = (SysTem_parameter[13] & 0xff) * (float) MonitorActivity.KVparameter;
        EditUnderVoltageRecoveryon.setText(Float.toString((float) (Math.round(under_voltage_recover * 10)) / 10));

        daybreak_voltage = (SysTem_parameter[15] & 0xff) * (float) MonitorActivity.KVparameter;
        EditSwitchon.setText(Float.toString((float) (Math.round(daybreak_voltage * 10)) / 10));

        daydark_voltage = (SysTem_parameter[16] & 0xff) * (float) MonitorActivity.KVparameter;

        EditSwitchoff.setText(Float.toString((float) (Math.round(daydark_voltage * 10)) / 10));

        // These three fields get the same one-decimal rounding as the ones above.
        EditAbsorption.setText(Float.toString((float) (Math.round((unloading_voltage * 10))) / 10));
        EditOverVoltage.setText(Float.toString((float) (Math.round((over_voltage * 10))) / 10));
        EditLowWindBoost.setText(Float.toString((float) (Math.round((begin_charge_voltage * 10))) / 10));


        // Position n here stands for mode bit 1<<n. The listeners compare against these exact
        // strings, so changing an entry here without changing the matching literal there stops
        // that mode from being recorded.
        String[] spinnerStr = new String[]{"Light-control on and off", "Light-control on ,time-control off",
                "Light-control on ,time-half power,light-control off", "Light-control on ,time-half power,time-control off", "Constant on",
                "Constant off", "Constant half-power"};
        // An identical list for load 2, at the same positions as spinnerStr.
        String[] spinnerStr2 = new String[]{"Light-control on and off", "Light-control on ,time-control off",
                "Light-control on ,time-half power,light-control off", "Light-control on ,time-half power,time-control off", "Constant on",
                "Constant off", "Constant half-power"};
        // spinner_item draws the closed spinner; the platform's dropdown layout draws the open
        // list.
        mSpinnerAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, spinnerStr);
        mSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(mSpinnerAdapter);


        mSpinnerAdapter2 = new ArrayAdapter<String>(this, R.layout.spinner_item, spinnerStr2);
        mSpinnerAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner2.setAdapter(mSpinnerAdapter2);



        // Bit 0 of byte 29 picks which tab opens first: clear shows load 1, set shows load 2. Only
        // the visible tab's spinner gets its listener here. The other spinner gets its listener
        // when its tab is pressed.
        if ((MonitorActivity.SysTem_parameter[29] & 1) != 1) {
            mLoad1.setBackgroundResource(R.drawable.bg4);
            mLoad2.setBackgroundResource(R.drawable.bg5);
            mLoad1.setTextColor(getResources().getColor(R.color.colorWhite));
            mLoad2.setTextColor(getResources().getColor(R.color.colorTheme));
            mLlLoad1.setVisibility(View.VISIBLE);
            mLlLoad2.setVisibility(View.GONE);
            // The listener is attached before the setSelection calls below, so it can receive the
            // stored mode as a selection.
            setLoad1SpinnerListener();
            Log.i("Load1:", "--------");
        } else {
            mLoad1.setBackgroundResource(R.drawable.bg1);
            mLoad2.setBackgroundResource(R.drawable.bg2);
            mLoad1.setTextColor(getResources().getColor(R.color.colorTheme));
            mLoad2.setTextColor(getResources().getColor(R.color.colorWhite));
            mLlLoad1.setVisibility(View.GONE);
            mLlLoad2.setVisibility(View.VISIBLE);
            setLoad2SpinnerListener();
            Log.i("Load2:", "--------");
        }

        // Bits are tested lowest first, so if several were set the lowest would win: 0x0A selects
        // position 1. If none of 0x01..0x40 is set, the spinner stays at its first entry and the
        // time fields keep their layout state. loadModes[0] still holds the raw byte in that case.
        if ((MonitorActivity.SysTem_parameter[23] & 0x1) != 0) {
            Log.i("Load1", "0x01");
            // If this spinner's listener is attached, the selection reaches it like a user pick.
            // It then sets loadModes[0] to the same bit and shows the mode text as a toast.
            mSpinner.setSelection(0, true);
            // Disabled fields get shape_button2_gray and enabled ones get shape_button_gray. The
            // listeners use the same pairing for each mode.
            mEtHalfTimeStartTime.setEnabled(false);
            mEtTimeOffTime.setEnabled(false);
            mEtHalfTimeStartTime.setBackground(getResources().getDrawable(R.drawable.shape_button2_gray));
            mEtTimeOffTime.setBackground(getResources().getDrawable(R.drawable.shape_button2_gray));
        } else if ((MonitorActivity.SysTem_parameter[23] & 0x2) != 0) {
            Log.i("Load1", "0x02");
            mSpinner.setSelection(1, true);
            mEtHalfTimeStartTime.setEnabled(false);
            mEtTimeOffTime.setEnabled(true);
            mEtHalfTimeStartTime.setBackground(getResources().getDrawable(R.drawable.shape_button2_gray));
            mEtTimeOffTime.setBackground(getResources().getDrawable(R.drawable.shape_button_gray));
        } else if ((MonitorActivity.SysTem_parameter[23] & 0x4) != 0) {
            Log.i("Load1", "0x04");
            mSpinner.setSelection(2, true);
            mEtHalfTimeStartTime.setEnabled(true);
            mEtTimeOffTime.setEnabled(false);
            mEtHalfTimeStartTime.setBackground(getResources().getDrawable(R.drawable.shape_button_gray));
            mEtTimeOffTime.setBackground(getResources().getDrawable(R.drawable.shape_button2_gray));
        } else if ((MonitorActivity.SysTem_parameter[23] & 0x8) != 0) {
            Log.i("Load1", "0x08");
            mSpinner.setSelection(3, true);
            mEtHalfTimeStartTime.setEnabled(true);
            mEtTimeOffTime.setEnabled(true);
            mEtHalfTimeStartTime.setBackground(getResources().getDrawable(R.drawable.shape_button_gray));
            mEtTimeOffTime.setBackground(getResources().getDrawable(R.drawable.shape_button_gray));
        } else if ((MonitorActivity.SysTem_parameter[23] & 0x10) != 0) {
            Log.i("Load1", "0x10");
            mSpinner.setSelection(4, true);
            mEtHalfTimeStartTime.setEnabled(false);
            mEtTimeOffTime.setEnabled(false);
            mEtHalfTimeStartTime.setBackground(getResources().getDrawable(R.drawable.shape_button2_gray));
            mEtTimeOffTime.setBackground(getResources().getDrawable(R.drawable.shape_button2_gray));
        } else if ((MonitorActivity.SysTem_parameter[23] & 0x20) != 0) {
            Log.i("Load1", "0x20");
            mSpinner.setSelection(5, true);
            mEtHalfTimeStartTime.setEnabled(false);
            mEtTimeOffTime.setEnabled(false);
            mEtHalfTimeStartTime.setBackground(getResources().getDrawable(R.drawable.shape_button2_gray));
            mEtTimeOffTime.setBackground(getResources().getDrawable(R.drawable.shape_button2_gray));
        } else if ((MonitorActivity.SysTem_parameter[23] & 0x40) != 0) {
            Log.i("Load1", "0x40");
            mSpinner.setSelection(6, true);
            mEtHalfTimeStartTime.setEnabled(false);
            mEtTimeOffTime.setEnabled(false);
            mEtHalfTimeStartTime.setBackground(getResources().getDrawable(R.drawable.shape_button2_gray));
            mEtTimeOffTime.setBackground(getResources().getDrawable(R.drawable.shape_button2_gray));
        }


        // Same decoding for load 2, from byte 26 into mSpinner2 and the second pair of time
        // fields.
        if ((MonitorActivity.SysTem_parameter[26] & 0x1) != 0) {

            mSpinner2.setSelection(0, true);
            mEtHalfTimeStartTime2.setEnabled(false);
            mEtTimeOffTime2.setEnabled(false);
            mEtHalfTimeStartTime2.setBackground(getResources().getDrawable(R.drawable.shape_button2_gray));
            mEtTimeOffTime2.setBackground(getResources().getDrawable(R.drawable.shape_button2_gray));
        } else if ((MonitorActivity.SysTem_parameter[26] & 0x2) != 0) {
            mSpinner2.setSelection(1, true);
            mEtHalfTimeStartTime2.setEnabled(false);
            mEtTimeOffTime2.setEnabled(true);
            mEtHalfTimeStartTime2.setBackground(getResources().getDrawable(R.drawable.shape_button2_gray));
            mEtTimeOffTime2.setBackground(getResources().getDrawable(R.drawable.shape_button_gray));
        } else if ((MonitorActivity.SysTem_parameter[26] & 0x4) != 0) {
            mSpinner2.setSelection(2, true);
            mEtHalfTimeStartTime2.setEnabled(true);
            mEtTimeOffTime2.setEnabled(false);
            mEtHalfTimeStartTime2.setBackground(getResources().getDrawable(R.drawable.shape_button_gray));
            mEtTimeOffTime2.setBackground(getResources().getDrawable(R.drawable.shape_button2_gray));
        } else if ((MonitorActivity.SysTem_parameter[26] & 0x8) != 0) {
            mSpinner2.setSelection(3, true);
            mEtHalfTimeStartTime2.setEnabled(true);
            mEtTimeOffTime2.setEnabled(true);
            mEtHalfTimeStartTime2.setBackground(getResources().getDrawable(R.drawable.shape_button_gray));
            mEtTimeOffTime2.setBackground(getResources().getDrawable(R.drawable.shape_button_gray));
        } else if ((MonitorActivity.SysTem_parameter[26] & 0x10) != 0) {
            mSpinner2.setSelection(4, true);
            mEtHalfTimeStartTime2.setEnabled(false);
            mEtTimeOffTime2.setEnabled(false);
            mEtHalfTimeStartTime2.setBackground(getResources().getDrawable(R.drawable.shape_button2_gray));
            mEtTimeOffTime2.setBackground(getResources().getDrawable(R.drawable.shape_button2_gray));
        } else if ((MonitorActivity.SysTem_parameter[26] & 0x20) != 0) {
            mSpinner2.setSelection(5, true);
            mEtHalfTimeStartTime2.setEnabled(false);
            mEtTimeOffTime2.setEnabled(false);
            mEtHalfTimeStartTime2.setBackground(getResources().getDrawable(R.drawable.shape_button2_gray));
            mEtTimeOffTime2.setBackground(getResources().getDrawable(R.drawable.shape_button2_gray));
        } else if ((MonitorActivity.SysTem_parameter[26] & 0x40) != 0) {
            mSpinner2.setSelection(6, true);
            mEtHalfTimeStartTime2.setEnabled(false);
            mEtTimeOffTime2.setEnabled(false);
            mEtHalfTimeStartTime2.setBackground(getResources().getDrawable(R.drawable.shape_button2_gray));
            mEtTimeOffTime2.setBackground(getResources().getDrawable(R.drawable.shape_button2_gray));
        }

    }

    /**
     * All six views report to this Activity's onClick. A view not wired here never reaches its
     * case in the switch.
     */
    private void initListener() {
        mBTitle_imageBtn.setOnClickListener(this);
        BtnSaveData.setOnClickListener(this);
        BtnFactoryDefault.setOnClickListener(this);
        mTvBack.setOnClickListener(this);
        mLoad1.setOnClickListener(this);
        mLoad2.setOnClickListener(this);
    }


    /**
     * Mode bytes being edited: index 0 for load 1, index 1 for load 2. In onClick, mask 0xc tests
     * the half-power modes 0x04 and 0x08, 0xa tests the time-off modes 0x02 and 0x08, and 0xe
     * tests any timed mode.
     */
    byte[] loadModes = new byte[2];

    /**
     * Dispatches on view id. Nothing in this class writes to SysTem_parameter outside the
     * BtnSaveData case, so leaving by the title or back button drops unsaved edits.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.BTitle_imageBtn:
                finish();
                break;
            // Shows the load 1 panel with its colours and re-attaches the load 1 listener.
            case R.id.load1:

                // Switching tabs only changes the visible panel and re-attaches that spinner's
                // listener. loadModes is left as it is.
                mLoad1.setBackgroundResource(R.drawable.bg4);
                mLoad2.setBackgroundResource(R.drawable.bg5);
                mLoad1.setTextColor(getResources().getColor(R.color.colorWhite));
                mLoad2.setTextColor(getResources().getColor(R.color.colorTheme));
                mLlLoad1.setVisibility(View.VISIBLE);
                mLlLoad2.setVisibility(View.GONE);
                setLoad1SpinnerListener();

                break;
            // Mirror of the load 1 case: it swaps the colours, shows the load 2 panel and attaches
            // the load 2 listener.
            case R.id.load2:

                mLoad1.setBackgroundResource(R.drawable.bg1);
                mLoad2.setBackgroundResource(R.drawable.bg2);
                mLoad1.setTextColor(getResources().getColor(R.color.colorTheme));
                mLoad2.setTextColor(getResources().getColor(R.color.colorWhite));
                mLlLoad1.setVisibility(View.GONE);
                mLlLoad2.setVisibility(View.VISIBLE);
                setLoad2SpinnerListener();
                break;
            case R.id.BtnFactoryDefault:
                // Raises the flag only from 2 to 3. Any other value, including 4 left by a Save,
                // gets the connect message instead. The field values shown are not reloaded here.
                if (Buletooth_Send_flag == 2) {
                    Buletooth_Send_flag = 3;
                    Toast.makeText(MonitorSettingsActivity.this, "Restore factory settings sucessfully", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MonitorSettingsActivity.this, "Connect With Controller First", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_back:
                finish();
                break;
            // The checks run in a fixed order and stop at the first failure with one toast. First
            // come blank or lone "." values in the eight number fields, then blank time fields
            // that the current modes use, then the range limits. Only when all pass are the values
            // written.
            case R.id.BtnSaveData:
                if (EditAbsorption.getText().toString().equals("")) {
                    Toast.makeText(MonitorSettingsActivity.this, "Unload volts can not be blank", Toast.LENGTH_SHORT).show();
                } else if (EditAbsorption.getText().toString().equals(".")) {
                    Toast.makeText(MonitorSettingsActivity.this, "Unload volts can not be .", Toast.LENGTH_SHORT).show();
                } else if (EditOverVoltage.getText().toString().equals("")) {
                    Toast.makeText(MonitorSettingsActivity.this, "Undervoltage can not be blank", Toast.LENGTH_SHORT).show();
                } else if (EditOverVoltage.getText().toString().equals(".")) {
                    Toast.makeText(MonitorSettingsActivity.this, "Undervoltage can not be .", Toast.LENGTH_SHORT).show();
                } else if (EditLowWindBoost.getText().toString().equals("")) {
                    Toast.makeText(MonitorSettingsActivity.this, "Start voltage can not be blank", Toast.LENGTH_SHORT).show();
                } else if (EditLowWindBoost.getText().toString().equals(".")) {
                    Toast.makeText(MonitorSettingsActivity.this, "Start voltage can not be .", Toast.LENGTH_SHORT).show();
                } else if (EditStormBrake.getText().toString().equals("")) {
                    Toast.makeText(MonitorSettingsActivity.this, "Brake current can not be blank", Toast.LENGTH_SHORT).show();
                } else if (EditStormBrake.getText().toString().equals(".")) {
                    Toast.makeText(MonitorSettingsActivity.this, "Brake current can not be .", Toast.LENGTH_SHORT).show();
                } else if (EditUnderVoltageSwitchoff.getText().toString().equals("")) {
                    Toast.makeText(MonitorSettingsActivity.this, "Undervoltage can not be blan", Toast.LENGTH_SHORT).show();
                } else if (EditUnderVoltageSwitchoff.getText().toString().equals(".")) {
                    Toast.makeText(MonitorSettingsActivity.this, "Undervoltage can not be .", Toast.LENGTH_SHORT).show();
                } else if (EditUnderVoltageRecoveryon.getText().toString().equals("")) {
                    Toast.makeText(MonitorSettingsActivity.this, "Undervoltage recovery can not be blank", Toast.LENGTH_SHORT).show();
                } else if (EditUnderVoltageRecoveryon.getText().toString().equals(".")) {
                    Toast.makeText(MonitorSettingsActivity.this, "Undervoltage recovery can not be .", Toast.LENGTH_SHORT).show();
                } else if (EditSwitchon.getText().toString().equals("")) {
                    Toast.makeText(MonitorSettingsActivity.this, "Lamp-off Volts can not be blank", Toast.LENGTH_SHORT).show();
                } else if (EditSwitchon.getText().toString().equals(".")) {
                    Toast.makeText(MonitorSettingsActivity.this, "Lamp-off Volts can not be .", Toast.LENGTH_SHORT).show();
                } else if (EditSwitchoff.getText().toString().equals("")) {
                    Toast.makeText(MonitorSettingsActivity.this, "Lamp-onVolts can not be blank", Toast.LENGTH_SHORT).show();
                } else if (EditSwitchoff.getText().toString().equals(".")) {
                    Toast.makeText(MonitorSettingsActivity.this, "Lamp-onVolts can not be .", Toast.LENGTH_SHORT).show();
                } else if (mEtHalfTimeStartTime.getText().toString().equals("") && (loadModes[0] & 0xc) != 0) {
                    Toast.makeText(MonitorSettingsActivity.this, "Load1 Time Control Off Can Not Blank", Toast.LENGTH_SHORT).show();
                } else if (mEtTimeOffTime.getText().toString().equals("") && (loadModes[0] & 0xa) != 0) {
                    Toast.makeText(MonitorSettingsActivity.this, "Load1 Time Control Off Can Not", Toast.LENGTH_SHORT).show();
                } else if (mEtHalfTimeStartTime2.getText().toString().equals("") && (loadModes[1] & 0xc) != 0) {
                    Toast.makeText(MonitorSettingsActivity.this, "Load2HalfPowerCanNotBlank", Toast.LENGTH_SHORT).show();
                } else if (mEtTimeOffTime2.getText().toString().equals("") && (loadModes[1] & 0xa) != 0) {
                    Toast.makeText(MonitorSettingsActivity.this, "Load2TimeControlOffCanNotBlank", Toast.LENGTH_SHORT).show();
                } else if ((Float.parseFloat(EditAbsorption.getText().toString()) / ((float) (MonitorActivity.KVparameter))) > 255.0) {
                    Toast.makeText(MonitorSettingsActivity.this, "Unload voltage must be less than" + ((float) (MonitorActivity.KVparameter)) * 255 + "V", Toast.LENGTH_SHORT).show();
                } else if ((Float.parseFloat(EditOverVoltage.getText().toString()) / ((float) (MonitorActivity.KVparameter))) > 255.0) {
                    Toast.makeText(MonitorSettingsActivity.this, getResources().getString(R.string.OvervoltageVoltsMustBeLessThan) + ((float) (MonitorActivity.KVparameter)) * 255 + "V", Toast.LENGTH_SHORT).show();
                } else if ((Float.parseFloat(EditLowWindBoost.getText().toString()) / ((float) (MonitorActivity.KVparameter))) > 255.0) {
                    Toast.makeText(MonitorSettingsActivity.this, "Start voltage cannot be less than" + ((float) (MonitorActivity.KVparameter)) * 255 + "V", Toast.LENGTH_SHORT).show();
                } else if ((Float.parseFloat(EditStormBrake.getText().toString()) / ((float) (MonitorActivity.KIparameter))) > 255.0) {
                    Toast.makeText(MonitorSettingsActivity.this, "Unload current must be lower than" + ((float) (MonitorActivity.KIparameter)) * 255 + "A", Toast.LENGTH_SHORT).show();
                } else if ((Float.parseFloat(EditUnderVoltageSwitchoff.getText().toString()) / ((float) (MonitorActivity.KVparameter))) > 255.0) {
                    Toast.makeText(MonitorSettingsActivity.this, "Undervoltage volts must be less than" + ((float) (MonitorActivity.KVparameter)) * 255 + "V", Toast.LENGTH_SHORT).show();
                } else if ((Float.parseFloat(EditUnderVoltageRecoveryon.getText().toString()) / ((float) (MonitorActivity.KVparameter))) > 255.0) {
                    Toast.makeText(MonitorSettingsActivity.this, "Undervoltage recovery voltage must be less than" + ((float) (MonitorActivity.KVparameter)) * 255 + "V", Toast.LENGTH_SHORT).show();
                } else if ((Float.parseFloat(EditSwitchon.getText().toString()) / ((float) (MonitorActivity.KVparameter))) > 255.0) {
                    Toast.makeText(MonitorSettingsActivity.this, "Light-on voltage must be less than" + ((float) (MonitorActivity.KVparameter)) * 255 + "V", Toast.LENGTH_SHORT).show();
                } else if ((Float.parseFloat(EditSwitchoff.getText().toString()) / ((float) (MonitorActivity.KVparameter))) > 255.0) {
                    Toast.makeText(MonitorSettingsActivity.this, "Light-off voltage must be less than" + ((float) (MonitorActivity.KVparameter)) * 255 + "V", Toast.LENGTH_SHORT).show();
                } else if ((loadModes[0] & 0xc) != 0 && Integer.parseInt(mEtHalfTimeStartTime.getText().toString()) > 255) {
                    Toast.makeText(MonitorSettingsActivity.this, "Load1HalfPowerOnCanNotBeMoreThan255", Toast.LENGTH_SHORT).show();
                } else if ((loadModes[0] & 0xa) != 0 && Integer.parseInt(mEtTimeOffTime.getText().toString()) > 255) {
                    Toast.makeText(MonitorSettingsActivity.this, "Load1TimeControlOffCanNotBeMoreThan255", Toast.LENGTH_SHORT).show();
                } else if ((loadModes[1] & 0xc) != 0 && Integer.parseInt(mEtHalfTimeStartTime2.getText().toString()) > 255) {
                    Toast.makeText(MonitorSettingsActivity.this, "Load2HalfPowerOnCanNotBeMoreThan255", Toast.LENGTH_SHORT).show();
                } else if ((loadModes[1] & 0xa) != 0 && Integer.parseInt(mEtTimeOffTime2.getText().toString()) > 255) {
                    Toast.makeText(MonitorSettingsActivity.this, "Load2TimeControlOffCanNotBeMoreThan255", Toast.LENGTH_SHORT).show();
                } else {
                    // Each value is parsed again and divided by its scale, and the cast truncates
                    // toward zero. With a scale of 0.1, 14.47 V stores 144 and reads back as 14.4.
                    // Quotients from 128 to 255 become negative bytes, which & 0xff in initData
                    // turns back into 128..255.
                    unloading_voltage = Float.parseFloat(EditAbsorption.getText().toString());
                    SysTem_parameter[10] = (byte) ((unloading_voltage) / (float) (MonitorActivity.KVparameter));//充电压

                    unloading_current = Float.parseFloat(EditStormBrake.getText().toString());

                    // The brake current is divided by KIparameter to match how initData scales
                    // byte 11.
                    SysTem_parameter[11] = (byte) ((unloading_current) / (float) (MonitorActivity.KIparameter));//刹车过流电流
                    begin_charge_voltage = Float.parseFloat(EditLowWindBoost.getText().toString());
                    SysTem_parameter[22] = (byte) (begin_charge_voltage / (float) (MonitorActivity.KVparameter));


                    under_voltage = Float.parseFloat(EditUnderVoltageSwitchoff.getText().toString());


                    SysTem_parameter[12] = (byte) (under_voltage / (float) (MonitorActivity.KVparameter));
//欠压
                    over_voltage = Float.parseFloat(EditOverVoltage.getText().toString());
                    SysTem_parameter[14] = (byte) (over_voltage / (float) (MonitorActivity.KVparameter)); //过充压

                    daybreak_voltage = Float.parseFloat(EditSwitchon.getText().toString());

                    SysTem_parameter[15] = (byte) (daybreak_voltage / (float) (MonitorActivity.KVparameter));
                    daydark_voltage = Float.parseFloat(EditSwitchoff.getText().toString());

                    SysTem_parameter[16] = (byte) (daydark_voltage / (float) (MonitorActivity.KVparameter));

                    under_voltage_recover = Float.parseFloat(EditUnderVoltageRecoveryon.getText().toString());
                    SysTem_parameter[13] = (byte) (under_voltage_recover / (float) (MonitorActivity.KVparameter));


                    // Mask 0xe covers every timed mode, so both time bytes of a load are written
                    // when either field is in use. A blank field makes parseInt throw, and the
                    // catch keeps the value held from initData or an earlier save. For example, in
                    // mode 0x02 with an empty half-power field, byte 24 is rewritten unchanged. In
                    // the constant modes, neither time byte is touched.
                    if ((loadModes[0] & 0xe) != 0) {
                        try {
                            mHalfTimeStartTime1 = Integer.parseInt(mEtHalfTimeStartTime.getText().toString());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        // The int is narrowed to a byte. Values 128 to 255 are stored as negative
                        // bytes and come back as 128 to 255 through & 0xff.
                        SysTem_parameter[24] = (byte) mHalfTimeStartTime1;
                    }
                    if ((loadModes[0] & 0xe) != 0) {
                        try {
                            mTimeOffTime1 = Integer.parseInt(mEtTimeOffTime.getText().toString());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        SysTem_parameter[25] = (byte) mTimeOffTime1;
                    }
                    //负载2

                    if ((loadModes[1] & 0xe) != 0) {
                        try {
                            mHalfTimeStartTime2 = Integer.parseInt(mEtHalfTimeStartTime2.getText().toString());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        SysTem_parameter[27] = (byte) mHalfTimeStartTime2;
                    }
                    if ((loadModes[1] & 0xe) != 0) {
                        try {
                            mTimeOffTime2 = Integer.parseInt(mEtTimeOffTime2.getText().toString());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        SysTem_parameter[28] = (byte) mTimeOffTime2;
                    }
                    // The mode bytes are copied last, after their time bytes, and then the flag is
                    // set to 4. Unlike factory reset, this branch does not check the flag's
                    // earlier value.
                    SysTem_parameter[23] = loadModes[0];
                    SysTem_parameter[26] = loadModes[1];
                    Buletooth_Send_flag = 4;


                    Toast.makeText(MonitorSettingsActivity.this, "Save the parameters sucessfully", Toast.LENGTH_SHORT).show();
                }

                break;
            default:
                break;
        }
    }

    /**
     * 负载1
     */
    private int mHalfTimeStartTime1;
    /**
     * Load 1 off time as an int. It is set from byte 25 in initData and from the field on Save,
     * and it is the value written when parsing the field fails.
     */
    private int mTimeOffTime1;
    /**
     * Backs mSpinner. The load 2 listener also reads it to turn a position into text.
     */
    private ArrayAdapter<String> mSpinnerAdapter;

    /* 私有:**********<<更新负载Page>>**********VVVVVV*/
    private void setLoad1SpinnerListener() {
         /* add listener */
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Maps the chosen text to the load 1 mode byte in loadModes[0] and enables only the time
            // fields that mode uses. setOnItemSelectedListener replaces any earlier listener, so
            // calling setLoad1SpinnerListener on every tab press leaves just one.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
/* get, and display value */
                mItem = mSpinnerAdapter.getItem(position);
                // Every selection this listener receives shows its mode text as a toast.
                toast(mItem);
                // Text that matches none of the seven literals leaves loadModes[0] unchanged.
                if ("Light-control on and off".equals(mItem)) {
                    // Each branch sets one bit and the same enable and background pairing that
                    // initData applies for that bit, so the two places must change together.
                    loadModes[0] = 0x01;
                    mEtHalfTimeStartTime.setEnabled(false);
                    mEtTimeOffTime.setEnabled(false);
                    mEtHalfTimeStartTime.setBackground(getResources().getDrawable(R.drawable.shape_button2_gray));
                    mEtTimeOffTime.setBackground(getResources().getDrawable(R.drawable.shape_button2_gray));

                } else if ("Light-control on ,time-control off".equals(mItem)) {
                    loadModes[0] = 0x02;
                    mEtHalfTimeStartTime.setEnabled(false);
                    mEtTimeOffTime.setEnabled(true);
                    mEtHalfTimeStartTime.setBackground(getResources().getDrawable(R.drawable.shape_button2_gray));
                    mEtTimeOffTime.setBackground(getResources().getDrawable(R.drawable.shape_button_gray));
                } else if ("Light-control on ,time-half power,light-control off".equals(mItem)) {
                    // Mode 0x04 needs only the half-power start, so only that field is enabled.
                    loadModes[0] = 0x04;
                    mEtHalfTimeStartTime.setEnabled(true);
                    mEtTimeOffTime.setEnabled(false);
                    mEtHalfTimeStartTime.setBackground(getResources().getDrawable(R.drawable.shape_button_gray));
                    mEtTimeOffTime.setBackground(getResources().getDrawable(R.drawable.shape_button2_gray));
                } else if ("Light-control on ,time-half power,time-control off".equals(mItem)) {
                    // Mode 0x08 needs both time fields enabled.
                    loadModes[0] = 0x08;
                    mEtHalfTimeStartTime.setEnabled(true);
                    mEtTimeOffTime.setEnabled(true);
                    mEtHalfTimeStartTime.setBackground(getResources().getDrawable(R.drawable.shape_button_gray));
                    mEtTimeOffTime.setBackground(getResources().getDrawable(R.drawable.shape_button_gray));
                } else if ("Constant on".equals(mItem)) {
                    loadModes[0] = 0x10;
                    mEtHalfTimeStartTime.setEnabled(false);
                    mEtTimeOffTime.setEnabled(false);
                    mEtHalfTimeStartTime.setBackground(getResources().getDrawable(R.drawable.shape_button2_gray));
                    mEtTimeOffTime.setBackground(getResources().getDrawable(R.drawable.shape_button2_gray));
                } else if ("Constant off".equals(mItem)) {
                    loadModes[0] = 0x20;
                    mEtHalfTimeStartTime.setEnabled(false);
                    mEtTimeOffTime.setEnabled(false);
                    mEtHalfTimeStartTime.setBackground(getResources().getDrawable(R.drawable.shape_button2_gray));
                    mEtTimeOffTime.setBackground(getResources().getDrawable(R.drawable.shape_button2_gray));
                } else if ("Constant half-power".equals(mItem)) {
                    loadModes[0] = 0x40;
                    mEtHalfTimeStartTime.setEnabled(false);
                    mEtTimeOffTime.setEnabled(false);
                    mEtHalfTimeStartTime.setBackground(getResources().getDrawable(R.drawable.shape_button2_gray));
                    mEtTimeOffTime.setBackground(getResources().getDrawable(R.drawable.shape_button2_gray));
                }


            }

            // Nothing to do here: loadModes keeps the last mode chosen or the stored one.
            @Override
            public void onNothingSelected(AdapterView<?> view) {
            }
        });

    }

    /**
     * 负载2
     */
    private int mHalfTimeStartTime2;
    /**
     * Load 2 off time. It is set from byte 28 in initData and from the field on Save, and it is
     * kept when parsing fails.
     */
    private int mTimeOffTime2;

    /* 私有:**********<<更新负载Page>>**********VVVVVV*/
    private void setLoad2SpinnerListener() {
         /* add listener */
        mSpinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Same mapping for load 2, writing loadModes[1] and the second pair of time fields. The
            // text is looked up in mSpinnerAdapter, which holds the same entries at the same
            // positions as mSpinnerAdapter2.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                /** get, and display value */
                mItem2 = mSpinnerAdapter.getItem(position);
                // Shows the chosen text as a toast, as the load 1 listener does.
                toast(mItem2);

                // Text that matches none of the seven literals leaves loadModes[1] unchanged.
                if ("Light-control on and off".equals(mItem2)) {
                    Log.i("light control", mItem2 + "");
                    loadModes[1] = 0x01;
                    mEtHalfTimeStartTime2.setEnabled(false);
                    mEtTimeOffTime2.setEnabled(false);
                    mEtHalfTimeStartTime2.setBackground(getResources().getDrawable(R.drawable.shape_button2_gray));
                    mEtTimeOffTime2.setBackground(getResources().getDrawable(R.drawable.shape_button2_gray));
                } else if ("Light-control on ,time-control off".equals(mItem2)) {
                    // Mode 0x02 enables only the load 2 off time.
                    loadModes[1] = 0x02;
                    Log.i("light control", mItem2 + "");
                    mEtHalfTimeStartTime2.setEnabled(false);
                    mEtTimeOffTime2.setEnabled(true);
                    mEtHalfTimeStartTime2.setBackground(getResources().getDrawable(R.drawable.shape_button2_gray));
                    mEtTimeOffTime2.setBackground(getResources().getDrawable(R.drawable.shape_button_gray));
                } else if ("Light-control on ,time-half power,light-control off".equals(mItem2)) {
                    // Mode 0x04 enables only the load 2 half-power start.
                    loadModes[1] = 0x04;
                    mEtHalfTimeStartTime2.setEnabled(true);
                    mEtTimeOffTime2.setEnabled(false);
                    mEtHalfTimeStartTime2.setBackground(getResources().getDrawable(R.drawable.shape_button_gray));
                    mEtTimeOffTime2.setBackground(getResources().getDrawable(R.drawable.shape_button2_gray));
                } else if ("Light-control on ,time-half power,time-control off".equals(mItem2)) {
                    // Mode 0x08 enables both load 2 time fields.
                    loadModes[1] = 0x08;
                    mEtHalfTimeStartTime2.setEnabled(true);
                    mEtTimeOffTime2.setEnabled(true);
                    mEtHalfTimeStartTime2.setBackground(getResources().getDrawable(R.drawable.shape_button_gray));
                    mEtTimeOffTime2.setBackground(getResources().getDrawable(R.drawable.shape_button_gray));
                } else if ("Constant on".equals(mItem2)) {
                    loadModes[1] = 0x10;
                    mEtHalfTimeStartTime2.setEnabled(false);
                    mEtTimeOffTime2.setEnabled(false);
                    mEtHalfTimeStartTime2.setBackground(getResources().getDrawable(R.drawable.shape_button2_gray));
                    mEtTimeOffTime2.setBackground(getResources().getDrawable(R.drawable.shape_button2_gray));
                } else if ("Constant off".equals(mItem2)) {
                    loadModes[1] = 0x20;
                    mEtHalfTimeStartTime2.setEnabled(false);
                    mEtTimeOffTime2.setEnabled(false);
                    mEtHalfTimeStartTime2.setBackground(getResources().getDrawable(R.drawable.shape_button2_gray));
                    mEtTimeOffTime2.setBackground(getResources().getDrawable(R.drawable.shape_button2_gray));
                } else if ("Constant half-power".equals(mItem2)) {
                    loadModes[1] = 0x40;
                    mEtHalfTimeStartTime2.setEnabled(false);
                    mEtTimeOffTime2.setEnabled(false);
                    mEtHalfTimeStartTime2.setBackground(getResources().getDrawable(R.drawable.shape_button2_gray));
                    mEtTimeOffTime2.setBackground(getResources().getDrawable(R.drawable.shape_button2_gray));
                }

            }

            // Leaves loadModes[1] at its last chosen or stored mode.
            @Override
            public void onNothingSelected(AdapterView<?> view) {
            }
        });

    }


    /**
     * Shows a short toast with the given text on this activity. Both spinner listeners use it.
     */
    public void toast(String str) {
        Toast.makeText(MonitorSettingsActivity.this, str, Toast.LENGTH_SHORT).show();
    }

}
