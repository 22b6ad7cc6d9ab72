/*
 * Keeps the parent adapter's behaviour unchanged and only chooses the item layout it inflates.
 */
package com.ixnofen.maker.wallpaperforu.viewall.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.ixnofen.maker.wallpaperforu.R;
import com.ixnofen.maker.wallpaperforu.object.SnapObject;

import java.util.List;

/** The start page row's adapter in ViewAll's full-width item layout. */
public class SnapAdapter extends com.ixnofen.maker.wallpaperforu.adapter.SnapAdapter {

	public SnapAdapter(Context context, List<SnapObject> list, RecyclerView recyclerView) {
		// The parent takes the context, the list and a layout id; view_all_photo is the only
		// choice made here.
		super(context, list, R.layout.view_all_photo);
	}
}
