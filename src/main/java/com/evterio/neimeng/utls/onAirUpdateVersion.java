/*
 * Checks a server for a newer build of the app, offers it in a dialog and downloads the package
 * through the system DownloadManager. CheckUpdateVersion posts a JSON request on a new thread
 * through a Task subclass, whose resolveJSON fills code and updateInfo and whose successHC decides
 * whether to show the dialog. Confirming the dialog enqueues the download and stores its id under
 * "downloadId" in the "firsteye" preferences. A Handler then polls the download status, and that
 * stored id also stops a new dialog from appearing while it is nonzero.
 */
package com.evterio.neimeng.utls;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.evterio.neimeng.Consts;
import com.evterio.neimeng.R;
import com.evterio.neimeng.base.Task;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class onAirUpdateVersion {

    private Context context;
    private String TAG = "onAirUpdateVersion";
    private boolean isShowNotice = false;
    private boolean isDownFinished = false;
    /**
     * Starts as an empty record and is replaced only when a response passes the host check in
     * successHC.
     */
    private  UpdateInfo info = new UpdateInfo();
    /**
     * Besides being the request address, its host is compared with the host of the returned
     * download URL.
     */
    private static final String CHECKURL = "http://app.vendor.example/appCode/versionId/companyId/userId/serviceCode/version/appversion/versionapi/checkVersion/";
    public onAirUpdateVersion(Context context) {
        this.context = context;
    }

    /**
     * The type is sent as appType, and isShow decides whether a "no new version" toast appears
     * when nothing is offered.
     */
    public void CheckUpdateVersion(String type,String accessToken,boolean isShow) {
        isShowNotice = isShow;
        JSONObject jb = new JSONObject();
        try {
            jb.put("accessToken", accessToken);
            jb.put("timeStamp", System.currentTimeMillis());
            jb.put("phoneType", "1");
            // Sent as the string from getCurrentVersion, or its placeholder text if the package
            // lookup fails.
            jb.put("versionCode", getCurrentVersion());
            jb.put("appType", type);
            jb.put("extInfo", "预留");
            GetCheckUploadTask checkTask = new GetCheckUploadTask(context,
                    Consts.POST, CHECKURL, jb);
            Thread t = new Thread(checkTask);
            t.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Inner class, so its callbacks read and write the outer context, info and isShowNotice; the
     * progress, empty-result and no-network hooks do nothing.
     */
    class GetCheckUploadTask extends Task{

        /**
         * Defaults to a nonzero value, so if resolveJSON cannot parse the reply or does not find
         * code, successHC goes down the no-update branch.
         */
        private int code = 500;
        private UpdateInfo updateInfo;

        public GetCheckUploadTask(Context context, String Method, String url, JSONObject json) {
            super(context, Method, url, json);
        }

        @Override
        public void progressShow() {

        }

        @Override
        public void progressEnd(boolean isRemove) {

        }

        @Override
        public void nullResultHC(int callBackID) {


        }

        @Override
        protected void resolveJSON(String result) {
            Log.d("检查更新结果",result);
            try {
                JSONObject jb = new JSONObject(result);
                code = jb.getInt("code");
                if(code == 0){
                    if(jb.has("data")){
                        // getString returns a nested object's JSON text, so "data" is accepted
                        // either as a nested object or as a JSON-encoded string.
                        JSONObject object = new JSONObject(jb.getString("data"));
                        updateInfo = new UpdateInfo();
                         if(object.has("updateContent")){
                            updateInfo.setDescription(object.getString("updateContent"));
                        }
                         if(object.has("forceUpdate")){
                            updateInfo.setIsForce(object.getString("forceUpdate"));
                        }
                        if(object.has("versionNum")){
                            updateInfo.setVersion(object.getString("versionNum"));
                        }
                        if(object.has("downloadUrl")){
                            updateInfo.setUrl(object.getString("downloadUrl"));
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void successHC(String result, int callBackID) {

            if(code == 0){
                // the package is fetched only from the host that answered the check
                if(updateInfo != null && updateInfo.getUrl() != null
                        && Uri.parse(CHECKURL).getHost().equals(Uri.parse(updateInfo.getUrl()).getHost())){
                    info = updateInfo;
                    SharedPreferences sp = context.getSharedPreferences("firsteye", Context.MODE_PRIVATE);
                    long downloadId = sp.getLong("downloadId", 0);
                    // A nonzero stored id means a download is already recorded, so the dialog is
                    // skipped and, if requested, the toast is shown instead.
                    if(isNeedUpdate() && downloadId == 0){
                        showUpdateDialog();
                    }else{
                        if(isShowNotice && context != null) {
                            Toast.makeText(context, "暂无新版本", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }else{
                if(isShowNotice && context != null) {
                    Toast.makeText(context, "暂无新版本", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void noNetShowView() {

        }
    }
    //获取当前的版本
    private String getCurrentVersion() {
        String s = "版本号未知";
        try {
            PackageInfo packageInfo = null;
            PackageManager packageManager = context.getPackageManager();
            //获取包信息
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            s = packageInfo.versionCode+"";

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return s;
    }

    //检查本地安装的版与服务器的比较  否则更新版本
    private boolean isNeedUpdate() {
        String v = info.getVersion();
        // A missing server version or one equal to the installed code means no update; only a
        // strictly larger integer counts, e.g. server "12" against installed "10" is true, "9" is
        // false, and "1.2" or the placeholder text fails to parse and gives false.
        if (v == null || v.equals(getCurrentVersion())) {
            return false;
        }else{
            try {
                if(Integer.parseInt(v) > Integer.parseInt(getCurrentVersion())){
                    return true;

                }else{
                    return false;
                }
            } catch (NumberFormatException e) {
                return false;
            }
        }
    }

    /**
     * 更新版本
     */

    public void showUpdateDialog() {
        if(info != null){
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getResources().getString(R.string.app_name));
            // With setCancelable(false), back presses and outside taps do not close the dialog.
            builder.setCancelable(false);
            builder.setMessage(info.getDescription());
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    downFile(info.getUrl());
                }
            });
            // When forceUpdate is "1" there is no cancel button, so the only way out is to confirm
            // and download.
            if(!"1".equals(info.getIsForce())){
                builder.setNegativeButton("取消", null);
            }
            builder.show();

        }

    }

    //下载最新版本
    void downFile(String url) {

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        //设置是否在响应的区域显示下载页面
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setMimeType("application/vnd.android.package-archive");
        //在通知栏中显示
        request.setTitle(context.getResources().getString(R.string.app_name));
        request.setDescription("正在下载");
        request.setAllowedOverRoaming(false);//漫游网络是否可以下载
        String path = "firsteye.apk";
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloadDir.mkdir();
        // The package is saved as firsteye.apk in the public Downloads directory.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,path);

        DownloadManager downManager=(DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        long id = downManager.enqueue(request);
        SharedPreferences sp = context.getSharedPreferences("firsteye",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("downloadId",id);
        // The id is written synchronously so the handler and later update checks can read it at
        // once.
        editor.commit();
        // The first status check runs 9 seconds after enqueueing; later checks run every 2
        // seconds.
        mHandler.sendEmptyMessageDelayed(0,9000);

    }
    /**
     * Created without an explicit Looper, so it delivers messages on the looper of the thread that
     * constructs this object.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://开始查询下载任务
                    if (context == null) break;
                    if (mHandler == null) break;
                    SharedPreferences sp = context.getSharedPreferences("firsteye",Context.MODE_PRIVATE);
                    long downloadId = sp.getLong("downloadId", 0);
                    if (downloadId == 0) {
                        break;
                    }
                    boolean isDownSuccess = isDownSuccess(downloadId);
                    // A pending, paused or failed status resets the stored id to 0 and ends
                    // polling, which lets a later check offer the update again.
                    if(!isDownSuccess) {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putLong("downloadId",0);
                        editor.commit();
                        Log.d(TAG,"下载失败，标志位归0");
                    }else if (!isDownFinished) {
                        mHandler.sendEmptyMessageDelayed(0, 2000);
                        Log.d(TAG,"下载中，继续查询");
                    }
                    break;
            }
        }
    };
    private boolean isDownSuccess(long id) {

        // Starts as true, so an id with no matching row, or a null cursor, is reported as success.
        boolean isDownSuccess = true;
        DownloadManager downManager=(DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Query query  = new DownloadManager.Query();
        query.setFilterById(id);
        Cursor cursor = downManager.query(query);
        if(cursor!=null && cursor.moveToFirst())
        {
            int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int status = cursor.getInt(columnIndex);

            switch(status)
            {
                case DownloadManager.STATUS_PENDING:
                    isDownSuccess = false;
                    break;
                case DownloadManager.STATUS_RUNNING:
                    isDownSuccess = true;
                    break;
                case DownloadManager.STATUS_PAUSED:
                    isDownSuccess = false;
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    // ApkInstallReceiver installs it and clears the id: nothing is left to poll
                    isDownSuccess = true;
                    isDownFinished = true;
                    break;
                case DownloadManager.STATUS_FAILED:
                    isDownSuccess = false;
                    break;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return isDownSuccess;
    }
    public class UpdateInfo{
        private String isForce;
        private String version;
        private String description;
        private String url;

        public String getIsForce() {
            return isForce;
        }

        public void setIsForce(String isForce) {
            this.isForce = isForce;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

}
