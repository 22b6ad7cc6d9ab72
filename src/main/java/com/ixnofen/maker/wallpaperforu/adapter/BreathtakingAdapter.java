package com.ixnofen.maker.wallpaperforu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.ixnofen.maker.wallpaperforu.R;
import com.ixnofen.maker.wallpaperforu.object.BreathtakingObject;

import java.util.List;

public class BreathtakingAdapter extends PhotoAdapter<BreathtakingObject> {

	public BreathtakingAdapter(Context context, List<BreathtakingObject> list, RecyclerView recyclerView) {
		super(context, list, R.layout.row_photo);
	}

	/** For ViewAll's vertical list, which shows the same photos in its own item layout. */
	protected BreathtakingAdapter(Context context, List<BreathtakingObject> list, int itemLayout) {
		super(context, list, itemLayout);
	}
}
