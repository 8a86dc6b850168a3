/*
 * An ImageView that switches between a front drawable and a back drawable on each click, either at
 * once or through a 3D flip animation. The front drawable is whatever image the view already holds
 * after construction. init loads defaults and styled attributes, makes the view its own click
 * listener and shows the side that flipped selects. onClick gives the shared FlipAnimation the
 * opposite drawable and starts it. The animation swaps the image halfway through, and the view
 * forwards the animation's start and end to FlipListener. The flipped flag toggles at click time,
 * not when the animation ends.
 */
package com.quarilia.mit_atrade.commons.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.quarilia.mit_atrade.AppStyles;
import com.quarilia.mit_atrade.E279.R;

/**
 * 切换按钮
 */
public class WidgetFlipImageView extends ImageView implements View.OnClickListener, Animation.AnimationListener {

    public interface FlipListener {
        public void onFlipStart();

        public void onFlipEnd();
    }

    private static final Interpolator DEFAULT_INTERPOLATOR = new DecelerateInterpolator();

    /**
     * These defaults are static, so every instance's init overwrites them for all instances.
     */
    private static int defaultDuration;
    private static int defaultRotations;
    private static boolean defaultAnimated;
    private static boolean defaultFlipped;
    private FlipListener flipListener;
    private boolean flipped;
    private boolean animated;
    private Drawable frontDrawable;
    private Drawable backDrawable;
    private boolean rotateX;
    private boolean rotateY;
    private boolean rotateZ;

    private FlipAnimation flipAnimation;

    public WidgetFlipImageView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public WidgetFlipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public WidgetFlipImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        defaultDuration = context.getResources().getInteger(R.integer.default_fiv_duration);
        defaultRotations = context.getResources().getInteger(R.integer.default_fiv_rotations);
        defaultAnimated = context.getResources().getBoolean(R.bool.default_fiv_isAnimated);
        defaultFlipped = context.getResources().getBoolean(R.bool.default_fiv_isFlipped);

        TypedArray ta = context.obtainStyledAttributes(attrs, AppStyles.Styleable.FlipImageView, defStyle, 0);
        // Indices 0 to 5 are positions in AppStyles.Styleable.FlipImageView: animated, flipped,
        // back drawable, duration, interpolator resource and rotation flags.
        animated = ta.getBoolean(0, defaultAnimated);
        flipped = ta.getBoolean(1, defaultFlipped);
        backDrawable = ta.getDrawable(2);
        int animDuration = ta.getInt(3, defaultDuration);
        int resId = ta.getResourceId(4, 0);
        // A resource id of 0 means the attribute is absent, and the shared decelerate interpolator
        // is used.
        Interpolator interpolator = resId > 0 ? AnimationUtils.loadInterpolator(context, resId) : DEFAULT_INTERPOLATOR;
        int flags = ta.getInteger(5, defaultRotations);
        // bit flags: 1 = X axis, 2 = Y axis, 4 = Z axis
        rotateX = (flags & 1) != 0;
        // For example, flags 3 turns on both X and Y rotation, and 4 rotates only around Z.
        rotateY = (flags & 2) != 0;
        rotateZ = (flags & 4) != 0;

        // Read after the superclass constructor has applied the XML image, so this is the front
        // side; it is null if no image was set.
        frontDrawable = getDrawable();
        flipAnimation = new FlipAnimation();
        flipAnimation.setAnimationListener(this);
        flipAnimation.setInterpolator(interpolator);
        flipAnimation.setDuration(animDuration);
        setOnClickListener(this);
        setImageDrawable(flipped ? backDrawable : frontDrawable);
        ta.recycle();
    }

    public final void setFlipListener(FlipListener flipListener) {
        this.flipListener = flipListener;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (flipListener != null)
            flipListener.onFlipEnd();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // Intentionally empty.
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (flipListener != null)
            flipListener.onFlipStart();
    }

    @Override
    public void onClick(View view) {
        if (animated) {
            // The target is the side opposite the current one, because flipped is only toggled
            // below.
            flipAnimation.setNextDrawable(flipped ? frontDrawable : backDrawable);
            startAnimation(flipAnimation);
        } else {
            setImageDrawable(flipped ? frontDrawable : backDrawable);
        }
        // Toggled right away, so a click during a running flip starts a new flip toward the other
        // side.
        flipped = !flipped;
    }

    /**
     * Rotates the view through 180 degrees on the enabled axes, pushes it away from the camera at
     * mid-flip and swaps the drawable at the halfway point. Fill-after keeps the final frame.
     */
    public final class FlipAnimation extends Animation {
        private float centerX;
        private float centerY;
        private Camera camera;
        /**
         * No code here sets this to false, so every angle is negated.
         */
        private boolean reversed = true;
        private Drawable drawable;
        private boolean drawableSwapped;

        public FlipAnimation() {
            setFillAfter(true);
        }

        public final void setNextDrawable(Drawable drawable) {
            this.drawable = drawable;
            // Resets the swap flag so that each run changes the image exactly once.
            drawableSwapped = false;
        }

        @Override
        protected final void applyTransformation(float interpolatedTime, Transformation t) {
            // The angle is 180·t degrees. At t = 0.25 it is 45. At t = 0.75 it becomes 135 − 180 =
            // −45, so the second half turns from −90 back to 0 and shows the new drawable face-on.
            final double radians = Math.PI * interpolatedTime;
            float degrees = (float) (180.0 * radians / Math.PI);

            if (interpolatedTime >= 0.5f) {
                degrees -= 180.f;
                if (!drawableSwapped) {
                    setImageDrawable(drawable);
                    drawableSwapped = true;
                }
            }

            if (reversed)
                degrees = -degrees;

            Matrix matrix = t.getMatrix();

            camera.save();
            // The depth is 150·sin(πt): 0 at both ends and 150 at t = 0.5, which makes the view
            // look as if it moves away mid-turn.
            camera.translate(0.0f, 0.0f, (float)(150.0 * Math.sin(radians)));
            camera.rotateX(rotateX ? degrees : 0.0f);
            camera.rotateY(rotateY ? degrees : 0.0f);
            camera.rotateZ(rotateZ ? degrees : 0.0f);
            camera.getMatrix(matrix);
            camera.restore();

            // Moving the origin to the center before the camera matrix and back afterwards makes
            // the rotation pivot on the view's middle.
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        }

        @Override
        public final void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            camera = new Camera();
            // The center uses integer division before widening, so a width of 101 gives 50.
            centerX = width / 2;
            centerY = height / 2;
        }
    }

}
