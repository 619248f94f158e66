package com.lanredor.blinkp2p;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.lanredor.blinkp2p.getdata.sharedPreferences.LoginSharePrefences;
import com.lanredor.blinkp2p.getdata.receiver.RecvThread;
import com.lanredor.blinkp2p.getdata.receiver.TcpHoleRecv;
import com.lanredor.blinkp2p.getdata.receiver.TcpReceiver;
import com.lanredor.blinkp2p.getdata.sender.SendHeartThread;
import com.lanredor.blinkp2p.getdata.sender.SendHelloThread;
import com.lanredor.blinkp2p.model.socket.UdpSocket;
import com.lanredor.blinkp2p.ui.activity.InitActivity;
import com.lanredor.blinkp2p.ui.activity.MainActivity;
import com.lanredor.blinkp2p.ui.activity.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.StandIns;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in servers (once per JVM) and drives screens as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static StandIns servers;
	private static DatagramSocket socket;

	@Before
	public void startServers() throws Exception {
		servers = StandIns.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		servers.relay.silent = false;
		servers.agent.silent = false;
		servers.agent.mute = false;
		servers.agent.ignoreHello = false;
		servers.agent.refuse = false;
		servers.relay.subPort = servers.agent.tcpPort;
		MainActivity.connectionType = 0;
		// one socket for the JVM, as in one run of the app
		if (socket == null) {
			socket = UdpSocket.mDs;
		} else {
			UdpSocket.mDs.close();
			UdpSocket.mDs = socket;
		}
		// the preferences singleton would keep the previous test's application
		Field prefs = LoginSharePrefences.class.getDeclaredField("mLoginSharePrefences");
		prefs.setAccessible(true);
		prefs.set(null, null);
	}

	/** Ends a TCP session as the app's exit does, and the heartbeat, so the next test starts anew. */
	@After
	public void endSession() throws Exception {
		// a hello thread still waits 2 s before it looks for the answer
		if (SendHelloThread.sendCountLo.get() > 0) {
			Thread.sleep(2500);
		}
		if (TcpHoleRecv.socket != null && !TcpHoleRecv.socket.isClosed()) {
			TcpReceiver tcpReceiver = TcpReceiver.getInstance(null, null, null);
			MyApplication.getInstance().exit();
			tcpReceiver.join(2000);
		}
		// the UDP receiver leaves its loop at the next packet once interrupted
		RecvThread recvThread = RecvThread.getInstance(socket, null, null, null);
		if (recvThread.isAlive()) {
			recvThread.interrupt();
			byte[] heartbeat = { 7, 0, 0, 0 };
			DatagramSocket poke = new DatagramSocket();
			poke.send(new DatagramPacket(heartbeat, 4, InetAddress.getLoopbackAddress(), socket.getLocalPort()));
			poke.close();
			recvThread.join(2000);
		}
		SendHeartThread.HeartLossMax = 6;
		SendHeartThread.isclose = true;
		synchronized (SendHeartThread.HeartLock) {
			SendHeartThread.HeartLock.notifyAll();
		}
	}

	/** Logs in from the login screen and opens the main screen. */
	protected static MainActivity login(String id, String password) throws Exception {
		InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		type(init, R.id.init_activity_edit_text, id);
		type(init, R.id.activity_init_edit_passwd, password);
		click(init, R.id.activity_checkbox_autologin);
		click(init, R.id.init_activity_button_want);
		return next(init, MainActivity.class, 15000);
	}

	/** Runs the main looper until the condition holds, failing after ms. */
	protected static void waitFor(Callable<Boolean> condition, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (!condition.call()) {
			assertTrue("timed out, last toast: " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	protected static void waitForToast(final String text, long ms) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		}, ms);
	}

	/** Waits for the activity that from starts, and opens it. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(final Activity from, Class<T> expected, long ms) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		}, ms);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(expected.getName()));
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	protected static void waitForDialog(final String message, long ms) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && dialog.isShowing() && message.equals(shadowOf(dialog).getMessage().toString());
			}
		}, ms);
	}

	/** A private field of the app's object, as the screen holds it. */
	protected static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
	}

	protected static String text(Activity activity, int id) {
		return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
	}
}
