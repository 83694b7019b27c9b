/*
 * Runs the app's HTTP work in two ways: form POSTs go through one shared Volley queue, and file
 * downloads stream over HttpURLConnection on a new thread per call. Every result reaches the
 * caller as an HttpCallBack call with a numeric code, delivered on the main thread by Volley's own
 * delivery or by postCallBack. Each request first checks connectivity through NetUtils, and when
 * there is none it reports code 1 without sending anything.
 */
package com.dalrira.mobile.meipinjie.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;
import com.dalrira.mobile.meipinjie.util.NetUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求类：POST 走 Volley，文件下载走 HttpURLConnection(后台线程)。
 * 所有回调都在主线程。
 */
public class VolleyRequest {

	private static final int CODE_SUCCESS = 200;// 请求成功
	private static final int CODE_FAIL = 1;// 无网络或请求失败
	private static final int CODE_DOWN_START = 4;// 开始下载
	private static final int CODE_DOWN_PROGRESS = 5;// 下载进度 "文件大小=已下载大小"
	private static final int CODE_DOWN_FINISH = 6;// 下载完成
	private static final int CODE_DOWN_FAIL = 7;// 下载失败

	/**
	 * Used as the POST timeout and as both the connect and read timeouts of downloads.
	 */
	private static final int TIMEOUT_MS = 15000;
	private static final int PROGRESS_STEP = 5;// 进度至少间隔5%才回调

	// 整个应用共用一个请求队列(应用换了就重建)
	private static RequestQueue sQueue;
	private static Context sQueueContext;

	private Context mContext;
	private Handler mHandler;

	public VolleyRequest(Context context) {
		mContext = context.getApplicationContext();
		mHandler = new Handler(Looper.getMainLooper());
	}

	private static synchronized RequestQueue getQueue(Context context) {
		// The test compares context identity; instances always pass the application context, so
		// one queue is normally built and kept. A different context stops the old queue and starts
		// a new one, and synchronized keeps two threads from building queues at once.
		if (sQueue == null || sQueueContext != context) {
			if (sQueue != null)
				sQueue.stop();
			// 不缓存：同一地址的POST参数不同，结果也不同
			sQueue = new RequestQueue(new NoCache(), new BasicNetwork(
					new HurlStack()));
			sQueue.start();
			sQueueContext = context;
		}
		return sQueue;
	}

	/**
	 * POST 请求，参数值用 String.valueOf 转成文本；params 可为 null。
	 * 成功回调 200 和返回内容(UTF-8)，无网络或失败回调 1。
	 */
	public void doPost(final int requestId, final HttpCallBack callBack,
			String url, Map<String, Object> params) {
		if (!NetUtils.getInstance().checkNetWork()) {
			postCallBack(callBack, requestId, CODE_FAIL, "没有网络连接");
			return;
		}
		// Values become text with String.valueOf, e.g. 2 becomes "2" and a null value becomes
		// "null"; a null params map sends an empty form.
		final Map<String, String> postParams = new HashMap<String, String>();
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				postParams.put(entry.getKey(), String.valueOf(entry.getValue()));
			}
		}
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						callBack.httpCallBack(requestId, CODE_SUCCESS, response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						callBack.httpCallBack(requestId, CODE_FAIL,
								String.valueOf(error));
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				return postParams;
			}

			@Override
			protected Response<String> parseNetworkResponse(
					NetworkResponse response) {
				String body;
				try {
					// The body is decoded as UTF-8 whatever charset the response headers declare.
					body = new String(response.data, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					body = new String(response.data);
				}
				return Response.success(body,
						HttpHeaderParser.parseCacheHeaders(response));
			}
		};
		request.setShouldCache(false);
		// POST 不重试，避免重复提交
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
		getQueue(mContext).add(request);
	}

	/**
	 * 下载文件到 savePath(父目录不存在时创建)。
	 * 回调：4 开始，5 进度("文件大小=已下载大小")，6 已保存(返回 savePath)，
	 * 1 无网络，7 失败(未下完的文件会删除)。
	 */
	public void downloadFile(final int requestId, final HttpCallBack callBack,
			final String url, final String savePath) {
		if (!NetUtils.getInstance().checkNetWork()) {
			postCallBack(callBack, requestId, CODE_FAIL, "没有网络连接");
			return;
		}
		// Each call starts its own thread, so several downloads can run in parallel and their
		// callbacks can interleave.
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(requestId, callBack, url, savePath);
			}
		}).start();
	}

	private void download(int requestId, HttpCallBack callBack, String url,
			String savePath) {
		File file = new File(savePath);
		// isWriting is true from the moment the output file is opened until the download is
		// confirmed complete; only then may the catch block delete it, so a failure before opening
		// leaves an existing file at savePath untouched.
		boolean isWriting = false;
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			File parent = file.getParentFile();
			if (parent != null && !parent.exists())
				parent.mkdirs();

			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			// 不要压缩，才能拿到文件大小
			conn.setRequestProperty("Accept-Encoding", "identity");
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				postCallBack(callBack, requestId, CODE_DOWN_FAIL, "HTTP " + code);
				// This return still passes through finally, which disconnects the connection.
				return;
			}
			// getContentLength is -1 when the server sends no length; then no progress callbacks
			// are sent and the completeness check below is skipped.
			int fileSize = conn.getContentLength();
			postCallBack(callBack, requestId, CODE_DOWN_START,
					String.valueOf(fileSize));

			in = conn.getInputStream();
			out = new FileOutputStream(file);
			isWriting = true;
			byte[] buffer = new byte[8192];
			int downSize = 0;
			int lastPercent = 0;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				downSize += len;
				if (fileSize > 0) {
					// The long cast avoids int overflow: 30,000,000 bytes × 100 is 3,000,000,000,
					// past Integer.MAX_VALUE.
					int percent = (int) ((long) downSize * 100 / fileSize);
					// A report needs a rise of at least PROGRESS_STEP points, e.g. from
					// lastPercent 0 the first report comes once percent reaches 5. The second
					// clause still reports the end: with lastPercent 97, a percent of 100 misses
					// the 102 threshold but passes here.
					if (percent >= lastPercent + PROGRESS_STEP
							|| (percent >= 100 && lastPercent < 100)) {
						lastPercent = percent;
						postCallBack(callBack, requestId, CODE_DOWN_PROGRESS,
								fileSize + "=" + downSize);
					}
				}
			}
			out.flush();
			out.close();
			// Setting out to null after the explicit close keeps catch and finally from closing it
			// again.
			out = null;
			// A stream that ends short of Content-Length goes down the failure path, where
			// isWriting is still true, so the partial file is deleted.
			if (fileSize > 0 && downSize < fileSize)
				throw new IOException("下载不完整：" + downSize + "/" + fileSize);
			isWriting = false;
			postCallBack(callBack, requestId, CODE_DOWN_FINISH, savePath);
		} catch (Exception e) {
			e.printStackTrace();
			// The output is closed before file.delete, so the partial file is no longer open when
			// it is removed.
			closeQuietly(out);
			out = null;
			if (isWriting)
				file.delete();
			postCallBack(callBack, requestId, CODE_DOWN_FAIL, String.valueOf(e));
		} finally {
			// The input stream and the connection are released on every path, including the early
			// return for a non-200 status.
			closeQuietly(out);
			closeQuietly(in);
			if (conn != null)
				conn.disconnect();
		}
	}

	private void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 回调投递到主线程
	 */
	private void postCallBack(final HttpCallBack callBack, final int requestId,
			final int responseCode, final String returnStr) {
		// mHandler is bound to the main looper, so callbacks run on the UI thread whatever thread
		// posts them.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.httpCallBack(requestId, responseCode, returnStr);
			}
		});
	}
}
