/*
 * Opens DiscoverActivity through its static start method from a live HomeActivity and builds the
 * screen from the queued intent. It then checks the title text, that the ads container holds at
 * least one child, and that the title bar's left button finishes the screen.
 */
package com.brivanix.kuaiya.web.ui.discover;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The discover page. Its list header and app-list button show only while recommended apps or an ad
 * exist, which this build never loads (no recommendation service, ads stand-in), so the page is
 * opened the way both of them open it.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverJobsTest {

    @Test
    public void discoverPageShowsItsTitleAndClosesOnBack() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The arguments 11 and "GifFragment" are passed as they stand. start only queues the
        // intent, and that intent carries them into the screen built below.
        DiscoverActivity.start(home, 11, "GifFragment");
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(DiscoverActivity.class.getName(), intent.getComponent().getClassName());
        Activity discover = Robolectric.buildActivity(DiscoverActivity.class, intent).setup().get();
        assertEquals(discover.getString(R.string.recapp_discover),
                ((TextView) discover.findViewById(R.id.titleview_textview_title)).getText().toString());
        // The container must have at least one child, so the ads area is filled even with no
        // recommended apps loaded.
        assertTrue(((android.view.ViewGroup) discover.findViewById(R.id.layout_ads)).getChildCount() > 0);
        discover.findViewById(R.id.titleview_layout_left).performClick();
        assertTrue(discover.isFinishing());
    }
}
