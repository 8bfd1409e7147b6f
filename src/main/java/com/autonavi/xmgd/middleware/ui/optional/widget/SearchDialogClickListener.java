/*
 * Opens the history drop-down on a tap in the dialog's search field, but only if the dialog was
 * given a cache name.
 */
package com.autonavi.xmgd.middleware.ui.optional.widget;

import android.view.View;

class SearchDialogClickListener implements View.OnClickListener {

    final SearchDialog dialog;
    
    SearchDialogClickListener(SearchDialog singleton) {
        this.dialog = singleton;
    }
    
	public void onClick(View v) {
	    if (dialog.cacheName != null) {
	        dialog.editText.showDropDown();
	    }
	}
	
}
