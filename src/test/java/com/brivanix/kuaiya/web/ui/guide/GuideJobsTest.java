/*
 * Opens the guide from Help's look-guide item and builds it from the queued intent. It checks that
 * the pager's pages carry the three guide titles, and that moving to the last page shows the start
 * button, which closes the guide without starting another screen.
 */
package com.brivanix.kuaiya.web.ui.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.help.HelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The intro guide, opened from Help ("look guide"). */
@RunWith(RobolectricTestRunner.class)
public class GuideJobsTest {

    @Test
    public void guideFromHelpShowsThreePagesAndItsStartButtonCloses() {
        Activity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        help.findViewById(R.id.itemview_look_guide).performClick();
        Intent intent = shadowOf(help).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), intent.getComponent().getClassName());

        Activity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
        // The pager and each page's title view use ids from another package's R class, mq and ln,
        // taken as they stand.
        ViewPager pager = guide.findViewById(com.omniashare.airpush.R.id.mq);
        // A set makes the check ignore the order of the pager's attached children; it still needs
        // all three distinct titles to be present.
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            titles.add(((TextView) pager.getChildAt(i).findViewById(com.omniashare.airpush.R.id.ln)).getText().toString());
        }
        Set<String> expected = new HashSet<>();
        for (int id : new int[]{R.string.guide_title_1, R.string.guide_title_2, R.string.guide_title_3}) {
            expected.add(guide.getString(id));
        }
        assertEquals(expected, titles);

        View start = guide.findViewById(R.id.fab_start);
        // Index 2 is the third and last page.
        pager.setCurrentItem(2);
        // 500 ms of main-looper time lets the page change take effect before the button's
        // visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertTrue(guide.isFinishing());
        // Null means the start button only closed the guide and queued no next screen.
        assertNull(shadowOf(guide).getNextStartedActivity());
    }
}
