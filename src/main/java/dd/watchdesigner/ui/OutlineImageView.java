/*
 * ImageView that draws a frame behind its image: a light grey ring, whose width is the wm_outline
 * dimension, filled black inside, then the image itself through super.onDraw. Whether the frame is
 * a circle or a square is read from the isRound flag on every draw.
 */
package dd.watchdesigner.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import dd.watchdesigner.oranje.R;

public class OutlineImageView extends ImageView {
    private final Paint blackPaint = new Paint();
    private final Paint outline;
    private final int thickness;
    private Rect rect;
    private Rect blackRect;
    private Rect outlineRect;
    private boolean isRound;

    public OutlineImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        blackPaint.setAntiAlias(true);
        blackPaint.setColor(Color.BLACK);
        outline = new Paint();
        outline.setAntiAlias(true);
        // Opaque light grey in ARGB form, used for the ring.
        outline.setColor(0xFFD5D5D5);
        thickness = context.getResources().getDimensionPixelSize(R.dimen.wm_outline);
    }

    /**
     * Nothing is invalidated here; the new shape shows on the next draw.
     */
    public void setIsRound(boolean isRound) {
        this.isRound = isRound;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Square of side equal to the view height, centered horizontally in the view's own
        // coordinates; computed once, so later size changes are not picked up.
        if(rect == null) rect = new Rect((getWidth() - getHeight()) / 2, 0, getHeight() + (getWidth() - getHeight()) / 2, getHeight());

        if(isRound) {
            // The circle is inset 2 px, and the black disc is inset by thickness more: a height of
            // 200 and a thickness of 4 give radii 98 and 94, so the ring is 4 px wide.
            canvas.drawCircle(rect.centerX(), rect.centerY(), rect.height() / 2 - 2, outline);
            canvas.drawCircle(rect.centerX(), rect.centerY(), rect.height() / 2 - thickness - 2, blackPaint);
        }
        else {
            // The square rects are built once and reused, so a later size or thickness change is
            // not picked up.
            if(outlineRect == null || blackRect == null) {
                outlineRect = new Rect(rect);
                blackRect = new Rect(rect);
                // The black square is inset thickness + 1 on every side, so with a thickness of 4
                // the grey border is 5 px wide.
                blackRect.left += thickness + 1;
                blackRect.top += thickness + 1;
                blackRect.right -= thickness + 1;
                blackRect.bottom -= thickness + 1;
            }
            canvas.drawRect(outlineRect, outline);
            canvas.drawRect(blackRect, blackPaint);
        }
        // The superclass draws last, so the image is painted over the frame.
        super.onDraw(canvas);
    }
}
