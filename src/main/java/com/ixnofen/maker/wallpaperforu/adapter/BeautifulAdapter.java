package com.ixnofen.maker.wallpaperforu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.ixnofen.maker.wallpaperforu.R;
import com.ixnofen.maker.wallpaperforu.object.BeautifulObject;

import java.util.List;

public class BeautifulAdapter extends PhotoAdapter<BeautifulObject> {

	public BeautifulAdapter(Context context, List<BeautifulObject> list, RecyclerView recyclerView) {
		super(context, list, R.layout.row_photo);
	}

	/** For ViewAll's vertical list, which shows the same photos in its own item layout. */
	protected BeautifulAdapter(Context context, List<BeautifulObject> list, int itemLayout) {
		super(context, list, itemLayout);
	}
}
