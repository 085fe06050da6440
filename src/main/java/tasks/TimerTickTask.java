package tasks;

import androidx.lifecycle.Lifecycle;

import java.util.Timer;
import java.util.TimerTask;

import walking.workout.weightloss.exercise_main.ExerciseMain;

/**
 * One tick of the session screen's countdown: counts the elapsed time on, saves it for the widget
 * and onResume, shows it and, when the exercise's time is up, moves on as the Next button does.
 */
public class TimerTickTask extends TimerTask {

    private final ExerciseMain activity;
    private final int seconds;
    private final Timer timer;

    public TimerTickTask(ExerciseMain activity, int seconds) {
        this.activity = activity;
        this.seconds = seconds;
        this.timer = activity.timer;
    }

    @Override
    public void run() {
        activity.runOnUiThread(this::tick);
    }

    private void tick() {
        // A tick posted before its timer was replaced, or before the screen was left, counts nothing.
        if (activity.timer != timer || !activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            return;
        }
        activity.currentSecUp += seconds;
        activity.currentMinUp += activity.currentSecUp / 60;
        activity.currentSecUp %= 60;
        activity.timeCount++;
        activity.prefs.edit()
                .putInt("currentMinUp", activity.currentMinUp)
                .putInt("currentSecUp", activity.currentSecUp)
                .putInt("timeCount", activity.timeCount)
                .apply();
        activity.showTime();
        if (activity.currentMinUp * 60 + activity.currentSecUp >= activity.totalMinutes * 60 + activity.totalSeconds) {
            activity.NextExercise(activity.nextExerciseLayout);
        }
    }
}
