package exercisescreen;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import walking.workout.weightloss.exercise_main.ExerciseMain;

/**
 * The OK button of the overlay-permission prompt: opens the screen where the user lets this app
 * draw over other apps.
 */
public class OkClickListener implements DialogInterface.OnClickListener {

    private final ExerciseMain activity;
    private final int requestCode;

    public OkClickListener(ExerciseMain activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, requestCode);
    }
}
