/*
 * Loads picture files as reduced bitmaps, scales bitmaps to a given width, and builds time-stamped
 * .jpg paths under a saved or default folder. getfilepath stores the path it builds in the shared
 * instance so that getpath can return it later; getpath returns null before the first call.
 */
package com.lanredor.blinkp2p.setdata.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import com.lanredor.blinkp2p.getdata.sharedPreferences.LoginSharePrefences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

public class mCameraManager {
	private static mCameraManager mcm = null;
	private String path;

	public static synchronized mCameraManager getInstance() {
		if (mcm == null) {
			mcm = new mCameraManager();
		}
		return mcm;
	}

	/**
	 * Returns null when external storage is not mounted, when the file cannot be opened, or when
	 * closing the stream fails; otherwise it returns the decoder's result.
	 */
	public Bitmap getbitmap(String filename) {
		Bitmap bitmap = null;
		String sdStatus = Environment.getExternalStorageState();//获得外存状态
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {//判断是否可读写
			Log.i("TestFile", "SD card is not avaiable/writeable right now.");
			return bitmap;
		}
		FileInputStream fis = null;
		Bitmap decoded = null;
		try {
			fis = new FileInputStream(new String(filename));// 打开指定的图片路径
			BitmapFactory.Options options = new BitmapFactory.Options();
			
			/**如果inSampleSize=4，解码成图像的宽高将变为原来的四分之一**/
			options.inSampleSize = 4;
			// decodeStream returns null for data it cannot decode, and that null is passed
			// through.
			decoded = BitmapFactory.decodeStream(fis, null, options);// decodeStream：解码文件写入bitmap
		} catch (FileNotFoundException e) {// 没用文件返回null
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					// 关闭失败时返回null
					e.printStackTrace();
					return bitmap;
				}
			}
		}
		bitmap = decoded;
		return bitmap;
	}

	/**
	 * Keeps the aspect ratio: 800x600 resized to 400 gives 400x300. The input bitmap is recycled
	 * unless it is returned itself, so callers must not use it afterwards.
	 */
	public static Bitmap ResizeBitmap(Bitmap bitmap, int newWidth) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		
		float temp = (float) height / width;//定义宽高比
		// The height is truncated, so 1000x333 resized to 500 gives 500x166.
		int newHeight = (int) (newWidth * temp);// 按比例计算出新的高度.
		float scaleWidth = ((float) newWidth) / width;// 计算宽和高的缩放值
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		//matrix（矩阵）：用来存储图像的变换信息（缩放）。
		matrix.postScale(scaleWidth, scaleHeight);
	//postScale, 操作matrix以按一定比例放大或者缩小
		
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
		//根据图像(bitmap)、大小（坐标和宽/高）、缩放的信息创建一个新的图像
		if (resizedBitmap != bitmap)
			bitmap.recycle();
		// recycle:回收原图像
		return resizedBitmap;
	}

	/**
	 * getfilepath方法 说明：获得要存储文件的路径和名字
	 */
	public String getfilepath() {
		// The name has one-second resolution, so two calls within the same second yield the same
		// path.
		DateFormat formatter = new DateFormat();
		//获得当前的系统时间(时间、时区)
		String name = formatter.format("yyyyMMdd_HHmmss",
				Calendar.getInstance(Locale.CHINA)).toString();
		//格式化时间
		name += ".jpg";//向字符串添加更多文本
		// A stored value of "error" is treated as no saved folder, and the external storage root
		// is used instead.
		String sdirs = LoginSharePrefences.GetLoginSharePrefences().readKey(
				"picturefile");
		//从SharedPreferences读取图片保存路径
		if (sdirs.equals("error"))
			sdirs = Environment.getExternalStorageDirectory().getPath();
		//如果没有保存的路径，使用外存根目录

		File file = new File(sdirs);
		//创建路径
		file.mkdirs();
		String fileName = sdirs + "/" + name;
		//记录路径和名字
		path = fileName;
		return fileName;
	}

	public String getpath() {
		return path;
	}
}
