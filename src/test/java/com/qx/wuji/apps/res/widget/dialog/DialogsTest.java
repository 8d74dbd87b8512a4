/*
 * Exercises the host's dialog widgets under Robolectric. An activity-style dialog is shown by
 * starting BaseActivityDialog, so its tests idle the main looper, take the started intent and
 * build that activity themselves before clicking. ButtonDialog and ShortcutDialog are ordinary
 * dialogs shown on a plain activity from activity(). Each test checks both what a click reports
 * and that the dialog goes away afterwards.
 */
package com.qx.wuji.apps.res.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qx.wuji.apps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void dialogShownAsActivityReturnsThePressedButton() {
        final int[] pressed = {0};
        new BaseActivityDialog.ActivityDialogBuilder().setTitle("Title").setMessage("Message")
                .setButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pressed[0] = which;
                    }
                }).show();
        // show posts the activity start, so the looper must run before the started intent is on
        // record.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The intent alone must carry the message and the button listener, because the activity is
        // built from it with no link to the builder.
        BaseActivityDialog dialog = Robolectric.buildActivity(BaseActivityDialog.class, intent).setup().get();
        assertEquals("Message", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());

        dialog.findViewById(R.id.positive_button).performClick();
        assertEquals(DialogInterface.BUTTON_POSITIVE, pressed[0]);
        // One press both reports which=BUTTON_POSITIVE to the listener and finishes the dialog
        // activity.
        assertTrue(dialog.isFinishing());
    }

    /**
     * Two dialogs are requested before either one opens. A click on the second must reach only its
     * own listener, so each started intent has to stay tied to the listener of the builder that
     * made it.
     */
    @Test
    public void aButtonAnswersOnlyTheDialogItIsOn() {
        final List<String> clicks = new ArrayList<>();
        for (final String message : new String[]{"First", "Second"}) {
            new BaseActivityDialog.ActivityDialogBuilder().setMessage(message)
                    .setButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            clicks.add(message);
                        }
                    }).show();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The first started intent is built and then dropped; the second is the dialog the test
        // clicks.
        Robolectric.buildActivity(BaseActivityDialog.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        BaseActivityDialog dialog = Robolectric.buildActivity(BaseActivityDialog.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();

        dialog.findViewById(R.id.positive_button).performClick();
        // The expected list is built from the text the clicked dialog shows, so the test passes
        // only if that dialog's message, and no other, was recorded.
        assertEquals("[" + ((TextView) dialog.findViewById(R.id.dialog_message)).getText() + "]", clicks.toString());
    }

    @Test
    public void buttonDialogShowsItsButtonsAndAClickGoesToItsItem() {
        final List<String> clicks = new ArrayList<>();
        ButtonDialog.ButtonDialogBuilder builder = new ButtonDialog.ButtonDialogBuilder(activity());
        for (final String text : new String[]{"A", "B", "C"}) {
            builder.addItem(new ButtonDialog.ButtonItem(text, -1, new ButtonDialog.ButtonClickListener() {
                @Override
                public void onClick(View view) {
                    clicks.add(text);
                }
            }));
        }
        BaseDialog dialog = builder.create();
        dialog.show();
        // findViewById from the root returns the first text view with that id. Its parent is one
        // button row, and that row's parent is the column that holds all the rows.
        View buttonB = (View) dialog.findViewById(R.id.hv_btn_content).getRootView()
                .findViewById(R.id.hv_btn_text).getParent();
        LinearLayout buttons = (LinearLayout) buttonB.getParent();
        assertEquals(LinearLayout.VERTICAL, buttons.getOrientation());
        // Three items give five children. Because child 2 answers B, the buttons sit at even
        // indexes with one other view between each pair.
        assertEquals(5, buttons.getChildCount());

        buttons.getChildAt(2).performClick();
        assertEquals("[B]", clicks.toString());
        // A click on an item also dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void shortcutNoteNamesTheHostAndOpensItsSettings() {
        Activity activity = activity();
        ShortcutDialog note = new ShortcutDialog(activity, "Game", null);
        note.show();
        String tip = ((TextView) note.findViewById(R.id.noteTv)).getText().toString();
        // The tip is passed as the assertion message, so a failure shows the text that was
        // actually there.
        assertTrue(tip, tip.contains("Wuji Debugger"));

        note.findViewById(R.id.goButton).performClick();
        // The go button opens the system's app details settings from the given activity and also
        // closes the note.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(note.isShowing());
    }
}
