/*
 * Maps the keyboard's search action to a click on the dialog's button1, and consumes only that
 * action.
 */
package com.autonavi.xmgd.middleware.ui.optional.widget;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SearchDialogEditorActionListener implements TextView.OnEditorActionListener {
    
    final SearchDialog dialog;
    
    SearchDialogEditorActionListener(SearchDialog singleton) {
        this.dialog = singleton;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean result = false;
        
        switch (actionId) {
        case EditorInfo.IME_ACTION_SEARCH:
            // performClick runs the button's OnClickListener, if any, not the
            // SearchDialogAddTouchListener, so no history entry is added here.
            dialog.findViewById(android.R.id.button1).performClick();
            result = true;
            break;
        }
        return result;
    }
    
}
