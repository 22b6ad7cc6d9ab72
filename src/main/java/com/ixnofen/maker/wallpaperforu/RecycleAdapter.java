/*
 * Shows the drawer list by giving position 0 the header view type and every other position the
 * item type. onCreateViewHolder inflates the layout for that type, the ViewHolder looks up that
 * layout's views, and onBindViewHolder fills them from the arrays and strings passed to the
 * constructor.
 */
package com.ixnofen.maker.wallpaperforu;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The drawer list: a header row at position 0 with the profile picture, name and email, then one
 * row per title with its icon, so title i sits at position i + 1.
 */
public class RecycleAdapter extends RecyclerView.Adapter<RecycleAdapter.ViewHolder> {

	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ITEM = 1;

	private final String[] mNavTitles;
	/**
	 * Icons are read with the same one-row offset as the titles, so this array needs at least as
	 * many entries as mNavTitles or binding the last rows throws ArrayIndexOutOfBoundsException.
	 */
	private final int[] mIcons;
	private final String name;
	private final String email;
	private final int profile;
	private final Context context;

	public static class ViewHolder extends RecyclerView.ViewHolder {
		TextView textView;
		ImageView imageView;
		ImageView profile;
		TextView name;
		TextView email;

		/**
		 * Only the views of the given type are looked up; the other type's fields stay null, so
		 * binding must branch on the same view type.
		 */
		public ViewHolder(View itemView, int viewType) {
			super(itemView);
			if (viewType == TYPE_ITEM) {
				textView = (TextView) itemView.findViewById(R.id.rowText);
				imageView = (ImageView) itemView.findViewById(R.id.rowIcon);
			} else {
				profile = (ImageView) itemView.findViewById(R.id.profile);
				name = (TextView) itemView.findViewById(R.id.name);
				email = (TextView) itemView.findViewById(R.id.email);
			}
		}
	}

	public RecycleAdapter(String[] titles, int[] icons, String name, String email, int profile, Context context) {
		mNavTitles = titles;
		mIcons = icons;
		this.name = name;
		this.email = email;
		this.profile = profile;
		this.context = context;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		int layout = viewType == TYPE_ITEM ? R.layout.drawer_item_row : R.layout.drawer_header;
		View v = LayoutInflater.from(context).inflate(layout, parent, false);
		return new ViewHolder(v, viewType);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		if (holder.getItemViewType() == TYPE_ITEM) {
			// Undoes the header offset: position 3 shows the title and icon at index 2. Position 0
			// never reaches this branch, so the index is never -1.
			holder.textView.setText(mNavTitles[position - 1]);
			holder.imageView.setImageResource(mIcons[position - 1]);
		} else {
			holder.profile.setImageResource(profile);
			holder.name.setText(name);
			holder.email.setText(email);
		}
	}

	@Override
	public int getItemCount() {
		// Three titles give four rows, the header plus one per title; an empty titles array leaves
		// only the header.
		return mNavTitles.length + 1;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? TYPE_HEADER : TYPE_ITEM;
	}
}
