/*
 * Lists the entries of the screens array and, on a tap, starts the activity named by the tapped
 * entry.
 */
package braromex.rosenkranz.deutsch;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Launcher: lists the screens by their class names (R.array.screens) and opens the one tapped.
 */
public class Start extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(ArrayAdapter.createFromResource(this, R.array.screens,
				android.R.layout.simple_list_item_1));
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		// The array is read again from the same resource as the adapter, so the position maps to
		// the same entry.
		String screen = getResources().getStringArray(R.array.screens)[position];
		// The entry is appended to the package name after a dot, so each entry must name a class
		// directly in that package.
		startActivity(new Intent().setClassName(this, getPackageName() + "." + screen));
	}
}
