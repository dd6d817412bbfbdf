// Stands in for DecoView's series item (SeriesItem, obfuscated as a.i): colour, range, position and line width of one arc.
package com.hookedonplay.decoviewlib.a;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class i {

    private int color;
    private float min;
    private float max;
    private float position;
    private boolean visible = true;
    private float lineWidth = 10;

    public void a(int color) {
        this.color = color;
    }

    public void moveTo(float position) {
        this.position = position;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    /** A plain arc from the top, clockwise, covering the position's share of the range. */
    public void draw(Canvas canvas, RectF oval, Paint paint) {
        if (!visible || max <= min) {
            return;
        }
        float sweep = Math.max(0, Math.min(360, 360 * (position - min) / (max - min)));
        paint.setColor(color);
        paint.setStrokeWidth(lineWidth);
        canvas.drawArc(oval, -90, sweep, false, paint);
    }

    public static class a_2 {
        private final i series = new i();

        public a_2(int color) {
            series.color = color;
        }

        public a_2 a(float min, float max, float initial) {
            series.min = min;
            series.max = max;
            series.position = initial;
            return this;
        }

        public a_2 a(boolean visible) {
            series.visible = visible;
            return this;
        }

        public a_2 a(float lineWidth) {
            series.lineWidth = lineWidth;
            return this;
        }

        public i a() {
            return series;
        }
    }
}
