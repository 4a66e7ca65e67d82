/*
 * One bottom-bar item: a 24dp square icon above an 11sp title, stacked and centered. Overriding
 * setSelected recolors the title, while the selected state itself is passed down to the child
 * views.
 */
package com.evterio.neimeng.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evterio.neimeng.R;

/**
 * 底部导航的一项：图标加标题，选中时图标（selector）和标题变色
 */
public class BottomBarTab extends LinearLayout {
    private TextView mTitle;

    public BottomBarTab(Context context, int icon, String title) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        ImageView image = new ImageView(context);
        image.setImageResource(icon);
        // 24dp in pixels: at density 2.0 this is 48 px.
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        addView(image, new LayoutParams(size, size));
        mTitle = new TextView(context);
        mTitle.setText(title);
        mTitle.setTextSize(11);
        mTitle.setGravity(Gravity.CENTER);
        addView(mTitle);
        // Must run after mTitle is created, because the override reads it; this gives the title
        // its normal color.
        setSelected(false);
    }

    @Override
    public void setSelected(boolean selected) {
        // The view group passes the selected state on to its children, which lets a selector icon
        // switch with it.
        super.setSelected(selected);
        mTitle.setTextColor(getResources().getColor(selected ? R.color.tab_selected : R.color.tab_normal));
    }
}
