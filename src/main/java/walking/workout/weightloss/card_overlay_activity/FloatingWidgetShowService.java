package walking.workout.weightloss.card_overlay_activity;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.List;

import loseweight.loseweightapp.weightlossworkout.R;
import model.Exercise;
import util.ExerciseParser;
import walking.workout.weightloss.exercise_main.ExerciseMain;

/**
 * A card over other apps while the session screen is away. It shows the current exercise and, while
 * "isPlayingService" is set, counts a timed exercise on from the progress saved in prefs, moving to
 * the next exercise when its time is up. A tap brings the session screen back.
 */
public class FloatingWidgetShowService extends Service {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private SharedPreferences prefs;
    private List<Exercise> exercises;
    private int position;
    private View card;
    private TextView exerciseTextView, timeTextView;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        prefs = getSharedPreferences("prefs.xml", MODE_PRIVATE);
        exercises = ExerciseParser.fromJson(intent.getStringExtra("exercises"));
        position = intent.getIntExtra("currentExercisePosition", ExerciseMain.DEFAULT_POSITION);

        card = LayoutInflater.from(this).inflate(R.layout.floating_widget, null);
        exerciseTextView = card.findViewById(R.id.widgetExerciseTextView);
        timeTextView = card.findViewById(R.id.widgetTimeTextView);
        card.setOnClickListener(view -> {
            Intent open = new Intent(this, ExerciseMain.class);
            open.putExtra("exercises", intent.getStringExtra("exercises"));
            open.putExtra("loop", intent.getIntExtra("loop", 0));
            open.putExtra("imageUrl", intent.getStringExtra("imageUrl"));
            open.putExtra("fromOverlayPage", true);
            open.putExtra("fromwidget", true);
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(open);
            stopSelf();
        });
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        getSystemService(WindowManager.class).addView(card, params);

        show();
        handler.postDelayed(tick, 1000);
        return START_NOT_STICKY;
    }

    private void tick() {
        Exercise exercise = exercises.get(position);
        if (prefs.getBoolean("isPlayingService", false) && exercise.duration > 0) {
            int secUp = prefs.getInt("currentSecUp", 0) + 1;
            int minUp = prefs.getInt("currentMinUp", 0) + secUp / 60;
            secUp %= 60;
            int timeCount = prefs.getInt("timeCount", 1) + 1;
            SharedPreferences.Editor editor = prefs.edit();
            if (minUp * 60 + secUp >= exercise.duration) {
                // The next exercise starts from zero; only a timed one goes on counting.
                position++;
                minUp = 0;
                secUp = 0;
                timeCount = 1;
                editor.putInt("currentExercisePosition", position);
                editor.putBoolean("isPlayingService", position < exercises.size() && exercises.get(position).duration > 0);
                // Past the last exercise the session is won; the screen shows it when the card brings it back.
                editor.putBoolean("victory", position >= exercises.size());
            }
            editor.putInt("currentMinUp", minUp).putInt("currentSecUp", secUp).putInt("timeCount", timeCount).apply();
            show();
        }
        if (position < exercises.size()) {
            handler.postDelayed(tick, 1000);
        }
    }

    private void show() {
        if (position >= exercises.size()) {
            exerciseTextView.setText(R.string.finish);
            timeTextView.setText("");
            return;
        }
        Exercise exercise = exercises.get(position);
        exerciseTextView.setText(exercise.name);
        if (exercise.duration > 0) {
            int spent = prefs.getInt("currentMinUp", 0) * 60 + prefs.getInt("currentSecUp", 0);
            int shown = prefs.getBoolean("changeTime", true) ? (int) exercise.duration - spent : spent;
            timeTextView.setText(getString(R.string.seconds_short_hand, shown + ""));
        } else {
            timeTextView.setText(Math.abs(exercise.duration) + " " + getString(R.string.times));
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(tick);
        if (card != null) {
            getSystemService(WindowManager.class).removeView(card);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
