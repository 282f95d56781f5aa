package com.DrabeTec;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the waypoint list (layout wpt_item): name shows WPT, the type's name as
 * fich_wpt.updateArray fills it, and longname shows DESCRIP, "WPT - descrip".
 */
public class WptItemAdapter extends ArrayAdapter<WptItem> {
	private final int resource;

	public WptItemAdapter(Context _context, int _resource, List<WptItem> _items) {
		super(_context, _resource, _items);
		resource = _resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null)
			row = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		WptItem item = getItem(position);
		((TextView) row.findViewById(R.id.name)).setText(item.WPT);
		((TextView) row.findViewById(R.id.longname)).setText(item.DESCRIP);
		return row;
	}
}
