/*
 * Settings screen that loads stored parameters into its widgets, lets the user edit them, and
 * writes them back when the user confirms. onCreate chooses a layout from the screen size, reads
 * each parameter through dbmAdapter and wires the listeners. The confirm listener checks the
 * server address and the notification keep time before it saves anything. The auto-refresh toggle
 * fetches the transfer address on a worker thread and passes the result to serverIpHandler, which
 * updates the field on the main thread. dbmAdapter is opened in onCreate and stays open until
 * onDestroy closes it.
 */
package com.fenrivio.inode;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fenrivio.inode.common.CommonUtil;
import com.fenrivio.inode.common.Logger;
import com.fenrivio.inode.database.dao.DBManagerAdapter;
import com.fenrivio.inode.portal.PortalConnect;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 参数配置主界面
 */
public class ConfigActivity extends Activity {

    /**
     * Display names for the five log levels, filled in onCreate. A level's index in this array is
     * the value saved as LOG_LEVEL and passed to Logger.setLevel.
     */
    private String[] logLevels = new String[5];
    /**
     * Labels for the log keep spinner, filled in onCreate. Index i pairs with logStoreDate[i].
     */
    private String[] logDate = new String[3];
    Spinner logLevelSpinner;
    EditText portalServerIp;
    EditText notifyKeepTime;//通知信息保存时间
    Spinner logKeepSpinner;
    /**
     * Day counts behind the keep spinner. On save, positions 0, 1 and 2 become 1, 5 and 10 days,
     * and getStoreDataSelectItem maps them back.
     */
    private static final int[] logStoreDate = {1, 5, 10};
    /**
     * Every settings read and write in this screen goes through this adapter, which is opened in
     * onCreate and closed in onDestroy.
     */
    private DBManagerAdapter dbmAdapter;
    Button deleteLogButton;//删除日志文件按钮
    Button viewLogButton;// 查看日志按钮
    private ToggleButton autoStart;
    private ToggleButton autoRefreshPortalServerIp;
    double screenInches;
    /**
     * Assigned by the refresh worker thread before it posts to serverIpHandler, whose what 0
     * branch reads the config from it.
     */
    private PortalConnect connect;
    /**
     * Shared by the refresh flow and the delete-log flow. Each flow assigns a new dialog before
     * starting its thread, and the thread or the handler dismisses it.
     */
    public ProgressDialog myDialog = null;

    /**
     * This handler is created with the activity, so handleMessage runs on the main thread. what 0
     * copies the fetched transfer IP into the field. what -1 shows the failure dialog. Either way
     * the progress dialog opened before the fetch is dismissed first and the field is locked.
     */
    private Handler serverIpHandler = new Handler() {
        public void handleMessage(Message msg) {
            myDialog.dismiss();
            portalServerIp.setEnabled(false);
            portalServerIp.setClickable(false);
            portalServerIp.setFocusable(false);
            // The field stays locked on success as well, because auto-refresh is still checked and
            // the address comes only from the fetch.
            if (msg.what == 0) {
                String transferIp = connect.getCfgInfo().getTransferIp();
                portalServerIp.setText(transferIp);
            } else if (msg.what == (-1)) {
                new AlertDialog.Builder(ConfigActivity.this)
                        .setTitle(R.string.config_refresh_fail)
                        .setMessage(R.string.config_get_portal_error)
                        .setPositiveButton(R.string.str_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {

                                    }
                                }).show();
            }
        }
    };

    /**
     * On OK, a progress dialog opens and a new thread deletes the log files. Any exception from
     * the delete is swallowed, so the thread still reaches the dismiss call.
     */
    private void setDelLogListener() {
        deleteLogButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity.this);
                builder.setTitle(R.string.Log_Manager_Delete);
                builder.setMessage(ConfigActivity.this.getResources().getString(
                        R.string.Log_Manager_Delete_All_Confirm));
                builder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                myDialog = ProgressDialog.show(ConfigActivity.this, getString(R.string.str_dialog_title),
                                        getString(R.string.config_progress_delete_log), true);
                                new Thread() {
                                    public void run() {
                                        try {
                                            /**
                                             * 删除日志文件夹下所有文件
                                             */
                                            Logger.delLogFile();
                                        } catch (Exception e) {
                                        }
                                        myDialog.dismiss();
                                    }
                                }.start();
                            }
                        });

                builder.setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                // With this off, the confirmation can be closed only through its OK or Cancel
                // button.
                builder.setCancelable(false);
                builder.create();
                builder.show();

            }

        });
    }

    /**
     * Checking the toggle clears the field and either warns that Wi-Fi is off or starts a fetch.
     * Unchecking it unlocks the field for manual entry.
     */
    private void setAutoRefreshListener() {
        autoRefreshPortalServerIp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                CharSequence strDialogTitle = getString(R.string.str_dialog_title);
                CharSequence strDialogBody = getString(R.string.str_dialog_body);
                if (autoRefreshPortalServerIp.isChecked()) {
                    // The field is emptied before the fetch starts, so after a failed fetch it
                    // stays blank.
                    portalServerIp.setText("");//清空Portal server的IP地址
                    boolean wifistate = CommonUtil.isWifiEnable(ConfigActivity.this);
                    if (!wifistate) {
                        // 检测到WIFI关闭，弹出请求WIFI开启的对话框
                        showWifiAlert();
                        // The field is locked even though nothing is fetched, because it accepts
                        // typed input only while auto-refresh is off.
                        portalServerIp.setEnabled(false);
                        portalServerIp.setClickable(false);
                        portalServerIp.setFocusable(false);
                    } else {
                        myDialog = ProgressDialog.show(ConfigActivity.this, strDialogTitle, strDialogBody, true);

                        // The network call runs off the main thread. Its result returns only as a
                        // message to serverIpHandler: what 0 for success, -1 for failure or an
                        // exception.
                        new Thread() {
                            public void run() {
                                try {
                                    connect = PortalConnect.getConnect(getBaseContext());
                                    Message message = new Message();
                                    // A true result means the handler can read the transfer IP
                                    // from connect's config info.
                                    if (connect.getTransferIp(false)) {
                                        message.what = 0;
                                        serverIpHandler.sendMessage(message);
                                    } else {
                                        message.what = -1;
                                        serverIpHandler.sendMessage(message);
                                    }
                                } catch (Exception e) {
                                    // Failures are logged at level 1 and shown as a failed fetch.
                                    Logger.writeLog("portal", Logger.Error, e.getMessage());
                                    serverIpHandler.sendEmptyMessage(-1);
                                }
                            }
                        }.start();
                    }

                } else {
                    // Reverses the locks set while auto-refresh was on, so the user can type an
                    // address.
                    portalServerIp.setEnabled(true);
                    portalServerIp.setClickable(true);
                    portalServerIp.setFocusableInTouchMode(true);

                }
            }
        });
    }

    /**
     * 自定义提示Wi-Fi关闭的方法
     */
    public void showWifiAlert() {
        // 提示用户设置网络
        new AlertDialog.Builder(this).setTitle(R.string.login_wifi_disable)
                .setMessage(R.string.login_wifi_recon).setPositiveButton(R.string.str_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }
        ).show();
    }


    /**
     * Builds one map per menu entry with keys itemImage and itemText, which are bound to
     * item_image and item_text in the item_menu layout. imageResourceArray must be at least as
     * long as menuNameArray, or indexing throws ArrayIndexOutOfBoundsException. For example, two
     * names give two rows.
     */
    public SimpleAdapter getMenuAdapter(String[] menuNameArray, int[] imageResourceArray) {
        ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < menuNameArray.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("itemImage", imageResourceArray[i]);
            map.put("itemText", menuNameArray[i]);
            data.add(map);
        }
        // data数据源 R.layout.item_menu菜单布局
        SimpleAdapter simperAdapter = new SimpleAdapter(this, data,
                R.layout.item_menu, new String[]{"itemImage", "itemText"},
                new int[]{R.id.item_image, R.id.item_text});
        return simperAdapter;
    }


    /**
     * 根据数据库中保存的日志存储天数来获取对应的选择框选项
     *
     * @param storeData 数据库存储的日志保存时间
     * @return 日志保存时间在选择框选项中的索引
     */
    private int getStoreDataSelectItem(Integer storeData) {
        // Any value other than 5 or 10, including 1 and null, selects index 0. For example, 10
        // gives 2 and 7 gives 0.
        if (storeData == null) {
            return 0;
        } else if (storeData.intValue() == 5) {
            return 1;
        } else if (storeData.intValue() == 10) {
            return 2;
        }
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        // A title without buttons is shown first. After the content view is set, the title is
        // switched to i_title, whose buttons are looked up below.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.i_title_without_button);
        // Keeps the soft keyboard hidden when the screen first opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // 判断获取屏幕尺寸
        DisplayMetrics dm = new DisplayMetrics();
        // 获取屏幕尺寸
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Diagonal in inches is the pixel diagonal divided by dpi, with dpi estimated as
        // density*160. For example, 1080x1920 at density 3.0 gives 2202.9/480, about 4.59, so the
        // phone layout is used.
        screenInches = Math.sqrt(Math.pow(dm.widthPixels, 2) + Math.pow(dm.heightPixels, 2)) / (dm.density * 160);
        // Screens over 6 inches use the tablet layout.
        if (screenInches <= 6) {
            // 540*960 对应的宽高乘积为518400 ；而720*1280 对应的宽高乘积则为921600
            // 根据屏幕宽高或者分辨率设置布局文件
            if (dm.widthPixels * dm.heightPixels == 518400 && dm.densityDpi == 240) {
                // The pixel product also matches 960x540, so either orientation at 240 dpi picks
                // this layout.
                setContentView(R.layout.paraconfig_540x960);
            } else {
                setContentView(R.layout.paraconfig);
            }
        } else {
            setContentView(R.layout.paraconfig_pad);
        }

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.i_title);

        // The order of these labels must match logStoreDate.
        String[] logDateArray = new String[3];
        logDateArray[0] = getString(R.string.config_logDate_1);
        logDateArray[1] = getString(R.string.config_logDate_5);
        logDateArray[2] = getString(R.string.config_logDate_10);
        System.arraycopy(logDateArray, 0, logDate, 0, logDateArray.length);

        TextView title = (TextView) findViewById(R.id.title);
        final Button leftBtn = (Button) findViewById(R.id.title_left_btn);
        final Button rightBtn = (Button) findViewById(R.id.title_right_btn);
        notifyKeepTime = (EditText) findViewById(R.id.notifyInfoTime);
        // Restricts entry to digits. Blank or out-of-range values are still caught on confirm.
        notifyKeepTime.setInputType(InputType.TYPE_CLASS_NUMBER);
        title.setText(R.string.config_title);
        leftBtn.setText(R.string.btn_confirm);
        rightBtn.setText(R.string.btn_cancel);

        TextView sysParaConfig = (TextView) findViewById(R.id.config_para);
        TextView serverConfig = (TextView) findViewById(R.id.server_config);
        TextView logConfig = (TextView) findViewById(R.id.log_config);
        sysParaConfig.getPaint().setFakeBoldText(true);
        serverConfig.getPaint().setFakeBoldText(true);
        logConfig.getPaint().setFakeBoldText(true);

        // Checks run in order: address format (only when auto-refresh is off), blank keep time,
        // then range 1 to 30. The first check that fails shows a dialog and leaves the screen
        // open. Only when all pass are the values saved and the screen closed.
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String serverIp = portalServerIp.getText().toString();
                if (serverIp != null) serverIp = serverIp.trim();
                // With auto-refresh on, the address is not checked, so whatever the field holds,
                // even an empty string, is saved.
                if (!autoRefreshPortalServerIp.isChecked() && !CommonUtil.ipv4IsValid(serverIp)) {
                    new AlertDialog.Builder(ConfigActivity.this)
                            // 标题
                            .setTitle(R.string.config_save_fail)
                            .setMessage(R.string.config_save_format_error)
                            // 按钮1
                            .setPositiveButton(R.string.str_ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {

                                        }
                                    }).show();
                } else if (notifyKeepTime.getText().toString().trim().equals("")) {
                    // Reached only after the address check passed. A blank or whitespace-only keep
                    // time is rejected before it is parsed.
                    new AlertDialog.Builder(ConfigActivity.this)
                            // 标题
                            .setTitle(R.string.config_save_fail)
                            .setMessage(R.string.notifyInfo_keepTime_blank)
                            // 按钮1
                            .setPositiveButton(R.string.str_ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {

                                        }
                                    }).show();
                } else {
                    // The number input type limits entry to digits. A value beyond int range counts
                    // as out of range.
                    int num;
                    try {
                        num = Integer.parseInt(notifyKeepTime.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        num = 0;
                    }
                    // For example, "7" is accepted, "45" is rejected, and "99999999999" fails to
                    // parse, becomes 0 and is rejected.
                    if (num < 1 || num > 30) {
                        new AlertDialog.Builder(ConfigActivity.this)
                                // 标题
                                .setTitle(R.string.config_save_fail)
                                .setMessage(R.string.notifyInfo_keepTime_invalide)
                                // 按钮1
                                .setPositiveButton(R.string.str_ok,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {

                                            }
                                        }).show();
                    } else {
                        //如果portal server ip 有修改，则保存修改后的portal server ip到db数据库PARAMETER表
                        if(!dbmAdapter.getParameterValue("PORTAL_TRANSFER_IP").toString().equals(portalServerIp.getText().toString())){
                            // The stored value is compared with the raw field text, not the
                            // trimmed text checked above. A change sets a shared static flag in
                            // CommonUtil.
                            CommonUtil.isServerIpChanged = true;
                        }
                        dbmAdapter.setParameterValue("PORTAL_TRANSFER_IP", portalServerIp.getText().toString());
                        // Besides the database, the live PortalConnect config gets the new address
                        // as its portal IP.
                        PortalConnect.getConnect(getBaseContext()).getCfgInfo().setPortalIp(portalServerIp.getText().toString());

                        // Position 0 is fatal and 4 is debug. It is saved as a string and applied
                        // to Logger at once.
                        int logLevel = logLevelSpinner.getSelectedItemPosition();
                        dbmAdapter.setParameterValue("LOG_LEVEL", ""+logLevel);
                        Logger.setLevel(logLevel);

                        int pos = logKeepSpinner.getSelectedItemPosition();
                        // For example, position 1 saves "5".
                        int selectedLogStoreDate = logStoreDate[pos];
                        dbmAdapter.setParameterValue("LOG_STORE_TIME", ""+selectedLogStoreDate);

                        // Toggles are stored as "1" or "0".
                        dbmAdapter.setParameterValue("AUTO_REFRESH_SERVER_IP", (autoRefreshPortalServerIp.isChecked() ? 1 : 0)+"");
                        dbmAdapter.setParameterValue("AUTO_START", (autoStart.isChecked() ? 1 : 0)+"");
                        // Saved as typed, not as the parsed number.
                        dbmAdapter.setParameterValue("NOTIFY_STORE_TIME", "" + notifyKeepTime.getText().toString());
                        Toast.makeText(ConfigActivity.this, R.string.config_save_success, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            }

        });

        // Closes without saving anything.
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // DBManagerAdapter Management
        dbmAdapter = new DBManagerAdapter(this);
        // Must run before any parameter read below.
        dbmAdapter.open();
        // The cast expects LOG_LEVEL as an Integer. A null value keeps index 0, which is fatal.
        Object paraValue = dbmAdapter.getParameterValue("LOG_LEVEL");
        int logLevel = 0;
        if (paraValue != null) {
            logLevel = ((Integer) paraValue).intValue();
        }
        logLevels[0] = getString(R.string.log_level_fatal);
        logLevels[1] = getString(R.string.log_level_error);
        logLevels[2] = getString(R.string.log_level_warning);
        logLevels[3] = getString(R.string.log_level_info);
        logLevels[4] = getString(R.string.log_level_debug);
        logLevelSpinner = (Spinner) findViewById(R.id.spinnerLogLevel);
        logLevelSpinner.setPrompt(getString(R.string.config_select_date_level));
        ArrayAdapter<String> adapterLevel = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, logLevels);
        adapterLevel.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        logLevelSpinner.setAdapter(adapterLevel);
        // The stored level must be within 0 to 4 to match logLevels.
        logLevelSpinner.setSelection(logLevel, true);

        logKeepSpinner = (Spinner) findViewById(R.id.spinnerLogKeepDate);
        logKeepSpinner.setPrompt(getString(R.string.config_select_date_store));
        ArrayAdapter<String> adapterKeep = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item,
                logDate);
        adapterKeep.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        logKeepSpinner.setAdapter(adapterKeep);

        // A missing or unmatched day count selects the 1-day option.
        Object storeDateParaValue = dbmAdapter.getParameterValue("LOG_STORE_TIME");
        int iStoreDateParaValue = getStoreDataSelectItem((Integer) storeDateParaValue);
        logKeepSpinner.setSelection(iStoreDateParaValue, true);

        String notifyStoreTime = (String) dbmAdapter.getParameterValue("NOTIFY_STORE_TIME");
        notifyKeepTime.setText(notifyStoreTime);

        autoStart = (ToggleButton) findViewById(R.id.autoStart);
        Boolean ifAutoStart = (Boolean) dbmAdapter.getParameterValue("AUTO_START");
        // setChecked takes a primitive boolean, so the stored Boolean is unboxed here.
        autoStart.setChecked(ifAutoStart);

        autoRefreshPortalServerIp = (ToggleButton) findViewById(R.id.autoGetServerIp);
        Boolean autoRefresh = (Boolean) dbmAdapter.getParameterValue("AUTO_REFRESH_SERVER_IP");
        autoRefreshPortalServerIp.setChecked(autoRefresh);

        portalServerIp = (EditText) findViewById(R.id.portalServerIp);
        String transferIp = (String) dbmAdapter.getParameterValue("PORTAL_TRANSFER_IP");
        portalServerIp.setText(transferIp);
        // The address is editable only while auto-refresh is off. The refresh listener keeps the
        // same rule.
        portalServerIp.setEnabled(!autoRefreshPortalServerIp.isChecked());
        portalServerIp.setClickable(!autoRefreshPortalServerIp.isChecked());
        portalServerIp.setFocusable(!autoRefreshPortalServerIp.isChecked());

        // While the heartbeat service runs, the toggle and the field are both disabled, overriding
        // the enabled state set above.
        if (PortalHeartBeatService.isHeartBeatStart()) {
            autoRefreshPortalServerIp.setEnabled(false);
            portalServerIp.setEnabled(false);
        }

        // Attached only after the toggle and the field are looked up, since the listener reads
        // both.
        setAutoRefreshListener();


        deleteLogButton = (Button) findViewById(R.id.deleteLog);
        setDelLogListener();
        viewLogButton = (Button) findViewById(R.id.viewLog);
        // Opens the log viewer screen and leaves this one on the back stack.
        viewLogButton.setOnClickListener(new View.OnClickListener() {//查看日志信息按钮的点击事件
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ConfigActivity.this, ViewLogActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // When the shared exit flag is set, returning to this screen closes it instead of showing
        // it.
        if (CommonUtil.exit) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back clears the shared exit flag and closes only this screen. The method never calls
        // super and returns false for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CommonUtil.setExit(false);
            finish();
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // Closes the adapter opened in onCreate.
        dbmAdapter.close();
        super.onDestroy();
    }

}
