/*
 * Empties the SearchBox field when the clear button is released while pressed.
 * SearchBoxTextWatcher then hides the button, and returning false keeps the button's own touch
 * handling.
 */
package com.autonavi.xmgd.middleware.ui.optional.widget;

import android.view.MotionEvent;
import android.view.View;

class SearchBoxClearTouchListener implements View.OnTouchListener {
    
    final SearchBox searchBox;
    
    SearchBoxClearTouchListener(SearchBox searchBox) {
        this.searchBox = searchBox;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && v.isPressed()) {
            searchBox.editText.setText("");
        }
        return false;
    }

}
