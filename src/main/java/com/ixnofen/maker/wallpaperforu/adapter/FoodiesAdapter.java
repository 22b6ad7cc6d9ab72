package com.ixnofen.maker.wallpaperforu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.ixnofen.maker.wallpaperforu.R;
import com.ixnofen.maker.wallpaperforu.object.FoodiesObject;

import java.util.List;

public class FoodiesAdapter extends PhotoAdapter<FoodiesObject> {

	public FoodiesAdapter(Context context, List<FoodiesObject> list, RecyclerView recyclerView) {
		super(context, list, R.layout.row_photo);
	}

	/** For ViewAll's vertical list, which shows the same photos in its own item layout. */
	protected FoodiesAdapter(Context context, List<FoodiesObject> list, int itemLayout) {
		super(context, list, itemLayout);
	}
}
