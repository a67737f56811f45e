/*
 * Companion.with takes a fragment's activity into a Builder, and show() evaluates the target
 * supplier and adds a full-window GuideView to the decor view. The constructor turns the anchor's
 * window position into the highlight rectangle and places the tip under it. onDraw paints the mask
 * and clears the hole, and the first finger lift removes the view before running the callbacks.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/**
 * A one-time tip over the screen: everything but the target is dimmed with the mask colour, and the
 * target's tip layout is shown below it. A tap on the target runs onTargetClick; any tap closes the
 * tip and runs onDismiss.
 */
@SuppressLint("ViewConstructor")
public class GuideView extends FrameLayout {

    public interface Function0<R> {
        R invoke();
    }

    public interface Function1<P, R> {
        R invoke(P p);
    }

    public static final Companion Companion = new Companion();

    public static final class Companion {
        public Builder with(Fragment fragment) {
            // getActivity() is null for a detached fragment; show() then does nothing.
            return new Builder(fragment.getActivity());
        }
    }

    public static final class Builder {
        private final Activity activity;
        private Function0<GuideTarget> target;
        private Function0<?> onDismiss;
        private Function1<View, ?> onTargetClick;
        /**
         * An ARGB colour passed to drawColor; the default is translucent black.
         */
        private int maskColor = 0xCC000000;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTarget(Function0<GuideTarget> target) {
            this.target = target;
            return this;
        }

        public Builder setOnDismiss(Function0<?> onDismiss) {
            this.onDismiss = onDismiss;
            return this;
        }

        public Builder setOnTargetClick(Function1<View, ?> onTargetClick) {
            this.onTargetClick = onTargetClick;
            return this;
        }

        public Builder setMaskColor(int maskColor) {
            this.maskColor = maskColor;
            return this;
        }

        public void show() {
            // Each failed check returns silently, so a missing activity or target simply skips the
            // tip.
            if (activity == null || activity.isFinishing() || target == null) {
                return;
            }
            // The supplier runs only now, so the anchor's size and position are read at show time
            // rather than when the builder was set up.
            GuideTarget guideTarget = target.invoke();
            if (guideTarget == null || guideTarget.anchor == null) {
                return;
            }
            // The guide fills the decor view, so window coordinates match its own coordinates.
            ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
            root.addView(new GuideView(this, guideTarget), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    private final Builder builder;
    private final GuideTarget target;
    private final RectF highlight = new RectF();
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private GuideView(Builder builder, GuideTarget target) {
        super(builder.activity);
        this.builder = builder;
        this.target = target;
        // FrameLayout skips onDraw unless this flag is cleared.
        setWillNotDraw(false);
        // A software layer lets the CLEAR paint erase only this view's mask pixels, so the screen
        // below shows through the hole.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        int[] anchorPos = new int[2];
        // With the anchor at (100,200), 80x40 and padding 10/5, the highlight becomes
        // (90,195)-(190,245).
        target.anchor.getLocationInWindow(anchorPos);
        highlight.set(anchorPos[0] - target.horizontalPadding, anchorPos[1] - target.verticalPadding,
                anchorPos[0] + target.anchor.getWidth() + target.horizontalPadding,
                anchorPos[1] + target.anchor.getHeight() + target.verticalPadding);
        if (target.layout != 0) {
            View tip = LayoutInflater.from(getContext()).inflate(target.layout, this, false);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The tip's top-left sits at the highlight's bottom-left, moved by the tip margins.
            params.leftMargin = (int) highlight.left + target.tipMargins.left;
            params.topMargin = (int) highlight.bottom + target.tipMargins.top;
            params.rightMargin = target.tipMargins.right;
            params.bottomMargin = target.tipMargins.bottom;
            addView(tip, params);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The whole view is masked first, then the rounded rectangle clears it again.
        canvas.drawColor(builder.maskColor);
        // Rounded is the only shape there is.
        canvas.drawRoundRect(highlight, target.corners.radiusX + target.corners.extra,
                target.corners.radiusY + target.corners.extra, clearPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a lift acts; because 578 returns true for every event, touches never reach the
        // views underneath while the guide is shown.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            ((ViewGroup) getParent()).removeView(this);
            // The hit test uses the padded highlight, so a tap in the padding also counts as a tap
            // on the target.
            if (highlight.contains(event.getX(), event.getY()) && builder.onTargetClick != null) {
                builder.onTargetClick.invoke(target.anchor);
            }
            if (builder.onDismiss != null) {
                builder.onDismiss.invoke();
            }
        }
        return true;
    }
}
