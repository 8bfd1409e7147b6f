/*
 * Keeps the SearchBox clear button in step with the field: it is hidden with a 98 ms fade-out when
 * the text becomes empty, and shown with a fade-in otherwise.
 */
package com.autonavi.xmgd.middleware.ui.optional.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AlphaAnimation;

class SearchBoxTextWatcher implements TextWatcher {
    
    final SearchBox searchBox;
    
    SearchBoxTextWatcher(SearchBox searchBox) {
        this.searchBox = searchBox;
    }    
   
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
        int after) {
        
    }

    public void afterTextChanged(Editable s) {
        if(searchBox.editText.getEditableText().toString().equalsIgnoreCase("")) {
            searchBox.clearButton.setVisibility(View.GONE);
            
            // This branch runs on every change that leaves the field empty, including the empty
            // text set by SearchBoxClearTouchListener.
            AlphaAnimation animation = new AlphaAnimation(1, 0);
            animation.setDuration(98);
            searchBox.clearButton.startAnimation(animation);
        } else {
            // The visibility check keeps each keystroke from restarting the fade-in, so it runs
            // only on the change from empty to non-empty.
            if (searchBox.clearButton.getVisibility() != View.VISIBLE) {
                searchBox.clearButton.setVisibility(View.VISIBLE);
                
                AlphaAnimation animation = new AlphaAnimation(0, 1);
                animation.setDuration(98);
                searchBox.clearButton.startAnimation(animation);
            }
        }
    }
    
}
