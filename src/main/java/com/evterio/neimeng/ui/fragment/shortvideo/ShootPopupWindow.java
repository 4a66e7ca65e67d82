/*
 * Small fixed-size popup, 130 by 100 dp, offering the two options toShoot and toLocal and
 * forwarding a tap on either to the registered OnItemClickListener. init wires both views to this
 * class's onClick, which switches on the view id; while no listener is set, taps do nothing.
 */
package com.evterio.neimeng.ui.fragment.shortvideo;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evterio.neimeng.R;
import com.evterio.neimeng.utls.DPUtils;

/**
 * 拍摄弹框
 */

public class ShootPopupWindow extends PopupWindow implements View.OnClickListener {

    private TextView toShoot;
    private TextView toLocal;
    private OnItemClickListener listener;

    public ShootPopupWindow(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context){
        View mPopView = LayoutInflater.from(context).inflate(R.layout.short_video_popupwindow_layout, null);
        setContentView(mPopView);
        // A background drawable is set so that the outside-touch setting below can dismiss the
        // window.
        setBackgroundDrawable(new BitmapDrawable());
        toShoot = mPopView.findViewById(R.id.toShoot);
        toLocal = mPopView.findViewById(R.id.toLocal);
        toShoot.setOnClickListener(this);
        toLocal.setOnClickListener(this);

        setFocusable(true);
        setOutsideTouchable(true);
        setWidth(DPUtils.dip2px(context,130));
        setHeight(DPUtils.dip2px(context,100));
    }

    /**
     * Callback for the two options; it is package-private, so only code in this package can
     * implement it.
     */
    interface OnItemClickListener{
        void shoot();
        void local();
    }


    @Override
    public void onClick(View v) {
        // Any other view id falls through unhandled.
        switch (v.getId()){
            case R.id.toLocal:
                if (listener != null) {
                    listener.local();
                }
                break;
            case R.id.toShoot:
                if (listener != null) {
                    listener.shoot();
                }
                break;
        }


    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
