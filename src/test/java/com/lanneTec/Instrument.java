/*
 * Test double for the instrument at the far end of the link. Robolectric's shadow device hands out
 * one shared shadow socket: write() feeds bytes to the app's reader thread, and sent() drains and
 * decodes what the app wrote. A frame is 0x7E, a two-byte length counting the type plus data, the
 * type, the data and a checksum, with 0x7E and 0x7D escaped. The app reads on its own thread and
 * posts to the main looper, so the helpers poll with waitFor, which idles the looper between
 * checks.
 */
package com.lanneTec;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.lanneTec.indication.IndicationActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * Test helper that plays the instrument over Robolectric's shadow socket: frames written into
 * the feeder reach the app, frames the app wrote are read back from the sink.
 */
public class Instrument {
	public static final String MAC = "00:11:22:33:44:55";
	public static final String NAME = "VAP-0001";

	public final SingletonApplication app = (SingletonApplication) RuntimeEnvironment.getApplication();
	public ActivityController<IndicationActivity> controller;
	public IndicationActivity activity;
	/**
	 * Holds sink bytes that do not yet form a complete frame, carried over to the next sent()
	 * call.
	 */
	private final ByteArrayOutputStream mSinkBytes = new ByteArrayOutputStream();

	/** The app of the previous test, whose threads and timer outlive it. */
	private static SingletonApplication sLast;

	public Instrument() {
		// keeps the previous test's app off the shared socket: no retry, no link
		if (sLast != null && sLast.getBtService() != null) {
			sLast.deviceMAC = null;
			sLast.getBtService().stop();
		}
		sLast = app;
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		// The name is set on the shadow device so the app sees it once connected.
		shadowOf(device()).setName(NAME);
	}

	public static BluetoothDevice device() {
		return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
	}

	/** The one shadow socket that every device and UUID share. */
	public static ShadowBluetoothSocket socket() {
		try {
			return shadowOf(device().createRfcommSocketToServiceRecord(UUID.randomUUID()));
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** A new shared socket, as when the instrument is switched on again after a closed link. */
	public static void newSocket() {
		ShadowBluetoothDevice.reset();
	}

	/** Starts the main screen as the launcher does. */
	public IndicationActivity start() {
		controller = Robolectric.buildActivity(IndicationActivity.class, StartTest.launcher()).setup();
		return activity = controller.get();
	}

	/** Starts the main screen and connects the instrument; what the app sent so far is drained. */
	public IndicationActivity startConnected() {
		start();
		app.connect(MAC);
		// State 2 is STATE_CONNECTED. Draining sent() afterwards drops whatever the app wrote on
		// connecting, so tests see only later frames.
		waitFor(() -> app.getBtService().getState() == 2);
		idle();
		sent();
		return activity;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	public static void waitFor(BooleanSupplier condition) {
		// Each pass sleeps 10 ms so the app's reader thread can run, then idles the looper; after
		// ten seconds the assertion fails with "timed out".
		long end = System.currentTimeMillis() + 10000;
		idle();
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle();
		}
	}

	/** Escapes 0x7E and 0x7D as 0x7D, byte ^ 0x20. */
	static void escaped(ByteArrayOutputStream out, int b) {
		if (b == 0x7E || b == 0x7D) {
			out.write(0x7D);
			out.write(b ^ 0x20);
		} else
			out.write(b);
	}

	/** A whole frame as the instrument writes it. */
	public static byte[] frame(int type, byte... data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x7E);
		// The length counts the type byte plus data, so type 5 with data {1, 2} gives 00 03. The
		// length bytes are escaped too.
		escaped(out, (data.length + 1) >> 8);
		escaped(out, (data.length + 1) & 0xFF);
		escaped(out, type);
		int sum = type;
		for (byte b : data) {
			escaped(out, b & 0xFF);
			sum += b;
		}
		// Only the low 8 bits of the sum matter. For the same example the sum is 8, the checksum
		// is 0xFF - 8 = 0xF7, and the frame is 7E 00 03 05 01 02 F7.
		escaped(out, (0xFF - sum) & 0xFF);
		return out.toByteArray();
	}

	/** Writes raw bytes into the socket, as the instrument would. */
	public void write(byte[] bytes) {
		try {
			OutputStream feeder = socket().getInputStreamFeeder();
			feeder.write(bytes);
			feeder.flush();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Sends one frame and waits until the app acknowledged it; returns what else the app sent. */
	public List<byte[]> send(int type, byte... data) {
		write(frame(type, data));
		List<byte[]> got = new ArrayList<byte[]>();
		waitFor(() -> {
			// Frames arriving while waiting are collected, so nothing the app sends before its ack
			// is lost.
			got.addAll(sent());
			return got.stream().anyMatch(f -> f[0] == Communicate.TO_ACK);
		});
		// The acks are removed, so callers get only the app's other replies.
		got.removeIf(f -> f[0] == Communicate.TO_ACK);
		return got;
	}

	/**
	 * Frames the app has written since the last call, each as type byte then data, unescaped and
	 * with its checksum checked.
	 */
	public List<byte[]> sent() {
		try {
			InputStream sink = socket().getOutputStreamSink();
			while (sink.available() > 0)
				mSinkBytes.write(sink.read());
		} catch (IOException e) {
			// the pipe is gone once the link is closed
		}
		byte[] raw = mSinkBytes.toByteArray();
		List<byte[]> frames = new ArrayList<byte[]>();
		ByteArrayOutputStream cur = null;
		int i = 0, consumed = 0;
		while (i < raw.length) {
			int b = raw[i++] & 0xFF;
			// A start byte always opens a new frame and discards any partial one.
			if (b == 0x7E) {
				cur = new ByteArrayOutputStream();
				continue;
			}
			if (b == 0x7D) {
				// An escape byte at the very end of the buffer is left for the next call, because
				// consumed does not move past it.
				if (i >= raw.length)
					break;
				b = (raw[i++] & 0xFF) ^ 0x20;
			}
			// Bytes before the first start marker are skipped.
			if (cur == null)
				continue;
			cur.write(b);
			byte[] f = cur.toByteArray();
			// A frame is complete when its collected bytes equal the length plus 3 (two length
			// bytes and the checksum). For 00 03 05 01 02 F7 that is 6 bytes, and the body is {05,
			// 01, 02}.
			if (f.length >= 2 && f.length == ((f[0] & 0xFF) << 8 | (f[1] & 0xFF)) + 3) {
				int sum = 0;
				for (int k = 2; k < f.length; k++)
					sum += f[k];
				// The type, the data and the checksum together sum to 0xFF modulo 256: 5 + 1 + 2 +
				// 0xF7 = 0xFF.
				assertTrue("bad checksum", (sum & 0xFF) == 0xFF);
				byte[] body = new byte[f.length - 3];
				System.arraycopy(f, 2, body, 0, body.length);
				frames.add(body);
				cur = null;
				// consumed points just past the last complete frame.
				consumed = i;
			}
		}
		// Whatever follows, including a started but unfinished frame with its 0x7E, is kept for
		// the next call.
		byte[] rest = java.util.Arrays.copyOfRange(raw, consumed, raw.length);
		mSinkBytes.reset();
		mSinkBytes.write(rest, 0, rest.length);
		return frames;
	}
}
