package com.ixnofen.maker.wallpaperforu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.ixnofen.maker.wallpaperforu.R;
import com.ixnofen.maker.wallpaperforu.object.SweetObject;

import java.util.List;

public class SweetAdapter extends PhotoAdapter<SweetObject> {

	public SweetAdapter(Context context, List<SweetObject> list, RecyclerView recyclerView) {
		super(context, list, R.layout.row_photo);
	}

	/** For ViewAll's vertical list, which shows the same photos in its own item layout. */
	protected SweetAdapter(Context context, List<SweetObject> list, int itemLayout) {
		super(context, list, itemLayout);
	}

	/** The stored src is protocol-relative with a query; the preview asks for width 540. */
	@Override
	protected String imageUrl(String url) {
		return "http:" + url.split("[?]")[0] + "?q=40&w=540&sharp=10";
	}
}
