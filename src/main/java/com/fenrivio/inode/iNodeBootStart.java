/*
 * On boot completion, reads the AUTO_START parameter and whether an auto-login user is stored.
 * When both hold, it waits for CommonUtil.isAutoRunWifiEnable to pass and starts LoginProcess with
 * LOGIN_START set to true.
 */
package com.fenrivio.inode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenrivio.inode.common.CommonUtil;
import com.fenrivio.inode.common.Logger;
import com.fenrivio.inode.database.dao.DBManagerAdapter;
import com.fenrivio.inode.entity.User;

public class iNodeBootStart extends BroadcastReceiver {
	private static final String action_boot = "android.intent.action.BOOT_COMPLETED";
	@Override  
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(action_boot)) {
			dbmAdapter = new DBManagerAdapter(context);
			dbmAdapter.open();
			// Unboxed at the auto-start check, so a null parameter value would throw there.
			Boolean ifAutoStart = (Boolean)dbmAdapter.getParameterValue("AUTO_START");
			User user = dbmAdapter.queryAutoLoginUser();
			Boolean ifAutoLogin = false;
			if (user != null) {
				ifAutoLogin = true;
			}
			dbmAdapter.close();
			if (ifAutoStart && ifAutoLogin) {
				boolean ifWifiEnable = CommonUtil.isAutoRunWifiEnable(context);
				if (!ifWifiEnable) {
					int tryTimes = 3;
					// Although tryTimes is 3, the return at i == 1 ends the loop after two failed
					// checks, which is about six seconds of sleeping.
					for (int i = 0; i < tryTimes; i++) {
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
						}
						ifWifiEnable = CommonUtil.isAutoRunWifiEnable(context);
						if (ifWifiEnable) {
							break;
						}
						if (i == 1) {
							return;
						}
					}
				}
				Intent bootStartIntent = new Intent(context, LoginProcess.class);
				// The new-task flag is needed because the activity is started from a receiver's
				// context and not from an activity.
				bootStartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
				Bundle bundle = new Bundle();  
	            bundle.putString("LOGIN_START", "true");  
	            bootStartIntent.putExtras(bundle);
				context.startActivity(bootStartIntent);
				Logger.writeLog("portal", Logger.Debug, "iNode start on background.");
			}
		}   
	}
	private DBManagerAdapter dbmAdapter;
}
