/*
 * Completes the slides that SearchBox.show and hide begin. The bar becomes visible as a show
 * starts. At the end, hiding turns into hidden and GONE, while showing turns into visible.
 */
package com.autonavi.xmgd.middleware.ui.optional.widget;

import android.view.View;
import android.view.animation.Animation;

class SearchBoxAnimationListener implements Animation.AnimationListener {
    
    final SearchBox searchBox;
    
    SearchBoxAnimationListener(SearchBox searchBox) {
        this.searchBox = searchBox;
    }
    
    public void onAnimationStart(Animation animation) {
        if (searchBox.status == searchBox.STATUS_SHOWING) {
            searchBox.setVisibility(View.VISIBLE);
        }
    }
    
    public void onAnimationRepeat(Animation animation) {
    }
    
    public void onAnimationEnd(Animation animation) {
        // Status values other than showing and hiding leave the view unchanged.
        if (searchBox.status == searchBox.STATUS_HIDING) {
            searchBox.status = searchBox.STATUS_HIDDEN;
            searchBox.setVisibility(View.GONE);
        } else if (searchBox.status == searchBox.STATUS_SHOWING) {
            searchBox.status = searchBox.STATUS_VISIBLE;
            searchBox.setVisibility(View.VISIBLE);
        }
    }
}
