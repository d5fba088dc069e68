/*
 * Shows the current notification text from the NotifyMessage singleton in a screen sized by its
 * diagonal. The left title button switches between history and current text, and the right button
 * closes the screen. The exit flag and the Back key are handled the same way as on the settings
 * screen.
 */
package com.fenrivio.inode;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.fenrivio.inode.common.CommonUtil;
import com.fenrivio.inode.entity.NotifyMessage;

public class NotifyActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        // 判断获取屏幕尺寸
        DisplayMetrics dm = new DisplayMetrics();
        // 获取屏幕尺寸
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        double screenInches = Math.sqrt(Math.pow(dm.widthPixels, 2) + Math.pow(dm.heightPixels, 2)) / (dm.density * 160);
        // Uses the same 6-inch cutoff as the other screens: larger displays get the tablet layout.
        if (screenInches <= 6) {
            setContentView(R.layout.notifymessage);
        } else {
            setContentView(R.layout.notifymessage_pad);
        }
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.i_title);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.str_notify);

        final TextView message = (TextView) findViewById(R.id.message);
        final NotifyMessage notify = NotifyMessage.getInstance();

        final Button rightBtn = (Button) findViewById(R.id.title_right_btn);
        final Button leftBtn = (Button) findViewById(R.id.title_left_btn);
        leftBtn.setText(R.string.history_notify);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button label holds the state. While it reads history_notify, a tap shows the
                // history and relabels the button current_notify; the next tap reverses both.
                if (leftBtn.getText().toString().equals(getString(R.string.history_notify))) {
                    message.setText(notify.getHisNotify());
                    leftBtn.setText(R.string.current_notify);
                } else {
                    message.setText(notify.getMessage());
                    leftBtn.setText(R.string.history_notify);
                }
            }
        });

        rightBtn.setText(R.string.close);
        rightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Opens on the current message, which matches the initial history_notify label.
        message.setText(notify.getMessage());
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // A set exit flag closes this screen when the user comes back to it.
        if (CommonUtil.exit) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back clears the exit flag and closes only this screen. No key is marked as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CommonUtil.setExit(false);
            finish();
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
