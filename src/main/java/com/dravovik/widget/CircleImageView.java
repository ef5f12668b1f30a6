/*
 * Replaces ImageView drawing with one circle filled by a BitmapShader: the drawable becomes a
 * Bitmap, is scaled to cover the circle's square and is centered on it. ImageView's scaleType and
 * image matrix play no part, since onDraw never calls super.
 */
package com.dravovik.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片:图片按centerCrop缩放后裁成控件内容区中最大的圆
 */
public class CircleImageView extends ImageView {

	/**
	 * Reused on every draw; anti-aliasing smooths the circle's edge.
	 */
	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = getBitmap(getDrawable());
		// setImageBitmap(null) or no image: nothing is drawn
		if (bitmap == null) {
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// The circle fits the shorter side, so a 100 x 60 content area gives radius 30.
		float radius = Math.min(width, height) / 2f;
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;

		// centerCrop the bitmap onto the circle's square
		float diameter = radius * 2;
		// max makes the image cover the square: a 200 x 100 bitmap with diameter 100 scales by
		// max(0.5, 1) = 1 and, centered at 50, moves left by 50, so the middle 100 px of its width
		// fill the circle.
		float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
		shaderMatrix.setScale(scale, scale);
		shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f,
				cy - bitmap.getHeight() * scale / 2f);
		// CLAMP only matters outside the bitmap, which the covering scale already keeps out of the
		// circle.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		shader.setLocalMatrix(shaderMatrix);
		bitmapPaint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, bitmapPaint);
	}

	/**
	 * BitmapDrawable直接取图,其它Drawable按固有尺寸画到新Bitmap上
	 */
	private Bitmap getBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		if (w <= 0 || h <= 0) {
			// colour drawables have no size: they fill the view's content area
			w = Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight());
			h = Math.max(1, getHeight() - getPaddingTop() - getPaddingBottom());
		}
		// A new Bitmap is drawn on each onDraw for drawables that are not BitmapDrawable.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
