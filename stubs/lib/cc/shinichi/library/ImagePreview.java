// Stand-in for ImagePreview (BigImageViewPager, cc.shinichi.library): shows images (paths or URLs)
// full screen, one page each, loaded with Glide. A fling down (and up, when enabled) or the close
// button closes it. No download button is offered.
package cc.shinichi.library;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ImagePreview {

    private static final ImagePreview INSTANCE = new ImagePreview();

    private Context context;
    private List<String> images = new ArrayList<>();
    private int index;
    private boolean enableDragClose;
    private boolean enableUpDragClose;
    private boolean showCloseButton;

    private ImagePreview() {
    }

    public static ImagePreview getInstance() {
        return INSTANCE;
    }

    public ImagePreview setContext(Context context) {
        this.context = context;
        return this;
    }

    public ImagePreview setImage(String image) {
        images = Collections.singletonList(image);
        index = 0;
        return this;
    }

    public ImagePreview setImageList(List<String> images) {
        this.images = new ArrayList<>(images);
        return this;
    }

    public ImagePreview setIndex(int index) {
        this.index = index;
        return this;
    }

    public ImagePreview setEnableDragClose(boolean enable) {
        enableDragClose = enable;
        return this;
    }

    public ImagePreview setEnableUpDragClose(boolean enable) {
        enableUpDragClose = enable;
        return this;
    }

    public ImagePreview setShowCloseButton(boolean show) {
        showCloseButton = show;
        return this;
    }

    public ImagePreview setShowDownButton(boolean show) {
        return this;
    }

    /** Opens the preview and forgets the settings, as the library does after each start. */
    public void start() {
        // Without a context or any images this stub returns quietly, while the library throws
        // IllegalArgumentException in each case.
        if (context == null || images.isEmpty()) return;
        // The library shows the preview in an activity of its own, while this stub uses a
        // full-screen Dialog on the given context.
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(context);
        ViewPager pager = new ViewPager(context);
        TextView counter = new TextView(context);
        counter.setTextColor(Color.WHITE);
        List<String> pages = images;
        GestureDetector flings = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                boolean vertical = Math.abs(velocityY) > Math.abs(velocityX) * 2;
                if (vertical && (velocityY > 0 ? enableDragClose : enableUpDragClose)) dialog.dismiss();
                return vertical;
            }
        });
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView image = new ImageView(context);
                image.setOnTouchListener((v, event) -> flings.onTouchEvent(event));
                Glide.with(context).load(pages.get(position)).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                counter.setText((position + 1) + "/" + pages.size());
            }
        });
        // An index past the list is clamped to the last page here, where the library throws
        // IllegalArgumentException.
        int start = Math.max(0, Math.min(index, pages.size() - 1));
        pager.setCurrentItem(start);
        counter.setText((start + 1) + "/" + pages.size());
        root.addView(pager);
        root.addView(counter, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        if (showCloseButton) {
            TextView close = new TextView(context);
            close.setText("×");
            close.setTextSize(28);
            close.setTextColor(Color.WHITE);
            close.setPadding(32, 16, 32, 16);
            close.setOnClickListener(v -> dialog.dismiss());
            root.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        }
        dialog.setContentView(root);
        dialog.show();
        context = null;
        images = new ArrayList<>();
        index = 0;
    }
}
