/*
 * Covers the PC's upload folder. The settings screen shows the path the agent reports, the
 * Filelook chooser browses the share and sets a new folder, and a following upload must land
 * there. The same flow also runs over TCP with ignoreHello. failures() makes the set fail because
 * the folder vanished, then makes it time out against a silent agent, then shows the path read
 * failing when settings reopens.
 */
package com.lanredor.blinkp2p;

import com.lanredor.blinkp2p.model.Queue.TransportManagement;
import com.lanredor.blinkp2p.ui.activity.Filelook;
import com.lanredor.blinkp2p.ui.activity.MainActivity;
import com.lanredor.blinkp2p.ui.activity.SettingsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * The PC's upload folder, shown and chosen over UDP and TCP, and its failures.
 */
public class SettingsTest extends AppTestBase {

	/**
	 * The chooser waits for a non-empty listing, so the share must hold at least one entry.
	 */
	private Filelook chooser(SettingsActivity settings) throws Exception {
		click(settings, R.id.settings_choose);
		Filelook look = next(settings, Filelook.class, 1000);
		waitFor(() -> TransfersTest.items(look).getCount() > 0, 9000);
		return look;
	}

	@Test
	public void uploadFolderShownAndChosen() throws Exception {
		chooseFolder();
	}

	@Test
	public void uploadFolderOverTcp() throws Exception {
		servers.agent.ignoreHello = true;
		chooseFolder();
		assertEquals(1, MainActivity.connectionType);
	}

	private void chooseFolder() throws Exception {
		File target = new File(servers.agent.share, "photos");
		target.mkdirs();
		// old.jpg keeps photos non-empty, because tapping an empty folder only raises a toast and
		// leaves the path unchanged.
		Files.write(new File(target, "old.jpg").toPath(), new byte[1]);
		// uploadDir lives on the shared servers.agent, so the old folder is put back at the end.
		File before = servers.agent.uploadDir;
		MainActivity main = login("pc1", "secret1");
		click(main, R.id.main_settings);
		SettingsActivity settings = next(main, SettingsActivity.class, 1000);
		waitFor(() -> text(settings, R.id.settings_uploadpath).equals(before.getPath()), 8000);
		Filelook look = chooser(settings);
		TransfersTest.tap(look, "photos");
		waitFor(() -> "/photos".equals(text(look, R.id.file_path)), 9000);
		click(look, R.id.file_choose);
		waitForToast(main.getString(R.string.main_handler_uploadpath_success), 8000);
		assertEquals(target.getCanonicalPath(), servers.agent.uploadDir.getCanonicalPath());
		File photo = new File(main.getFilesDir(), "next.jpg");
		Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
		// addFile queues the upload directly and skips the photo menu.
		TransportManagement.getInstance().getUpload().addFile(photo);
		waitForToast("next.jpg" + main.getString(R.string.main_handler_upload_success), 15000);
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(target, "next.jpg").toPath()));
		servers.agent.uploadDir = before;
	}

	@Test
	public void failures() throws Exception {
		File gone = new File(servers.agent.share, "gone");
		gone.mkdirs();
		Files.write(new File(gone, "a.txt").toPath(), new byte[1]);
		MainActivity main = login("pc1", "secret1");
		click(main, R.id.main_settings);
		SettingsActivity settings = next(main, SettingsActivity.class, 1000);
		Filelook look = chooser(settings);
		TransfersTest.tap(look, "gone");
		waitFor(() -> "/gone".equals(text(look, R.id.file_path)), 9000);
		// The folder is deleted after it was opened, so the agent finds no directory and the set
		// fails.
		new File(gone, "a.txt").delete();
		gone.delete();
		click(look, R.id.file_choose);
		waitForToast(main.getString(R.string.main_handler_uploadpath_error), 8000);
		servers.agent.silent = true;
		click(look, R.id.file_choose);
		// With the agent silent no reply arrives, which gives a different set-error toast.
		waitForToast(main.getString(R.string.main_handler_uploadpath_seterror), 10000);
		ShadowToast.reset();
		click(main, R.id.main_settings);
		next(main, SettingsActivity.class, 1000);
		// Reopening settings asks the silent agent for the path again, and the missing answer
		// gives the read-error toast.
		waitForToast(main.getString(R.string.main_handler_uploadpath_error), 8000);
	}
}
