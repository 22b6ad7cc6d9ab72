/*
 * Hosts a MaterialMenuDrawable and animates its transformation from 0 (burger) to 1 (arrow) or
 * back over 200 ms. The view sizes the drawable to its padded area in onSizeChanged, draws it in
 * onDraw, and is set as its callback, so each setTransformation call redraws this view.
 */
package com.ixnofen.maker.wallpaperforu.menu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.ixnofen.maker.wallpaperforu.R;

/**
 * Shows a MaterialMenuDrawable. animateState turns it into the burger or the arrow.
 */
public class MaterialMenuView extends View {

	private static final int DURATION = 200;

	private final MaterialMenuDrawable drawable;
	/**
	 * The target state, not the drawn one: it changes as soon as an animation starts, so a second
	 * call with the same state is ignored.
	 */
	private MaterialMenuDrawable.IconState state = MaterialMenuDrawable.IconState.BURGER;
	private ValueAnimator animator;

	public MaterialMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		drawable = new MaterialMenuDrawable(getResources().getColor(R.color.menu_icon),
				getResources().getDisplayMetrics().density * 2);
		// With verifyDrawable accepting this drawable, invalidateSelf from setTransformation
		// schedules a redraw of this view.
		drawable.setCallback(this);
	}

	public void animateState(MaterialMenuDrawable.IconState state) {
		if (state == this.state) {
			return;
		}
		if (animator != null) {
			// Cancelling the running animator keeps two animators from writing the transformation
			// at once.
			animator.cancel();
		}
		this.state = state;
		float target = state == MaterialMenuDrawable.IconState.ARROW ? 1 : 0;
		// Starts from the current value, so reversing midway, say at 0.4 going back to BURGER,
		// animates 0.4 to 0 over the full 200 ms instead of jumping.
		animator = ValueAnimator.ofFloat(drawable.getTransformation(), target);
		animator.setDuration(DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				drawable.setTransformation((Float) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		drawable.setBounds(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawable.draw(canvas);
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		return who == drawable || super.verifyDrawable(who);
	}
}
