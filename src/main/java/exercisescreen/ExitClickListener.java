package exercisescreen;

import android.content.DialogInterface;

import walking.workout.weightloss.exercise_main.ExerciseMain;

/**
 * The Yes button of the exit dialog.
 */
public class ExitClickListener implements DialogInterface.OnClickListener {

    private final ExerciseMain activity;
    private final boolean cameFromWidget;

    public ExitClickListener(ExerciseMain activity, boolean cameFromWidget) {
        this.activity = activity;
        this.cameFromWidget = cameFromWidget;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ExerciseMain.onExitConfirmed(activity, cameFromWidget, dialog);
    }
}
