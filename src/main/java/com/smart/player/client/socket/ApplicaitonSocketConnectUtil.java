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
 * Keeps one shared connection per process on port 9598; each instance keeps its own socket.
 */
public class ApplicaitonSocketConnectUtil {

	private static final String TAG = "ApplicaitonSocketConnectUtil";

	private Socket socket;
	private static ApplicaitonSocketConnectUtil connect;
	private BufferedReader in;
	private PrintWriter streamWriter;
	private Handler handler;

	private boolean dead = false;

	private static final int SERVER_PORT = 9598;

	/**
	 * Connects with a 5000 ms timeout, then starts a reader thread that runs until the stream ends
	 * or disconnect sets dead.
	 */
	private ApplicaitonSocketConnectUtil(String serverIP, int port) throws Exception
	{

		socket = new Socket();
		SocketAddress socAddress = new InetSocketAddress(serverIP, port);
		socket.connect(socAddress, 5000);
		dead = false;
		in = getBufferedReader();
		streamWriter = getPrintWriter();
		new Thread()
		{
			public void run()
			{
				receiveSocket();
			}

		}.start();
	}

	/**
	 * The handler must be an ApplicationSocketProcesser, or the cast throws ClassCastException; it
	 * is linked back to this connection so heartbeats can send.
	 */
	public void register(Handler mHander)
	{
		((ApplicationSocketProcesser) mHander).setTarget(this);
		this.handler = mHander;
	}

	public synchronized static ApplicaitonSocketConnectUtil getSocketConnectUtil(Context mContext, String ip) throws Exception
	{
		// A new connection is made when either the instance or its socket is null; the reader
		// thread nulls the socket on exit, so the next call reconnects.
		if (null == connect || null == connect.socket)
		{
			connect = new ApplicaitonSocketConnectUtil(ip, SERVER_PORT);
		}
		return connect;
	}

	/**
	 * Reads the server address from SongServiceIp; on any connect failure it returns null instead
	 * of throwing.
	 */
	public synchronized static ApplicaitonSocketConnectUtil getSocketConnectUtil(Context mContext)
	{
		String SERVER_IP = SongServiceIp.getSongServerIp(mContext);
		try
		{
			if (null == connect || null == connect.socket)
			{
				connect = new ApplicaitonSocketConnectUtil(SERVER_IP, SERVER_PORT);
			}
		}
		catch (Exception e)
		{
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
	public BufferedReader getBufferedReader() throws IOException
	{
		return new BufferedReader(new InputStreamReader(socket.getInputStream()));
	}

	/**
	 * get output stream
	 * 
	 * @return
	 * @throws IOException
	 */
	public PrintWriter getPrintWriter() throws IOException
	{
		return new PrintWriter(socket.getOutputStream(), true);
	}

	/**
	 * isClosed
	 * 
	 * @return
	 */
	public boolean isClosed()
	{
		if (null == socket || socket.isClosed())
		{
			return true;
		}
		return false;
	}

	private ApplicaitonSocketConnectUtil(int port) throws Exception
	{
		this("localhost", port);
	}

	/**
	 * close
	 */
	public void disconnect()
	{
		// Clears the static instance so the next getSocketConnectUtil call builds a fresh
		// connection.
		try
		{
			dead = true;
			if (null != in)
			{
				lodg("[disconnect] close in");
				in = null;
			}
			if (null != streamWriter)
			{
				streamWriter.close();
				streamWriter = null;
			}
			handler = null;
			connect = null;
			if (null != socket && !socket.isClosed())
			{
				socket.close();
			}
		}
		catch (IOException e)
		{
			lodg("[disconnect]..............e=====>" + e.toString());
			e.printStackTrace();
		}

	}

	/** send message to server */
	public synchronized boolean sendSocket(Context mContext, JSONObject jsonObject)
	{
		// With a closed or null socket nothing is sent and false is returned.
		if (null != socket && !socket.isClosed())
		{
			try
			{
				String cmd = String.valueOf(jsonObject);
				streamWriter.println(cmd);
				if (streamWriter.checkError())
				{
					throw new IOException("write failed");
				}
				// Runs after each send so a socket lost in the meantime gets replaced.
				checkSocket(mContext);
			}
			catch (Exception e)
			{
				try
				{
					socket.close();
				}
				catch (IOException e1)
				{
					e1.printStackTrace();
				}
				lodg("send socket accur error,e=" + e.getMessage());
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Reconnects through the static factory if the reader thread has already dropped the socket.
	 */
	private void checkSocket(Context mContext) throws Exception
	{
		getSocketConnectUtil(mContext);
	}

	/** reads JSON commands from the server and hands them to the handler until the stream ends */
	private void receiveSocket()
	{
		try
		{
			// One read returns at most 10000 chars; it may hold part of a message or several
			// messages: each whole JSON object is handled in turn and the rest waits for more.
			char[] line = new char[10000];
			StringBuilder pending = new StringBuilder();
			in = getBufferedReader();
			while (!dead)
			{
				int n = in.read(line);
				// End of stream (-1) ends the loop and falls into the cleanup below.
				if (n <= 0)
				{
					break;
				}
				pending.append(line, 0, n);
				JSONObject jsonObject;
				while ((jsonObject = SocketConnectUtil.nextMessage(pending)) != null)
				{
					dispatchCmds(jsonObject);
				}

			}

		}
		catch (Exception e)
		{
			lodg("[receiveSocket]....e===>" + e);
		}
		finally
		{
			try
			{
				if (in != null)
				{
					in.close();
					in = null;
				}

				// Nulling this connection's socket is what lets getSocketConnectUtil reconnect later.
				if (socket != null)
				{
					socket.close();
					socket = null;
					lodg("[receiveSocket]......socket===>" + socket);
				}
			}
			catch (Exception e)
			{
				lodg("[receiveSocket]......e1===>" + e);
			}

		}
	}

	/**
	 * Runs on the reader thread; the Message is posted to the handler's own thread, and a null
	 * handler, as after disconnect, throws and ends the loop.
	 */
	private void dispatchCmds(JSONObject cmd)
	{
		Message msg = handler.obtainMessage();
		msg.obj = cmd;
		msg.sendToTarget();
	}

	private static void lodg(String msg)
	{
		Log.d(TAG, msg);
	}
}
