/*
 * Robolectric tests of the main screen's PC commands after a UDP login. Results are checked
 * against the agent server's log and state, and against the alert dialogs the screen shows. Each
 * test logs in anew through login. silentPc turns the agent silent after login, so the commands
 * end in their lost-reply dialogs.
 */
package com.lanredor.blinkp2p;

import com.lanredor.blinkp2p.ui.activity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Over UDP: the main screen and the PC commands, with a silent PC.
 */
public class CommandsTest extends AppTestBase {

	@Test
	public void mainScreenBackTwiceExits() throws Exception {
		MainActivity main = login("pc1", "secret1");
		assertEquals(main.getString(R.string.shutdown), text(main, R.id.main_shutdown));
		int[] at = new int[2];
		main.findViewById(R.id.main_browse).getLocationInWindow(at);
		// at[1] is the button's y in the window. The bar must have a height, and the button must
		// start at or below its bottom.
		assertTrue(at[1] + " under the bar", main.getActionBar().getHeight() > 0 && at[1] >= main.getActionBar().getHeight());
		// The first press only warns; the second, made at once, finishes the screen.
		main.onBackPressed();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void shutdownAfterDelay() throws Exception {
		MainActivity main = login("pc1", "secret1");
		// The typed delay reaches the agent, which logs it as "shutdown 30".
		type(main, R.id.main_delay, "30");
		click(main, R.id.main_shutdown);
		waitForDialog(main.getString(R.string.main_handler_shutdown_recved), 8000);
		assertTrue(servers.agent.log.contains("shutdown 30"));
	}

	@Test
	public void restartAndLock() throws Exception {
		MainActivity main = login("pc1", "secret1");
		click(main, R.id.main_restart);
		waitForDialog(main.getString(R.string.main_handler_restart_recved), 6000);
		click(main, R.id.main_lock);
		waitForDialog(main.getString(R.string.main_handler_lock_recved), 6000);
		// With no delay typed, both restart and lock reach the agent with 5.
		assertTrue(servers.agent.log.contains("restart 5") && servers.agent.log.contains("lock 5"));
	}

	@Test
	public void pcInfoShown() throws Exception {
		MainActivity main = login("pc1", "secret1");
		click(main, R.id.main_info);
		// The info text must carry this JVM's user.name, and later its os.name, with no field left
		// as "null".
		waitFor(() -> text(main, R.id.main_info_text).contains(System.getProperty("user.name")), 6000);
		String info = text(main, R.id.main_info_text);
		assertTrue(info, info.contains(main.getString(R.string.ing_os) + System.getProperty("os.name"))
				&& info.contains(main.getString(R.string.runtime)) && !info.contains("null"));
	}

	@Test
	public void pcPasswordChecksTheOldOne() throws Exception {
		MainActivity main = login("pc1", "secret1");
		// A wrong old password must bring the change_lost dialog before the right one is tried.
		type(main, R.id.main_old_pw, "wrong");
		type(main, R.id.main_new_pw, "newpass");
		click(main, R.id.main_pc_pw);
		waitForDialog(main.getString(R.string.main_handler_change_lost), 8000);
		// The agent's current password makes the change succeed, after which the agent holds
		// "newpass".
		type(main, R.id.main_old_pw, servers.agent.password);
		click(main, R.id.main_pc_pw);
		waitForDialog(main.getString(R.string.main_handler_change_sucess), 8000);
		assertEquals("newpass", servers.agent.password);
	}

	@Test
	public void silentPc() throws Exception {
		MainActivity main = login("pc1", "secret1");
		// Set after login so the login itself still gets answers.
		servers.agent.silent = true;
		click(main, R.id.main_shutdown);
		waitForDialog(main.getString(R.string.main_handler_shutdown_lost), 10000);
		click(main, R.id.main_lock);
		waitForDialog(main.getString(R.string.main_handler_lock_lost), 8000);
	}
}
