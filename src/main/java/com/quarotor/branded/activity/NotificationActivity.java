/*
 * setPackage keeps the open broadcast inside this app, and putExtras copies every incoming extra,
 * including the push data the receiver parses. Calling finish in onCreate ends the activity before
 * it becomes visible.
 */
package com.quarotor.branded.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.parse.ParsePushBroadcastReceiver;

/**
 * Opened by a tapped push notification. Hands the tap with the push extras to ParseReceiver's
 * onPushOpen through Parse's open broadcast, then closes.
 */
public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent open = new Intent(ParsePushBroadcastReceiver.ACTION_PUSH_OPEN);
        open.setPackage(getPackageName());
        open.putExtras(getIntent());
        sendBroadcast(open);
        finish();
    }
}
