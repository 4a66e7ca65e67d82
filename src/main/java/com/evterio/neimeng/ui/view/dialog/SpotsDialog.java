/*
 * A dialog showing a spinner above the fixed text "加载中...". The theme the caller gives is passed
 * straight to Dialog, and the content is a vertical layout built in code.
 */
package com.evterio.neimeng.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框
 */
public class SpotsDialog extends Dialog {

    public SpotsDialog(Context context, int theme) {
        super(context, theme);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.addView(new ProgressBar(context));
        TextView label = new TextView(context);
        label.setText("加载中...");
        content.addView(label);
        setContentView(content);
    }
}
