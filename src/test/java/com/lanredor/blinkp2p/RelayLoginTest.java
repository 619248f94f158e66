/*
 * Drives the app's fallback to the relay's TCP path by making the agent ignore hellos, then checks
 * that the static MainActivity.connectionType is 1. Each test sets the agent's flags on the shared
 * servers before logging in, because the login reads them. Other cases cover auto-login from the
 * splash screen with Protocol.testTCP, heartbeat loss and reconnect, the receiver thread staying
 * idle after a drop, and PC commands sent over TCP.
 */
package com.lanredor.blinkp2p;

import com.lanredor.blinkp2p.getdata.receiver.TcpReceiver;
import com.lanredor.blinkp2p.getdata.sender.SendHeartThread;
import com.lanredor.blinkp2p.model.values.Protocol;
import com.lanredor.blinkp2p.setdata.loginsetdata.LoginSetData;
import com.lanredor.blinkp2p.ui.activity.MainActivity;
import com.lanredor.blinkp2p.ui.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Login through the relay's TCP sub-server when the hole punch fails; reconnect and the
 * PC commands over TCP.
 */
public class RelayLoginTest extends AppTestBase {

	@Test
	public void punchFailsLoginGoesThroughRelay() throws Exception {
		// With ignoreHello set, the agent sends no 4 in answer to a hello 3, so the hole punch
		// cannot succeed.
		servers.agent.ignoreHello = true;
		login("pc1", "secret1");
		assertEquals(1, MainActivity.connectionType);
	}

	@Test
	public void autoLoginWithTestTcpGoesThroughRelay() throws Exception {
		// testTCP is static, so the finally block resets it before the tests that follow in the
		// same run.
		Protocol.testTCP = true;
		try {
			LoginSetData.saveUserInfo("PC1", "secret1", true, true);
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			next(splash, MainActivity.class, 8000);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return MainActivity.connectionType == 1;
				}
			}, 15000);
		} finally {
			Protocol.testTCP = false;
		}
	}

	@Test
	public void tcpLossReconnects() throws Exception {
		servers.agent.ignoreHello = true;
		MainActivity main = login("pc1", "secret1");
		assertEquals(1, MainActivity.connectionType);
		SendHeartThread.HeartLossMax = 1;
		// mute silences the agent completely, heartbeats included, so the loss toast appears;
		// clearing it lets the reconnect succeed.
		servers.agent.mute = true;
		waitForToast(main.getString(R.string.setting_pcwd), 25000);
		servers.agent.mute = false;
		waitForToast(main.getString(R.string.reconnect_http), 20000);
		// the PC closes the connection: the receiver waits for the next one without spinning
		servers.agent.dropTcp();
		Thread receiver = null;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof TcpReceiver) {
				receiver = thread;
			}
		}
		ThreadMXBean threads = ManagementFactory.getThreadMXBean();
		// getThreadCpuTime counts nanoseconds. 200000000 is 0.2 s of CPU in one second of sleep,
		// so a receiver looping on the closed socket would go over it.
		long cpu = threads.getThreadCpuTime(receiver.getId());
		Thread.sleep(1000);
		assertTrue(threads.getThreadCpuTime(receiver.getId()) - cpu < 200000000L);
	}

	@Test
	public void commandsOverTcp() throws Exception {
		servers.agent.ignoreHello = true;
		MainActivity main = login("pc1", "secret1");
		type(main, R.id.main_delay, "10");
		click(main, R.id.main_shutdown);
		waitForDialog(main.getString(R.string.main_handler_shutdown_recved), 8000);
		click(main, R.id.main_info);
		waitFor(() -> text(main, R.id.main_info_text).contains(System.getProperty("user.name")), 8000);
		// The agent's 31 handler accepts the change only if the old password equals its current
		// one and the new one is non-empty.
		type(main, R.id.main_old_pw, servers.agent.password);
		type(main, R.id.main_new_pw, "tcppass");
		click(main, R.id.main_pc_pw);
		waitForDialog(main.getString(R.string.main_handler_change_sucess), 8000);
		// A silent agent still answers hellos, heartbeats and the login. The restart therefore
		// times out with the lost dialog instead of the connection dropping.
		servers.agent.silent = true;
		click(main, R.id.main_restart);
		waitForDialog(main.getString(R.string.main_handler_restart_lost), 12000);
		assertTrue(servers.agent.log.contains("shutdown 10"));
	}
}
