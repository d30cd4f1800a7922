package com.taldatia.media.extras;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that zooms with a pinch and pans with one finger while zoomed. The image starts fitted
 * and centred in the view; zoom runs from that size up to MAX_SCALE times it. Every change of the
 * image matrix is reported to the OnTouchImageViewListener.
 */
public class TouchImageView extends AppCompatImageView {

    public interface OnTouchImageViewListener {
        void onMove();
    }

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    private Matrix matrix;
    /**
     * Zoom relative to the fitted image, so 1 is the starting size.
     */
    private float scale = 1f;
    private final PointF last = new PointF();
    private ScaleGestureDetector scaleDetector;
    private OnTouchImageViewListener touchImageViewListener;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        matrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is cut so the total zoom stays within MIN_SCALE..MAX_SCALE.
                float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                float factor = newScale / scale;
                scale = newScale;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        fitImage();
    }

    public void setOnTouchImageViewListener(OnTouchImageViewListener listener) {
        touchImageViewListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The super constructor may set a drawable before the fields exist.
        if (matrix != null)
            fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Fits the whole image in the view, centred, and drops any zoom.
     */
    private void fitImage() {
        scale = 1f;
        matrix.reset();
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && getWidth() > 0 && getHeight() > 0) {
            matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        PointF current = new PointF(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(current);
                break;
            case MotionEvent.ACTION_MOVE:
                // One finger pans; during a pinch the scale listener moves the image.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(current.x - last.x, current.y - last.y);
                    applyMatrix();
                }
                last.set(current);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on screen becomes the pan anchor, so the image does not jump.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(remaining), event.getY(remaining));
                break;
            case MotionEvent.ACTION_UP:
                performClick();
                break;
        }
        return true;
    }

    /**
     * Keeps the image on screen: a side smaller than the view is centred, a larger one may not
     * leave a gap at either edge. Then shows the matrix and reports the move.
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.mapRect(bounds);
            matrix.postTranslate(correction(bounds.left, bounds.right, getWidth()),
                    correction(bounds.top, bounds.bottom, getHeight()));
        }
        setImageMatrix(matrix);
        if (touchImageViewListener != null)
            touchImageViewListener.onMove();
    }

    private float correction(float start, float end, int viewSize) {
        float size = end - start;
        if (size <= viewSize)
            return (viewSize - size) / 2 - start;
        if (start > 0)
            return -start;
        if (end < viewSize)
            return viewSize - end;
        return 0;
    }
}
