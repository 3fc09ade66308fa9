package com.lanneTec;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Process-wide holder for the Bluetooth adapter, the one BluetoothService connection and the XBee
 * frame parser. Parsed frames and connection state changes are passed on to the Communicate
 * helper.
 */
public final class SingletonApplication extends Application {
	XBeeAPI api;
	private OnBluetoothListener mBtListener=null;

	@Override
	public void onCreate() {
		super.onCreate();
		
		api=new XBeeAPI();

		// Get local Bluetooth adapter
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		// With no Bluetooth adapter, the service, the helper and the listener all stay null, so
		// frames and state changes reach no one.
		if (mBtAdapter != null) {
			mBtAdapter.enable();
			// Initialize the BluetoothService to perform Bluetooth connections
			mBtService = new BluetoothService(this, mHandler);
			
			// Create communication helper
			mCommunicate = new Communicate(mBtService);
			mBtListener=mCommunicate;
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	
	public BluetoothAdapter getBtAdapter () {
		return mBtAdapter;
	}
	
	public BluetoothService getBtService() {
		return mBtService;
	}

	/**
	 * This runs on the Timer thread. It retries only when a device has connected before, which
	 * sets deviceMAC, and the service still reports no connection.
	 */
	protected void connect () {
		// if connect was interrupted, retry to connect
		if (deviceMAC!=null) {
			if (mBtService.getState() == BluetoothService.STATE_NONE) {
				connect(deviceMAC);
			}
		}
	}
	
	public void connect (String mac) {
		if (mac != null) {
			// Stops any current link first, so only one connection exists at a time.
			disconnect();  //disconnect previous connection
			// Get the BluetoothDevice object
			BluetoothDevice device = mBtAdapter.getRemoteDevice(mac);
			// Attempt to connect to the device
			mBtService.connect(device,true);
		}
	}
	
	public void disconnect () {
		if (mBtService.getState() != BluetoothService.STATE_NONE) {
			// Disconnect with the remote device
			mBtService.stop();
		}
	}
	
	public Communicate getCommunicate() {
		return mCommunicate;
	}

	private  BluetoothAdapter mBtAdapter;
	private BluetoothService mBtService;
	private Communicate mCommunicate;
	
	Timer timer = new Timer();
	class ConnectTimerTask extends TimerTask {
		@Override
		public void run() {
			connect();
		}
	}

	String deviceMAC;
	
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 2: data read from the device
			if (msg.what == 2 ) {
				byte[] readBuf = (byte[]) msg.obj;
				// merge into frames
				List<byte[]> frames=api.InStream2 (readBuf, readBuf.length);
				for (byte[] frame : frames) {
					if (mBtListener!=null)
						mBtListener.onFrameReceived(frame);
				}
			} else 
				// 1: connection state changed, new state in arg1
				if (msg.what == 1) {
					switch (msg.arg1) {
					case BluetoothService.STATE_CONNECTED:
						Bundle data = msg.getData();
						final String deviceName = data.getString("device_name");
						// This address is kept so that the retry after a disconnect knows which
						// device to call.
						deviceMAC = data.getString("device_addr");
						if (mBtListener!=null)
							mBtListener.onConnectionEstablished(deviceName, deviceMAC);
						break;

					case BluetoothService.STATE_CONNECTING:
						if (mBtListener!=null) 
							mBtListener.onConnectingStarted();
						break;

					case BluetoothService.STATE_NONE:
						if (mBtListener!=null) {
							data = msg.getData();
							final String toastText = data.getString("toast");
							mBtListener.onDisconnected(toastText);
						}
						// Every disconnect schedules one retry after 4000 ms.
						timer.schedule(new ConnectTimerTask(), 4000);
						break;
					}
				}
		}
	};

}
