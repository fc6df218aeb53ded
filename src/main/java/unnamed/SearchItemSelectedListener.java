/*
 * Passes the selected position from an AdapterView to SearchViewAccess.onItemSelected for the
 * wrapped SearchView. A selection being cleared has no effect.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.SearchView;

// Forwards item selection to the search view.
public final class SearchItemSelectedListener implements AdapterView.OnItemSelectedListener {
    public final SearchView searchView;

    public SearchItemSelectedListener(SearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int i, long j) {
        // Only the position is passed on. The row view and row id are ignored.
        SearchViewAccess.onItemSelected(this.searchView, i);
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
    }
}
