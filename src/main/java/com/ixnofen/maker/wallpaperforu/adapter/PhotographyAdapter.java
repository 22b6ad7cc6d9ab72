package com.ixnofen.maker.wallpaperforu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.ixnofen.maker.wallpaperforu.R;
import com.ixnofen.maker.wallpaperforu.object.PhotographyObject;

import java.util.List;

public class PhotographyAdapter extends PhotoAdapter<PhotographyObject> {

	public PhotographyAdapter(Context context, List<PhotographyObject> list, RecyclerView recyclerView) {
		super(context, list, R.layout.row_photo);
	}

	/** For ViewAll's vertical list, which shows the same photos in its own item layout. */
	protected PhotographyAdapter(Context context, List<PhotographyObject> list, int itemLayout) {
		super(context, list, itemLayout);
	}
}
