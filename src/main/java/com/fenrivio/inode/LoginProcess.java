/*
 * Drives the login screen of a portal authentication client. When a heartbeat session is already
 * running and the activity was not opened from the user screen, it jumps straight to UserActivity.
 * Otherwise it builds the form, restores the saved user from the database, and fetches the domain
 * list on DomainThread, with domainValiFlag telling AutoLoginThread when it may post an automatic
 * login. A login goes from onLoginAction through AuthThread to authHandler, which saves or clears
 * the stored user, calls PortalConnect and, on success, registers mHandler for later status codes
 * and starts the keep-alive services. The hidden flag decides whether results are also shown as a
 * toast and notification, because a LOGIN_START launch pushes this screen behind the home screen.
 */
package com.fenrivio.inode;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrivio.inode.common.CommonUtil;
import com.fenrivio.inode.common.ErrorCode;
import com.fenrivio.inode.common.Logger;
import com.fenrivio.inode.database.dao.DBManagerAdapter;
import com.fenrivio.inode.ead.common.FuncUtil;
import com.fenrivio.inode.ead.constants.ActionConstants;
import com.fenrivio.inode.entity.NotifyMessage;
import com.fenrivio.inode.entity.PortalConfigInfo;
import com.fenrivio.inode.entity.User;
import com.fenrivio.inode.portal.PortalConnect;
import com.fenrivio.inode.portal.PortalConstants;
import com.fenrivio.inode.portal.PortalException;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class LoginProcess extends Activity {
    private CheckBox anonymous;
    private EditText account;
    private EditText password;
    private TextView portalIp;
    private Spinner domainSpinner;
    private CheckBox savePwd;
    private CheckBox autoLogin;
    private CheckBox uploadVersion;
    private Button loginButton;
    private Button exitButton;
    private PortalConnect connect;
    private TextView textView = null;
    /**
     * Set as a side effect by validateUserName and validatePassWord just before they return false;
     * onLoginAction reads it as the failure dialog text, so it only holds a current value right
     * after a failed check.
     */
    private String validateMessage = "";
    /**
     * Created by each onLoginAction call; authHandler and mHandler update and dismiss it, so they
     * assume a login was started through onLoginAction.
     */
    private ProgressDialog authDialog = null;
    private ProgressDialog domainDialog = null;
    private boolean allowAutoLogin = false;
    /**
     * DomainThread and the direct-default branch of onCreate write this value; AutoLoginThread
     * polls it and stops waiting once it is nonzero.
     */
    private int domainValiFlag = 0;// 获取域、非安全平台请求公钥结果（0:请求未响应；1:请求成功；2:请求失败）
    /**
     * Set to true only by the LOGIN_START launch path; a manual login click and each final login
     * outcome set it back to false.
     */
    private boolean hidden = false;// 登录页面是否隐藏
    private NotificationManager notifyMng;// 消息通知管理者
    /**
     * Slot 0 is always a blank entry, so a spinner position is one greater than the index in the
     * server id and description arrays.
     */
    private String[] domains;// 保存域信息
    private int flag;
    /**
     * Diagonal size computed in onCreate; it picks the layout there and the warning icon in the
     * exit dialog.
     */
    double screenInches;//显示屏尺寸(单位：英寸)
    private DBManagerAdapter dbmaAdapter;

    /**
     * A click here counts as a foreground action, so hidden is cleared first and results appear
     * only in dialogs, not as toast or notification.
     */
    private void setOnLoginListener() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	hidden = false;
                onLoginAction();
            }
        });
    }

    /**
     * Sets up the form in a fixed order: window feature before content, views before listeners,
     * domain list before restoring the saved user's domain, and the current user stored in the
     * config before any login can run.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// 程序异常退出时显示崩溃界面
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> startActivity(new Intent(getApplicationContext(),
				com.fenrivio.inode.crash.CrashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
		//退出状态是false
		CommonUtil.setExit(false);
		// Kept for showNotification, which posts status messages when the screen is hidden.
		notifyMng = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    	connect = PortalConnect.getConnect(getBaseContext());
		// 若已在登录，则直接到用户界面
    	boolean fromUserState = false;
    	// Any non-null AUTOLOGIN extra marks an entry from the user screen; this blocks both the
    	// redirect below and the automatic login near the end of onCreate.
    	if(this.getIntent().getStringExtra("AUTOLOGIN") != null)
    		fromUserState = true;
		// A running heartbeat means a session is already online, so the form is skipped unless a
		// client update is pending.
		if (!fromUserState && PortalHeartBeatService.isHeartBeatStart() && !FuncUtil.isClientUpdate) {
			Intent intent = new Intent();
			intent.setClass(this, UserActivity.class);
			this.finish();
			this.startActivity(intent);
		} else {
			hidden = false;
	    	String loginStart = this.getIntent().getStringExtra("LOGIN_START");
	    	// LOGIN_START launches the client in the background: hidden becomes true and a posted
	    	// message makes autoRunHandler bring up the home screen, so later results also go to
	    	// toast and notification.
	    	if(loginStart != null && "true".equalsIgnoreCase(loginStart)){
	    		hidden =true;
	    		Thread auto=new Thread(new Runnable() {
					@Override
					public void run() {
						Message message = new Message();
						autoRunHandler.sendMessage(message);
					}
				});
	    		auto.start();
	    	}
			// Android requires requestWindowFeature before any content is set, so this has to come
			// before setContentView.
			this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// 160 times density equals the screen dpi, so this is the diagonal in inches; for
			// example 1080x1920 pixels at density 3.0 gives about 2203 / 480 ≈ 4.6 inches and
			// takes a phone layout, while anything over 6 takes the pad layout.
			screenInches =  Math.sqrt(Math.pow(dm.widthPixels, 2)+Math.pow(dm.heightPixels, 2))/(160*dm.density);
			if(screenInches <= 6){
				// The pixel product equals 540 times 960, the size in the special layout's name,
				// and it is only used together with densityDpi 240.
				if(dm.widthPixels*dm.heightPixels == 518400 && dm.densityDpi == 240)
					setContentView(R.layout.loginpage_540x960);
				else
					setContentView(R.layout.loginpage);		
			}
			else{
				setContentView(R.layout.loginpage_pad);
			}
			// The custom title layout can only be set after setContentView and the earlier
			// requestWindowFeature call.
			this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.i_title_without_button);
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			// 导入配置
			dbmaAdapter = connect.getDbmAdapter();
			// The stored value is cast to Integer, so LOG_LEVEL has to be stored as an integer
			// when it is present.
			if(dbmaAdapter.getParameterValue("LOG_LEVEL")!=null)
				Logger.setLevel((Integer)dbmaAdapter.getParameterValue("LOG_LEVEL"));
			allowAutoLogin = false;
			domainValiFlag = 0;
			TextView title = (TextView)findViewById(R.id.title);
			title.setText(R.string.inode);
	        this.anonymous = (CheckBox)findViewById(R.id.no_name_account);
	        this.account = (EditText)findViewById(R.id.login_edit_account);
	        this.password = (EditText)findViewById(R.id.login_edit_pwd);
	        this.savePwd = (CheckBox)findViewById(R.id.login_save_password);
	        this.autoLogin = (CheckBox)findViewById(R.id.login_auto_login);	 
	        this.portalIp = (TextView)findViewById(R.id.portalIp);
	        portalIp.setText((String)dbmaAdapter.getParameterValue("PORTAL_TRANSFER_IP"));
	        // Checking the box fills the fields with a placeholder, locks them, and forces savePwd
	        // and uploadVersion on; unchecking restores the stored named user, or blanks the
	        // fields if the stored user is anonymous or missing.
	        anonymous.setOnClickListener(new OnClickListener() {
	            public void onClick(View v) {
	            	User user = dbmaAdapter.queryCurrentUser();
	            	if (anonymous.isChecked()) {
	            		account.setText(R.string.user_anonymous);
	            		password.setText("******");
	            		account.setEnabled(false);
	            		account.setFocusable(false);
	            		password.setEnabled(false);
	            		password.setFocusable(false);
	            		savePwd.setChecked(true);
	            		savePwd.setClickable(false);
	            		uploadVersion.setChecked(true);
	            		uploadVersion.setClickable(false);
	            		autoLogin.setClickable(true);
	            		// A stored anonymous user's domain id is matched against the server ids; a
	            		// match at index i selects spinner position i+1 because of the leading
	            		// blank entry.
	            		if(user!=null && user.getUserName().equals("anonymous")){
		            		if(user.getDomain() != null && !user.getDomain().equals("")){
		        				String[] srvIds = connect.getCfgInfo().getAttrSrvIdArray();
		        				for(int i = 0; i < srvIds.length; i++)
		        					if(user.getDomain().equals(srvIds[i]))
		        						domainSpinner.setSelection(i+1,true); // 设置默认选项			
		        			}
		        		}
	            		else{
		            		int index = 0;            			        			
		        			// With no server domains the blank entry at 0 stays selected;
		        			// otherwise the default index is shifted by one, so a default of 2
		        			// selects position 3.
		        			if(connect.getCfgInfo().getAttrSrvDescArray().length != 0) // 当获得服务器域时设置默认选项
		        				index = connect.getCfgInfo().getDefaultServIndex()+1;  
		        			domainSpinner.setSelection(index,true);
		            	}		    					        		
	            	} else {
	            		// Only a stored named user is restored here; a stored anonymous record
	            		// counts as no saved account.
	            		if(user!=null && !user.getUserName().equals("anonymous")){//恢复帐号、密码、自动登录、域信息
	            			account.setText(user.getUserName());
	            			password.setText(user.getPassword());
	            			savePwd.setChecked(true);
	            			autoLogin.setChecked(user.isAutoLogin());
	            			uploadVersion.setChecked(user.isUploadVersion());	//是否上传版本号根据用户设置显示	
	            			if(user.getDomain() != null && !user.getDomain().equals("")){
		        				String[] srvIds = connect.getCfgInfo().getAttrSrvIdArray();
		        				for(int i = 0; i < srvIds.length; i++)
		        					if(user.getDomain().equals(srvIds[i]))
		        						domainSpinner.setSelection(i+1,true); // 设置默认选项			
		        			}	            			
	            		}else{
	            			account.setText("");
		            		password.setText("");
		            		savePwd.setChecked(true);		            		
		            		uploadVersion.setChecked(true);
		            		int index = 0;            			        			
		        			if(connect.getCfgInfo().getAttrSrvDescArray().length != 0) // 当获得服务器域时设置默认选项
		        				index = connect.getCfgInfo().getDefaultServIndex()+1;  
		        			domainSpinner.setSelection(index,true);
	            		}	            		
	            		account.setEnabled(true);
	            		account.setFocusableInTouchMode(true);
	            		password.setEnabled(true);
	            		password.setFocusableInTouchMode(true);
	            		savePwd.setClickable(true);
	            		uploadVersion.setClickable(true);
	            	}
	            }
	        });
	        
			// Auto-login is only allowed while the password is saved, so unchecking savePwd also
			// clears autoLogin and locks it.
			savePwd.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (savePwd.isChecked()) {
						autoLogin.setClickable(true);
					}
					else {
						autoLogin.setChecked(false);
						autoLogin.setClickable(false);
					}
				}
			});	        
	        // Assigned after the listeners above are built; they only read uploadVersion when
	        // clicked, so it is already set by then.
	        this.uploadVersion = (CheckBox)findViewById(R.id.login_upload_version);
	        this.domainSpinner = (Spinner)findViewById(R.id.spinner1);
	        this.domainSpinner.setPrompt(getString(R.string.select_domain));
	        PortalConfigInfo cfgInfo = connect.getCfgInfo();
			// 若不要求检测域信息且wifi可用，则获取系统信息并弹出对话框；若wifi不可用，则弹出设置网络对话框；否则直接下一步
			boolean wifistate = CommonUtil.isWifiEnable(this);		
			// Missing Wi-Fi only triggers a warning, and the domain fetch below is then skipped.
			if(wifistate==false)
				showWifiAlert();
			// When domain checking is not required and Wi-Fi is up, the domain list comes from
			// DomainThread and domainHandler later fills the spinner; otherwise the configured
			// descriptions are used at once and the flag is marked successful so auto-login can go
			// ahead.
			if (!cfgInfo.isIfRequireDomain() && wifistate) {
					domainDialog = ProgressDialog.show(this, 
							getString(R.string.str_dialog_title), getString(R.string.str_dialog_get_sysinfo), true);
					new DomainThread().start();
					
			} else {
				// 直接设置默认域
				domainValiFlag = 1;
				String[] srvTypeDescs = connect.getCfgInfo().getAttrSrvDescArray();
				domains = new String[srvTypeDescs.length+1];
				// Descriptions shift one slot right behind the blank entry; with two server
				// descriptions domains becomes a three-entry array with the blank at 0.
				System.arraycopy(srvTypeDescs, 0, domains, 1, srvTypeDescs.length);
				domains[0]="";
 				ArrayAdapter<String> adapterTemp = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, domains);
				adapterTemp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				domainSpinner.setAdapter(adapterTemp);			
				int index = 0;			
				if(srvTypeDescs.length != 0) // 当获得服务器域时设置默认选项
					index = connect.getCfgInfo().getDefaultServIndex()+1;
				domainSpinner.setSelection(index,true);
			}
			
	        User user = dbmaAdapter.queryCurrentUser();
			// With no server ids yet, this short pause gives DomainThread time to fill them before
			// setUserInfo matches the saved domain.
			if(connect.getCfgInfo().getAttrSrvIdArray().length == 0){
				try {
					Thread.sleep(100);// 等待获取域信息
				} catch (InterruptedException e) {}
			}
	        // Auto-login follows the stored user's setting but is turned off when Wi-Fi is
	        // unavailable.
	        if (user != null) { // 存在上次登录用户，恢复帐号、密码、自动登录信息
	        	allowAutoLogin = user.isAutoLogin();
	    		setUserInfo(user);
	    		if(!wifistate)
	    			allowAutoLogin = false;
	    	} else {
	    		// 如果第一次登陆或更新，设置默认信息
	    		user = new User();
	    		// First run or after an update: empty fields and the default domain position.
	    		account.setText("");
	    		password.setText("");
	    		int index = 0;            			        			
    			if(connect.getCfgInfo().getAttrSrvDescArray().length != 0) // 当获得服务器域时设置默认选项
    				index = connect.getCfgInfo().getDefaultServIndex()+1;  
    			domainSpinner.setSelection(index,true);
	    	}
	        // The config always ends up holding a non-null user here, either the stored one or an
	        // empty one; updateUIInfo later reads its domain.
	        connect.getCfgInfo().setUser(user);
	        loginButton = (Button)findViewById(R.id.onLoginButton);
	        setOnLoginListener();
	        exitButton = (Button)findViewById(R.id.exitButton);
	        // This only goes offline, drops the NotifyMessage singleton and raises the exit flag;
	        // onRestart and the exit dialog are where the activity is actually finished.
	        exitButton.setOnClickListener(new OnClickListener(){

				public void onClick(View v) {
					//下线并退出程序
					CommonUtil.offline(getBaseContext());
					//销毁NotifyMessage单例对象
					NotifyMessage.distory();
					CommonUtil.exit = true;
				}});
	        if(textView != null) {
	        	textView.setOnFocusChangeListener(new OnFocusChangeListener() {
					
					public void onFocusChange(View v, boolean hasFocus) {
						Toast.makeText(LoginProcess.this, flag+"", Toast.LENGTH_SHORT).show();		
					}
	        	});
	        }
	        // 如果允许自动登录且不是从用户界面进入，自动登陆
	        allowAutoLogin = allowAutoLogin?!fromUserState:false;
	        if(allowAutoLogin){
	        	new AutoLoginThread().start();
	        }
	        // These four buttons only open other screens and share no state with the login flow.
	        ImageButton ltbButton = (ImageButton)findViewById(R.id.log_text_box_link);
			ImageButton inmsgButton = (ImageButton)findViewById(R.id.incoming_msg_link);
			ImageButton secButton = (ImageButton)findViewById(R.id.secauthresult_link);
			ImageButton confButton = (ImageButton)findViewById(R.id.config_link);		
			ltbButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
				      Intent intent = new Intent();
					  intent.setClass(LoginProcess.this, SecuAuthActivity.class);     				
					  LoginProcess.this.startActivity(intent);     			  
				}
				
			});	
			inmsgButton.setOnClickListener(new OnClickListener(){
				
				@Override
				public void onClick(View arg0) {
					  Intent intent = new Intent();
					  intent.setClass(LoginProcess.this, NotifyActivity.class);     				
					  LoginProcess.this.startActivity(intent);     			  
					}
				
			});	
			secButton.setOnClickListener(new OnClickListener(){
				@Override

				public void onClick(View arg0) {
				  Intent intent = new Intent();
				  intent.setClass(LoginProcess.this, SecuAuthResultActivity.class);     				
				  LoginProcess.this.startActivity(intent);     			  
				}
				
			});	
			confButton.setOnClickListener(new OnClickListener(){
				@Override

				public void onClick(View arg0) {
				      Intent intent = new Intent();
				      intent.setClass(LoginProcess.this, ConfigActivity.class);     				
				      LoginProcess.this.startActivity(intent);     			  
				}
				
			});	
		}
	}
    
    // 登录线程
    class AuthThread extends Thread {
    	/**
    	 * Holds the credentials collected by onLoginAction until run posts them.
    	 */
    	private String userName = null;
    	private String pwd = null;
    	public void setUserName(String userName) {
    		this.userName = userName;
    	}
    	public void setPassword(String password) {
    		this.pwd = password;
    	}

		/**
		 * Does no network work itself; it only packs the credentials into a Bundle and posts them
		 * to authHandler, which runs the login on the thread that owns that handler.
		 */
		public void run() {
			Message message = new Message();
			Bundle data = new Bundle();
			data.putString("USERNAME", userName);
			data.putString("PASSWORD", pwd);
			message.setData(data);
			authHandler.sendMessage(message);
		}
    }
    
    /**
     * Gets post-login action codes after authHandler passes it to connect.setHandler; each branch
     * closes the progress dialog it may have left open.
     */
    private Handler mHandler = new Handler() {
    	public void handleMessage(Message msg) {
        	Intent intent = null;
        	AlertDialog.Builder builder = null;
        	String message ;
        	switch(msg.what) {        	
            // Pass and non-check both open UserActivity and close this screen; the message only
            // shows as toast or notification when the screen is hidden.
            case ActionConstants.ACTION_PASS: // 判断登陆成功
            case ActionConstants.ACTION_NON_CHECK:
            	// 启动下一个界面
            	intent = new Intent();
            	intent.setClass(LoginProcess.this, UserActivity.class); 
            	startActivity(intent);
            	authDialog.dismiss();
            	LoginProcess.this.finish();           	
    			showMessageWhenCover(getString(R.string.PAU_User_autoRunOnline));
    			hidden=false;
                break;
        	// Handled the same way as a pass.
        	case ActionConstants.ACTION_REMIND:
            	// 启动下一个界面
            	intent = new Intent();
            	intent.setClass(LoginProcess.this, UserActivity.class); 
            	startActivity(intent);
            	authDialog.dismiss();
            	LoginProcess.this.finish();      
    			showMessageWhenCover(getString(R.string.PAU_User_autoRunOnline));
    			hidden=false;
                break;
            // Isolation keeps this screen open; when hidden, the notification opens
            // SecuAuthResultActivity.
            case ActionConstants.ACTION_ISOLATE:
            	authDialog.dismiss();
            	showErrorMsgWhenCover(getString(R.string.SAU_MsgIsolateInfo));
				hidden=false;
            	break;
            // Offline and failed forced password change both take the client offline and close the
            // progress dialog.
            case ActionConstants.ACTION_OFFLINE: 
            	CommonUtil.offline(LoginProcess.this);
            	authDialog.dismiss();
            	break;
    		// Opens the security check result screen on top of this one without finishing it.
    		case ActionConstants.ACTION_TO_RESULT:
    			authDialog.dismiss();
    			intent = new Intent();
    			intent.setClass(LoginProcess.this, SecuAuthResultActivity.class);
    			startActivity(intent);
    			break;
    		// Setting isClientUpdate stops onRestart and onCreate from redirecting while the
    		// dialog is up; both buttons clear it and mark the upgrade finished, and OK also opens
    		// the AUTHMSG URL when it is non-empty.
    		case 100: // 客户端升级提示
    			FuncUtil.isClientUpdate=true;
    			message = msg.getData().getString("AUTHMSG");
				builder = new AlertDialog.Builder(LoginProcess.this)
				.setTitle(R.string.client_update_title)
				.setMessage(R.string.client_update_content);
				final String updateUrl=message;
				builder.setPositiveButton(R.string.str_ok,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						connect.getCfgInfo().setUpGradeState(PortalConfigInfo.UPGRADE_FINISH);
						FuncUtil.isClientUpdate=false; 
    					if(updateUrl != null && !"".equals(updateUrl))
    						openUrl(updateUrl);
					}
				})
				.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						connect.getCfgInfo().setUpGradeState(PortalConfigInfo.UPGRADE_FINISH);
						FuncUtil.isClientUpdate=false; 
					}					
				}).setCancelable(false).show();
				showMessageWhenCover(getString(R.string.client_update_title));
				hidden = false;
        		break;
    		// The server message, if not blank, goes to ChangePWDActivity as MSG together with
    		// FORCECHANGE set to true.
    		case ActionConstants.ACTION_TO_FORCECHANGEPWD: // 强制修改密码
    			message = msg.getData().getString("AUTHMSG");
    			intent = new Intent();
    			intent.setClass(LoginProcess.this, ChangePWDActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("FORCECHANGE","true");
				if(message!=null && !"".equals(message.trim()))
					bundle.putString("MSG", message);
				intent.putExtras(bundle);
				startActivity(intent);		
    			break;
    		case ActionConstants.ACTION_TO_FORCECHANGEPWD_FAIL:	
            	CommonUtil.offline(LoginProcess.this);
            	authDialog.dismiss(); 
            	break;
			// The check progress codes only reword the dialog, and only while it is still showing.
			case ActionConstants.ACTION_CHECK_AVSOFT:
				if (authDialog.isShowing())
					authDialog.setMessage(getString(R.string.str_dialog_check_avsoft));
				break;
			case ActionConstants.ACTION_CHECK_ASSOFT:
				if (authDialog.isShowing()) 
					authDialog.setMessage(getString(R.string.str_dialog_check_assoft));
				break;
			case ActionConstants.ACTION_CHECK_SOFT:
				if (authDialog.isShowing()) 
					authDialog.setMessage(getString(R.string.str_dialog_check_soft));
				break;
			case ActionConstants.ACTION_CHECK_CONFIG:
				if (authDialog.isShowing()) 
					authDialog.setMessage(getString(R.string.str_dialog_check_config));
				break;
			// A timeout shows an error dialog, takes the client offline and reports the offline
			// state when hidden.
			case ActionConstants.ACTION_TIMEOUT:
				builder = new AlertDialog.Builder(LoginProcess.this)
					.setTitle(R.string.receive_data_error)
					.setMessage(R.string.receive_error)
					.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
						}
					});
				builder.show();
				authDialog.dismiss();
            	CommonUtil.offline(LoginProcess.this);  
            	showErrorMsgWhenCover(getString(R.string.SAU_MsgOfflineInfo));
				hidden = false;
				break;
        	}
        }
    };
    
    /**
     * Every result dismisses the fetch progress dialog, and success (code 0) shows nothing; after
     * any result updateUIInfo rebuilds the spinner from whatever domain list is now in the config.
     */
    private Handler domainHandler = new Handler() {
    	public void handleMessage(Message msg) {
    		if(domainDialog != null)
    			domainDialog.dismiss();
    		AlertDialog.Builder builder;
    		switch(msg.what) {
    		case -1: // 未知错误
    			builder = new AlertDialog.Builder(LoginProcess.this)
    				.setTitle(R.string.request_fail)
    				.setMessage(R.string.unknow_error)
    				.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
						}
					});
    			builder.show();
    			showMessageWhenCover(getString(R.string.request_fail)+":"+getString(R.string.unknow_error));
    			break;
    		case ErrorCode.NETWORK_ERROR: // 网络异常，请检查网络配置
    			builder = new AlertDialog.Builder(LoginProcess.this)
    				.setTitle(R.string.request_fail)
    				.setMessage(R.string.network_error)
    				.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
						}
					});
    			builder.show();
    			showMessageWhenCover(getString(R.string.request_fail)+":"+getString(R.string.network_error));
    			break;
    		case ErrorCode.RECEIVE_DATA_ERROR: // 获取下发报文异常
    			builder = new AlertDialog.Builder(LoginProcess.this)
    				.setTitle(R.string.request_fail)
    				.setMessage(R.string.receive_data_error)
    				.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
						}
					});
    			builder.show();
    			showMessageWhenCover(getString(R.string.request_fail)+":"+getString(R.string.receive_data_error));
    			break;
    		case ErrorCode.PARSE_DATA_ERROR: // 解析下发报文异常
    			builder = new AlertDialog.Builder(LoginProcess.this)
    				.setTitle(R.string.request_fail)
    				.setMessage(R.string.parse_data_error)
    				.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
						}
					});
    			builder.show();
    			showMessageWhenCover(getString(R.string.request_fail)+":"+getString(R.string.parse_data_error));
    			break;
    		}
    		updateUIInfo();
    	}
    };
    
    // 获取域信息下载公钥线程
    class DomainThread extends Thread {
    	/**
    	 * Resets the stored domain fields before the request; it posts 0 on success, the
    	 * exception's error code for PortalException, or -1 for any other failure, and sets
    	 * domainValiFlag to 1 or 2 right after posting.
    	 */
    	public void run() {
    		Message message = new Message();
    		try {
    			connect.getCfgInfo().setAttrSrvDesc("");
    			connect.getCfgInfo().setAttrSrvId("");
    			connect.requestDomainInfo();
    			message.what = 0;
    			domainHandler.sendMessage(message); // 获取域并下载公钥成功
    			domainValiFlag = 1;
    		} catch(PortalException pe) {
    			message.what = pe.getErrorCode();
    			domainHandler.sendMessage(message); // 请求公钥失败
    			domainValiFlag = 2;
    		} catch(Exception e) {
    			message.what = -1;
    			domainHandler.sendMessage(message); // 未知错误
    			Logger.writeLog("portal", Logger.Error, e.getMessage());
    			domainValiFlag = 2;
    		}
    	}
    }
    
    // 自动登录线程
    class AutoLoginThread extends Thread {
    	/**
    	 * Polls once a second until DomainThread or onCreate leaves state 0, then posts a login
    	 * through loginHandler unless the domain fetch failed.
    	 */
    	public void run() {
    		while(domainValiFlag == 0) {
    			try {
					sleep(1000);
				} catch (InterruptedException e) {
					Logger.writeLog("portal", Logger.Error, e.getMessage());
				}
    		}
    		if(domainValiFlag != 2) {
    			Message message = new Message();
    			loginHandler.sendMessage(message);
    		}
    	}
    }
    
    /**
     * onLoginAction reads and shows views, so the login that AutoLoginThread asks for is sent back
     * to this handler's thread.
     */
    private Handler loginHandler = new Handler() {
    	public void handleMessage(Message msg) {
    		onLoginAction();
    	}
    };
    
    /**
     * Starts the launcher home screen so a LOGIN_START launch leaves the login screen in the
     * background.
     */
    private Handler autoRunHandler = new Handler(){		
		@Override
		public void handleMessage(Message msg) {
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			LoginProcess.this.startActivity(i);
		}    	
    };
    
    
    /**
     * Runs the actual login: it builds a User from the credentials and current checkboxes, saves
     * or clears the stored user, calls logout then login on PortalConnect, and on success hands
     * later status to mHandler and restarts the background services.
     */
    private Handler authHandler = new Handler() {
    	public void handleMessage(Message msg) {
    		AlertDialog.Builder builder;
    		String userName = msg.getData().getString("USERNAME");
    		String pwd = msg.getData().getString("PASSWORD");
    		Map<String, String> srvTypeMap = connect.getCfgInfo().getServiceTypes();
    		// The selected description is mapped to a service id through the config's service type
    		// map, and that id becomes the user's domain.
    		String srvTypeDesc = domainSpinner.getSelectedItem() == null ? "" : domainSpinner.getSelectedItem().toString().trim();
    		String srvTypeId = srvTypeMap.get(srvTypeDesc);
    		User user = new User();
    		user.setUserName(userName);
    		user.setPassword(pwd);
    		user.setDomain(srvTypeId);
    		user.setAutoLogin(autoLogin.isChecked()); // 设置是否自动登录
    		user.setUploadVersion(uploadVersion.isChecked()); // 设置是否上传版本号
    		connect.getCfgInfo().setUser(user);    		
    		// 如果用户勾选了保存密码checkbox框，则更新用户记录，否则删除全部用户记录
    		if(savePwd.isChecked()){
    			// Database errors while saving or deleting are ignored, so a storage failure never
    			// stops the login attempt.
    			try {
    				dbmaAdapter.updateUser(user);
    			}catch(Exception e){}
    		} else{
    			try {
	    			dbmaAdapter.deleteAllUsers();
    			}catch(Exception e){}
    		}
    		// The progress text and NotifyMessage entries change step by step, so the user can see
    		// how far the attempt got.
    		try {
    			authDialog.setMessage(getString(R.string.str_auth_start));
    			connect.onLogout();
    			NotifyMessage.getInstance().setAuthInfoStr(getString(R.string.str_auth_start)+" ["+user.getNameWithDomain()+"]");
    			NotifyMessage.getInstance().setAuthInfoStr(getString(R.string.str_uploading_password));
    			connect.onLogin(user);
    			authDialog.setMessage(getString(R.string.str_auth_success));
    			NotifyMessage.getInstance().setAuthInfoStr(getString(R.string.str_auth_success));
    		} catch(PortalException pe) {
    			// Any failure resets the connection state to offline and closes the progress
    			// dialog before the error is shown.
    			connect.getCfgInfo().setConnState(PortalConstants.CO_OFFLINE);// 恢复为非验证
    			authDialog.dismiss();
    			// The listed codes show the server's own message; timeout, receive and parse
    			// errors show fixed texts. Each of these returns, while any other code carries on
    			// into the service start below.
    			switch(pe.getErrorCode()) {
    			case PortalConstants.CODE_REJECT:
    			case PortalConstants.CODE_CONN_ALR_EXIST:
    			case PortalConstants.CODE_USER_IS_AUTHING:
    			case PortalConstants.CODE_FAIL:
    			case PortalConstants.PKT_ERR_CODE_NETWORK_ERROR:
    			case PortalConstants.PKT_ERR_CODE_USERINFO_ERROR:
    			case PortalConstants.PKT_ERR_CODE_DOMAIN_FAILURE:
    			case PortalConstants.PKT_ERR_CODE_SYSTEM_READY_STOP:
    				builder = new AlertDialog.Builder(LoginProcess.this)
    					.setTitle(R.string.login_fail)
    					.setMessage(pe.getErrorMessage())
    					.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {}		
    				});
    				builder.show();
    				showMessageWhenCover(getString(R.string.login_fail)+":"+pe.getErrorMessage());
    				NotifyMessage.getInstance().setAuthInfoStr(getString(R.string.login_fail));
    				return;
    			case ErrorCode.NETWORK_ERROR: // 响应超时，请检查网络配置
    				builder = new AlertDialog.Builder(LoginProcess.this)
    					.setTitle(R.string.login_fail)
    					.setMessage(R.string.network_error)
    					.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
							}
						});
    				builder.show();
    				showMessageWhenCover(getString(R.string.login_fail)+":"+getString(R.string.network_error));
    				NotifyMessage.getInstance().setAuthInfoStr(getString(R.string.network_error));
    				return;
    			case ErrorCode.RECEIVE_DATA_ERROR: // 获取下发报文异常
    				builder = new AlertDialog.Builder(LoginProcess.this)
    					.setTitle(R.string.login_fail)
    					.setMessage(R.string.receive_server_data_error)
    					.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
							}
						});
    				builder.show();
    				showMessageWhenCover(getString(R.string.login_fail)+":"+getString(R.string.receive_server_data_error));
    				NotifyMessage.getInstance().setAuthInfoStr(getString(R.string.receive_server_data_error));
    				return;
    			case ErrorCode.PARSE_DATA_ERROR: // 解析下发报文异常
    				builder = new AlertDialog.Builder(LoginProcess.this)
    					.setTitle(R.string.login_fail)
    					.setMessage(R.string.parse_server_data_error)
    					.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
							}
						});
    				builder.show();
    				showMessageWhenCover(getString(R.string.login_fail)+":"+getString(R.string.parse_server_data_error));
    				NotifyMessage.getInstance().setAuthInfoStr(getString(R.string.parse_server_data_error));
    				return;
    			}
    			// 其他错误码继续执行后续流程
    		} catch(Exception e) {
    			connect.getCfgInfo().setConnState(PortalConstants.CO_OFFLINE);// 恢复为非验证
    			authDialog.dismiss();
    			builder = new AlertDialog.Builder(LoginProcess.this)
					.setTitle(R.string.login_fail)
					.setMessage(R.string.unknow_error)
					.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
						}
					});
				builder.show();
				showMessageWhenCover(getString(R.string.login_fail)+":"+getString(R.string.unknow_error));
    			NotifyMessage.getInstance().setAuthInfoStr(getString(R.string.unknow_error));
    			return;
    		}
    		// From here on the login counts as successful: later status codes reach mHandler
    		// through setHandler.
    		connect.getCfgInfo().setReAuth(false);
    		connect.setHandler(mHandler);   
    		//重启服务，进行保活
    		stopService(new Intent("android.intent.action.PortalHeartBeatService").setPackage(getPackageName()));
    		startService(new Intent("android.intent.action.PortalHeartBeatService").setPackage(getPackageName()));
    		//启动认证管理服务
    		startService(new Intent("android.intent.action.EadAuthManager").setPackage(getPackageName()));
    		authDialog.setMessage(getString(R.string.str_auth_start));
    		NotifyMessage notify = NotifyMessage.getInstance();
        	notify.setUserName(user.getNameWithDomain());
    	}
    };
    
    /**
     * On return to this screen: finish if exit was requested; leave an ongoing login alone;
     * refresh the portal IP; fetch domains again if the server IP changed; then go to UserActivity
     * when a heartbeat is running, unless an update or a forced password change is in progress.
     */
    public void onRestart() {
        super.onRestart();
        if(CommonUtil.exit) {
        	finish();
        }
        else {
        	// A showing auth dialog means a login is in progress, so none of the refresh or
        	// redirect steps run.
        	if(authDialog != null && authDialog.isShowing()) 
        		return;
        	if(portalIp != null)
        		portalIp.setText((String)dbmaAdapter.getParameterValue("PORTAL_TRANSFER_IP"));
    		if(CommonUtil.isServerIpChanged){ 
    			boolean wifistate = CommonUtil.isWifiEnable(this);		
    			if(wifistate==false)
    				showWifiAlert();
    			else{
    				domainDialog = ProgressDialog.show(this, getString(R.string.str_dialog_title), 
    						getString(R.string.str_dialog_get_sysinfo), true);
    				new DomainThread().start();
    			}
    			// The flag is cleared even when Wi-Fi is off, so the domain fetch is not retried
    			// on the next restart.
    			CommonUtil.isServerIpChanged = false;
    		}
    		
        	if(FuncUtil.isClientUpdate) return;
        	// The forced-password-change flag is used up once and skips one redirect, so the user
        	// stays here after changing the password.
        	if (FuncUtil.isForceChangePwd) {
        		FuncUtil.isForceChangePwd = false;
        	} else {
	        	if(PortalHeartBeatService.isHeartBeatStart()) {
	        		Intent intent = new Intent();
					intent.setClass(this, UserActivity.class);
					this.finish();
					this.startActivity(intent);
	        	}
        	}
		}
    }
	/**
	 * Item id 0 opens the about dialog and id 1 the exit confirmation, matching the switch in
	 * onOptionsItemSelected.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, R.string.app_about);
		menu.add(0, 1, 1, getString(R.string.Menu_Logout));
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		super.onOptionsItemSelected(item);
		AlertDialog.Builder builder = null;
		// Always returns true, even for ids other than 0 and 1.
		switch (item.getItemId()){
			case 0:
				openOptionsDialog();
				break;
			case 1:
				builder=new AlertDialog.Builder(this);
				if(screenInches <= 6){
					builder.setIcon(R.drawable.warning);
				}
				else{
					builder.setIcon(R.drawable.warning_pad);
				}
				builder.setTitle(R.string.exit_alert_loginPage); 
				builder.setPositiveButton (R.string.btn_confirm, new DialogInterface.OnClickListener() {
		           	public void onClick(DialogInterface dialog, int i) {
		           		// Exits the program through CommonUtil, then closes this activity.
		           		CommonUtil.exitProgram(getBaseContext());
		           		LoginProcess.this.finish();
		           	}
		        });
				builder.setNegativeButton (R.string.btn_cancel,
		          new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog, int whichButton) {
		                  dialog.cancel();
		          }
		          }).show();
				break;
		}
		return true;
	}
	
	private void openOptionsDialog() {
		// Shows only the static version text, with a button that does nothing but close the
		// dialog.
		new AlertDialog.Builder(this)
			.setTitle(R.string.app_about)
			.setIcon(R.drawable.inodeicon)//添加LOGO图标
			.setMessage(getString(R.string.app_about_version))//关于iNode的版本信息
			.setPositiveButton(R.string.str_ok,new DialogInterface.OnClickListener(){				
                public void onClick(DialogInterface dialog, int whichButton){}})
                .show();
	}
	
    // 设置帐号的自动登录、密码信息
	private void setUserInfo(User user) {
    	// A named user fills the fields and leaves them editable; the anonymous user gets the
    	// placeholder and locked fields as in the anonymous checkbox handler. After that autoLogin
    	// and uploadVersion follow the stored flags, so the forced uploadVersion tick for
    	// anonymous is replaced by the stored value.
    	if (!"anonymous".equals(user.getUserName())) {
			account.setText(user.getUserName());
			password.setText(user.getPassword());
			anonymous.setChecked(false);
		}
		else {
			account.setText(R.string.user_anonymous);
			password.setText("××××××");
			savePwd.setChecked(true);
			account.setEnabled(false);
			account.setFocusable(false);
			password.setEnabled(false);
			password.setFocusable(false);
			anonymous.setChecked(true);
			uploadVersion.setChecked(true);
			uploadVersion.setClickable(false);
			savePwd.setClickable(false);
		}
		autoLogin.setChecked(user.isAutoLogin());
		uploadVersion.setChecked(user.isUploadVersion());
		// Selects position i+1 for a matching server id; with no match the spinner keeps its
		// earlier selection.
		if(user.getDomain() != null && !user.getDomain().equals("")){
			String[] srvIds = connect.getCfgInfo().getAttrSrvIdArray();
			for(int i = 0; i < srvIds.length; i++)
				if(user.getDomain().equals(srvIds[i]))
					domainSpinner.setSelection(i+1,true);	
		}			
	}

    /**
     * Reads the portal IP through its own short-lived DBManagerAdapter, then rebuilds the spinner
     * with the blank first entry and selects the current user's domain, or the default position if
     * that domain is not found.
     */
    private void updateUIInfo() {
    	DBManagerAdapter dbmAdapter = new DBManagerAdapter(getBaseContext());
		dbmAdapter.open();
	    portalIp.setText((String)dbmAdapter.getParameterValue("PORTAL_TRANSFER_IP"));
		dbmAdapter.close();
		String[] srvTypeDescs = connect.getCfgInfo().getAttrSrvDescArray();
		String[] srvTypeDescShow = new String[srvTypeDescs.length+1];
		System.arraycopy(srvTypeDescs, 0, srvTypeDescShow, 1, srvTypeDescs.length);
		srvTypeDescShow[0]="";
		int index=0;		
		if(srvTypeDescs.length != 0) // 当获得服务器域时设置默认选项
			index = connect.getCfgInfo().getDefaultServIndex()+1;		
		ArrayAdapter<String> adapterTemp = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, srvTypeDescShow);
		adapterTemp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		domainSpinner.setAdapter(adapterTemp);
		// Expects the config user set in onCreate or authHandler; with an empty domain it falls
		// back to the default index.
		User user = connect.getCfgInfo().getUser();
		if(user.getDomain() != null && !user.getDomain().equals("")){
			String[] srvIds = connect.getCfgInfo().getAttrSrvIdArray();
			for(int i = 0; i < srvIds.length; i++){
				if(user.getDomain().equals(srvIds[i])){
					domainSpinner.setSelection(i+1,true);
					return;
				}					
			}					
		}
		domainSpinner.setSelection(index,true);		    	
    }
    
    
    /**
     * Anonymous mode skips validation; otherwise both checks must pass before the progress dialog
     * appears and AuthThread starts. Missing Wi-Fi only adds a warning and does not stop the
     * attempt.
     */
    private void onLoginAction() {    	
    	// 当不是wifi状态时，还会跳弹窗
    	if(CommonUtil.isWifiEnable(this)==false)
    		showWifiAlert();    	
        // The name is trimmed but the password is taken exactly as typed.
        String userName = account.getText() == null ? "" : account.getText().toString().trim();
        String pwd = password.getText().toString();
        // The placeholder text in the account field marks anonymous mode; it is swapped for the
        // fixed anonymous name and password sent to the server.
        if(getString(R.string.user_anonymous).equals(userName)) {
        	userName = "anonymous";
        	pwd = "<ANONYMOUS_PASSWORD>";
        }
        else if(!validateUserName(userName) || !validatePassWord(pwd)) {
        	// validateMessage was just set by whichever check failed; the short-circuit || means a
        	// name failure is reported before the password is checked.
        	AlertDialog.Builder builder = new AlertDialog.Builder(LoginProcess.this)
				.setTitle(R.string.login_fail)
				.setMessage(validateMessage)
				.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {						
					}
				});
        	builder.show();
        	return;
        }
        NotifyMessage.getInstance().setAuthInfoStr(getString(R.string.str_auth_connect));
        authDialog = ProgressDialog.show(this, getString(R.string.str_dialog_title), getString(R.string.str_dialog_id_auth), true);
        authDialog.show();
        // The credentials travel through the thread into authHandler's message.
        AuthThread authThread = new AuthThread();
        authThread.setUserName(userName);
        authThread.setPassword(pwd);
        authThread.start(); // 登录
    }
    
    // 显示未打开WIFI的警告
    public void showWifiAlert() {
    	// Only warns; its OK button does nothing and no settings screen is opened.
    	AlertDialog.Builder builder = new AlertDialog.Builder(LoginProcess.this)
			.setTitle(R.string.login_wifi_disable)
			.setMessage(R.string.login_wifi_recon)
			.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {				
				public void onClick(DialogInterface dialog, int which) {					
				}
			});
    	builder.show();
    }
    
    /**
     * Returns false and sets validateMessage for an empty name, more than one '@', a leading '@',
     * a bad local part or a bad domain part. For example "a@b@c" fails on the second '@',
     * "user1@dept-a.lan" passes, and "user1@" passes because an empty domain part is not checked.
     */
    private boolean validateUserName(String userName) {
    	userName = userName == null ? "" : userName.trim();
    	String userNameLeft = userName;
    	String userNameRight = "";
    	if("".equals(userName)) {
    		validateMessage = getString(R.string.username_notnull);
    		return false;
    	} else if(userName.indexOf('@') != -1 && (userName.indexOf('@') != userName.lastIndexOf('@') 
    			|| userName.startsWith("@"))) {
    		validateMessage = getString(R.string.username_format_error1)+"#+/?%&=*'@\\\"[]()<>`"
    		+getString(R.string.username_format_error2);
    		return false;
    	}
    	// Both sides of the single '@' are trimmed separately, so spaces around it are accepted.
    	if(userName.indexOf('@') != -1) {
    		userNameLeft = userName.substring(0, userName.indexOf('@')).trim();
    		userNameRight = userName.substring(userName.indexOf('@')+1, userName.length()).trim();
    	}
    	// The local part must have at least one character and none from the excluded set, which is
    	// written as hex escapes; the error message lists the excluded characters for the user.
    	boolean flag1 = Pattern.matches("[^\\x23\\x2B\\x2F\\x3F\\x25\\x26\\x3D\\x2A\\x27\\x40\\x5C\\x22\\x5B\\x5D\\x28\\x29\\x3C\\x3E\\x60\\x09]+", userNameLeft);
    	// Two spaces in a row in the local part are rejected, while single spaces are allowed.
    	boolean flag2 = (userNameLeft.indexOf("  ")==-1);
    	if(!flag1||!flag2)
    	{
    		validateMessage = getString(R.string.username_format_error1)+"#+/?%&=*'@\\\"[]()<>`"
    		+getString(R.string.username_format_error2);
    		return false;
    	}
    	// The domain part may only contain word characters, hyphens and dots.
    	if(userNameRight != null && userNameRight.length() > 0 &&!Pattern.matches("[\\w\\-\\_\\.]+", userNameRight)) {
    		validateMessage = getString(R.string.username_format_error1)+"#+/?%&=*'@\\\"[]()<>`"
    		+getString(R.string.username_format_error2);
    		return false;
    	}
    	return true;
    }
    
    private boolean validatePassWord(String password) {
    	// An empty or whitespace-only password fails, so "   " is rejected.
    	if(Pattern.matches("[\\s]*", password)) {  // 判断密码为空
    		validateMessage = getString(R.string.password_notnull);
    		return false;
    	}
    	return true;
    }
    
    /**
     * Shows each string in the list_item layout, one row per list element, with the position used
     * as the item id.
     */
    class ListViewAdapter extends BaseAdapter {
    	private List<String> items;
    	private LayoutInflater inflater;
    	
    	public ListViewAdapter(Context context, List<String> items) {
    			this.items = items;
    			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	}
    	public int getCount() {
    			return items.size();
    	}
    	public Object getItem(int position) {
    			return items.get(position);
    	}
    	public long getItemId(int position) {
    			return position;
    	}
    	public View getView(int position, View convertView, ViewGroup parent) {
    			View view = convertView;
    			// A recycled row view is reused and only its text is replaced.
    			if(view == null) {
    					view = inflater.inflate(R.layout.list_item, null);
    			}
    			TextView text = (TextView)view.findViewById(R.id.list_item_text);
    			text.setText(items.get(position));
    			return view;
    	}
     }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back resets the exit flag and closes this screen, which leaves the exit flag false.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			//未退出状态是false
			CommonUtil.setExit(false);
			finish();
		}
		// Returns false for every key, so the event is never marked as consumed.
		return false;
	}
	
	/**
	 * Only a hidden screen (LOGIN_START launch) sends messages to toast and notification; a tap on
	 * the notification opens this activity.
	 */
	public void showMessageWhenCover(String message){
		if(hidden){
			showToast(message);
			showNotification(LoginProcess.class,message);
		}
	}
	
	/**
	 * Same as showMessageWhenCover, but a tap on the notification opens the security check result
	 * screen.
	 */
	public void showErrorMsgWhenCover(String msg){
		if(hidden){
			showToast(msg);
			showNotification(SecuAuthResultActivity.class,msg);
		}
	}
	
	/**
	 * Uses a custom toast view so the text appears in the incoming message panel layout.
	 */
	protected void showToast(String msgInfo){
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.incoming_message_panel, null);
		TextView tv = (TextView)view.findViewById(R.id.message);
		tv.setText(msgInfo);		
		Toast toast = new Toast(this);		
		toast.setView(view);		
		// 1 is the value of Toast.LENGTH_LONG.
		toast.setDuration(1);
		toast.show();
	}
	
	/**
	 * Posts a self-cancelling notification that opens activityClass and also stores the text in
	 * NotifyMessage for the message screen.
	 */
	protected void showNotification(Class<?> activityClass,String msgInfo){		
		CharSequence text = msgInfo;		
		CharSequence title = getString(R.string.app_name);		
		Notification notification = new Notification(R.drawable.inodeicon, text, System.currentTimeMillis());		
		notification.flags = Notification.FLAG_AUTO_CANCEL;		
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, activityClass), 0);
		notification.setLatestEventInfo(this, title, text, contentIntent);		
		// The id is always R.string.app_name, so each new notification replaces the last one
		// instead of stacking.
		notifyMng.notify(R.string.app_name,notification);
		NotifyMessage notify = NotifyMessage.getInstance();
		notify.setMessage(msgInfo);
	}
	
	/**
	 * Tries the stock browser component first; if it is not installed, the component is cleared
	 * and any ACTION_VIEW handler can open the URL. The retry is not caught, so a device with no
	 * handler at all throws here.
	 */
	protected void openUrl(String url) {
    	Intent it = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
    	it.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
    	it.addCategory(Intent.CATEGORY_DEFAULT);
    	it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	try {
    		startActivity(it);
    	} catch (ActivityNotFoundException e) {
    		// 没有系统浏览器时交给任一浏览器打开
    		it.setComponent(null);
    		startActivity(it);
    	}
    }
	
	/**
	 * Replaces the checkbox reference that onCreate's listeners and setUserInfo read.
	 */
	public void setAnonymous(CheckBox anonymous) {
		this.anonymous = anonymous;
	}
	public CheckBox getAnonymous() {
		return anonymous;
	}	
}
