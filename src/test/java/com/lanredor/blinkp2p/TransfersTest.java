/*
 * Runs the file features over UDP against the agent: browsing the share, downloading a multi-block
 * file and an empty one, a failing download and the transfer list's delete rules, photo uploads
 * from the camera and the gallery, and failing uploads. The static helpers here are shared with
 * TransfersTcpTest and SettingsTest. setUp rebuilds the share before each test. Most helpers reset
 * the toast record before waiting, so only a new toast counts.
 */
package com.lanredor.blinkp2p;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanredor.blinkp2p.getdata.sharedPreferences.LoginSharePrefences;
import com.lanredor.blinkp2p.model.Queue.TransportManagement;
import com.lanredor.blinkp2p.setdata.adapter.FileListAdapter;
import com.lanredor.blinkp2p.setdata.data.MsgDAO;
import com.lanredor.blinkp2p.ui.activity.FilePreviewActivity;
import com.lanredor.blinkp2p.ui.activity.MainActivity;
import com.lanredor.blinkp2p.ui.view.MyExpandableAdapter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Over UDP: browse the PC, download, upload photos, the transfer list.
 */
public class TransfersTest extends AppTestBase {
	/**
	 * 150 * 1024 + 77 is 153677 bytes: 150 full 1024-byte blocks plus one block of 77, hence 151
	 * blocks.
	 */
	protected static byte[] big = new byte[150 * 1024 + 77];

	@Before
	public void setUp() throws Exception {
		files();
	}

	/** The PC's shared folder: docs/big.bin (151 blocks), an empty file and an empty folder. */
	protected static void files() throws Exception {
		// The fixed seed gives the same bytes on every run, and the byte comparisons after each
		// transfer rely on that.
		new Random(7).nextBytes(big);
		File docs = new File(servers.agent.share, "docs");
		docs.mkdirs();
		new File(servers.agent.share, "emptydir").mkdirs();
		Files.write(new File(docs, "big.bin").toPath(), big);
		Files.write(new File(servers.agent.share, "empty.txt").toPath(), new byte[0]);
		LoginSharePrefences.GetLoginSharePrefences().wirteinfo();
	}

	protected MainActivity session() throws Exception {
		return login("pc1", "secret1");
	}

	protected static FilePreviewActivity browse(MainActivity main) throws Exception {
		click(main, R.id.main_browse);
		FilePreviewActivity files = next(main, FilePreviewActivity.class, 1000);
		waitFor(() -> items(files).getCount() > 0, 9000);
		return files;
	}

	protected static FileListAdapter items(Activity files) {
		return (FileListAdapter) ((android.widget.ListView) files.findViewById(R.id.file_list)).getAdapter();
	}

	/**
	 * Calls onItemClick with the position it found. A name that is not listed fails the test with
	 * an AssertionError naming it.
	 */
	protected static void tap(FilePreviewActivity files, String name) {
		FileListAdapter items = items(files);
		for (int i = 0; i < items.getCount(); i++) {
			if (items.getItem(i).first.equals(name)) {
				files.onItemClick(null, null, i, i);
				return;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	/**
	 * Downloads land in the folder stored under the "downfile" preference key.
	 */
	protected static File downloaded(String name) {
		return new File(LoginSharePrefences.GetLoginSharePrefences().readKey("downfile"), name);
	}

	/**
	 * When a folder is given, the target must end up first in that folder's listing; that holds
	 * for big.bin as the only entry in docs. The 30 s wait covers the 151-block file.
	 */
	protected static void download(MainActivity main, FilePreviewActivity files, String folder, String name) throws Exception {
		if (folder != null) {
			tap(files, folder);
			waitFor(() -> items(files).getItem(0).first.equals(name), 9000);
		}
		ShadowToast.reset();
		tap(files, name);
		waitForToast(name + main.getString(R.string.main_handler_download_success), 30000);
	}

	@Test
	public void browseFolders() throws Exception {
		MainActivity main = session();
		FilePreviewActivity files = browse(main);
		// The agent lists folders first and by name, so docs comes before emptydir and before the
		// files.
		assertEquals("docs", items(files).getItem(0).first);
		tap(files, "docs");
		waitFor(() -> items(files).getItem(0).first.equals("big.bin"), 9000);
		assertEquals("/docs", text(files, R.id.file_path));
		files.onBackPressed();
		waitFor(() -> items(files).getItem(0).first.equals("docs"), 9000);
		tap(files, "emptydir");
		waitForToast(main.getString(R.string.main_handler_empty_dir), 9000);
		// Tapping the empty folder only raises the toast, so the current path stays at the root.
		assertEquals("/", FilePreviewActivity.mCurrentPath);
		assertEquals("/", text(files, R.id.file_path));
		servers.agent.silent = true;
		tap(files, "docs");
		// A silent agent sends no listing, so the look-lost toast must come within 12 s.
		waitForToast(main.getString(R.string.main_handler_look_lost_msg), 12000);
	}

	@Test
	public void downloadBigAndEmptyFiles() throws Exception {
		MainActivity main = session();
		FilePreviewActivity files = browse(main);
		download(main, files, null, "empty.txt");
		assertEquals(0, downloaded("empty.txt").length());
		download(main, files, "docs", "big.bin");
		assertArrayEquals(big, Files.readAllBytes(downloaded("big.bin").toPath()));
		// The browser is still inside docs, so this fetches big.bin a second time. Because a copy
		// already exists, the app saves this one as big.bin(1).
		download(main, files, null, "big.bin");
		assertArrayEquals(big, Files.readAllBytes(downloaded("big.bin(1)").toPath()));
		Cursor rows = new MsgDAO(main).getReadableDatabase().rawQuery("SELECT path FROM msg", null);
		// Three downloads leave three rows in the msg table.
		assertEquals(3, rows.getCount());
		rows.close();
	}

	@Test
	public void silentPcFailsDownloadAndTheListDeletesIt() throws Exception {
		MainActivity main = session();
		FilePreviewActivity files = browse(main);
		servers.agent.silent = true;
		tap(files, "empty.txt");
		files.finish();
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.main_list);
		MyExpandableAdapter adapter = (MyExpandableAdapter) list.getExpandableListAdapter();
		// Waits up to 3 s for one row in group 0 and for the current task to reach state 2, the
		// point where the test treats it as running.
		waitFor(() -> adapter.getChildrenCount(0) == 1 && TransportManagement.current_task.getState() == 2, 3000);
		View running = adapter.getChildView(0, 0, true, null, list);
		assertEquals("empty.txt", ((TextView) running.findViewById(R.id.movie_name_item)).getText().toString());
		// A task that is still running cannot be deleted, and this toast is the refusal.
		deleteRow(running);
		waitForToast("\u4e0d\u80fd\u5220\u9664\u6b63\u5728\u8fdb\u884c\u7684\u4efb\u52a1\u3002", 1000);
		// The silent agent never answers the request, so the download fails and the row switches
		// to the failed label; only then does the delete go through and empty the group.
		waitForToast("empty.txt" + main.getString(R.string.main_handler_download_failed), 20000);
		View failed = adapter.getChildView(0, 0, true, null, list);
		assertEquals(main.getString(R.string.fair), ((TextView) failed.findViewById(R.id.tv_taskstate)).getText().toString());
		deleteRow(failed);
		waitForToast(main.getString(R.string.delete_succcess), 1000);
		assertEquals(0, adapter.getChildrenCount(0));
	}

	/** The photo menu that the upload button opens. */
	protected static View popup(MainActivity main) throws Exception {
		return ((PopupWindow) field(main, "menuWindow")).getContentView();
	}

	/**
	 * Pressing the latest dialog's negative button carries out the delete, as the success toast
	 * that follows it shows.
	 */
	private static void deleteRow(View row) {
		row.findViewById(R.id.delete_task).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
	}

	/**
	 * Only waits, because the caller has already started the upload.
	 */
	protected static void upload(MainActivity main, String name) throws Exception {
		ShadowToast.reset();
		waitForToast(name + main.getString(R.string.main_handler_upload_success), 30000);
	}

	@Test
	public void uploadTakenAndPickedPhotos() throws Exception {
		uploadPhotos(session());
	}

	/** Takes a photo and picks one from the gallery, each uploaded to the PC. */
	protected static void uploadPhotos(MainActivity main) throws Exception {
		// 5000 bytes make four full blocks and one block of 904.
		byte[] photo = new byte[5000];
		new Random(3).nextBytes(photo);
		click(main, R.id.main_upload);
		popup(main).findViewById(R.id.btn_take_photo).performClick();
		// The app names the photo's file in EXTRA_OUTPUT. Writing the bytes there before returning
		// RESULT_OK plays the camera's part.
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		File taken = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.write(taken.toPath(), photo);
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		upload(main, taken.getName());
		assertArrayEquals(photo, Files.readAllBytes(new File(servers.agent.uploadDir, taken.getName()).toPath()));

		final File picked = new File(taken.getParent(), "picked.jpg");
		Files.write(picked.toPath(), big);
		// The provider answers every MediaStore query with one row holding the path of picked.
		// MatrixCursor.addRow throws unless the number of values equals the number of columns, so
		// the app must ask for exactly one column.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
				MatrixCursor cursor = new MatrixCursor(columns);
				cursor.addRow(new Object[] { picked.getPath() });
				return cursor;
			}
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues v) { return null; }
			public int delete(Uri uri, String s, String[] a) { return 0; }
			public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
		});
		click(main, R.id.main_upload);
		popup(main).findViewById(R.id.btn_pick_photo).performClick();
		Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(main).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
		upload(main, "picked.jpg");
		assertArrayEquals(big, Files.readAllBytes(new File(servers.agent.uploadDir, "picked.jpg").toPath()));
	}

	@Test
	public void missingFileOrSilentPcFailsUpload() throws Exception {
		MainActivity main = session();
		// a photo deleted before its turn: nothing is read, nothing is sent
		File gone = new File(servers.agent.share, "gone.jpg");
		TransportManagement.getInstance().getUpload().addFile(gone);
		waitForToast("gone.jpg" + main.getString(R.string.main_handler_upload_failed), 15000);
		assertTrue(!gone.exists() && !new File(servers.agent.uploadDir, "gone.jpg").exists());
		servers.agent.silent = true;
		// empty.txt exists, but the silent agent acknowledges no block, so this upload fails too.
		File photo = new File(servers.agent.share, "empty.txt");
		TransportManagement.getInstance().getUpload().addFile(photo);
		waitForToast("empty.txt" + main.getString(R.string.main_handler_upload_failed), 15000);
	}
}
