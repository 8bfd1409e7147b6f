/*
 * Maps the keyboard's search action to a click on the SearchBox's button1, and consumes only that
 * action.
 */
package com.autonavi.xmgd.middleware.ui.optional.widget;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SearchBoxEditorActionListener implements TextView.OnEditorActionListener {
    
    final SearchBox searchBox;
    
    SearchBoxEditorActionListener(SearchBox searchBox) {
        this.searchBox = searchBox;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean result = false;
        
        switch (actionId) {
        case EditorInfo.IME_ACTION_SEARCH:
            // performClick runs the button's OnClickListener, if any, not the
            // SearchBoxAddTouchListener set on it, so no history entry is added here.
            searchBox.findViewById(android.R.id.button1).performClick();
            result = true;
            break;
        }
        return result;
    }

}
