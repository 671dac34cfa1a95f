package pl.belberex.Other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * Class makes the image shape 1:1 (square) and rounds its left corners.
 */
public class RoundedSquareImageView extends ImageView {

    float radiusDp = 5.0f;
    float radiusPx;
    Path clipPath;
    RectF rect;

    public RoundedSquareImageView(Context context) {
        this(context, null);
        clipPath = new Path();
        rect = new RectF();
    }

    public RoundedSquareImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        clipPath = new Path();
        rect = new RectF();
    }

    public RoundedSquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        clipPath = new Path();
        rect = new RectF();
        radiusPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radiusDp, getResources().getDisplayMetrics()) - 1;
    }

    /**
     * Makes the image shape 1:1 (square) by setting the height equal to the width.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        setMeasuredDimension(width, width);
    }

    /**
     * Overrides the onDraw method of ImageView and sets its radius.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(rect, new float[]{radiusPx, radiusPx, 0, 0, 0, 0, radiusPx, radiusPx}, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
