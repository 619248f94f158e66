package com.lanredor.blinkp2p;

import com.lanredor.blinkp2p.getdata.sender.SendWantThread;
import com.lanredor.blinkp2p.ui.activity.InitActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/**
 * The relay login's failures: relay silent, sub-server unreachable or refusing, no answer in time.
 */
public class RelayLoginErrorsTest extends AppTestBase {

	/**
	 * One login that must fail with toast, after the previous one's -10 timer (8 s) has run out.
	 * Returns the ms from the relay's ticket to the toast.
	 */
	private long failing(String toast, long ms) throws Exception {
		long end = System.currentTimeMillis() + 9000;
		waitFor(() -> System.currentTimeMillis() > end, 10000);
		ShadowToast.reset();
		int logged = servers.relay.log.size();
		long[] ticket = { 0 };
		InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		type(init, R.id.init_activity_edit_text, "pc1");
		type(init, R.id.activity_init_edit_passwd, "secret1");
		click(init, R.id.init_activity_button_want);
		waitFor(() -> {
			int last = servers.relay.log.size() - 1;
			if (ticket[0] == 0 && last >= logged && servers.relay.log.get(last).startsWith("relay ")) {
				ticket[0] = System.currentTimeMillis();
			}
			return ShadowToast.showedToast(toast);
		}, ms);
		return System.currentTimeMillis() - ticket[0];
	}

	@Test
	public void relayFailures() throws Exception {
		servers.agent.ignoreHello = true;
		servers.relay.subPort = 1;
		String noSubServer = RuntimeEnvironment.getApplication().getString(R.string.activity_init_cannot_connect_sub_server);
		// four tries, a second apart
		assertTrue(failing(noSubServer, 15000) > 3000);
		servers.relay.subPort = servers.agent.tcpPort;
		servers.agent.refuse = true;
		failing(noSubServer, 15000);
		servers.agent.refuse = false;
		servers.agent.mute = true;
		// LoginHandler's unknown-error toast
		failing("\u672a\u77e5\u9519\u8bef", 25000);
	}

	@Test
	public void relaySilent() throws Exception {
		servers.agent.ignoreHello = true;
		InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		type(init, R.id.init_activity_edit_text, "pc1");
		type(init, R.id.activity_init_edit_passwd, "secret1");
		click(init, R.id.init_activity_button_want);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SendWantThread.isAnswerRecvd;
			}
		}, 6000);
		servers.relay.silent = true;
		waitForToast(init.getString(R.string.activity_init_cannot_connect_server), 15000);
	}
}
