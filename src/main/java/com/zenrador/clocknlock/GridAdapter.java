/*
 * Adapter that shows each Item in a grid cell as its thumbnail plus a selection marker: point_yes
 * when the item is selected, point_no otherwise.
 */
package com.zenrador.clocknlock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

public class GridAdapter extends ArrayAdapter<Item> {

	private Context context;
	private LayoutInflater mInflater;

	public GridAdapter(Context context, int resource,
			ArrayList<Item> objects) {
		super(context, resource, objects);
		this.context = context;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	class ViewHolder{
		 ImageView image;
	     ImageView selection;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Inflates a cell only when no recycled view is offered, and caches its two ImageViews in
		// a ViewHolder tag so recycled cells skip findViewById.
		if (convertView == null) {
			// inflate the layout
			convertView = mInflater.inflate(R.layout.list_header, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.clock1_thumb);
			holder.selection = (ImageView) convertView.findViewById(R.id.setting_clock1_point);
			convertView.setTag(holder);

		} else {
			// view already defined, retrieve view holder
			holder = (ViewHolder) convertView.getTag();
		}

		Item item = getItem(position);
		holder.image.setImageResource(item.getImage());
		// Both images are set on every call, because a recycled cell still shows the previous
		// item's images.
		holder.selection.setImageResource(item.isSelected() ? R.drawable.point_yes : R.drawable.point_no);

		return convertView;
	}
}
