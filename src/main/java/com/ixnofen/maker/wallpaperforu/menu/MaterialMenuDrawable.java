package com.ixnofen.maker.wallpaperforu.menu;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The menu icon: three bars (the burger) that turn into a left arrow. The middle bar stays; the
 * top and bottom bars swing from their places to the arrow head as the transformation goes from
 * 0 (burger) to 1 (arrow).
 */
public class MaterialMenuDrawable extends Drawable {

	public enum IconState {
		BURGER, ARROW
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float transformation;

	public MaterialMenuDrawable(int color, float strokeWidth) {
		paint.setColor(color);
		paint.setStrokeWidth(strokeWidth);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	void setTransformation(float transformation) {
		this.transformation = transformation;
		invalidateSelf();
	}

	float getTransformation() {
		return transformation;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		float left = b.left + b.width() * 0.15f;
		float right = b.right - b.width() * 0.15f;
		float midY = b.exactCenterY();
		float gap = b.height() * 0.25f;
		float head = b.width() * 0.35f;
		float t = transformation;
		canvas.drawLine(left, midY, right, midY, paint);
		// the outer bars: their left ends move to the arrow tip, their right ends in to the head
		float endX = right + (left + head - right) * t;
		canvas.drawLine(left, midY - gap * (1 - t), endX, midY - gap, paint);
		canvas.drawLine(left, midY + gap * (1 - t), endX, midY + gap, paint);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
