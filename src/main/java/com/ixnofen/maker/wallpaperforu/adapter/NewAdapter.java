package com.ixnofen.maker.wallpaperforu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.ixnofen.maker.wallpaperforu.R;
import com.ixnofen.maker.wallpaperforu.object.NewObject;

import java.util.List;

public class NewAdapter extends PhotoAdapter<NewObject> {

	public NewAdapter(Context context, List<NewObject> list, RecyclerView recyclerView) {
		super(context, list, R.layout.row_photo);
	}

	/** The stored href is "/photos/<id>"; the preview is the id at 248x140. */
	@Override
	protected String imageUrl(String url) {
		return "https://source.unsplash.com/" + url.replace("/photos/", "") + "/248x140";
	}
}
