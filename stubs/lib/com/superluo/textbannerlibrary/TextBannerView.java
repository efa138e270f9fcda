// Stand-in for TextBannerView (com.github.ChessLuo:TextBannerViewDemo): shows one line of text at a
// time and, while animating, moves on to the next every 3 seconds, sliding up.
package com.superluo.textbannerlibrary;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.superluo.textbannerlibrary.interfaces.ITextBannerItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class TextBannerView extends ViewFlipper {

    private static final int INTERVAL_MS = 3000;
    private List<String> datas = new ArrayList<>();
    private ITextBannerItemClickListener listener;

    public TextBannerView(Context context) {
        this(context, null);
    }

    public TextBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Unlike the library's view, this stub reads none of its custom XML attributes, such as
        // interval, animation duration, text colour or gravity: the interval is fixed at 3 seconds
        // and each slide at 300 ms.
        setFlipInterval(INTERVAL_MS);
        TranslateAnimation in = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        in.setDuration(300);
        TranslateAnimation out = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, -1);
        out.setDuration(300);
        setInAnimation(in);
        setOutAnimation(out);
        setOnClickListener(v -> {
            int position = getDisplayedChild();
            if (listener != null && position < datas.size()) listener.onItemClick(datas.get(position), position);
        });
    }

    public void setItemOnClickListener(ITextBannerItemClickListener listener) {
        this.listener = listener;
    }

    public void setDatas(List<String> datas) {
        this.datas = datas == null ? new ArrayList<>() : new ArrayList<>(datas);
        stopFlipping();
        removeAllViews();
        for (String data : this.datas) {
            TextView line = new TextView(getContext());
            line.setText(data);
            line.setSingleLine(true);
            line.setEllipsize(TextUtils.TruncateAt.END);
            line.setGravity(Gravity.CENTER_VERTICAL);
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (this.datas.size() > 1) startFlipping();
    }

    public void startViewAnimator() {
        if (datas.size() > 1) startFlipping();
    }

    public void stopViewAnimator() {
        stopFlipping();
    }
}
