package com.ixnofen.maker.wallpaperforu.scrollview;

public class ScrollUtils {

	/**
	 * baseColor with its alpha replaced by alpha (0 transparent to 1 opaque, clamped to that
	 * range); the RGB part is kept.
	 */
	public static int getColorWithAlpha(float alpha, int baseColor) {
		int a = Math.min(255, Math.max(0, (int) (alpha * 255))) << 24;
		int rgb = 0x00ffffff & baseColor;
		return a + rgb;
	}
}
