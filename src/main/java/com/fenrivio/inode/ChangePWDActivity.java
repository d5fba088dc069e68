/*
 * Lets the user held in the portal config change their password by sending the old and new values
 * through the bound EadAuthManager service. onCreate picks a layout, binds the service, and
 * AuthServiceConnection hands mHandler to it, so replies come back as ChangePwdResp messages on
 * the main thread. Each request starts a TimeoutThread that polls the shared volatile receiveResp
 * flag and posts RECEIVE_DATA_TIMEOUT if no reply arrives. In forced mode a
 * ForceChangeTimeoutThread limits the whole screen to about ten minutes. Every forced outcome
 * records a state in the portal config, sets FuncUtil.isForceChangePwd and finishes, while normal
 * mode shows a dialog and stays open.
 */
package com.fenrivio.inode;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrivio.inode.common.CommonThread;
import com.fenrivio.inode.common.CommonUtil;
import com.fenrivio.inode.database.dao.DBManagerAdapter;
import com.fenrivio.inode.ead.EadAuthManager;
import com.fenrivio.inode.ead.common.FuncUtil;
import com.fenrivio.inode.ead.xml.server.ChangePwdResp;
import com.fenrivio.inode.entity.NotifyMessage;
import com.fenrivio.inode.entity.PortalConfigInfo;
import com.fenrivio.inode.entity.User;
import com.fenrivio.inode.portal.PortalConnect;

public class ChangePWDActivity extends Activity{
	private ServiceConnection secAuthConnection;
	private EadAuthManager secAuthService;
	private User user;
	private PortalConnect connect;
	private ProgressDialog processDialog=null;
	EditText oldPassword;
	EditText newPassword;
	CheckBox updatePswCheckBox ;
	private DBManagerAdapter dbmaAdapter;
	/**
	 * The handler dispatches on msg.what only for messages whose obj is not a ChangePwdResp, so
	 * these two codes are the only values that switch reads.
	 */
	public static final int RECEIVE_DATA_TIMEOUT = 1;//this msg word must be different on the other msgWord!!!!!!
	public static final int FORCE_CHANGE_TIMEOUT = 2;//this msg word must be different on the other msgWord!!!!!!
	private ForceChangeTimeoutThread timeThread;
	
	/**
	 * Written on the main thread by the handler and read by the TimeoutThread polling loop, so
	 * volatile makes the write visible to that thread.
	 */
	private volatile boolean receiveResp = false;
	/**
	 * True whenever the starting intent carries any FORCECHANGE extra, whatever its value.
	 */
	private boolean forceChange = false;
	@Override
	public void onRestart(){
		super.onRestart();
		// Leaves at once when coming back if the shared exit flag was set elsewhere.
		if(CommonUtil.exit){
			finish();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
					CommonUtil.setExit(false);
					leavePage();
				}
		return false;
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Service replies are recognized by the type of obj, and setting receiveResp makes the
			// running TimeoutThread stop polling without posting a timeout.
			if (msg.obj != null && msg.obj instanceof ChangePwdResp) {
				ChangePwdResp resp = (ChangePwdResp) msg.obj;
				receiveResp = true;
				processDialog.dismiss();
				if(resp.isSuccess()){
					// The new password is stored locally only when the box is checked, on the User
					// row loaded in onCreate.
					if (updatePswCheckBox.isChecked()) {
						user.setPassword(newPassword.getText().toString());
						dbmaAdapter.updateUserByUserName(user);
					} 
				
		    		// Stopping the ten-minute thread before finishing keeps it from later posting
		    		// FORCE_CHANGE_TIMEOUT to a finished screen.
		    		if(forceChange)
		    		{
		    			PortalConnect.getConnect(ChangePWDActivity.this).getCfgInfo().setForceChangePwdState(PortalConfigInfo.FORCE_CHANGE_PASS);
		    			Toast.makeText(ChangePWDActivity.this, R.string.MUI_Change_Password_success, Toast.LENGTH_SHORT).show();
		    			ChangePWDActivity.this.stopTimeoutThread();
		    			FuncUtil.isForceChangePwd = true;
		    			ChangePWDActivity.this.finish();
		    		}
		    		else
		    		{
		    			new AlertDialog.Builder(
		    					ChangePWDActivity.this)
		    					.setMessage(R.string.MUI_Change_Password_success)
		    					.setPositiveButton(
		    							R.string.str_ok,
		    							new DialogInterface.OnClickListener() {
		    								public void onClick(
		    										DialogInterface dialog,
		    										int whichButton) {
		    								}
		    							}).show();
		    		}
		    	
				NotifyMessage.getInstance().setAuthInfoStr(getString(R.string.MUI_Change_Password_success));
				}
				else{

					// The localized failure text is joined directly to the reason from the reply,
					// with no separator added.
					String failMsg = getResources().getString(R.string.MUI_Change_Password_fail)+resp.getFailReason();
					
		    		if(forceChange)
		    		{
		    			PortalConnect.getConnect(ChangePWDActivity.this).getCfgInfo().setForceChangePwdState(PortalConfigInfo.FORCE_CHANGE_FAIL);
		    			Toast.makeText(ChangePWDActivity.this, failMsg, Toast.LENGTH_SHORT).show();
		    			ChangePWDActivity.this.stopTimeoutThread();
		    			FuncUtil.isForceChangePwd = true;
		    			ChangePWDActivity.this.finish();
		    		}else
		    		{
					new AlertDialog.Builder(ChangePWDActivity.this)
							.setMessage(failMsg)
							.setPositiveButton(
									R.string.str_ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
		    		}
				NotifyMessage.getInstance().setAuthInfoStr(failMsg);
				}
			} else {
				switch (msg.what) {
				// Posted by TimeoutThread after 50 polls of 100 ms, about 5 seconds, with no
				// reply.
				case RECEIVE_DATA_TIMEOUT:{
					processDialog.dismiss();
		    		if(forceChange)
		    		{
		    			PortalConnect.getConnect(ChangePWDActivity.this).getCfgInfo().setForceChangePwdState(PortalConfigInfo.FORCE_CHANGE_FAIL);
		    			Toast.makeText(ChangePWDActivity.this, R.string.MUI_Change_Password_timeout, Toast.LENGTH_SHORT).show();
		    			ChangePWDActivity.this.stopTimeoutThread();
		    			FuncUtil.isForceChangePwd = true;
		    			ChangePWDActivity.this.finish();
		    		}
		    		else
		    		{
					new AlertDialog.Builder(ChangePWDActivity.this)
							.setMessage(R.string.MUI_Change_Password_timeout)
							.setPositiveButton(
									R.string.str_ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
		    		}
				NotifyMessage.getInstance().setAuthInfoStr(getString(R.string.MUI_Change_Password_timeout));
				break;
				}
				// Posted by ForceChangeTimeoutThread after its ten-minute limit. No progress
				// dialog is dismissed here because none may be showing.
				case FORCE_CHANGE_TIMEOUT:{
	    			PortalConnect.getConnect(ChangePWDActivity.this).getCfgInfo().setForceChangePwdState(PortalConfigInfo.FORCE_CHANGE_FAIL);
	    			Toast.makeText(ChangePWDActivity.this, R.string.MUI_Change_Password_timeout, Toast.LENGTH_SHORT).show();
					FuncUtil.isForceChangePwd = true;
					ChangePWDActivity.this.finish();
					NotifyMessage.getInstance().setAuthInfoStr(getString(R.string.MUI_Change_Password_timeout));
					break;
				}
				}
			}
		}

	};

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		   DisplayMetrics dm = new DisplayMetrics();
		   getWindowManager().getDefaultDisplay().getMetrics(dm);
		   // Screen diagonal in inches is the pixel diagonal divided by 160 times density. For
		   // 1080x1920 at density 3.0 this gives about 2203 / 480 = 4.59, so the phone layout is
		   // used.
		   double x = Math.pow(dm.widthPixels,2);
		   double y = Math.pow(dm.heightPixels,2);
		   double screenInches = Math.sqrt(x+y)/(160 * dm.density);
	    	if(screenInches <= 6.0)
			{
				setContentView(R.layout.modifypassword);
			}else{
				setContentView(R.layout.modifypassword_pad);
			}
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.i_title_without_button);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Only the presence of the extra matters, so even an empty value turns on forced mode.
		String forceChangeFlag = this.getIntent().getStringExtra("FORCECHANGE");
		forceChange = forceChangeFlag != null;
		String msgFlag = this.getIntent().getStringExtra("MSG");
		TextView msg  = (TextView)findViewById(R.id.passwordWarning);
		
		// The warning text is replaced only when MSG is present and not blank.
		if(msgFlag != null && !"".equals(msgFlag.trim()))
		{
			msg.setText(msgFlag);
		}
		oldPassword = (EditText)findViewById(R.id.oldPassword);
		newPassword = (EditText)findViewById(R.id.newPassword);
		TextView title=(TextView) findViewById(R.id.title);
		title.setText(R.string.Title_change_password);
		
		ImageView login_step = (ImageView)findViewById(R.id.login_image);
		login_step.setVisibility(View.GONE);
		Button modify = (Button) findViewById(R.id.modify);
		Button cancel = (Button) findViewById(R.id.cancel);
		
		updatePswCheckBox = (CheckBox) findViewById(R.id.update_psw);
		connect = PortalConnect.getConnect(getBaseContext());
		// Reuses the connection's database adapter when it has one, otherwise opens a private one
		// that onDestroy closes by comparing the two references.
		dbmaAdapter = connect.getDbmAdapter();
		if (dbmaAdapter == null) {
			dbmaAdapter = new DBManagerAdapter(getBaseContext());
			dbmaAdapter.open();
		}

		String userName = connect.getCfgInfo().getUser().getUserName();
		user = dbmaAdapter.queryUserByName(userName);
		//用户改密码时，保存新密码到数据库中
		if (user == null || user.getUserName().equals("anonymous")) {
			// A user missing from the database or named anonymous gets a box that cannot be
			// clicked.
			updatePswCheckBox.setSelected(false);
			updatePswCheckBox.setClickable(false);
		} else {
			updatePswCheckBox.setSelected(true);
			updatePswCheckBox.setClickable(true);
		}

		modify.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				EditText newPasswordConfirm = (EditText) findViewById(R.id.newPasswordConfirm);
				// Checks run in order: old password empty, new empty, new and confirm differ, no
				// Wi-Fi, then send. The first failing check shows its message and nothing is sent.
				if (oldPassword.getText() == null
						|| oldPassword.getText().toString().equals("")) {

					new AlertDialog.Builder(ChangePWDActivity.this)
							.setMessage(R.string.MUI_Change_Password_old_empty)
							.setPositiveButton(
									R.string.str_ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
				} else if (newPassword.getText() == null
						|| newPassword.getText().toString().equals("")) {
					new AlertDialog.Builder(ChangePWDActivity.this)
							.setMessage(R.string.MUI_Change_Password_new_empty)
							.setPositiveButton(
									R.string.str_ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();

				} else if (!newPassword.getText().toString()
						.equals(newPasswordConfirm.getText().toString())) {

					new AlertDialog.Builder(ChangePWDActivity.this)
							.setMessage(
									R.string.MUI_Change_Password_new_different)
							.setPositiveButton(
									R.string.str_ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();

				}
				else if(!CommonUtil.isWifiEnable(getBaseContext())){
					CommonUtil.showToast(getBaseContext(), getBaseContext().getResources().getString(R.string.network_connect_fail));
					Intent netErrorLogin = new Intent();
					netErrorLogin.setClass(ChangePWDActivity.this.getBaseContext(),
							LoginProcess.class);
					Bundle bundle = new Bundle();
					bundle.putString("AUTOLOGIN", "false");
					netErrorLogin.putExtras(bundle);
					finish();
					ChangePWDActivity.this.startActivity(netErrorLogin);
					
				}else if(secAuthService != null){
				// Forced mode asks for confirmation first, and showConfirmAlert sends the request
				// on yes.
				if(forceChange)
				{
					showConfirmAlert();
				}else
				{
				secAuthService.sendPwdChangeReq(newPassword.getText().toString(),oldPassword.getText().toString());
				String msgTitle = ChangePWDActivity.this.getResources().getString(R.string.MUI_Process_waiting);
				// The progress dialog stays until the handler gets a reply or a
				// RECEIVE_DATA_TIMEOUT message.
				processDialog=ProgressDialog.show(ChangePWDActivity.this,msgTitle , "", true);
				(new TimeoutThread()).start();
				}
				}
			
		
				

			}

		});

		cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				ChangePWDActivity.this.setResult(RESULT_OK); 
				leavePage();
			}
		});
		
		secAuthConnection = new AuthServiceConnection();
		 Intent  bindAuthintent = new Intent(ChangePWDActivity.this, EadAuthManager.class);
		 bindService(bindAuthintent, secAuthConnection, Context.BIND_AUTO_CREATE);
		 
		// Marks a password change as started and resets the forced-change state to 0, so a result
		// from an earlier attempt is not seen.
		PortalConnect.getConnect(this).getCfgInfo().setPwdStart(true);
		PortalConnect.getConnect(this).getCfgInfo().setForceChangePwdState(0);
		
	    // Also starts the service by action, limited to this package, so it is not only bound.
	    Intent intent = new Intent("android.intent.action.EadAuthManager").setPackage(getPackageName());
		startService(intent);
		if(forceChange) startTimeoutThread();
	}
	@Override
	public void onDestroy(){
		// Stops the forced timer so it cannot post after destruction, and closes the database
		// adapter only if this screen opened it.
		stopTimeoutThread();
		unbindService(secAuthConnection);
		if (dbmaAdapter != connect.getDbmAdapter()) dbmaAdapter.close();
		super.onDestroy();
	}
	/**
	 * Called only from onCreate in forced mode, and it keeps the reference so stopTimeoutThread
	 * can end it.
	 */
	public void startTimeoutThread(){
		   timeThread = new ForceChangeTimeoutThread();
		   timeThread.start();
	}
	public void stopTimeoutThread(){
		   if(timeThread != null){
			   timeThread.stopThread();
			   timeThread = null;
		   }
	}
	/**
	 * In forced mode, confirming the leave records FORCE_CHANGE_FAIL, stops the timer, sets the
	 * global flag and finishes. Declining only closes the dialog.
	 */
	public void showLeftAlert(){
    	
    	AlertDialog.Builder b = new AlertDialog.Builder(this).setMessage(R.string.SAU_ForceChangePwdCancel);
        b.setPositiveButton(R.string.SUI_gszActionIsPassY,  new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	PortalConnect.getConnect(ChangePWDActivity.this).getCfgInfo().setForceChangePwdState(PortalConfigInfo.FORCE_CHANGE_FAIL);
                		ChangePWDActivity.this.stopTimeoutThread();
                		FuncUtil.isForceChangePwd = true;
                		ChangePWDActivity.this.finish();
                	}
               }).setNeutralButton(R.string.SUI_gszActionIsPassN, new android.content.DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                           dialog.cancel();
                   }
               }).show();

    		}
	/**
	 * The request and its 5-second TimeoutThread start only on yes. The fields are read at click
	 * time, so edits made while the dialog is open are what get sent.
	 */
	public void showConfirmAlert(){
    	
    	AlertDialog.Builder b = new AlertDialog.Builder(this).setMessage(R.string.SAU_ForceChangePwdConfirm);
        b.setPositiveButton(R.string.SUI_gszActionIsPassY,  new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	secAuthService.sendPwdChangeReq(newPassword.getText().toString(),oldPassword.getText().toString());
    				String msgTitle = ChangePWDActivity.this.getResources().getString(R.string.MUI_Process_waiting);
    				processDialog=ProgressDialog.show(ChangePWDActivity.this,msgTitle , "", true);
    				(new TimeoutThread()).start();
                	}
               }).setNeutralButton(R.string.SUI_gszActionIsPassN, new android.content.DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                           dialog.cancel();
                   }
               }).show();

    		}

	/**
	 * Both Back and Cancel come here, so forced mode can never leave without the confirmation
	 * dialog.
	 */
	public void leavePage(){
		if(forceChange)
		{
			showLeftAlert(); 
		}else
		{
		ChangePWDActivity.this.finish();
		}
    
	}
	
	
	
	
	/**
	 * Binding delivers the modify-password service already tied to mHandler, which is how replies
	 * reach this screen's handler.
	 */
	class AuthServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			secAuthService = ((EadAuthManager.LocalBinder) service)
					.getModfiyPwdService(mHandler,
							getResources());

		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			secAuthService = null;
		}
	}

	
	/**
	 * One is started per request. Its constructor runs on the main thread and clears receiveResp
	 * before start, so a true left from an earlier reply cannot end the new wait at once.
	 */
	class TimeoutThread extends Thread {

		Message message = new Message();

		TimeoutThread() {
			receiveResp = false;
		}

		@Override
		public void run() {
			int count;
			// 50 sleeps of 100 ms give about 5 seconds. An interrupt only shortens one sleep and
			// still counts as a step.
			for (count = 0; count < 50; count++) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {

				}
				if (receiveResp) {
					break;

				}

			}

			// Count reaches 50 only when the loop was never broken, meaning no reply was seen.
			if (count >= 50) {
				message.what = RECEIVE_DATA_TIMEOUT;
				mHandler.sendMessage(message);
			}

		}
	}
	
/**
 * Waits up to 600 one-second steps, ten minutes, while bThreadRun stays true.
 */
class ForceChangeTimeoutThread extends CommonThread {
		
		public ForceChangeTimeoutThread() {
		}

		public void run() {
			bThreadRun = true;
			int count = 0;
			// Checked once per second, so clearing bThreadRun takes effect within about one
			// second.
			while((bThreadRun && count < 60*10))
			{
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				count ++;
			}

			// 超时
			if (bThreadRun) {
				Message message=new Message(); 
				message.what=FORCE_CHANGE_TIMEOUT;//消息类型
				mHandler.sendMessage(message);//传到handler
			}
			bThreadRun = false;

		}
	}


}
