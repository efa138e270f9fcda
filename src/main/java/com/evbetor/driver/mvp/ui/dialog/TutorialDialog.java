/*
 * Shows a dialog as wide as the screen, with an image loaded by Glide from the given string and a
 * text view. Tapping the text dismisses the dialog and calls openDrawer on the supplied callback.
 * Tapping the image only dismisses it. Below API 23 the window is also set up to appear over the
 * lock screen.
 */
package com.evbetor.driver.mvp.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.evbetor.driver.R;

public class TutorialDialog extends Dialog {

    private ImageView imgVewTutorial;
    private RelativeLayout rootLayout;
    private TextView tvTutorial;

    public TutorialDialog(Context activity, String RefundText, OnClickListener onClickListener) {
        super(activity, R.style.tutorial_dialog);
        setContentView(R.layout.dialog_tutorial);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = QMUIDisplayHelper.getScreenWidth(activity);
        // A screen width under 10 pixels is replaced with 200 so that the dialog still has a
        // visible width.
        if (lp.width < 10) {
            lp.width = 200;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            // Assigning the flags replaces all existing window flags. The window can show when the
            // device is locked, dismiss the keyguard, and keep the screen on.
            lp.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        }

        window.setAttributes(lp);
        rootLayout = findViewById(R.id.dialog_tutorial);
        ViewGroup.LayoutParams layoutParams = rootLayout.getLayoutParams();
        // The root layout copies the window size so the content fills it. On API 23 and above the
        // height is left as the window's existing value.
        layoutParams.width = lp.width;
        layoutParams.height = lp.height;
        rootLayout.setLayoutParams(layoutParams);

        tvTutorial = findViewById(R.id.tv_tutorial);
        imgVewTutorial = findViewById(R.id.iv_tutorial);


        if (!TextUtils.isEmpty(RefundText)) {
            Glide.with(activity).load(RefundText).into(imgVewTutorial);
        }

        tvTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isShowing() check stops a repeated tap from dismissing the dialog again or
                // calling openDrawer twice.
                if (activity != null && isShowing()) {
                    dismiss();
                    onClickListener.openDrawer();
                }
            }
        });

        imgVewTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null && isShowing()) {
                    dismiss();
                }
            }
        });
    }

    public interface OnClickListener {
        void openDrawer();
    }
}
