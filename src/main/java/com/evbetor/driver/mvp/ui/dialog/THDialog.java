/*
 * Builds one reusable, non-cancellable AlertDialog from an inflated layout with a title, message,
 * optional image, an optional "confirm again" check box row, and cancel and submit buttons. It can
 * be used in two ways. The showNewMessageDialog, showConfirmDialog and showImageMessageDialog
 * methods fill the views and show the dialog in one call. Alternatively, the chainable setters
 * fill the views and store state in fields, and showDialog then wires the buttons from that state.
 * In the setter style, the countdown timer, the confirm-again text and the listener together
 * decide when the submit button is enabled and when a tap on it dismisses the dialog and reports
 * the result.
 */
package com.evbetor.driver.mvp.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.evbetor.driver.R;
import com.evbetor.driver.common.callback.OnMessageDialogListener;
import com.evbetor.driver.mvp.ui.activity.WebTitleActivity;

public class THDialog {

    private Context context;
    public TextView tvMessage;
    protected AlertDialog dialog;
    private TextView tvMessageTitle;
    protected ImageView imgVewDialog;
    OnMessageDialogListener listener;
    protected Window window;
    private TextView tvSubmit;
    private TextView tvCancel;
    private LinearLayout llCancel;
    private CheckBox checkBoxConfirmAgain;
    private TextView tvConfirmAgain;
    public CountDownTimer timer;
    /**
     * Seconds left on the countdown, written by the timer callbacks. It stays null until the first
     * tick and is set to 0 when the countdown finishes; submit taps are ignored while it is
     * non-zero.
     */
    private Long remainingSeconds;
    private LinearLayout llConfirmAgain;
    /**
     * Remembered by setConfirmAgain so that showDialog can tell whether the confirm-again row is
     * in use.
     */
    private String confirmAgainStr;

    public THDialog(Context context) {
        this.context = context;
        // 新布局
        initMessageDialogNew();
    }

    /**
     * 新的弹窗展示的初始化
     */
    public void initMessageDialogNew() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = View.inflate(context, R.layout.dialog_message_new, null);
        tvMessageTitle = view.findViewById(R.id.tv_message_title);
        imgVewDialog = view.findViewById(R.id.imgVew_message);
        tvMessage = view.findViewById(R.id.tv_message);
        tvCancel = view.findViewById(R.id.tv_cancel);
        llCancel = view.findViewById(R.id.ll_cancel);
        tvSubmit = view.findViewById(R.id.tv_submit);

        llConfirmAgain = view.findViewById(R.id.ll_confir_again);
        checkBoxConfirmAgain = view.findViewById(R.id.checkBox_confirm_again);
        tvConfirmAgain = view.findViewById(R.id.tv_confirm_again);
        builder.setView(view);
        // Back presses and outside taps cannot close the dialog, so only the buttons dismiss it.
        builder.setCancelable(false);
        dialog = builder.create();
        window = dialog.getWindow();
        // Makes the window's own background transparent, so only the inflated layout's drawing is
        // visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 初始化隐藏的视图
        imgVewDialog.setVisibility(View.GONE);
        tvMessageTitle.setVisibility(View.GONE);
        tvMessage.setVisibility(View.GONE);

        imgVewDialog.setVisibility(View.GONE);

    }

    /**
     * 常规弹窗的展示
     */
    public void showNewMessageDialog(String title, String message, String confirmAgain, String subMsg, String sureMsg, OnMessageDialogListener listener) {
        // A call made while the dialog is already visible is ignored, so its texts and listener
        // are dropped.
        if (dialog.isShowing()) {
            return;
        }
        tvMessageTitle.setVisibility(View.VISIBLE);
        tvMessageTitle.setText(title);
        tvMessage.setVisibility(View.VISIBLE);
        imgVewDialog.setVisibility(View.GONE);
        tvMessageTitle.setText(title);
        tvMessage.setText(message);

        // 是否设置再次确认文字
        if (TextUtils.isEmpty(confirmAgain)) {
            llConfirmAgain.setVisibility(View.GONE);
            tvConfirmAgain.setVisibility(View.GONE);
            checkBoxConfirmAgain.setVisibility(View.GONE);
        } else {
            llConfirmAgain.setVisibility(View.VISIBLE);
            tvConfirmAgain.setVisibility(View.VISIBLE);
            tvConfirmAgain.setText(confirmAgain);
            checkBoxConfirmAgain.setVisibility(View.VISIBLE);
        }
        // 是否设置取消文字
        if (!TextUtils.isEmpty(subMsg)) {
            llCancel.setVisibility(View.VISIBLE);
            tvCancel.setText(subMsg);
        } else {
            llCancel.setVisibility(View.GONE);
        }
        tvSubmit.setText(sureMsg);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onNoListener();
                }
            }
        });
        // Submit dismisses the dialog and calls onYesListenr only when a listener is given and the
        // check box is checked; otherwise the tap has no effect.
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (checkBoxConfirmAgain.isChecked()) {
                        dialog.dismiss();
                        listener.onYesListenr();
                    }
                }
            }
        });
        // The window width is set to the dp_290 dimension only after show() has run on the window.
        dialog.show();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.dp_290);
        window.setAttributes(layoutParams);
    }

    /**
     * 常规弹窗的展示
     */
    public void showNewMessageDialog(String title, String message, String subMsg, OnMessageDialogListener listener) {
        // The third argument becomes the submit button text, and the empty cancel text hides the
        // cancel row.
        showNewMessageDialog(title, message, null, "", subMsg, listener);
    }

    /**
     * 常规弹窗的展示
     */
    public void showNewMessageDialog(String title, String message, String sureMsg) {
        // No listener is passed, and the empty cancel text hides the cancel row.
        showNewMessageDialog(title, message, null, "", sureMsg, null);
    }

    /**
     * 常规弹窗的展示
     */
    public void showNewMessageDialog(String message) {
        // Uses fixed title and submit texts around the given message.
        showNewMessageDialog("提示", message, "确定");
    }

    /**
     * 常规弹窗的展示 手动填写标题
     */
    public void showConfirmDialog(String title, String message, String confirmAgain, String sureMsg, OnMessageDialogListener listener) {
        // A confirm-style dialog with no cancel row, where submit can require the confirm-again
        // box to be checked.
        showNewMessageDialog(title, message, confirmAgain, "", sureMsg, listener);
    }

    /**
     * 图片弹窗的展示
     */
    public void showImageMessageDialog(String dialogImg, String sureMsg, OnMessageDialogListener listener) {
        if (dialog.isShowing()) {
            return;
        }
        // The image variant hides the message and cancel row, and leaves the title visibility as
        // it was.
        llCancel.setVisibility(View.GONE);
        tvMessage.setVisibility(View.GONE);
        tvSubmit.setText(sureMsg);
        imgVewDialog.setVisibility(View.VISIBLE);
        tvSubmit.setVisibility(View.VISIBLE);
        // Loads at the source size with no memory or disk caching, and the signature comes from
        // the current time. Each load is therefore fetched again instead of being reused from the
        // cache.
        Glide.with(context).load(dialogImg).apply(new RequestOptions().
                override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .signature(new ObjectKey(System.currentTimeMillis())))
                .into(imgVewDialog);
        // Unlike the text dialog, this submit handler always dismisses the dialog, whatever state
        // the check box is in.
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onYesListenr();
                }
            }
        });

        dialog.show();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.dp_290);
        window.setAttributes(layoutParams);
    }

    public THDialog setTimer(int seconds) {
        // Counts down in one-second steps from seconds * 1000 ms. The timer is only built here;
        // showDialog starts it after the dialog appears.
        timer = new CountDownTimer(seconds * 1000, 1000) {
            // Captured when setTimer runs, so setSubmit must be called before setTimer for the
            // chosen label to show during and after the countdown.
            String text = tvSubmit.getText().toString();

            @Override
            public void onTick(long seconds) {
                // The remaining milliseconds are truncated to whole seconds and the label shows
                // one more than that. For example, 4990 ms left gives second = 4, the label reads
                // "(5s)", and remainingSeconds becomes 4.
                long second = seconds / 1000;
                tvSubmit.setText(text + "(" + (second + 1) + "s)");
                tvSubmit.setClickable(false);
                tvSubmit.setTextColor(context.getResources().getColor(R.color.color_999999));
                remainingSeconds = second;
            }

            @Override
            public void onFinish() {
                // Zeroing this field unblocks the submit checks in showDialog and in the check box
                // listener.
                remainingSeconds = 0L;
                tvSubmit.setClickable(true);
                tvSubmit.setText(text);
                // When the confirm-again row is visible, the button is enabled only if the box is
                // already checked. Otherwise it stays grey and the check box listener enables it
                // later.
                if (llConfirmAgain.getVisibility() == View.VISIBLE) {
                    if (checkBoxConfirmAgain.isChecked()) {
                        tvSubmit.setTextColor(context.getResources().getColor(R.color.color_333333));
                        tvSubmit.setClickable(true);
                    } else {
                        tvSubmit.setTextColor(context.getResources().getColor(R.color.color_999999));
                        tvSubmit.setClickable(false);
                    }
                } else {
                    tvSubmit.setTextColor(context.getResources().getColor(R.color.color_333333));
                    tvSubmit.setClickable(true);
                }
            }
        };
        return this;
    }

    public THDialog setTitle(String title) {
        // An empty or null title hides the title view instead of showing a blank line.
        if (TextUtils.isEmpty(title)) {
            tvMessageTitle.setVisibility(View.GONE);
        } else {
            tvMessageTitle.setVisibility(View.VISIBLE);
            tvMessageTitle.setText(title);
        }
        return this;
    }

    public THDialog setMessage(CharSequence message) {
        // Takes a CharSequence so that styled text can be passed; empty or null input hides the
        // message view.
        if (TextUtils.isEmpty(message)) {
            tvMessage.setVisibility(View.GONE);
        } else {
            tvMessage.setVisibility(View.VISIBLE);
            tvMessage.setText(message);
        }
        return this;
    }

    public THDialog setHTML(Boolean isHtml) {
        if (isHtml) {
            // Reads the text already in tvMessage, so setMessage must be called first for the HTML
            // to be parsed.
            Spanned spanned = Html.fromHtml(tvMessage.getText().toString());//要转换成的文本
            tvMessage.setText(spanned);
            tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
            CharSequence htmlText = tvMessage.getText();
            // Setting a movement method makes the TextView keep its text as a Spannable, and this
            // cast depends on that.
            Spannable sp = (Spannable) htmlText;
            URLSpan[] spans = sp.getSpans(0, htmlText.length(), URLSpan.class);
            // 点击超链接使用自己的方式处理
            SpannableStringBuilder ssb = new SpannableStringBuilder(spanned);
            // Drops every span, including bold or colour formatting, so only the link spans
            // rebuilt below remain on the text.
            ssb.clearSpans();
            for (URLSpan span : spans) {
                int flags = ssb.getSpanFlags(span);
                String link = span.getURL();
                // 创建自定义格式的ClickableSpan
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // A tapped link opens WebTitleActivity with the link's URL in the "url"
                        // extra, instead of the default URL handling.
                        Intent intent = new Intent(context, WebTitleActivity.class);
                        intent.putExtra("url", link);
                        context.startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(context.getResources().getColor(R.color.color_2861B9));
                        ds.setUnderlineText(false);//去掉下划线
                    }
                };
                // Start and end are read from the TextView's copy of the text because the
                // builder's own spans were cleared above.
                ssb.setSpan(clickableSpan, sp.getSpanStart(span), sp.getSpanEnd(span), flags);
                ssb.removeSpan(span);
            }
            tvMessage.setText(ssb);
        }
        return this;
    }


    public THDialog setConfirmAgain(String confirmAgain) {
        // Stored even when empty, because showDialog reads it to decide whether to hide the row
        // and pre-check the box.
        confirmAgainStr = confirmAgain;
        if (TextUtils.isEmpty(confirmAgain)) {
            llConfirmAgain.setVisibility(View.GONE);
            tvConfirmAgain.setVisibility(View.GONE);
            checkBoxConfirmAgain.setVisibility(View.GONE);
        } else {
            llConfirmAgain.setVisibility(View.VISIBLE);
            tvConfirmAgain.setVisibility(View.VISIBLE);
            tvConfirmAgain.setText(confirmAgain);
            checkBoxConfirmAgain.setVisibility(View.VISIBLE);
            checkBoxConfirmAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking the box enables submit only when a timer exists and has reached
                    // zero; any other case greys the button and makes it unclickable.
                    if (isChecked && timer != null && remainingSeconds == 0) {
                        tvSubmit.setTextColor(context.getResources().getColor(R.color.color_333333));
                        tvSubmit.setClickable(true);
                    } else {
                        tvSubmit.setTextColor(context.getResources().getColor(R.color.color_999999));
                        tvSubmit.setClickable(false);
                    }
                }
            });
        }
        return this;
    }

    public THDialog setCancel(String subMsg) {
        if (!TextUtils.isEmpty(subMsg)) {
            llCancel.setVisibility(View.VISIBLE);
            tvCancel.setText(subMsg);
        } else {
            llCancel.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * 图片弹窗的展示
     */
    public THDialog setImageMessage(String dialogImg) {
        // Empty or null input leaves the image view unchanged, which is hidden after
        // initialisation. The same uncached Glide load as in showImageMessageDialog is used.
        if (!TextUtils.isEmpty(dialogImg)) {
            imgVewDialog.setVisibility(View.VISIBLE);
            Glide.with(context).load(dialogImg).apply(new RequestOptions().
                    override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .signature(new ObjectKey(System.currentTimeMillis())))
                    .into(imgVewDialog);
        }
        return this;
    }


    public THDialog setSubmit(String sureMsg) {
        // Empty or null text falls back to the default submit label.
        if (TextUtils.isEmpty(sureMsg)) {
            tvSubmit.setText("确定");
        } else {
            tvSubmit.setText(sureMsg);
        }
        return this;

    }

    public THDialog setOnMessageListener(OnMessageDialogListener listener) {
        // Used by showDialog; when none is set, showDialog substitutes an empty listener.
        this.listener = listener;
        return this;

    }

    /**
     * Completes the setter style: the setters must run first, because this method reads
     * confirmAgainStr, listener and timer.
     */
    public void showDialog() {
        if (dialog == null) {
            return;
        }

        // With no confirm-again text, the hidden box is forced to checked so that the final
        // isChecked() test on submit passes.
        if (TextUtils.isEmpty(confirmAgainStr)) {
            llConfirmAgain.setVisibility(View.GONE);
            tvConfirmAgain.setVisibility(View.GONE);
            checkBoxConfirmAgain.setVisibility(View.GONE);
            checkBoxConfirmAgain.setChecked(true);
        }

        if (listener != null) {
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onNoListener();
                    }
                }
            });
            tvSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // A tap while the countdown is still running is ignored. remainingSeconds
                        // must have been set by a tick or by onFinish before this comparison runs.
                        if (timer != null) {
                            if (remainingSeconds != 0) {
                                return;
                            }
                        }

                        // When the confirm-again box is shown, it must be checked before submit
                        // can dismiss the dialog.
                        if (llConfirmAgain.getVisibility() == View.VISIBLE) {
                            if (checkBoxConfirmAgain.getVisibility() == View.VISIBLE) {
                                if (!checkBoxConfirmAgain.isChecked()) {
                                    return;
                                }
                            }
                        }
                        if (checkBoxConfirmAgain.isChecked()) {
                            dialog.dismiss();
                            listener.onYesListenr();
                        }
                    }
                }
            });
        } else {
            // Installs an empty listener so that the same button handlers as in the branch above
            // still dismiss the dialog.
            listener = new OnMessageDialogListener() {
                @Override
                public void onNoListener() {

                }

                @Override
                public void onYesListenr() {

                }
            };
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onNoListener();
                    }
                }
            });
            tvSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        if (timer != null) {
                            if (remainingSeconds != 0) {
                                return;
                            }
                        }

                        if (llConfirmAgain.getVisibility() == View.VISIBLE) {
                            if (checkBoxConfirmAgain.getVisibility() == View.VISIBLE) {
                                if (!checkBoxConfirmAgain.isChecked()) {
                                    return;
                                }
                            }
                        }
                        if (checkBoxConfirmAgain.isChecked()) {
                            dialog.dismiss();
                            listener.onYesListenr();
                        }
                    }
                }
            });
        }

        dialog.show();
        // The timer starts only after show(), so the countdown begins once the dialog is visible.
        if (timer != null) {
            timer.start();
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.dp_290);
        window.setAttributes(layoutParams);
    }
}
