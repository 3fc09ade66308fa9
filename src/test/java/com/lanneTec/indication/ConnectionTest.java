/*
 * Drives the indication screen through Robolectric against a simulated Bluetooth instrument,
 * covering device picking, connecting, reconnecting and the framed byte protocol in both
 * directions. Every test builds on the shared Instrument. start or startConnected brings up the
 * activity, and Instrument.socket and newSocket steer the simulated link. send and write feed
 * bytes in, and sent returns the frames the app wrote since the previous call. idle and waitFor
 * let the main looper and the background reader catch up. The helpers read the header text, the
 * color of the name label and the preferences the app keeps between runs.
 */
package com.lanneTec.indication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.lanneTec.Communicate;
import com.lanneTec.DeviceListActivity;
import com.lanneTec.Instrument;
import com.lanneTec.R;
import com.lanneTec.settings.Profile;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
	/**
	 * JUnit creates a new test object for each test method, so every test gets its own Instrument.
	 */
	final Instrument instrument = new Instrument();

	String text(int id) {
		return ((TextView) instrument.activity.findViewById(id)).getText().toString();
	}

	int nameColor() {
		// The tests read this color as the link state: gray while connecting, green once
		// connected, red after a disconnect.
		return ((TextView) instrument.activity.findViewById(R.id.bluetooth_task_setFbluetooth_name)).getCurrentTextColor();
	}

	SharedPreferences prefs() {
		// Uses the same preferences file and mode as the activity, so values written here before
		// start are seen by it, and the values it stores can be checked here.
		return RuntimeEnvironment.getApplication().getSharedPreferences(IndicationActivity.PREFS_NAME, 0);
	}

	/**
	 * Builds a Robolectric shadow device with the given address and name, for use in the bonded
	 * set or in an ACTION_FOUND broadcast.
	 */
	static BluetoothDevice found(String mac, String name) {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(mac);
		shadowOf(device).setName(name);
		return device;
	}

	Activity deviceList() {
		// Robolectric records the started activity but never launches it. The intent is therefore
		// checked to target DeviceListActivity, and that activity is built from it by hand; its
		// result must later be fed back with receiveResult.
		shadowOf(instrument.activity).clickMenuItem(R.id.indication_menuFbluetooth_connect);
		ShadowActivity.IntentForResult started = shadowOf(instrument.activity).getNextStartedActivityForResult();
		assertEquals(DeviceListActivity.class.getName(), started.intent.getComponent().getClassName());
		return Robolectric.buildActivity(DeviceListActivity.class, started.intent).setup().get();
	}

	@Test
	public void menuConnectPicksDeviceConnectsAndSendsProfile() {
		// Two bonded devices, the instrument itself and one other, so the paired list must hold
		// both.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<BluetoothDevice>(
				Arrays.asList(Instrument.device(), found("00:11:22:33:44:66", "Other"))));
		instrument.start();
		Activity list = deviceList();
		ListView paired = (ListView) list.findViewById(R.id.bluetooth_device_listFpaired_devices);
		assertEquals(2, paired.getAdapter().getCount());

		// Scanning changes the title, and a device reported by ACTION_FOUND appears in the second
		// list as its name, a newline and its address.
		list.findViewById(R.id.bluetooth_device_listFbutton_scan).performClick();
		assertEquals("Поиск приборов…", list.getTitle().toString());
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, found("00:11:22:33:44:77", "Far")));
		Instrument.idle();
		ListView others = (ListView) list.findViewById(R.id.bluetooth_device_listFnew_devices);
		assertEquals("Far\n00:11:22:33:44:77", others.getAdapter().getItem(0));

		// The bonded set is a HashSet with no fixed order, so the row is chosen by its address
		// suffix rather than by position.
		int row = ((String) paired.getAdapter().getItem(0)).endsWith(Instrument.MAC) ? 0 : 1;
		shadowOf(paired).performItemClick(row);
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		Intent result = shadowOf(list).getResultIntent();
		assertEquals(Instrument.MAC, result.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));

		// Blocking the connect holds the app in the connecting state long enough to check the
		// header text and the gray name before releasing it.
		Instrument.socket().blockConnect();
		shadowOf(instrument.activity).receiveResult(
				new Intent(instrument.activity, DeviceListActivity.class), Activity.RESULT_OK, result);
		Instrument.idle();
		assertEquals("Установление соединения...", text(R.id.title_headerFstate_info_text));
		assertEquals(Color.GRAY, nameColor());
		Instrument.socket().unblockConnect();
		// The tests treat service state 2 as connected and state 0 as not connected.
		Instrument.waitFor(() -> instrument.app.getBtService().getState() == 2);
		Instrument.idle();
		assertEquals("Соединение установлено", text(R.id.title_headerFstate_info_text));
		assertEquals(Instrument.NAME, text(R.id.bluetooth_task_setFbluetooth_name));
		assertEquals(Color.GREEN, nameColor());
		assertEquals(1, ((ViewSwitcher) instrument.activity.findViewById(R.id.profileSwitcher)).getDisplayedChild());
		// A successful connect stores the device, which lets a later start reconnect without a
		// pick, as storedDeviceReconnectsOnStartAndTapToggles relies on.
		assertEquals(Instrument.MAC, prefs().getString("lastDeviceMAC", null));
		assertEquals(Instrument.NAME, prefs().getString("lastDeviceName", null));

		// Three frames go out in this order right after connecting; the first carries the bytes of
		// a default Profile after its type byte.
		List<byte[]> sent = instrument.sent();
		assertEquals(3, sent.size());
		byte[] profile = new Profile().toVAPProfile();
		assertEquals(Communicate.TO_SET_PROFILE, sent.get(0)[0]);
		assertArrayEquals(profile, Arrays.copyOfRange(sent.get(0), 1, sent.get(0).length));
		assertArrayEquals(new byte[] {Communicate.TO_DATA_TYPE, 1}, sent.get(1));
		assertArrayEquals(new byte[] {17}, sent.get(2));
	}

	@Test
	public void deviceListSaysWhenNonePairedOrFound() {
		// No bonded devices are set, so the paired list holds only its placeholder text.
		instrument.start();
		Activity list = deviceList();
		ListView paired = (ListView) list.findViewById(R.id.bluetooth_device_listFpaired_devices);
		assertEquals("Нет сопряжённых приборов", paired.getAdapter().getItem(0));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		Instrument.idle();
		ListView others = (ListView) list.findViewById(R.id.bluetooth_device_listFnew_devices);
		assertEquals("Приборы не найдены", others.getAdapter().getItem(0));
		list.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
	}

	@Test
	public void rowsWithoutAnAddressAreNotChosen() {
		instrument.start();
		Activity list = deviceList();
		// Both clicks land on placeholder rows, which carry no address, so the list must stay open
		// and keep its canceled result.
		shadowOf((ListView) list.findViewById(R.id.bluetooth_device_listFpaired_devices)).performItemClick(0);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		Instrument.idle();
		shadowOf((ListView) list.findViewById(R.id.bluetooth_device_listFnew_devices)).performItemClick(0);
		assertFalse(list.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
	}

	@Test
	public void storedDeviceReconnectsOnStartAndTapToggles() {
		// Written before start so the activity finds a last device and reconnects on its own.
		prefs().edit().putString("lastDeviceMAC", Instrument.MAC).putString("lastDeviceName", Instrument.NAME).commit();
		instrument.start();
		assertEquals(Instrument.NAME, text(R.id.bluetooth_task_setFbluetooth_name));
		Instrument.waitFor(() -> instrument.app.getBtService().getState() == 2);
		Instrument.idle();

		// Tapping the name while connected disconnects: state 0, the disconnected header, a red
		// name and the profile switcher back on its first child.
		instrument.activity.findViewById(R.id.bluetooth_task_setFbluetooth_name).performClick();
		Instrument.idle();
		assertEquals(0, instrument.app.getBtService().getState());
		assertEquals("Соединение не установлено", text(R.id.title_headerFstate_info_text));
		assertEquals(Color.RED, nameColor());
		assertEquals(0, ((ViewSwitcher) instrument.activity.findViewById(R.id.profileSwitcher)).getDisplayedChild());

		// A fresh simulated socket is installed before the image tap starts a second connect.
		Instrument.newSocket();
		instrument.activity.findViewById(R.id.bluetooth_task_setFbluetooth_image).performClick();
		Instrument.waitFor(() -> instrument.app.getBtService().getState() == 2);
	}

	@Test
	public void failedConnectShowsDisconnected() throws Exception {
		instrument.start();
		Instrument.device().createRfcommSocketToServiceRecord(UUID.randomUUID()).close();
		// The connect attempt fails with an IOException, after which the header must show the
		// disconnected text and the state must be back to 0.
		Instrument.socket().setConnectException(new IOException("refused"));
		instrument.app.connect(Instrument.MAC);
		Instrument.waitFor(() -> "Соединение не установлено".equals(text(R.id.title_headerFstate_info_text)));
		assertEquals(0, instrument.app.getBtService().getState());
	}

	@Test
	public void lostLinkIsRetriedAfterFourSeconds() throws Exception {
		instrument.startConnected();
		// Closing the input feed ends the stream the reader is on, which the app takes as a lost
		// link.
		Instrument.socket().getInputStreamFeeder().close();
		Instrument.waitFor(() -> "Соединение не установлено".equals(text(R.id.title_headerFstate_info_text)));
		// Timing starts when the disconnected text shows. The next connect must not start within
		// three seconds, a margin below the four seconds in the test name.
		long lost = System.currentTimeMillis();
		Instrument.newSocket();
		Instrument.waitFor(() -> instrument.app.getBtService().getState() != 0);
		assertTrue(System.currentTimeMillis() - lost > 3000);
	}

	@Test
	public void framesWholeSplitAndEscapedReachTheScreenAndAreAcknowledged() {
		instrument.startConnected();
		BatteryView battery = (BatteryView) instrument.activity.findViewById(R.id.title_headerFbatteryView);
		assertTrue(instrument.send(Communicate.FROM_CHARGE_CHANGED, (byte) 40).isEmpty());
		assertEquals(40, battery.mValue);

		// checksum 0x7E goes escaped; the frame comes in two reads
		byte[] frame = Instrument.frame(Communicate.FROM_CHARGE_CHANGED, (byte) 76);
		assertEquals(7, frame.length);
		// The first three bytes are only the start marker and the length, so after the reader gets
		// a turn the level must still read 40.
		instrument.write(Arrays.copyOf(frame, 3));
		Instrument.waitFor(() -> true);
		assertEquals(40, battery.mValue);
		// The rest completes the frame, and one frame is then written back, which the test waits
		// for before checking 76.
		instrument.write(Arrays.copyOfRange(frame, 3, frame.length));
		Instrument.waitFor(() -> instrument.sent().size() == 1);
		assertEquals(76, battery.mValue);

		// data 0x7D goes escaped (125, shown as full)
		instrument.send(Communicate.FROM_CHARGE_CHANGED, (byte) 0x7D);
		assertEquals(100, battery.mValue);
	}

	@Test
	public void badChecksumIsDroppedAndNotAcknowledged() {
		instrument.startConnected();
		BatteryView battery = (BatteryView) instrument.activity.findViewById(R.id.title_headerFbatteryView);
		byte[] bad = Instrument.frame(Communicate.FROM_CHARGE_CHANGED, (byte) 20);
		// Bumping the last byte breaks the checksum. The valid frame sent after it must still be
		// read, so a dropped frame does not throw the reader off the stream.
		bad[bad.length - 1]++;
		instrument.write(bad);
		assertTrue(instrument.send(Communicate.FROM_CHARGE_CHANGED, (byte) 30).isEmpty());
		assertEquals(30, battery.mValue);
		Instrument.waitFor(() -> true);
		// Nothing is written back for the corrupted frame.
		assertTrue(instrument.sent().isEmpty());
	}

	@Test
	public void sentFramesAreEscapedAndChecksummed() throws Exception {
		instrument.startConnected();
		// A payload of 0x7E forces escaping on the way out.
		instrument.app.getCommunicate().sendFrame(Communicate.TO_DATA_TYPE, new byte[] {0x7E});
		InputStream sink = Instrument.socket().getOutputStreamSink();
		// Seven bytes: start 0x7E, then length 0 and 2 for the type and payload, the type byte
		// 0x20, the payload escaped as 0x7D 0x5E, and the checksum over the unescaped type and
		// payload.
		byte[] raw = new byte[7];
		for (int i = 0; i < raw.length; i++)
			raw[i] = (byte) sink.read();
		// 0xFF - 0x20 - 0x7E = 0x61
		assertArrayEquals(new byte[] {0x7E, 0, 2, 0x20, 0x7D, 0x5E, 0x61}, raw);
		// Nothing beyond those seven bytes was written.
		assertFalse(sink.available() > 0);
	}
}
