package com.evriRa;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixrinor.evriRa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen listing the location requests, newest first: the number that asked, when, and whether the
 * location was sent back.
 */
public class HistoryList extends ActionBarActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.historylist);

		DatabaseHelper myDbHelper = new DatabaseHelper(this);
		myDbHelper.openDataBase();
		// Three fields per request, row after row.
		List<String> fields = myDbHelper.select("LocationRequest", "PhoneNumber,RequestDateTime,Sent", "", "RequestID desc");
		myDbHelper.close();

		List<String> requests = new ArrayList<String>();
		for (int i = 0; i < fields.size(); i += 3)
			requests.add(fields.get(i) + "  " + fields.get(i + 1) + "  "
					+ (fields.get(i + 2).contentEquals("T") ? "Sent" : "Pending"));

		ListView lstHistory = (ListView) findViewById(R.id.lstHistory);
		lstHistory.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, requests));
	}
}
