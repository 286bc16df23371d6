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

/**
 * Same scheme as the application connection but on port 9598 minus one, 9597, with its own static
 * instance.
 */
public class MovieSocketConnectUtil {

	private static final String TAG = "MovieSocketConnectUtil";

	private Socket socket;
	private static MovieSocketConnectUtil connect;
	private BufferedReader in;
	private PrintWriter streamWriter;
	private Handler handler;

	private boolean dead = false;

	private static final int SERVER_PORT = 9597;

	private MovieSocketConnectUtil(String serverIP, int port) throws Exception {

		socket = new Socket();
		SocketAddress socAddress = new InetSocketAddress(serverIP, port);
		socket.connect(socAddress, 5000);
		dead = false;
		in = getBufferedReader();
		streamWriter = getPrintWriter();
		new Thread() {
			public void run() {
				receiveSocket();
			}

		}.start();
	}

	/**
	 * The handler must be a MovieSocketProcesser, or the cast throws ClassCastException.
	 */
	public void register(Handler mHander) {
		((MovieSocketProcesser) mHander).setTarget(this);
		this.handler = mHander;
	}

	public synchronized static MovieSocketConnectUtil getSocketConnectUtil(
			Context mContext, String ip) throws Exception {
		// A null socket means the reader thread has ended, so a new connection is made.
		if (null == connect || null == connect.socket) {
			connect = new MovieSocketConnectUtil(ip, SERVER_PORT);
		}
		return connect;
	}

	public synchronized static MovieSocketConnectUtil getSocketConnectUtil(
			Context mContext) {
		// Reads the address from SongServiceIp; on failure it logs and returns null.
		String SERVER_IP = SongServiceIp.getSongServerIp(mContext);
		try {
			if (null == connect || null == connect.socket) {
				connect = new MovieSocketConnectUtil(SERVER_IP, SERVER_PORT);
			}
		} catch (Exception e) {
			connect = null;
			lodg("[SocketConnectUtil].....e===>" + e.toString());
		}

		return connect;
	}

	/**
	 * get in
	 * 
	 * @return
	 */
	public BufferedReader getBufferedReader() throws IOException {
		return new BufferedReader(new InputStreamReader(
				socket.getInputStream()));
	}

	/**
	 * get output stream
	 * 
	 * @return
	 * @throws IOException
	 */
	public PrintWriter getPrintWriter() throws IOException {
		return new PrintWriter(socket.getOutputStream(), true);
	}

	/**
	 * isClosed
	 * 
	 * @return
	 */
	public boolean isClosed() {
		if (null == socket || socket.isClosed()) {
			return true;
		}
		return false;
	}

	private MovieSocketConnectUtil(int port) throws Exception {
		this("localhost", port);
	}

	/**
	 * close
	 */
	public void disconnect() {
		try {
			dead = true;
			if (null != in) {
				lodg("[disconnect] close in");
				in = null;
			}
			if (null != streamWriter) {
				streamWriter.close();
				streamWriter = null;
			}
			handler = null;
			// Clears the static instance so the next factory call reconnects.
			connect = null;
			if (null != socket && !socket.isClosed()) {
				socket.close();
			}
		} catch (IOException e) {
			lodg("[disconnect]..............e=====>" + e.toString());
			e.printStackTrace();
		}

	}

	/** send message to server */
	public synchronized boolean sendSocket(Context mContext,
			JSONObject jsonObject) {
		// With no open socket it sends nothing and reports false.
		if (null != socket && !socket.isClosed()) {
			try {
				String cmd = String.valueOf(jsonObject);
				streamWriter.println(cmd);
				if (streamWriter.checkError()) {
					throw new IOException("write failed");
				}
				checkSocket(mContext);
			} catch (Exception e) {
				try {
					socket.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				lodg("send socket accur error,e=" + e.getMessage());
				return false;
			}
			return true;
		}
		return false;
	}

	private void checkSocket(Context mContext) throws Exception {
		getSocketConnectUtil(mContext);
	}

	/** reads JSON commands from the server and hands them to the handler until the stream ends */
	private void receiveSocket() {
		try {
			// A read of up to 10000 chars may hold part of a message or several messages: each
			// whole JSON object is handled in turn and the rest waits for the next read.
			char[] line = new char[10000];
			StringBuilder pending = new StringBuilder();
			in = getBufferedReader();
			while (!dead) {
				int n = in.read(line);
				if (n <= 0) {
					break;
				}
				pending.append(line, 0, n);
				JSONObject jsonObject;
				while ((jsonObject = SocketConnectUtil.nextMessage(pending)) != null) {
					dispatchCmds(jsonObject);
				}

			}

		} catch (Exception e) {
			lodg("[receiveSocket]....e===>" + e);
		} finally {
			try {
				if (in != null) {
					in.close();
					in = null;
				}

				// Nulling this connection's socket lets the factory reconnect later.
				if (socket != null) {
					socket.close();
					socket = null;
					lodg("[receiveSocket]......socket===>" + socket);
				}
			} catch (Exception e) {
				lodg("[receiveSocket]......e1===>" + e);
			}

		}
	}

	private void dispatchCmds(JSONObject cmd) {
		// After disconnect the handler is null, so this throws and stops the reader loop.
		Message msg = handler.obtainMessage();
		msg.obj = cmd;
		msg.sendToTarget();
	}

	private static void lodg(String msg) {
		Log.d(TAG, msg);
	}
}
