package com.smart.player.client.socket;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.smart.player.client.been.ControlerServiceIp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Holds one shared connection for the process; a new instance is made only when the static instance
 * or its socket is null, so all callers share it.
 */
public class SocketConnectUtil implements Serializable{
	
	private static final String TAG = "SocketConnectUtil";
	private static final long serialVersionUID = 1L;
	private static SocketConnectUtil connect;
	private static final int SERVER_PORT = 9594;
	private Socket socket;
	private boolean dead = false;
	private BufferedReader in;
	private PrintWriter streamWriter;
	private Handler handler;
	
    private SocketConnectUtil(String serverIP, int port) throws Exception {  
        super();  
        socket = new Socket();
        SocketAddress socAddress = new InetSocketAddress(serverIP, port);     
        // Waits at most 5000 ms to connect; on timeout or refusal the constructor throws and no
        // reader thread is started.
        socket.connect(socAddress, 5000);
        this.dead = false;
    	in=getBufferedReader(); 
    	streamWriter=getPrintWriter();
    	// Starts the reader thread only after both streams exist, so receiveSocket never sees a
    	// null socket stream.
    	new Thread(){
    		public void run(){
    			receiveSocket();
    		};
    	}.start();
    }  
    
    /**
     * The handler must be a SocketProcesser, otherwise the cast throws; it also receives this
     * connection as its send target.
     */
    public void register(Handler mHander){
    	((SocketProcesser) mHander).setTarget(this);
    	this.handler = mHander;
    }
	
	public synchronized static SocketConnectUtil getSocketConnectUtil(Context mContext,String ip) throws Exception{
		// The reader thread sets socket to null when the peer closes, so the next call here
		// reconnects even though connect is still set.
		if(connect==null||connect.socket==null){
			connect = new SocketConnectUtil(ip, SERVER_PORT);
		}
		return connect;
	}

	/**
	 * Returns null rather than throwing when connecting fails, so callers must check the result.
	 */
	public synchronized static SocketConnectUtil getSocketConnectUtil(Context mContext){
		
		String SERVER_IP=ControlerServiceIp.getControlerServerIp(mContext);
		
		try {
			if(connect==null||connect.socket==null){
				connect = new SocketConnectUtil(SERVER_IP, SERVER_PORT);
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
    
    private SocketConnectUtil(int port) throws Exception {
        this("localhost", port);
    }
    
    /**
     * Leaves the static connect reference in place; a later getter call still returns this
     * instance until the reader thread clears socket.
     */
    public void disconnect() {
        try { 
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
        }catch(IOException e){
        	lodg("[disconnect]..............e=====>"+e.toString());
        	e.printStackTrace();
        }
    }
    
    /**
     * Returns false without sending when the socket is already closed, and false when the write or
     * the reconnect check fails.
     */
    public synchronized boolean sendSocket(Context mContext,JSONObject jsonObject){
        if(socket==null || socket.isClosed()){
        	return false;
        } else{
        	try {
				String cmd=String.valueOf(jsonObject);  
				streamWriter.println(cmd);
				if(streamWriter.checkError()){
					throw new IOException("write failed");
				}
				// Recreates the shared connection if the reader thread has already dropped the
				// socket.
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
    	SocketConnectUtil.getSocketConnectUtil(mContext);
    }

    /**
     * Takes the first whole JSON object off the front of what has been read, or returns null while
     * that message is still cut off where the input ends; malformed input throws.
     */
    static JSONObject nextMessage(StringBuilder pending) throws JSONException {
    	JSONTokener tokener = new JSONTokener(pending.toString());
    	JSONObject message;
    	try{
    		message = (JSONObject) tokener.nextValue();
    	}catch(JSONException e){
    		if(tokener.more()){
    			throw e;
    		}
    		return null;
    	}
    	// All that follows the object stays, line breaks included, for the next call.
    	StringBuilder rest = new StringBuilder();
    	while(tokener.more()){
    		rest.append(tokener.next());
    	}
    	pending.setLength(0);
    	pending.append(rest);
    	return message;
    }
    
    
    private void receiveSocket() {
		 JSONObject jsonObject = null;
        // Reads up to 10000 chars per call; a message split across reads waits for its rest, and
        // several messages in one read are each handled in turn.
        char[] line = new char[10000];
        StringBuilder pending = new StringBuilder();
        try{
        	in=getBufferedReader();
			while ((!dead)){
					int n =0;
					n = in.read(line);
				// A read of -1 means the peer closed the stream.
				if(n <= 0){
					break;
				}
					pending.append(line, 0, n);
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
					socket = null;
					lodg("[receiveSocket]......socket===>"+socket);
				}
			} catch (Exception e2) {
				lodg("[receiveSocket]......e1===>"+e2);
			}
        }
     }

     
     /**
      * Requires register to have been called first; with a null handler this throws on the reader
      * thread.
      */
     private void dispatchCmds(JSONObject cmd){
    	 Message msg = handler.obtainMessage();
    	 msg.obj = cmd;
    	 msg.sendToTarget();
     }

 	private static void lodg(String msg){
 		Log.d(TAG, msg);
 	}
}
