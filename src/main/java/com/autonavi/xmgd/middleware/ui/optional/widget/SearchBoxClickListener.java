/*
 * Opens the history drop-down when the search field is tapped, provided the SearchBox has a cache
 * name. SearchBox.onCreate attaches it.
 */
package com.autonavi.xmgd.middleware.ui.optional.widget;

import android.view.View;

class SearchBoxClickListener implements View.OnClickListener {
    
    final SearchBox searchBox;
    
    SearchBoxClickListener(SearchBox searchBox) {
        this.searchBox = searchBox;
    }
    
    public void onClick(View v) {
        if (searchBox.cacheName != null) {
            searchBox.editText.showDropDown();
        }
    }
}
