/*
 * Binds short-video entries to list tiles that each show a cover image, a title, a play count and
 * a like count. The constructor works out the tile width once, from the screen width minus a small
 * padding, halved. getView only looks up the entry and hands it to initNewsType1, which inflates
 * or recycles a row, fixes new rows to a 9:16 portrait box and rebinds all four fields.
 */
package com.evterio.neimeng.ui.fragment.shortvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evterio.neimeng.R;
import com.evterio.neimeng.ui.fragment.shortvideo.bean.ShortVideoInfo;
import com.evterio.neimeng.utls.UtilsTools;

import java.util.ArrayList;

public class ShortVideoAdapter extends BaseAdapter {
    private String TAG = "ShortVideoAdapter";

    private Context mActivity;
    private ArrayList<ShortVideoInfo> mMessageList;
    protected LayoutInflater mInflater;
    private int padding; //布局左右间距
    private int layoutWidth; //布局宽度
    private int fontSize = 15;

    public ShortVideoAdapter(Context context, ArrayList<ShortVideoInfo> list) {
        this.mActivity = context;
        this.mMessageList = list;
        mInflater = LayoutInflater.from(context);
        padding = UtilsTools.dip2px(mActivity, 3.0F);
        // The width is half of what remains after one padding is taken from the screen width, with
        // integer division. For example, with a 1080 px screen and a padding of 9 px, the width is
        // (1080 - 9) / 2 = 535.
        layoutWidth = (UtilsTools.getwidth(mActivity)- padding*1)/2;
    }

    public int getCount() {
        return mMessageList.size();
    }

    public Object getItem(int position) {
        return mMessageList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position,
                        View convertView, ViewGroup parent) {
        ShortVideoInfo mInfo = mMessageList.get(position);
        convertView = initNewsType1(convertView, mInfo);
        return convertView;
    }

    /**
     * The tile size is applied only when a row is first inflated. Recycled rows keep that size,
     * and this holds because layoutWidth never changes after construction.
     */
    private View initNewsType1(View convertView, ShortVideoInfo mInfo) {
        NewsType1Holder viewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.fragment_shortvideo_item, null);
            viewHolder = new NewsType1Holder();
            viewHolder.itemid =  (RelativeLayout) convertView.findViewById(R.id.news_layout);
            viewHolder.mNewsTitle = (TextView) convertView.findViewById(R.id.title);
            viewHolder.mNewsLikeNum = (TextView) convertView.findViewById(R.id.like_num);
            viewHolder.mNewsLookNum = (TextView) convertView.findViewById(R.id.look_num);
            viewHolder.mNewsPic = (ImageView) convertView.findViewById(R.id.short_video);
            // The height is width * 16 / 9, and multiplying first keeps integer precision. With a
            // width of 535 this gives 8560 / 9 = 951, whereas dividing first would give 59 * 16 =
            // 944.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(layoutWidth,layoutWidth * 16 / 9);
            viewHolder.itemid.setLayoutParams(params);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (NewsType1Holder) convertView.getTag();
        }
        String path = mInfo.getPicUrl();
        // A plain background colour is used as both placeholder and error image, so a tile with no
        // usable cover URL shows an empty box of the same size.
        Glide.with(mActivity).load(path).placeholder(R.color.background).error(R.color.background)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(viewHolder.mNewsPic);
        viewHolder.mNewsTitle.setText(mInfo.getTitle());
        // Both counts are shown as raw numbers followed by a Chinese suffix: "plays" after the hot
        // number and "likes" after the like number.
        viewHolder.mNewsLookNum.setText(mInfo.getHotNum() + "次播放");
        viewHolder.mNewsLikeNum.setText(mInfo.getLikeNum() + "赞");
        return convertView;
    }


    public class NewsType1Holder {
        RelativeLayout itemid;
        TextView mNewsTitle;
        TextView mNewsLikeNum;
        ImageView mNewsPic;
        TextView mNewsLookNum;

    }

}
