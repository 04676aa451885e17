package com.evriRa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixrinor.evriRa.R;

import java.util.List;

/**
 * Rows of the user list: each shows the user's display name in listtext1; the row's imgBack starts
 * hidden (see listrowusers).
 */
public class ListAdapterUsers extends ArrayAdapter<Users> {
	private final int mResource;

	public ListAdapterUsers(Context context, int resource, List<Users> users) {
		super(context, resource, users);
		mResource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null)
			row = LayoutInflater.from(getContext()).inflate(mResource, parent, false);
		TextView label = (TextView) row.findViewById(R.id.listtext1);
		label.setText(getItem(position).getName());
		return row;
	}
}
