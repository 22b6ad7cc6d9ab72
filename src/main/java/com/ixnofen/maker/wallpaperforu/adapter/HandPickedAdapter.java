package com.ixnofen.maker.wallpaperforu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.ixnofen.maker.wallpaperforu.R;
import com.ixnofen.maker.wallpaperforu.object.HandPickedObject;

import java.util.List;

public class HandPickedAdapter extends PhotoAdapter<HandPickedObject> {

	public HandPickedAdapter(Context context, List<HandPickedObject> list, RecyclerView recyclerView) {
		super(context, list, R.layout.row_photo);
	}

	/** For ViewAll's vertical list, which shows the same photos in its own item layout. */
	protected HandPickedAdapter(Context context, List<HandPickedObject> list, int itemLayout) {
		super(context, list, itemLayout);
	}
}
