/*
 * Robolectric tests of the UDP login flow. They cover the account saved after login, how the
 * remember and auto-login boxes are restored and tied to each other, and auto-login from the
 * splash screen. They also cover the two-press exit and recovery after the agent drops the
 * session.
 */
package com.lanredor.blinkp2p;

import android.widget.CheckBox;

import com.lanredor.blinkp2p.model.values.LoginBeanGson;
import com.lanredor.blinkp2p.setdata.loginsetdata.LoginSetData;
import com.lanredor.blinkp2p.ui.activity.InitActivity;
import com.lanredor.blinkp2p.ui.activity.MainActivity;
import com.lanredor.blinkp2p.ui.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Login over UDP, the boxes kept, auto-login, back twice, reconnect over UDP.
 */
public class LoginTest extends AppTestBase {

	@Test
	public void loginOverUdpSavesAccount() throws Exception {
		login("pc1", "secret1");
		// 0 is the UDP connection type.
		assertEquals(0, MainActivity.connectionType);
		LoginBeanGson saved = LoginSetData.getIntance().getLoginAttr();
		// The id is typed as "pc1" but saved as "PC1"; login also ticks auto-login, so both flags
		// are stored true.
		assertEquals("PC1", saved.getUsername());
		assertEquals("secret1", saved.getPassword());
		assertTrue(saved.isRemeber() && saved.isAutologin());
	}

	@Test
	public void boxesAndPasswordRestored() throws Exception {
		// Auto-login is off and remember is on, so the boxes show the account with only remember
		// checked.
		LoginSetData.saveUserInfo("PC1", "secret1", false, true);
		InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		assertEquals("PC1", text(init, R.id.init_activity_edit_text));
		assertEquals("secret1", text(init, R.id.activity_init_edit_passwd));
		CheckBox remember = (CheckBox) init.findViewById(R.id.activity_checkbox_remeberpassword);
		CheckBox auto = (CheckBox) init.findViewById(R.id.activity_checkbox_autologin);
		assertTrue(remember.isChecked());
		assertFalse(auto.isChecked());
		// Checking auto-login also checks remember, and unchecking remember clears auto-login.
		auto.setChecked(true);
		assertTrue(remember.isChecked());
		remember.setChecked(false);
		assertFalse(auto.isChecked());
	}

	@Test
	public void autoLoginOpensMainScreen() throws Exception {
		// With auto-login on, the splash screen goes straight to the main screen, and the relay
		// logs "login PC1 0".
		LoginSetData.saveUserInfo("PC1", "secret1", true, true);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		next(splash, MainActivity.class, 8000);
		assertTrue(servers.relay.log.contains("login PC1 0"));
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() throws Exception {
		InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		init.onBackPressed();
		assertEquals(init.getString(R.string.activity_main_exit), ShadowToast.getTextOfLatestToast());
		// 2.1 s passes the two-second window, so the next press only warns again; the press right
		// after it exits.
		Thread.sleep(2100);
		init.onBackPressed();
		assertFalse(init.isFinishing());
		init.onBackPressed();
		assertTrue(init.isFinishing());
	}

	@Test
	public void udpLossReconnects() throws Exception {
		MainActivity main = login("pc1", "secret1");
		// kick must report a dropped session. The screen then shows setting_pcwd, reconnects over
		// UDP within 15 s, and the info command works again.
		assertTrue(servers.agent.kick());
		waitForToast(main.getString(R.string.setting_pcwd), 5000);
		waitForToast(main.getString(R.string.reconnect_udp), 15000);
		assertEquals(0, MainActivity.connectionType);
		click(main, R.id.main_info);
		waitFor(() -> text(main, R.id.main_info_text).contains(System.getProperty("user.name")), 6000);
	}
}
