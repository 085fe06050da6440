package walking.workout.weightloss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import loseweight.loseweightapp.weightlossworkout.R;
import walking.workout.weightloss.exercise_main.ExerciseMain;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private static AlertDialog exitDialog(ExerciseMain activity) {
        activity.findViewById(R.id.exitButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to exit the current session?", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        Sessions.idle(0);
    }

    @Test
    public void exitNoKeepsTheSessionGoing() {
        ExerciseMain activity = Sessions.start(Sessions.fromLauncher());
        activity.findViewById(R.id.nextExerciseLayout).performClick();
        AlertDialog dialog = exitDialog(activity);
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertEquals(1, activity.currentExercisePosition);
        assertTrue(activity.isPlaying);
    }

    @Test
    public void exitYesResetsProgressAndClosesOrGoesHomeFromTheWidget() {
        ExerciseMain activity = Sessions.start(Sessions.fromLauncher());
        activity.findViewById(R.id.nextExerciseLayout).performClick();
        press(exitDialog(activity), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals(0, activity.getSharedPreferences("prefs.xml", Context.MODE_PRIVATE).getInt("currentExercisePosition", -1));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        ExerciseMain fromWidget = Sessions.start(Sessions.fromLauncher().putExtra("fromwidget", true));
        press(exitDialog(fromWidget), DialogInterface.BUTTON_POSITIVE);
        assertTrue(fromWidget.isFinishing());
        assertEquals(SecondActivity.class.getName(), shadowOf(fromWidget).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void overlayPromptOnTheFirstThreeOpeningsOpensThePermissionScreen() {
        Intent intent = Sessions.fromLauncher();
        AlertDialog prompt = null;
        for (int opening = 1; opening <= 3; opening++) {
            ExerciseMain activity = Robolectric.buildActivity(ExerciseMain.class, intent).setup().get();
            assertNotSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
            prompt = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Show over other apps", shadowOf(prompt).getTitle().toString());
            press(prompt, DialogInterface.BUTTON_POSITIVE);
            ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
            assertEquals("package:" + activity.getPackageName(), asked.intent.getDataString());
            assertEquals(0, asked.requestCode);
        }
        Robolectric.buildActivity(ExerciseMain.class, intent).setup();
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void listShowsEveryExerciseWithItsTimeOrCount() {
        ExerciseMain activity = Sessions.start(Sessions.fromLauncher());
        activity.findViewById(R.id.showListButton).performClick();
        Sessions.idle(0);
        ListAdapter items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        assertEquals(4, items.getCount());
        assertEquals("Jumping Jacks\n30 s", items.getItem(0));
        assertEquals("Break\n10 s", items.getItem(1));
        assertEquals("Squats\n12 times", items.getItem(2));
        assertEquals("Plank\n20 s", items.getItem(3));
    }
}
