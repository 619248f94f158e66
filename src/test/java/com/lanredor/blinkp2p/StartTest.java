/*
 * Runs the splash start-up against the update server. The first run shows the guide and creates
 * the download folder, and a second run goes straight to login. A stopped update server still lets
 * the app start. A newer version makes the app fetch an apk and start an install intent instead of
 * moving on.
 */
package com.lanredor.blinkp2p;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.lanredor.blinkp2p.ui.activity.InitActivity;
import com.lanredor.blinkp2p.ui.activity.LeadActivity;
import com.lanredor.blinkp2p.ui.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start-up through the update check, the guide on the first run, then the login screen.
 */
public class StartTest extends AppTestBase {

	@Test
	public void firstRunShowsGuideThenLogin() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		LeadActivity lead = next(splash, LeadActivity.class, 5000);
		assertTrue(new File(Environment.getExternalStorageDirectory(), "B_LINK_P2P_files_down").isDirectory());
		click(lead, R.id.lead_start);
		next(lead, InitActivity.class, 1000);

		// The second splash skips the guide, so the first run is remembered.
		SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		next(again, InitActivity.class, 5000);
	}

	@Test
	public void updateServerDownStillStarts() throws Exception {
		servers.update.stop();
		try {
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			next(splash, LeadActivity.class, 8000);
		} finally {
			// Stops every server afterwards, whether or not the start succeeded.
			servers.stop();
		}
	}

	@Test
	public void newerVersionFetchesApkAndOffersInstall() throws Exception {
		// Any version above the app's triggers the update path; the finally block puts back "1.0".
		servers.update.version = "9.9";
		try {
			final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return shadowOf(splash.getApplication()).peekNextStartedActivity() != null;
				}
			}, 8000);
			Intent install = shadowOf(splash.getApplication()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			File apk = new File(install.getData().getPath());
			assertTrue(apk.length() > 0);
			// The install intent is started through the application, and the splash itself starts
			// nothing, so it does not go on to the guide.
			assertEquals(null, shadowOf(splash).peekNextStartedActivity());
		} finally {
			servers.update.version = "1.0";
		}
	}
}
