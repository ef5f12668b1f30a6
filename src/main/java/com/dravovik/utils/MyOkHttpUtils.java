/*
 * Every request passes through toRequestUrl first, and an address that fails to parse fails at
 * once with no network call. The text requests share enqueue, which runs on an OkHttp thread,
 * reads the body there and posts the result or error through one main-thread Handler. Bitmap
 * downloads call back on the OkHttp thread, while file downloads post start, progress and then
 * success or failure in order to the main thread. All calls share the client of the one
 * getInstance object.
 */
package com.dravovik.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.dravovik.postfromdata.FormFieldKeyValuePair;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * OkHttp 请求工具类。请求都是异步的（enqueue）。
 * OkCallBack 和 IProgressListener 的回调在主线程执行；OkBitmapCallBack 的回调在下载线程执行。
 * 非 2xx 的应答当作失败。
 *
 * 系统属性 isgo.server（如 "http://127.0.0.1:8080"）设置后，每个请求地址的 scheme、host、port
 * 都换成它的，path 和 query 保留；未设置时地址原样使用。
 */
public class MyOkHttpUtils {

	/** 指向本机服务器的系统属性名 */
	public static final String SERVER_PROPERTY = "isgo.server";

	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

	private static MyOkHttpUtils instance;

	private final OkHttpClient client;
	private final Handler mainHandler;

	private MyOkHttpUtils() {
		client = new OkHttpClient();
		mainHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Lazily creates the one instance; synchronized so two threads calling at once cannot each
	 * build a client, and all requests share one OkHttpClient and its connection pool.
	 */
	public static synchronized MyOkHttpUtils getInstance() {
		if (instance == null) {
			instance = new MyOkHttpUtils();
		}
		return instance;
	}

	public interface OkCallBack {
		void onSucess(String result);

		void onFaile(Exception exception);
	}

	public interface OkBitmapCallBack {
		void onSuccess(Bitmap bitmap);

		/** 下载或解码失败，file 为 null */
		void onFail(File file);
	}

	public interface IProgressListener {
		void success(File file);

		/** 开始写文件，totalSize 为应答长度（未知时 -1） */
		void onStart(long totalSize);

		/** 已写入的字节数 */
		void onProgress(long progress);

		void onFail(String msg);
	}

	/**
	 * 去掉首尾空白后解析地址，并按 isgo.server 替换 scheme、host、port；无法解析时返回 null。
	 * Glide 的图片请求也经它改写（ServerGlideModule）。
	 */
	static okhttp3.HttpUrl toRequestUrl(String url) {
		// parse returns null for anything that is not an absolute http or https address; with no
		// property, or an empty one, the parsed address comes back unchanged.
		okhttp3.HttpUrl httpUrl = okhttp3.HttpUrl.parse(url.trim());
		String server = System.getProperty(SERVER_PROPERTY);
		if (httpUrl == null || server == null || server.length() == 0) {
			return httpUrl;
		}
		// HttpUrl.get throws IllegalArgumentException rather than returning null, so the property
		// must itself be a full http or https address.
		okhttp3.HttpUrl serverUrl = okhttp3.HttpUrl.get(server.trim());
		// Only scheme, host and port change: a request for /img/1.png?id=7 keeps that path and
		// query on the server's host, and with no port in the property, port() is the scheme
		// default such as 80 for http.
		return httpUrl.newBuilder().scheme(serverUrl.scheme()).host(serverUrl.host())
				.port(serverUrl.port()).build();
	}

	/** GET 请求，callBack 可为 null（只发请求，不关心结果） */
	public void sendGet(String url, OkCallBack callBack) {
		okhttp3.HttpUrl httpUrl = toRequestUrl(url);
		if (httpUrl == null) {
			postFaile(callBack, new IOException("Unparseable url: " + url));
			return;
		}
		enqueue(new Request.Builder().url(httpUrl).build(), callBack);
	}

	/** activity 可为 null，回调总是经主线程的 Handler 投递 */
	public void sendGet(Activity activity, String url, OkCallBack callBack) {
		sendGet(url, callBack);
	}

	/** POST 请求，json 作为 application/json 请求体 */
	public void sendPost(Activity activity, String url, JSONObject json, OkCallBack callBack) {
		okhttp3.HttpUrl httpUrl = toRequestUrl(url);
		if (httpUrl == null) {
			postFaile(callBack, new IOException("Unparseable url: " + url));
			return;
		}
		RequestBody body = RequestBody.create(JSON, json.toString());
		enqueue(new Request.Builder().url(httpUrl).post(body).build(), callBack);
	}

	/** multipart/form-data 表单 POST（登录） */
	public void multipartPost(Activity activity, String url, List<FormFieldKeyValuePair> fields,
			OkCallBack callBack) {
		okhttp3.HttpUrl httpUrl = toRequestUrl(url);
		if (httpUrl == null) {
			postFaile(callBack, new IOException("Unparseable url: " + url));
			return;
		}
		MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
		for (FormFieldKeyValuePair field : fields) {
			builder.addFormDataPart(field.getKey(), field.getValue());
		}
		enqueue(new Request.Builder().url(httpUrl).post(builder.build()).build(), callBack);
	}

	private void enqueue(Request request, final OkCallBack callBack) {
		// Both callback methods run on an OkHttp worker thread, so every outcome goes through
		// mainHandler before the caller sees it.
		client.newCall(request).enqueue(new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				postFaile(callBack, e);
			}

			@Override
			public void onResponse(Call call, Response response) {
				try {
					if (!response.isSuccessful()) {
						postFaile(callBack, new IOException("HTTP " + response.code() + " for " + call.request().url()));
						return;
					}
					// The body is read fully here, off the main thread; an IOException mid-read
					// goes to the catch below.
					final String result = response.body().string();
					if (callBack != null) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								callBack.onSucess(result);
							}
						});
					}
				} catch (IOException e) {
					postFaile(callBack, e);
				} finally {
					// Runs on every path, including the early return for a failed status, so the
					// connection is released.
					response.close();
				}
			}
		});
	}

	private void postFaile(final OkCallBack callBack, final Exception e) {
		if (callBack == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFaile(e);
			}
		});
	}

	/** 下载并解码图片，回调在下载线程执行 */
	public void downLoadBitmap(String url, final OkBitmapCallBack callBack) {
		okhttp3.HttpUrl httpUrl = toRequestUrl(url);
		if (httpUrl == null) {
			// Unlike the text requests, callBack must not be null here, and this failure is
			// reported on the caller's thread.
			callBack.onFail(null);
			return;
		}
		client.newCall(new Request.Builder().url(httpUrl).build()).enqueue(new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				// Called directly on the OkHttp thread; a caller that touches views must switch to
				// the main thread itself.
				callBack.onFail(null);
			}

			@Override
			public void onResponse(Call call, Response response) {
				Bitmap bitmap = null;
				if (response.isSuccessful()) {
					// decodeStream returns null when the bytes are not an image, which ends in
					// onFail just like a failed status.
					bitmap = BitmapFactory.decodeStream(response.body().byteStream());
				}
				response.close();
				if (bitmap != null) {
					callBack.onSuccess(bitmap);
				} else {
					callBack.onFail(null);
				}
			}
		});
	}

	/**
	 * 下载安装包到 HttpUrl.getDirPath(activity) 下，文件名取地址的最后一段；进度回调在主线程。
	 */
	public void downLoadApk(Activity activity, String url, final IProgressListener listener) {
		final okhttp3.HttpUrl httpUrl = toRequestUrl(url);
		if (httpUrl == null) {
			postFail(listener, "Unparseable url: " + url);
			return;
		}
		List<String> segments = httpUrl.pathSegments();
		// The file name is the last path segment, so a path /files/app.apk saves as app.apk;
		// HttpUrl here is the class of this package, not okhttp3.HttpUrl, which is always written
		// out in full.
		final File file = new File(HttpUrl.getDirPath(activity), segments.get(segments.size() - 1));
		client.newCall(new Request.Builder().url(httpUrl).build()).enqueue(new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				postFail(listener, e.toString());
			}

			@Override
			public void onResponse(Call call, Response response) {
				try {
					if (!response.isSuccessful()) {
						postFail(listener, "HTTP " + response.code() + " for " + httpUrl);
						return;
					}
					final long total = response.body().contentLength();
					// Posted before any byte is written; one Handler runs its posts in order, so
					// onStart always precedes onProgress and success.
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onStart(total);
						}
					});
					file.getParentFile().mkdirs();
					InputStream in = response.body().byteStream();
					FileOutputStream out = new FileOutputStream(file);
					try {
						byte[] buf = new byte[8192];
						long sum = 0;
						int len;
						while ((len = in.read(buf)) != -1) {
							out.write(buf, 0, len);
							sum += len;
							// A final copy of the running total is needed for the Runnable; there
							// is one post per read, so a 20000-byte body read in full 8192-byte
							// chunks reports 8192, 16384 and 20000.
							final long progress = sum;
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									listener.onProgress(progress);
								}
							});
						}
					} finally {
						out.close();
					}
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.success(file);
						}
					});
				} catch (IOException e) {
					postFail(listener, e.toString());
				} finally {
					response.close();
				}
			}
		});
	}

	/**
	 * listener must not be null, as nothing here checks it; every failure, a bad address included,
	 * reaches onFail on the main thread.
	 */
	private void postFail(final IProgressListener listener, final String msg) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onFail(msg);
			}
		});
	}
}
