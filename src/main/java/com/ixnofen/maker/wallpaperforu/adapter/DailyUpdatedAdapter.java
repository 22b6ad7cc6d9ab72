package com.ixnofen.maker.wallpaperforu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.ixnofen.maker.wallpaperforu.R;
import com.ixnofen.maker.wallpaperforu.object.DailyUpdatedObject;

import java.util.List;

public class DailyUpdatedAdapter extends PhotoAdapter<DailyUpdatedObject> {

	public DailyUpdatedAdapter(Context context, List<DailyUpdatedObject> list, RecyclerView recyclerView) {
		super(context, list, R.layout.row_photo);
	}

	/** For ViewAll's vertical list, which shows the same photos in its own item layout. */
	protected DailyUpdatedAdapter(Context context, List<DailyUpdatedObject> list, int itemLayout) {
		super(context, list, itemLayout);
	}
}
