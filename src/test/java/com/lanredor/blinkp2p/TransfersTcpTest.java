/*
 * Repeats the browse, download and upload flows of TransfersTest, reusing its static helpers and
 * files. The agent ignores hellos, so every session falls back to the relay's TCP path.
 */
package com.lanredor.blinkp2p;

import com.lanredor.blinkp2p.ui.activity.FilePreviewActivity;
import com.lanredor.blinkp2p.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;

import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * Browsing, downloads and uploads through the TCP relay.
 */
public class TransfersTcpTest extends AppTestBase {

	@Before
	public void setUp() throws Exception {
		// The share is rebuilt and ignoreHello is set before any test logs in, since the fallback
		// is chosen at login.
		TransfersTest.files();
		servers.agent.ignoreHello = true;
	}

	private static MainActivity session() throws Exception {
		MainActivity main = login("pc1", "secret1");
		// Asserting connectionType 1 stops a test from quietly passing over UDP.
		assertEquals(1, MainActivity.connectionType);
		return main;
	}

	@Test
	public void browseFolders() throws Exception {
		MainActivity main = session();
		FilePreviewActivity files = TransfersTest.browse(main);
		TransfersTest.tap(files, "docs");
		waitFor(() -> TransfersTest.items(files).getItem(0).first.equals("big.bin"), 9000);
		files.onBackPressed();
		waitFor(() -> TransfersTest.items(files).getItem(0).first.equals("docs"), 9000);
		TransfersTest.tap(files, "emptydir");
		waitForToast(main.getString(R.string.main_handler_empty_dir), 9000);
	}

	@Test
	public void downloadBigAndEmptyFiles() throws Exception {
		MainActivity main = session();
		FilePreviewActivity files = TransfersTest.browse(main);
		TransfersTest.download(main, files, null, "empty.txt");
		TransfersTest.download(main, files, "docs", "big.bin");
		assertArrayEquals(TransfersTest.big, Files.readAllBytes(TransfersTest.downloaded("big.bin").toPath()));
	}

	@Test
	public void uploadTakenAndPickedPhotos() throws Exception {
		TransfersTest.uploadPhotos(session());
	}
}
