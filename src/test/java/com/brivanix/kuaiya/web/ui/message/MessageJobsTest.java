/*
 * Walks the message screen through one message's life: Home's message icon opens it and clears the
 * unread flag, a send with no browser linked leaves a failed bubble, the editor replaces that
 * message's text, the search box filters the chat, and the long-press menu copies, searches the
 * web and deletes. The message store is a singleton shared with the screens, so the test checks it
 * directly beside the rows it shows. Rows are found by forcing a layout and polling for up to 10
 * seconds while advancing the main looper.
 */
package com.brivanix.kuaiya.web.ui.message;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.home.HomeActivity;
import com.brivanix.kuaiya.web.ui.message.clipboard.ClipboardManager;
import com.brivanix.kuaiya.web.ui.message.edit.MessageEditActivity;
import com.brivanix.kuaiya.web.ui.message.model.DmMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Messages from Home's message icon: send without a browser, edit one, search, copy, web search and delete through the row menu. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    /**
     * The test application, used to find the latest popup window and read string resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void sendEditAndDeleteAMessage() throws Exception {
        // The app's own ClipboardManager class is the message store, not the system clipboard; it
        // is a singleton shared with the screens.
        ClipboardManager store = ClipboardManager.getInstance();
        // The flag is set first so the later check shows that opening messages clears it.
        store.setHasUnreadMessage(true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.imageview_message).performClick();
        Intent toMessages = shadowOf(home).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), toMessages.getComponent().getClassName());
        assertFalse(store.hasUnreadMessage());
        ActivityController<MessageActivity> messages = Robolectric.buildActivity(MessageActivity.class, toMessages).setup();
        final RecyclerView list = messages.get().findViewById(R.id.recyclerview);

        // no browser linked: the bubble is kept with its retry icon
        ((EditText) messages.get().findViewById(R.id.edittext_send)).setText("hello web");
        messages.get().findViewById(R.id.imageview_send).performClick();
        View bubble = waitForRow(list, "hello web");
        assertEquals(View.VISIBLE, bubble.findViewById(R.id.imageview_send_fail).getVisibility());
        // The newest message is last in the store, so that is the one just sent; with no browser
        // it is stored with mSendSuccess false.
        DmMessage last = store.getMessages().get(store.getMessages().size() - 1);
        assertEquals("hello web", last.mContent);
        assertFalse(last.mSendSuccess);
        // The size is remembered so the edit can be shown to replace the message rather than add
        // one.
        int count = store.getMessages().size();

        // tap the text: the editor; the changed text replaces the message on leaving
        bubble.findViewById(R.id.textview_content).performClick();
        // The editor is started for a result, and leaving it with back is what saves the change.
        Intent toEdit = shadowOf(messages.get()).getNextStartedActivityForResult().intent;
        assertEquals(MessageEditActivity.class.getName(), toEdit.getComponent().getClassName());
        Activity edit = Robolectric.buildActivity(MessageEditActivity.class, toEdit).setup().get();
        EditText input = edit.findViewById(R.id.inputitemview_content).findViewById(R.id.inputitemview_edittext);
        assertEquals("hello web", input.getText().toString());
        input.setText("hello again");
        edit.onBackPressed();
        idle();
        // Same size, and the last message now holds the edited text: it was replaced in place.
        assertEquals(count, store.getMessages().size());
        assertEquals("hello again", store.getMessages().get(count - 1).mContent);
        bubble = waitForRow(list, "hello again");

        // search: case-insensitive, the chat narrows to the match
        EditText search = messages.get().findViewById(R.id.dmsearchview_edittext);
        // The mixed-case query matches only "hello again" case-insensitively; the loop waits until
        // exactly one bubble shows.
        search.setText("Lo AgAiN");
        for (long end = System.nanoTime() + 10_000_000_000L; bubbles(list) != 1; Thread.sleep(20)) {
            if (System.nanoTime() > end) fail("search shows " + bubbles(list));
            idle();
        }
        search.setText("");
        // Clearing the query brings back more than the single match; the loop waits for at least
        // two bubbles.
        for (long end = System.nanoTime() + 10_000_000_000L; bubbles(list) < 2; Thread.sleep(20)) {
            if (System.nanoTime() > end) fail("search not cleared");
            idle();
        }
        // The row view is looked up again because filtering may have rebound the rows.
        bubble = waitForRow(list, "hello again");

        // long-press menu: copy puts the text on the clipboard; delete, confirmed, removes it
        menu(bubble, R.string.menurecycler_menu_copy);
        // The system clipboard is reached by its full name because the store's class has the same
        // simple name.
        android.content.ClipboardManager clip = (android.content.ClipboardManager) app.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("hello again", clip.getPrimaryClip().getItemAt(0).getText().toString());
        // search looks the text up on the web
        menu(bubble, R.string.menurecycler_menu_search);
        Intent web = shadowOf(messages.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, web.getAction());
        // The web search intent carries the message text as SearchManager.QUERY.
        assertEquals("hello again", web.getStringExtra(android.app.SearchManager.QUERY));
        menu(bubble, R.string.menurecycler_menu_delete);
        // The delete dialog's right button confirms, and deletion finishes asynchronously, so the
        // store's size is polled.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();
        for (long end = System.nanoTime() + 10_000_000_000L; store.getMessages().size() != count - 1; Thread.sleep(20)) {
            if (System.nanoTime() > end) fail("not deleted");
            idle();
        }
        // No message starting with "hello" may remain, so neither the sent nor the edited text
        // survives.
        for (DmMessage m : store.getMessages()) assertFalse(m.mContent.startsWith("hello"));
    }

    /**
     * Long-presses the bubble's text, then clicks every popup row whose title equals the given
     * string, and idles so the chosen action runs.
     */
    private void menu(View bubble, int item) {
        bubble.findViewById(R.id.textview_content).performLongClick();
        idle();
        RecyclerView items = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.recyclerview);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView t = items.getChildAt(i).findViewById(R.id.textview_title);
            if (app.getString(item).equals(t.getText().toString())) items.getChildAt(i).performClick();
        }
        idle();
    }

    /**
     * Lays the list out at 1080×4000 so rows are bound, then counts only children that hold
     * textview_content.
     */
    private static int bubbles(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) if (list.getChildAt(i).findViewById(R.id.textview_content) != null) n++;
        return n;
    }

    /**
     * The Callable lays the list out again on each call and records a row whose text equals the
     * wanted text; if several match, the last one scanned is kept.
     */
    private static View waitForRow(final RecyclerView list, final String text) throws Exception {
        final View[] row = new View[1];
        Callable<Boolean> found = new Callable<Boolean>() {
            public Boolean call() {
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 4000);
                List<String> shown = new ArrayList<>();
                for (int i = 0; i < list.getChildCount(); i++) {
                    TextView t = list.getChildAt(i).findViewById(R.id.textview_content);
                    if (t != null && text.equals(t.getText().toString())) row[0] = list.getChildAt(i);
                }
                return row[0] != null;
            }
        };
        // Polls every 20 ms, advancing the main looper between tries, and fails after 10 seconds
        // if no row matched.
        for (long end = System.nanoTime() + 10_000_000_000L; !found.call(); Thread.sleep(20)) {
            if (System.nanoTime() > end) fail("no row " + text);
            idle();
        }
        return row[0];
    }

    private static void idle() {
        // Advances the main looper by 600 ms so delayed tasks due in that window run as well.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
    }
}
