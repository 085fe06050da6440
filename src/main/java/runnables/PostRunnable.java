package runnables;

import walking.workout.weightloss.exercise_main.ExerciseMain;

/**
 * Posted a second after the session screen is created, once speech has had time to start: on the
 * initial entry it starts the first exercise. Coming back from the widget, the screen has
 * restored the session itself.
 */
public class PostRunnable implements Runnable {

    private final ExerciseMain activity;

    public PostRunnable(ExerciseMain activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isInitialEntry) {
            activity.startExerciseTimer();
        }
    }
}
