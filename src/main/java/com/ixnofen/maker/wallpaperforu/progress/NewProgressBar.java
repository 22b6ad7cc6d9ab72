package com.ixnofen.maker.wallpaperforu.progress;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The spinning progress bar of a list: a task shows it when it starts loading and hides it when
 * its page is in.
 */
public class NewProgressBar extends ProgressBar {

	public NewProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void showNow() {
		setVisibility(VISIBLE);
	}

	public void hideNow() {
		setVisibility(GONE);
	}
}
