/*
 * Activity that shows the setup detail layout and closes itself as soon as the accessibility text
 * receives a touch.
 */
package dev.valsalor.suscreen.Dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import dev.valsalor.suscreen.R;

public class DialogDetailSetup extends Activity{
    TextView accessibilityDetailText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_layout_setup_detail);
        accessibilityDetailText = (TextView)findViewById(R.id.tv_setupDetailAccessibility);
        accessibilityDetailText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // finish() runs on the first touch event, normally the press; returning false
                // leaves that event unconsumed by this listener.
                finish();
                return false;
            }
        });
    }

 }
