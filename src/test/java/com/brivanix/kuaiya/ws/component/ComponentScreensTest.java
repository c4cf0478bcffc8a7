/*
 * Exercises the component layer's list popup, photo grid and title tabs inside a real AppCompat
 * activity under Robolectric. setUp initialises AppContext with the test application before it
 * builds the activity. Each test then attaches its component, clicks rows that the row helper has
 * laid out, and runs the main looper with idleFor so that posted work and animations finish before
 * the assertions. The nested classes are the smallest subclasses each component needs: a grid
 * adapter that selects and previews, a page with a plain layout, and a host with three such pages.
 */
package com.brivanix.kuaiya.ws.component;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.kuaiya.ws.base.AppContext;
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.select.SelectableAdapter;
import com.brivanix.kuaiya.ws.component.fragment.BaseFragment;
import com.brivanix.kuaiya.ws.component.fragment.photo.ListPhotoFragment;
import com.brivanix.kuaiya.ws.component.fragment.photo.PhotoAdapter;
import com.brivanix.kuaiya.ws.component.fragment.preview.PreviewFragment;
import com.brivanix.kuaiya.ws.component.fragment.titletab.TitleTabFragment;
import com.brivanix.kuaiya.ws.component.popupwindow.DmListPopupWindow;
import com.brivanix.kuaiya.ws.component.popupwindow.OnItemSelectListener;
import com.brivanix.kuaiya.ws.component.popupwindow.PopupItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The component layer's pickers and pages as the screens use them: the list popup reporting the
 * picked row, the photo list opening a preview and toggling selection, and the title-tab host
 * switching pages when a tab is tapped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ComponentScreensTest {

    /** A plain AppCompat host. */
    public static class HostActivity extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so that it is already in place when the
            // activity's window is set up there.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }
    }

    /** A photo grid wired as the app's image screens wire theirs. */
    public static class PhotoListFragment extends ListPhotoFragment<File> {
        @Override
        protected SelectableAdapter<File> createAdapter() {
            // bindImage is left empty; the tests look only at selection numbers and the preview,
            // never at the drawn images.
            PhotoAdapter<File> photos = new PhotoAdapter<File>(getContext()) {
                @Override
                protected void bindImage(File item, ImageView imageView) {
                }

                @Override
                protected void onItemSelectToggled(int position, File item, boolean checked) {
                    // A tap on the check area updates the adapter's selection first and then
                    // passes the new checked state to resetSelectionIfNeeded; selected() later
                    // reads the outcome.
                    toggleItemSelected(position, item);
                    resetSelectionIfNeeded(checked);
                }

                @Override
                protected void onItemSelectionChanged(int position, boolean isSelectionEmpty) {
                    // Opens the preview at the given position. The test reaches it by tapping the
                    // second photo and then expects the preview to show that file.
                    showPreview(position);
                }

                @Override
                protected boolean isSelectMode() {
                    // Always true, so the check area on every row responds from the start.
                    return true;
                }
            };
            photos.setCheckMode(true);
            return photos;
        }

        @Override
        protected boolean isLinearLayout() {
            // Returning false asks the base fragment for a non-linear layout for its recyclerview.
            return false;
        }

        @Override
        protected void loadData() {
        }

        /**
         * Lets the test push its own files into the grid through updateList.
         */
        void show(ArrayList<File> files) {
            updateList(files);
        }

        ArrayList<File> selected() {
            // Returns the adapter's current selection; the test compares it with the files it
            // expects to be chosen.
            return adapter.getSelectedItems();
        }
    }

    /** A tab page. */
    public static class Page extends BaseFragment {
        @Override
        protected int getLayoutId() {
            // The tab tests only check whether these pages are shown or hidden, so any inflatable
            // layout is enough.
            return R.layout.fragment_wrapper;
        }
    }

    /** Three tabs, each with its own page. */
    public static class Tabs extends TitleTabFragment {
        @Override
        protected BaseFragment createLeftFragment() {
            return new Page();
        }

        @Override
        protected BaseFragment createMiddleFragment() {
            return new Page();
        }

        @Override
        protected BaseFragment createRightFragment() {
            return new Page();
        }
    }

    private HostActivity activity;

    @Before
    public void setUp() {
        // Initialised before the activity is built, so it is already set for everything each test
        // creates afterwards.
        AppContext.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    /** Runs the main looper, with its clock moved on by the given time. */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * RecyclerView only creates view holders once it has been measured and laid out. The list is
     * therefore laid out 480 px wide with up to 4000 px of height, enough for every row used here.
     * Calling this again after a click also picks up rows that the click caused to be rebound.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // A null holder means the row was not laid out within that height.
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    @Test
    public void listPopupReturnsThePickedRowToItsListener() {
        ArrayList<PopupItem> items = new ArrayList<>(Arrays.asList(
                new PopupItem(R.drawable.vc_menurecycler_send, R.color.menurecycler_menu_icon, R.string.menurecycler_menu_send),
                new PopupItem(R.drawable.vc_menurecycler_send, R.color.menurecycler_menu_icon, R.string.menurecycler_menu_delete),
                new PopupItem(R.drawable.vc_menurecycler_send, R.color.menurecycler_menu_icon, R.string.menurecycler_menu_detail)));
        final ArrayList<Integer> picked = new ArrayList<>();
        OnItemSelectListener listener = new OnItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                picked.add(position);
            }
        };
        View anchor = activity.getWindow().getDecorView();

        // a sort popup (select mode): the check moves to the picked row, then it reports and closes
        DmListPopupWindow sort = new DmListPopupWindow(activity);
        sort.setIsSelectMode(true);
        // Initial index 0 puts the check on the first row; the menu further down passes -1 and is
        // used without select mode.
        sort.setContent("Sort", items, 0, listener);
        sort.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        // idleFor(0) runs what showing the popup posted without moving the clock.
        idleFor(0);
        assertTrue(sort.isShowing());
        RecyclerView list = (RecyclerView) sort.getContentView().findViewById(R.id.recyclerview);
        assertEquals("Delete", ((TextView) row(list, 1).findViewById(R.id.textview_title)).getText().toString());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.imageview_select).getVisibility());
        // The check moves at once; the report and the dismissal are only asserted after 100 ms of
        // looper time has run.
        row(list, 2).performClick();
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.imageview_select).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.imageview_select).getVisibility());
        idleFor(100);
        assertEquals(Arrays.asList(2), picked);
        assertFalse(sort.isShowing());

        // a row menu: the pick is reported at once
        DmListPopupWindow menu = new DmListPopupWindow(activity);
        menu.setContent("Options", items, -1, listener);
        menu.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        idleFor(0);
        // Without select mode, the click reports position 1 and closes the popup with no looper
        // time in between.
        row((RecyclerView) menu.getContentView().findViewById(R.id.recyclerview), 1).performClick();
        assertEquals(Arrays.asList(2, 1), picked);
        assertFalse(menu.isShowing());
    }

    @Test
    public void photoListPreviewsTheTappedPhotoAndTogglesSelection() {
        PhotoListFragment fragment = new PhotoListFragment();
        // commitNow attaches the fragment and creates its view synchronously, so getView can be
        // used straight after.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        idleFor(0);
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File a = new File(dir, "a.jpg");
        File b = new File(dir, "b.jpg");
        File c = new File(dir, "c.jpg");
        // The files are never written to disk; the grid only holds them as items.
        fragment.show(new ArrayList<>(Arrays.asList(a, b, c)));
        idleFor(0);
        RecyclerView grid = (RecyclerView) fragment.getView().findViewById(R.id.recyclerview);

        // the check area selects a photo (numbered by its place in the selection) and unselects it
        row(grid, 0).findViewById(R.id.layout_select).performClick();
        assertEquals(Arrays.asList(a), fragment.selected());
        TextView number = (TextView) row(grid, 0).findViewById(R.id.textview_num);
        assertEquals(View.VISIBLE, number.getVisibility());
        assertEquals("1", number.getText().toString());
        row(grid, 0).findViewById(R.id.layout_select).performClick();
        assertTrue(fragment.selected().isEmpty());
        assertEquals(View.GONE, row(grid, 0).findViewById(R.id.textview_num).getVisibility());

        // tapping a photo opens the preview on it once the press animation ends
        row(grid, 1).performClick();
        idleFor(500);
        PreviewFragment preview = null;
        // The preview is a child of the photo fragment, so it is found by its type among the child
        // fragments, and the last match wins.
        for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
            if (child instanceof PreviewFragment) {
                preview = (PreviewFragment) child;
            }
        }
        assertNotNull("no preview", preview);
        assertTrue(preview.isAdded() && !preview.isHidden());
        assertSame(b, preview.getCurrentImage());
        // The title counts from 1, so the second of three files reads 2 / 3.
        assertEquals("2 / 3", ((TextView) preview.getView().findViewById(R.id.textview_preview_title)).getText().toString());

        // selecting in the preview selects in the list; back closes the preview
        preview.getView().findViewById(R.id.textview_preview_select).performClick();
        // The preview and the grid share one selection, and a was unselected earlier, so b alone
        // is selected.
        assertEquals(Collections.singletonList(b), fragment.selected());
        preview.getView().findViewById(R.id.textview_preview_back).performClick();
        idleFor(500);
        // Back hides the preview instead of removing it, so the same fragment object now reports
        // isHidden.
        assertTrue(preview.isHidden());
        // Row 1 now shows 1 because b is the first and only selected photo.
        assertEquals("1", ((TextView) row(grid, 1).findViewById(R.id.textview_num)).getText().toString());
    }

    @Test
    public void titleTabsSwitchPagesWhenATabIsTapped() {
        Tabs tabs = new Tabs();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, tabs).commitNow();
        idleFor(0);
        View view = tabs.getView();
        // The tab host tags its pages fragment_left, fragment_middle and fragment_right, and the
        // test finds them by those tags.
        Fragment left = tabs.getChildFragmentManager().findFragmentByTag("fragment_left");
        assertNotNull(left);
        // Straight after attach, the left page is shown and its button is selected without any
        // tap.
        assertTrue(left.isVisible());
        assertTrue(view.findViewById(R.id.titletabview_button_left).isSelected());

        view.findViewById(R.id.titletabview_button_right).performClick();
        // 500 ms of looper time lets the page switch finish before visibility is read.
        idleFor(500);
        Fragment right = tabs.getChildFragmentManager().findFragmentByTag("fragment_right");
        assertNotNull(right);
        assertTrue(right.isVisible());
        assertTrue(left.isHidden());
        assertTrue(view.findViewById(R.id.titletabview_button_right).isSelected());
        assertFalse(view.findViewById(R.id.titletabview_button_left).isSelected());

        tabs.getTitleTabView().setMiddleButtonText(R.string.menurecycler_menu_detail);
        view.findViewById(R.id.titletabview_button_middle).performClick();
        idleFor(500);
        Fragment middle = tabs.getChildFragmentManager().findFragmentByTag("fragment_middle");
        assertTrue(middle.isVisible());
        assertTrue(right.isHidden());

        // going back to a tab shows its page again rather than a new one
        view.findViewById(R.id.titletabview_button_left).performClick();
        idleFor(500);
        assertTrue(left.isVisible());
        assertTrue(middle.isHidden());
        assertSame(left, tabs.getChildFragmentManager().findFragmentByTag("fragment_left"));
        // Three children in total: each page was created once and reused, and later taps never
        // added a duplicate.
        assertEquals(3, tabs.getChildFragmentManager().getFragments().size());
    }
}
