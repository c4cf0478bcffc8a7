package com.brivanix.kuaiya.ws.component.fragment.menu;

import android.app.Application;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brivanix.kuaiya.ws.base.AppContext;
import com.brivanix.kuaiya.ws.component.R;
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.select.SelectableAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The list rules of MenuRecyclerFragment: select-all / none and the selection count, the list
 * after a sort change, and narrowing the list by the search query.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MenuRecyclerFragmentTest {

    /** A list of names whose search narrows the list itself. */
    public static class NameListFragment extends MenuRecyclerFragment<String> {
        @Override
        protected SelectableAdapter<String> createAdapter() {
            return new SelectableAdapter<String>(getContext()) {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
                    };
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    ((TextView) holder.itemView).setText(getItem(position));
                }
            };
        }

        @Override
        protected boolean isFilterEnabled() {
            return true;
        }
    }

    private NameListFragment fragment;

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        fragment = new NameListFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        idle();
        fragment.updateList(new ArrayList<>(Arrays.asList("apple", "banana", "cherry")));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listRules() {
        // selection: one item, then all, then none
        fragment.toggleItemSelected(1, "banana");
        assertEquals(1, fragment.adapter.getSelectedCount());
        fragment.toggleSelectAll();
        assertTrue(fragment.adapter.isAllSelected());
        assertEquals(3, fragment.adapter.getSelectedCount());
        fragment.toggleSelectAll();
        assertEquals(0, fragment.adapter.getSelectedCount());

        // sort order change: the next list is shown as delivered and the change is consumed
        fragment.sortChanged = true;
        fragment.updateList(new ArrayList<>(Arrays.asList("cherry", "banana", "apple")));
        assertFalse(fragment.sortChanged);
        assertEquals(Arrays.asList("cherry", "banana", "apple"), fragment.adapter.getData());

        // search: the query narrows the list by name, clearing it brings every item back
        EditText input = (EditText) fragment.getView().findViewById(R.id.dmsearchview_edittext);
        input.setText("an");
        idle();
        assertTrue(fragment.isSearching());
        assertEquals(Arrays.asList("banana"), fragment.adapter.getData());
        input.setText("");
        idle();
        assertFalse(fragment.isSearching());
        assertEquals(3, fragment.adapter.getDataCount());
    }
}
