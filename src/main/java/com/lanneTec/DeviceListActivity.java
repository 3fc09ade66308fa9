/*
 * Picks a Bluetooth device. Paired devices are listed at once from the adapter's bonded set. Scan
 * starts discovery, and a broadcast receiver appends each unpaired device found to a second list
 * until discovery finishes. Both lists share one click listener, which takes the MAC address from
 * the end of the row text and returns it. The receiver is registered in onCreate and unregistered
 * in onDestroy, which also stops a running discovery. The result stays RESULT_CANCELED unless a
 * row with a valid address is tapped.
 */
package com.lanneTec;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Set;

/**
 * Lists the paired devices and, after Scan, the ones found nearby. The chosen device's address
 * goes back to the caller under EXTRA_DEVICE_ADDRESS.
 */
public class DeviceListActivity extends Activity {
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	private BluetoothAdapter mBtAdapter;
	private ArrayAdapter<String> mPairedDevicesArrayAdapter;
	private ArrayAdapter<String> mNewDevicesArrayAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// indeterminate progress indicator in the title bar
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.search_device_panel);

		// desired result - by back button
		setResult(Activity.RESULT_CANCELED);

		Button scanButton = (Button) findViewById(R.id.bluetooth_device_listFbutton_scan);
		scanButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doDiscovery();
				// The button hides after the first press, so discovery is started only once from
				// this screen.
				v.setVisibility(View.GONE);
			}
		});

		mPairedDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.search_device_list_item);
		mNewDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.search_device_list_item);

		ListView pairedListView = (ListView) findViewById(R.id.bluetooth_device_listFpaired_devices);
		pairedListView.setAdapter(mPairedDevicesArrayAdapter);
		pairedListView.setOnItemClickListener(mDeviceClickListener);

		ListView newDevicesListView = (ListView) findViewById(R.id.bluetooth_device_listFnew_devices);
		newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
		newDevicesListView.setOnItemClickListener(mDeviceClickListener);

		// The receiver needs both actions: ACTION_FOUND adds rows, and DISCOVERY_FINISHED ends the
		// progress display.
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(mReceiver, filter);

		mBtAdapter = BluetoothAdapter.getDefaultAdapter();

		Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
		// With no paired devices a placeholder row is shown instead. It carries no address, so the
		// click listener rejects it.
		if (pairedDevices.size() > 0) {
			findViewById(R.id.bluetooth_device_listFtitle_paired_devices).setVisibility(View.VISIBLE);
			for (BluetoothDevice device : pairedDevices)
				mPairedDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
		} else {
			mPairedDevicesArrayAdapter.add(getResources().getText(R.string.bluetooth_device_listFnone_paired).toString());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBtAdapter != null)
			mBtAdapter.cancelDiscovery();
		unregisterReceiver(mReceiver);
	}

	private void doDiscovery() {
		setProgressBarIndeterminateVisibility(true);
		setTitle(R.string.bluetooth_device_listFscanning);

		findViewById(R.id.bluetooth_device_listFtitle_new_devices).setVisibility(View.VISIBLE);

		// A discovery already running is stopped first so that startDiscovery begins a fresh scan.
		if (mBtAdapter.isDiscovering())
			mBtAdapter.cancelDiscovery();
		mBtAdapter.startDiscovery();
	}

	private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> av, View v, int position, long id) {
			// Discovery is stopped before returning, because the connection made with the chosen
			// address would otherwise compete with it.
			mBtAdapter.cancelDiscovery();

			// the last 17 characters of the row are the device's MAC address
			String info = ((TextView) v).getText().toString();
			// Placeholder rows and any other text whose last 17 characters are not a valid address
			// are ignored, and the screen stays open.
			if (info.length() < 17)
				return;
			String address = info.substring(info.length() - 17);
			if (!BluetoothAdapter.checkBluetoothAddress(address))
				return;

			Intent intent = new Intent();
			intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// paired ones are listed already
				if (device.getBondState() != BluetoothDevice.BOND_BONDED)
					mNewDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				setProgressBarIndeterminateVisibility(false);
				setTitle(R.string.bluetooth_device_listFselect_device);
				// The "none found" row is added only when discovery ended without a single new
				// device.
				if (mNewDevicesArrayAdapter.getCount() == 0)
					mNewDevicesArrayAdapter.add(getResources().getText(R.string.bluetooth_device_listFnone_found).toString());
			}
		}
	};
}
