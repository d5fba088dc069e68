package com.fenrivio.inode.ead;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrivio.inode.NotifyActivity;
import com.fenrivio.inode.R;
import com.fenrivio.inode.SecuAuthActivity;
import com.fenrivio.inode.common.Base64;
import com.fenrivio.inode.common.ClientVersion;
import com.fenrivio.inode.common.CommonThread;
import com.fenrivio.inode.common.CommonUtil;
import com.fenrivio.inode.common.Logger;
import com.fenrivio.inode.ead.common.EadPkgHeader;
import com.fenrivio.inode.ead.common.EadPkgParser;
import com.fenrivio.inode.ead.common.FuncUtil;
import com.fenrivio.inode.ead.constants.ActionConstants;
import com.fenrivio.inode.ead.constants.StrategyModeConstants;
import com.fenrivio.inode.ead.security.ASCheck;
import com.fenrivio.inode.ead.security.AVCheck;
import com.fenrivio.inode.ead.security.AndroidCharacterCheck;
import com.fenrivio.inode.ead.security.SoftwareCheck;
import com.fenrivio.inode.ead.security.SoftwareGroup;
import com.fenrivio.inode.ead.security.SoftwareItem;
import com.fenrivio.inode.ead.xml.MessageType;
import com.fenrivio.inode.ead.xml.client.ChangePassword;
import com.fenrivio.inode.ead.xml.client.CheckResult;
import com.fenrivio.inode.ead.xml.client.HeartBeat;
import com.fenrivio.inode.ead.xml.client.MonitorReport;
import com.fenrivio.inode.ead.xml.client.MonitorResult;
import com.fenrivio.inode.ead.xml.client.Offline;
import com.fenrivio.inode.ead.xml.client.SecAuthStart;
import com.fenrivio.inode.ead.xml.server.CheckFail;
import com.fenrivio.inode.ead.xml.server.CheckList;
import com.fenrivio.inode.ead.xml.server.CheckResultItem;
import com.fenrivio.inode.ead.xml.server.CheckResultRespond;
import com.fenrivio.inode.ead.xml.server.CheckSuccess;
import com.fenrivio.inode.ead.xml.server.ErrNotice;
import com.fenrivio.inode.ead.xml.server.HeartBeatRespond;
import com.fenrivio.inode.ead.xml.server.Inform;
import com.fenrivio.inode.ead.xml.server.ServerMessage;
import com.fenrivio.inode.ead.xml.server.SubItem;
import com.fenrivio.inode.entity.NotifyMessage;
import com.fenrivio.inode.entity.PortalConfigInfo;
import com.fenrivio.inode.entity.User;
import com.fenrivio.inode.portal.PortalConnect;
import com.fenrivio.inode.wsm.ConnectionInfo;
import com.fenrivio.inode.wsm.ScanAPInfo;
import com.fenrivio.inode.wsm.WSMConstants;
import com.fenrivio.inode.wsm.WSMPacket;
import com.fenrivio.inode.wsm.WSMPkgHeader;
import com.fenrivio.inode.wsm.WSMPkgParser;

import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * EadAuthManager handle all process of EAD authentication and report to the UI
 * layer.
 */
public class EadAuthManager extends Service {

	/**
	 * Status bar notification service, taken in onCreate; showNotification and
	 * showNotificationAuth post through it under one fixed id.
	 */
	private NotificationManager notifyMng;
	/**
	 * Portal connection obtained in onCreate. Its config carries the stored user, the agent
	 * address, the reauth flag, and the force-change and upgrade states that the UI and the
	 * check-list thread exchange by polling.
	 */
	private PortalConnect connect;

	/**
	 * client information.
	 */
	public WifiInfo wifiInfo = null;
	/**
	 * Credentials and addresses set by startSecAuth. userName goes into every outgoing message
	 * and, cut at its first "@", into opened URLs.
	 */
	public String userName = "";
	public String password = "";
	public String clientIp = "";
	/**
	 * Local port used for both the EAD and the WSM connection, and announced in SEC_START.
	 */
	public short clientPort = 10102;
	/**
	 * An empty or null server address makes startSecAuth report ACTION_NON_CHECK and open no
	 * connection; the default port is replaced by each full start.
	 */
	public String eadServerIp = "";
	public int eadServerPort = 9019;
	/**
	 * Sent unchanged as the independent flag of SEC_START.
	 */
	public int bDevIndepent = 1;
	/**
	 * Message id of the last request that expects a reply: start, check result, monitor report or
	 * offline. The process thread drops check-list, success, fail and monitor packets whose header
	 * id differs, and resends reuse this id so a late reply still matches.
	 */
	public int currentMsgID = 0;
	/**
	 * eventSeqID is the sequence id put into outgoing messages. eventSeqIDServer holds the one the
	 * server sent in the check list, and is copied over only once the list carries no user-sync
	 * error.
	 */
	public String eventSeqID = "";
	public String eventSeqIDServer = "";
	/**
	 * 0 for a first authentication, 2 for a reauthentication. A positive value keeps the heartbeat
	 * and monitor loops running whatever sessionState is, and adds eventSeqID to SEC_START. A
	 * value of 0 or below allows the upgrade prompt and the immediate URL.
	 */
	public int isReauth = 0;
	/**
	 * Random starting id from 0 to Integer.MAX_VALUE - 1. getMsgID hands out consecutive values,
	 * and incrementing past Integer.MAX_VALUE wraps to Integer.MIN_VALUE.
	 */
	public int nextMsgID = new Random().nextInt(Integer.MAX_VALUE);
	/**
	 * Counts consecutive check lists flagged with a user-sync error. processCheckList retries
	 * while the count is below 3 and goes offline when it reaches 3.
	 */
	public int countSyncUserErr = 0;

	/**
	 * client data.
	 */
	private SecAuthStart secStartMsg = null;
	/**
	 * Latest check list, replaced by the process thread for each accepted SEC_CHECK_LIST. It stays
	 * null until the first one, and most check, monitor and URL code reads it without a null test,
	 * so those paths run only after a list has arrived.
	 */
	private CheckList chkList = null;
	/**
	 * One result message reused across sends. sendCheckResult resets and refills it, and the
	 * resend loop sends the same object again.
	 */
	private CheckResult chkResultMsg = new CheckResult();
	/**
	 * Verdicts stored by the process thread. CheckListProcThread clears both before it sends a
	 * result, then polls until one of them becomes non-null.
	 */
	private CheckSuccess chkSucc = null;
	private CheckFail chkFail = null;
	/**
	 * Current and previous monitor reports. MonitorThread compares them to skip unchanged reports,
	 * and processMonitorResult compares their exception flags to choose the alarm text.
	 */
	private MonitorReport monReport = null;
	private MonitorReport lastMonReport = null;
	/**
	 * Replies to the last monitor report. MonitorThread clears both before each send and treats
	 * either one becoming non-null as the answer.
	 */
	private MonitorResult monitorResult = null;
	private ServerMessage monitorRespond = null;
	/**
	 * The check engines are static: every instance and the static result builders share them, so
	 * their state outlives a session until it is reset or overwritten.
	 */
	private static AVCheck avCheck = new AVCheck();
	private static ASCheck asCheck = new ASCheck();
	private static SoftwareCheck softChk = new SoftwareCheck();
	private static AndroidCharacterCheck androidChk = new AndroidCharacterCheck();
	/**
	 * Last action code handed to the UI. sendMessage stores any command from 0 to 4 here, and
	 * check and monitor results overwrite it with the server action.
	 */
	public static int SEC_STATE = -1;
	/**
	 * Countdown value taken from a check fail or a monitor result and stored as received.
	 */
	public static int remainSeconds = 0;

	/**
	 * EAD session state machine
	 */
	public int sessionState = EnumSecState.SS_PENDING;
	/**
	 * Only its action is used: processMonitorResp compares the previous action with pass to
	 * announce that a remind alarm has cleared.
	 */
	private SecAuthResult curAuthResult = new SecAuthResult();

	/**
	 * Socket handler for EAD and WSM protocol
	 */
	private EadConnectionHandler eadConnHandler = null;
	/**
	 * WSM socket, created by WSMProcessThread and closed together with the EAD socket by
	 * quitSecAuth and onDestroy.
	 */
	private EadConnectionHandler wsmConnHandler = null;

	/**
	 * EAD session operation threads
	 */
	private SecAuthStartProcessor secStartThread = null;
	/**
	 * Created eagerly. quitSecAuth can set it to null, and initialize then recreates it for the
	 * next login.
	 */
	private CheckListProcThread checkListThread = new CheckListProcThread();
	/**
	 * Created on the first accepted check list and reused afterwards; its interval and miss limit
	 * are refreshed from each list.
	 */
	private EadHeartBeatThread heartThread = null;
	private OfflineTimerThread offlineTimerThread = null;
	private EadProcessThread eadProcessThread = null;
	private WSMProcessThread wsmProccssThread = null;
	private OfflineingThread offlineThread = null;
	private IsolateingThead isolateThread = null;
	/**
	 * Reauthentication countdown started by a check fail; a new fail stops the previous countdown
	 * first.
	 */
	private DownCountThread downCountThread = null;
	/**
	 * Same lifecycle as checkListThread. It is started after a pass that asks for real-time
	 * monitoring, and stopped by isolation, offline results, reauthentication and quit.
	 */
	private MonitorThread monThread = new MonitorThread();

	/**
	 * Others
	 */
	public static void setSecState(int state) {
		SEC_STATE = state;
	}

	public static void setRemainSeconds(int reSeconds) {
		remainSeconds = reSeconds;
	}

	/**
	 * startSecAuth replaces the device checker with a fresh instance through this setter at each
	 * full start.
	 */
	public static void setAndroidChk(AndroidCharacterCheck check) {
		androidChk = check;
	}

	/**
	 * Builds the device settings table (location, auto lock, Bluetooth) from androidChk, or
	 * returns null when there is no checker or its ifCheck is false. A header row comes first,
	 * then one row per enabled check with pass text, action text and a manual repair status when
	 * the action is not pass. With no enabled check the header is dropped and a single OK title
	 * row takes its place.
	 */
	public static CheckResultItem getAndroidCheckResult(Resources tmpRcs) {

		CheckResultItem androidCheckItem;
		if (androidChk != null && androidChk.ifCheck) {//手机安全已开启
			androidCheckItem = new CheckResultItem();
			androidCheckItem.checkName = tmpRcs
					.getString(R.string.SUI_AndroidCheckHtml);

			SubItem androidTitle = new SubItem();

			androidTitle.isTitle = true;
			androidTitle.itemName = tmpRcs
					.getString(R.string.SUI_gszAVTblHeadRow1);
			androidTitle.action = tmpRcs
					.getString(R.string.SUI_gszAVTblHeadRow3);
			androidTitle.result = tmpRcs
					.getString(R.string.SUI_gszAVTblHeadRow2);

			androidCheckItem.itemList.add(androidTitle);

			if (androidChk.isNeedLocationChk) {//自动定位检查开启
				SubItem subItem = new SubItem();
				subItem.itemName = tmpRcs.getString(R.string.SUI_Android_location); 
				subItem.result = getPassString(tmpRcs,
						androidChk.locationChkAction);
				subItem.action = getActionString(tmpRcs,
						androidChk.locationChkAction);
				if (androidChk.locationChkAction != ActionConstants.ACTION_PASS)// 检查不通过
					subItem.repairState = getStatusString(tmpRcs,
							EnumRemedyStatus.REMEDY_STATUS_MANUAL);
				else
					subItem.repairState = getStatusString(tmpRcs,
							EnumRemedyStatus.REMEDY_STATUS_NONE);
				// The tip on failing rows is shared by all three device checks, since
				// setCheckResult stores the same terminal fail message for each; it is added only
				// when non-empty.
				if (androidChk.locationChkAction != ActionConstants.ACTION_PASS)// 如果定位检查被阻断或阻断并下线
					if (androidChk.tip.length() > 0)
						subItem.tip = androidChk.tip;

				androidCheckItem.itemList.add(subItem);
			}
			if (androidChk.isNeedAutoLockChk) {//自动锁屏检查开启
				SubItem subItem = new SubItem();
				subItem.itemName = tmpRcs.getString(R.string.SUI_Android_autoLock); 
				subItem.result = getPassString(tmpRcs,
						androidChk.autoLockChkAction);
				subItem.action = getActionString(tmpRcs,
						androidChk.autoLockChkAction);
				if (androidChk.autoLockChkAction != ActionConstants.ACTION_PASS)// 检查不通过
					subItem.repairState = getStatusString(tmpRcs,
							EnumRemedyStatus.REMEDY_STATUS_MANUAL);
				else
					subItem.repairState = getStatusString(tmpRcs,
							EnumRemedyStatus.REMEDY_STATUS_NONE);
				if (androidChk.autoLockChkAction != ActionConstants.ACTION_PASS)// 如果自动锁屏被阻断或阻断并下线
					if (androidChk.tip.length() > 0)
						subItem.tip = androidChk.tip;

				androidCheckItem.itemList.add(subItem);
			}
			if (androidChk.isNeedBlueToothChk) {//蓝牙检查开启
				SubItem subItem = new SubItem();
				subItem.itemName = tmpRcs.getString(R.string.SUI_Android_blueTooth); 
				subItem.result = getPassString(tmpRcs,
						androidChk.blueToothChkAction);
				subItem.action = getActionString(tmpRcs,
						androidChk.blueToothChkAction);
				if (androidChk.blueToothChkAction != ActionConstants.ACTION_PASS)// 检查不通过
					subItem.repairState = getStatusString(tmpRcs,
							EnumRemedyStatus.REMEDY_STATUS_MANUAL);
				else
					subItem.repairState = getStatusString(tmpRcs,
							EnumRemedyStatus.REMEDY_STATUS_NONE);
				if (androidChk.blueToothChkAction != ActionConstants.ACTION_PASS)// 如果手机蓝牙被阻断或阻断并下线
					if (androidChk.tip.length() > 0)
						subItem.tip = androidChk.tip;

				androidCheckItem.itemList.add(subItem);
			}
			// drop a trailing title row without items
			int lastPos = androidCheckItem.itemList.size() - 1;
			// With no enabled check the list holds only the header, which is then the last row.
			// Removing it leaves the list empty, so the OK row below replaces the table.
			SubItem blackLastItem = androidCheckItem.itemList.get(lastPos);
			if (blackLastItem.isTitle)
				androidCheckItem.itemList.remove(lastPos);

			if (androidCheckItem.itemList.isEmpty()) {
				SubItem successTitle = new SubItem();

				successTitle.isTitle = true;
				successTitle.itemName = tmpRcs
						.getString(R.string.SUI_gszAndroidOK);

				androidCheckItem.itemList.add(successTitle);
			}
		} else
			androidCheckItem = null;
		return androidCheckItem;

	}

	/**
	 * get software check result.
	 * 
	 * @return
	 */
	public static CheckResultItem getSoftwareResult(Resources tmpRcs) {
		// Returns null when there is no checker, or when both the whitelist and the blacklist
		// group vectors are empty. Otherwise rows are added only for groups whose action is not
		// pass: for whitelist groups each member that is not installed, under a title row per
		// group, and for blacklist groups each member that is installed.
		CheckResultItem swCheckItem;
		if (softChk != null
				&& (softChk.bsoftGrpsVc.size() != 0 || softChk.wsoftGrpsVc.size() != 0)) {
			boolean bShowUrl = false;

			swCheckItem = new CheckResultItem();

			// add title
			SubItem androidTitle = new SubItem();

			androidTitle.isTitle = true;
			androidTitle.itemName = tmpRcs
					.getString(R.string.SUI_gszAVTblHeadRow1);
			androidTitle.action = tmpRcs
					.getString(R.string.SUI_gszAVTblHeadRow3);
			androidTitle.result = tmpRcs
					.getString(R.string.SUI_gszAVTblHeadRow2);

			swCheckItem.itemList.add(androidTitle);

			swCheckItem.checkName = tmpRcs
					.getString(R.string.SUI_SotfwareCheckHtml);

			// white software
			SubItem wsoftTitle = new SubItem();
			// The whitelist section title goes in before its rows; if no failing row follows it,
			// the trailing-title check below removes it again.
			wsoftTitle.isTitle = true;
			wsoftTitle.itemName = tmpRcs.getString(R.string.SUI_gszWITblHeadRow);
			swCheckItem.itemList.add(wsoftTitle);

			for (int i = 0; i < softChk.wsoftGrpsVc.size(); i++) {
				SoftwareGroup group = (SoftwareGroup) softChk.wsoftGrpsVc.get(i);
				if (group.action == ActionConstants.ACTION_PASS)
					continue;

				// Remark text is the group's count, a fixed head, the group name and a tail; for a
				// count of 2 in group G it reads "2" + head + "G" + tail. Every row of the group
				// shares it.
				String strRemark = "";
				strRemark += group.getUnintstalledNums();
				strRemark += tmpRcs.getString(R.string.SUI_gszSoftwareRemarkHead);
				strRemark += group.groupName;
				strRemark += tmpRcs
						.getString(R.string.SUI_gszSoftwareRemarkTailNeedInstall);

				// whiteSoftPass only marks that this group has no title row yet, so the group
				// title appears once, just before its first missing member. A failing group whose
				// members are all installed adds no rows.
				boolean whiteSoftPass = true;
				for (int j = 0; j < group.softList.size(); j++) {
					SoftwareItem soft = group.softList.get(j);
					if (soft.installState == SoftwareCheck.SOFT_INSTALL_STATE_INSTALLED)
						continue;

					if (whiteSoftPass) {
						SubItem whiteTitle = new SubItem();
						whiteTitle.itemName = soft.groupName;
						whiteTitle.isTitle = true;
						swCheckItem.itemList.add(whiteTitle);
						whiteSoftPass = false;
					}

					SubItem subItem = new SubItem();
					// Display name is the alias when set, otherwise the name, with the version in
					// parentheses when present; name "Foo" with version "2.1" and no alias gives
					// "Foo(2.1)".
					String name = soft.softAlias;
					if (name.length() == 0) {
						if (soft.softVersion.length() == 0)
							name = soft.softName;
						else
							name = soft.softName + "(" + soft.softVersion + ")";
					}
					subItem.itemName = name;
					subItem.result = getPassString(tmpRcs, group.action);
					subItem.action = getActionString(tmpRcs, group.action);
					if (group.action != ActionConstants.ACTION_PASS)
						subItem.repairState = getStatusString(tmpRcs,
								EnumRemedyStatus.REMEDY_STATUS_MANUAL);
					else
						subItem.repairState = getStatusString(tmpRcs,
								EnumRemedyStatus.REMEDY_STATUS_NONE);
					// An empty description is shown as "---".
					String strDesc = soft.softDesc;
					if (strDesc.length() == 0)
						strDesc = "---";
					subItem.description = strDesc;
					subItem.remark = strRemark;
					if (bShowUrl && softChk.strSoftRepairUrl.length() > 0)
						subItem.repairUrl = softChk.strSoftRepairUrl;
					if (softChk.tip.length() > 0)
						subItem.tip = softChk.tip;
					swCheckItem.itemList.add(subItem);
				}
			}

			// drop a trailing title row without items
			int lastPos = swCheckItem.itemList.size() - 1;
			// Drops the whitelist section title when no failing white row followed it, before the
			// blacklist section starts.
			SubItem whiteLastItem = swCheckItem.itemList.get(lastPos);
			if (whiteLastItem.isTitle)
				swCheckItem.itemList.remove(lastPos);

			// black software
			SubItem bsoftTitle = new SubItem();
			bsoftTitle.isTitle = true;
			bsoftTitle.itemName = tmpRcs
					.getString(R.string.SUI_gszPureWITblHeadRow);
			swCheckItem.itemList.add(bsoftTitle);

			// Blacklist rows list the installed members of failing groups; members that are not
			// installed are skipped.
			for (int i = 0; i < softChk.bsoftGrpsVc.size(); i++) {
				SoftwareGroup group = (SoftwareGroup) softChk.bsoftGrpsVc.get(i);
				if (group.action == ActionConstants.ACTION_PASS)
					continue;

				// The remark for a blacklist group uses the installed count and the no-install
				// tail.
				String strRemark = "";
				strRemark += group.getInstalledNums();
				strRemark += tmpRcs.getString(R.string.SUI_gszSoftwareRemarkHead);
				strRemark += group.groupName;
				strRemark += tmpRcs
						.getString(R.string.SUI_gszSoftwareRemarkTailNoInstall);

				for (int j = 0; j < group.softList.size(); j++) {
					SoftwareItem soft = group.softList.get(j);
					if (soft.installState == SoftwareCheck.SOFT_INSTALL_STATE_UNINSTALLED)
						continue;

					// Each row takes the group's action and a manual repair status.
					int softAction = group.action;
					byte status = EnumRemedyStatus.REMEDY_STATUS_MANUAL;
					if (soft.installState == SoftwareCheck.SOFT_INSTALL_STATE_UNINSTALLED) {
						softAction = ActionConstants.ACTION_PASS;
						status = EnumRemedyStatus.REMEDY_STATUS_NONE;
					}

					SubItem subItem = new SubItem();
					String name = soft.softAlias;
					if (name.length() == 0) {
						if (soft.softVersion.length() == 0)
							name = soft.softName;
						else
							name = soft.softName + "(" + soft.softVersion + ")";
					}
					subItem.itemName = name;
					subItem.result = getPassString(tmpRcs, softAction);
					subItem.action = getActionString(tmpRcs, softAction);
					subItem.repairState = getStatusString(tmpRcs, status);
					String strDesc = soft.softDesc;
					if (strDesc.length() == 0)
						strDesc = "---";
					subItem.description = strDesc;
					subItem.remark = strRemark;
					if (bShowUrl && softChk.strSoftRepairUrl.length() > 0)
						subItem.repairUrl = softChk.strSoftRepairUrl;
					if (softChk.tip.length() > 0)
						subItem.tip = softChk.tip;
					swCheckItem.itemList.add(subItem);
				}
			}

			lastPos = swCheckItem.itemList.size() - 1;
			// Drops the blacklist section title when no failing black row followed it.
			SubItem blackLastItem = swCheckItem.itemList.get(lastPos);
			if (blackLastItem.isTitle)
				swCheckItem.itemList.remove(lastPos);

			if (swCheckItem.itemList.isEmpty()) {
				SubItem successTitle = new SubItem();

				successTitle.isTitle = true;
				successTitle.itemName = tmpRcs
						.getString(R.string.SUI_gszBWSoftwareOK);

				swCheckItem.itemList.add(successTitle);
			}
		} else {
			swCheckItem = null;
		}

		return swCheckItem;
	}

	/**
	 * get AS check result.
	 * 
	 * @return
	 */
	public static CheckResultItem getAsResult(Resources tmpRcs) {
		// Builds the anti-spyware table, or returns null when there is no checker or its ifCheck
		// is false. It holds an install row from action4Lack and, when isShowASEngVer is true, an
		// engine version row from action4LowerEngVer. The repair URL and tip are attached to rows
		// once either check has failed.
		CheckResultItem asCheckItem;
		if (asCheck != null && asCheck.ifCheck) {

			asCheckItem = new CheckResultItem();

			// add title
			SubItem androidTitle = new SubItem();

			androidTitle.isTitle = true;
			androidTitle.itemName = tmpRcs
					.getString(R.string.SUI_gszAVTblHeadRow1);
			androidTitle.action = tmpRcs
					.getString(R.string.SUI_gszAVTblHeadRow3);
			androidTitle.result = tmpRcs
					.getString(R.string.SUI_gszAVTblHeadRow2);

			asCheckItem.itemList.add(androidTitle);

			asCheckItem.checkName = tmpRcs.getString(R.string.SUI_ASCheckHtml);

			boolean bAVChkManual = false;
			SecurityAppInfo currentAS = asCheck.getCurrentAS();

			SubItem avInstallItem = new SubItem();
			avInstallItem.itemName = tmpRcs
					.getString(R.string.SUI_gszASInstall);
			int action = asCheck.action4Lack;
			avInstallItem.result = getPassString(tmpRcs, action);
			avInstallItem.action = getActionString(tmpRcs, action);
			String description;
			// Status 0 is REMEDY_STATUS_NONE, which getStatusString shows as "---".
			byte status = 0;
			// Install row description: on failure, the warning text with the required products
			// appended by changeArrayToString; on a pass with no named product, the none-found
			// text; otherwise the product name and, if known, its version.
			if (action != ActionConstants.ACTION_PASS) {
				status = EnumRemedyStatus.REMEDY_STATUS_MANUAL;
				description = tmpRcs.getString(R.string.SAU_NoASSoftNptSafeWarning1);
				description += changeArrayToString(asCheck.checkAsSofts);
				description += tmpRcs.getString(R.string.SAU_NoASSoftNptSafeWarning2);
			} else if (currentAS == null || currentAS.getName().length() == 0) {
				description = tmpRcs.getString(R.string.SAU_MsgCurASNoHead);
			} else {
				description = tmpRcs.getString(R.string.SAU_MsgASInfoHead);
				description += currentAS.getName();

				if (currentAS.getVersion().length() > 0) {
					description += tmpRcs
							.getString(R.string.SAU_MsgAvInfoTail);
					description += currentAS.getVersion();
				}
			}
			avInstallItem.repairState = getStatusString(tmpRcs, status);
			avInstallItem.description = description;
			// bAVChkManual carries the install result into the engine row, so a failed install row
			// also puts the URL and tip on the engine row.
			bAVChkManual = (action != ActionConstants.ACTION_PASS);
			if (bAVChkManual && asCheck.strASURL.length() > 0)
				avInstallItem.repairUrl = asCheck.strASURL;
			if (bAVChkManual && asCheck.tip.length() > 0)
				avInstallItem.tip = asCheck.tip;
			asCheckItem.itemList.add(avInstallItem);

			if (asCheck.isShowASEngVer()) {
				SubItem avVersionItem = new SubItem();
				avVersionItem.itemName = tmpRcs
						.getString(R.string.SUI_gszASDefVer);
				action = asCheck.action4LowerEngVer;
				avVersionItem.result = getPassString(tmpRcs, action);
				avVersionItem.action = getActionString(tmpRcs, action);
				status = 0;
				if (currentAS.getVirusEngVersion().length() == 0) {
					description = tmpRcs
							.getString(R.string.SAU_MsgCurASDefHeadNODef);
				} else {
					description = tmpRcs
							.getString(R.string.SAU_MsgCurASDefHead);
					description += currentAS.getVirusEngVersion();
				}
				// Any nonzero engine-version action counts as failed here: the status becomes
				// manual and the required version is appended to the description.
				if (asCheck.action4LowerEngVer != 0) {
					status = EnumRemedyStatus.REMEDY_STATUS_MANUAL;
					description += tmpRcs
							.getString(R.string.SAU_MsgEntryVersionTail);
					description += asCheck.strNeedLowEngVer;
					bAVChkManual = true;
				}
				avVersionItem.repairState = getStatusString(tmpRcs, status);
				avVersionItem.description = description;
				if (bAVChkManual && asCheck.strASURL.length() > 0)
					avVersionItem.repairUrl = asCheck.strASURL;
				if (bAVChkManual && asCheck.tip.length() > 0)
					avVersionItem.tip = asCheck.tip;
				asCheckItem.itemList.add(avVersionItem);
			}
		} else {
			asCheckItem = null;
		}

		return asCheckItem;
	}

	/**
	 * get AV check result.
	 * 
	 * @return
	 */
	public static CheckResultItem getAVResult(Resources tmpRcs) {
		// Same layout as getAsResult, built from avCheck: an install row from action4Lack and an
		// optional engine version row when isShowAVEngVer is true.
		CheckResultItem avCheckItem;
		if (avCheck != null && avCheck.ifCheck) {

			avCheckItem = new CheckResultItem();

			// add title
			SubItem androidTitle = new SubItem();

			androidTitle.isTitle = true;
			androidTitle.itemName = tmpRcs
					.getString(R.string.SUI_gszAVTblHeadRow1);
			androidTitle.action = tmpRcs
					.getString(R.string.SUI_gszAVTblHeadRow3);
			androidTitle.result = tmpRcs
					.getString(R.string.SUI_gszAVTblHeadRow2);

			avCheckItem.itemList.add(androidTitle);

			avCheckItem.checkName = tmpRcs.getString(R.string.SUI_AVCheckHtml);

			boolean bAVChkManual = false;
			SecurityAppInfo currentAV = avCheck.getCurrentAV();

			SubItem avInstallItem = new SubItem();
			avInstallItem.itemName = tmpRcs
					.getString(R.string.SUI_gszAVInstall);
			int action = avCheck.action4Lack;
			avInstallItem.result = getPassString(tmpRcs, action);
			avInstallItem.action = getActionString(tmpRcs, action);
			String description;
			byte status = 0;
			// On failure the description lists the required antivirus products; otherwise it names
			// the current product and version, or says that none was found.
			if (action != ActionConstants.ACTION_PASS) {
				status = EnumRemedyStatus.REMEDY_STATUS_MANUAL;
				description = tmpRcs.getString(R.string.SAU_NoAVSoftNptSafeWarning1);
				description += changeArrayToString(avCheck.checkAvSofts);
				description += tmpRcs.getString(R.string.SAU_NoAVSoftNptSafeWarning2);
			} else if (currentAV == null || currentAV.getName().length() == 0) {
				description = tmpRcs.getString(R.string.SAU_MsgCurVirusNoHead);
			} else {
				description = tmpRcs.getString(R.string.SAU_MsgAvInfoHead);
				description += currentAV.getName();

				if (currentAV.getVersion().length() > 0) {
					description += tmpRcs
							.getString(R.string.SAU_MsgAvInfoTail);
					description += currentAV.getVersion();
				}
			}
			avInstallItem.repairState = getStatusString(tmpRcs, status);
			avInstallItem.description = description;
			bAVChkManual = (action != ActionConstants.ACTION_PASS);
			if (bAVChkManual && avCheck.strAVURL.length() > 0)
				avInstallItem.repairUrl = avCheck.strAVURL;
			if (bAVChkManual && avCheck.tip.length() > 0)
				avInstallItem.tip = avCheck.tip;
			avCheckItem.itemList.add(avInstallItem);

			if (avCheck.isShowAVEngVer()) {
				SubItem avVersionItem = new SubItem();
				avVersionItem.itemName = tmpRcs
						.getString(R.string.SUI_gszAVDefVer);
				action = avCheck.action4LowerEngVer;
				avVersionItem.result = getPassString(tmpRcs, action);
				avVersionItem.action = getActionString(tmpRcs, action);
				status = 0;
				if (currentAV.getVirusEngVersion().length() == 0) {
					description = tmpRcs
							.getString(R.string.SAU_MsgCurVirusDefHeadNODef);
				} else {
					description = tmpRcs
							.getString(R.string.SAU_MsgCurVirusDefHead);
					description += currentAV.getVirusEngVersion();
				}
				// Any nonzero engine-version action marks the row manual, appends the required
				// version and turns on the URL and tip.
				if (avCheck.action4LowerEngVer != 0) {
					status = EnumRemedyStatus.REMEDY_STATUS_MANUAL;
					description += tmpRcs
							.getString(R.string.SAU_MsgEntryVersionTail);
					description += avCheck.strNeedLowEngVer;
					bAVChkManual = true;
				}
				avVersionItem.repairState = getStatusString(tmpRcs, status);
				avVersionItem.description = description;
				if (bAVChkManual && avCheck.strAVURL.length() > 0)
					avVersionItem.repairUrl = avCheck.strAVURL;
				if (bAVChkManual && avCheck.tip.length() > 0)
					avVersionItem.tip = avCheck.tip;
				avCheckItem.itemList.add(avVersionItem);
			}
		} else {
			avCheckItem = null;
		}

		return avCheckItem;
	}
	
	/**
	 * Joins the product ids after a leading colon and removes the comma left by the loop, so
	 * {"A","B"} gives ":A,B". A null or empty array gives "", and the warning text then has
	 * nothing between its two parts.
	 */
	private static String changeArrayToString(String[] checkAvSofts) {
		if(checkAvSofts == null ||checkAvSofts.length ==0){
			return "";
		}
		StringBuilder sb = new StringBuilder();
		sb.append(":");
		for(String av:checkAvSofts){
			sb.append(av);
			sb.append(",");
		}
		sb.deleteCharAt(sb.length()-1);
		return sb.toString();
	}

	/**
	 * start ead security authentication.
	 * 
	 * @param userName
	 * @param password
	 * @param eadIp
	 * @param eadPort
	 */
	public void startSecAuth(String userName, String password, String eadIp,
			int eadPort) {
		// A fresh device checker replaces the previous one, so device settings from an earlier
		// session do not carry over.
		setAndroidChk(null);
		setAndroidChk(new AndroidCharacterCheck());
		this.userName = userName;
		this.password = password;
		this.eadServerIp = eadIp;
		this.eadServerPort = eadPort;
		// A full start is always a first authentication: the connection is rebuilt and the start
		// delayed by three seconds.
		this.isReauth = 0;
		startSecAuth(true, true);
	}

	/**
	 * Prepares a new session. It opens a socket from the Wi-Fi address to the EAD server, creates
	 * a new start processor, recreates threads dropped by quitSecAuth and replaces the
	 * packet-processing thread. It then moves the state to SS_READY, which isSessionOn accepts, so
	 * the start thread will send.
	 */
	private void initialize() {
		this.eadConnHandler = new EadConnectionHandler();
		this.wifiInfo = FuncUtil.getWifiInfo(this);
		this.clientIp = CommonUtil.convertWifiIp(this.wifiInfo.getIpAddress());
		this.eadConnHandler.createConnect(this.clientIp, this.clientPort,
				this.eadServerIp, this.eadServerPort);

		this.secStartThread = new SecAuthStartProcessor();
		// quitSecAuth drops these two; a later login needs them again.
		if (checkListThread == null)
			checkListThread = new CheckListProcThread();
		if (monThread == null)
			monThread = new MonitorThread();

		// eadConnHandler already points at the new socket, so a surviving process thread would
		// read from it too; it is stopped and given one second before the replacement starts.
		if (eadProcessThread != null) {
			if (eadProcessThread.isRunning()) {
				eadProcessThread.stopThread();
				FuncUtil.sleep(1000L);
			}
		}
		this.eadProcessThread = new EadProcessThread();
		this.eadProcessThread.start();

		setSessionState(EnumSecState.SS_READY);
	}

	/**
	 * Reauthenticates on the existing connection without delay. isReauth 2 makes SEC_START carry
	 * the current eventSeqID, and a running monitor is stopped first so it does not report while
	 * the session is checked again.
	 */
	public void startReSecAuth() {
		this.isReauth = 2;
		if (this.chkSucc != null && this.chkSucc.isRealtimeMonitor) {
			monThread.stop();
		}
		startSecAuth(false, false);
	}

	/**
	 * 
	 * @param bInit
	 *            true means re-construct socket connection with server.
	 * @param bDelay
	 *            true means wait a moment before starting.
	 */

	public void startSecAuth(boolean bInit, boolean bDelay) {

		// No EAD server configured: the UI is told that no check applies, and no socket or thread
		// is created.
		if (this.eadServerIp == null || "".equals(this.eadServerIp)) {
			sendMessage(ActionConstants.ACTION_NON_CHECK, "");
			return;
		}

		if (bInit)
			initialize();
		// A previous start processor still resending SEC_START is stopped and joined before the
		// new one begins.
		if (secStartThread.isRunning())
			secStartThread.stop();

		// make a delay
		if (bDelay) {
			// The delay blocks the calling thread for three seconds; an interrupt only cuts it
			// short.
			try {
				Thread.sleep(3000L);
			} catch (InterruptedException ex) {
				// ignore interrupt exception
			}
		}

		// set authTime in notifyMessage.instance.
		NotifyMessage notify = NotifyMessage.getInstance();
		// Stamps the start time and the status text that the UI reads through the NotifyMessage
		// singleton.
		notify.setEadAuthTime(new Date());

		NotifyMessage.getInstance().setAuthInfoStr(
				resource.getString(R.string.PUI_PortalOKBeingSecCheck));
		this.secStartThread.start();
	}

	/**
	 * Send password change request message to server.
	 * 
	 * @return
	 */
	public boolean sendPwdChangeReq(String newPassword, String oldPassword) {
		// Sends a password change with both passwords passed through FuncUtil.encrypt. It takes a
		// fresh id but leaves currentMsgID alone, so pending check or monitor replies still match.
		// The answer arrives as SEC_CHGPASSWD_RESULT and is forwarded to pwdHandler.
		ChangePassword chgPwd = new ChangePassword();
		chgPwd.setUserName(userName);
		chgPwd.setEventSeqID(eventSeqID);
		chgPwd.setHwAddr(this.wifiInfo.getMacAddress());
		chgPwd.setNewPassword(FuncUtil.encrypt(newPassword));
		chgPwd.setOldPassword(FuncUtil.encrypt(oldPassword));

		int msgid = getMsgID();

		Logger.writeLog("eadpkg", Logger.Info, "Send SEC_CHANGE_PASSWORD");
		return eadConnHandler.sendEadMessage(MessageType.SEC_CHANGE_PASSWORD, msgid, chgPwd);
	}

	/**
	 * Send heart beat message to server.
	 * 
	 * @return
	 */
	public boolean sendHeartBeat() {

		HeartBeat heartMsg = new HeartBeat();

		heartMsg.setUserName(this.userName);
		heartMsg.setEventSeqID(this.eventSeqID);
		heartMsg.setHwAddr(this.wifiInfo.getMacAddress());

		int msgid = getMsgID();
		// The id goes to the heartbeat thread so processHeartBeatRespond can match the answer;
		// currentMsgID is not changed.
		this.heartThread.setHeartBeatID(msgid);
		Logger.writeLog("eadpkg", Logger.Info,
				"Send SEC_HEARTBEAT:\n" + heartMsg.toXML());
		return eadConnHandler.sendEadMessage(MessageType.SEC_HEARTBEAT, msgid, heartMsg);
	}

	/**
	 * Maps the two WSM command strings to localized text; any other string gives "".
	 */
	public String getWSMMessage(String msg) {

		String str = "";
		if (msg.equals("WSM_NOTIFY_MSG")) {
			str = resource.getString(R.string.WSM_notify_msg); 

		} else if (msg.equals("WSM_OFFLINE_MSG")) {
			str = resource.getString(R.string.WSM_offline_msg); 
		}
		return str;
	}

	/**
	 * set real-time monitor result parameters.
	 * 
	 * @param monResult
	 */
	public void setMonitorResult(MonitorResult monResult) {
		// Applies a monitor result to the shared check objects that feed the UI tables; a null
		// result changes nothing. chkList must be set, and only checks the list enables are
		// updated.
		if (monResult != null) {

			setSecState(monResult.action);
			curAuthResult.action = monResult.action;

			// A timeout of -1 means none was given, so the isolation timeout is used instead.
			if (monResult.timeout != -1)
				setRemainSeconds(monResult.timeout);
			else
				setRemainSeconds(monResult.isolateTimeout);
			// av check
			if (chkList.isNeedAvCheck()) {
				avCheck.action4Abnormal = monResult.action4AvClientExcept;
				avCheck.action4Lack = monResult.action4LackAV;
			}

			// as check
			if (chkList.isNeedAsChk()) {
				asCheck.action4Abnormal = monResult.action4ASClientException;
				asCheck.action4Lack = monResult.action4LackAS;
			}
			// white software & black software check
			if (chkList.isNeedBwSoftChk()) {
				softChk.setResultByBlack(monResult.blackSofts);
				softChk.setResultByWhite(monResult.whiteSofts);
			}
			// Android Character Auto Lock Check action
			if (chkList.isNeedAutoLockChk()) {
				androidChk.autoLockChkAction = monResult.autoLockChkAction;
			}
			// Android Character BlueTooth Check action
			if (chkList.isNeedBlueToothChk()) {
				androidChk.blueToothChkAction = monResult.blueToothChkAction;
			}
			// Android Character LocationCheck action
			if (chkList.isNeedLocationChk()) {
				androidChk.locationChkAction = monResult.locationChkAction;
			}
		}
	}

	/**
	 * build ead security check result parameters.
	 * 
	 * @param chkRespond
	 */
	public void setCheckResult(CheckResultRespond chkRespond) {
		// Copies a success or fail verdict into the check objects: actions, required versions,
		// repair URLs and tips, for the checks the list enables only. Only a CheckFail sets the
		// countdown.
		if (chkRespond != null) {

			setSecState(chkRespond.action);

			if (chkRespond instanceof CheckFail) {
				setRemainSeconds(((CheckFail) chkRespond).downCountForNextAuth);

			}
			// av check
			if (chkList.isNeedAvCheck()) {
				avCheck.action4Abnormal = chkRespond.dissatisfactory.action4AvExcept;
				avCheck.action4Lack = chkRespond.dissatisfactory.action4LackAv;
				avCheck.action4LowerDefVer = chkRespond.dissatisfactory.action4LowDefVer;
				avCheck.action4LowerEngVer = chkRespond.dissatisfactory.action4LowEngVer;
				avCheck.strNeedLowDefVer = chkRespond.dissatisfactory.needLowDevVer;
				avCheck.strNeedLowEngVer = chkRespond.dissatisfactory.needLowEngVer;
				if ((-1 == chkRespond.virusUpdateUrl.indexOf("\\"))
						&& (-1 == chkRespond.virusUpdateUrl.indexOf("//"))) {
					if (chkRespond.virusUpdateUrl.length() > 0)
						avCheck.strAVURL = "http://"
								+ chkRespond.virusUpdateUrl;
				} else
					avCheck.strAVURL = chkRespond.virusUpdateUrl;
				avCheck.tip = chkRespond.avFailMessage;
			}

			// as check
			if (chkList.isNeedAsChk()) {
				asCheck.action4Abnormal = chkRespond.asDis.action4AsException;
				asCheck.action4Lack = chkRespond.asDis.action4AsSoftware;
				asCheck.action4LowerDefVer = chkRespond.asDis.action4LowDefVer;
				asCheck.action4LowerEngVer = chkRespond.asDis.action4LowEngVer;
				asCheck.strNeedLowDefVer = chkRespond.asDis.defEntryVersion;
				asCheck.strNeedLowEngVer = chkRespond.asDis.engEntryVersion;
				if ((-1 == chkRespond.strAsUpdateUrl.indexOf("\\"))
						&& (-1 == chkRespond.strAsUpdateUrl.indexOf("//"))) {
					if (chkRespond.strAsUpdateUrl.length() > 0)
						asCheck.strASURL = "http://"
								+ chkRespond.strAsUpdateUrl;
				} else
					asCheck.strASURL = chkRespond.strAsUpdateUrl;
				asCheck.tip = chkRespond.asFailMessage;
			}

			// white software and black software check
			if (chkList.isNeedBwSoftChk()) {
				softChk.setResultByBlack(chkRespond.blackSofts);
				softChk.setResultByWhite(chkRespond.whiteSofts);
				// Unlike the AV and AS URLs, the software repair URL is cleared first, so an empty
				// value from the server clears it.
				softChk.strSoftRepairUrl = "";
				if ((-1 == chkRespond.softRepairUrl.indexOf("\\"))
						&& (-1 == chkRespond.softRepairUrl.indexOf("//"))) {
					if (chkRespond.softRepairUrl.length() > 0)
						softChk.strSoftRepairUrl = "http://"
								+ chkRespond.softRepairUrl;
				} else
					softChk.strSoftRepairUrl = chkRespond.softRepairUrl;
				softChk.tip = chkRespond.softFailMessage;
			}
			// Android Character Auto Lock Check Action and Message
			if (chkList.isNeedAutoLockChk()) {
				// All three device checks take the same terminal fail message as their tip, so
				// each enabled check writes the same text.
				androidChk.autoLockChkAction = chkRespond.autoLockChkAction;
				androidChk.tip = chkRespond.smTermFailMessage;
			}
			if (chkList.isNeedBlueToothChk()) {
				androidChk.blueToothChkAction = chkRespond.blueToothChkAction;
				androidChk.tip = chkRespond.smTermFailMessage;
			}
			if (chkList.isNeedLocationChk()) {
				androidChk.locationChkAction = chkRespond.locationChkAction;
				androidChk.tip = chkRespond.smTermFailMessage;
			}
		}
	}

	/**
	 * get message id.
	 * 
	 * @return
	 */
	public synchronized int getMsgID() {
		// Synchronized because the heartbeat, start, check-list and monitor threads all draw ids.
		// It returns the current value, then increments it.
		return this.nextMsgID++;
	}

	/**
	 * check current session state.
	 * 
	 * @return true SEC session on.
	 */
	public boolean isSessionOn() {
		// Any state other than SS_PENDING and SS_QUITING counts as on. initialize moves the state
		// out of SS_PENDING, and quit or destroy move it to SS_QUITING.
		return (sessionState != EnumSecState.SS_PENDING && sessionState != EnumSecState.SS_QUITING);
	}

	/**
	 * Reset SEC session state
	 */
	public void setSessionState(int newState) {
		// Logs each transition with both state names before storing the new one.
		String s = EnumSecState.toString(sessionState);
		String s2 = " to " + EnumSecState.toString(newState);
		Logger.writeLog("ead", Logger.Debug, "Session state from " + s + s2);
		this.sessionState = newState;
	}

	/**
	 * Security session has been safe of not, if safestate=yes, client can
	 * access network.
	 */
	public boolean isSessionSafe() {
		// Passed, monitoring and done states allow network access; waiting, isolating and retry
		// states do not.
		return (this.sessionState == EnumSecState.SS_DONE
				|| this.sessionState == EnumSecState.SS_MONITOR || this.sessionState == EnumSecState.SS_PASSED);
	}

	/**
	 * End a EAD security session.
	 * 
	 * @return
	 */
	public boolean quitSecAuth() {
		// Ends the session. The offline message goes out while the socket is still open, the UI is
		// told, and the state moves to SS_QUITING so state-checking loops end; then running
		// threads are stopped and joined and both sockets closed and dropped. Returns true in
		// every case.
		String func = "quitSecAuth:";
		Logger.writeLog("ead", Logger.Info, func
				+ "Ead security will quit!");

		// Offline is sent only while isSessionOn is true, before the state change below makes it
		// false.
		if (isSessionOn())
			sendOffline();
		sendMessage(ActionConstants.ACTION_OFFLINE, "");
		setSessionState(EnumSecState.SS_QUITING);
		NotifyMessage.getInstance()
				.setAuthInfoStr(getString(R.string.MUI_SecAuthFail));
		if (secStartThread != null && secStartThread.isRunning()) {
			Logger.writeLog("ead", Logger.Debug, "secStartThread stoped!");
			secStartThread.stop();
			secStartThread = null;
		}
		if (heartThread != null && heartThread.isRunning()) {
			Logger.writeLog("ead", Logger.Debug, "heartThread stoped!");
			heartThread.stop();
			heartThread = null;
		}
		if (offlineThread != null && offlineThread.isRunning()) {
			Logger.writeLog("ead", Logger.Debug, "offlineThread stoped!");
			offlineThread.stopThread();
			offlineThread = null;
		}
		if (isolateThread != null && isolateThread.isRunning()) {
			Logger.writeLog("ead", Logger.Debug, "isolateThread stoped!");
			isolateThread.stopThread();
			isolateThread = null;
		}
		// Stopping the monitor here keeps the object. After stop its isRunning is false, so the
		// later monitor check leaves the field non-null for initialize to reuse.
		if (monThread != null && monThread.isRunning()) {
			Logger.writeLog("ead", Logger.Debug, "monThread stoped!");
			monThread.stop();
		}
		if (eadProcessThread != null && eadProcessThread.isRunning()) {
			Logger.writeLog("ead", Logger.Debug, "eadProcessThread stoped!");
			eadProcessThread.stopThread();
			eadProcessThread = null;
		}
		if (offlineTimerThread != null && offlineTimerThread.isRunning()) {
			Logger.writeLog("ead", Logger.Debug, "offlineTimerThread stoped!");
			offlineTimerThread.stopThread();
			offlineTimerThread = null;
		}
		if (monThread != null && monThread.isRunning()) {
			Logger.writeLog("ead", Logger.Debug, "monThread stoped!");
			monThread.stop();
			monThread = null;
		}
		// checkListThread is set to null only if it was running; initialize creates a new one
		// whenever the field is null.
		if (checkListThread != null && checkListThread.isRunning()) {
			Logger.writeLog("ead", Logger.Debug, "thread2 stoped!");
			checkListThread.stop();
			checkListThread = null;
		}
		// Dropping eadConnHandler also ends the WSM receive loop, which tests this field on each
		// pass.
		if (eadConnHandler != null) {
			eadConnHandler.closeConnect();
			eadConnHandler = null;
		}
		if (wsmConnHandler != null) {
			wsmConnHandler.closeConnect();
			wsmConnHandler = null;
		}
		return true;
	}

	/**
	 * process the error notice message.
	 * 
	 * @return
	 */
	public boolean processErrNotice(ErrNotice msg) {
		// Returns false only for a null message. A USER_NOT_ONLINE notice shows the logout text
		// with ACTION_NONE rather than ACTION_OFFLINE.
		String func = "EadSession::processErrNotice: ";
		boolean result;
		if (msg == null) {
			Logger.writeLog("ead", Logger.Error, func + "msg is null");
			result = false;
		} else {
			// Only USER_NOT_ONLINE is acted on.
			if (msg.getErrorType() == ErrNotice.USER_NOT_ONLINE) {
				String title = resource
						.getString(R.string.PAU_User_ActiveLogout);
				sendMessage(ActionConstants.ACTION_NONE, title);
				NotifyMessage.getInstance().setAuthInfoStr(title);
			}
			result = true;
		}
		return result;
	}

	/**
	 * process the inform message.
	 * 
	 * @return
	 */
	public boolean processInform(Inform msg) {
		// Returns false only for a null message.
		String func = "EadSession::processInform: ";
		boolean result;
		if (msg == null) {
			Logger.writeLog("ead", Logger.Error, func + "msg is null");
			result = false;
		} else {
			// NOTIFY_TYPE_OFFLINE ends the session, and NOTIFY_TYPE_INFORM shows the server hint.
			// Other types are accepted without action.
			if (msg.getNotifyType() == Inform.NOTIFY_TYPE_OFFLINE) {
				Logger.writeLog("ead", Logger.Info, "receive ead offline, offline");
				String notifyInfo = resource
						.getString(R.string.SAU_MsgOfflineFromServer);
				// notifyUser posts to notifyHandler, which shows a status bar notification and a
				// toast on the main thread.
				notifyUser(notifyInfo);
				sendMessage(ActionConstants.ACTION_OFFLINE, notifyInfo);
				NotifyMessage.getInstance().setAuthInfoStr(notifyInfo);
			} else if (msg.getNotifyType() == Inform.NOTIFY_TYPE_INFORM) {
				String notifyInfo = resource
						.getString(R.string.SAU_MsgHintFromServer)
						+ msg.getNotifyMessage();
				notifyUser(notifyInfo);
				// Server hints are also kept in the NotifyMessage history.
				NotifyMessage.getInstance().setHisNotify(notifyInfo);
				sendMessage(ActionConstants.ACTION_NONE, notifyInfo);
				NotifyMessage.getInstance().setAuthInfoStr(notifyInfo);
			}
			result = true;
		}
		return result;
	}

	/**
	 * process the heart beat respond message.
	 * 
	 * @return
	 */
	public boolean processHeartBeatRespond(EadPkgHeader header,
			HeartBeatRespond heartResp) {
		// Handles a heartbeat reply: it marks the heartbeat matched, shows any server error text,
		// then acts on the error type and the session timeout. Returns false only when the header
		// or the body is null.
		String fun = "processHeartBeatRespond: ";
		boolean result;
		if (header == null || heartResp == null) {
			Logger.writeLog("ead", Logger.Error, fun + "param is null");
			result = false;
		} else {
			int msgID = header.msgID;
			// The header id must equal the id of the last heartbeat sent; otherwise changeState
			// only logs a mismatch and the miss count keeps rising.
			heartThread.changeState(msgID);

			String msgInfo = "";
			// Chinese text is used when the locale is Chinese and the text is non-empty, otherwise
			// the English text when non-empty; with neither, nothing is shown.
			if (FuncUtil.isChinese() && heartResp.errMsgZh.length() > 0)
				msgInfo = heartResp.errMsgZh;
			else if (heartResp.errMsgEn.length() > 0)
				msgInfo = heartResp.errMsgEn;
			if (msgInfo.length() > 0) {
				sendMessage(ActionConstants.ACTION_NONE, msgInfo);
				NotifyMessage.getInstance().setAuthInfoStr(msgInfo);
			}

			// A nonzero error type goes offline with the logout text; otherwise a session timeout
			// of 0 goes offline with no text.
			if (heartResp.errMsgType != 0) {
				Logger.writeLog("ead", Logger.Error, fun + "errMsgType is "
						+ heartResp.errMsgType);
				String strTemp = resource
						.getString(R.string.PAU_User_ActiveLogout);
				sendMessage(ActionConstants.ACTION_OFFLINE, strTemp);
				NotifyMessage.getInstance().setAuthInfoStr(strTemp);
			} else if (heartResp.sessionTimeout == 0) {
				Logger.writeLog("ead", Logger.Info, fun
						+ "sessionTimeout is 0 and quit ead security session");
				sendMessage(ActionConstants.ACTION_OFFLINE, null);
			} else if (86400 > heartResp.sessionTimeout
					&& -1 != heartResp.sessionTimeout) {
				// Any other timeout below 86400 except -1 restarts the session timer with that
				// many seconds, so 3600 makes the timer send ACTION_OFFLINE after an hour unless a
				// later reply restarts it. -1 and values from 86400 up leave the current timer
				// running.
				if (offlineTimerThread != null
						&& offlineTimerThread.isRunning())
					offlineTimerThread.stopThread();

				offlineTimerThread = new OfflineTimerThread(
						heartResp.sessionTimeout);
				offlineTimerThread.start();
			}
			result = true;
		}
		return result;
	}

	/**
	 * process the real-time monitor result message.
	 * 
	 * @return
	 */
	public boolean processMonitorResult() {
		// Acts on the monitor result stored by the process thread: it applies the result to the
		// check objects, then branches on the action. Returns false only when no result is stored.
		boolean result;
		if (monitorResult == null) {
			result = false;
		} else {
			setMonitorResult(monitorResult);

			// The timeout used below is the plain timeout, or isolateTimeout when the plain one is
			// -1.
			int timeout;
			if (monitorResult.timeout != -1)
				timeout = monitorResult.timeout;
			else
				timeout = monitorResult.isolateTimeout;

			if (monitorResult.action == ActionConstants.ACTION_REMIND) {
				// Remind keeps the session usable in SS_PASSED and shows the remind text. It adds
				// a first-alarm text when the previous report was clean and the current one is
				// not, or a changed-alarm text when both had exceptions.
				setSessionState(EnumSecState.SS_PASSED);
				String msgInfo = resource
						.getString(R.string.SUI_gszSumHeadReMind);
				sendMessage(ActionConstants.ACTION_REMIND, msgInfo);
				NotifyMessage.getInstance().setAuthInfoStr(msgInfo);

				if (!lastMonReport.isMonitorExcept()
						&& monReport.isMonitorExcept()) {
					String msgInfoAlarm = resource
							.getString(R.string.SAU_MsgSecFoundAlarm);
					sendMessage(ActionConstants.ACTION_REMIND, msgInfoAlarm);
					NotifyMessage.getInstance().setAuthInfoStr(msgInfoAlarm);
				} else if (lastMonReport.isMonitorExcept()
						&& monReport.isMonitorExcept()) {
					String msgInfoAlarm = resource
							.getString(R.string.SAU_MsgSecFoundAlarmChg);
					sendMessage(ActionConstants.ACTION_REMIND, msgInfoAlarm);
					NotifyMessage.getInstance().setAuthInfoStr(msgInfoAlarm);
				}
			} else if (monitorResult.action == ActionConstants.ACTION_ISOLATE) {
				// Isolation and offline results end monitoring; stop interrupts and joins the
				// monitor thread.
				if (monThread != null && monThread.isRunning())
					monThread.stop();

				// A positive timeout is in minutes, since IsolateingThead waits timeout * 60
				// seconds: 5 means 300 s in SS_ISOLATING before SS_TORETRY. The message shows the
				// number between the head and tail texts.
				if (timeout > 0) {
					setSessionState(EnumSecState.SS_ISOLATING);
					String log = resource
							.getString(R.string.SAU_MsgIsolateInfoHead);
					log += timeout;
					log += resource.getString(R.string.SAU_MsgIsolateInfoTail);
					String authFail = resource
							.getString(R.string.MUI_SecAuthFail);
					String msgInfo = authFail + "\n" + log;
					sendMessage(ActionConstants.ACTION_ISOLATE, msgInfo);
					notifyUserAuth(msgInfo);
					NotifyMessage.getInstance().setAuthInfoStr(msgInfo);

					if (isolateThread != null && isolateThread.isRunning())
						isolateThread.stopThread();
					// A previous isolation countdown is stopped so only one runs.
					isolateThread = new IsolateingThead(timeout);
					isolateThread.start();
				} else {
					// With no timeout the session goes straight to SS_TORETRY and any isolation
					// countdown is cancelled.
					if (isolateThread != null && isolateThread.isRunning()) {
						isolateThread.stopThread();
						isolateThread = null;
					}
					setSessionState(EnumSecState.SS_TORETRY);
					String log = resource
							.getString(R.string.SAU_MsgIsolateInfo);
					String authFail = resource
							.getString(R.string.MUI_SecAuthFail);
					String msgInfo = authFail + "\n" + log;
					sendMessage(ActionConstants.ACTION_ISOLATE, msgInfo);
					notifyUserAuth(msgInfo);
					NotifyMessage.getInstance().setAuthInfoStr(msgInfo);
				}
			} else if (monitorResult.action == ActionConstants.ACTION_OFFLINE) {
				if (monThread != null && monThread.isRunning())
					monThread.stop();

				// The offline countdown is also in minutes. The UI first gets ACTION_NONE; the
				// ACTION_OFFLINE itself is sent by OfflineingThread when the wait ends in
				// SS_OUTKICKING.
				if (timeout > 0) {
					setSessionState(EnumSecState.SS_OUTKICKING);
					String log = resource
							.getString(R.string.SAU_MsgIsolateInfoHead);
					log += timeout;
					log += resource.getString(R.string.SAU_MsgOfflineInfoTail);
					String authFail = resource
							.getString(R.string.MUI_SecAuthFail);
					String msgInfo = authFail + "\n" + log;
					sendMessage(ActionConstants.ACTION_NONE, msgInfo);
					notifyUserAuth(msgInfo);
					NotifyMessage.getInstance().setAuthInfoStr(msgInfo);

					offlineThread = new OfflineingThread(timeout);
					offlineThread.start();
				} else {
					if (isolateThread != null && isolateThread.isRunning()) {
						isolateThread.stopThread();
						isolateThread = null;
					}
					// Without a timeout the offline is reported at once and the session moves to
					// SS_TORETRY.
					setSessionState(EnumSecState.SS_TORETRY);
					String log = resource
							.getString(R.string.SAU_MsgOfflineInfo);
					String authFail = resource
							.getString(R.string.MUI_SecAuthFail);
					String msgInfo = authFail + "\n" + log;
					sendMessage(ActionConstants.ACTION_OFFLINE, msgInfo);
					notifyUserAuth(msgInfo);
					NotifyMessage.getInstance().setAuthInfoStr(msgInfo);
				}
			}
			result = true;
		}
		return result;
	}

	/**
	 * process the real-time monitor respond message.
	 * 
	 * @return
	 */
	public boolean processMonitorResp() {
		// Returns false only when no respond is stored.
		boolean result;
		if (monitorRespond == null) {
			result = false;
		} else {
			int lastAction = curAuthResult.action;
			// A respond means the last report needs no action.
			curAuthResult.action = ActionConstants.ACTION_PASS;
			// A respond after a remind means the alarm has cleared, so a notification says so.
			if (ActionConstants.ACTION_REMIND == lastAction && curAuthResult.action == ActionConstants.ACTION_PASS) {
				String msgInfo = resource
						.getString(R.string.SAU_MsgSecAlarmOff);
				showNotification(NotifyActivity.class, msgInfo);
				NotifyMessage.getInstance().setAuthInfoStr(msgInfo);
			}

			// The abnormal and missing states of each enabled check go back to pass and the
			// software lists are cleared, so the result tables show no failure.
			if (chkList.isNeedAvCheck())
				avCheck.action4Abnormal = ActionConstants.ACTION_PASS;
			if (chkList.isNeedAsChk())
				asCheck.action4Abnormal = ActionConstants.ACTION_PASS;
			if (chkList.isNeedBwSoftChk()) {
				softChk.setResultByBlack("");
				softChk.setResultByWhite("");
			}
			if (chkList.isNeedAutoLockChk())
				androidChk.autoLockChkAction = ActionConstants.ACTION_PASS;
			if (chkList.isNeedBlueToothChk())
				androidChk.blueToothChkAction = ActionConstants.ACTION_PASS;
			if (chkList.isNeedLocationChk())
				androidChk.locationChkAction = ActionConstants.ACTION_PASS;
			result = true;
		}
		return result;
	}

	/**
	 * Send offline message to server.
	 * 
	 * @return
	 */
	public boolean sendOffline() {
		// Builds the offline message and sends it under a fresh currentMsgID.
		Offline offline = new Offline();
		offline.setEventSeqID(eventSeqID);
		offline.setUserName(userName);
		offline.setHwAddr(wifiInfo.getMacAddress());
		Logger.writeLog("eadpkg", Logger.Info, "Send SEC_OFFLINE:\n" + offline.toXML());
		currentMsgID = getMsgID();
		return eadConnHandler.sendEadMessage(MessageType.SEC_OFFLINE, currentMsgID, offline);
	}

	/**
	 * The thread process check fail response message.
	 */
	public class CheckFailProcThread extends CommonThread {
		/**
		 * proccess check fail message thread body.
		 */
		public void run() {
			// Runs processCheckFail once on its own thread and logs a failure; bThreadRun marks
			// the thread running for CommonThread callers.
			Logger.writeLog("ead", Logger.Info,
					"Start Thread: CheckFailProcThread");

			this.bThreadRun = true;
			try {
				if (!processCheckFail())
					Logger.writeLog("ead", Logger.Error,
							"processCheckFail call fail");
			} catch (InterruptedException ex) {
				Logger.writeLog("ead", Logger.Warn, ex.toString());
			}

			this.bThreadRun = false;
			Logger.writeLog("ead", Logger.Info,
					"End Thread: CheckFailProcThread");
		}

		/**
		 * process the check fail message.
		 * 
		 * @return
		 * @throws InterruptedException
		 */
		public boolean processCheckFail() throws InterruptedException {
			String func = "[EadSession::procCheckFail]";
			boolean result = false;
			if (chkFail == null) {
				Logger.writeLog("ead", Logger.Error, func
						+ "chkFail is null");
				result = false;
			} else {
				// The verdict is applied first so the result screen shows the failed items.
				setCheckResult(chkFail);
				// Offline with no countdown: the UI gets the log-off text and is sent to the
				// result screen, and no reauthentication follows.
				if (chkFail.downCountForNextAuth == 0
						&& chkFail.action == ActionConstants.ACTION_OFFLINE) {
					Logger.writeLog("ead", Logger.Info,
							func + "action is offline and downcount is 0");
					String strErrorInfo = resource
							.getString(R.string.SUI_gszSumHeadLogoff);
					sendMessage(ActionConstants.ACTION_OFFLINE, strErrorInfo);
					NotifyMessage.getInstance().setAuthInfoStr(
							getString(R.string.SUI_gszSumHeadLogoff));
					sendMessage(ActionConstants.ACTION_TO_RESULT, "");
					result = true;
				} else if (chkFail.downCountForNextAuth == 0
						&& chkFail.action == ActionConstants.ACTION_ISOLATE) {

					Logger.writeLog("ead", Logger.Info,
							func + "action is isolate and downcount is 0");
					// Isolation with no countdown only marks the session for retry and shows the
					// result screen.
					setSessionState(EnumSecState.SS_TORETRY);
					sendMessage(ActionConstants.ACTION_TO_RESULT, "");
					result = true;
				} else {
					Logger.writeLog("ead", Logger.Info, func
							+ "downCountForNext is "
							+ chkFail.downCountForNextAuth);

					// Any other case counts down downCountForNextAuth minutes and then
					// reauthenticates. An earlier countdown is stopped first so only one can
					// trigger reauthentication.
					if (downCountThread != null)
						downCountThread.stop();

					downCountThread = new DownCountThread(
							chkFail.downCountForNextAuth, true);
					downCountThread.start();
					setSessionState(EnumSecState.SS_TORETRY);
					// isRunning is already true when start returns unless the countdown thread has
					// finished; in that case reauthentication starts here directly with isReauth
					// 2.
					if (downCountThread != null && downCountThread.isRunning()) {
						result = true;
					} else {
						Logger.writeLog("ead", Logger.Info, func
								+ "start ReAuth Thread:2");
						isReauth = 2;
						startSecAuth(false, false);
						result = true;
					}
				}
			}

			return result;
		}

	}

	/**
	 * The thread compares security items, create security check reports and
	 * send them to server.
	 */
	public class CheckListProcThread implements Runnable {
		/**
		 * bRunning is the stop flag that run polls; stop clears it and interrupts the thread so
		 * sleeps end early.
		 */
		private boolean bRunning = false;
		private Thread thread = null;

		public boolean isRunning() {
			return bRunning;
		}

		/**
		 * Starts a new thread when none exists or the previous one has stopped; a running one is
		 * left alone.
		 */
		public void start() {
			if (thread == null) {
				;
			} else if (bRunning) {
				return;
			}

			bRunning = true;
			thread = new Thread(this, "CheckListProcThread");
			thread.start();
		}

		/**
		 * Clears the flag, interrupts and joins, so the caller goes on only after run has
		 * returned.
		 */
		public void stop() {
			if (thread != null) {
				bRunning = false;
				thread.interrupt();
				try {
					thread.join();
				} catch (InterruptedException ex) {
					Logger.writeLog("ead", Logger.Warn,
							"SecAuthStartThread::stop: InterruptedException");
				}
				thread = null;
			}
		}

		/**
		 * The security check.
		 * 
		 * @throws InterruptedException
		 */
		public boolean secCheck() throws InterruptedException {
			// Runs each check the list enables and tells the UI which check is in progress. The
			// results stay in the shared check objects for sendCheckResult; run does not use the
			// return value.
			String func = "[EadSession::secCheck]";
			Logger.writeLog("ead", Logger.Debug, func
					+ " start security check!");

			// check AV
			avCheck.reset();
			// reset runs before the test, so a disabled check reports its default state.
			if (chkList.isNeedAvCheck()) {
				Logger.writeLog("ead", Logger.Debug, func
						+ "start av check");
				sendMessage(ActionConstants.ACTION_CHECK_AVSOFT, "");

				avCheck.check(chkList.forcedAVs, chkList.strforcedAVs, chkList.strAVConfigNames,mContext);
				Logger.writeLog("ead", Logger.Info, func
						+ "current av: " + avCheck.getCurrentAV());
			}

			// check AS
			asCheck.reset();
			if (chkList.isNeedAsChk()) {
				Logger.writeLog("ead", Logger.Debug, func
						+ "start as check");
				sendMessage(ActionConstants.ACTION_CHECK_ASSOFT, "");
				asCheck.check(chkList.forcedASs, mContext);
				Logger.writeLog("ead", Logger.Info, func
						+ "current as: " + asCheck.getCurrentAS());
			}
			// check white software and black software
			if (chkList.isNeedBwSoftChk()) {
				sendMessage(ActionConstants.ACTION_CHECK_SOFT, "");
				// Group definitions are parsed from the list before the installed applications are
				// checked against them.
				softChk.parseBlackGrp(chkList.blackSoftGroup);
				softChk.parseWhiteGrp(chkList.whiteSoftGroup);
				softChk.check(FuncUtil.getInstalledApps(mContext));
			}
			
			//check Android Check
			androidChk.ifCheck = false;
			// ifCheck is cleared before the device checks; each call below works on the same
			// androidChk.
			if(chkList.isNeedLocationChk()){
				sendMessage(ActionConstants.ACTION_CHECK_CONFIG, "");
				androidChk.LocationCheck(mContext);
			}
			if(chkList.isNeedAutoLockChk()){
				sendMessage(ActionConstants.ACTION_CHECK_CONFIG, "");
				androidChk.AutoLockCheck(mContext);
			}
			if(chkList.isNeedBlueToothChk()){
				sendMessage(ActionConstants.ACTION_CHECK_CONFIG, "");
				// the bluetooth check runs on the handler's thread
				Message msg = new Message();
				// The Bluetooth check runs through bluetoothCheckHandler on the main thread. The
				// 100 ms sleep gives it time before sendCheckResult reads its result, without
				// waiting for it to finish.
				bluetoothCheckHandler.sendMessage(msg);
				FuncUtil.sleep(100L);
			}
			return false;
		}

		/**
		 * send the security check result to server.
		 * 
		 * @return
		 */
		public boolean sendCheckResult() {
			// Fills the reused result message from the check objects for each enabled check, then
			// sends it under a fresh currentMsgID.
			chkResultMsg.reset();
			chkResultMsg.setUserName(userName);
			chkResultMsg.setHwAddr(wifiInfo.getMacAddress());
			chkResultMsg.setEventSeqID(eventSeqID);

			if (chkList.isNeedAvCheck()) {
				SecurityAppInfo currAv = avCheck.getCurrentAV();
				// Without a detected product the AV fields keep their reset values.
				if (currAv != null) {
					chkResultMsg.getChkResult().setCurAvId(currAv.getID());
					chkResultMsg.getChkResult().setCurAvEngineVer(
							currAv.getVirusEngVersion());
					chkResultMsg.getChkResult().setCurAvDefineVer(
							currAv.getVirusDefVersion());
				}
			}

			if (chkList.isNeedAsChk())
				chkResultMsg.asChkResult = asCheck.getASChkResult();

			// set white software and black software result
			if (chkList.isNeedBwSoftChk()) {
				chkResultMsg.blackSofts = softChk.strInvalidBlack;
				chkResultMsg.whiteSofts = softChk.strInvalidWhite;
			}
			
			//Android Character Check
			if(chkList.isNeedLocationChk()){
				// Any enabled device check sets ifCheckAndroid, marking the message as carrying
				// device results.
				chkResultMsg.autoLocation = androidChk.isAutoLocation();
				chkResultMsg.ifCheckAndroid = true;
			}
			
			if(chkList.isNeedAutoLockChk()){
				chkResultMsg.autoLock = androidChk.isAutoLock();
				chkResultMsg.ifCheckAndroid = true;
			}
			
			if(chkList.isNeedBlueToothChk()){
				chkResultMsg.blueTooth = androidChk.isBlueTooth();
				chkResultMsg.ifCheckAndroid = true;
			}

			// The state moves to SS_WAIT before the send, so it is already set by the time a reply
			// can come back.
			setSessionState(EnumSecState.SS_WAIT);
			
			Logger.writeLog("eadpkg", Logger.Info,
					"Send SEC_CHECK_RESULT:" + chkResultMsg.toXML());
			// The resend loop in run reuses this id.
			currentMsgID = getMsgID();
			return eadConnHandler.sendEadMessage(
					MessageType.SEC_CHECK_RESULT, currentMsgID, chkResultMsg);
		}

		/**
		 * process the check list message.
		 * 
		 * @return
		 */
		public boolean processCheckList() {
			// Validates the check list and sets up the session timers. Returns true only when
			// authentication can go on; false makes run end with ACTION_NON_CHECK.
			String func = "[EadSession::procCheckList]";
			boolean result;

			// The server's sequence id is kept aside and adopted only once the list carries no
			// user-sync error.
			if (chkList.eventSeqID.length() > 0)
				eventSeqIDServer = chkList.eventSeqID;

			// do { } while (false) lets each outcome break to a single exit.
			do {
				if (chkList.syncUserError.equals("true")) {
					// Retry trace: the first three flagged lists raise the count to 1, 2 and 3 and
					// wait 1, 2 and 3 seconds before sending SEC_START again on the same socket.
					// The fourth finds 3, resets the count and goes offline.
					if (countSyncUserErr == 3) {
						countSyncUserErr = 0;
						Logger.writeLog("ead", Logger.Info, func
								+ "The times for UserErr has get 3, so quit.");
						String title = resource
								.getString(R.string.MUI_SecAuthFail);
						String content = title
								+ "\n"
								+ resource.getString(R.string.SAU_SyncUserErr)
								+ "\n"
								+ resource
										.getString(R.string.PAU_User_ActiveLogout);
						sendMessage(ActionConstants.ACTION_OFFLINE, content);
						NotifyMessage.getInstance().setAuthInfoStr(content);
						result = false;
						break;
					}

					countSyncUserErr++;
					Logger.writeLog("ead", Logger.Info, func
							+ "The times for UserErr has get  "
							+ countSyncUserErr);

					FuncUtil.sleep(countSyncUserErr * 1000);

					startSecAuth(false, false);
					result = false;
					break;
				}
				if (eventSeqIDServer.length() > 0)
					eventSeqID = eventSeqIDServer;
				countSyncUserErr = 0;

				// Server error text ends the session, with the localized text between the fail
				// title and the logout text.
				if ((chkList.errMsgEn.length() > 0)
						|| (chkList.errMsgZh.length() > 0)) {
					String errorInfo;
					if (FuncUtil.isChinese()) {
						Logger.writeLog("ead", Logger.Info,
								"Error info: " + chkList.errMsgZh);
						errorInfo = chkList.errMsgZh;
					} else {
						Logger.writeLog("ead", Logger.Info,
								"Error info: " + chkList.errMsgEn);
						errorInfo = chkList.errMsgEn;
					}

					String title = resource.getString(R.string.MUI_SecAuthFail);
					String content = title + "\n" + errorInfo + "\n"
							+ resource.getString(R.string.PAU_User_ActiveLogout);
					sendMessage(ActionConstants.ACTION_OFFLINE, content);
					NotifyMessage.getInstance().setAuthInfoStr(content);
					result = false;
				} else if (chkList.PktLarge.equals("true")) {
					// A list flagged PktLarge ends the session the same way.
					String tmp = resource
							.getString(R.string.SAU_SyncPkgLargeErr);
					Logger.writeLog("ead", Logger.Info, tmp);

					String title = resource.getString(R.string.MUI_SecAuthFail);
					String content = title
							+ "\n"
							+ tmp
							+ "\n"
							+ resource
									.getString(R.string.PAU_User_ActiveLogout);
					sendMessage(ActionConstants.ACTION_OFFLINE, content);
					NotifyMessage.getInstance().setAuthInfoStr(content);
					result = false;
				} else {
					// A session timeout of 0 ends the session at once, -1 means no limit, and any
					// other value restarts the session timer in seconds.
					if (chkList.sessionTimeout == 0) {
						Logger.writeLog("ead", Logger.Info,
								"sessionTimeout is 0 and offline");
						sendMessage(ActionConstants.ACTION_OFFLINE, null);
						result = false;
					} else {

						if (-1 != chkList.sessionTimeout) {
							if (offlineTimerThread != null
									&& offlineTimerThread.isRunning())
								offlineTimerThread.stopThread();

							offlineTimerThread = new OfflineTimerThread(
									chkList.sessionTimeout);
							offlineTimerThread.start();
						}

						// The heartbeat thread is created once and reused. Interval and allowed
						// misses come from each list, and it is started only if it is not already
						// running.
						if (heartThread == null)
							heartThread = new EadHeartBeatThread();

						heartThread.setHeartInterval(chkList.heartBeatInterval);
						heartThread.setMaxUnmatchCount(chkList.heartBeatOutTimes);
						if (!heartThread.isRunning())
							heartThread.start();
						result = true;
					}
				}
			} while (false);
			return result;
		}

		/**
		 * The thread's run method.
		 */
		public void run() {
			// Thread body. It checks the list, waits on UI decisions for a forced password change
			// and an upgrade, shows server messages, runs the checks, sends the result and resends
			// it until a verdict arrives.
			Logger.writeLog("ead", Logger.Info,
					"Start Thread: CheckListProcThread");
			try {
				// The stop and session tests follow each long step, and an early stop reports
				// ACTION_NON_CHECK.
				setSessionState(EnumSecState.SS_PARSING);

				if (!isSessionOn() || !bRunning) {
					bRunning = false;
					Logger.writeLog("ead", Logger.Info,
							"End Thread: CheckListProcThread");
					return;
				}

				if (!processCheckList() || !bRunning) {
					Logger.writeLog("ead", Logger.Error,
							"processCheckList call fail!");

					bRunning = false;
					Logger.writeLog("ead", Logger.Info,
							"End Thread: CheckListProcThread");

					sendMessage(ActionConstants.ACTION_NON_CHECK, "");
					return;
				}

				// 判断是否需要加入修改密码的相关操作
				if (chkList.forceChangePassword == 1) {
					// The state is reset before prompting so a value left by an earlier prompt
					// cannot end the wait at once.
					connect.getCfgInfo().setForceChangePwdState(PortalConfigInfo.FORCE_CHANGE_NONE);
					String info = getString(R.string.MUI_Change_Password_tip);
					notifyUserAuth(info);
					sendMessage(ActionConstants.ACTION_TO_FORCECHANGEPWD,
							chkList.forceChgPwdMessage);
					// Polls every 200 ms until the UI sets the force-change state to 1, which ends
					// this thread, or to 2, which continues the check. An interrupt (stop) ends the
					// thread.
					while (true) {
						if (connect.getCfgInfo().getForceChangePwdState() == PortalConfigInfo.FORCE_CHANGE_FAIL) {
							sendMessage(ActionConstants.ACTION_TO_FORCECHANGEPWD_FAIL, "");
							return;
						} else if (connect.getCfgInfo()
								.getForceChangePwdState() == PortalConfigInfo.FORCE_CHANGE_PASS) {
							break;
						}
						try {
							Thread.sleep(200L);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
				if (null != chkList.clientUpdateUrl
						&& !"".equals(chkList.clientUpdateUrl.trim())) {
					// The prompt applies only when FuncUtil.clientVersionCheck of the client
					// version against the offered one returns a negative value, and only on a
					// first authentication.
					if (FuncUtil.clientVersionCheck(
							ClientVersion.getOldEadVersion(), "   "
									+ chkList.updateVersion) < 0) {
						if (0 >= isReauth) {
							// Resetting the upgrade state keeps an earlier finish from ending the
							// wait; command 100 carries the download URL to the UI.
							connect.getCfgInfo().setUpGradeState(PortalConfigInfo.UPGRADE_NONE);
							sendMessage(100,
									chkList.clientUpdateUrl);
							NotifyMessage
									.getInstance()
									.setAuthInfoStr(
											getString(R.string.client_update_tip));
							NotifyMessage.getInstance().setAuthInfoStr(
									chkList.clientUpdateUrl);
							// Blocks until the UI sets the upgrade state to 1. An interrupt (stop)
							// ends the thread.
							while (true) {
								if (connect.getCfgInfo().getUpGradeState() == PortalConfigInfo.UPGRADE_FINISH) {
									break;
								}
								try {
									Thread.sleep(200L);
								} catch (InterruptedException e) {
									return;
								}
							}
						}
					}
				}

				// Non-blank balance, user and system messages are each shown in the UI notice
				// area.
				if (null != chkList.userBalance
						&& !"".equals(chkList.userBalance.trim())) {
					NotifyMessage.getInstance().setMessage(chkList.userBalance);
					NotifyMessage.getInstance().setAuthInfoStr(
							chkList.userBalance);
				}
				if (null != chkList.userMessage
						&& !"".equals(chkList.userMessage.trim())) {
					NotifyMessage.getInstance().setMessage(chkList.userMessage);
					NotifyMessage.getInstance().setAuthInfoStr(
							chkList.userMessage);
				}
				if (null != chkList.systemMessage
						&& !"".equals(chkList.systemMessage.trim())) {
					NotifyMessage.getInstance().setMessage(
							chkList.systemMessage);
					NotifyMessage.getInstance().setAuthInfoStr(
							chkList.systemMessage);
				}

				// Results of an earlier session are cleared before deciding whether to check at
				// all.
				avCheck.reset();
				asCheck.reset();
				softChk.bsoftGrpsVc.clear();
				softChk.wsoftGrpsVc.clear();

				if (!isSessionOn() || !bRunning) {
					bRunning = false;

					sendMessage(ActionConstants.ACTION_NON_CHECK, "");

					Logger.writeLog("ead", Logger.Info,
							"End Thread: CheckListProcThread");
					return;
				}

				// if need security check, do check and send check result to
				// server
				if (!CommonUtil.ifSafeCheck(chkList.serverVersion)
						|| chkList.strategyMode == StrategyModeConstants.STRATEGYMODE_NONE) {
					// A server whose version needs no safe check, or a list with strategy none,
					// finishes without local checks.
					String content = resource
							.getString(R.string.SAU_MsgNoSecCheckRequest);
					sendMessage(ActionConstants.ACTION_NONE, content);
					NotifyMessage.getInstance().setAuthInfoStr(content);
					sendMessage(ActionConstants.ACTION_NON_CHECK, "");
					bRunning = false;
					Logger.writeLog("ead", Logger.Info,
							"End Thread: CheckListProcThread");
					return;
				}

				if (!bRunning) {
					bRunning = false;

					sendMessage(ActionConstants.ACTION_NON_CHECK, "");

					Logger.writeLog("ead", Logger.Info,
							"End Thread: CheckListProcThread");
					return;
				}

				setSessionState(EnumSecState.SS_COLLECT);

				secCheck();

				// Old verdicts are cleared before the send so the wait loop reacts only to replies
				// to this result.
				chkFail = null;
				chkSucc = null;
				sendCheckResult();

				// Waits up to four rounds of 50 × 100 ms and resends after each silent round: one
				// send plus up to four resends over about 20 seconds. The loop ends right after
				// the fourth resend, and with still no verdict only a warning is logged.
				int index;
				for (index = 0; index < 4 && bRunning; ++index) {
					int count = 0;
					while (count < 50
							&& bRunning) {
						Thread.sleep(100L);
						if (chkSucc != null || chkFail != null)
							break;
						count++;
					}

					if (!bRunning || chkSucc != null || chkFail != null)
						break;

					if (chkResultMsg != null) {
						Logger.writeLog("eadpkg", Logger.Info,
								"ReSend " + index + " SEC_CHECK_RESULT:"
										+ chkResultMsg.toXML());
						eadConnHandler.sendEadMessage(
								MessageType.SEC_CHECK_RESULT, currentMsgID,
								chkResultMsg);
					}
				}
				if (bRunning && chkSucc == null && chkFail == null
						&& index >= 4) {
					Logger.writeLog("ead", Logger.Warn,
							"receive checkResponse timeout");
				}
			} catch (InterruptedException ex) {
				Logger.writeLog("ead", Logger.Warn,
						"CheckListProcThread interrupted exception");
			}

			bRunning = false;
			Logger.writeLog("ead", Logger.Info,
					"End Thread: CheckListProcThread");
		}
	}

	/**
	 * A thread for process check success message.
	 */
	public class CheckSuccessProcThread extends CommonThread {

		/**
		 * check success verify the real-time moniter.
		 */
		public void run() {
			// Runs processCheckSuccess once on its own thread.
			Logger.writeLog("ead", Logger.Info,
					"Start Thread: CheckSuccessProcThread");

			bThreadRun = true;
			if (!processCheckSuccess()) {
				Logger.writeLog("ead", Logger.Error,
						"processCheckSuccess call fail");
			}

			bThreadRun = false;
			Logger.writeLog("ead", Logger.Info,
					"End Thread: CheckSuccessProcThread");
		}

		/**
		 * The success message proccess thread body.
		 * 
		 * @return
		 */
		public boolean processCheckSuccess() {
			String func = "[EadSession::procCheckSucc]";
			boolean result = false;
			if (chkSucc == null) {
				Logger.writeLog("ead", Logger.Error, func
						+ "chkSucc is null");
				result = false;
			} else {
				// SS_PASSED is set before the monitor starts, since the monitor loop runs only in
				// that state or during reauthentication.
				setSessionState(EnumSecState.SS_PASSED);
				setCheckResult(chkSucc);
				SEC_STATE = chkSucc.action;
				// Monitoring starts only when the server asks for real-time monitoring.
				if (chkSucc.isRealtimeMonitor)
					monThread.start();
				// Remind is shown when the server action is not pass, or when the strategy is
				// remind and the verdict lists unmet items; otherwise pass.
				boolean bDanger = false;
				if (chkSucc.action != ActionConstants.ACTION_PASS)
					bDanger = true;
				if (chkList.strategyMode == StrategyModeConstants.STRATEGYMODE_REMIND
						&& chkSucc.dissatisfactory.isHasDissatisfactory())
					bDanger = true;
				if (bDanger) {
					sendMessage(ActionConstants.ACTION_REMIND, "");
				} else {
					sendMessage(ActionConstants.ACTION_PASS, "");
				}

				// Ends reauthentication mode, so the heartbeat and monitor loops now depend on
				// sessionState alone.
				isReauth = 0;
				result = true;
			}
			return result;
		}
	}

	/**
	 * This class is a reauth timing.
	 */
	public class DownCountThread implements Runnable {
		private boolean bRunning = false;
		private Thread thread = null;
		/**
		 * Seconds left; both constructors take minutes.
		 */
		private int downCountForNext = 0;
		private boolean bReauth = true;

		/**
		 * Converts minutes to seconds, so 3 becomes 180; reauthentication stays on by default.
		 */
		public DownCountThread(int downCount) {
			downCountForNext = downCount * 60;
		}

		public DownCountThread(int downCount, boolean reauth) {
			downCountForNext = downCount * 60;
			bReauth = reauth;
		}

		public void setIsReauth(boolean reauth) {
			bReauth = reauth;
		}

		/**
		 * Running only while a thread object exists and the flag is set.
		 */
		public boolean isRunning() {
			return (thread == null) ? false : bRunning;
		}

		public void start() {
			if (thread == null) {
				;
			} else if (bRunning)
				return;

			bRunning = true;
			thread = new Thread(this, "DownCountThread");
			// Daemon thread, so it does not keep the process alive.
			thread.setDaemon(true);
			thread.start();
		}

		public void stop() {
			if (thread != null) {
				bRunning = false;
				thread.interrupt();
				try {
					thread.join();
				} catch (InterruptedException ex) {
					Logger.writeLog("ead", Logger.Warn,
							"DownCountThread::stop: InterruptedException");
				}
				thread = null;
			}
		}

		/**
		 * Shows a countdown notification, opens the result screen, counts down once per second and
		 * then reauthenticates unless it was stopped.
		 */
		public void run() {
			Logger.writeLog("ead", Logger.Info,
					"Start Thread: DownCountThread");

			// The starting value fixes the reminder points: 180 s gives reminders at 180, 120 and
			// 60 seconds left.
			int downCountSec = downCountForNext;
			showNotificationAuth(SecuAuthActivity.class, getString(R.string.SAU_MsgHintAlert)+downCountForNext+getString(R.string.SAU_MsgHintSec));
			sendMessage(ActionConstants.ACTION_TO_RESULT, "");
			while (downCountForNext > 0 && bRunning) {
				// An interrupt only logs; the loop then tests bRunning, which stop has already
				// cleared, and the interrupted second is not counted.
				try {
					Thread.sleep(1000L);
					downCountForNext--;
					if (downCountSec/3 == downCountForNext || downCountSec/3*2 == downCountForNext ) {
						showNotificationAuth(SecuAuthActivity.class, getString(R.string.SAU_MsgHintAlert)+downCountForNext+getString(R.string.SAU_MsgHintSec));
					}
				} catch (InterruptedException ex) {
					Logger.writeLog("ead", Logger.Warn,
							"DownCountThread::run:InterruptedException");
				}
			}

			// Reauthenticates on the existing socket with isReauth 2 only if the session is still
			// on, reauthentication was asked for and stop was not called.
			if (isSessionOn() && bReauth && bRunning) {
				Logger.writeLog("ead", Logger.Info,
						"start ReAuth Thread:2");
				isReauth = 2;
				startSecAuth(false, false);
			}
			bRunning = false;
			Logger.writeLog("ead", Logger.Info,
					"End Thread: DownCountThread");
		}
	}

	/**
	 * This class is a heartbeat tester thread.
	 */
	public class EadHeartBeatThread implements Runnable {
		/**
		 * Due time of the last heartbeat in milliseconds. It advances by one interval per send, so
		 * the schedule does not drift with loop latency.
		 */
		private long beginTime;
		private boolean bRunning = false;
		private Thread thread = null;
		/**
		 * Seconds between heartbeats and allowed misses; each check list replaces both.
		 */
		private int heartInterval = 60;
		private int maxUnmatchedHeartCount = 3;

		private int unMatchedHeartCount = 0;
		/**
		 * HB_TRYING while a sent heartbeat awaits its reply, HB_MATCHED once changeState accepts
		 * the reply.
		 */
		private int heartState = HEARTBEAT_STATE.HB_IDLE;

		/**
		 * Id of the last heartbeat sent, which changeState compares with each reply header.
		 */
		private int heartBeatID = -1;

		public boolean isRunning() {
			return (thread == null) ? false : bRunning;
		}

		public void start() {
			if (thread == null) {
				;
			} else if (bRunning)
				return;

			bRunning = true;
			thread = new Thread(this, "EadHeartBeatThread");
			thread.start();
		}

		public void stop() {
			if (thread != null) {
				bRunning = false;
				thread.interrupt();
				try {
					thread.join();
				} catch (InterruptedException ex) {
					Logger.writeLog("ead", Logger.Warn,
							"EadHeartBeatThread::stop: InterruptedException");
				}
				thread = null;
			}
		}

		public void setHeartInterval(int interval) {
			heartInterval = interval;
		}

		public void setMaxUnmatchCount(int count) {
			maxUnmatchedHeartCount = count;
		}

		public void setHeartBeatID(int id) {
			heartBeatID = id;
		}

		public int getHeartBeatID() {
			return heartBeatID;
		}

		/**
		 * Called from the process thread. A reply counts only when a heartbeat is outstanding and
		 * its id matches, and it then also clears the miss count.
		 */
		public void changeState(int msgID) {
			if ((heartState != HEARTBEAT_STATE.HB_TRYING)
					|| heartBeatID != msgID) {
				Logger.writeLog("ead", Logger.Error,
						"matching heart-respnd pckt FAILED");
			} else {
				heartState = HEARTBEAT_STATE.HB_MATCHED;
				unMatchedHeartCount = 0;
			}
		}

		/**
		 * Sends a heartbeat every heartInterval seconds while reauthenticating or while
		 * sessionState is at or past SS_PARSING in the state order, and goes offline after
		 * maxUnmatchedHeartCount misses.
		 */
		public void run() {
			Logger.writeLog("ead", Logger.Info,
					"Start Thread: EadHeartBeatThread");

			try {
				heartState = HEARTBEAT_STATE.HB_TRYING;
				// Setting beginTime one interval in the past makes the first heartbeat due after
				// the first one-second sleep.
				beginTime = new Date().getTime() - heartInterval * 1000;
				//当重认证或有效时
				while (bRunning
						&& (isReauth > 0 || sessionState >= EnumSecState.SS_PARSING) && bRunning) {
					// Polls once a second, so a send can be up to a second late, and a stop takes
					// effect at the next wake-up or interrupt.
					Thread.sleep(1000L);
					if (new Date().getTime() - beginTime >= heartInterval * 1000) {
						beginTime += heartInterval * 1000;

						// If heartState is still HB_TRYING at the next due time, the previous
						// heartbeat got no matching respond. A match in changeState sets it to
						// HB_MATCHED and clears the miss count.
						if (heartState == HEARTBEAT_STATE.HB_TRYING)
							++unMatchedHeartCount;

						// heartState starts as HB_TRYING, so the first due time also adds to the
						// count. The count is compared with the limit for equality.
						if (unMatchedHeartCount == maxUnmatchedHeartCount) {
							Logger.writeLog("ead", Logger.Error,
									"Ead heart Timeout! Quit Auth");

							String content = resource
									.getString(R.string.SAU_InARow);
							content += maxUnmatchedHeartCount;
							content += resource
									.getString(R.string.SAU_HeartBeatsNotRespond);
							sendMessage(ActionConstants.ACTION_OFFLINE, content);
							NotifyMessage.getInstance().setAuthInfoStr(content);
							break;
						}

						// Set before the send, so a reply processed right after the send finds the
						// heartbeat outstanding.
						heartState = HEARTBEAT_STATE.HB_TRYING;

						Logger.writeLog("ead", Logger.Info,
								"Send ead heartBeat package!");

						sendHeartBeat();
					}
				}
			} catch (InterruptedException ex) {
				Logger.writeLog("ead", Logger.Warn,
						"EadHeartBeatThread interrupted exception");
			}
			bRunning = false;

			Logger.writeLog("ead", Logger.Info,
					"End Thread: EadHeartBeatThread");
		}
	}

	/**
	 * This class counts down the session timeout and then goes offline.
	 */
	public class OfflineTimerThread extends CommonThread {
		/**
		 * Seconds left in the server's session timeout.
		 */
		private int timeout = 0;

		public OfflineTimerThread(int i_timeout) {
			timeout = i_timeout;
		}

		/**
		 * Counts down one second at a time and sends ACTION_OFFLINE at the end if the session is
		 * still on and the timer was not stopped. It ends silently if the session goes off first.
		 */
		public void run() {
			this.bThreadRun = true;
			Logger.writeLog("ead", Logger.Info,
					"Start Thread: OfflineTimerThread");

			while (timeout > 0 && this.bThreadRun) {
				FuncUtil.sleep(1000L);
				timeout--;
				if (!isSessionOn() || !bThreadRun) {
					break;
				}
			}

			if (isSessionOn() && this.bThreadRun) {
				sendMessage(ActionConstants.ACTION_OFFLINE, null);
			}

			this.bThreadRun = false;
			Logger.writeLog("ead", Logger.Info,
					"End Thread: OfflineTimerThread");
		}
	}

	/**
	 * This class is to process ead protocol interactive message.
	 */
	public class EadProcessThread extends CommonThread {
		/**
		 * Receive loop for the EAD socket: it takes packets, verifies and parses them and branches
		 * on the message type until stopped or until eadConnHandler is dropped.
		 */
		public void run() {
			this.bThreadRun = true;
			Logger.writeLog("ead", Logger.Info,
					"Start Thread: EadProcessThread");

			eadConnHandler.startReceiveThread();

			while ((bThreadRun) && (eadConnHandler != null)) {
				byte[] pkg = null;
				// The 500 ms timeout lets the loop notice a stop within half a second when no
				// packet arrives.
				pkg = eadConnHandler.getMessage(500,
						TimeUnit.MILLISECONDS);
				if (pkg == null)
					continue;

				EadPkgParser parser = new EadPkgParser();
				EadPkgHeader header = null;
				ServerMessage msg = null;

				do {
					// Packets that fail verification are dropped. A parse failure is only logged,
					// and the header, if there is one, is still used.
					if (!EadPkgParser.verifyEadPkg(pkg)) {
						Logger.writeLog("ead", Logger.Error,
								"invalid ead package, discard!");
						break;
					}

					if (!parser.parserEadPkg(pkg)) {
						Logger.writeLog("ead", Logger.Error,
								"parser ead package failed!");
					}

					header = parser.getEadPkgHeader();
					msg = parser.getSvrMessage();
					if (header == null) {
						Logger.writeLog("ead", Logger.Error,
								"header is null,discard this package!");
						break;
					}

					// Compression and encryption for later sends follow the flags of the check
					// list packet.
					if (header.msgType == MessageType.SEC_CHECK_LIST) {
						eadConnHandler.setSupCompress(parser.getIsCompress());
						eadConnHandler.setEncrypt(parser.getIsEncrypt());
					}
					if (!bThreadRun) {
						break;
					}

					switch (header.msgType) {

					case MessageType.SEC_CHECK_LIST:
						// Only a list that answers the last SEC_START, by currentMsgID, is
						// accepted.
						if (currentMsgID != header.msgID) {
							Logger.writeLog("ead", Logger.Error,
									"invalid data packet -- unmatched MsgId for SEC_CHECK_LIST.");
							break;
						} else if (null == msg) {
							Logger.writeLog("ead", Logger.Error,
									"CheckList is null, discard this package!");
							// An empty list body stops the SEC_START resends and ends both the
							// session and this loop.
							secStartThread.stop();

							String content = resource
									.getString(R.string.MUI_SecAuthFail)
									+ "\n"
									+ resource
											.getString(R.string.SAU_XML_OfflinePortal);
							sendMessage(ActionConstants.ACTION_OFFLINE, content);
							NotifyMessage.getInstance().setAuthInfoStr(content);
							bThreadRun = false;
						} else {
							// Stopping the start processor ends its resends; the new chkList
							// object is what its wait loop looks for.
							secStartThread.stop();

							chkList = (CheckList) msg;
							Logger.writeLog("eadpkg",
									Logger.Info, "Receive SEC_CHECK_LIST:\n"
											+ chkList.toXML());

							// The checks run on their own thread so this loop keeps receiving
							// replies meanwhile.
							if (!checkListThread.isRunning())
								checkListThread.start();

							if (chkList.wsmConfig != null) {

								// The WSM thread is created once; its start returns early while it
								// runs.
								if (wsmProccssThread == null)
									wsmProccssThread = new WSMProcessThread();
								wsmProccssThread.start();
							}

							
							// The immediate URL is opened only on a first authentication. If an
							// upgrade is offered, a thread of its own waits until the UI sets the
							// upgrade state to 1, so packets are still handled meanwhile.
							if (chkList.webURL != null
									&& chkList.webURL.isRunNow() && isReauth <= 0) {
								new Thread() {
									public void run() {
										if (null != chkList.clientUpdateUrl
												&& !"".equals(chkList.clientUpdateUrl
														.trim()))
											if (FuncUtil
													.clientVersionCheck(
															ClientVersion
																	.getOldEadVersion(),
															"   "
																	+ chkList.updateVersion) < 0)
												if (0 >= isReauth) {
													connect.getCfgInfo().setUpGradeState(
															0);
													while (true) {
														if (connect.getCfgInfo()
																.getUpGradeState() == PortalConfigInfo.UPGRADE_FINISH) {
															break;
														}
														try {
															Thread.sleep(200L);
														} catch (InterruptedException e) {
														}
													}
												}

										// The URL opens after any upgrade wait, or at once when no
										// upgrade applies.
										openUrl();
									}
								}.start();
							}
						}
						break;

					case MessageType.SEC_CHCK_SUCCESS:
						// Success and fail are accepted only with the id of the last check result
						// and only while sessionState equals 8; other packets are logged and
						// dropped.
						if (currentMsgID != header.msgID)
							Logger.writeLog("ead", Logger.Error,
									"invalid data packet -- unmatched MsgId for SEC_CHCK_SUCCESS.");
						else if (8 != sessionState) {
							Logger.writeLog("ead", Logger.Error,
									"session unmatched and discard SEC_CHCK_SUCCESS.");
							break;
						} else {
							if (null == msg) {
								Logger.writeLog("ead", Logger.Error,
										"CheckSuccess is null, discard this package!");
								checkListThread.stop();
						
								String content = resource
										.getString(R.string.MUI_SecAuthFail)
										+ "\n"
										+ resource
												.getString(R.string.SAU_XML_OfflinePortal);
								sendMessage(ActionConstants.ACTION_OFFLINE, content);
								bThreadRun = false;
								NotifyMessage.getInstance().setAuthInfoStr(
										content);
							} else {

								// The server URL is opened on success only when the list asks for
								// it.
								if (chkList.webURL != null
										&& chkList.webURL.isRunSuccess()) {
									openUrl();
								}

								// The check thread is stopped, ending its resend loop, before the
								// verdict is stored and handed to a new CheckSuccessProcThread.
								checkListThread.stop();
								chkSucc = (CheckSuccess) msg;
								Logger.writeLog("eadpkg",
										Logger.Info,
										"Receive SEC_CHCK_SUCCESS:\n"
												+ chkSucc.toXML());
								new CheckSuccessProcThread().start();
							}
							// These status texts are set whether or not the body was usable.
							NotifyMessage
									.getInstance()
									.setAuthInfoStr(
											resource.getString(R.string.SAU_MsgPassSecauthHint));
							NotifyMessage.getInstance().setAuthInfoStr(
									resource.getString(R.string.PUI_EndSecCheck));
						}
						break;

					case MessageType.SEC_CHECK_FAIL:
						// Same tests as for success; a usable fail body goes to a new
						// CheckFailProcThread.
						if (currentMsgID != header.msgID) {
							Logger.writeLog("ead", Logger.Error,
									"invalid data packet -- unmatched MsgId for SEC_CHECK_FAIL.");
						} else if (8 != sessionState) {
							Logger.writeLog("ead", Logger.Error,
									"session unmatched and discard SEC_CHECK_FAIL.");
							break;
						} else {
							if (null == msg) {
								Logger.writeLog("ead", Logger.Error,
										"msgCheckFail is null, discard this package!");
								checkListThread.stop();

								String content = resource
										.getString(R.string.MUI_SecAuthFail)
										+ resource
												.getString(R.string.SAU_XML_OfflinePortal);
								sendMessage(ActionConstants.ACTION_OFFLINE,
										content);
								NotifyMessage.getInstance().setAuthInfoStr(
										content);
								bThreadRun = false;
							} else {
								if (chkList.webURL != null
										&& chkList.webURL.isRunFail()) {
									openUrl();
								}

								checkListThread.stop();
								chkFail = (CheckFail) msg;
								Logger.writeLog("eadpkg",
										Logger.Info,
										"Receive SEC_CHECK_FAIL:\n"
												+ chkFail.toXML());
								new CheckFailProcThread().start();
							}
							NotifyMessage.getInstance().setAuthInfoStr(
									resource.getString(R.string.MUI_SecAuthFail));
							NotifyMessage.getInstance().setAuthInfoStr(
									resource.getString(R.string.PUI_EndSecCheck));
						}
						break;

					case MessageType.SEC_MONITOR_RESULT:
						// Monitor results and responds must carry the id of the last monitor
						// report, and are processed on this thread.
						if (currentMsgID != header.msgID) {
							Logger.writeLog("ead", Logger.Error,
									"invalid data packet -- unmatched MsgId for SEC_MONITOR_RESULT.");
							break;
						} else if (null == msg) {
							Logger.writeLog("ead", Logger.Error,
									"MonitorResult is null, discard this package!");
							break;
						} else {
							Logger.writeLog("eadpkg",
									Logger.Info, "Receive SEC_MONITOR_RESULT:\n"
											+ msg.toXML());
							monitorResult = (MonitorResult) msg;
							processMonitorResult();
						}
						break;

					case MessageType.SEC_MONITOR_RESPOND:
						if (currentMsgID != header.msgID) {
							Logger.writeLog("ead", Logger.Error,
									"invalid data packet -- unmatched MsgId for SEC_MONITOR_RESULT.");
							break;
						} else if (null == msg) {
							Logger.writeLog("ead", Logger.Error,
									"MonitorRespond is null, discard this package!");
							break;
						} else {
							Logger.writeLog("eadpkg",
									Logger.Info, "Receive SEC_MONITOR_RESPOND:\n"
											+ msg.toXML());
							monitorRespond = msg;
							processMonitorResp();
						}
						break;

					case MessageType.SEC_INFORM_NEED_RR:
						// Informs and error notices are handled without an id check.
						if (null == msg) {
							Logger.writeLog("ead", Logger.Error,
									"Inform is null, discard this package");
						} else {
							Logger.writeLog("eadpkg",
									Logger.Info, "Receive SEC_INFORM:\n"
											+ msg.toXML());
							processInform((Inform) msg);
						}
						break;

					case MessageType.SEC_ERR_NOTICE:
						if (null == msg) {
							Logger.writeLog("ead", Logger.Error,
									"ErrNotice is null, discard this package");
						} else {
							Logger.writeLog("eadpkg",
									Logger.Info, "Receive SEC_ERR_NOTICE:\n"
											+ msg.toXML());
							processErrNotice((ErrNotice) msg);
						}
						break;

					case MessageType.SEC_HEARTBEAT_RESPOND:
						// Heartbeat replies are matched inside processHeartBeatRespond against the
						// heartbeat id rather than currentMsgID.
						if (null == msg) {
							Logger.writeLog("ead", Logger.Error,
									"HeartBeatRespond is null, discard this package");
							break;
						}
						Logger.writeLog("eadpkg",
								Logger.Info,
								"Receive SEC_HEARTBEAT_RESPOND:\n"
										+ msg.toXML());
						processHeartBeatRespond(header, (HeartBeatRespond) msg);
						break;

					case MessageType.SEC_INFORM:
						if (null == msg) {
							Logger.writeLog("ead", Logger.Error,
									"Inform is null, discard this package");
						} else {
							Logger.writeLog("eadpkg",
									Logger.Info, "Receive SEC_INFORM:\n"
											+ msg.toXML());
							processInform((Inform) msg);
						}
						break;

					case MessageType.SEC_CHGPASSWD_RESULT:
						if (null == msg) {
							Logger.writeLog("ead", Logger.Error,
									"ChangePwdResp is null, discard this package");
						}

						else {
							Logger.writeLog("eadpkg",
									Logger.Info, "Receive SEC_CHGPASSWD_RESULT:\n"
											+ msg.toXML());
							// The password change reply goes to pwdHandler as the message object;
							// getModfiyPwdService sets pwdHandler.
							Message changePwdResp = new Message();
							changePwdResp.obj = msg;
							pwdHandler.sendMessage(changePwdResp);
						}
						break;
					default:
						Logger.writeLog("ead", Logger.Error,
								"no support message: " + header.msgType);
						break;
					}
				} while (false);
			}
		}

	}

	/**
	 * This class is for intranet.
	 */
	public class IsolateingThead extends CommonThread {
		/**
		 * Minutes to stay isolated; -1, from the no-argument constructor, makes run end at once.
		 */
		private int timeout = -1;

		public IsolateingThead() {
		}

		public IsolateingThead(int time) {
			timeout = time;
		}

		public void run() {
			String func = "[IsolateingThead]";
			this.bThreadRun = true;
			Logger.writeLog("ead", Logger.Info, func + "Start Thread");

			if (-1 == timeout) {
				Logger.writeLog("ead", Logger.Info, func
						+ "End Thread");
				this.bThreadRun = false;
			} else {
				int count;

				// Counts seconds while the session stays in SS_ISOLATING. A state change or a stop
				// ends the wait with no change, and a full wait moves the session to SS_TORETRY.
				if (sessionState == EnumSecState.SS_ISOLATING) {
					for (count = 0; count < timeout * 60; count++) {
						FuncUtil.sleep(1000L);
						if (sessionState != EnumSecState.SS_ISOLATING
								|| !this.bThreadRun) {
							break;
						}
					}

					if ((count >= timeout * 60) && this.bThreadRun)
						setSessionState(EnumSecState.SS_TORETRY);
				}

				this.bThreadRun = false;
				Logger.writeLog("ead", Logger.Info, func
						+ "End Thread");
			}
		}
	}

	/**
	 * This class is for binding server.
	 */
	public class LocalBinder extends Binder {

		/**
		 * Binds a UI that receives action codes: its Handler becomes mHandler, and its Resources
		 * replace the service's for all text.
		 */
		public EadAuthManager getAuthService(Handler tempHandler,
				Resources tmpRes) {
			mHandler = tempHandler;
			resource = tmpRes;
			return EadAuthManager.this;
		}

		/**
		 * Binds a password change screen whose Handler receives SEC_CHGPASSWD_RESULT bodies.
		 */
		public EadAuthManager getModfiyPwdService(Handler tempHandler,
				Resources tmpRes) {
			pwdHandler = tempHandler;
			resource = tmpRes;
			return EadAuthManager.this;
		}

		/**
		 * Returns the service without changing handlers.
		 */
		public EadAuthManager getService() {
			return EadAuthManager.this;
		}

	}

	/**
	 * This class is Real-time monitoring thread.
	 */
	public class MonitorThread implements Runnable {
		/**
		 * Same start and stop pattern as CheckListProcThread.
		 */
		private boolean bRunning = false;
		private Thread thread = null;

		public boolean isRunning() {
			return (thread == null ? false : bRunning);
		}

		public void start() {
			if (thread == null) {
				;
			} else if (bRunning) {
				return;
			}

			bRunning = true;
			thread = new Thread(this, "MonitorThread");
			thread.start();
		}

		public void stop() {
			if (thread != null) {
				bRunning = false;
				thread.interrupt();
				try {
					thread.join();
				} catch (InterruptedException ex) {
					Logger.writeLog("ead", Logger.Warn,
							"MonitorThread::stop: InterruptedException");
				}
				thread = null;
			}
		}

		/**
		 * generate monitor report.
		 * 
		 * @return
		 */
		public MonitorReport genMonitorReport() {
			// Builds a report from the current check state. Only enabled checks add fields, and AV
			// fields only when the success verdict asks to monitor everything.
			MonitorReport monitorReport = new MonitorReport();

			monitorReport.setUserName(userName);
			monitorReport.setHwAddr(wifiInfo.getMacAddress());
			monitorReport.setEventSeqID(eventSeqID);

			if (chkList.isNeedAvCheck() && chkSucc.isMonitorAll()) {
				SecurityAppInfo currAV = avCheck.getCurrentAV();
				if (currAV == null || currAV.getName().length() == 0
						|| currAV.getID().length() == 0) {
					// Fixed strings mark a missing, unnamed or id-less antivirus product.
					monitorReport.exceptionAlert = "AV-Client-Exception";
					monitorReport.AVexception = "No-AV-Client";
				}
			}
			if (chkList.isNeedAsChk()) {
				SecurityAppInfo currentAS = asCheck.getCurrentAS();
				if (currentAS == null) {
					monitorReport.ASexception = "AS-Client-Exception";
				} else {
					// An anti-spyware product without an id is reported the same as none.
					if (currentAS.getID().length() == 0)
						monitorReport.ASexception = "AS-Client-Exception";
				}

			}
			if (chkList.isNeedBwSoftChk()) {
				monitorReport.blackSofts = softChk.strInvalidBlack;
				monitorReport.whiteSofts = softChk.strInvalidWhite;
			}
			
			// Device settings are sent as the strings "true" and "false".
			if (chkList.isNeedLocationChk()) {
				monitorReport.location = androidChk.isAutoLocation()?"true":"false";
			}
			if (chkList.isNeedAutoLockChk()) {
				monitorReport.autoLock =  androidChk.isAutoLock()?"true":"false";
			}
			if (chkList.isNeedBlueToothChk()) {
				monitorReport.blueTooth = androidChk.isBlueTooth()?"true":"false";
			}
			return monitorReport;
		}

		/**
		 * process the monitoring security check.
		 * 
		 * @return
		 */
		public boolean monSecCheck() {
			// Re-runs the enabled checks for the next report; it returns true in every case.
			String func = "[EadSession::monSecCheck]";
			Logger.writeLog("ead", Logger.Debug, func
					+ " start monitor check!");

			// av check
			if (chkList.isNeedAvCheck() && chkSucc.isMonitorAll()) {
				Logger.writeLog("ead", Logger.Debug, func
						+ "start av monitor check");
				String[] forcedAVs = null;
				String strforcedAVs = null;
				// With a known antivirus product only that product is checked again, with the
				// config name at the same index as its id in forcedAVs: ids {"a","b"} with names
				// "x|y" and current id "b" give "y". No match leaves the name empty.
				if (avCheck.getCurrentAV() != null) {
					forcedAVs = new String[] { avCheck.getCurrentAV().getID() };
					strforcedAVs = avCheck.getCurrentAV().getID();
					String[] AVConfigNames = chkList.strAVConfigNames
							.split("\\|");
					String strAVConfigNames = "";
					for (int i = 0; i < chkList.forcedAVs.length; i++) {
						if (avCheck.getCurrentAV().getID()
								.equals(chkList.forcedAVs[i])) {
							strAVConfigNames = AVConfigNames[i];
							break;
						}
					}
					Logger.writeLog("ead", Logger.Debug, func
							+ "current av:" + avCheck.getCurrentAV());
					avCheck.check(forcedAVs, strforcedAVs, strAVConfigNames,mContext);
				} else {
					// Without a current product the full forced list is checked again.
					avCheck.check(chkList.forcedAVs,
							chkList.strforcedAVs, chkList.strAVConfigNames,mContext);
				}

			}
			// as check
			if (chkList.isNeedAsChk()) {
				Logger.writeLog("ead", Logger.Debug, func
						+ "start as monitor check");
				asCheck.check(chkList.forcedASs, mContext);
				Logger.writeLog("ead", Logger.Info, func
						+ "current as: " + asCheck.getCurrentAS());
			}
			// check white software and black software
			if (chkList.isNeedBwSoftChk()) {
				softChk.check(FuncUtil.getInstalledApps(mContext));
			}
			//check Android Check
			if(chkList.isNeedLocationChk()) androidChk.LocationCheck(mContext);
			if(chkList.isNeedAutoLockChk()) androidChk.AutoLockCheck(mContext);
			// Here the Bluetooth check runs directly on the monitor thread, while secCheck posts
			// it to the main thread.
			if(chkList.isNeedBlueToothChk()) androidChk.BlueToothCheck();
			return true;
		}

		/**
		 * process the real-time moniter.
		 */
		public void run() {
			// Every monitorInterval seconds it checks again, rebuilds the report and sends it if
			// it changed or the last one got no answer. It then waits for a reply with the same
			// retry pattern as the check result.
			Logger.writeLog("ead", Logger.Info,
					"Start Thread: MonitorThread");

			try {
				// The first report is only a baseline; monitorResult is set non-null so an
				// unchanged first report is not sent.
				monReport = genMonitorReport();
				lastMonReport = monReport;
				monitorResult = new MonitorResult();

				// Runs while reauthenticating or passed; any other state ends it after the next
				// sleep.
				while ((isReauth != 0 || sessionState == EnumSecState.SS_PASSED)
						&& bRunning) {
					Thread.sleep(chkSucc.monitorInterval * 1000);

					if (isReauth == 0 && sessionState != EnumSecState.SS_PASSED
							&& bRunning) {
						break;
					}

					lastMonReport = monReport;
					monSecCheck();
					monReport = genMonitorReport();

					// A report is skipped only when unchanged and the previous send was answered,
					// so a report that got no reply is sent again even if unchanged.
					if (lastMonReport.equals(monReport)
							&& (monitorRespond != null || monitorResult != null)) {
						Logger.writeLog("ead", Logger.Info,
								"Monitor result is same as last time!");
						continue;
					}

					if (!monReport.isMonitorExcept())
						Logger.writeLog("ead", Logger.Info,
								"Monitor result is normal!");
					
					// A changed report found outside SS_PASSED ends the loop instead of being
					// sent.
					if (sessionState != EnumSecState.SS_PASSED) {
						Logger.writeLog("ead", Logger.Info,
								"no send monitor pakcage in state: "
										+ EnumSecState.toString(sessionState));
						break;
					}

					// Both replies are cleared and a fresh id taken so that only a reply to this
					// report ends the wait.
					monitorRespond = null;
					monitorResult = null;
					currentMsgID = getMsgID();
					Logger.writeLog("eadpkg",
							Logger.Info, "Send SEC_MONITOR_REPORT:\n"
									+ monReport.toXML());
					eadConnHandler.sendEadMessage(
							MessageType.SEC_MONITOR_REPORT, currentMsgID,
							monReport);

					// Up to four 5-second waits, resending with the same id after each silent one.
					for (int index = 0; index < 4
							&& bRunning; ++index) {
						for (int count = 0; count < 50
								&& bRunning; ++count) {
							Thread.sleep(100L);
							if (monitorRespond != null || monitorResult != null)
								break;
						}

						if (!bRunning || monitorRespond != null
								|| monitorResult != null)
							break;

						Logger.writeLog("eadpkg",
								Logger.Info, "Resend SEC_MONITOR_REPORT:\n"
										+ monReport.toXML());
						eadConnHandler.sendEadMessage(
								MessageType.SEC_MONITOR_REPORT, currentMsgID,
								monReport);
					}
					if (!bRunning)
						break;
				}
			} catch (InterruptedException ex) {
				Logger.writeLog("ead", Logger.Warn,
						"MonitorThread interrupted exception");
			}

			Logger.writeLog("ead", Logger.Info,
					"End Thread: MonitorThread");
		}
	}

	/**
	 * This class is for downline.
	 */
	public class OfflineingThread extends CommonThread {
		/**
		 * Minutes to wait before going offline.
		 */
		private int timeout = -1;

		public OfflineingThread() {
		}

		public OfflineingThread(int time) {
			timeout = time;
		}

		public void run() {
			Logger.writeLog("ead", Logger.Info,
					"Start Thread: OfflineingThread");

			this.bThreadRun = true;
			// Acts only when started in SS_OUTKICKING. It counts seconds and, if the state holds
			// and nothing stops it, sends ACTION_OFFLINE with the logout text.
			if (sessionState == EnumSecState.SS_OUTKICKING) {
				int count;
				for (count = 0; count < timeout * 60; count++) {
					FuncUtil.sleep(1000L);
					if (sessionState != EnumSecState.SS_OUTKICKING
							|| !this.bThreadRun) {
						break;
					}
				}

				if ((count >= timeout * 60) && this.bThreadRun) {
					String msgInfo = resource
							.getString(R.string.PAU_User_ActiveLogout);

					sendMessage(ActionConstants.ACTION_OFFLINE, msgInfo);
					NotifyMessage
							.getInstance()
							.setAuthInfoStr(
									getString(R.string.PUI_EndSecCheck));
					NotifyMessage.getInstance().setAuthInfoStr(
							getString(R.string.PAU_User_ActiveLogout));
				}

			}

			this.bThreadRun = false;
			Logger.writeLog("ead", Logger.Info,
					"End Thread: OfflineingThread");
		}
	}

	/**
	 * This class is used to interact with server timing.
	 */
	public class SecAuthStartProcessor implements Runnable {
		/**
		 * Same start and stop pattern as CheckListProcThread; isRunning reads only the flag.
		 */
		private boolean bRunning = false;
		private Thread thread = null;

		public boolean isRunning() {
			return bRunning;
		}

		public void start() {
			if (thread == null) {
				;
			} else if (bRunning) {
				return;
			}

			bRunning = true;
			thread = new Thread(this, "SecAuthStartThread");
			thread.start();

		}

		public void stop() {
			if (thread != null) {
				bRunning = false;
				thread.interrupt();
				try {
					thread.join();
				} catch (InterruptedException ex) {
					Logger.writeLog("ead", Logger.Warn,
							"SecAuthStartThread::stop: InterruptedException");
				}
				thread = null;
			}
		}
		
		/**
		 * Sends SEC_START and resends it until a new check list object appears, ending with a
		 * timeout message after four silent rounds.
		 */
		public void run() {
			Logger.writeLog("ead", Logger.Info,
					"Start Thread: SecAuthStartThread");

			// Nothing is sent unless initialize or an earlier step has left the session on.
			if (!isSessionOn()) {
				Logger.writeLog("ead", Logger.Info,
						"Session state is not on");
				Logger.writeLog("ead", Logger.Info,
						"End Thread: SecAuthStartThread");
				return;
			}

			// A list left from an earlier start does not answer this one.
			CheckList lastList = chkList;
			try {
				// A failed send ends the session with the disconnect text.
				if (!sendSecAuthSart()) {
					Logger.writeLog("ead", Logger.Info,
							"send ead security authentication start message failed!");
					
					String title = resource
							.getString(R.string.MUI_SecAuthFail);
					String msg = resource
							.getString(R.string.SAU_MsgDisconnectEadServer);
					String msgInfo = title + "\n" + msg;
					sendMessage(ActionConstants.ACTION_OFFLINE, msgInfo);
					NotifyMessage.getInstance().setAuthInfoStr(msgInfo);
					bRunning = false;
					return;
				}

				int index;
				// One send and up to four resends, each after 5 s without a new chkList, about 20
				// s in all. The resends keep currentMsgID, so the process thread still accepts a
				// late list.
				for (index = 0; index < 4 && bRunning; ++index) {
					int count = 0;
					while (count < 50
							&& bRunning) {
						Thread.sleep(100L);
						if (chkList != lastList)
							break;
						count += 1;
					}

					if (!bRunning || chkList != lastList)
						break;

					Logger.writeLog("eadpkg",
							Logger.Info, "Resend SEC_START:\n"
									+ secStartMsg.toXML());
					eadConnHandler.sendEadMessage(
							MessageType.SEC_START, currentMsgID,
							secStartMsg);
				}

				// After the fourth resend, with still no list, the UI gets ACTION_TIMEOUT.
				if (chkList == lastList && bRunning
						&& index >= 4) {
					Logger.writeLog("ead", Logger.Error,
							"receive checkList timeout");
					String title = resource
							.getString(R.string.MUI_SecAuthFail);
					String content = title
							+ "\n"
							+ resource
									.getString(R.string.SAU_MsgAbortOnlineReq);
					sendMessage(ActionConstants.ACTION_TIMEOUT, content);
					NotifyMessage.getInstance().setAuthInfoStr(content);
				}
			} catch (InterruptedException ex) {
				Logger.writeLog("ead", Logger.Warn,
						"SecAuthStartThread interrupted exception");
			}
			bRunning = false;
			Logger.writeLog("ead", Logger.Info,
					"End Thread: SecAuthStartThread");
		}

		/**
		 * Builds SEC_START from the Wi-Fi address and the client versions, moves the session to
		 * SS_START and sends it under a fresh currentMsgID.
		 */
		public boolean sendSecAuthSart() {
			secStartMsg = new SecAuthStart();

			secStartMsg.setUserName(userName);
			secStartMsg.setHwAddr(wifiInfo.getMacAddress());

			// Only a reauthentication with a known sequence id carries eventSeqID.
			if (isReauth == 2 && eventSeqID.length() > 0)
				secStartMsg.setEventSeqID(eventSeqID);

			secStartMsg.setIpAddr(CommonUtil.convertWifiIp(wifiInfo
					.getIpAddress()));
			secStartMsg.setIsReauth(isReauth);
			secStartMsg.setClientPort(clientPort);
			secStartMsg.setclientVersion(ClientVersion.getOldEadVersion());
			secStartMsg.clientDisVersion = ClientVersion.getNewEadVersion();
			// Capability flags: compression and only-WAV support on; ACL, DMA and WAN control off.
			secStartMsg.setIsIndependent(bDevIndepent);
			secStartMsg.setISupACL(false);
			secStartMsg.setIsSupDMA(false);
			secStartMsg.setISupWanControl(false);
			secStartMsg.setISupCmp(true);
			secStartMsg.setIsSupOnlyWAV(true);

			// The patch stamp is the constant "0".
			String patchStamp = "0";
			if (patchStamp != null && patchStamp.length() > 0)
				secStartMsg.setPatchStamp(patchStamp);

			secStartMsg.setHostname("");

			setSessionState(EnumSecState.SS_START);

			currentMsgID = getMsgID();
			Logger.writeLog("eadpkg", Logger.Info,
					"Send SEC_START:\n" + secStartMsg.toXML());
			if (eadConnHandler != null) {
				return eadConnHandler.sendEadMessage(
						MessageType.SEC_START, currentMsgID, secStartMsg);
			} else {
				Logger.writeLog("ead", Logger.Info,
						"Send SEC_START failed and socket is closed!");
				// With no socket it returns true, so run waits for a list that cannot arrive and
				// ends with the timeout message.
				return true;
			}
		}
	}

	/**
	 * This class is Remedy status enumerate.
	 */
	class EnumRemedyStatus {
		/**
		 * Codes passed to getStatusString; NONE and any unknown code display "---".
		 */
		public static final byte REMEDY_STATUS_NONE = 0;
		public static final byte REMEDY_STATUS_MANUAL = 1;
		public static final byte REMEDY_STATUS_AUTO = 2;
		public static final byte REMEDY_STATUS_SUCCESS = 3;
		public static final byte REMEDY_STATUS_FAIL = 4;
	}

	/**
	 * The service itself, passed as the Context to the check engines and scans.
	 */
	private Context mContext = this;
	/**
	 * UI handler for action codes. onStart sets it from PortalConnect, or getAuthService sets it,
	 * and sendMessage needs it.
	 */
	private Handler mHandler;
	/**
	 * Resources for all texts: onCreate sets the service's own, and binders may replace them.
	 */
	private Resources resource = null;
	private Handler pwdHandler;

	/**
	 * Every bind returns the same LocalBinder.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Gets the notification manager, the shared portal connection and the default resources before
	 * any start or bind uses them.
	 */
	@Override
	public void onCreate() {
		notifyMng = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		connect = PortalConnect.getConnect(this);
		this.resource = getResources();
	}

	/**
	 * Each start command either consumes a pending isPwdStart flag and starts nothing, or starts a
	 * reauthentication or a full authentication from the stored configuration. A full start sleeps
	 * three seconds on the calling thread, which for onStart is the main thread.
	 */
	@Override
	public void onStart(Intent intent, int startId) {

		if(connect.getCfgInfo().isPwdStart()){
			connect.getCfgInfo().setPwdStart(false);
		}else{
			User user = connect.getCfgInfo().getUser();
			String userName = user.getNameWithDomain();
			String pwd = user.getPassword();
			String proxyIp = connect.getCfgInfo().getEadAgentIp();
			int proxyPort = connect.getCfgInfo().getEadAgentPort();
			boolean reAuth = connect.getCfgInfo().isReAuth();
			
			// The portal's handler, when set, replaces mHandler so action codes reach it.
			if(connect.getHandler() != null)
				mHandler = connect.getHandler();
			if(reAuth)
				startReSecAuth();
			else
				startSecAuth(userName, pwd, proxyIp, proxyPort);
			
		}
		
		
		super.onStart(intent, startId);
	}

	/**
	 * Moves to SS_QUITING first so state-checking loops end, stops and joins each thread, then
	 * closes both sockets, ignoring close errors and dropping the references in every case. Unlike
	 * quitSecAuth it sends no offline message.
	 */
	@Override
	public void onDestroy() {
		setSessionState(EnumSecState.SS_QUITING);

		if (secStartThread != null)
			secStartThread.stop();
		if (checkListThread != null)
			checkListThread.stop();
		if (heartThread != null)
			heartThread.stop();
		if (offlineTimerThread != null)
			offlineTimerThread.stopThread();
		if (eadProcessThread != null)
			eadProcessThread.stopThread();
		if (wsmProccssThread != null)
			wsmProccssThread.stop();
		if (offlineThread != null)
			offlineThread.stopThread();
		if (isolateThread != null)
			isolateThread.stopThread();
		if (downCountThread != null)
			downCountThread.stop();
		if (monThread != null)
			monThread.stop();
		try {
			if (wsmConnHandler != null)
				wsmConnHandler.closeConnect();
		} catch (Exception exp) {
		} finally {
			wsmConnHandler = null;
		}
		try {
			if (eadConnHandler != null)
				eadConnHandler.closeConnect();
		} catch (Exception exp) {
		} finally {
			eadConnHandler = null;
		}
	}

	/**
	 * handle client ead proxy message, when server notify open http url.
	 */
	public void openUrl() {
		// Opens the server URL from the check list, if there is one. noAuth URLs are
		// Base64-decoded and trimmed; timeAuth URLs are built by FuncUtil.getOpenUrl from the user
		// id, share key and server time; any other type also passes the password.
		if (null != chkList.webURL) {
			// The user id drops everything from the first "@", so "user@domain" becomes "user"; a
			// null name gives "".
			String uid = "";
			if (null == userName) {
				uid = "";
			} else {
				if (userName.contains("@")) {
					int pos = userName.indexOf("@");
					uid = userName.substring(0, pos);
				} else
					uid = userName;
			}
			String url;
			if (chkList.webURL.getAuthType().equals("noAuth")) {
				url = chkList.webURL.getUrl();
				String oUrl = new String(Base64.decode(url.getBytes())).trim();
				url = oUrl;
			} else if (chkList.webURL.getAuthType().equals("timeAuth")) {
				url = FuncUtil.getOpenUrl(uid, chkList.shareKey,
						chkList.servTime, chkList.webURL.getUrl());
			} else {
				url = FuncUtil.getOpenUrl(uid, password, chkList.shareKey,
						chkList.servTime, chkList.webURL.getUrl());
			}
			openUrl(url);
		}
	}

	public void openUrl(String url) {
		Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// The intent names the stock browser first, and any browser where that one is missing.
		// FLAG_ACTIVITY_NEW_TASK is required because this is started from a Service.
		it.setClassName("com.android.browser",
				"com.android.browser.BrowserActivity");
		it.addCategory(Intent.CATEGORY_DEFAULT);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try {
			startActivity(it);
		} catch (ActivityNotFoundException e) {
			it.setComponent(null);
			startActivity(it);
		}
	}

	/**
	 * The thread handle WSM protocol process.
	 */
	class WSMProcessThread implements Runnable {
		/**
		 * Same flag pattern as the other threads, but start also opens a new WSM socket before
		 * each new thread.
		 */
		private boolean bRunning = false;
		private Thread thread = null;
		/**
		 * Daemon timer for the periodic AP report; run cancels the task when it ends.
		 */
		private Timer timer = new Timer(true);

		public boolean isRunning() {
			return thread == null ? false : bRunning;
		}

		/**
		 * Opens the WSM socket from the current Wi-Fi address to the server and port in the list's
		 * WSM config.
		 */
		private void initialization() {
			wsmConnHandler = new EadConnectionHandler();
			clientIp = CommonUtil.convertWifiIp(wifiInfo.getIpAddress());
			wsmConnHandler.createConnect(clientIp, clientPort,
					chkList.wsmConfig.getServerIp(),
					chkList.wsmConfig.getListenPort());
		}

		public void start() {
			// A running thread keeps its connection; only a new thread gets a new wsmConnHandler.
			if (thread == null) {
				;
			} else if (bRunning) {
				return;
			}
			initialization();

			bRunning = true;
			thread = new Thread(this, "WSMProcessThread");
			thread.start();
		}

		public void stop() {
			if (thread != null) {
				bRunning = false;
				thread.interrupt();
				try {
					thread.join();
				} catch (InterruptedException ex) {
					Logger.writeLog("ead", Logger.Warn,
							"WSMProcessThread::stop: InterruptedException");
				}
				thread = null;
			}
		}

		@Override
		public void run() {
			bRunning = true;
			Logger.writeLog("ead", Logger.Info,
					"Start Thread: WSMProcessThread");

			TimerTask reportTask = new WSMReportTask();
			// The first report goes out after 5 s, then every intervalTime seconds at a fixed
			// rate.
			timer.scheduleAtFixedRate(reportTask, 5000L,
					chkList.wsmConfig.getIntervalTime() * 1000L);

			wsmConnHandler.startReceiveThread();

			// The loop tests eadConnHandler, so it ends when quitSecAuth or onDestroy drop the EAD
			// socket, or on stop.
			while ((bRunning) && (eadConnHandler != null)) {
				byte[] pkg = null;
				pkg = wsmConnHandler.getMessage(500,
						TimeUnit.MILLISECONDS);
				if (pkg == null) {
					continue;
				}

				WSMPkgParser wsmParser = new WSMPkgParser();
				WSMPacket wsmPkg = wsmParser.parse(pkg, null);

				if (!bRunning)
					break;
				// Unparsable packets are skipped.
				if (wsmPkg == null || wsmPkg.getHeader() == null)
					continue;

				switch (wsmPkg.getHeader().getType()) {

				// A message command shows the mapped text as a toast only (what 3) and stores it
				// as the status text.
				case WSMConstants.CLINET_MSG_CMD:
					byte[] attrValue1 = wsmPkg
							.getAttribute(WSMConstants.TYPE_INFO_MESSAGE);
					// The info message is matched against the names getWSMMessage knows. Any other
					// content yields an empty message.
					String content1 = new String(attrValue1);
					String notifyMsg = getWSMMessage(content1);
					sendMessage(ActionConstants.ACTION_NONE, notifyMsg);

					Message msg = new Message();
					msg.what = 3;
					Bundle data = new Bundle();
					data.putString("MSGINFO", notifyMsg);
					msg.setData(data);
					notifyHandler.sendMessage(msg);

					NotifyMessage.getInstance().setAuthInfoStr(notifyMsg);

					break;

				// An offline command shows a notification and a toast (what 2), then tells the UI
				// to go offline.
				case WSMConstants.CLINET_OFFLINE_CMD:
					byte[] attrValue2 = wsmPkg
							.getAttribute(WSMConstants.TYPE_INFO_MESSAGE);
					String content2 = new String(attrValue2);
					String offlineMsg = getWSMMessage(content2);

					Message msg1 = new Message();
					msg1.what = 2;
					Bundle data1 = new Bundle();
					data1.putString("MSGINFO", offlineMsg);
					msg1.setData(data1);
					notifyHandler.sendMessage(msg1);

					sendMessage(ActionConstants.ACTION_OFFLINE, offlineMsg);

					break;

				default:
					break;
				}
			}
			reportTask.cancel();
		}
	}

	/**
	 * This task periodically reports scanned access points over the WSM
	 * protocol.
	 */
	class WSMReportTask extends TimerTask {
		/**
		 * Skips the report when Wi-Fi is off or the scan found no access point.
		 */
		@Override
		public void run() {
			if (!CommonUtil.isWifiEnable(EadAuthManager.this)) {
				return;
			}
			List<ScanAPInfo> apList = FuncUtil.scanAPInfo(mContext,
					chkList.wsmConfig.getScanNumber());
			// The AP count goes into the header as a byte.
			Integer apSize = apList.size();

			if (apSize > 0) {

				WSMPkgHeader header = new WSMPkgHeader(WSMConstants.VERSION,
						WSMConstants.WLAN_INFO_REPORT, apSize.byteValue());
				WSMPacket reportPkg = new WSMPacket(header);
				reportPkg.AddAttribute(WSMConstants.TYPE_REPORT_INTERVAL,
						CommonUtil.changByteIndex(CommonUtil
								.intToBytes(chkList.wsmConfig.getIntervalTime())));
				// The timestamp is the millisecond clock cut to its low 32 bits.
				reportPkg.AddAttribute(WSMConstants.TYPE_SAMPLE_TIMESTAMP,
						CommonUtil.changByteIndex(CommonUtil
								.intToBytes((int) System.currentTimeMillis())));
				String formatMac = wifiInfo.getMacAddress();
				ConnectionInfo connectionInfo = new ConnectionInfo(
						connect.getCfgInfo().getUser().getNameWithDomain(),
						formatMac);
				// The connection record is always the first container item, followed by one per
				// scanned AP.
				reportPkg.AddAttribute(WSMConstants.TYPE_CONTAINER_ITEM,
						connectionInfo.toTLVBytes());
				for (ScanAPInfo apInfo : apList) {
					reportPkg.AddAttribute(WSMConstants.TYPE_CONTAINER_ITEM,
							apInfo.toTLVBytes());
				}
				// The report is sent only while the WSM socket exists.
				if (wsmConnHandler != null) {
					wsmConnHandler.sendData(reportPkg.toBytes(),
							chkList.wsmConfig.getServerIp(),
							chkList.wsmConfig.getListenPort());
				}
			}
		}
	}

	/**
	 * Posts the text to notifyHandler as what 1: a status bar notification that opens
	 * NotifyActivity, plus a toast, shown on the main thread.
	 */
	protected void notifyUser(String notifyInfo) {
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putString("MSGINFO", notifyInfo);
		msg.setData(data);
		msg.what = 1;
		notifyHandler.sendMessage(msg);
	}

	/**
	 * Same with what 2: a notification that opens SecuAuthActivity, plus a toast.
	 */
	protected void notifyUserAuth(String notifyInfo) {
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putString("MSGINFO", notifyInfo);
		msg.setData(data);
		msg.what = 2;
		this.notifyHandler.sendMessage(msg);
	}

	/**
	 * Created with the service object, so it runs on the main thread's looper, and worker threads
	 * post here to show notifications and toasts. Code 1 is a general notice, 2 an authentication
	 * notice and 3 a toast only; other codes are ignored.
	 */
	private Handler notifyHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			String msgInfo = msg.getData().getString("MSGINFO");

			switch (msg.what) {
			case 1:
				showNotification(NotifyActivity.class, msgInfo);
				showToast(msgInfo);
				break;
			case 2:
				showNotificationAuth(SecuAuthActivity.class,msgInfo);
				showToast(msgInfo);
				break;
			case 3:
				showToast(msgInfo);

				break;
			}
		}

	};

	/**
	 * Also bound to the main thread: any message runs the Bluetooth check there, if a device
	 * checker exists.
	 */
	private Handler bluetoothCheckHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(androidChk != null)
				androidChk.BlueToothCheck();
		}

	};
	
	/**
	 * Shows a long toast with the text in the incoming message layout.
	 */
	protected void showToast(String msgInfo) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(
				R.layout.incoming_message_panel, null);

		TextView tv = (TextView) layout.findViewById(R.id.message);
		tv.setText(msgInfo);

		Toast toast = new Toast(EadAuthManager.this);
		toast.setView(layout);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

	// show notification in status bar
	protected void showNotification(String msgInfo) {

		showNotification(null, msgInfo);

	}

	/**
	 * Posts the app notification with the app name string id as its id, so each call replaces the
	 * previous one; a tap opens activityClass and clears it. The text is also stored as the
	 * current NotifyMessage message.
	 */
	protected void showNotification(Class<?> activityClass, String msgInfo) {

		// set the icon that will be shown in the status bar
		int icon = R.drawable.inodeicon;
		// Notification body/text from the parameter
		CharSequence text = msgInfo;
		// The time at which the notification will be posted to the status bar
		long time = System.currentTimeMillis();
		Notification notification = new Notification(icon, text, time);
		// Add any notification flags
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		// Set the notification title
		String title = resource.getString(R.string.app_name);
		// The intent that will fire when the user taps the notification in the
		// status bar
		Intent intent = new Intent(this, activityClass);

		PendingIntent taskIntent = PendingIntent.getActivity(this, 0, intent, 0);
		notification.setLatestEventInfo(this, title, text, taskIntent);

		// set latest notification.
		notifyMng.notify(R.string.app_name, notification);
		NotifyMessage notify = NotifyMessage.getInstance();
		notify.setMessage(msgInfo);
	}

	/**
	 * Same notification as showNotification, but the text is stored as the auth status string
	 * instead.
	 */
	protected void showNotificationAuth(Class<?> activityClass, String msgInfo) {

		// set the icon that will be shown in the status bar
		int icon = R.drawable.inodeicon;
		// Notification body/text from the parameter
		CharSequence text = msgInfo;
		// The time at which the notification will be posted to the status bar
		long time = System.currentTimeMillis();
		Notification notification = new Notification(icon, text, time);
		// Add any notification flags
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		// Set the notification title
		String title = resource.getString(R.string.app_name);
		// The intent that will fire when the user taps the notification in the
		// status bar
		Intent intent = new Intent(this, activityClass);

		PendingIntent taskIntent = PendingIntent.getActivity(this, 0, intent, 0);
		notification.setLatestEventInfo(this, title, text, taskIntent);

		// set latest notification.
		notifyMng.notify(R.string.app_name, notification);
		NotifyMessage.getInstance().setAuthInfoStr(msgInfo);
	}

	/**
	 * Sends an action code to mHandler, with any non-empty text under "AUTHMSG". Codes 0 to 4 are
	 * also stored as SEC_STATE, and mHandler must already be set.
	 */
	public void sendMessage(int cmd, String msgInfo) {

		if ((4 >= cmd) && (cmd >= 0)) {
			setSecState(cmd);
		}

		Message msg = new Message();
		msg.what = cmd;
		if (msgInfo != null && !"".equals(msgInfo)) {
			Bundle data = new Bundle();
			data.putString("AUTHMSG", msgInfo);
			msg.setData(data);
		}

		mHandler.sendMessage(msg);
	}

	// Binding objects
	private final IBinder mBinder = new LocalBinder();

	/**
	 * get pass item string.
	 * 
	 * @return
	 */
	private static String getPassString(Resources tempResource, int action) {
		// PASS and NON_CHECK show as passed, REMIND, ISOLATE and OFFLINE as not passed, and any
		// other code as not involved.
		String ret;
		if (action == ActionConstants.ACTION_PASS)
			ret = tempResource.getString(R.string.SUI_gszActionIsPassY);
		else if (action == ActionConstants.ACTION_REMIND)
			ret = tempResource.getString(R.string.SUI_gszActionIsPassN);
		else if (action == ActionConstants.ACTION_ISOLATE)
			ret = tempResource.getString(R.string.SUI_gszActionIsPassN);
		else if (action == ActionConstants.ACTION_OFFLINE)
			ret = tempResource.getString(R.string.SUI_gszActionIsPassN);
		else if (action == ActionConstants.ACTION_NON_CHECK)
			ret = tempResource.getString(R.string.SUI_gszActionIsPassY);
		else
			ret = tempResource.getString(R.string.SUI_gszActionNotInvolved);
		return ret;
	}

	/**
	 * get repair action string.
	 * 
	 * @return
	 */
	private static String getActionString(Resources tempResource, int action) {
		// PASS and unknown codes show "---"; the other actions show their action text.
		String ret;
		if (action == ActionConstants.ACTION_PASS)
			ret = "---";
		else if (action == ActionConstants.ACTION_REMIND)
			ret = tempResource.getString(R.string.SUI_gszActionREMIND);
		else if (action == ActionConstants.ACTION_ISOLATE)
			ret = tempResource
					.getString(R.string.SUI_gszActionISOLATE);
		else if (action == ActionConstants.ACTION_OFFLINE)
			ret = tempResource.getString(R.string.SUI_gszActionOFFLINE);
		else if (action == ActionConstants.ACTION_NON_CHECK)
			ret = tempResource.getString(R.string.SUI_gszActionNONCHECK);
		else
			ret = "---";
		return ret;
	}

	/**
	 * get repair status string.
	 * 
	 * @return
	 */
	private static String getStatusString(Resources tempResource, byte status) {
		// Unknown codes, including REMEDY_STATUS_NONE, show "---".
		String ret;
		switch (status) {
		case EnumRemedyStatus.REMEDY_STATUS_MANUAL:
			ret = tempResource.getString(R.string.SUI_gszStatusMANUAL);
			break;
		case EnumRemedyStatus.REMEDY_STATUS_AUTO:
			ret = tempResource.getString(R.string.SUI_gszStatusAUTO);
			break;
		case EnumRemedyStatus.REMEDY_STATUS_SUCCESS:
			ret = tempResource.getString(R.string.SUI_gszStatusSUCCESS);
			break;
		case EnumRemedyStatus.REMEDY_STATUS_FAIL:
			ret = tempResource.getString(R.string.SUI_gszStatusFAIL);
			break;
		default:
			ret = "---";
			break;
		}
		return ret;
	}
}
