/*
 * Shows the signed-on user's state from the shared PortalConnect configuration and keeps two
 * fields live. onCreate picks a layout by screen size, fills the fixed fields once and binds to
 * EadAuthManager, handing it mHandler. It then starts ticker, which rewrites the online time and
 * security state every second. Service messages arrive in mHandler: offline, timeout or a failed
 * forced change sign off and return to login, while the others open the result, password or update
 * screens. onDestroy must undo both the ticker and the binding.
 */
package com.fenrivio.inode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.fenrivio.inode.common.CommonUtil;
import com.fenrivio.inode.ead.EadAuthManager;
import com.fenrivio.inode.ead.common.FuncUtil;
import com.fenrivio.inode.ead.constants.ActionConstants;
import com.fenrivio.inode.entity.PortalConfigInfo;
import com.fenrivio.inode.entity.User;
import com.fenrivio.inode.portal.PortalConnect;

import java.text.SimpleDateFormat;

/**
 * 用户状态界面：在线用户、域、上线时间、在线时长、安全状态、服务器和用户地址
 */
public class UserActivity extends Activity {
	private PortalConnect connect;
	private TextView secState;
	private TextView loginTotalTime;
	private ServiceConnection secAuthConnection;
	/**
	 * Besides choosing the layout, it picks the phone or pad warning icon in the logout dialog.
	 */
	double screenInches;// 显示屏尺寸(单位：英寸)

	// 每秒刷新在线时长
	private Runnable ticker = new Runnable() {
		public void run() {
			loginTotalTime.setText(CommonUtil.convertTimeToStr(connect.getCfgInfo().loginTimeInterval()));
			secState.setText(ActionConstants.getActionResource(EadAuthManager.SEC_STATE, getBaseContext()));
			// Reposts itself on mHandler; only removeCallbacks in onDestroy ends the loop.
			mHandler.postDelayed(this, 1000);
		}
	};

	// 处理安全检查的消息，同登录界面
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Intent intent;
			// The text comes from the AUTHMSG bundle entry; only the update and forced-change
			// cases use it, and it may be null.
			String message = msg.getData().getString("AUTHMSG");
			// Every message refreshes the security state first, so even codes with no case still
			// update the display.
			secState.setText(ActionConstants.getActionResource(EadAuthManager.SEC_STATE, getBaseContext()));
			switch (msg.what) {
			case ActionConstants.ACTION_OFFLINE:
			case ActionConstants.ACTION_TO_FORCECHANGEPWD_FAIL:
			case ActionConstants.ACTION_TIMEOUT:
				CommonUtil.offline(UserActivity.this);
				toLoginPage();
				break;
			case ActionConstants.ACTION_TO_RESULT:
				intent = new Intent();
				intent.setClass(UserActivity.this, SecuAuthResultActivity.class);
				startActivity(intent);
				break;
			case 100: // 客户端升级提示
				// The flag stays set until a button is pressed; setCancelable(false) leaves the
				// buttons as the only way out.
				FuncUtil.isClientUpdate = true;
				final String updateUrl = message;
				new AlertDialog.Builder(UserActivity.this)
					.setTitle(R.string.client_update_title)
					.setMessage(R.string.client_update_content)
					.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							connect.getCfgInfo().setUpGradeState(PortalConfigInfo.UPGRADE_FINISH);
							FuncUtil.isClientUpdate = false;
							// Both buttons mark the upgrade finished; only OK opens the URL, and
							// only when it is non-empty.
							if (updateUrl != null && !"".equals(updateUrl))
								startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(updateUrl)));
						}
					})
					.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							connect.getCfgInfo().setUpGradeState(PortalConfigInfo.UPGRADE_FINISH);
							FuncUtil.isClientUpdate = false;
						}
					}).setCancelable(false).show();
				break;
			case ActionConstants.ACTION_TO_FORCECHANGEPWD: // 强制修改密码
				intent = new Intent();
				intent.setClass(UserActivity.this, ChangePWDActivity.class);
				intent.putExtra("FORCECHANGE", "true");
				// Blank text isn't forwarded, so the password screen gets MSG only when there is
				// something to show.
				if (message != null && !"".equals(message.trim()))
					intent.putExtra("MSG", message);
				startActivity(intent);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		connect = PortalConnect.getConnect(getBaseContext());
		// Must come before setContentView for the custom title set by setFeatureInt to take
		// effect.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The diagonal in inches, taking 160 times density as pixels per inch. Example: 1080x1920
		// at density 3.0 gives sqrt(1080^2 + 1920^2) ≈ 2203 px, divided by 480 ≈ 4.6 inches, so
		// the phone branch with the plain userstate layout.
		screenInches = Math.sqrt(Math.pow(dm.widthPixels, 2) + Math.pow(dm.heightPixels, 2)) / (160 * dm.density);
		if (screenInches <= 6) {
			if (dm.widthPixels * dm.heightPixels == 518400 && dm.densityDpi == 240)
				setContentView(R.layout.userstate_540x960);
			else
				setContentView(R.layout.userstate);
		} else {
			setContentView(R.layout.userstate_pad);
		}
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.i_title);
		((TextView) findViewById(R.id.title)).setText(R.string.userstate_title);

		PortalConfigInfo cfgInfo = connect.getCfgInfo();
		User user = cfgInfo.getUser();
		// A null user leaves the name empty; the anonymous user name is replaced by the localized
		// anonymous label.
		String name = user == null ? "" : user.getNameWithDomain();
		((TextView) findViewById(R.id.userName)).setText(user != null
				&& User.ANONYMOUS_USERNAME_DEFAULT.equals(user.getUserName()) ? getString(R.string.user_anonymous) : name);
		String domain = "";
		String[] srvIds = cfgInfo.getAttrSrvIdArray();
		String[] srvDescs = cfgInfo.getAttrSrvDescArray();
		// The user null check is in the loop condition, so a null user skips the search. The loop
		// stops at the shorter array, and a later match overwrites an earlier one. Example: ids
		// {1,2}, descriptions {A,B}, domain 2 gives B; no match leaves the field empty.
		for (int i = 0; user != null && i < srvIds.length && i < srvDescs.length; i++)
			if (srvIds[i].equals(user.getDomain()))
				domain = srvDescs[i];
		((TextView) findViewById(R.id.domain)).setText(domain);
		((TextView) findViewById(R.id.loginTime)).setText(cfgInfo.getLoginTime() == null ? ""
				: new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cfgInfo.getLoginTime()));
		((TextView) findViewById(R.id.serverIP)).setText(cfgInfo.getPortalIp());
		((TextView) findViewById(R.id.userIP)).setText(cfgInfo.getUserIp());
		// Kept in fields because ticker and mHandler write them later; ticker.run at the end of
		// onCreate needs both set.
		loginTotalTime = (TextView) findViewById(R.id.loginTotalTime);
		secState = (TextView) findViewById(R.id.secstate);

		Button reauthBtn = (Button) findViewById(R.id.title_left_btn);
		reauthBtn.setText(R.string.btn_reaurh);
		reauthBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The flag is set before the service is started, so it is already in place when
				// the start reaches EadAuthManager.
				connect.getCfgInfo().setReAuth(true);
				startService(new Intent(UserActivity.this, EadAuthManager.class));
			}
		});
		Button disconnectBtn = (Button) findViewById(R.id.title_right_btn);
		disconnectBtn.setText(R.string.btn_disconnect);
		disconnectBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CommonUtil.offline(UserActivity.this);
				toLoginPage();
			}
		});

		secAuthConnection = new ServiceConnection() {
			// Passes mHandler to the service through its binder; the handler's cases above are the
			// codes this screen reacts to.
			public void onServiceConnected(ComponentName className, IBinder service) {
				((EadAuthManager.LocalBinder) service).getAuthService(mHandler, getResources());
			}

			public void onServiceDisconnected(ComponentName className) {
			}
		};
		bindService(new Intent(this, EadAuthManager.class), secAuthConnection, Context.BIND_AUTO_CREATE);
		// Run once directly so both fields are filled at once; after that it reposts itself every
		// second.
		ticker.run();
	}

	@Override
	protected void onDestroy() {
		// Stops the one-second loop before unbinding, so no queued tick touches the views after
		// destruction.
		mHandler.removeCallbacks(ticker);
		unbindService(secAuthConnection);
		super.onDestroy();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// When CommonUtil.exit is set, coming back to this screen finishes it instead of showing
		// it.
		if (CommonUtil.exit)
			finish();
	}

	// 回到登录界面，不自动登录
	private void toLoginPage() {
		Intent intent = new Intent();
		intent.setClass(this, LoginProcess.class);
		intent.putExtra("AUTOLOGIN", "false");
		startActivity(intent);
		// Finishing removes this screen, so going back from the login page doesn't return here.
		finish();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Ids 0 to 4 index the screens array in onOptionsItemSelected, so their order must match
		// it; 5 and 6 have their own cases.
		menu.add(0, 0, 0, R.string.Menu_Change_Password);
		menu.add(0, 1, 1, R.string.Menu_Auth_Log);
		menu.add(0, 2, 2, R.string.Menu_Auth_Result);
		menu.add(0, 3, 3, R.string.str_notify);
		menu.add(0, 4, 4, R.string.Menu_System_Config);
		menu.add(0, 5, 5, R.string.Menu_about);
		menu.add(0, 6, 6, R.string.Menu_Logout);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		Class<?>[] screens = { ChangePWDActivity.class, SecuAuthActivity.class,
				SecuAuthResultActivity.class, NotifyActivity.class, ConfigActivity.class };
		switch (item.getItemId()) {
		case 5:
			new AlertDialog.Builder(this)
				.setTitle(R.string.app_about)
				.setIcon(R.drawable.inodeicon)
				.setMessage(getString(R.string.app_about_version))
				.setPositiveButton(R.string.str_ok, null)
				.show();
			break;
		case 6:
			new AlertDialog.Builder(this)
				.setIcon(screenInches <= 6 ? R.drawable.warning : R.drawable.warning_pad)
				.setTitle(R.string.exit_alert)
				.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
						CommonUtil.exitProgram(getBaseContext());
						UserActivity.this.finish();
					}
				})
				.setNegativeButton(R.string.btn_cancel, null)
				.show();
			break;
		default:
			Intent intent = new Intent();
			// Only ids 0 to 4 reach this branch, since 5 and 6 are handled above.
			intent.setClass(this, screens[item.getItemId()]);
			startActivity(intent);
		}
		return true;
	}

	// 返回键：保持在线，回到桌面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
