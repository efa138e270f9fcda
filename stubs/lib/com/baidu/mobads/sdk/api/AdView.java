// Stand-in for the Baidu mobads SDK's banner view: an empty layout whose load fails through its
// listener.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {
    private AdViewListener listener;

    public AdView(Context context, AttributeSet attrs, boolean autoplay, AdSize size, String adPlaceId) {
        super(context, attrs);
    }

    public void setListener(AdViewListener listener) {
        this.listener = listener;
        NoFill.post(() -> {
            if (this.listener != null) this.listener.onAdFailed(NoFill.MSG);
        });
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
