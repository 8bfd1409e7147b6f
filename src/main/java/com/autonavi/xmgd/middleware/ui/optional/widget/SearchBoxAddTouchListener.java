/*
 * Adds the field's text to the SearchBox history when the search button is released, and refreshes
 * the drop-down if an entry was added.
 */
package com.autonavi.xmgd.middleware.ui.optional.widget;

import android.view.MotionEvent;
import android.view.View;

class SearchBoxAddTouchListener implements View.OnTouchListener {
    
    final SearchBox searchBox;
    
    SearchBoxAddTouchListener(SearchBox searchBox) {
        this.searchBox = searchBox;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // isPressed is still true on ACTION_UP only if the finger stayed on the button. Returning
        // false lets the button's normal press and click proceed.
        if (event.getAction() == MotionEvent.ACTION_UP && v.isPressed()) {
            if (searchBox.addCacheEntry(searchBox.editText.getEditableText().toString())) {
                searchBox.updateAdapter();
            }
        }
        return false;
    }

}
