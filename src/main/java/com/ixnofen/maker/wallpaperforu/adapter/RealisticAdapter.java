package com.ixnofen.maker.wallpaperforu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.ixnofen.maker.wallpaperforu.R;
import com.ixnofen.maker.wallpaperforu.object.RealisticObject;

import java.util.List;

public class RealisticAdapter extends PhotoAdapter<RealisticObject> {

	public RealisticAdapter(Context context, List<RealisticObject> list, RecyclerView recyclerView) {
		super(context, list, R.layout.row_photo);
	}

	/** For ViewAll's vertical list, which shows the same photos in its own item layout. */
	protected RealisticAdapter(Context context, List<RealisticObject> list, int itemLayout) {
		super(context, list, itemLayout);
	}

	/** The stored link is the "1280.jpg" file; the list shows the "250.jpg" one. */
	@Override
	protected String imageUrl(String url) {
		return url.replace("1280.jpg", "250.jpg");
	}
}
