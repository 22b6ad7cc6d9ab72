/*
 * Fills each dashboard grid cell from the DashBoardObject at its position. getView reuses the
 * recycled cell or inflates a new one, finds its five child views and sets them. The thumbnail is
 * loaded by Picasso from the saved file on local storage.
 */
package com.ixnofen.maker.wallpaperforu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnofen.maker.wallpaperforu.R;
import com.ixnofen.maker.wallpaperforu.object.DashBoardObject;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Grid cells of the dashboard. The adapter works on the caller's list itself, so clear() empties
 * that list too.
 */
public class DashBoardAdapter extends ArrayAdapter<DashBoardObject> {

    public DashBoardAdapter(List<DashBoardObject> list, Context context) {
        super(context, R.layout.dashboard_item, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a missing recycled view is inflated; attachToRoot is false because the grid adds
        // the returned view itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.dashboard_item, parent, false);
        }
        DashBoardObject item = getItem(position);

        ImageView thumbnail = (ImageView) convertView.findViewById(R.id.dashboard_item_image);
        TextView name = (TextView) convertView.findViewById(R.id.dashboard_item_name);
        TextView status = (TextView) convertView.findViewById(R.id.dashboard_item_status);
        ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.dashboard_item_progress);
        TextView size = (TextView) convertView.findViewById(R.id.dashboard_item_size);

        Picasso.with(getContext())
                .load("file://" + item.getPath() + item.getFilename())
                .resize(160, 160)
                .centerCrop()
                .into(thumbnail);
        name.setText(item.getFilename());
        status.setText(item.getStatus());
        progress.setProgress(item.getProgress());
        size.setText(item.getSize());
        return convertView;
    }
}
