/*
 * Root layout for a WearableListView row that reacts to how close the row is to the list's center.
 * A centered row grows its circle to the big radius, turns it the selected color and shows its
 * name fully opaque. Other rows shrink to the small radius, use the translucent white circle and
 * fade the name. The children with ids circle and name are looked up after inflation, and the
 * scaling animators are built only when the circle exists.
 */
package dd.watchdesigner.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.wearable.view.CircledImageView;
import android.support.wearable.view.WearableListView;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import dd.watchdesigner.oranje.R;

/**
 * Use this as the root of your list items to automatically get the circles/scaling/fading behavior
 * This implementaion currently only permits text with an icon.
 */
public class CircledWearableListItemLayout extends LinearLayout implements WearableListView.OnCenterProximityListener {

    /**
     * Alpha of the name text on rows away from the center; centered rows use 1.
     */
    private float mFadedTextAlpha;
    private int mUnselectedCircleColor;
    private int mSelectedCircleColor;
    private int mPressedCircleColor;

    private CircledImageView mCircle;
    private TextView mName;

    private ObjectAnimator mScalingUpAnimator;
    private ObjectAnimator mScalingDownAnimator;
    private float mSmallCircleRadius;
    private float mBigCircleRadius;
    /**
     * Set only by the two center callbacks; setPressed changes the circle color only while this is
     * true.
     */
    private boolean mIsInCenter;

    public CircledWearableListItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircledWearableListItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    /**
     * Runs from the constructor, before children are inflated, so it only loads colors and radii;
     * the radii come from dimension resources in pixels.
     */
    private void setup() {
        mFadedTextAlpha = 0.4f;
        mUnselectedCircleColor = Color.parseColor("#4DFFFFFF");
        mSelectedCircleColor = Color.parseColor("#E72F3B");
        mPressedCircleColor = Color.parseColor("#e72f3b");
        mSmallCircleRadius = getResources().getDimensionPixelSize(R.dimen.small_circle_radius);
        mBigCircleRadius = getResources().getDimensionPixelSize(R.dimen.big_circle_radius);
        // Lets a child draw outside its own bounds, so the circle is not cut off when it grows or
        // is scaled.
        setClipChildren(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mCircle = findViewById(R.id.circle);
        mName = findViewById(R.id.name);

        // Without a circle child the animators stay null; both center callbacks test mCircle
        // before using them.
        if (mCircle == null) {
            return;
        }

        // ObjectAnimator drives the circleRadius property through setCircleRadius, starting from
        // the current radius and ending at the big radius in 150 ms.
        mScalingUpAnimator = ObjectAnimator.ofFloat(mCircle,
                "circleRadius", mBigCircleRadius);
        mScalingUpAnimator.setDuration(150);

        mScalingDownAnimator = ObjectAnimator.ofFloat(mCircle,
                "circleRadius", mSmallCircleRadius);
        mScalingDownAnimator.setDuration(150);

    }

    /**
     * Animate a "pop" of the color circle
     * @param animate Whether we should pop the circle out or if we should solid fill it
     */
    @Override
    public void onCenterPosition(boolean animate) {
        if (mCircle != null) {
            if (animate) {
                // The opposite animation is cancelled first so the two do not fight over the
                // radius; a new one starts only when none is running and the radius is not already
                // at the target.
                mScalingDownAnimator.cancel();
                if (!mScalingUpAnimator.isRunning() && mCircle.getCircleRadius() != mBigCircleRadius) {
                    mScalingUpAnimator.start();
                    mCircle.animate().scaleX(1.0f).scaleY(1.0f).alpha(1.0f);
                }
            } else {
                // Without animation the radius jumps straight to the big value, as when a row is
                // bound already centered.
                mCircle.setCircleRadius(mBigCircleRadius);
            }
            mCircle.setCircleColor(mSelectedCircleColor);
        }
        mName.setTextColor(Color.WHITE);
        mName.setAlpha(1f);
        mIsInCenter = true;
    }

    /**
     * Animate a "push" of the color circle
     * @param animate Whether we should animate the circle or if we should make it small
     */
    @Override
    public void onNonCenterPosition(boolean animate) {
        if (mCircle != null) {
            if (animate) {
                mScalingUpAnimator.cancel();
                // Mirrors the growing path: it cancels the growth, then shrinks only if not
                // already shrinking or already small.
                if (!mScalingDownAnimator.isRunning() && mCircle.getCircleRadius() != mSmallCircleRadius) {
                    mScalingDownAnimator.start();
                    // The view is also scaled to 0.8 on top of the smaller radius; the centered
                    // path scales it back to 1.
                    mCircle.animate().scaleX(0.8f).scaleY(0.8f).alpha(1.0f);
                }
            } else {
                mCircle.setCircleRadius(mSmallCircleRadius);
            }
            mCircle.setCircleColor(mUnselectedCircleColor);
        }
        mName.setTextColor(Color.WHITE);
        mName.setAlpha(mFadedTextAlpha);
        mIsInCenter = false;
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (mCircle != null) {
            // Pressing changes the color only on the centered row; an off-center row keeps the
            // unselected color whether or not it is pressed.
            if (mIsInCenter && pressed) {
                mCircle.setCircleColor(mPressedCircleColor);
            }
            if (mIsInCenter && !pressed) {
                mCircle.setCircleColor(mSelectedCircleColor);
            }
        }
    }
}
