/*
 * Robolectric tests of the login screen's saved-account dropdown and its QR-code id scanning.
 * accounts opens the dropdown and reaches its ListView by reflection, through InitActivity's
 * mDownPopWindows field. The tests click rows or their delete images and idle the main looper so
 * the posted messages run. The scan helpers render a real QR code to a PNG with ZXing and pass its
 * path in the scanner.image system property. They then run the scanner activity and return its
 * result to the login screen.
 */
package com.lanredor.blinkp2p;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.app.zxing.MipcaActivityCapture;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanredor.blinkp2p.setdata.loginsetdata.LoginSetData;
import com.lanredor.blinkp2p.ui.activity.InitActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Saved accounts and the id scanned from a QR code.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountsTest extends AppTestBase {

	@Test
	public void pickAndDeleteSavedAccounts() throws Exception {
		// the first account saved is stored alone, and can be deleted
		LoginSetData.saveUserInfo("PC4", "secret4", false, false);
		ListView list = accounts(Robolectric.buildActivity(InitActivity.class).setup().get());
		// The image sends what 2, a delete; idling the looper lets the handler act before the
		// count is read.
		list.getAdapter().getView(0, null, list).findViewById(R.id.item_image).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, list.getAdapter().getCount());
		// The third flag is auto-login and the fourth is remember, as LoginTest's restored boxes
		// show.
		LoginSetData.saveUserInfo("PC1", "secret1", false, true);
		LoginSetData.saveUserInfo("PC4", "secret4", false, false);
		InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		list = accounts(init);
		// Rows run newest first: PC4, saved last, is row 0, so row 1 is PC1.
		assertEquals(2, list.getAdapter().getCount());
		// A row click sends what 1, which fills both boxes with that account.
		list.getAdapter().getView(1, null, list).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("PC1", text(init, R.id.init_activity_edit_text));
		assertEquals("secret1", text(init, R.id.activity_init_edit_passwd));
		// Deleting PC4 while PC1 is shown still clears the id box.
		list.getAdapter().getView(0, null, list).findViewById(R.id.item_image).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("", text(init, R.id.init_activity_edit_text));
		ArrayList<String> saved = new ArrayList<String>();
		// The edit texts are null because only the saved list is wanted; this checks that the
		// deletion reached storage, not just the adapter.
		LoginSetData.getIntance().initDatas(null, null, saved);
		assertEquals("[PC1]", saved.toString());
	}

	private static ListView accounts(InitActivity init) throws Exception {
		// Clicking the arrow first makes the screen show its dropdown.
		click(init, R.id.init_downImage);
		// The popup's content view is the ListView built in initPopuWindow.
		return (ListView) ((PopupWindow) field(field(init, "mDownPopWindows"), "popupWindow")).getContentView();
	}

	private static File qr(String text) throws Exception {
		// Each of the 200x200 matrix cells becomes one black or white pixel; PNG is lossless, so
		// the quality argument of 100 has no effect.
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		Bitmap image = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 200; y++) {
				image.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		File file = File.createTempFile("code", ".png");
		FileOutputStream out = new FileOutputStream(file);
		image.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	private static void scan(InitActivity init, String code) throws Exception {
		System.setProperty("scanner.image", qr(code).getPath());
		click(init, R.id.init_activity_button_sweep);
		// The button starts the scanner for a result. The test builds that activity from the
		// captured intent and hands its result code and data back through receiveResult.
		Intent intent = shadowOf(init).getNextStartedActivityForResult().intent;
		MipcaActivityCapture scanner = Robolectric.buildActivity(MipcaActivityCapture.class, intent).setup().get();
		shadowOf(init).receiveResult(intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
	}

	@Test
	public void scanIdFromQrCode() throws Exception {
		InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		click(init, R.id.init_activity_button_sweep);
		// Without a camera feature the button only shows the Camera toast.
		assertEquals(init.getString(R.string.Camera), ShadowToast.getTextOfLatestToast());
		shadowOf(init.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
		scan(init, "PC4");
		assertEquals("PC4", text(init, R.id.init_activity_edit_text));
		// A 26-letter code is rejected with error_input_long, and the id from the earlier scan
		// stays.
		scan(init, "ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		assertEquals(init.getString(R.string.error_input_long), ShadowToast.getTextOfLatestToast());
		assertEquals("PC4", text(init, R.id.init_activity_edit_text));
	}
}
