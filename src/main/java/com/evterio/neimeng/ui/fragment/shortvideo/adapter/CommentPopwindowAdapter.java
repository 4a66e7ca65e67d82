/*
 * Binds a list of comment records to list rows, each showing the comment text, the commenter's
 * name and time, and a round avatar loaded by Glide. getView reuses recycled rows through a holder
 * kept in the view tag, so the id lookups run only when a row is first inflated. The constructor
 * keeps the caller's list by reference, so a caller that changes it must call notifyDataSetChanged
 * for the list to redraw.
 */
package com.evterio.neimeng.ui.fragment.shortvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evterio.neimeng.R;
import com.evterio.neimeng.ui.fragment.shortvideo.bean.CommentDetail;
import com.evterio.neimeng.utls.GlideCircleTransform;

import java.util.ArrayList;

public class CommentPopwindowAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<CommentDetail> mMessageList;
    protected LayoutInflater mInflater;

    public CommentPopwindowAdapter(Context mActivity, ArrayList<CommentDetail> list) {

        this.mContext = mActivity;
        this.mMessageList = list;
        mInflater = LayoutInflater.from(mContext);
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

    /**
     * A recycled convertView already carries its holder in its tag, so only new rows pay for
     * inflation and findViewById. Every field is then rebound for the current position, so no text
     * from the row's previous item survives reuse.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.shortvideo_comment_item, null);
            viewHolder = new ViewHolder();
            viewHolder.mContent = (TextView) convertView.findViewById(R.id.content);
            viewHolder.mTitle = (TextView) convertView.findViewById(R.id.user_name);
            viewHolder.mTime = (TextView) convertView.findViewById(R.id.create_time);
            viewHolder.mHeadPic = (ImageView) convertView.findViewById(R.id.user_pic);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        CommentDetail info = mMessageList.get(position);
        viewHolder.mContent.setText(info.getComment());
        viewHolder.mTitle.setText(info.getDoCommentName());
        viewHolder.mTime.setText(info.getCommentTime());
        // The same drawable serves as placeholder and error image, so a missing or broken avatar
        // URL still shows the default picture. The circle transform crops the loaded image to a
        // round shape.
        Glide.with(mContext).load(info.getDoCommentHead()).placeholder(R.drawable.tx).error(R.drawable.tx)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).transform(new GlideCircleTransform(mContext)).into(viewHolder.mHeadPic);
        return convertView;
    }

    public class ViewHolder {
        TextView mContent;
        TextView mTitle;
        TextView mTime;
        ImageView mHeadPic;

    }
}
