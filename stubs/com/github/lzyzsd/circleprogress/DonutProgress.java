/*
 * Replacement for the CircleProgress library's DonutProgress, written for this app: a closed ring
 * filled in proportion to progress / max (max 100 unless set), with the percentage in the middle.
 */
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class DonutProgress extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int max = 100;
    private float progress = 0;

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        // The attributes reach only View; the library's donut attributes, such as colours, max and
        // text, are not read here.
        super(context, attrs);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float part = max > 0 ? Math.max(0, Math.min(progress / max, 1)) : 0;
        ArcProgress.drawRing(this, canvas, paint, rect, -90, 360, part, Color.rgb(229, 57, 53));
    }
}
