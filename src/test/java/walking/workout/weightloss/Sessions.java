package walking.workout.weightloss;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.time.Duration;

import loseweight.loseweightapp.weightlossworkout.R;
import tasks.TimerTickTask;
import walking.workout.weightloss.exercise_main.ExerciseMain;

/**
 * Opens sessions as the app does, and counts a session's seconds in place of its Timer thread.
 */
final class Sessions {

    /** The intent that the launcher's button starts. */
    static Intent fromLauncher() {
        SecondActivity home = Robolectric.setupActivity(SecondActivity.class);
        home.findViewById(R.id.startWorkoutButton).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /** Opens the session screen and lets the second pass after which its first exercise starts. */
    static ExerciseMain start(Intent intent) {
        ExerciseMain activity = Robolectric.buildActivity(ExerciseMain.class, intent).setup().get();
        idle(1);
        return activity;
    }

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Lets seconds pass one by one, so that work that posts itself again each second runs each time. */
    static void seconds(int seconds) {
        for (int i = 0; i < seconds; i++) {
            idle(1);
        }
    }

    /** Runs ticks as the session's timer does; a tick that ends an exercise starts the next timer. */
    static void tick(ExerciseMain activity, int ticks) {
        for (int i = 0; i < ticks; i++) {
            new TimerTickTask(activity, 1).run();
        }
    }

    static String text(ExerciseMain activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }
}
