package com.welrorex.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the push message that Main was opened with (extras remotetitle and remotemessage, or notif)
 * in the notification layout; OK closes it.
 */
public class NotificationMessage extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_notification);
        Intent intent = getIntent();
        String title = intent.getStringExtra("remotetitle");
        String message = intent.getStringExtra("remotemessage");
        if (message == null) {
            message = intent.getStringExtra("notif");
        }
        TextView notifText = (TextView) findViewById(R.id.notifText);
        notifText.setText(title == null ? message : title + "\n" + message);
        findViewById(R.id.myTextViewOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
