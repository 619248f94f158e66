package com.lanredor.blinkp2p;

import com.lanredor.blinkp2p.ui.activity.FilePreviewActivity;
import com.lanredor.blinkp2p.ui.activity.MainActivity;

import org.junit.Test;

import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * J15-J17 through the TCP relay.
 */
public class TransfersTcpTest extends TransfersTest {

	@Override
	protected MainActivity session() throws Exception {
		servers.agent.ignoreHello = true;
		MainActivity main = login("pc1", "secret1");
		assertEquals(1, MainActivity.connectionType);
		return main;
	}

	@Override
	public void silentPcFailsDownloadAndTheListDeletesIt() {
		// TCP downloads have no timer
	}

	@Override
	public void silentPcFailsUpload() {
		// TCP uploads have no timer
	}

	@Test
	@Override
	public void browseFolders() throws Exception {
		MainActivity main = session();
		FilePreviewActivity files = browse(main);
		tap(files, "docs");
		waitFor(() -> items(files).getItem(0).first.equals("big.bin"), 9000);
		files.onBackPressed();
		waitFor(() -> items(files).getItem(0).first.equals("docs"), 9000);
		tap(files, "emptydir");
		waitForToast(main.getString(R.string.main_handler_empty_dir), 9000);
	}

	@Override
	public void downloadBigAndEmptyFiles() throws Exception {
		MainActivity main = session();
		FilePreviewActivity files = browse(main);
		download(main, files, null, "empty.txt");
		download(main, files, "docs", "big.bin");
		assertArrayEquals(big, Files.readAllBytes(downloaded("big.bin").toPath()));
	}
}
