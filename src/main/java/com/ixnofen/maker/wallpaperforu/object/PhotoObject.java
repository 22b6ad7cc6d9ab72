package com.ixnofen.maker.wallpaperforu.object;

/**
 * One photo of a list: the value scraped for it (an image address, or for some sites a link the
 * adapter and the tap handler turn into one).
 */
public class PhotoObject {

	private String url;

	public void seturl(String url) {
		this.url = url;
	}

	public String geturl() {
		return url;
	}
}
