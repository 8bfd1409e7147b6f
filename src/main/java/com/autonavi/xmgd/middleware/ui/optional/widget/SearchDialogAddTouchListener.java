/*
 * Adds the dialog field's text to the history when the search button is released, and refreshes
 * the drop-down if an entry was added.
 */
package com.autonavi.xmgd.middleware.ui.optional.widget;

import android.view.MotionEvent;
import android.view.View;

class SearchDialogAddTouchListener implements View.OnTouchListener {
    
    final SearchDialog dialog;
    
    SearchDialogAddTouchListener(SearchDialog singleton) {
        this.dialog = singleton;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // isPressed is still true on ACTION_UP only if the finger stayed on the button. Returning
        // false keeps the normal press and click.
        if (event.getAction() == MotionEvent.ACTION_UP && v.isPressed()) {
            if (dialog.addCacheEntry(dialog.editText.getEditableText().toString())) {
                dialog.updateAdapter();
            }
        }
        return false;
    }
    
}
