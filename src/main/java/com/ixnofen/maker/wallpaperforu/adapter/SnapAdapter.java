package com.ixnofen.maker.wallpaperforu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.ixnofen.maker.wallpaperforu.R;
import com.ixnofen.maker.wallpaperforu.object.SnapObject;

import java.util.List;

public class SnapAdapter extends PhotoAdapter<SnapObject> {

	public SnapAdapter(Context context, List<SnapObject> list, RecyclerView recyclerView) {
		super(context, list, R.layout.row_photo);
	}

	/** For ViewAll's vertical list, which shows the same photos in its own item layout. */
	protected SnapAdapter(Context context, List<SnapObject> list, int itemLayout) {
		super(context, list, itemLayout);
	}

	/** The stored href is "/photo/<id>"; the preview is its 280h thumbnail. */
	@Override
	protected String imageUrl(String url) {
		return "https://snap-photos.s3.amazonaws.com/img-thumbs/280h/" + url.replace("/photo/", "") + ".jpg";
	}
}
