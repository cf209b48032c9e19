/*
 * Draws a row of equally sized dots and animates one active dot bouncing across them. A Handler on
 * the creating thread's looper posts message 0 every 250 ms, and each message moves the lit dot
 * one step. startProgressAnimation restarts the cycle from the first dot, and detaching from the
 * window removes the pending message so the loop ends. The dot count, size, spacing and drawables
 * come from XML attributes or defaults, and the dots are built once in the constructor.
 */
package br.org.mivofen.app.gearsync.activity.custom.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import br.org.mivofen.app.gearsync.R;

import java.util.ArrayList;
import java.util.List;

public class LockScreenProgress extends LinearLayout {

    private static final int DEFAULT_DOTS_COUNT = 4;
    private static final int DEFAULT_DOTS_SPACE = 19;
    private static final int DEFAULT_DOT_SIZE = 8;

    private int mActiveDotDrawable;
    private int mInactiveDotDrawable;

    /**
     * The dots in layout order, indexed by the handler; init(AttributeSet) ensures it holds at
     * least two.
     */
    private List<View> mDots = new ArrayList<View>();

    private AnimationHandler mAnimationHandler;

    /**
     * Each handled message reposts itself every INTERVAL ms, so the loop runs until stop() removes
     * message 0, as it does when the view leaves its window.
     */
    @SuppressLint("HandlerLeak")
    private class AnimationHandler extends Handler {

        /**
         * Index of the dot to dim and the dot to light on the next update; mReverse is true while
         * walking back toward index 0.
         */
        int mPreviousIndex;
        int mCurrentIndex;
        boolean mReverse;

        static final int INTERVAL = 250;

        @Override
        public void handleMessage(Message msg) {
            update();
            sendEmptyMessageDelayed(0, INTERVAL);
        }

        /**
         * Lights mCurrentIndex, then picks the next pair; the ends are never lit twice in a row.
         * With 4 dots the lit order is 0,1,2,3,2,1,0,1,2,3… because reaching 0 going forward jumps
         * to index size-2 in reverse, and reaching -1 going back jumps to index 1.
         */
        void update() {
            mDots.get(mPreviousIndex).setBackgroundResource(mInactiveDotDrawable);
            mDots.get(mCurrentIndex).setBackgroundResource(mActiveDotDrawable);
            if (!mReverse) {
                mPreviousIndex = mCurrentIndex;
                mCurrentIndex = (mCurrentIndex + 1) % mDots.size();
                if (mCurrentIndex == 0) {
                    mReverse = true;
                    mPreviousIndex = mDots.size() - 1;
                    mCurrentIndex = mDots.size() - 2;
                }
            } else {
                mPreviousIndex = mCurrentIndex;
                mCurrentIndex--;
                if (mCurrentIndex == -1) {
                    mReverse = false;
                    mPreviousIndex = 0;
                    mCurrentIndex = 1;
                }
            }
        }

        /**
         * Dims the last dot (where a forward pass ends) and lights dot 0, so a restart never
         * leaves two dots active.
         */
        void init() {
            mReverse = false;
            mPreviousIndex = mDots.size() - 1;
            mCurrentIndex = 0;
            mDots.get(mPreviousIndex).setBackgroundResource(mInactiveDotDrawable);
            mDots.get(mCurrentIndex).setBackgroundResource(mActiveDotDrawable);
        }

        void start() {
            // Removing any pending message first keeps a repeated start from running two loops at
            // double speed.
            stop();
            init();
            mAnimationHandler.sendEmptyMessage(0);
        }

        void stop() {
            mAnimationHandler.removeMessages(0);
        }
    }

    public LockScreenProgress(Context context) {
        super(context);
        mAnimationHandler = new AnimationHandler();
        init(null);
    }

    public LockScreenProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAnimationHandler = new AnimationHandler();
        init(attrs);
    }

    public LockScreenProgress(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        mAnimationHandler = new AnimationHandler();
        init(attrs);
    }

    /**
     * A view built in code has no attributes and gets the default dots.
     */
    private void init(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                R.styleable.LockScreenProgress);

        int dotsCount = typedArray.getInt(R.styleable.LockScreenProgress_dotCount,
                DEFAULT_DOTS_COUNT);

        // Dimensions come back in pixels; only the defaults, given in dp, are converted.
        int dotSize = typedArray.getDimensionPixelSize(R.styleable.LockScreenProgress_dotDiameter, dip2px(DEFAULT_DOT_SIZE));

        mActiveDotDrawable = typedArray
                .getResourceId(R.styleable.LockScreenProgress_dotImageActive, R.drawable.lock_screen_active_dot);

        mInactiveDotDrawable = typedArray
                .getResourceId(R.styleable.LockScreenProgress_dotImageInactive, R.drawable.lock_screen_inactive_dot);

        int dotsSpace = typedArray.getDimensionPixelSize(R.styleable.LockScreenProgress_dotSpacing,
                dip2px(DEFAULT_DOTS_SPACE));

        // The bounce steps to index size-2 and then 1, which needs at least two dots, so smaller
        // counts fall back to 4.
        if (dotsCount < 2) {
            dotsCount = DEFAULT_DOTS_COUNT;
        }

        mDots.clear();

        for (int i = 0; i < dotsCount; i++) {
            View dot = new View(getContext());
            dot.setBackgroundResource(mInactiveDotDrawable);
            addView(dot, dotSize, dotSize);
            // Only the gaps between dots get a margin; the last dot gets none, so there is no
            // trailing space.
            if (i+1 < dotsCount) {
                LinearLayout.LayoutParams dotLayout = (LayoutParams) dot.getLayoutParams();
                dotLayout.bottomMargin = dotsSpace;
            }
            mDots.add(dot);
        }

        // The attribute values are already copied into locals and fields, so the TypedArray can be
        // released.
        typedArray.recycle();
    }

    public void startProgressAnimation() {
        mAnimationHandler.start();
    }

    /**
     * A view leaves its window when its screen is destroyed; the animation then stops, so the
     * handler no longer holds the view.
     */
    @Override
    protected void onDetachedFromWindow() {
        mAnimationHandler.stop();
        super.onDetachedFromWindow();
    }

    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel; at density 1.5 the default spacing of 19 dp is 28.5, which
        // becomes 29 px.
        return (int) (dpValue * scale + 0.5f);
    }
}
