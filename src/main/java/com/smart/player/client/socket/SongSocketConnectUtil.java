/*
 * Keeps one shared socket connection to the song server on port 9596, reached through
 * getSocketConnectUtil, and feeds what it reads to the registered handler. The constructor
 * connects with a five second timeout, opens a reader and an auto-flushing writer, and starts a
 * thread running receiveSocket. That thread splits the input into JSON objects with
 * SocketConnectUtil.nextMessage and posts each one to the handler given by register, which must be
 * a SongSocketProcesser. Once the thread ends or disconnect runs, the next getSocketConnectUtil
 * call opens a fresh connection.
 */
package com.smart.player.client.socket;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.smart.player.client.been.SongServiceIp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import org.json.JSONObject;

public class SongSocketConnectUtil {
	
	private static final String TAG = "SocketConnectUtil";
	private static SongSocketConnectUtil connect;
	private static final int SERVER_PORT = 9596;
	private Socket socket;
	private boolean dead = false;
	private BufferedReader in;
	private PrintWriter streamWriter;
	private Handler handler;
	
    /**
     * A failed or timed-out connect throws out of the constructor, so neither an instance nor a
     * reader thread is created.
     */
    private SongSocketConnectUtil(String serverIP, int port) throws Exception {  
        socket = new Socket();
        SocketAddress socAddress = new InetSocketAddress(serverIP, port);     
        socket.connect(socAddress, 5000);
        this.dead = false;
    	in=getBufferedReader(); 
    	streamWriter=getPrintWriter();
    	new Thread(){
    		public void run(){
    			receiveSocket();
    		};
    	}.start();
    }  
    
    public void register(Handler mHander){
    	((SongSocketProcesser) mHander).setTarget(this);
    	this.handler = mHander;
    }
	
	/**
	 * Unlike the overload below, connection errors reach the caller.
	 */
	public synchronized static SongSocketConnectUtil getSocketConnectUtil(Context mContext,String ip) throws Exception{
		if(connect==null||connect.socket==null){
			connect = new SongSocketConnectUtil(ip, SERVER_PORT);
		}
		return connect;
	}

	/**
	 * Reads the server address from SongServiceIp and returns null when the connection cannot be
	 * made.
	 */
	public synchronized static SongSocketConnectUtil getSocketConnectUtil(Context mContext){
		String SERVER_IP=SongServiceIp.getSongServerIp(mContext);
		try {
			if(connect==null||connect.socket==null){
				connect = new SongSocketConnectUtil(SERVER_IP, SERVER_PORT);
			}
		} catch (Exception e) {
			connect=null;
			lodg("[SocketConnectUtil].....e===>"+e.toString());
		}
		return connect;
	}
	
	
	public BufferedReader getBufferedReader()throws IOException{
	   return new BufferedReader(new InputStreamReader(socket.getInputStream()));
	}
	
	public PrintWriter getPrintWriter()throws IOException{
		return new PrintWriter(socket.getOutputStream(),true);
	}
	
	public boolean isClosed(){
	   return socket == null || socket.isClosed();
	}
    
    private SongSocketConnectUtil(int port) throws Exception {
        this("localhost", port);
    }
    
    public void disconnect() {
        try { 
        	// Setting dead only stops the read loop after its current read returns; closing the
        	// socket below is what ends a blocked read.
        	this.dead = true;
        	if (in != null) {
            	lodg("[disconnect] close in");
        		in = null;
        	}
            if(streamWriter!=null){
            	streamWriter.close();
            	streamWriter=null;
            }
            this.handler = null;
        	if(socket!=null && !socket.isClosed()){
        		socket.close();
        	}
        	// Clearing the static instance makes the next getSocketConnectUtil call connect again.
        	connect = null;
        }catch(IOException e){
        	lodg("[disconnect]..............e=====>"+e.toString());
        	e.printStackTrace();
        }
    }
    
    /**
     * Reports false without sending when the socket is closed, and false when writing or
     * reconnecting fails.
     */
    public synchronized boolean sendSocket(Context mContext,JSONObject jsonObject){
        if(socket==null || socket.isClosed()){
        	return false;
        } else{
        	try {
				String cmd=String.valueOf(jsonObject);  
				// The writer flushes on println and swallows IOExceptions, so checkError is the
				// only way to see a failed write.
				streamWriter.println(cmd);
				if(streamWriter.checkError()){
					throw new IOException("write failed");
				}
				// Rebuilds the shared connection only if it is gone; this socket itself is not
				// tested.
				checkSocket(mContext);
			} catch (Exception e) {
				try {
					socket.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				lodg("send socket accur error,e="+e.getMessage());
				return false;
			}
        }
        return true;
	}
    
    
    
    
    private void checkSocket(Context mContext) throws Exception{
    	SongSocketConnectUtil.getSocketConnectUtil(mContext);
    }
    
    
    private void receiveSocket() {
		 JSONObject jsonObject = null;
        // A read of up to 10000 chars may hold part of a message or several messages: each whole
        // JSON object is handled in turn and the rest waits for the next read.
        char[] line = new char[10000];
        StringBuilder pending = new StringBuilder();
        try{
        	in=getBufferedReader();
			while ((!dead)){
					int n =0;
					// read returns -1 when the server closes the stream, and that ends the loop.
					n = in.read(line);
				if(n <= 0){
					break;
				}
					pending.append(line, 0, n);
					// For example, a read giving {"a":1}{"b" dispatches the first object and
					// leaves {"b" in pending until the next read completes it.
					while((jsonObject = SocketConnectUtil.nextMessage(pending)) != null){
						dispatchCmds(jsonObject);
					}
			}
        }catch(Exception e){
        	lodg("[receiveSocket]....e===>"+e);
        }finally{
			try {
				if (in != null) {
					in.close();
					in = null;
				}
				if (socket != null) {
					socket.close();
					// A null socket tells getSocketConnectUtil to build a new connection.
					socket = null;
					lodg("[receiveSocket]......socket===>"+socket);
				}
			} catch (Exception e2) {
				lodg("[receiveSocket]......e1===>"+e2);
			}
        }
     }

     
     private void dispatchCmds(JSONObject cmd){
    	 // The message is handled on the registered handler's thread; register must have run
    	 // before the first message arrives.
    	 Message msg = handler.obtainMessage();
    	 msg.obj = cmd;
    	 msg.sendToTarget();
     }

 	private static void lodg(String msg){
 		Log.d(TAG, msg);
 	}
}
