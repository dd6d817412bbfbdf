// Stands in for DecoView: a plain View that keeps its series and draws each as an arc with Canvas (events apply at once).
package com.hookedonplay.decoviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.hookedonplay.decoviewlib.a.i;
import com.hookedonplay.decoviewlib.b.a_2;

import java.util.ArrayList;
import java.util.List;

public class DecoView extends View {

    private final List<i> series = new ArrayList<i>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public DecoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    /** Adds a series and returns its index. */
    public int a(i item) {
        series.add(item);
        invalidate();
        return series.size() - 1;
    }

    public void a(a_2 event) {
        series.get(event.index).moveTo(event.position);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = 0;
        for (i item : series) {
            inset = Math.max(inset, item.getLineWidth() / 2);
        }
        float size = Math.min(getWidth(), getHeight());
        oval.set((getWidth() - size) / 2 + inset, (getHeight() - size) / 2 + inset,
                (getWidth() + size) / 2 - inset, (getHeight() + size) / 2 - inset);
        for (i item : series) {
            item.draw(canvas, oval, paint);
        }
    }
}
