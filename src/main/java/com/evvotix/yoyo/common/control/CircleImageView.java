/*
 * ImageView that draws its image cropped to a circle, with an optional border ring. Every setImage
 * override turns the image into a bitmap and calls updateShader. updateShader builds a
 * BitmapShader, works out the border and image rectangles from the current view size, and calls
 * updateShaderMatrix to scale and center the bitmap like CENTER_CROP. onDraw paints a filled
 * circle with that shader and then the border stroke. The ready and setupPending flags put off
 * setup when ImageView's constructor sets an image before this class is initialized.
 */
package com.evvotix.yoyo.common.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.util.Logger;

public class CircleImageView extends
	ImageView {

    /**
     * Fixed to CENTER_CROP; setScaleType throws for any other type, because the shader matrix
     * always crops.
     */
    private static final ScaleType SCALE_TYPE = ScaleType.CENTER_CROP;

    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    private static final int DEFAULT_BORDER_WIDTH = 0;
    private static final int DEFAULT_BORDER_COLOR = Color.BLACK;

    private final RectF drawableRect = new RectF();
    private final RectF borderRect = new RectF();

    private final Matrix shaderMatrix = new Matrix();
    private final Paint bitmapPaint = new Paint();
    private final Paint borderPaint = new Paint();

    private int borderColor = DEFAULT_BORDER_COLOR;
    private int borderWidth = DEFAULT_BORDER_WIDTH;

    private Bitmap bitmap;
    private BitmapShader shader;
    private int bitmapWidth;
    private int bitmapHeight;

    private float circleRadius;
    private float borderRadius;

    private boolean ready;
    private boolean setupPending;

    public CircleImageView(Context context) {
        super(context);
        initialize();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context,
                           AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Index 0 gives the border width in pixels and index 1 the border color, with 0 and black
        // as defaults.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.q, defStyleAttr, 0);

        borderWidth = a.getDimensionPixelSize(0, DEFAULT_BORDER_WIDTH);
        borderColor = a.getColor(1, DEFAULT_BORDER_COLOR);

        a.recycle();
        initialize();
    }

    /**
     * A BitmapDrawable returns its own bitmap, a ColorDrawable is drawn into 1x1, and any other
     * drawable is drawn at its intrinsic size. Running out of memory, or an exception such as a
     * non-positive intrinsic size making createBitmap throw, gives null, and then updateShader
     * does nothing.
     */
    private Bitmap getBitmapFromDrawable(Drawable drawable) {
        try {
            Bitmap bitmap;

            if (drawable == null) {
                return null;
            }

            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }

            if (drawable instanceof ColorDrawable) {
                bitmap = Bitmap.createBitmap(1, 1, BITMAP_CONFIG);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
        catch (Exception e) {
            Logger.error("CircleImageView",e.toString());
            return null;
        }

    }

    /**
     * Runs as the last step of each constructor; a setup that was deferred while the superclass
     * constructor ran is carried out here.
     */
    private void initialize() {
        super.setScaleType(SCALE_TYPE);
        ready = true;

        if (setupPending) {
            updateShader();
            setupPending = false;
        }
    }

    /**
     * ready is false while the superclass constructor runs, so an image set then only marks the
     * setup as pending.
     */
    private void updateShader() {
        if (!ready) {
            setupPending = true;
            return;
        }

        if (bitmap == null) {
            return;
        }

        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setShader(shader);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        borderRect.set(0, 0, getWidth(), getHeight());
        // The stroke is centered on its radius, so the radius is pulled in by half the width: a
        // 100x100 view with border 4 gives (100-4)/2 = 48, so the stroke spans 46 to 50.
        borderRadius = Math.min((borderRect.height() - borderWidth) / 2, (borderRect.width() - borderWidth) / 2);

        drawableRect.set(borderWidth, borderWidth, borderRect.width() - borderWidth, borderRect.height() - borderWidth);
        // The same view gives an image rect from 4 to 96, which is 92 wide, so the radius is 46
        // and meets the inner edge of the border.
        circleRadius = Math.min(drawableRect.height() / 2, drawableRect.width() / 2);

        updateShaderMatrix();
        invalidate();
    }

    private void updateShaderMatrix() {
        float scale;
        float dx = 0;
        float dy = 0;

        shaderMatrix.set(null);

        // Compares aspect ratios by cross-multiplying. A 200x100 bitmap in the 92x92 rect is
        // wider, so scale = 92/100 = 0.92, width 184, dx = (92-184)/2 = -46, which crops the sides
        // equally.
        if (bitmapWidth * drawableRect.height() > drawableRect.width() * bitmapHeight) {
            scale = drawableRect.height() / bitmapHeight;
            dx = (drawableRect.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = drawableRect.width() / bitmapWidth;
            dy = (drawableRect.height() - bitmapHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        // Offsets are rounded to whole pixels and moved by borderWidth so the image starts inside
        // the border.
        shaderMatrix.postTranslate((int)(dx + 0.5f) + borderWidth, (int) (dy + 0.5f) + borderWidth);

        shader.setLocalMatrix(shaderMatrix);
    }

    public int getBorderColor() {
        return borderColor;
    }

    /**
     * Only the paint changes here. A width change must go through updateShader instead, because
     * both radii and the rects depend on it.
     */
    public void setBorderColor(int borderColor) {
        if (borderColor == this.borderColor) {
            return;
        }

        this.borderColor = borderColor;
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }

        this.borderWidth = borderWidth;
        updateShader();
    }

    @Override
    public ScaleType getScaleType() {
        return SCALE_TYPE;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        if (scaleType != SCALE_TYPE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

    /**
     * Replaces ImageView drawing entirely; the radii were fixed by the last updateShader.
     */
    @Override
    protected void onDraw(
            Canvas canvas) {
        if (getDrawable() == null) {
            return;
        }

        canvas.drawCircle(getWidth() / 2, getHeight() / 2, circleRadius, bitmapPaint);
        if (borderWidth != 0) {
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius, borderPaint);
        }
    }

    /**
     * Before layout the width and height are 0, so the geometry has to be worked out again once
     * the real size is known.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        this.bitmap = bitmap;
        updateShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmap = getBitmapFromDrawable(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        bitmap = getBitmapFromDrawable(getDrawable());
        updateShader();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        bitmap = getBitmapFromDrawable(getDrawable());
        updateShader();
    }

}
