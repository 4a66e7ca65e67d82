/*
 * Sends one JSON POST request and hands the response to subclass hooks. run() checks connectivity
 * and then posts param to url through NetworkService in network-only cache mode, with httpListener
 * as the callback. The listener stores the body in result, lets the subclass parse it through
 * resolveJSON, and then posts a code to handler. The handler calls progressEnd, successHC or
 * nullResultHC, and skips most of them once isStop is set. Subclasses read the stored response
 * through the getJSONObject and getJSONArray helpers, and again() reruns the request up to a
 * limit.
 */
package com.evterio.neimeng.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.evterio.neimeng.network.HttpListener;
import com.evterio.neimeng.network.NetworkService;
import com.yolanda.nohttp.Logger;
import com.yolanda.nohttp.rest.CacheMode;
import com.yolanda.nohttp.rest.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Task implements IHttpCallBack, Runnable {
	public static final String TAG = "Task";
	private final String GET = "get";
	private final String POST = "post";
	/**
	 * These codes are handler message types, and the switch below handles SUCCESS_CODE, NULL_CODE,
	 * ERROR, TEST_DATA and SHOW_PB.
	 */
	private static final int SUCCESS_CODE = 820;
	private static final int NULL_CODE = 819;
	private static final int TEST_DATA = 821;
	private static final int SHOW_PB = 822;
	private static final int ERROR = 823;
	private static final int FORTOFOR = 404;
	private static final int NETWORKBASY = 503;
	private static final int NONET = 0;
	/**
	 * Every hook gets this value back so a subclass can tell which request answered; it stays 0
	 * unless a subclass sets it.
	 */
	protected int callBackID = 0;
	private String url;
	private JSONObject param;
	private Context context;
	/***
	 * get,post
	 **/
	private String METHOD = POST;
	/**
	 * Counts the reruns made by again() and is compared against its limit.
	 */
	public int times;
	int i = 1;
	public boolean isShowPb;
	/**
	 * Set by stopRunThread; it suppresses the success, null and test-data hooks and stops again()
	 * from rerunning.
	 */
	public boolean isStop;
	private boolean isNet;
	private String cacheKey, result;
	/**
	 * Handler() binds to the looper of the thread that builds the Task, so every hook below runs
	 * on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case TEST_DATA:
				if (!isStop) {
					progressEnd(true);
					testDataHC(callBackID);
				}
				break;
			case SUCCESS_CODE:
				// Cleared before the isStop check, so the flag resets even when the task was
				// stopped.
				isShowPb = false;
				if (!isStop) {
					progressEnd(true);
					successHC((String)msg.obj, callBackID);
				}
				break;
			case ERROR:
				// ERROR ignores isStop, so progressEnd(false) runs on every failure.
				progressEnd(false);
				break;
			case NULL_CODE:
				isShowPb = false;
				if (!isStop) {
					progressEnd(false);
					nullResultHC(callBackID);
				}
				break;
			case SHOW_PB:
				progressShow();
				break;

			}

		}
	};
	private HttpListener<String> httpListener = new HttpListener<String>() {
		@Override
		public void onSucceed(int what, Response<String> response) {
			Logger.i("回调成功" + response.get());
			// Stored before the checks so getString and the JSON helpers can read it later.
			result = response.get();
			// getString turns null into "null", and checkNotNull rejects null, blank text and the
			// literal "null"; for example, the body " null " trims to "null" and goes to
			// NULL_CODE.
			if (!checkNotNull(getString())) {
				handler.sendEmptyMessage(Task.NULL_CODE);
			} else if (result != null) {
				// resolveJSON runs inside this callback before SUCCESS_CODE is posted, so the
				// parsed state is ready when successHC runs.
				resolveJSON(result);
				handler.obtainMessage(SUCCESS_CODE, result).sendToTarget();
			} else {
				handler.obtainMessage(ERROR, result).sendToTarget();
			}
		}

		@Override
		public void onFailed(int what, String url, Object tag ,Exception exception, int responseCode, long networkMillis) {
			Logger.i("回调失败" + exception.getMessage());
			// The ERROR case ignores msg.obj, so whatever result held earlier does no harm here.
			handler.obtainMessage(ERROR, result).sendToTarget();
		}
	};

	/**
	 * 构造函数
	 *
	 * @param context
	 *            上下文
	 * @param Method
	 *            请求方法 get，post
	 * @param url
	 *            地址
	 * @param jb
	 *            数据
	 */
	public Task(Context context, String Method, String url, JSONObject jb) {
		// This constructor always passes an empty cacheKey.
		init(context, "", Method, url, jb);
	}

	private void init(Context context, String cacheKey, String Method, String url, JSONObject param) {
		this.context = context;
		this.cacheKey = cacheKey;
		this.METHOD = Method;
		this.url = url;
		this.param = param;
		Log.i(TAG, "url=" + url);
	}

	public String getString() {
		// Concatenating with "" turns a null result into the text "null" instead of throwing.
		return (result + "").trim();
	}
	public static final String removeBOM(String data) {
		if (TextUtils.isEmpty(data)) {
			return data;
		}

		if (data.startsWith("\ufeff")) {
			return data.substring(1);
		} else {
			return data;
		}
	}
	public JSONObject getJSONObject() {
		JSONObject jb = null;
		try {
			// A parse failure is logged and returns null, so callers must check for null.
			jb = new JSONObject(removeBOM(getString()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb;
	}



	public JSONObject getJSONObject(String result) {
		JSONObject jb = null;
		try {
			jb = new JSONObject(removeBOM(result));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb;
	}

	public JSONArray getJSONArray() {
		JSONArray ja = null;
		// Returns null when no response is stored or when the text is not a JSON array.
		if(result!=null){
			try {
				ja = new JSONArray(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ja;
	}
	/**
	 * Wraps a top-level array response under key; for example, result "[1,2]" with key "list"
	 * gives {"list":[1,2]}.
	 */
	public JSONObject getJSONArrayToJSONObject(String key){
		JSONObject jo=null;
		if(result==null){
			return jo;
		}
		try {
			jo= new JSONObject();
			jo.put(key, new JSONArray(result));
		} catch (JSONException e) {
			e.printStackTrace();
			// Reset so that a half-built object is never returned.
			jo = null;
		}
		return jo;
	}

	/** 成功 **/
	protected abstract void resolveJSON(String result);
	/** 成功 **/
	public abstract void successHC(String text, int callBackID);

	//已经缓存数据
	protected void cacheIs(String result) {
	}
	/** 本地存在缓存返回String**/
	protected String getLocalIs() {
		return "";
	}

	public void run() {
		//网络连接
		if (isNetWork(context)) {
			// Any METHOD other than "get", null included, is sent as a JSON POST; the "get" branch
			// only logs and posts no handler message.
			if (!GET.equals(METHOD)) {
				//设置json的post请求
				NetworkService networkServer = new NetworkService();
				// param must be non-null here because toString is called on it.
				networkServer.setRequestBodyForJson(0, param.toString(), url, CacheMode.ONLY_REQUEST_NETWORK, httpListener);
			} else {
				Log.e("NoHttp", "暂未集成get方法");
			}
		} else {
			// Without a network the request is never sent, and ERROR closes the progress display.
			handler.obtainMessage(ERROR, result).sendToTarget();
		}
	}
	/** 没有网络 **/
	private void noNetHint() {
	}

	public abstract void noNetShowView();

	public abstract void nullResultHC(int callBackID);

	public void successInThreadHC(String result, int callBackID) {

	}

	public void testDataHC(int callBackID) {

	}

	/**
	 * Reruns synchronously on the calling thread while times < t; with t = 3, times goes 0→1→2→3
	 * across three reruns, and the fourth call returns false.
	 */
	public boolean again(int t) {
		if (!isStop) {
			if (times < t) {
				times++;
				run();
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}

	}

	/**
	 * The flag argument is ignored; this only sets isStop and does not cancel a request already
	 * sent.
	 */
	public void stopRunThread(String flag) {
		isStop = true;
	}

	public abstract void progressEnd(boolean isSuccess);

	public abstract void progressShow();

	/**
	 * Returns true only when an active network exists and reports itself available.
	 */
	public boolean isNetWork(Context mContext) {
		ConnectivityManager cwjManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cwjManager != null && cwjManager.getActiveNetworkInfo() != null) {
			return cwjManager.getActiveNetworkInfo().isAvailable();
		}
		return false;
	}

	/**
	 * 检查空
	 *
	 * @return
	 */
	private boolean checkNotNull(String str) {
		return str != null && !"".equals(str.trim()) && !"null".equals(str.trim());
	}
}
