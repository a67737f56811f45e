package unnamed;

import android.content.res.Resources;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import androidx.core.view.ViewCompat;

/**
 * Scrolls a target view while the user touches near its edges. Subclasses
 * implement the scrolling in <code>scrollTo</code> and report in
 * <code>canScrollVertically</code> / <code>canScrollHorizontally</code>
 * whether the target has room left to scroll.
 */
public abstract class AutoScroller implements View.OnTouchListener {

    // Time values
    private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
    /**
     * Edge types, used in computeEdgeValue.
     */
    private static final int EDGE_NONE = 0;
    private static final int EDGE_TOP = 1;
    private static final int EDGE_RIGHT = 2;

    final View target;
    final ScrollState scrollState = new ScrollState();
    private final Interpolator interpolator = new AccelerateInterpolator();
    private int activationDelay;
    private boolean enabled;
    private int edgeType;
    private boolean scheduled;
    private boolean consumed;
    private Runnable runnable;
    /**
     * Set on each ACTION_DOWN. The first scroll frame then sends ACTION_CANCEL to the target, so
     * it stops handling the gesture itself.
     */
    boolean needsCancel;
    /**
     * true while the scroll runnable keeps scrolling the target.
     */
    boolean active;
    /**
     * true when the scroll state must be restarted on the next run.
     *
     * @see #startAnimating()
     */
    boolean animating;
    //  Scroll values
    private float[] relativeEdge = new float[]{0, 0};
    /**
     * Float.MAX_VALUE means the edge zone has no size limit.
     */
    private float[] maximumEdges = new float[]{Float.MAX_VALUE, Float.MAX_VALUE};
    private float[] relativeVelocity = new float[]{0, 0};
    private float[] maximumVelocity = new float[]{Float.MAX_VALUE, Float.MAX_VALUE};
    private float[] minimumVelocity = new float[]{0, 0};

    public AutoScroller(View target) {
        this.target = target;

        final float density = Resources.getSystem().getDisplayMetrics().density;
        // 1575 dp per second in pixels; with density 2 this is 3150 px/s. The setter stores it per
        // millisecond (3.15 px/ms).
        final float maxVelocity = (int) (1575 * density + 0.5f);
        setMaximumVelocity(maxVelocity, maxVelocity);

        final float minVelocity = (int) (density * 315 + 0.5f);
        setMinimumVelocity(minVelocity, minVelocity);

        setEdgeType(EDGE_TOP);
        setMaximumEdges(Float.MAX_VALUE, Float.MAX_VALUE);
        // The edge zone on each side is 20% of the view's size.
        setRelativeEdge(0.2f, 0.2f);
        // A factor of 1 means one target size per second. The setter stores it per millisecond.
        setRelativeVelocity(1f, 1f);

        // Waiting one tap timeout keeps a quick tap near an edge from starting a scroll.
        setActivationDelay(TAP_TIMEOUT);
        setRampUpDuration(500);
        setRampDownDuration(500);
    }

    /**
     * Constrains a value to the range {@code min} to {@code max}.
     */
    static float constrain(float value, float min, float max) {
        if (value > max) {
            return max;
        }
        if (value < min) {
            return min;
        }
        return value;
    }

    /**
     * Constrains an int value to the range {@code min} to {@code max}.
     */
    static int constrainInt(int value, int min, int max) {
        if (value > max) {
            return max;
        }

        if (value < min) {
            return min;
        }

        return value;
    }

    /**
     * Computes the scroll velocity of one axis from the touch position.
     *
     * @param position touch position on the axis.
     * @param size     size of the touched view on the axis.
     */
    private float computeAxisValue(int axis, float position, float size, float targetSize) {
        final float relativeValue = relativeEdge[axis];
        final float maximumEdge = maximumEdges[axis];

        final float edgeValue = computeInterpolatedDelta(relativeValue, size, maximumEdge, position);
        if (edgeValue == 0) {
            return 0;
        }

        final float relativeVelocity = this.relativeVelocity[axis];
        final float minimumVelocity = this.minimumVelocity[axis];
        final float maximumVelocity = this.maximumVelocity[axis];

        // Pixels per millisecond. Example: a target 1000 px high with factor 1 gives 1 px/ms at
        // full depth. This is then kept between the minimum and maximum (0.63 to 3.15 px/ms at
        // density 2).
        final float targetVelocity = targetSize * relativeVelocity;

        // Edge velocity assumes that an event is occurring in the opposite
        // direction of the edge, so flip it to get the correct scrolling
        // direction.
        if (edgeValue > 0) {
            // Any touch inside an edge zone scrolls at least at the minimum velocity, however
            // shallow.
            return constrain(edgeValue * targetVelocity, minimumVelocity, maximumVelocity);
        } else {
            return -constrain(-edgeValue * targetVelocity, minimumVelocity, maximumVelocity);
        }
    }

    /**
     * @param position touched position.
     * @param edge     size of the edge area.
     * @return how deep the position lies in the edge area for the current edge type.
     */
    private float computeEdgeValue(float position, float edge) {
        // An edge of zero size (zero view size or a relative edge of 0) never scrolls.
        if (edge == 0) {
            return 0;
        }

        switch (edgeType) {
            case EDGE_NONE:
            case EDGE_TOP:
                if (position < edge) {
                    if (position >= 0) {
                        // Linear depth: the outer border gives 1, a quarter of the way in gives
                        // 0.75, and the inner border gives 0.
                        return 1 - position / edge;
                    }

                    // A position outside the view keeps full speed only while scrolling is already
                    // active with EDGE_TOP, so a scroll never starts from outside.
                    if (active && edgeType == EDGE_TOP) {
                        return 1;
                    }
                }
                break;

            case EDGE_RIGHT:
                if (position < 0) {
                    // EDGE_RIGHT reacts only outside the view, growing with the distance past it:
                    // half an edge outside gives 0.5.
                    return position / -edge;
                }
                break;
        }

        return 0;
    }

    /**
     * Calculate a multiplier value for scrolling that is based on the distance
     * of the input coordinate in the active edges.
     * <p>
     * The {@code maximumEdge} parameter limits the span of the view in which
     * edge activation can occur; {@link Float#MAX_VALUE} (the default value)
     * disables the limit.
     *
     * @param size     size of the axis where relativeEdge occurs.
     * @param position position of the input coordinate.
     * @return a signed scrolling multiplier value between {@code -1} and {@code 1}
     */
    private float computeInterpolatedDelta(float relativeEdge, float size, float maximumEdge, float position) {
        // Actual edge size from the relative fraction, limited by the maximum edge.
        final float edge = constrain(relativeEdge * size, 0, maximumEdge);

        // Compute the multiplier for the beginning and ending edges. Multipliers
        // are combined so motion events that occur near one edge are considered
        // in the opposite edge's multiplier.
        final float beginningDelta = computeEdgeValue(position, edge);
        final float endingDelta = computeEdgeValue(size - position, edge);
        // Example: height 1000, edge 200, touch at y=50. The beginning gives 0.75 and the end
        // gives 0, for a total of -0.75. After the interpolator this is -0.5625, a scroll in the
        // negative direction.
        float totalDelta = endingDelta - beginningDelta;

        // The sign of the combined delta gives the scroll direction.
        if (totalDelta < 0) {
            // AccelerateInterpolator with default factor squares its input, so speed grows slowly
            // at first and fastest near the border.
            return constrain(-interpolator.getInterpolation(-totalDelta), -1, 1);
        }

        if (totalDelta > 0) {
            return constrain(interpolator.getInterpolation(totalDelta), -1, 1);
        }

        return 0;
    }

    /**
     * Stops scrolling, or ramps it down if it has already started.
     */
    private void requestStop() {
        // If the runnable has not yet restarted the scroll state, it is simply deactivated.
        // Otherwise the scroll ramps down.
        if (animating) {
            active = false;
        } else {
            scrollState.requestStop();
        }
    }

    /**
     * Starts the scroll runnable, delayed by the activation delay on first start.
     */
    private void startAnimating() {
        if (runnable == null) {
            runnable = new ScrollRunnable();
        }

        active = true;

        animating = true;
        // Only the first start after each ACTION_DOWN waits for the activation delay. Later starts
        // in the same gesture run at once.
        if (!scheduled && activationDelay > 0) {
            ViewCompat.postOnAnimationDelayed(target, runnable, activationDelay);
        } else {
            runnable.run();
        }
        scheduled = true;
    }

    /**
     * @param direction scroll direction.
     * @return true if the target can scroll vertically in direction.
     * @see #canScroll()
     */
    public abstract boolean canScrollVertically(int direction);

    public abstract boolean canScrollHorizontally(int direction);

    /**
     * Sends a cancel event to the target.
     */
    void sendCancelEvent() {
        final long now = SystemClock.uptimeMillis();
        // A cancel event at (0, 0) stamped with the current time.
        final MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        target.onTouchEvent(event);
        event.recycle();
    }

    /**
     * Scrolls the target by the computed deltas.
     *
     * @param x horizontal delta.
     * @param y vertical delta.
     */
    public abstract void scrollTo(int x, int y);

    public AutoScroller setActivationDelay(int delay) {
        activationDelay = delay;
        return this;
    }

    public AutoScroller setEdgeType(@SuppressWarnings("SameParameterValue") int type) {
        edgeType = type;
        return this;
    }

    public AutoScroller setEnabled(boolean enabled) {
        // Turning off while on stops any scroll in progress.
        if (this.enabled && !enabled) {
            requestStop();
        }

        this.enabled = enabled;
        return this;
    }

    public AutoScroller setMaximumEdges(float horizontalMax, float verticalMax) {
        maximumEdges[0] = horizontalMax;
        maximumEdges[1] = verticalMax;
        return this;
    }

    public AutoScroller setMaximumVelocity(float horizontalMax, float verticalMax) {
        maximumVelocity[0] = horizontalMax / 1000f;
        maximumVelocity[1] = verticalMax / 1000f;
        return this;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (!enabled) {
            return false;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture: the target gets a cancel again and the activation delay applies
                // again.
                needsCancel = true;
                scheduled = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                requestStop();
                return consumed && active;
            case MotionEvent.ACTION_MOVE:
                break;
            default:
                return consumed && active;
        }

        // Axis 0 is horizontal and 1 is vertical. The edge zone comes from the touched view v; the
        // speed comes from the target's size.
        final float nx = computeAxisValue(0, event.getX(), v.getWidth(), target.getWidth());
        final float ny = computeAxisValue(1, event.getY(), v.getHeight(), target.getHeight());

        // set new scroll state info.
        scrollState.setVelocity(nx, ny);

        // Starts only when the velocity points in a direction the target can still scroll.
        if (!active && canScroll()) {
            startAnimating();
        }

        return consumed && active;
    }

    public AutoScroller setMinimumVelocity(float horizontalMin, float verticalMin) {
        minimumVelocity[0] = horizontalMin / 1000f;
        minimumVelocity[1] = verticalMin / 1000f;
        return this;
    }

    public AutoScroller setRampDownDuration(int duration) {
        scrollState.setRampDownDuration(duration);
        return this;
    }

    public AutoScroller setRampUpDuration(int duration) {
        scrollState.setRampUpDuration(duration);
        return this;
    }

    public AutoScroller setRelativeEdge(float horizontalEdge, float verticalEdge) {
        relativeEdge[0] = horizontalEdge;
        relativeEdge[1] = verticalEdge;
        return this;
    }

    public AutoScroller setRelativeVelocity(float horizontalVelocity, float verticalVelocity) {
        relativeVelocity[0] = horizontalVelocity / 1000f;
        relativeVelocity[1] = verticalVelocity / 1000f;
        return this;
    }

    boolean canScroll() {
        final ScrollState scrollState = this.scrollState;

        final int directionY = scrollState.getDirectionY();
        final int directionX = scrollState.getDirectionX();

        return directionY != 0 && canScrollVertically(directionY) ||
                directionX != 0 && canScrollHorizontally(directionX);
    }

    /**
     * Tracks the scroll velocity and the ramp up / ramp down timing, and computes
     * the scroll delta of each frame.
     */
    private static class ScrollState {
        private int rampUpDuration;
        private int rampDownDuration;
        private long startTime = Long.MIN_VALUE;
        private long stopTime = -1;
        private long lastUpdateTime = 0;
        private float velocityX;
        private float velocityY;
        private float stopValue;
        private int stopDuration;

        /**
         * Deltas computed by {@link #computeScrollDelta()}.
         */
        private int deltaX = 0;
        private int deltaY = 0;

        ScrollState() {
        }

        /**
         * Returns the ramp value at time {@code time}, ranging from 0 to 1.
         */
        private float getInterpolatedValue(long time) {
            // time too small
            if (time < startTime) {
                return 0;
            }

            // Ramps up to 0.5 over rampUpDuration: 250 ms into 500 gives 0.25. After a stop it
            // rises from 1 - stopValue toward 1 over stopDuration, which the parabolic curve turns
            // into a fall in speed down to 0.
            if (stopTime < 0 || time < stopTime) {
                // ramp up don't more then 0.5f
                return constrain((time - startTime) / (float) rampUpDuration, 0, 1) * 0.5f;
            }

            //                       [0.5 -> 1]
            // [after stopping]
            //                       [1 -> 0]
            return 1 - stopValue + stopValue * constrain((float) (time - stopTime) / stopDuration, 0, 1);
        }

        /**
         * Parabolic curve that is 0 at 0 and 1, and peaks at 0.5.
         */
        private float parabolicCurve(float value) {
            // 0 gives 0, 0.25 gives 0.75, 0.5 gives 1 and 1 gives 0, so full speed falls at the
            // end of the ramp up.
            return (-4 * value * value) + (4 * value);
        }

        /**
         * Calculates how much to scroll for this frame. Must be called after start2() or else
         * it will throw RuntimeException.
         */
        public void computeScrollDelta() {
            // lastUpdateTime is 0 only until start2() sets it.
            if (lastUpdateTime == 0) {
                throw new RuntimeException("Cannot compute scroll delta before calling start()");
            }

            final long currentTime = AnimationUtils.currentAnimationTimeMillis();
            final long elapsedTime = currentTime - lastUpdateTime;
            final float interpolatedValue = getInterpolatedValue(currentTime);
            final float scale = parabolicCurve(interpolatedValue);

            lastUpdateTime = currentTime;

            // Milliseconds times scale times px/ms, truncated toward zero: 16 ms × 1 × 0.63 gives
            // 10. The fraction is lost each frame.
            deltaX = (int) (elapsedTime * scale * velocityX);
            deltaY = (int) (elapsedTime * scale * velocityY);
        }

        public int getDeltaX() {
            return deltaX;
        }

        public int getDeltaY() {
            return deltaY;
        }

        public int getDirectionX() {
            // With zero velocity 0f/0f is NaN, which casts to 0, so the direction is 0.
            return (int) (velocityX / Math.abs(velocityX));
        }

        public int getDirectionY() {
            return (int) (velocityY / Math.abs(velocityY));
        }

        public boolean isFinished() {
            // stopTime is above 0 only after requestStop().
            return stopTime > 0 && AnimationUtils.currentAnimationTimeMillis() > stopTime + stopDuration;
        }

        public void requestStop() {
            final long currentTime = AnimationUtils.currentAnimationTimeMillis();
            // The ramp down never lasts longer than the scroll has run: a stop 200 ms after start
            // ramps down over 200 ms (capped at rampDownDuration).
            stopDuration = constrainInt((int) (currentTime - startTime), 0, rampDownDuration);
            stopValue = getInterpolatedValue(currentTime);
            stopTime = currentTime;
        }

        public void setRampDownDuration(int duration) {
            rampDownDuration = duration;
        }

        public void setRampUpDuration(int duration) {
            rampUpDuration = duration;
        }

        public void setVelocity(float velocityX, float velocityY) {
            this.velocityX = velocityX;
            this.velocityY = velocityY;
        }

        public void start2() {
            startTime = AnimationUtils.currentAnimationTimeMillis();
            stopTime = -1;
            lastUpdateTime = startTime;
            stopValue = 0.5f;
            deltaX = 0;
            deltaY = 0;
        }
    }

    /**
     * Posts itself again on each animation frame until it is inactive, finished, or the target
     * cannot scroll further.
     */
    private class ScrollRunnable implements Runnable {

        ScrollRunnable() {
        }

        @Override
        public void run() {
            if (!active) {
                return;
            }

            // The first run after startAnimating restarts the timing, so the ramp up begins after
            // the activation delay, not at the touch.
            if (animating) {
                animating = false;
                scrollState.start2();
            }

            final ScrollState scrollState = AutoScroller.this.scrollState;

            if (scrollState.isFinished() || !canScroll()) {
                active = false;
                return;
            }

            if (needsCancel) {
                needsCancel = false;
                sendCancelEvent();
            }

            scrollState.computeScrollDelta();

            final int deltaX = scrollState.getDeltaX();
            final int deltaY = scrollState.getDeltaY();
            scrollTo(deltaX, deltaY);
            ViewCompat.postOnAnimation(target, this);
        }
    }
}
