/*
 * Full-screen dialog that lets the user take a photo with the system camera or pick one from the
 * gallery, then turns supplied image data into a reduced bitmap. The camera and gallery buttons
 * launch activities through mActivity with CAMEARREQUESTCODE or LOCALRREQUESTCODE and dismiss the
 * dialog, so mActivity's onActivityResult receives the result. The host then passes bytes, a
 * stream or a bitmap to a CompressBitMap overload; the byte and stream forms decode on a worker
 * thread, and every form posts delivery back through handler, where the previously delivered
 * bitmap is recycled.
 */
package com.dravovik.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.dravovik.ISGO.R;
import com.dravovik.application.IsgoApplication;
import com.dravovik.utils.FileUtil;
import com.dravovik.utils.HttpUrl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * 
 * 添加相机,本地图的点击切换
 * */
public class PhotosView extends Dialog implements android.view.View.OnClickListener {

	private static final String TAG = PhotosView.class.getCanonicalName();
	public static final int CAMEARREQUESTCODE = 100;
	public static final int LOCALRREQUESTCODE = 101;
	/**
	 * Target bounds in pixels passed to getinSampleSize; they stay 150 by 80 until setBitMapSize
	 * changes them, and are read on the worker thread.
	 */
	private int bWidth = 150;
	private int bHeigth = 80;
	/**
	 * Last bitmap handed to a callback; it is read and replaced only inside the posted runnables,
	 * so the next delivery can recycle it.
	 */
	private Bitmap bit;
	private File bFilePath;
	private String bitName;
	private String dirPath;
	private Activity mActivity;
	/**
	 * Created in the constructor, so posted deliveries run on the looper of the thread that built
	 * the dialog.
	 */
	private Handler handler;
	private IsgoApplication application;

	/**
	 * 点击获取图片后设置一个回调
	 * 
	 * bitmap 设置回来的值 path 保存的文件路径
	 */

	public interface CompressBitMap {
		public void onCompressBitMap(Bitmap bitmap, String strBitName, String strPath);
	}

	public PhotosView(Context context, Activity activity) {
		super(context, R.style.FullScreenDialog_Animation);
		mActivity = activity;
		handler = new Handler();
		setContentView(R.layout.dialog_photo_changes_list);
		application = (IsgoApplication) activity.getApplication();
		bFilePath = new File(application.getmResDirBase() + File.separator + "userphoto");
		findViewById(R.id.photo_camear).setOnClickListener(this);
		findViewById(R.id.photo_cancal).setOnClickListener(this);
		findViewById(R.id.photo_local).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_camear:
			// 文件夹地址
			File parent = new File(HttpUrl.getDirPath(mActivity));
			if (!parent.exists()) {
				parent.mkdirs();
			}

			// 文件名
			String picPath = String.valueOf(System.currentTimeMillis()) + ".jpg";
			System.out.println("--------picPaht-------" + picPath);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			// Stored before launching because the camera result arrives later in mActivity, after
			// this dialog is dismissed.
			application.setPicPath(picPath);

			// 指定图片保存路径
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(parent, picPath)));
			// 调系统相机
			mActivity.startActivityForResult(intent, CAMEARREQUESTCODE);
			if (isShowing())
				dismiss();
			break;
		case R.id.photo_local:
			// 本地相册
			Intent localintent = new Intent(Intent.ACTION_PICK, null);
			localintent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			mActivity.startActivityForResult(localintent, LOCALRREQUESTCODE);
			if (isShowing())
				dismiss();
			break;
		case R.id.photo_cancal:
			if (isShowing())
				dismiss();
			break;

		default:
			break;
		}

	}

	/**
	 * 想设置图片大小
	 */

	public void setBitMapSize(int width, int height) {
		bWidth = width;
		bHeigth = height;
	}

	/**
	 * 设置本地缓存路径
	 * 
	 * @param fileDrictory
	 */

	public void setBitMapFilePath(File fileDrictory) {
		bFilePath = fileDrictory;
	}

	/***
	 * 
	 * 获取本地缓存路径
	 */

	public File getBitMapFilePath() {
		return bFilePath;
	}

	/**
	 * 通过byte数组压缩图片
	 * 
	 * @param data
	 * @param width
	 * @param heigth
	 */
	private Bitmap getBitmapByCompress(byte[] data, int width, int heigth) {
		// Decodes in two passes: the first reads only the image size, the second decodes at the
		// chosen sample size. Undecodable bytes make the second decode return null, and that null
		// reaches the callback. The weak reference and gc call only feed the log line.
		WeakReference<byte[]> byteRef = new WeakReference<byte[]>(data);
		// 从文件中获取bitmap的长和宽
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inPurgeable = true;
		// 传递的bitmap为null，只是为了获取图片的长焙
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		// 得到SampleSize 的大小
		options.inSampleSize = getinSampleSize(options, width, heigth);
		options.inJustDecodeBounds = false;

		// 生成那张小图片
		Bitmap bit = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		System.gc();
		// 检测系统是否回收
		if (null == byteRef.get()) {
			Log.d(TAG, "*****系统回收了原来的图片字节******");
		}
		return bit;
	}

	/**
	 * 通过options 获取size
	 */
	public int getinSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// 原始图片的大小
		int inSampleSize = 1;
		// Takes the smaller of the two rounded ratios, so the side needing less reduction sets the
		// scale. Example: 3000 by 800 with bounds 150 by 80 gives widthRatio 20 and heightRatio
		// 10, so 10 is returned; an image within both bounds keeps 1.
		int height = options.outHeight;
		int width = options.outWidth;
		if (height > reqHeight || width > reqWidth) {
			// 从就的长款和高度上去最精准sampleSize

			int heightRatio = Math.round((float) height / (float) reqHeight);
			int widthRatio = Math.round((float) width / (float) reqWidth);
			if (heightRatio > widthRatio) {
				inSampleSize = widthRatio;
			} else {
				inSampleSize = heightRatio;
			}

		}

		return inSampleSize;
	}

	/**
	 * 将字节数组转换成bitmap
	 * 
	 * @param data
	 * @param callback
	 */

	public void CompressBitMap(final byte[] data, final CompressBitMap callback) {

		// One new thread per call; overlapping calls deliver in the order their decodes finish,
		// not the order they were made.
		new Thread() {
			@Override
			public void run() {
				// The bitmap from the previous call is recycled when this result is delivered. A
				// bitmap handed to an earlier callback must not be drawn after another compress call.
				final Bitmap result = getBitmapByCompress(data, bWidth, bHeigth);

				handler.post(new Runnable() {
					@Override
					public void run() {
						// The identity check keeps a bitmap from being recycled when the same one
						// is delivered twice, as the Bitmap overload allows.
						if (null != bit && bit != result) {
							bit.recycle();
						}
						bit = result;
						// bitName is whatever setBitmapName last set; this path is only reported
						// to the callback, nothing is written here.
						String strPath = bFilePath.getPath() + File.separator + bitName;
						callback.onCompressBitMap(result, bitName, strPath);
					}
				});
			}
		}.start();

	}

	/**
	 * 将输入流压缩
	 * 
	 * @param in
	 * @param callback
	 */
	public void CompressBitMap(final InputStream in, final CompressBitMap callback) {

		new Thread() {
			@Override
			public void run() {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len;
				try {
					// Reads in 1 KB chunks; after an IOException the bytes read so far are still
					// decoded, and the stream is always closed here.
					while ((len = in.read(buffer)) != -1) {
						baos.write(buffer, 0, len);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						baos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
				final byte[] data = baos.toByteArray();
				final Bitmap result = getBitmapByCompress(data, bWidth, bHeigth);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (null != bit && bit != result) {
							bit.recycle();
						}
						bit = result;
						String strPath = bFilePath.getPath() + File.separator + bitName;
						callback.onCompressBitMap(result, bitName, strPath);
					}
				});

			}
		}.start();

	}

	/**
	 * 直接使用传入的bitmap
	 * 
	 * @param bitmap
	 * @param callback
	 */
	public void CompressBitMap(final Bitmap bitmap, final CompressBitMap callback) {

		new Thread() {
			@Override
			public void run() {

				// No scaling happens; the given bitmap goes through the same delivery and becomes
				// the one the next delivery recycles.
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (null != bit && bit != result) {
							bit.recycle();
						}
						bit = result;
						String strPath = bFilePath.getPath() + File.separator + bitName;
						callback.onCompressBitMap(result, bitName, strPath);
					}
				});

			}
		}.start();

	}

	public void setBitmapName(String name) {
		bitName = name;
	}

	/**
	 * 通过判断sd卡上的文件夹是否存在
	 * 
	 * 
	 * */
	private synchronized boolean saveBitmap(Bitmap bm) {
		// The timestamp name replaces any name from setBitmapName, so later callback paths use it.
		boolean falg = false;
		bitName = String.valueOf(System.currentTimeMillis());
		bitName = bitName + ".png";
		// 首先删除文件夹
		FileUtil.deleteFile(bFilePath);
		File f = new File(bFilePath, bitName);
		if (f.exists()) {
			f.delete();
		} else {
			f.getParentFile().mkdirs();

			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			FileOutputStream out = new FileOutputStream(f);

			// PNG is lossless, so the quality 90 has no effect; falg turns true once compress
			// returns, before flush and close.
			bm.compress(Bitmap.CompressFormat.PNG, 90, out);
			falg = true;
			out.flush();
			out.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return falg;
	}

}
