// Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric lacks: a test registers it, inserts rows and UserDetail queries them.
package contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the inserted rows per path (contacts, data/phones, data/emails) and answers a query whose
 * selection is "column = ?" with the rows of that path whose column holds the argument.
 */
public class ContactsProvider extends ContentProvider {
	private final Map<String, List<ContentValues>> mRows = new HashMap<String, List<ContentValues>>();

	@Override
	public boolean onCreate() {
		return true;
	}

	private List<ContentValues> rows(Uri uri) {
		if (!mRows.containsKey(uri.getPath()))
			mRows.put(uri.getPath(), new ArrayList<ContentValues>());
		return mRows.get(uri.getPath());
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		rows(uri).add(values);
		return Uri.withAppendedPath(uri, Integer.toString(rows(uri).size()));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<ContentValues> rows = rows(uri);
		// Only one "column = ?" test is understood, and projection and sortOrder are ignored,
		// while the real provider applies full SQL selection, projection and order.
		String column = selection.replace("=", "").replace("?", "").trim();
		String[] columns = rows.isEmpty() ? new String[0] : rows.get(0).keySet().toArray(new String[0]);
		MatrixCursor cursor = new MatrixCursor(columns);
		for (ContentValues row : rows) {
			if (!selectionArgs[0].equals(row.getAsString(column)))
				continue;
			Object[] values = new Object[columns.length];
			for (int i = 0; i < columns.length; i++)
				values[i] = row.get(columns[i]);
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Deletes nothing and returns 0, unlike the real provider.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
