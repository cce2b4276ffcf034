package com.quarotor.branded.activity;

import android.app.Activity;

/** The launcher screen; a tapped push also lands here with the push extras. */
public class MainActivity extends Activity {
}
