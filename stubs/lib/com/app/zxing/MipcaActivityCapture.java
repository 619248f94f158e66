package com.app.zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Stand-in for the QR scanner screen of the zxing capture library (not served). The camera is a
 * device, so the frame comes from the image file named by the system property
 * "scanner.image"; the QR code in it is decoded with zxing and returned as extra "result".
 * No file or no code: the screen is cancelled.
 */
public class MipcaActivityCapture extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Bitmap frame = BitmapFactory.decodeFile(System.getProperty("scanner.image"));
			int[] pixels = new int[frame.getWidth() * frame.getHeight()];
			frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
			LuminanceSource source = new RGBLuminanceSource(frame.getWidth(), frame.getHeight(), pixels);
			Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
			Intent data = new Intent();
			data.putExtra("result", result.getText());
			setResult(RESULT_OK, data);
		} catch (Exception e) {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
