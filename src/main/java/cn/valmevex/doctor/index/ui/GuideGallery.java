/*
 * Banner gallery that tells its IndexFragment when a finger goes down and when it comes up, by
 * writing two flags on that fragment, and then lets Gallery handle the touch as usual.
 */
package cn.valmevex.doctor.index.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 首页轮播图
 * A finger on the banner stops IndexFragment's timer task; lifting it lets the fragment's
 * watcher thread wake the task again.
 */
public class GuideGallery extends Gallery {
    private IndexFragment fragment;

    public GuideGallery(Context context) {
        this(context, null);
    }

    public GuideGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The pictures fill the banner; without spacing the gallery builds only the one shown, so
        // ImageAdapter's refreshImage marks that picture's dot.
        setSpacing(0);
    }

    /**
     * Until this is called the fragment is null, and touches reach Gallery without any flag being
     * changed.
     */
    public void setImageActivity(IndexFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (fragment != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Only down, up and cancel change flags; move events pass straight through.
                    fragment.timeTaks.timeCondition = false;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    fragment.timeFlag = false;
                    break;
            }
        }
        // The touch is always forwarded, so flings and taps still scroll the gallery.
        return super.onTouchEvent(event);
    }
}
