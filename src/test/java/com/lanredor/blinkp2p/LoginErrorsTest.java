/*
 * Drives the login form with bad input, with each refusal status the relay sends, and with a relay
 * that sends nothing. Each case passes when its toast appears within the given wait. Checks made
 * on the screen get 100 ms; the oversize-packet case gets 3 s, and the relay cases get up to 9 s.
 */
package com.lanredor.blinkp2p;

import com.lanredor.blinkp2p.ui.activity.InitActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The UDP login's checks: the input checks, each status the relay answers, and no answer.
 */
public class LoginErrorsTest extends AppTestBase {

	/**
	 * The same screen is reused, so each call retypes both boxes over the last values.
	 */
	private void tryLogin(InitActivity init, String id, String password, int toast, long ms) throws Exception {
		type(init, R.id.init_activity_edit_text, id);
		type(init, R.id.activity_init_edit_passwd, password);
		click(init, R.id.init_activity_button_want);
		waitForToast(init.getString(toast), ms);
	}

	@Test
	public void inputChecks() throws Exception {
		InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		tryLogin(init, "", "secret1", R.string.error_input_null_user, 100);
		tryLogin(init, "pc1", "", R.string.error_input_null_userpw, 100);
		// 48 letters is over the id limit.
		tryLogin(init, new String(new char[48]).replace('\0', 'a'), "secret1", R.string.error_user_long, 100);
		// A 16-character password is over the password limit.
		tryLogin(init, "pc1", "0123456789abcdef", R.string.error_pw_long, 100);
		// 31 two-byte characters and a 2-byte password fill the 68-byte packet
		tryLogin(init, new String(new char[31]).replace('\0', '\u00c9'), "ab", R.string.activity_init_login_error_len, 3000);
	}

	@Test
	public void relayStatuses() throws Exception {
		InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		// Each id draws a different relay answer: wrong password, PC offline, PC already
		// connected, unknown user.
		tryLogin(init, "pc1", "wrong", R.string.activity_init_passwd_error, 5000);
		tryLogin(init, "pc2", "secret2", R.string.activity_init_pc_offline, 5000);
		tryLogin(init, "pc3", "secret3", R.string.activity_init_others_already_connected, 5000);
		tryLogin(init, "nobody", "secret1", R.string.activity_init_user_error, 5000);
	}

	@Test
	public void relaySilent() throws Exception {
		// The relay ignores the login, so the cannot-connect toast must come within 9 s.
		servers.relay.silent = true;
		InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		tryLogin(init, "pc1", "secret1", R.string.activity_init_cannot_connect, 9000);
	}
}
