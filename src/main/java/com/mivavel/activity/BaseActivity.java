package com.mivavel.activity;

import android.app.Activity;

/**
 * Common base of the app's screens. The subclasses use only what Activity itself provides.
 */
public class BaseActivity extends Activity {

}
