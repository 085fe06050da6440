package exercisescreen;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import loseweight.loseweightapp.weightlossworkout.R;
import walking.workout.weightloss.exercise_main.ExerciseMain;

/**
 * Shares the finished workout, with its image, once Picasso has loaded the image.
 */
public class ImageLoadCallback implements Target {

    private final ExerciseMain activity;

    public ImageLoadCallback(ExerciseMain activity) {
        this.activity = activity;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        File file = new File(activity.getCacheDir(), "victory.png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.d("sharevictory", "error : " + e.getMessage());
            return;
        }
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/png");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.congrats) + " " + activity.getString(R.string.finish_todays_workout));
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(share, null));
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        Log.d("sharevictory", "image failed : " + e.getMessage());
    }

    @Override
    public void onPrepareLoad(Drawable placeHolder) {
    }
}
