package com.quanenor.tma.ui.activity;

import android.app.Activity;

public class StartActivity extends Activity {
}
