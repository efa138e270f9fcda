/*
 * Supplies a pull-to-refresh header for a SmartRefreshLayout that plays an image-based frame
 * animation. Construction inflates the header layout into this LinearLayout and keeps the image's
 * AnimationDrawable, and the refresh layout then drives it through the RefreshHeader callbacks.
 * Dragging starts the animation and finishing a refresh stops it. The other callbacks are left
 * empty, so the header's look does not change with refresh state or primary colours.
 */
package com.evbetor.driver.common.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.evbetor.driver.R;

public class CustomHeaderView extends LinearLayout implements RefreshHeader {

    private Context context;
    private ImageView ivImg;
    /**
     * Cast from the image's drawable in initView, so the layout must give ivImg an animation-list
     * drawable or construction throws a ClassCastException; onMoving and onFinish both rely on it.
     */
    private AnimationDrawable mHeaderChrysanthemumAd;

    /**
     * @param context
     */
    public CustomHeaderView(Context context) {
        super(context);
        this.context = context;
        this.initView();
    }

    /**
     * @param context
     * @param attrs
     */
    public CustomHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initView();
    }

    /**
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public CustomHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView();
    }

    /**
     * 加载头部布局并取得动画
     */
    private void initView() {
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        // Inflating with this as the root attaches the layout's views as children of the header
        // itself, so the returned view is this LinearLayout and the findViewById lookup searches
        // inside it.
        View headerView = mLayoutInflater.inflate(R.layout.view_custom_header, this);
        ivImg = headerView.findViewById(R.id.ivImg);
        this.mHeaderChrysanthemumAd = (AnimationDrawable) ivImg.getDrawable();
    }

    /**
     * 这个是系统执行的
     *
     * @return
     */
    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Translate makes the header slide down together with the content while the user pulls,
        // instead of staying fixed behind it.
        return SpinnerStyle.Translate;//指定为平移，不能null
    }

    /**
     * 这个是系统执行的
     *
     * @param v
     * @param i
     * @param i1
     */
    @Override
    public void onHorizontalDrag(float v, int i, int i1) {
    }

    /**
     * 这个是系统执行的
     *
     * @param b
     * @param v
     * @param i1
     * @param i2
     * @param draggedHeight
     */
    @Override
    public void onMoving(boolean b, float v, int i1, int i2, int draggedHeight) {
        //拉动时开始播放动画
        this.mHeaderChrysanthemumAd.start();
    }

    /**
     * 这个是系统执行的
     *
     * @param refreshLayout
     * @param b             true代表 刷新成功，false代表刷新失败
     * @return
     */
    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean b) {
        // Stopping here pairs with the start in onMoving; returning 0 asks the refresh layout for
        // no extra pause before it closes the header, whatever the success flag says.
        this.mHeaderChrysanthemumAd.stop();
        return 0;
    }

    /**
     * 这个是系统执行的
     *
     * @param refreshLayout
     * @param refreshHeader
     * @param i2
     */
    @Override
    public void onInitialized(@NonNull RefreshKernel refreshLayout, int refreshHeader, int i2) {
    }

    /**
     * 这个是系统执行的
     *
     * @param refreshLayout
     * @param i
     * @param i1
     */
    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int i, int i1) {
    }

    /**
     * 这个是系统执行的
     *
     * @param refreshLayout
     * @param i
     * @param i1
     */
    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int i, int i1) {
    }

    /**
     * @param refreshLayout
     * @param refreshHeader
     * @param refreshHeader1
     */
    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState refreshHeader, @NonNull RefreshState refreshHeader1) {
    }

    @Override
    public void setPrimaryColors(int... ints) {

    }

    /**
     * 这个是系统执行的
     *
     * @return
     */
    @NonNull
    @Override
    public View getView() {
        // The header is its own view, so the refresh layout adds this LinearLayout directly.
        return this;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        // Returning false reports horizontal drag as unsupported, which matches the empty
        // onHorizontalDrag.
        return false;
    }


}
