/*
 * Empties the dialog's search field when the clear button is released while pressed. Returning
 * false leaves the button's own touch handling intact.
 */
package com.autonavi.xmgd.middleware.ui.optional.widget;

import android.view.MotionEvent;
import android.view.View;

class SearchDialogClearTouchListener implements View.OnTouchListener {
    
    final SearchDialog dialog;
    
    SearchDialogClearTouchListener(SearchDialog singleton) {
        this.dialog = singleton;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && v.isPressed()) {
            dialog.editText.setText("");
        }
        return false;
    }
}
