/*
 * Wraps one DatagramSocket for sending datagrams and for receiving them either directly or through
 * a background thread. createConnect must succeed first, since it binds the socket that sendData,
 * receiveData, getLocalIp and the receive thread all share. Once startReceiveThread runs,
 * ReceiveDataThread copies each datagram into a bounded queue that callers drain with getMessage,
 * while receiveData reads the socket in the caller's own thread. closeConnect stops the thread,
 * closes the socket and empties the queue.
 */
package com.fenrivio.inode.common;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.PortUnreachableException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.channels.IllegalBlockingModeException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * UDP 报文处理核心类
 */
public class UDPConnection {
	
	/** 数据接收线程，该线程负责包括连接数据的接收 */
	private ReceiveDataThread receiveThread;
	
	/** UDP Port */
	private int localPort;
	
	/** 用来接收UDP报文 */
	private BlockingQueue<byte[]> servPacketQueue;
	
	/** 默认缓存大小 */
	private final static int MAX_BUFFER_LEN = 65535;
	
	/** 5秒钟收不到下级协议返回，则认为接收超时 */
	private final static int RECEIVE_TIMEOUT_LEN = 5000;
	
	/** UDP SOCKET */
	private DatagramSocket udpSocket = null;
	
	/** 记录日志 */
	protected String logFilename;
	
	/**
	 * Constructor
	 */
	public UDPConnection(){
		receiveThread = new ReceiveDataThread();
		localPort = 0;
		// Capacity 500: when full, the receive thread's offer drops new datagrams instead of
		// blocking.
		servPacketQueue = new LinkedBlockingQueue<byte[]>(500);
		udpSocket = null;
		logFilename = "udpConnection";
	}
	
	/**
	 * 接收线程是否运行
	 */
	public boolean recvThreadRunning(){
		return receiveThread.isRunning();
	}
	
	/** 开始消息接收线程运行 */
	public void startReceiveThread(){
		receiveThread.start();
	}
	
	/** 停止消息接收线程运行 */
	public void stopReceiveThread(){
		receiveThread.stopThread();
	}
	
	/** 获取local ip */
	public String getLocalIp(){
		// Requires a successful createConnect.
		return udpSocket.getLocalAddress().getHostAddress();
	}
	
	/**
	 * 创建本地UDP通信SOCKET
	 * @param port 本地端口（接收数据时用）
	 * @return UDP套接字是否创建成功
	 */
	public boolean createConnect(String addr, int port, int bindNum) {
		localPort = port;
		// Values below 1 are raised to 1, so at least one bind is attempted.
		if(bindNum < 1){
			bindNum = 1;
		}
		int count = 0;
		// Each failed bind moves to the next port: port 5000 with bindNum 3 tries 5000, 5001 and
		// 5002, and on success localPort holds the port actually bound.
		for(count = 0; count < bindNum; count++){
			try {
				InetSocketAddress localAddr = new InetSocketAddress(addr, localPort);
				udpSocket = new DatagramSocket(localAddr);
				break;
			} catch (SocketException e) {
				Logger.writeLog(logFilename, Logger.Warn, "SocketException happen");
				localPort++;
			}
		}
		// count reaches bindNum only when every attempt failed, leaving localPort at port +
		// bindNum.
		if(count >= bindNum){
			Logger.writeLog(logFilename, Logger.Error, "bind number is " + count);
			return false;
		}

		return true;
	}
	
	/**
	 * 创建本地UDP通信SOCKET,bind num 为1
	 * @param port 本地端口（接收数据时用）
	 * @return UDP套接字是否创建成功
	 */
	public boolean createConnect(String addr, int port){
		// Makes a single bind attempt on exactly the given port.
		return createConnect(addr, port, 1);
	}
	
	/**
	 * 关闭本地UDP通信SOCKET
	 */
	public void closeConnect() {
		// 停止接收线程
		if (receiveThread != null) {
			// The thread is stopped before the socket closes; closing makes a receive blocked in
			// the thread throw, so it reaches its flag check without waiting out the timeout.
			receiveThread.stopThread();
		}

		// 关闭SOCKET
		if (udpSocket != null) {
			udpSocket.close();
		}
		
		// 清空接收队列
		servPacketQueue.clear();
	}
	
	
	/**
	 * 发送数据
	 * 
	 * @param sendData 要发送的数据
	 * @param addr 目标地址
	 * @param port 目标端口
	 */
	public boolean sendData(byte[] sendData, String addr, int port) {
		if (udpSocket == null) {
			Logger.writeLog(logFilename, Logger.Error, "not create udp connect");
			return false;
		}
		
		// Empty arrays are rejected before any lookup; the address is resolved again on every
		// call.
		if (sendData.length == 0) {
			Logger.writeLog(logFilename, Logger.Error, "send data length is 0");
			return false;
		}
		
		// 发送数据
		try {
			InetAddress remoteIP = InetAddress.getByName(addr);
			DatagramPacket outputPacket = new DatagramPacket(sendData,sendData.length,remoteIP, port);
			udpSocket.send(outputPacket);
		} catch (UnknownHostException e) {
			Logger.writeLog(logFilename, Logger.Error, "sendData:UnknownHostException happen");
			return false;
		} catch (IOException e) {
			Logger.writeLog(logFilename, Logger.Error, "sendData:IOException happen");
			return false;
		}
		
		return true;
	}
	
	/**
	 * 从接收队列中获取数据
	 */
	public byte[] getMessage(int timeout, TimeUnit timeUnit){
		byte[] message = null;
		
		// 从队列中取数据
		try{
			// Returns null both when nothing arrives within the timeout and when the wait is
			// interrupted.
			message = servPacketQueue.poll(timeout, timeUnit);
		}catch(InterruptedException e){
			Logger.writeLog(logFilename, Logger.Warn, "fail to get message.");
		}
		
		return message;
	}
	
	/**
	 * 同步接收数据
	 * <p>
	 * @param timeout 超时时间
	 * 
	 * @return 下级协议单元的返回
	 */
	public byte[] receiveData(int timeout){
		Logger.writeLog(logFilename, Logger.Info, "start receive data");
		
		if (udpSocket == null) {
			Logger.writeLog(logFilename, Logger.Error, "Socket is invalid");
			return new byte[0];
		}
		
		try {
			// SO_TIMEOUT belongs to the socket shared with the receive thread, so this also
			// changes how long that thread waits, and a datagram goes to whichever receive call
			// gets it first; 0 waits indefinitely.
			udpSocket.setSoTimeout(timeout);
		} catch (SocketException e) {
			Logger.writeLog(logFilename, Logger.Warn, "SocketException happen");
			return new byte[0];
		}
		
		// 接收下级协议单元的返回数据
		try {
			DatagramPacket receivePacket = new DatagramPacket(new byte[MAX_BUFFER_LEN],MAX_BUFFER_LEN);
		    udpSocket.receive(receivePacket);
		    
		    // Only getLength bytes are copied out of the 65535-byte buffer.
		    byte[] receiveData = new byte[receivePacket.getLength()];
		    System.arraycopy(receivePacket.getData(), 0, receiveData, 0, receivePacket.getLength());
		    
			return receiveData;
			
		} catch (SocketTimeoutException ex) {
			// A timeout returns an empty array without logging; an empty datagram also yields an
			// empty array, so callers cannot tell them apart.
			return new byte[0];
		} catch (PortUnreachableException ex) {
			Logger.writeLog(logFilename, Logger.Warn, "PortUnreachableException happen");
			return new byte[0];
			
		}catch (IllegalBlockingModeException ex) {
			Logger.writeLog(logFilename, Logger.Warn, "IllegalBlockingModeException happen");
			return new byte[0];
		
		}catch (IOException ex) {
			Logger.writeLog(logFilename, Logger.Warn, "IOException happen");
			return new byte[0];
		}
	}
	

	/**
	 * True once any socket was created; closeConnect does not reset the field, so this stays true
	 * after closing.
	 */
	public boolean isSocketEnable() {
		return (udpSocket != null);
	}


	/** 数据接收线发器 */
	public class ReceiveDataThread extends CommonThread{
		/**
		 * Loops reading the shared socket until bThreadRun is cleared, queueing each datagram for
		 * getMessage.
		 */
		@Override
		public void run() {
			Logger.writeLog(logFilename, Logger.Info, "Start Thread:ReceiveDataThread");
			
			this.bThreadRun = true;
			
			// Without a socket the thread ends at once, so createConnect must run before
			// startReceiveThread.
			if(udpSocket == null){
				return;
			}
			
			// 读取超时，五秒钟
			try {
				// The 5-second timeout wakes receive regularly so the loop re-checks bThreadRun;
				// if setting it fails, the loop runs with the socket's current timeout.
				udpSocket.setSoTimeout(RECEIVE_TIMEOUT_LEN);
			} catch (IOException e) {
				Logger.writeLog(logFilename, Logger.Error,"IOException: " + e.getMessage());
			}
			
			// 处理接收到的数据
			while (bThreadRun) {
				try {
					// 接受数据
					DatagramPacket receivePacket = new DatagramPacket(new byte[MAX_BUFFER_LEN],MAX_BUFFER_LEN);
					udpSocket.receive(receivePacket);
					
					// 等待中，判断是否已经停止接收线程，如果已经停止，则退出线程
					if (!bThreadRun) {
						break;
					}
					
					byte[] receiveData = new byte[receivePacket.getLength()];
				    System.arraycopy(receivePacket.getData(), 0, receiveData, 0, receivePacket.getLength());
					// offer returns false when the queue holds 500 entries; the result is ignored,
					// so that datagram is lost.
					servPacketQueue.offer(receiveData);
					
				} catch (IOException ex) {
					// Timeouts and errors from a closed socket are IOExceptions, so the loop
					// simply retries and checks the flag again.
					continue;
				}
			}
			 
			Logger.writeLog(logFilename, Logger.Info, "End Thread:ReceiveDataThread");
		}
	}
}
