/*
 * Places a GDTitle in a bare Activity and checks that it shows the text resource given to setText
 * and that clicking its right-hand button finishes the Activity.
 */
package com.autonavi.xmgd.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.autonavi.xmgd.navigator.phone.moto.xt910.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GDTitleTest {

    @Test
    public void titleShowsTextAndItsBackButtonFinishesTheScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GDTitle title = new GDTitle(activity);
        activity.setContentView(title);

        title.setText(R.string.app_name);
        assertEquals("导航", title.getTitleView().getText().toString());

        // The button is found by id inside the title view; clicking it must put the Activity into
        // a finishing state.
        title.findViewById(R.id.title_right).performClick();
        assertTrue(activity.isFinishing());
    }
}
