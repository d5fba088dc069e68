/*
 * Shows the details of one check result item. The item arrives as a string array extra named
 * ITEM_ATTRS, in the fixed order: check name, result, action, repair state, description, repair
 * URL, remark, tip. The layout is chosen from the screen's diagonal size, and rows whose values
 * are null or empty are hidden. It follows the same exit-flag and back-key handling as the app's
 * other screens.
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

public class ViewResultItemActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom-title feature must be requested before setContentView; it is filled by
		// setFeatureInt afterwards.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		double x = Math.pow(dm.widthPixels,2);
		double y = Math.pow(dm.heightPixels,2);
		// The diagonal in pixels is divided by density × 160 to get inches. At 720×1280 with
		// density 2.0, sqrt(518400 + 1638400) ≈ 1468.6, and 1468.6 / 320 ≈ 4.59, so the phone
		// layout is used.
		double screenInches = Math.sqrt(x+y)/(dm.density*160);
		
		if (screenInches <= 6.0)
			setContentView(R.layout.resultitem);
		else
			setContentView(R.layout.resultitem_pad);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.i_title_one_button);
		
		TextView mTitle = (TextView) findViewById(R.id.title);
		Button mRightBtn = (Button) findViewById(R.id.title_right_btn);
		mTitle.setText(R.string.Title_SubItem_Detail);
		mRightBtn.setText(R.string.close);
		mRightBtn.setOnClickListener(new
				View.OnClickListener(){
					public void onClick(View v){
						finish();
					}
				});
		Intent intent = getIntent();
		// The extra must hold at least eight entries; a missing extra or a shorter array throws
		// when it is indexed below.
		String itemAttrs[] = intent.getStringArrayExtra("ITEM_ATTRS");
		TextView checkName = (TextView)findViewById(R.id.checkName);
		checkName.setText(itemAttrs[0]);
		TextView result = (TextView)findViewById(R.id.result);
		result.setText(itemAttrs[1]);		
		TextView action = (TextView)findViewById(R.id.action);
		action.setText(itemAttrs[2]);
		TextView repairState = (TextView)findViewById(R.id.repairState);
		repairState.setText(itemAttrs[3]);
		TextView description = (TextView)findViewById(R.id.description);
		description.setText(itemAttrs[4]);
		TextView repairUrl = (TextView)findViewById(R.id.repairUrl);
		repairUrl.setText(itemAttrs[5]);
		TextView remark = (TextView)findViewById(R.id.remark);
		remark.setText(itemAttrs[6]);
		TextView tip = (TextView)findViewById(R.id.tip);
		tip.setText(itemAttrs[7]);
		
		/*
		 * If url is null, it is not necessary to show repairUrl
		 * Also remark and tip.
		 */
		if ((itemAttrs[5] == null) || itemAttrs[5].equals("")) {
			// An empty repair URL hides both the repair URL row and the remark row.
			View line_repairUrl = findViewById(R.id.userSecState_line);
			line_repairUrl.setVisibility(View.GONE);
			View line_remark_line = findViewById(R.id.remark_line);
			line_remark_line.setVisibility(View.GONE);
		}
		if ((itemAttrs[6] == null) || itemAttrs[6].equals("")) {
			View line_remark_line = findViewById(R.id.remark_line);
			line_remark_line.setVisibility(View.GONE);
		}
		if ((itemAttrs[7] == null) || itemAttrs[7].equals("")) {
			View tip_line = findViewById(R.id.tip_line);
			tip_line.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		// Finishes when the shared exit flag was set while this screen was in the background.
		if (true == CommonUtil.exit) {
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back clears the exit flag and closes this screen; other keys are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK) {    
			CommonUtil.setExit(false);
			finish();           
		}
		return false;
	}

}
