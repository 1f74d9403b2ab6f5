/*
 * Replacement for the CircleProgress library's ArcProgress, written for this app: an open ring
 * filled in proportion to the progress (out of 100), with the percentage in the middle.
 */
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ArcProgress extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress = 0;

    public ArcProgress(Context context) {
        this(context, null);
    }

    public ArcProgress(Context context, AttributeSet attrs) {
        // The attributes reach only View; none of the library's arc attributes (colours, stroke
        // width, max, angle, bottom text) are read.
        super(context, attrs);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawRing(this, canvas, paint, rect, 135, 270, Math.max(0, Math.min(progress, 100)) / 100f, Color.rgb(33, 150, 243));
    }

    // A grey ring of the given sweep, filled to part (0..1) in the colour, the percentage inside.
    static void drawRing(View view, Canvas canvas, Paint paint, RectF rect, float start, float sweep, float part, int color) {
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        float stroke = Math.min(cx, cy) / 6f, r = Math.min(cx, cy) - stroke;
        rect.set(cx - r, cy - r, cx + r, cy + r);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(rect, start, sweep, false, paint);
        paint.setColor(color);
        canvas.drawArc(rect, start, sweep * part, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(stroke * 2);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(Math.round(part * 100) + "%", cx, cy + stroke * 2 / 3, paint);
    }
}
