package walking.workout.weightloss;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Scanner;

import loseweight.loseweightapp.weightlossworkout.R;
import walking.workout.weightloss.exercise_main.ExerciseMain;

/**
 * The app's home: starts the workout that ships with the app.
 */
public class SecondActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);
    }

    public void StartWorkout(View view) {
        Intent intent = new Intent(this, ExerciseMain.class);
        intent.putExtra("exercises", new Scanner(getResources().openRawResource(R.raw.workout)).useDelimiter("\\A").next());
        intent.putExtra("imageUrl", "android.resource://" + getPackageName() + "/" + R.drawable.workout_image);
        startActivity(intent);
    }
}
