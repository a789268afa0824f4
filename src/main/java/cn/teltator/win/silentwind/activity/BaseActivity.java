package cn.teltator.win.silentwind.activity;

import android.app.Activity;

public class BaseActivity extends Activity {
}
