/*
 * Resizes and shifts a SearchView's suggestion dropdown whenever the observed view lays out, so
 * that it lines up with the dropdown anchor. It reads the SearchView's internal fields through
 * SearchViewAccess. From these it derives a horizontal offset and a width, using the anchor width,
 * the search plate's left padding, the dropdown background's padding and, when the view is
 * iconified by default, the icon width plus the text padding.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.SearchView;

import app.pelsanix.rostam_mobile.R;

public final class DropdownWidthListener implements View.OnLayoutChangeListener {
    public final SearchView searchView;

    public DropdownWidthListener(SearchView searchView) {
        this.searchView = searchView;
    }

    // Aligns the suggestion dropdown with the search field, honouring RTL layouts
    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        AutoCompleteTextView queryTextView = (AutoCompleteTextView) SearchViewAccess.field(this.searchView, "mSearchSrcTextView");
        View dropDownAnchor = (View) SearchViewAccess.field(this.searchView, "mDropDownAnchor");
        // An anchor width of 0 or 1 counts as not yet laid out, and the dropdown is left as it is.
        if (dropDownAnchor.getWidth() > 1) {
            Resources searchContext = this.searchView.getContext().getResources();
            int paddingOffset = ((View) SearchViewAccess.field(this.searchView, "mSearchPlate")).getPaddingLeft();
            Rect dropdownPadding = new Rect();
            // Layout direction 1 is View.LAYOUT_DIRECTION_RTL.
            boolean isRtl = this.searchView.getLayoutDirection() == 1;
            int iconPaddingDp = 0;
            if ((Boolean) SearchViewAccess.field(this.searchView, "mIconifiedByDefault")) {
                iconPaddingDp = searchContext.getDimensionPixelSize(R.dimen.abc_dropdownitem_icon_width) + searchContext.getDimensionPixelSize(R.dimen.abc_dropdownitem_text_padding_left);
            }
            // getPadding fills the rect in place with the background drawable's padding.
            queryTextView.getDropDownBackground().getPadding(dropdownPadding);
            // In LTR, with plate padding 8, background left padding 4 and icon space 40, the
            // offset is 8 - (4 + 40) = -36. In RTL the offset is just -4, ignoring the plate and
            // the icon.
            queryTextView.setDropDownHorizontalOffset(isRtl ? -dropdownPadding.left : paddingOffset - (dropdownPadding.left + iconPaddingDp));
            // With the same numbers, an anchor 300 wide and right padding 4, the width is 300 + 4
            // + 4 + 40 - 8 = 340.
            queryTextView.setDropDownWidth(((dropDownAnchor.getWidth() + dropdownPadding.left) + dropdownPadding.right) + iconPaddingDp - paddingOffset);
        }
    }
}
