/*
 * Builds the two network requests used for publishing. uploadFile posts a local file, together
 * with company, app and user fields and the file name, through NetworkService.upload. It tags the
 * request with Sign and passes upload progress to the OnUploadListener. uploadUGC builds a JSON
 * description of the post from a PublishInfo, whose image and video URLs must already be filled
 * in, and sends it to the create address. Both report back through the given HttpListener.
 */
package com.evterio.neimeng.core.publish;

import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.evterio.neimeng.Consts;
import com.evterio.neimeng.network.HttpListener;
import com.evterio.neimeng.network.NetworkService;
import com.evterio.neimeng.utls.ToastUtils;
import com.evterio.neimeng.utls.UtilsTools;
import com.evterio.neimeng_base.RippleApi;
import com.evterio.neimeng_base.model.PublishInfo;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.OnUploadListener;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.rest.CacheMode;
import com.yolanda.nohttp.rest.Request;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiUtils {
	public static void uploadFile(String filePath, HttpListener httpListener,boolean isRandomCallback,String Sign,OnUploadListener ul) {
		File mFile = new File(filePath);
		if (mFile.exists()) {
			Request<String> request = NoHttp.createStringRequest(Consts.DOWNLOADURL, RequestMethod.POST);
			request.add("companyId", Consts.COMPANYID);
			request.add("appCode", Consts.APPCODE);
			request.add("userId", UtilsTools.getUserId(RippleApi.getInstance().context));
			request.add("fileName",mFile.getName());
			NetworkService networkServer = new NetworkService();
			networkServer.upload(request, mFile, isRandomCallback, Sign, httpListener,ul);
		} else {
			// A missing file fails the upload at once.
			ToastUtils.show("文件不存在");
			// The failure is reported synchronously, with Sign as the tag, the path as the url and
			// response code 0, so callers handle a missing file like a network failure.
			httpListener.onFailed(0, filePath, Sign, new FileNotFoundException(filePath), 0, 0);
		}
	}
	
	/**
	 * 上传素材到UGC时接口时调用
	 * @param publishInfo
	 * @param isRandomCallback
	 * @param Sign
	 * @param httpListener
	 */
	public static void uploadUGC(PublishInfo publishInfo,boolean isRandomCallback,String Sign
			,HttpListener httpListener) {
		// A null publishInfo only shows a toast, and httpListener is never called.
		if (null == publishInfo) {
			Toast.makeText(RippleApi.getInstance().context, "发布失败，请稍后重试～", Toast.LENGTH_LONG).show();
		} else {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("accessToken", Consts.ASSTOKEN);
				jsonObject.put("timeStamp", System.currentTimeMillis());
				String videoName = null;
				if (!TextUtils.isEmpty(publishInfo.getVideoName())) {
					// The title keeps the first 10 characters while content keeps the full name;
					// for example, "abcdefghijkl" gives the title "abcdefghij".
					if (publishInfo.getVideoName().length() > 10) {
						videoName = publishInfo.getVideoName().substring(0, 10);
						jsonObject.put("title", videoName);
					} else {
						videoName = publishInfo.getVideoName();
						jsonObject.put("title", videoName);
					}
					jsonObject.put("content",publishInfo.getVideoName());
				} else {
					// A blank name gets a generated title; currentThreadTimeMillis is the CPU time
					// of the current thread in milliseconds, not wall-clock time.
					videoName ="用户短视频_" +SystemClock.currentThreadTimeMillis();
					jsonObject.put("title", videoName );
					jsonObject.put("content", videoName);
				}
				jsonObject.put("src", "YOUR_APP_SRC");

				// The image and the video are each sent as a one-element array of {src, name} with
				// fixed file names.
				JSONArray jb = new JSONArray();
				JSONObject imgj = new JSONObject();
				imgj.put("src", publishInfo.getImgUrl());
				imgj.put("name", "img.jpg");
				jb.put(imgj);
				jsonObject.put("images", jb);
				
				JSONArray jvideo = new JSONArray();
				JSONObject videoj = new JSONObject();
				videoj.put("src", publishInfo.getVideoUrl());
				videoj.put("name", "video.mp4");
				jvideo.put(videoj);
				jsonObject.put("videos", jvideo);

				// otherParam carries the poster's nickname, avatar URL and user id, read through
				// UtilsTools.
				JSONObject jother = new JSONObject();
				jother.put("ugc_name", UtilsTools.getNickName(RippleApi.getInstance().context));
				jother.put("ugc_headimgurl", UtilsTools.getUserHeadUrl(RippleApi.getInstance().context));
				jother.put("ugc_userId", UtilsTools.getUserId(RippleApi.getInstance().context));
				jsonObject.put("otherParam", jother);
			} catch (JSONException e) {
				// A JSON error is only logged, and the partly filled object is still sent.
				e.printStackTrace();
			}

			String params = jsonObject.toString();
			NetworkService networkService = new NetworkService();
			networkService.setRequestBodyForJson(0, params, Consts.CREATEUGC,
					CacheMode.ONLY_REQUEST_NETWORK, isRandomCallback,Sign,
					httpListener);
		}
	}
}
