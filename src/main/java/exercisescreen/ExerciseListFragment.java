package exercisescreen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.List;

import loseweight.loseweightapp.weightlossworkout.R;
import model.Exercise;
import walking.workout.weightloss.exercise_main.ExerciseMain;

/**
 * Lists every exercise of the session in order, with its time or its repetition count.
 */
public class ExerciseListFragment extends DialogFragment {

    private final ExerciseMain activity;

    public ExerciseListFragment(ExerciseMain activity) {
        this.activity = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        List<Exercise> exercises = activity.exercises;
        String[] items = new String[exercises.size()];
        for (int i = 0; i < items.length; i++) {
            Exercise exercise = exercises.get(i);
            String time = exercise.duration > 0
                    ? getString(R.string.seconds_short_hand, exercise.duration + "")
                    : Math.abs(exercise.duration) + " " + getString(R.string.times);
            items[i] = exercise.name + "\n" + time;
        }
        return new AlertDialog.Builder(activity).setItems(items, null).create();
    }
}
