/*
 * Shows the stored authentication info text, with buttons to open the latest check result and to
 * close. It picks a phone or pad layout by screen diagonal and refreshes the text on return unless
 * the app-wide exit flag is set.
 */
package com.fenrivio.inode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fenrivio.inode.common.CommonUtil;
import com.fenrivio.inode.entity.NotifyMessage;

public class SecuAuthActivity extends Activity
{
	private TextView mText;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		// A window feature must be requested before content is set, so this precedes
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);

		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
		// Screen diagonal in inches, used to choose the phone or pad layout
		double screenInches = Math.sqrt(Math.pow(dm.widthPixels,2)+Math.pow(dm.heightPixels,2))/(dm.density * 160);
		// Example: 1080 x 1920 pixels at density 3 gives about 2203 / 480 = 4.6 inches, so the
		// phone layout.
		if(screenInches <= 6) setContentView(R.layout.log_text_box);
		else setContentView(R.layout.log_text_box_pad);
		
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.i_title);
		TextView title = (TextView) findViewById(R.id.title);
		Button leftBtn = (Button) findViewById(R.id.title_left_btn);		
		Button rightBtn = (Button) findViewById(R.id.title_right_btn);
		
		title.setText(R.string.inode_auth_info);
		leftBtn.setText(R.string.inode_auth_result);
		rightBtn.setText(R.string.close);
		
		leftBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
		    	intent.setClass(SecuAuthActivity.this,SecuAuthResultActivity.class);
		    	startActivity(intent);
			}
		});
		
		rightBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		mText = (TextView)findViewById(R.id.scanning_result);
		mText.setText(NotifyMessage.getInstance().getAuthInfoStr());
	}
	
	public void onRestart()
	{
		super.onRestart();
		if(CommonUtil.exit)
		{
			finish();
		}
		else
		{
			// The heartbeat service rewrites the auth info string on logout or timeout, so the
			// text is reloaded each time the activity returns.
			mText.setText(NotifyMessage.getInstance().getAuthInfoStr());
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			CommonUtil.setExit(false);
			this.finish();
		}
		// Returns false for every key without calling the superclass handler.
		return false;
	}
}
