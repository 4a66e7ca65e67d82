/*
 * Shows a paged grid of short videos fetched from a JSON endpoint, with pull-to-refresh, load-more
 * and upload progress, and lets a user with a stored user id shoot or import a video through a
 * popup. currentPage and mNewsList are the shared state: a header pull or a tap on the no-data
 * layout resets to page 1, a footer pull advances the page, and each response either replaces or
 * extends the list before initListView rebinds the grid. After each page arrives, getCountNums
 * sends two count queries in parallel, and mixActiveData merges their id-keyed maps into the list
 * once both have answered. The fragment also acts as the publish service's progress listener, and
 * on Android M and later it asks for camera, audio and storage permissions when its view is
 * created.
 */
package com.evterio.neimeng.ui.fragment.shortvideo;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evterio.neimeng.Consts;
import com.evterio.neimeng.R;
import com.evterio.neimeng.base.SharedPreferencesHelper;
import com.evterio.neimeng.event.StartBrotherEvent;
import com.evterio.neimeng.network.HttpListener;
import com.evterio.neimeng.network.NetworkService;
import com.evterio.neimeng.ui.fragment.fourth.LoginFragment;
import com.evterio.neimeng.ui.fragment.shortvideo.adapter.ShortVideoAdapter;
import com.evterio.neimeng.ui.fragment.shortvideo.bean.ShortVideoInfo;
import com.evterio.neimeng.ui.fragment.shortvideo.util.ActiveUtils;
import com.evterio.neimeng.ui.view.PullToRefreshView;
import com.evterio.neimeng.utls.AnalyzeResultTools;
import com.evterio.neimeng.utls.ImageBinder;
import com.evterio.neimeng.utls.ToastUtils;
import com.evterio.neimeng.utls.UMengMobclickAgent;
import com.evterio.neimeng_base.service.IService;
import com.evterio.neimeng_base.service.publish.IPublish;
import com.evterio.neimeng_base.service.publish.ProgressListener;
import com.yolanda.nohttp.rest.CacheMode;
import com.yolanda.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短视频
 */

public class ShortVideoFragment extends SupportFragment implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, ProgressListener {
    private String TAG = "PageViewTabFragment";

    private GridView mGridView;
    private RelativeLayout noDataLayout;
    /**
     * Backing list for the grid, handed to each new ShortVideoAdapter and to VideoDetailFragment.
     * It is cleared and refilled in place, never reassigned.
     */
    private ArrayList<ShortVideoInfo> mNewsList = new ArrayList<>();

    private PullToRefreshView mPullToRefreshView;
    private ShortVideoAdapter mAdapter;

    /**
     * One-based page number sent as currentPage in the request. A footer pull increments it before
     * the request, and a failed load-more decrements it again.
     */
    private int currentPage = 1;
    private int pageSize = 10;
    /**
     * Load types choose whether a response replaces or extends the list and which refresh
     * indicator is ended. TYPE_INIT is the first load from initView, TYPE_REFRESH is a header pull
     * or no-data tap, and TYPE_LOADMORE is a footer pull.
     */
    private int TYPE_INIT = 0;
    private int TYPE_REFRESH = 1;
    private int TYPE_LOADMORE = 2;
    private TextView updateNotice;
    private ImageView mTop;


    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int PERMISSION_CODES = 1001;
    private static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private ShootPopupWindow shootPopupWindow;
    private ImageView shootVideo;
    /**
     * Starts true, so shooting is allowed below Android M, where no request is made, and whenever
     * every permission is already granted. Only a denied result sets it false.
     */
    private boolean permissionGranted = true;
    private ProgressBar mProgress;
    private ImageView publishVideoImg;
    private LinearLayout mProgressLayout;
    private TextView cancel;

    public static ShortVideoFragment newInstance() {
        Bundle args = new Bundle();
        ShortVideoFragment fragment = new ShortVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView triggers the first fetch. The popup is built afterwards, which is fine because
        // it is only used from later clicks.
        View view = inflater.inflate(R.layout.fragment_shortvideo_tab, container, false);
        initView(view);
        UMengMobclickAgent.onPageStart("短视频");
        // Runtime permission requests exist only from API 23, which is why requestPermission
        // carries @TargetApi.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermission();
        }
        initPopup();
        return view;
    }

    /**
     * Both popup items dismiss first and then start an activity through an implicit action built
     * from the app's own package name. Only the shoot item checks permissionGranted; importing
     * from local storage does not.
     */
    private void initPopup() {
        shootPopupWindow = new ShootPopupWindow(getActivity());
        shootPopupWindow.setListener(new ShootPopupWindow.OnItemClickListener() {
            @Override
            public void shoot() {
                shootPopupWindow.dismiss();
                if (permissionGranted) {
                    Intent camera=new Intent(getActivity().getPackageName() + ".camera");
                    startActivity(camera);
                }else {
                    ToastUtils.show("请给予相应的权限");
                }
            }

            @Override
            public void local() {
                shootPopupWindow.dismiss();
                Intent importIntent=new Intent(getActivity().getPackageName() + ".import");
                startActivity(importIntent);
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermission() {
        // Collects only the permissions not yet granted. If all are granted, no request is made,
        // no result callback arrives, and permissionGranted keeps its value.
        List<String> p = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(getActivity(),permission) != PackageManager.PERMISSION_GRANTED) {
                p.add(permission);
            }
        }
        if (p.size() > 0) {
            requestPermissions(p.toArray(new String[p.size()]), PERMISSION_CODES);
        }
    }

    private void initView(View view) {

        mProgressLayout = ((LinearLayout) view.findViewById(R.id.progress_layout));

        mProgress = ((ProgressBar) view.findViewById(R.id.progress));
        // With a maximum of 100, the values passed to updateProgress act as percentages.
        mProgress.setMax(100);

        publishVideoImg = ((ImageView) view.findViewById(R.id.image));

        cancel = ((TextView) view.findViewById(R.id.cancel));
        cancel.setOnClickListener(this);

        mGridView = (GridView) view.findViewById(R.id.mListView);
        noDataLayout = (RelativeLayout) view.findViewById(R.id.nodata_layout);
        mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.main_pull_refresh_view);

        updateNotice = (TextView) view.findViewById(R.id.update_notice);
        mTop = (ImageView) view.findViewById(R.id.to_top);
        shootVideo = ((ImageView) view.findViewById(R.id.shootVideo));

        shootVideo.setOnClickListener(this);

        mGridView.setOnItemClickListener(this);
        mTop.setOnClickListener(this);

        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        noDataLayout.setOnClickListener(this);
        // First fetch of page 1, using TYPE_INIT so the response installs a fresh adapter.
        getNewsListFromTask(TYPE_INIT);
    }


    @Override
    public void onDestroyView() {
        // Ends the page timing started in onCreateView.
        UMengMobclickAgent.onPageEnd("短视频");
        super.onDestroyView();
    }

    /**
     * A null context means the fragment is detached, so a late response is dropped. An empty list
     * shows the no-data layout and leaves any adapter in place. The first non-empty data, or any
     * TYPE_INIT load, installs a new adapter. Later loads only notify it and, once the grid is
     * scrolled past its first rows, nudge it onward. For example, with first visible 8 and last
     * visible 13 it scrolls to 14, bringing appended items into view.
     */
    private void initListView(int loadType) {
        if(getContext() == null){
            return;
        }
        if (mNewsList.size() == 0) {
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.GONE);
            if (mAdapter == null || loadType == TYPE_INIT) {
                mAdapter = new ShortVideoAdapter(getContext(), mNewsList);
                mGridView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
                int lastPosition = mGridView.getLastVisiblePosition();
                if (mGridView.getFirstVisiblePosition() > 3) {
                    mGridView.smoothScrollToPosition(lastPosition + 1);
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel://取消上传
                // Cancelling is only forwarded while a publish is actually running.
                if (IService.getService(IPublish.class).isPublishing()) {
                    IService.getService(IPublish.class).cancelPublish();
                }
                break;
            case R.id.nodata_layout:
                // Retries from page 1 as a refresh, so success also shows the count notice.
                currentPage = 1;
                getNewsListFromTask(TYPE_REFRESH);
                break;
            case R.id.to_top:
                mGridView.setSelection(0);
                break;
            case R.id.shootVideo:
                // A missing or empty USERID in the "firsteye" preferences sends the user to
                // LoginFragment through EventBus instead of opening the popup.
                SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(getContext(), "firsteye");
                String userId = helper.getString(Consts.USERID);
                if (TextUtils.isEmpty(userId)) {
                    EventBus.getDefault().post(new StartBrotherEvent(LoginFragment.newInstance()));
                }else {

                    // While an upload is running the popup is blocked and a toast is shown.
                    // Otherwise the button toggles the popup.
                    if (!IService.getService(IPublish.class).isPublishing()) {
                        if (shootPopupWindow == null || !shootPopupWindow.isShowing()) {
                            shootPopupWindow.showAsDropDown(shootVideo);
                        } else {
                            shootPopupWindow.dismiss();
                        }
                    } else {
                        ToastUtils.show("视频正在上传，暂时无法操作");
                    }
                }
                break;
        }
    }


    /**
     * Builds the request body from token, timestamp, paging and a nested queryJson that selects
     * source and company and sorts by pushtime descending, so the newest items come first. A
     * JSONException is only printed, and the request is still sent with whatever fields were set.
     */
    private void getNewsListFromTask(final int loadType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("accessToken", Consts.ASSTOKEN);
            jsonObject.put("timeStamp", System.currentTimeMillis());
            jsonObject.put("currentPage", currentPage);
            jsonObject.put("pageSize", pageSize);
            JSONObject js = new JSONObject();
            js.put("source", "LxDwZl");
            js.put("companyId", Consts.COMPANYID);
            JSONObject j = new JSONObject();
            j.put("field", "pushtime");
            j.put("sortType", "desc");
            js.put("sortRule", j);
            jsonObject.put("queryJson", js);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String param = jsonObject.toString();
        NetworkService service = new NetworkService();
        service.setRequestBodyForJson(0, param, Consts.BIGDATAAPIURL, CacheMode.ONLY_REQUEST_NETWORK, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                Log.d(TAG, "短视频 : " + response.get().toString());
                // The parsed page is what getCountNums queries counts for. The counts are merged
                // later by id into the whole list.
                ArrayList<ShortVideoInfo> mTempList = AnalyzeResultTools.analyzeShortVideoList(response.get().toString());
                getCountNums(mTempList);
                // Load-more appends the page. An empty page leaves the list as it is and sets the
                // end-of-data notice before the footer is released.
                if (loadType == TYPE_LOADMORE) {
                    mNewsList.addAll(mTempList);
                    if (mTempList.size() == 0) {
                        mPullToRefreshView.setLastUpdateNotice("已无更多数据");
                        mPullToRefreshView.onFooterRefreshComplete();

                    } else {
                        mPullToRefreshView.onFooterRefreshComplete();
                    }
                } else {
                    // On init or refresh, an empty response keeps the old list rather than
                    // blanking the grid. Refresh ends the header inside showUpdateNotice, while
                    // init ends it directly.
                    if (mTempList.size() != 0) {
                        mNewsList.clear();
                    }
                    mNewsList.addAll(mTempList);
                    if (loadType == TYPE_REFRESH) {
                        showUpdateNotice(mTempList.size());
                    } else {
                        mPullToRefreshView.onHeaderRefreshComplete();
                    }
                }
                initListView(loadType);
            }

            @Override
            public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
                // With nothing loaded, the no-data layout is shown, and tapping it retries from
                // page 1. Otherwise the current list stays and only a toast is shown. The pull ends
                // either way, and a failed page is asked for again by the next footer pull.
                if (loadType == TYPE_LOADMORE) {
                    // Undoes the increment made in onFooterRefresh.
                    currentPage--;
                    mPullToRefreshView.onFooterRefreshComplete();
                } else {
                    mPullToRefreshView.onHeaderRefreshComplete();
                }
                if(mNewsList.size() == 0){
                    noDataLayout.setVisibility(View.VISIBLE);
                }else{
                    Toast.makeText(_mActivity,"加载失败",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Completion flags for the two parallel count queries. Each callback sets its own flag and
     * merges only if the other one is already set, so the merge waits for both answers, whether
     * they succeed or fail.
     */
    private boolean isGetPvuv = false;
    private boolean isGetSupport = false;

    /**
     * Joins the page's ids with commas and then drops the trailing comma, so ids "a" and "b" give
     * "a,b," and then "a,b". For an empty page, substring(0, -1) throws, the outer catch swallows
     * it, and no count queries are sent.
     */
    private void getCountNums(ArrayList<ShortVideoInfo> mTemplist) {
        String ids = "";
        for (int i = 0; i < mTemplist.size(); i++) {
            ids += mTemplist.get(i).getId() + ",";
        }
        try{
            ids = ids.substring(0, ids.length() -1);
            // Reset before each pair of queries so that a merge waits for this batch.
            isGetPvuv = false;
            isGetSupport = false;
            ActiveUtils.queryPvUvNums(getContext(), ids, new HttpListener<String>() {
                @Override
                public void onSucceed(int what, Response<String> response) {
                    Log.e(TAG, "query pvuv " + response.get().toString());
                    try{
                        // Here data is itself a JSON string whose pvResults object maps id to view
                        // count. On any parse error pvMap keeps its previous contents.
                        String data =  new JSONObject(response.get().toString()).getString("data");
                        JSONObject j = new JSONObject(data);
                        pvMap = getActiveData(j.getString("pvResults"));
                    }catch (Exception e){

                    }
                    isGetPvuv = true;
                    if(isGetSupport){
                        mixActiveData();
                    }
                }

                @Override
                public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
                    // the like counts that did arrive are still shown
                    isGetPvuv = true;
                    if(isGetSupport){
                        mixActiveData();
                    }
                }
            });

            ActiveUtils.querySupportNums(getContext(), ids, new HttpListener<String>() {
                @Override
                public void onSucceed(int what, Response<String> response) {
                    Log.e(TAG, "query support " + response.get().toString());
                    try{
                        String data =  new JSONObject(response.get().toString()).getString("data");
                        // For like counts, data is the id-to-count object itself.
                        supportMap = getActiveData(data);
                    }catch (Exception e){

                    }
                    isGetSupport = true;
                    if(isGetPvuv){
                        mixActiveData();
                    }
                }

                @Override
                public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
                    isGetSupport = true;
                    if(isGetPvuv){
                        mixActiveData();
                    }
                }
            });
        }catch (Exception e){}

    }

    /**
     * Walks the whole list, not just the latest page, and sets view and like counts from the maps
     * by id, using toString on each value. Items whose id is absent keep whatever counts they
     * already had.
     */
    private void mixActiveData(){
        for(int i = 0; i < mNewsList.size(); i++){
            String id = mNewsList.get(i).getId();
            if(pvMap.containsKey(id) ){
                mNewsList.get(i).setHotNum(pvMap.get(id).toString());
            }
            if(supportMap.containsKey(id) ){
                mNewsList.get(i).setLikeNum(supportMap.get(id).toString());
            }
        }
        mAdapter.notifyDataSetChanged();
    }
    /**
     * Id-to-count maps from the latest successful queries. They start empty and are replaced, not
     * merged, on each success.
     */
    Map<String, Object> supportMap = new HashMap<>();
    Map<String, Object> pvMap = new HashMap<>();

    /**
     * Copies every top-level key of a JSON object into a map. On malformed input it returns the
     * entries copied before the error, or an empty map.
     */
    private Map<String, Object> getActiveData(String result) {
        Map<String, Object> map = new HashMap<>();
        try{
            JSONObject json = new JSONObject(result);
            for (Iterator<String> it = json.keys(); it.hasNext();) {
                String key = it.next();
                Object value = json.get(key);
                map.put(key, value);
            }
        }catch (Exception e){

        }

        return map;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the detail page with the full list and the tapped position.
        EventBus.getDefault().post(new StartBrotherEvent(VideoDetailFragment.newInstance( mNewsList, position)));
    }
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Advances the page before requesting it.
        currentPage++;
        getNewsListFromTask(TYPE_LOADMORE);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        currentPage = 1;
        getNewsListFromTask(TYPE_REFRESH);
    }

    /**
     * Shows the number of items received on a refresh for 1000 ms, with a 300 ms horizontal pulse
     * from 1 to 1.3 and back. It also ends the header refresh for refresh loads.
     */
    private void showUpdateNotice(int number) {
        updateNotice.setText("成功为您推荐了" + number + "条内容");
        updateNotice.setVisibility(View.VISIBLE);
        mPullToRefreshView.onHeaderRefreshComplete();
        noticeScaleAnimator();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateNotice.setVisibility(View.GONE);
            }
        }, 1000);
    }
    private void noticeScaleAnimator() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(updateNotice, "scaleX", 1, 1.3f, 1);
        animator.setDuration(300);
        animator.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results for any other request code are ignored.
        switch (requestCode) {
            case PERMISSION_CODES:
                // Any denied permission clears the flag; a result array with no entries counts as
                // granted.
                boolean denied = false;
                for (int result : grantResults) {
                    denied |= result == PackageManager.PERMISSION_DENIED;
                }
                if (denied) {
                    ToastUtils.show("请给予相应的权限");
                    permissionGranted = false;
                }else {
                    permissionGranted = true;
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers as progress listener only while a publish is running, so returning to this
        // screen mid-upload shows the progress bar again. Otherwise the progress area is hidden.
        if (IService.getService(IPublish.class).isPublishing()) {
            mProgressLayout.setVisibility(View.VISIBLE);
            IService.getService(IPublish.class).setProgressListener(this);
        }else {
            mProgressLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void startPublish(String img) {
        mProgressLayout.setVisibility(View.VISIBLE);
        ImageBinder.loadImage(getActivity ( ),img,publishVideoImg);
    }

    @Override
    public void updateProgress(int progress) {
        mProgress.setProgress(progress);
    }

    @Override
    public void complete() {
        // Hides the progress area once the publish service reports completion.
        mProgressLayout.setVisibility(View.GONE);
    }
}
