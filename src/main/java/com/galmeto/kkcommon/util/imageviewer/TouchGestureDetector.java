/*
 * Turns raw touch events into drag, fling and pinch-scale callbacks on a GestureListener. create
 * picks one of three nested detectors by platform level, and each one builds on the one before.
 * The single-touch class owns the drag and fling logic and reads coordinates through
 * getEventX/getEventY. The multi-touch class overrides those two methods to follow one active
 * pointer. The scale class also passes every event to a ScaleGestureDetector before handing it
 * down. create sets the listener only after construction, so it is null inside every constructor.
 */
package com.galmeto.kkcommon.util.imageviewer;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public abstract class TouchGestureDetector {

    /**
     * Receives the results. Drag deltas are in pixels since the last reported position. Fling
     * velocities are in pixels per second, with their sign inverted.
     */
    public interface GestureListener {
        void onDrag(float dx, float dy);

        void onFling(float startX, float startY, float velocityX, float velocityY);

        void onScale(float scaleFactor, float focusX, float focusY);
    }

    GestureListener listener;

    public abstract boolean onTouchEvent(MotionEvent ev);

    public abstract boolean isScaling();

    public static TouchGestureDetector create(Context context, GestureListener listener) {

        TouchGestureDetector detector;
        // Multi-pointer MotionEvent methods need API 5 and ScaleGestureDetector needs API 8, which
        // is why there are three tiers.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
            detector = new SingleTouchGestureHelper(context);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            detector = new MultiTouchGestureHelper(context);
        } else {
            detector = new ScaleGestureHelper(context);
        }
        detector.listener = listener;

        return detector;
    }

    private static class SingleTouchGestureHelper extends TouchGestureDetector {

        /**
         * ViewConfiguration supplies both thresholds already scaled for screen density: the slop
         * in pixels and the velocity in pixels per second.
         */
        final float touchSlop;
        final float minFlingVelocity;
        /**
         * Position of the last reported drag point. It is package-private so the multi-touch
         * subclass can move it when the active pointer changes.
         */
        float lastX;
        float lastY;
        private boolean isDragging;
        private VelocityTracker velocityTracker;

        public SingleTouchGestureHelper(Context context) {
            ViewConfiguration configuration = ViewConfiguration.get(context);
            minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
            touchSlop = configuration.getScaledTouchSlop();
        }

        float getEventX(MotionEvent event) {
            return event.getX();
        }

        float getEventY(MotionEvent event) {
            return event.getY();
        }

        @Override
        public boolean isScaling() {
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // The raw action is compared without masking, so pointer-down and pointer-up actions
            // of extra fingers match no case and are ignored here.
            switch (ev.getAction()) {
                default:
                    break;
                case MotionEvent.ACTION_DOWN:
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(ev);

                    lastX = getEventX(ev);
                    lastY = getEventY(ev);
                    isDragging = false;
                    break;
                case MotionEvent.ACTION_MOVE: {
                    float eventX = getEventX(ev);
                    float eventY = getEventY(ev);
                    float deltaX = eventX - lastX;
                    float deltaY = eventY - lastY;
                    
                    // Until a drag starts, lastX/lastY stay at the down point, so the slop test
                    // measures total distance from it. For example, with a slop of 8 px, a move of
                    // (6, 6) gives about 8.49 and starts the drag, and the first onDrag then
                    // carries the whole (6, 6).
                    if (!isDragging) {
                        isDragging = Math.sqrt(deltaX * deltaX + deltaY * deltaY) >= touchSlop;
                    }

                    if (isDragging) {
                        listener.onDrag(deltaX, deltaY);
                        lastX = eventX;
                        lastY = eventY;

                        // Moves made before the slop is crossed are not added to the tracker, so
                        // fling velocity reflects only the down event and the dragged movement.
                        if (velocityTracker != null) {
                            velocityTracker.addMovement(ev);
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // A tap that never crossed the slop never flings. The 1000 ms unit makes the
                    // computed velocity pixels per second.
                    if (isDragging && velocityTracker != null) {
                        lastX = getEventX(ev);
                        lastY = getEventY(ev);

                        velocityTracker.addMovement(ev);
                        velocityTracker.computeCurrentVelocity(1000);

                        float vX = velocityTracker.getXVelocity();
                        float vY = velocityTracker.getYVelocity();

                        // Only one axis needs to be fast enough. For example, with a 50 px/s
                        // minimum, velocities (-30, 120) qualify.
                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                            // Velocities are passed negated, so a leftward swipe reports a
                            // positive velocityX.
                            listener.onFling(lastX, lastY, -vX, -vY);
                        }
                    }

                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
            }
            // Always consuming the event keeps the gesture's move and up events coming to this
            // detector.
            return true;
        }
    }

    @TargetApi(5)
    private static class MultiTouchGestureHelper extends SingleTouchGestureHelper {
        /**
         * Id of the pointer whose coordinates drive the drag, plus its index in the current event.
         * Both are refreshed on every event before the base logic reads coordinates.
         */
        private int activePointerId = -1;
        private int activePointerIndex = 0;

        public MultiTouchGestureHelper(Context context) {
            super(context);
        }

        /**
         * findPointerIndex returns -1 when the id is absent, which makes getX throw; the primary
         * pointer's coordinate is then used instead.
         */
        @Override
        float getEventX(MotionEvent event) {
            try {
                return event.getX(activePointerIndex);
            } catch (Exception e) {
                return event.getX();
            }
        }

        @Override
        float getEventY(MotionEvent event) {
            try {
                return event.getY(activePointerIndex);
            } catch (Exception e) {
                return event.getY();
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Unlike the base class, this masks the action, so a second finger's pointer-up is
            // recognized.
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    activePointerId = ev.getPointerId(0);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Index of the lifted pointer, taken from the bits above the action code.
                    final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = ev.getPointerId(pointerIndex);
                    if (pointerId == activePointerId) {
                        // If the active finger lifts, the other pointer at index 1 or 0 takes
                        // over. lastX/lastY move to that pointer so the next move does not report
                        // a jump the size of the gap between fingers.
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        activePointerId = ev.getPointerId(newPointerIndex);
                        lastX = ev.getX(newPointerIndex);
                        lastY = ev.getY(newPointerIndex);
                    }
                    break;
            }
            // Falls back to pointer id 0 when no pointer is active, as after up or cancel.
            activePointerIndex = ev.findPointerIndex(activePointerId != MotionEvent.INVALID_POINTER_ID ? activePointerId : 0);
            return super.onTouchEvent(ev);
        }
    }

    /**
     * Adds pinch zoom on top of the multi-touch drag. A pinch can also report drags, because both
     * paths see every event.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    private static class ScaleGestureHelper extends MultiTouchGestureHelper {

        private final ScaleGestureDetector scaleDetector;
        private final ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Returning true tells ScaleGestureDetector the factor was consumed, so each
                // factor is relative to the previous callback rather than to the start of the
                // gesture.
                listener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Accepts every gesture; returning false here would suppress the onScale calls for
                // it.
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {

            }
        };

        public ScaleGestureHelper(Context context) {
            super(context);
            scaleDetector = new ScaleGestureDetector(context, scaleListener);
        }

        /**
         * True only while a pinch is in progress; the other two detectors always return false.
         */
        @Override
        public boolean isScaling() {
            return scaleDetector.isInProgress();
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // The scale detector sees each event first, then the drag and fling logic, whatever
            // the scale detector returned.
            scaleDetector.onTouchEvent(ev);

            return super.onTouchEvent(ev);
        }
    }
}
