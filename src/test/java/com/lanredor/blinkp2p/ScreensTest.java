/*
 * Exercises screens opened from the settings page after a full login through the relay and the
 * agent. Password change and feedback each run the local input checks first, then a failure
 * against a silent relay, then a success whose effect is read back from the relay. The skin test
 * picks a colour and checks that it reaches a freshly built login screen. The about screen must
 * show the version.
 */
package com.lanredor.blinkp2p;

import android.graphics.drawable.ColorDrawable;
import android.widget.GridView;
import android.widget.TextView;

import com.lanredor.blinkp2p.model.values.LoginBeanGson;
import com.lanredor.blinkp2p.setdata.loginsetdata.LoginSetData;
import com.lanredor.blinkp2p.ui.activity.AboutActivity;
import com.lanredor.blinkp2p.ui.activity.ChangePassActivity;
import com.lanredor.blinkp2p.ui.activity.FeedbackActivity;
import com.lanredor.blinkp2p.ui.activity.InitActivity;
import com.lanredor.blinkp2p.ui.activity.MainActivity;
import com.lanredor.blinkp2p.ui.activity.SettingsActivity;
import com.lanredor.blinkp2p.ui.activity.SkinActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Change password, feedback, skin, about: opened from the settings screen.
 */
public class ScreensTest extends AppTestBase {

	private SettingsActivity settings(String id, String password) throws Exception {
		MainActivity main = login(id, password);
		click(main, R.id.main_settings);
		return next(main, SettingsActivity.class, 1000);
	}

	/**
	 * Clearing the toast record first means waitForToast can only match the toast this attempt
	 * raised, not one left from an earlier call with the same text.
	 */
	private static void tryChange(ChangePassActivity change, String original, String first, String second, int toast, long ms) throws Exception {
		ShadowToast.reset();
		type(change, R.id.change_passwd_original, original);
		type(change, R.id.change_passwd_new_first, first);
		type(change, R.id.change_passwd_new_second, second);
		click(change, R.id.change_passwd_btn);
		waitForToast(change.getString(toast), ms);
	}

	@Test
	public void changePassword() throws Exception {
		SettingsActivity settings = settings("pc4", "secret4");
		click(settings, R.id.settings_changepass);
		ChangePassActivity change = next(settings, ChangePassActivity.class, 1000);
		// The 100 ms limits require these toasts to appear without any reply from the relay; the
		// server-bound cases below get seconds.
		tryChange(change, "", "newpass4", "newpass4", R.string.error_input_null_userpw, 100);
		// Sixteen characters count as too long and the five-character "short" as too short; the
		// mismatch case differs only in the repeated field.
		tryChange(change, "secret4", "0123456789abcdef", "0123456789abcdef", R.string.error_input_long, 100);
		tryChange(change, "secret4", "short", "short", R.string.error_input_shortsix, 100);
		tryChange(change, "secret4", "newpass4", "newpass5", R.string.error_pw_noeq, 100);
		tryChange(change, "wrong", "newpass4", "newpass4", R.string.main_handler_original_error, 5000);
		servers.relay.silent = true;
		// With the relay silent no answer comes back, so the change-lost toast must appear within
		// 12 s.
		tryChange(change, "secret4", "newpass4", "newpass4", R.string.main_handler_change_lost, 12000);
		servers.relay.silent = false;
		tryChange(change, "secret4", "newpass4", "newpass4", R.string.main_handler_change_sucess, 5000);
		LoginBeanGson saved = LoginSetData.getIntance().getLoginAttr();
		// On success the saved password is cleared and the app returns to the login screen. The id
		// is shown upper-cased there, the same key the relay stored the new password under.
		assertEquals("", saved.getPassword());
		InitActivity init = next(change, InitActivity.class, 1000);
		assertEquals("newpass4", servers.relay.password("PC4"));
		assertEquals("PC4", text(init, R.id.init_activity_edit_text));
		// Logging in with the new password proves the relay really replaced the old one.
		login("pc4", "newpass4");
	}

	private static void tryFeedback(FeedbackActivity feedback, String contact, String text, String toast, long ms) throws Exception {
		ShadowToast.reset();
		type(feedback, R.id.init_activity_edit_connectway, contact);
		type(feedback, R.id.init_activity_edit_text, text);
		feedback.findViewById(R.id.actionbar_textview_commit).performClick();
		waitForToast(toast, ms);
	}

	@Test
	public void sendFeedback() throws Exception {
		SettingsActivity settings = settings("pc1", "secret1");
		click(settings, R.id.settings_feedback);
		FeedbackActivity feedback = next(settings, FeedbackActivity.class, 1000);
		tryFeedback(feedback, "", "hello", feedback.getString(R.string.error_feedback_isnull), 100);
		tryFeedback(feedback, "someone", "hello", feedback.getString(R.string.isPhoneorEmail), 100);
		// new String(new char[256]) is 256 NUL characters, so the replace gives 256 'a's, which
		// the form rejects as too long.
		tryFeedback(feedback, "me@example.com", new String(new char[256]).replace('\0', 'a'), feedback.getString(R.string.error_feedback_islen), 100);
		servers.relay.silent = true;
		tryFeedback(feedback, "me@example.com", "hello", feedback.getString(R.string.send_loss), 8000);
		servers.relay.silent = false;
		// The contact field keeps the address typed in the last tryFeedback, so only the text is
		// replaced.
		type(feedback, R.id.init_activity_edit_text, "works well");
		feedback.findViewById(R.id.actionbar_textview_commit).performClick();
		waitForDialog(feedback.getString(R.string.feedback_text), 5000);
		// The relay records each feedback as the contact, a tab, then the text, so one check pins
		// both fields.
		assertTrue(new String(Files.readAllBytes(servers.relay.feedbackFile.toPath()), "UTF-8").contains("me@example.com\tworks well"));
	}

	@Test
	public void skinAndAbout() throws Exception {
		SettingsActivity settings = settings("pc1", "secret1");
		click(settings, R.id.settings_skin);
		SkinActivity skin = next(settings, SkinActivity.class, 1000);
		GridView grid = (GridView) skin.findViewById(R.id.skin_gridView);
		// Four cells, each with a positive height, show that the grid was laid out and not just
		// filled.
		assertEquals(4, grid.getChildCount());
		for (int i = 0; i < 4; i++) {
			assertTrue("cell " + i, grid.getChildAt(i).getHeight() > 0);
		}
		grid.performItemClick(null, 2, 2);
		ColorDrawable bar = (ColorDrawable) skin.findViewById(R.id.activity_actionbarLinear).getBackground();
		assertEquals(skin.getColor(R.color.skin_red), bar.getColor());
		// A new InitActivity already draws its text in red, so the choice outlives SkinActivity.
		InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		assertEquals(skin.getColor(R.color.skin_red), ((TextView) init.findViewById(R.id.init_auto)).getCurrentTextColor());

		click(settings, R.id.settings_about);
		AboutActivity about = next(settings, AboutActivity.class, 1000);
		assertEquals("1.0", text(about, R.id.textView1));
	}
}
