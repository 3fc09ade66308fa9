/*
 * Keeps at most one Bluetooth RFCOMM link to the instrument. connect() starts a ConnectThread that
 * opens the socket off the main thread. connected() then replaces it with a ConnectedThread that
 * reads until the stream ends or fails. The state and both thread fields are changed only inside
 * synchronized methods, and every transition goes through setState, so the handler sees them in
 * order. Worker threads pass themselves back in, and connected() and linkDown() ignore a thread
 * that is no longer current, so a stale attempt cannot overwrite a newer link or send an extra
 * state message.
 */
package com.lanneTec;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * The one SPP link to the instrument. Connecting and reading run on their own threads; state
 * changes (what=1, arg1=state) and the bytes read (what=2, obj=byte[]) go to the handler.
 */
public class BluetoothService {
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public static final int STATE_NONE = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CONNECTED = 2;

	private final BluetoothAdapter mAdapter;
	private final Handler mHandler;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;
	/**
	 * Written only inside synchronized methods; write() also reads it under the same monitor.
	 */
	private int mState = STATE_NONE;

	public BluetoothService(Context context, Handler handler) {
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mHandler = handler;
	}

	public synchronized int getState() {
		return mState;
	}

	/**
	 * Sends the new state to the handler; data may be null.
	 */
	private synchronized void setState(int state, Bundle data) {
		mState = state;
		// what=1, arg1 is the new state and arg2 is unused (-1); the optional bundle carries
		// device details or a reason.
		Message msg = mHandler.obtainMessage(1, state, -1);
		if (data != null)
			msg.setData(data);
		msg.sendToTarget();
	}

	/**
	 * Not synchronized itself, but only called from synchronized methods. Closing a socket makes a
	 * blocked connect() or read() throw, and the fields are nulled in the same locked call, so the
	 * thread's later linkDown() finds itself stale and returns without a second STATE_NONE.
	 */
	private void cancelThreads() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
	}

	public synchronized void connect(BluetoothDevice device, boolean secure) {
		// Any old attempt or link is torn down first, so two sockets are never open at once.
		// CONNECTING is posted before start(), and the worker's own reports need this monitor, so
		// the handler always gets CONNECTING before CONNECTED or the failure.
		cancelThreads();
		mConnectThread = new ConnectThread(device, secure);
		setState(STATE_CONNECTING, null);
		mConnectThread.start();
	}

	private synchronized void connected(ConnectThread from, BluetoothSocket socket, BluetoothDevice device) {
		// stop() or a new connect() came first: this socket is no longer wanted
		if (mConnectThread != from) {
			closeQuietly(socket);
			return;
		}
		// The connect thread is finished, and its socket now belongs to the ConnectedThread, so a
		// later cancelThreads() closes it exactly once.
		mConnectThread = null;
		mConnectedThread = new ConnectedThread(socket);
		Bundle data = new Bundle();
		data.putString("device_name", device.getName());
		data.putString("device_addr", device.getAddress());
		setState(STATE_CONNECTED, data);
		mConnectedThread.start();
	}

	public synchronized void stop() {
		cancelThreads();
		// Repeated stop() calls post no duplicate STATE_NONE messages.
		if (mState != STATE_NONE)
			setState(STATE_NONE, null);
	}

	/**
	 * Dropped silently unless connected.
	 */
	public void write(byte[] out) {
		ConnectedThread r;
		synchronized (this) {
			if (mState != STATE_CONNECTED)
				return;
			// The thread is captured under the lock, but the blocking socket write happens outside
			// it, so a slow write does not hold up connect() or stop(). If stop() closes the
			// socket in between, the IOException is swallowed in ConnectedThread.write.
			r = mConnectedThread;
		}
		r.write(out);
	}

	/**
	 * A failed or lost link falls back to state 0 with the reason, unless the thread was
	 * cancelled meanwhile.
	 */
	private synchronized void linkDown(Thread from, String reason) {
		// Applies only when the reporting thread is still the current one; a thread cancelled by
		// connect() or stop() returns here with no effect.
		if (from != mConnectThread && from != mConnectedThread)
			return;
		mConnectThread = null;
		mConnectedThread = null;
		Bundle data = new Bundle();
		data.putString("toast", reason);
		setState(STATE_NONE, data);
	}

	private static void closeQuietly(BluetoothSocket socket) {
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
		}
	}

	private class ConnectThread extends Thread {
		private final BluetoothDevice mDevice;
		private final boolean mSecure;
		private volatile BluetoothSocket mSocket;

		ConnectThread(BluetoothDevice device, boolean secure) {
			mDevice = device;
			mSecure = secure;
		}

		@Override
		public void run() {
			// discovery slows a connection down
			if (mAdapter != null)
				mAdapter.cancelDiscovery();
			try {
				// The secure flag only chooses between the authenticated and the insecure RFCOMM
				// socket; both use the same service UUID.
				mSocket = mSecure ? mDevice.createRfcommSocketToServiceRecord(SPP_UUID)
						: mDevice.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
				// Blocks until the link is up or fails. cancel() closes the socket from another
				// thread, which makes this throw; mSocket is volatile so that cancel() sees the
				// socket assigned just above.
				mSocket.connect();
			} catch (IOException e) {
				closeQuietly(mSocket);
				linkDown(this, "Unable to connect device");
				return;
			}
			// connected() closes the socket itself if this attempt was superseded while
			// connecting.
			connected(this, mSocket, mDevice);
		}

		void cancel() {
			closeQuietly(mSocket);
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket mSocket;
		private InputStream mIn;
		private OutputStream mOut;

		ConnectedThread(BluetoothSocket socket) {
			mSocket = socket;
			try {
				mIn = socket.getInputStream();
				mOut = socket.getOutputStream();
			} catch (IOException e) {
			}
		}

		@Override
		public void run() {
			// The buffer is reused for every read. Each chunk is copied, so the handler owns its
			// array: a read of 5 bytes posts what=2, arg1=5 and a new 5-byte array.
			byte[] buffer = new byte[1024];
			try {
				for (;;) {
					int bytes = mIn.read(buffer);
					// A negative count means the remote end closed the stream.
					if (bytes < 0)
						break;
					mHandler.obtainMessage(2, bytes, -1, Arrays.copyOf(buffer, bytes)).sendToTarget();
				}
			} catch (IOException e) {
			}
			// Reached on end of stream and on any read error, including the one caused by cancel()
			// closing the socket; linkDown() ignores the cancelled case.
			linkDown(this, "Device connection was lost");
		}

		void write(byte[] buffer) {
			try {
				mOut.write(buffer);
			} catch (IOException e) {
			}
		}

		void cancel() {
			closeQuietly(mSocket);
		}
	}
}
