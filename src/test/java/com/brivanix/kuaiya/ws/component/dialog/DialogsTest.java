/*
 * Drives the component dialogs in a themed AppCompat activity and reads their views by id to check
 * titles, messages, button slots and listener calls. SingleChoiceDialog and MessageDialog are
 * built through their builders and shown on the main thread, and idle runs whatever show posted.
 * FileDetailDialog.show returns before its dialog is up, so that test polls
 * ShadowDialog.getLatestDialog with real sleeps until a new dialog appears. setUp initialises
 * AppContext and builds a fresh activity for each test.
 */
package com.brivanix.kuaiya.ws.component.dialog;

import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.brivanix.kuaiya.ws.base.AppContext;
import com.brivanix.kuaiya.ws.component.R;
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.listener.OnItemClickListener;
import com.brivanix.kuaiya.ws.component.dialog.base.DialogButtonStyle;
import com.brivanix.kuaiya.ws.component.dialog.message.MessageDialog;
import com.brivanix.kuaiya.ws.component.dialog.singlechoice.SingleChoiceAdapter;
import com.brivanix.kuaiya.ws.component.dialog.singlechoice.SingleChoiceDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs run through the dialogs: picking from the single-choice dialog, the message dialog's
 * buttons, and the file detail dialog's text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogsTest {

    /** A plain AppCompat host for the dialogs. */
    public static class HostActivity extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so that the dialogs shown from this activity
            // inherit it.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }
    }

    private HostActivity activity;

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    private static void idle() {
        // Runs only the messages that are already due and never moves the looper clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Casts the view to TextView, so it only suits ids whose views are TextViews, the buttons
     * included.
     */
    private static String textOf(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Tapping a row selects it and reports it; OK then reads the chosen item. */
    @Test
    public void singleChoiceDialogReturnsTheChosenItem() {
        final ArrayList<String> tapped = new ArrayList<>();
        final ArrayList<String> confirmed = new ArrayList<>();
        // The adapter is held in a final local so the OK listener can read its selection after the
        // tap has changed it.
        final SingleChoiceAdapter adapter = new SingleChoiceAdapter(activity);
        adapter.setData(new ArrayList<>(Arrays.asList("10 MB", "50 MB", "100 MB")));
        adapter.setOnItemClickListener(new OnItemClickListener<String>() {
            @Override
            public void onItemClick(View view, int position, String item) {
                tapped.add(item);
            }
        });
        SingleChoiceDialog.Builder builder = new SingleChoiceDialog.Builder(activity);
        builder.setTitle("Size");
        // A neutral button on its own is placed in button_middle, which the test clicks further
        // down.
        builder.setNeutralButton(R.string.comm_sure, DialogButtonStyle.PRESS_BLUE, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads whichever row is selected when the button is clicked, not when the dialog
                // is built; here that is position 1.
                confirmed.add(adapter.getItem(adapter.getSelectedPosition()));
            }
        });
        builder.setAdapter(adapter);
        SingleChoiceDialog dialog = builder.show();
        idle();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals("Size", textOf(dialog, R.id.textview_title));

        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.recyclerview);
        // The list is laid out by hand so the RecyclerView creates its rows; 800 px of height
        // leaves room for all three, as the child count confirms.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        assertEquals(3, list.getChildCount());
        // One tap both reports the item to the click listener and makes it the adapter's selected
        // position.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        assertEquals(Arrays.asList("50 MB"), tapped);
        assertEquals(1, adapter.getSelectedPosition());
        // The lone button sits in the middle slot.
        dialog.findViewById(R.id.button_middle).performClick();
        idle();
        assertEquals(Arrays.asList("50 MB"), confirmed);
        assertFalse(dialog.isShowing());
    }

    /** Each button runs its own listener once and closes the dialog. */
    @Test
    public void messageDialogButtonsCallTheirListeners() {
        final ArrayList<String> clicks = new ArrayList<>();
        View.OnClickListener negative = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks.add("negative");
            }
        };
        View.OnClickListener positive = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks.add("positive");
            }
        };

        MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(activity);
        builder.setTitle(R.string.comm_tip);
        builder.setMessage("Delete it?");
        builder.setNegativeButton(R.string.comm_cancel, negative);
        builder.setPositiveButton(R.string.comm_sure, DialogButtonStyle.RED, positive);
        // Each show call builds and displays a new dialog, so this same builder yields a second
        // dialog below.
        MessageDialog dialog = builder.show();
        idle();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(activity.getString(R.string.comm_tip), textOf(dialog, R.id.textview_title));
        assertEquals("Delete it?", textOf(dialog, R.id.textview_message));
        // The positive button takes the right slot when a negative button is also present.
        assertEquals(activity.getString(R.string.comm_sure), textOf(dialog, R.id.button_right));
        // The click runs only the positive listener and closes the dialog at once, with no idle in
        // between.
        dialog.findViewById(R.id.button_right).performClick();
        assertEquals(Arrays.asList("positive"), clicks);
        assertFalse(dialog.isShowing());

        // Same builder, new dialog; this time the negative listener behind the left slot runs and
        // closes it.
        MessageDialog second = builder.show();
        idle();
        second.findViewById(R.id.button_left).performClick();
        assertEquals(Arrays.asList("positive", "negative"), clicks);
        assertFalse(second.isShowing());

        MessageDialog.MessageDialogBuilder single = new MessageDialog.MessageDialogBuilder(activity);
        single.setMessage("Done");
        // With no other button present, a positive button moves into the middle slot instead of
        // the right one.
        single.setPositiveButton(R.string.comm_sure, positive);
        MessageDialog third = single.show();
        idle();
        assertEquals(View.VISIBLE, third.findViewById(R.id.button_middle).getVisibility());
        third.findViewById(R.id.button_middle).performClick();
        assertEquals(Arrays.asList("positive", "negative", "positive"), clicks);

        // a neutral button beside a positive one shows in the middle slot, with nothing left of it
        MessageDialog.MessageDialogBuilder pair = new MessageDialog.MessageDialogBuilder(activity);
        pair.setMessage("Open it?");
        pair.setPositiveButton(R.string.comm_sure, positive);
        pair.setNeutralButton(R.string.comm_cancel, DialogButtonStyle.BLUE, negative);
        MessageDialog fourth = pair.show();
        idle();
        assertEquals(View.VISIBLE, fourth.findViewById(R.id.button_middle).getVisibility());
        assertEquals(View.VISIBLE, fourth.findViewById(R.id.button_right).getVisibility());
        assertEquals(View.GONE, fourth.findViewById(R.id.button_left).getVisibility());
    }

    /** The detail text is built off the main thread and shows the file's name, folder and size. */
    @Test
    public void fileDetailDialogShowsNameSizeAndPath() throws Exception {
        // 2048 zero bytes give the file a known size to compare against Formatter.formatFileSize.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "report.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        // The current latest dialog is remembered so the loop can tell when a new one has been
        // shown.
        Dialog before = ShadowDialog.getLatestDialog();
        FileDetailDialog.show(activity, file);
        Dialog dialog = before;
        // Up to 200 rounds of a 10 ms real sleep plus an idle, about 2 s in total, give the
        // background build time to post its dialog.
        for (int i = 0; i < 200 && dialog == before; i++) {
            Thread.sleep(10);
            idle();
            dialog = ShadowDialog.getLatestDialog();
        }
        assertNotSame(before, dialog);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.comm_detail), textOf(dialog, R.id.textview_title));
        String text = textOf(dialog, R.id.textview_message);
        // Each value follows its label string directly, so every check joins the label and the
        // value with no separator.
        assertTrue(text, text.contains(activity.getString(R.string.detail_dialog_name) + "report.txt"));
        // The path shown is the file's parent folder, not the file itself.
        assertTrue(text, text.contains(activity.getString(R.string.detail_dialog_path) + file.getParentFile().getAbsolutePath()));
        assertTrue(text, text.contains(activity.getString(R.string.detail_dialog_size)
                + Formatter.formatFileSize(RuntimeEnvironment.getApplication(), 2048)));
    }
}
