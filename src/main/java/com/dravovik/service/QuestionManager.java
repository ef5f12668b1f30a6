/*
 * Singleton that turns each question-and-answer action into a JSON POST sent through
 * MyOkHttpUtils. Every body starts from getBaseObject, so the user id, device and version are read
 * at send time, then gains the action's own keys such as qid, rid, text or a picture. Pictures
 * given by path go through getPicString, which decodes them scaled down and returns their PNG
 * bytes as hex text; an empty path sends an empty string. Most requests run through the Activity
 * last passed to getInstance and hand the answer to the caller's OkCallBack, while deleteQuestion
 * and sendFile handle theirs here.
 */
package com.dravovik.service;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dravovik.application.IsgoApplication;
import com.dravovik.bean.Result;
import com.dravovik.utils.DensityUtils;
import com.dravovik.utils.HttpUrl;
import com.dravovik.utils.LogUtil;
import com.dravovik.utils.MyOkHttpUtils;
import com.dravovik.utils.MyOkHttpUtils.OkCallBack;
import com.dravovik.utils.VersionCodeUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON bodies for the question (qa/*) requests and the service online switch; every
 * request carries userId, device and version alongside its own fields.
 */
public class QuestionManager {
	private static final String TAG = QuestionManager.class.getSimpleName();
	/**
	 * The one shared instance; replaced when getInstance sees a different Application.
	 */
	private static QuestionManager manager;
	/**
	 * Application context, used for the dp conversion in getPicString.
	 */
	private Context context;
	private IsgoApplication application;
	/**
	 * Value sent under "device" in every body.
	 */
	private static final String mydevices = "android";
	/**
	 * Read once when the instance is made, so every request reports the same version.
	 */
	private String versionName;
	/**
	 * Activity passed to sendPost by most requests; getInstance swaps it whenever called with an
	 * Activity, so it is the last screen to call in.
	 */
	private Activity activity;

	/**
	 * Body keys; changing one of these strings changes what every request sends under it.
	 */
	private final String USERID = "userId";
	private final String VERSION = "version";
	private final String DEVICE = "device";
	private final String TITTLE = "title";
	private final String DESC = "desc";
	private final String FLAG = "flag";
	private final String QID = "qid";
	private final String RID = "rid";
	private final String CONTENT = "rcontent";
	private final String PIC = "rpic";
	private final String STATUS = "status";
	/**
	 * Pictures are scaled down to about this size (dp) before they are encoded, as in
	 * TalkingActivity.MyUpdatePicTask.
	 */
	private final int PIC_SIZE = 260;

	private QuestionManager(Context context) {
		this.context = context.getApplicationContext();
		// The first context passed to getInstance must be an Activity, or this cast throws
		// ClassCastException.
		activity = (Activity) context;
		versionName = VersionCodeUtils.getAppVersionName(context);
		// Kept so getInstance can tell a new Application and rebuild.
		application = (IsgoApplication) context.getApplicationContext();
	}

	/**
	 * The first call fixes the instance; later calls only take an Activity context as the one
	 * requests run through, unless it belongs to another Application (a new process, or a new
	 * test).
	 */
	public static QuestionManager getInstance(Context context) {
		// E.g. a first call from Activity A builds the instance; a later call from Activity B in
		// the same app keeps it and points activity at B; a call with a non-Activity context from
		// the same app changes nothing.
		if (manager == null || manager.application != context.getApplicationContext()) {
			manager = new QuestionManager(context);
		} else if (context instanceof Activity) {
			manager.activity = (Activity) context;
		}
		return manager;
	}

	/**
	 * Starts a body with userId, device and version. If a put fails, the stack trace is printed
	 * and the request is still sent with the keys added so far.
	 */
	private JSONObject getBaseObject() {
		JSONObject object = new JSONObject();
		try {
			// Read on each request, so a login between calls is picked up without rebuilding the
			// instance.
			object.put(USERID, application.getUserId_2());
			object.put(DEVICE, mydevices);
			object.put(VERSION, versionName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * 获取新回复和新预约的数量,应答为 MsgNum
	 */
	public void getQuestionNewMsgNum(OkCallBack callBack) {
		JSONObject object = getBaseObject();
		// Runs through the last Activity given to getInstance, not a caller's context.
		MyOkHttpUtils.getInstance().sendPost(activity,
				HttpUrl.getIsHaveNewMsg(), object, callBack);
	}

	/**
	 * 获取对方在 rid 之后发的消息,应答为 OtherMsgList
	 */
	public void getOtherMsg(int qid, int rid, OkCallBack callBack) {
		JSONObject object = getBaseObject();
		try {
			object.put(QID, qid);
			object.put(RID, rid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MyOkHttpUtils.getInstance().sendPost(activity,
				HttpUrl.getOtherMsgUrl(), object, callBack);
	}

	/**
	 * 获取对方的信息(头像、昵称、联系方式),应答为 OtherInfo
	 */
	public void getOtherInfo(Context context, int qid, OkCallBack callBack) {
		JSONObject object = getBaseObject();
		try {
			object.put(QID, qid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Unlike most methods here, uses the caller's context cast to Activity, so callers must
		// pass an Activity.
		MyOkHttpUtils.getInstance().sendPost((Activity) context,
				HttpUrl.getOtherInfoUrl(), object, callBack);
	}

	/**
	 * 上报问题已读到的最大 rid。本地保存由调用方自己做(TalkingActivity.onStop)。
	 */
	public void setQuestionMaxRid(Context context, int rid, int qid,
			OkCallBack callBack) {
		JSONObject object = getBaseObject();
		try {
			object.put(QID, qid);
			object.put(RID, rid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Also uses the caller's context, which must be an Activity.
		MyOkHttpUtils.getInstance().sendPost((Activity) context,
				HttpUrl.getSetMaxRidUrl(), object, callBack);
	}

	/**
	 * 结束问题,应答为 MsgReturn,其 source 是结束命令消息
	 */
	public void endQuestion(int qid, OkCallBack callBack) {
		JSONObject object = getBaseObject();
		try {
			object.put(QID, qid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MyOkHttpUtils.getInstance().sendPost(activity,
				HttpUrl.getEndQuestionUrl(), object, callBack);
	}

	/**
	 * 删除服务器上的问题。本地的消息和问题由调用方删除。Toasts use the context argument; on
	 * success the calling screen closes, since its question is gone.
	 */
	public void deleteQuestion(final Context context, int qid) {
		JSONObject object = getBaseObject();
		try {
			object.put(QID, qid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The request runs through the stored activity, while the toasts and finish() below use
		// the context argument, so the two may differ; context must be an Activity for finish().
		MyOkHttpUtils.getInstance().sendPost(activity,
				HttpUrl.getDeleteQuestionUrl(), object, new OkCallBack() {

					@Override
					public void onSucess(String result) {
						Gson gson = new Gson();
						// Result is parsed only for its flag.
						Result ret = gson.fromJson(result, Result.class);
						// Any flag containing I0001 counts as success.
						if (ret.flag.contains("I0001")) {
							Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT)
									.show();
							((Activity) context).finish();
						} else {
							Toast.makeText(context, "删除失败,请重试",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFaile(Exception e) {
						// A network failure gives the same message as a failed flag, so the user
						// simply retries.
						Toast.makeText(context, "删除失败,请重试", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	/**
	 * 上传图片文件:压缩、转成十六进制字符串后发送。The outcome is only logged.
	 */
	public void sendFile(Context context, String path) {
		JSONObject object = getBaseObject();
		try {
			// An empty path sends "" under rpic, and so does an unreadable file, since
			// getPicString returns "" when decoding fails.
			object.put(PIC, getPicString(path));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs through the caller's context, which must be an Activity.
		MyOkHttpUtils.getInstance().sendPost((Activity) context,
				HttpUrl.getTestUrl(), object, new OkCallBack() {

					@Override
					public void onSucess(String result) {
						LogUtil.d(TAG, "sendFile : " + result);
					}

					@Override
					public void onFaile(Exception e) {
						LogUtil.e(TAG, "sendFile : " + e);
					}
				});
	}

	/**
	 * 新建问题,应答为 MsgReturn,其 source 是第一条消息
	 * 
	 * @param pic
	 *            本地图片路径,没有图片时为空串
	 */
	public void createQuestion(String title, String desc, String pic,
			OkCallBack callBack) {
		JSONObject object = getBaseObject();
		try {
			object.put(TITTLE, title);
			object.put(DESC, desc);
			// Decoding and hex encoding run here on the calling thread before sendPost is called,
			// so a large picture delays the call.
			object.put(PIC, getPicString(pic));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MyOkHttpUtils.getInstance().sendPost(activity,
				HttpUrl.getCreateQusetionUrl(), object, callBack);
	}

	/**
	 * 发送消息,应答为 MsgReturn
	 * 
	 * @param pic
	 *            本地图片路径,文字消息时为空串
	 */
	public void sendMsg(int qid, int rid, String content, String pic,
			OkCallBack callBack) {
		JSONObject object = getBaseObject();
		try {
			object.put(QID, qid);
			object.put(RID, rid);
			object.put(CONTENT, content);
			// With pic "" the body still has rpic, set to an empty string.
			object.put(PIC, getPicString(pic));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MyOkHttpUtils.getInstance().sendPost(activity,
				HttpUrl.getSendMsgUrl(), object, callBack);
	}

	/**
	 * 客服选择是否接受问题
	 * 
	 * @param flag
	 *            1 接受, 0 拒绝
	 */
	public void selectSolveQuestion(int qid, int flag, OkCallBack callBack) {
		JSONObject object = getBaseObject();
		try {
			object.put(QID, qid);
			// flag is put as given; nothing here limits it to 1 or 0.
			object.put(FLAG, flag);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MyOkHttpUtils.getInstance().sendPost(activity,
				HttpUrl.getSelectIsSolveQuestion(), object, callBack);
	}

	/**
	 * 客服上线/下线
	 * 
	 * @param state
	 *            1 上线, 0 下线
	 */
	public void switchServiceOnlineState(int state, OkCallBack callBack) {
		JSONObject object = getBaseObject();
		try {
			// state is put as given; nothing here limits it to 1 or 0.
			object.put(STATUS, state);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MyOkHttpUtils.getInstance().sendPost(activity,
				HttpUrl.getSetOnLineStateUrl(), object, callBack);
	}

	/**
	 * An empty path gives "". Otherwise the picture is decoded scaled down to about PIC_SIZE dp
	 * square, then encoded with convertIconToString.
	 */
	private String getPicString(String path) {
		// TextUtils.isEmpty treats null like "", so a null path also gives an empty string.
		if (TextUtils.isEmpty(path)) {
			return "";
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 先只取尺寸
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set this returns null and only fills outWidth and outHeight, so
		// no pixels are loaded yet.
		BitmapFactory.decodeFile(path, options);
		// Target edge in pixels for this screen, used for both width and height.
		int reqSize = DensityUtils.dp2px(context, PIC_SIZE);
		options.inSampleSize = getInSampleSize(options, reqSize, reqSize);
		// Must be cleared again, or the second decode would also return only the bounds.
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// Null when the file is missing or not an image, so such a path sends "".
		if (bitmap == null) {
			return "";
		}
		String picString = convertIconToString(bitmap);
		// The bitmap is only needed for the encoding, so its pixels are freed at once.
		bitmap.recycle();
		return picString;
	}

	/**
	 * Same rule as PhotosView.getinSampleSize: 1 when the picture already fits, otherwise the
	 * smaller of the two rounded ratios.
	 */
	private int getInSampleSize(BitmapFactory.Options options, int reqWidth,
			int reqHeight) {
		int inSampleSize = 1;
		int height = options.outHeight;
		int width = options.outWidth;
		// E.g. 2000x1500 against 500x500: heightRatio round(3.0) is 3, widthRatio round(4.0) is 4,
		// and the smaller, 3, is taken so neither side ends much below the target. A 400x300
		// picture fits and keeps 1; 600x600 against 520 rounds 1.15 to 1, so no scaling.
		if (height > reqHeight || width > reqWidth) {
			int heightRatio = Math.round((float) height / (float) reqHeight);
			int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio > widthRatio ? widthRatio : heightRatio;
		}
		return inSampleSize;
	}

	/**
	 * Encodes as PNG, which is lossless, then as hex: two characters per byte.
	 */
	public String convertIconToString(Bitmap bitmap)// 转换成字符串
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// close() on a ByteArrayOutputStream keeps its bytes, so toByteArray below still
			// returns them.
			out.flush();
			// The quality of 100 has no effect for PNG.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Hex doubles the size: a 50,000-byte PNG becomes 100,000 characters in the JSON body.
		byte[] buffer = out.toByteArray();
		return byte2hex(buffer);
	}

	/**
	 * Lowercase hex, two characters per byte, zero padded.
	 */
	private static String byte2hex(byte[] b) {
		StringBuffer sb = new StringBuffer();
		String stmp = "";
		for (int n = 0; n < b.length; n++) {
			// & 0XFF turns the signed byte into 0 to 255: byte -1 gives "ff", not "ffffffff".
			stmp = (Integer.toHexString(b[n] & 0XFF));
			// Single digits are padded, e.g. 10 gives "a" and is written "0a", so every byte takes
			// exactly two characters.
			if (stmp.length() == 1)
				sb.append("0" + stmp);
			else
				sb.append(stmp);
		}
		return sb.toString();
	}
}
