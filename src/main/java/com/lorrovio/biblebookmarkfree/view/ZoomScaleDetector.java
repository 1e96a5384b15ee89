/*
 * Wraps Android's ScaleGestureDetector and replaces its step-to-step factor with one measured
 * against the finger span at the gesture's start. The owner forwards touch events to onTouchEvent.
 * The inner callback records the start span at begin, recomputes the ratio on each scale step, and
 * only then calls the matching ZoomScaleListener method with this wrapper, so getScaleFactor() is
 * already current inside every callback.
 */
package com.lorrovio.biblebookmarkfree.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Pinch detector for the verse lists. getScaleFactor() is the scale since the gesture began, so a
 * listener can apply it once when the gesture ends.
 */
public class ZoomScaleDetector {

    public interface ZoomScaleListener {
        boolean onScaleBegin(ZoomScaleDetector detector);

        boolean onScale(ZoomScaleDetector detector);

        void onScaleEnd(ZoomScaleDetector detector);
    }

    private final ScaleGestureDetector detector;
    private float startSpan = 0;
    private float scaleFactor = 1.0f;

    public ZoomScaleDetector(Context context, final ZoomScaleListener listener) {
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector d) {
                startSpan = d.getCurrentSpan();
                scaleFactor = 1.0f;
                return listener.onScaleBegin(ZoomScaleDetector.this);
            }

            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // A zero start span would divide by zero, so the factor then stays at the 1.0 set
                // at begin. With a start span of 200 px and a current span of 300 px, the factor
                // is 1.5.
                if (startSpan > 0) {
                    scaleFactor = d.getCurrentSpan() / startSpan;
                }
                return listener.onScale(ZoomScaleDetector.this);
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector d) {
                listener.onScaleEnd(ZoomScaleDetector.this);
            }
        });
    }

    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    public float getScaleFactor() {
        return scaleFactor;
    }
}
