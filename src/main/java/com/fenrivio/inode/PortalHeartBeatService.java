/*
 * Keeps a portal session alive with a handshake heartbeat and runs an hourly log cleanup. Each
 * start reopens the UDP connection to the configured portal address and restarts two threads.
 * HeartbeatThread sends handshakes and tracks elapsed time through a send flag. ReceiveThread
 * keeps calling receiveData, which clears that flag when a handshake reply arrives. A timeout
 * posts to offlineHandler, while a closed socket or PortalException code 3 stops both threads and
 * logs out; the static heartBeatStart flag tells other code whether a heartbeat loop is running.
 */
package com.fenrivio.inode;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.fenrivio.inode.common.CommonThread;
import com.fenrivio.inode.common.CommonUtil;
import com.fenrivio.inode.common.Logger;
import com.fenrivio.inode.database.dao.DBManagerAdapter;
import com.fenrivio.inode.entity.NotifyMessage;
import com.fenrivio.inode.entity.PortalConfigInfo;
import com.fenrivio.inode.portal.PortalConnect;
import com.fenrivio.inode.portal.PortalConnectionHandler;
import com.fenrivio.inode.portal.PortalConstants;
import com.fenrivio.inode.portal.PortalException;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class PortalHeartBeatService extends Service 
{
	private HeartbeatThread heartBeatThread;
	
	private ReceiveThread receiveThread;
	
	// Runs the periodic log cleanup
	private Timer timer = new Timer(true);
	private DBManagerAdapter dbmAdapter;
	
	private PortalConnectionHandler udpConn = new PortalConnectionHandler();
	
	private PortalConfigInfo cfgInfo;
	
	private PortalConnect connect;
	
	/**
	 * Static so isHeartBeatStart can be read without a service instance; it is set true when
	 * HeartbeatThread begins and false when it ends or when receiveData logs out.
	 */
	private static boolean heartBeatStart = false;
	
	/**
	 * A Handler built with no Looper binds to the thread that creates the service, so a timeout
	 * message from the heartbeat thread makes CommonUtil.offline run there rather than on the
	 * heartbeat thread.
	 */
	private Handler offlineHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			CommonUtil.offline(PortalHeartBeatService.this);
		}
	};
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}
	
	public void onCreate()
	{
		connect = PortalConnect.getConnect(this.getBaseContext());
		cfgInfo = connect.getCfgInfo();
		heartBeatThread = new HeartbeatThread();
		receiveThread = new ReceiveThread();
		
		super.onCreate();
        TimerTask reportTask = new LogDeleteTask();
        // The first run is immediate, then every 1 * 60 * 60 * 1000 = 3,600,000 ms, one hour. The
        // Timer is a daemon, and onDestroy cancels it.
        timer.scheduleAtFixedRate(reportTask, 0, 1 * 60 * 60 * 1000);
	}
	
	public void onDestroy()
	{
		stopHeartbeatThread();
		udpConn.closeConnect();
		timer.cancel();
		super.onDestroy();
	}
	
	public void onStart(Intent intent, int startId) 
	{
		// Each start closes and reopens the connection and then stops and restarts the threads, so
		// a repeated start begins a fresh session rather than adding threads.
		udpConn.closeConnect();
		udpConn.createConnect(cfgInfo.getPortalIp(), cfgInfo.getPortalPort());
		stopHeartbeatThread();
		startHeartbeatThread();
		super.onStart(intent, startId);
	}
    
	/**
	 * Fresh thread objects are needed because a Java Thread can be started only once. The
	 * connection's receiving starts before either thread runs.
	 */
	public void startHeartbeatThread() 
	{
		heartBeatThread = new HeartbeatThread();
		receiveThread = new ReceiveThread();

		udpConn.startReceiveThread();

		heartBeatThread.start();
		receiveThread.start();
	}
	
	/**
	 * The null checks make calls after the first do nothing. onStart, onDestroy and both logout
	 * paths in receiveData call this. The connection's receiving is stopped only when a
	 * ReceiveThread existed.
	 */
	public void stopHeartbeatThread() 
	{
		if (heartBeatThread != null) 
		{
			heartBeatThread.stopThread();
			heartBeatThread = null;
		}
		if (receiveThread != null) 
		{
			receiveThread.stopThread();
			udpConn.stopReceiveThread();
			receiveThread = null;
		}
	}
	
	/**
	 * A handshake reply clears the send flag, so HeartbeatThread stops resending and waits for the
	 * next interval. Any exception other than PortalException is only logged, and the calling loop
	 * tries again.
	 */
	private void receiveData()
	{
		try 
		{
			/**
			 * A handshake reply was received: reset the heartbeat send flag
			 */
			if (connect.receiveHandshakeData()) 
			{
				heartBeatThread.setHeartbeatFlag(0);
			}
			/**
			 * The socket has been closed: log out
			 */
			else if(!connect.getUdpConn().isSocketEnable())
			{
				stopHeartbeatThread();
				connect.onLogout();
				NotifyMessage.getInstance().setAuthInfoStr(getString(R.string.PAU_User_ActiveLogout));
				heartBeatStart = false;
			}
		}
		catch (PortalException pe)
		{
			// Code 3 gets the same logout sequence as a closed socket; other codes are ignored.
			if(pe.getErrorCode() == 3)
			{
				stopHeartbeatThread();
				connect.onLogout();
				NotifyMessage.getInstance().setAuthInfoStr(getString(R.string.PAU_User_ActiveLogout));
				heartBeatStart = false;
			}
		}
		catch (Exception e)
		{
			Logger.writeLog("portal", Logger.Error, "An error occured while receiving heartbeat.");
		}
	}

	public static boolean isHeartBeatStart()
	{
		return heartBeatStart;
	}
	
	/**
	 * heartSendFlag is 1 while a handshake waits for its reply and 0 once the reply arrives. The
	 * whole seconds elapsed since lastHeartbeatSentTimestamp decide whether to resend, send the
	 * next heartbeat or go offline.
	 */
	public class HeartbeatThread extends CommonThread
	{
        private long lastHeartbeatSentTimestamp = 0;

        private int heartSendFlag = 0;
        
        public void setHeartbeatFlag(int heartbeatFlag)
        {
        	heartSendFlag = heartbeatFlag;
        }
        
        public void run()
        {
            bThreadRun = true;
            heartBeatStart = true;

            Logger.writeLog("portal", Logger.Info, "Start Thread: HeartbeatThread");

            if (connect.sendHandShake())
            {
            	heartSendFlag = 1;
            }
            else
            {
                Logger.writeLog("portal", Logger.Error, "HeartbeatThread:sendHandShake failed!");
                heartSendFlag = 0;
            }
            
            // Set even when the first handshake fails, so the timeout window counts from here in
            // either case.
            lastHeartbeatSentTimestamp = System.currentTimeMillis();

            while (bThreadRun)
            {
                try
                {
                    Thread.sleep(1000);
                }
                catch (InterruptedException ex)
                {
                    // Ignore
                }

                long now = System.currentTimeMillis();
                long timeInteval = (now - lastHeartbeatSentTimestamp)/1000;
                
                // An interval of 0 disables the heartbeat, and the check below then breaks out.
                if (cfgInfo.getHandshakeInterval() == 0)
                {
                    bThreadRun = false;
                }
                // Any connection state other than online also ends the thread quietly, without
                // going offline.
                if ((cfgInfo.getConnState() != PortalConstants.CO_ONLINE || !bThreadRun))
                {
                    Logger.writeLog("portal", Logger.Info, "HeartbeatThread out: the connection is not online or handshakeInterval is 0");
                    break;
                }

                // Reply received: once the interval has passed, send on a multiple of five
                // seconds. Example with interval 30 and timeout 60: a reply at 3 s clears the
                // flag, and the next handshake goes at 30 s and resets the timestamp.
                if (0 == heartSendFlag)
                {
                    if (timeInteval < cfgInfo.getHandshakeTimeOut())
                    {
                        if ((timeInteval >= cfgInfo.getHandshakeInterval()) &&
                                (timeInteval % 5 == 0))
                        {
                            if (connect.sendHandShake())
                            {
                                Logger.writeLog("portal", Logger.Info, "send handshake successfully!");
                                lastHeartbeatSentTimestamp = System.currentTimeMillis();
                                heartSendFlag = 1;
                            }
                            else
                            {
                                heartSendFlag = 0;
                            }
                        }
                    }
                    else // timeInteval >= cfgInfo.getHandshakeTimeOut()
                    {
                        Logger.writeLog("portal", Logger.Info, "send heartBeat pkt failed. timeout, offline. handshake timeout is\uff1a"+cfgInfo.getHandshakeTimeOut());
                        Message msg = new Message();
                        offlineHandler.sendMessage(msg);
                        NotifyMessage.getInstance().setAuthInfoStr(getString(R.string.SAU_MsgAbortOnlineReq));
                        bThreadRun = false;
                        break;
                    }
                }
                else if (1 == heartSendFlag)
                {
                    if (timeInteval < cfgInfo.getHandshakeTimeOut())
                    {
                        if (timeInteval > 0 && timeInteval % 5 == 0)
                        {
                            Logger.writeLog("portal", Logger.Info, "send handshake");
                            connect.sendHandShake();
                        }
                    }
                    else // timeInteval >= cfgInfo.getHandshakeTimeOut()
                    {
                        Logger.writeLog("portal", Logger.Error, "No heartBeat response pkt received, timeout, offline");
                        Message msg = new Message();
                        offlineHandler.sendMessage(msg);
                        NotifyMessage.getInstance().setAuthInfoStr(getString(R.string.SAU_MsgAbortOnlineReq));
                        bThreadRun = false;
                        break;
                    }
                }
            }

            // Every exit path reaches here, so heartBeatStart is false whenever the loop has
            // ended.
            bThreadRun = false;
            heartBeatStart = false;
            Logger.writeLog("portal", Logger.Info, "End Thread: HeartbeatThread");
        }
    }
	
	public class ReceiveThread extends CommonThread
	{
		public void run()
		{
			bThreadRun = true;
			Logger.writeLog("portal", Logger.Info, "Start Thread: ReceiveThread");
			while (bThreadRun) 
			{
				receiveData();
			}
			bThreadRun = false;
			Logger.writeLog("portal", Logger.Info, "End Thread: ReceiveThread");
		}
	}
	
	/**
     * Deletes log files older than the configured storage time.
     */
    class LogDeleteTask extends TimerTask
    {
		@Override
		public void run() 
		{
			// A new adapter is opened and closed on each run and stored in the service field.
			dbmAdapter = new DBManagerAdapter(PortalHeartBeatService.this);
			dbmAdapter.open();
			// The cast requires LOG_STORE_TIME to be stored as an Integer. The value is the day
			// count passed to Logger.delLogFile for CommonUtil.LOG_DIR.
			int day = (Integer)dbmAdapter.getParameterValue("LOG_STORE_TIME");
			Logger.delLogFile(new File(CommonUtil.LOG_DIR),day);
			dbmAdapter.close();
		}
    	
    }
}
