/*
 * Keeps the parent adapter's behaviour unchanged and only chooses the item layout it inflates.
 */
package com.ixnofen.maker.wallpaperforu.viewall.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.ixnofen.maker.wallpaperforu.R;
import com.ixnofen.maker.wallpaperforu.object.DailyUpdatedObject;

import java.util.List;

/** The start page row's adapter in ViewAll's full-width item layout. */
public class DailyUpdatedAdapter extends com.ixnofen.maker.wallpaperforu.adapter.DailyUpdatedAdapter {

	public DailyUpdatedAdapter(Context context, List<DailyUpdatedObject> list, RecyclerView recyclerView) {
		// The parent takes the context, the list and a layout id; view_all_photo is the only thing
		// this subclass decides.
		super(context, list, R.layout.view_all_photo);
	}
}
