package com.ixnofen.maker.wallpaperforu.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixnofen.maker.wallpaperforu.R;
import com.ixnofen.maker.wallpaperforu.object.PhotoObject;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Shows a list of photos, one item layout (holding the ImageView photo) per photo, each loaded
 * with Picasso from imageUrl of its stored value. The list is the activity's own: its tasks fill
 * it and notify the adapter.
 */
public class PhotoAdapter<T extends PhotoObject> extends RecyclerView.Adapter<PhotoAdapter.ViewHolder> {

	private final Context context;
	private final List<T> list;
	private final int itemLayout;

	static class ViewHolder extends RecyclerView.ViewHolder {
		final ImageView photo;

		ViewHolder(View itemView) {
			super(itemView);
			photo = (ImageView) itemView.findViewById(R.id.photo);
		}
	}

	protected PhotoAdapter(Context context, List<T> list, int itemLayout) {
		this.context = context;
		this.list = list;
		this.itemLayout = itemLayout;
	}

	/**
	 * The address of the picture to show for a stored value. Most sites store the image src
	 * itself; the others turn it into the same preview address their tap handler opens.
	 */
	protected String imageUrl(String url) {
		return url;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(itemLayout, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		Uri uri = Uri.parse(imageUrl(list.get(position).geturl()));
		Picasso.with(context)
		.load(uri)
		.into(holder.photo);
	}

	@Override
	public int getItemCount() {
		return list.size();
	}
}
