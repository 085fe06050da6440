/*
 * Runs a guided workout session: the activity decodes a list of exercises from its launching
 * intent and shows them one at a time, with a video or a still image. Timed entries get a
 * countdown driven by a one-second Timer, and the others get a repetition count. Progress lives in
 * the "prefs.xml" shared preferences: position, elapsed minutes and seconds, tick count, and the
 * play, card and victory flags. onPause writes these keys before it raises the floating widget,
 * and onCreate and onResume read them back to restore the screen. The next, play/pause, back and
 * destroy paths each cancel the Timer and stop the foreground service before they move or reset
 * the stored position.
 */
package walking.workout.weightloss.exercise_main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;
import java.util.Timer;

import loseweight.loseweightapp.weightlossworkout.R;

import model.Exercise;

import tasks.TimerTickTask;
import tasks.TtsInitListener;

import exercisescreen.ExerciseListFragment;
import exercisescreen.ExitClickListener;
import exercisescreen.ImageLoadCallback;
import exercisescreen.OkClickListener;

import runnables.PostRunnable;

import util.ExerciseParser;

import youtubelisteners.InitListener;

import walking.workout.weightloss.ForegroundService;
import walking.workout.weightloss.SecondActivity;
import walking.workout.weightloss.card_overlay_activity.FloatingWidgetShowService;

public class ExerciseMain extends AppCompatActivity {

    /**
     * Read from the "loop" intent extra and passed on unchanged to the floating widget intent.
     */
    public int loop = 0;
    /**
     * Copy of the current exercise's duration. A positive value is a count of seconds; zero or a
     * negative value means a repetition count, shown as its absolute value.
     */
    public long exerciseDuration = 0;
    /**
     * Comes from the "imageUrl" extra. When it is non-empty it is stored under the same preference
     * key, loaded into youtubeImageView, and given to the widget and to Picasso.
     */
    public String imageUrl = "";
    /**
     * Parsed once in onCreate, which reads index 0 at once, so the list must hold at least one
     * exercise.
     */
    public List<Exercise> exercises = null;
    public String currentExerciseName = "";
    /**
     * Index into exercises, mirrored in the "currentExercisePosition" preference.
     * advanceToNextExercise increments the stored value, not this field.
     */
    public int currentExercisePosition = DEFAULT_POSITION;
    /**
     * Elapsed time of the running exercise, loaded from the "currentMinUp" and "currentSecUp"
     * preferences in startCountdown; showTime counts minutes times sixty plus seconds.
     */
    public int currentMinUp = 0;
    public int currentSecUp = 0;
    /**
     * Duration split into whole minutes and leftover seconds in startCountdown; for example, 95
     * gives 1 and 35.
     */
    public int totalMinutes = 0;
    public int totalSeconds = 0;
    public String pendingWorkoutName = "";
    public String pendingVideoUrl = "";
    /**
     * Loaded from the "timeCount" preference, default 1, and set back to 1 whenever the session
     * advances or resets.
     */
    public int timeCount = 1;
    /**
     * Set true by startExerciseService and false by stopExerciseService; callers check it before
     * stopping the service.
     */
    public boolean isServiceRunning = false;
    /**
     * Built in showFloatingWidget and stopped in onResume when the card flag shows the widget was
     * up.
     */
    public Intent floatingWidgetIntent;
    public static final int DEFAULT_POSITION = 0;
    public SharedPreferences prefs;
    public ImageView nextImageView, playPauseImageView, playPauseBackground, youtubeImageView;
    public TextView nextButtonTextView, currentExerciseTextView, exerciseTimeTextView, nowTextView;
    public LinearLayout nextExerciseLayout, bottomButtons, bottomFinished;
    public RelativeLayout playPauseLayout;
    /**
     * Starts null; every use in this class checks for null before it cues or plays a video.
     */
    public YouTubePlayer youTubePlayer = null;
    public ImageLoadCallback imageLoadCallback;
    public YouTubePlayerView youtubePlayerView;
    public TextToSpeech textToSpeech;
    public final String[] languageCodes = new String[]{
            "fr", "de", "es", "it", "pt", "id", "tr", "th", "ru", "ja"
    };
    public final Locale[] locales = new Locale[]{
            Locale.FRENCH, Locale.GERMAN,
            Locale.US, Locale.ITALIAN, Locale.US, Locale.US, Locale.US, Locale.US,
            Locale.UK, Locale.JAPANESE
    };

    /**
     * Cleared when the activity is created from the overlay page.
     */
    public boolean isInitialEntry = true;
    /**
     * A cancelled java.util.Timer cannot take new tasks, so startCountdown always builds a fresh
     * one rather than reusing it.
     */
    public Timer timer;
    /**
     * True while the countdown runs. It chooses between the pause and play icons and the branch
     * taken in PlayOrPause.
     */
    public boolean isPlaying = false;


    // Handles the positive button of the exit confirmation dialog
    public static void onExitConfirmed(ExerciseMain activity, boolean cameFromWidget, DialogInterface dialog) {
        // A public static entry point that lets a listener outside this class reach the private
        // exit routine.
        activity.exitBackoutActivity(cameFromWidget, dialog);
    }

    // Updates the exercise card UI based on exercise state
    public final void showCurrentTimer() {
        // Shows a timed exercise as paused, with its full duration. Only a NotFoundException is
        // caught, so an out-of-range position still throws to the caller.
        try{
            int duration = (int) exercises.get(currentExercisePosition).duration;
            playPauseLayout.setVisibility(View.VISIBLE);
            isPlaying = false;
            playPauseImageView.setImageResource(R.drawable.ic_play_arrow);
            String finalDuration = duration+"";
            // The duration goes in as text to the seconds format string, so 30 is shown through
            // that resource with "30" filled in.
            String shortHand = getResources().getString(R.string.seconds_short_hand , finalDuration);
            exerciseTimeTextView.setVisibility(View.VISIBLE);
            exerciseTimeTextView.setText(shortHand);

            // An exercise whose name contains the break_key string does not wait for the user: its
            // countdown starts at once and the icon switches to pause.
            if (exercises.get(currentExercisePosition).name.contains(getResources().getString(R.string.break_key))){
                startCountdown();
                isPlaying = true;
                playPauseImageView.setImageResource(R.drawable.ic_pause_black);
            }
        }
        catch (Resources.NotFoundException e){
            e.printStackTrace();
        }
    }

    /**
     * Called from ShareVictory after the victory flag is set; the callback receives this activity
     * along with the loaded image.
     */
    public final void loadThumbnail() {
        // Picasso holds its targets weakly, so the callback is kept here until the image has loaded.
        imageLoadCallback = new ImageLoadCallback(this);
        Picasso.get().load(imageUrl).noPlaceholder().into(imageLoadCallback);
    }

    public final void startExerciseService() {
        // The flag is set before the service is started, so stopExerciseService is attempted later
        // even if building the intent throws.
        try {
            isServiceRunning = true;
            Intent serviceIntent = new Intent(this, ForegroundService.class);
            // The name comes from the stored position rather than the field, so the preference
            // must already hold the new index; advanceToNextExercise writes it before the
            // countdown starts.
            serviceIntent.putExtra("walkingName", exercises.get(prefs.getInt("currentExercisePosition", DEFAULT_POSITION)).name);
            // ContextCompat chooses startForegroundService on newer platforms and plain
            // startService on older ones.
            ContextCompat.startForegroundService(this, serviceIntent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows the exercise list as a dialog fragment that is given this activity.
     */
    public void ShowListButton(View view){
        try{
            ExerciseListFragment dialog = new ExerciseListFragment(this);
            FragmentManager fm = getSupportFragmentManager();
            dialog.show(fm, dialog.getTag());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_main);
        // Every key this screen shares with its services sits in this one private preferences
        // file.
        prefs = getSharedPreferences("prefs.xml", Context.MODE_PRIVATE);
        // Cleared on every creation but a return from the widget, so a victory flag left from an
        // earlier session does not bring up the victory screen in onResume.
        if (!getIntent().getBooleanExtra("fromOverlayPage", false)) {
            // A return from the widget keeps the flag, so the overlay branch below can still show
            // the victory screen.
            prefs.edit().putBoolean("victory", false).apply();
        }

        currentExerciseTextView = findViewById(R.id.currentExerciseTextView);
        playPauseBackground = findViewById(R.id.play_pause_backGround);
        playPauseLayout = findViewById(R.id.play_pause_layout);
        exerciseTimeTextView = findViewById(R.id.exercise_time_textView);
        nextExerciseLayout = findViewById(R.id.nextExerciseLayout);
        youtubePlayerView = findViewById(R.id.youtube_player_view);
        youtubeImageView = findViewById(R.id.youtubeImageView);
        bottomButtons = findViewById(R.id.bottom_buttons);
        bottomFinished = findViewById(R.id.bottom_finished);
        nowTextView = findViewById(R.id.nowTextView);
        // Registering the player view as a lifecycle observer lets it follow this activity's pause
        // and destroy events.
        getLifecycle().addObserver(youtubePlayerView);
        nextImageView = findViewById(R.id.nextImageView);
        nextButtonTextView = findViewById(R.id.nextButtonTextView);
        playPauseImageView = findViewById(R.id.playPauseImageView);

        loop = getIntent().getIntExtra("loop", 0);
        exercises = ExerciseParser.fromJson(getIntent().getStringExtra("exercises"));
        imageUrl = getIntent().getStringExtra("imageUrl");
        // Shows the first name straight away; the branches below may replace it with a restored
        // position.
        currentExerciseTextView.setText(exercises.get(0).name);

        // Init TTS
        timer = new Timer();
        // The TTS engine is bound to the application context and shut down in onDestroy.
        textToSpeech = new TextToSpeech(this.getApplicationContext(), new TtsInitListener(this));

        // The overlay prompt is considered on only the first three creations. The counter goes 0
        // to 1, 1 to 2, then 2 to 3, and from then on the check fails.
        int permissionCount = prefs.getInt("overlayPermission",0);
        if (permissionCount<3) {
            try {
                permissionCount = prefs.getInt("overlayPermission", 0);
                permissionCount++;
                prefs.edit().putInt("overlayPermission", permissionCount).apply();
            }catch (Exception e){
                e.printStackTrace();
            }
            // The dialog appears only while the draw-over-apps permission is missing, so users who
            // already granted it never see it.
            if (!Settings.canDrawOverlays(this)) {
                try {
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setTitle(getResources().getString(R.string.overlay_permission_request));
                    alertDialog.setMessage(getResources().getString(R.string.overay_permission_message));
                    alertDialog.setCancelable(false);
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok), new OkClickListener(this, 0));
                    alertDialog.show();
                }catch (Resources.NotFoundException e){
                    e.printStackTrace();
                }
            }
        }

        try {
            // Both a null and an empty URL skip the image load and leave the stored "imageUrl"
            // unchanged.
            if (imageUrl != null && !imageUrl.equals("")) {
                prefs.edit().putString("imageUrl",imageUrl).apply();
                Glide.with(this).load(imageUrl).into(youtubeImageView);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // The return path from the overlay. A finished session shows the victory screen first;
        // otherwise, if the card was showing, the stored position and play state are restored.
        if (getIntent().getBooleanExtra("fromOverlayPage",false)) {
            try {
                isInitialEntry = false;
                // Clears the stored copy of the flag; the intent extra itself is still read again
                // in onCreate and onPause paths.
                prefs.edit().putBoolean("fromOverlayPage", false).apply();
                if (prefs.getBoolean("victory", false)) {
                    prefs.edit().putBoolean("cardIsShown", false).apply();
                    showVictoryScreen();
                } else if (prefs.getBoolean("cardIsShown", false)) {
                    prefs.edit().putBoolean("cardIsShown", false).apply();

                    // The stored position can equal the list size after the last exercise. For
                    // example, with five exercises a stored 5 only relabels the button to finish
                    // and restores nothing else.
                    currentExercisePosition = prefs.getInt("currentExercisePosition", DEFAULT_POSITION);

                    int lastExercisePosition = exercises.size() - 1;
                    if (currentExercisePosition > lastExercisePosition) {
                        nextButtonTextView.setText(R.string.finish);
                    } else {
                        currentExerciseName = (exercises.get(currentExercisePosition)).name;
                        currentExerciseTextView.setText(currentExerciseName);
                        // "isPlayingService" is written in onPause and PlayOrPause. When it is
                        // true the countdown resumes from the stored elapsed time; when it is
                        // false the paused timer or the repetition count is shown.
                        boolean isExercisePlaying = prefs.getBoolean("isPlayingService", false);
                        if (isExercisePlaying) {
                            playPauseLayout.setVisibility(View.VISIBLE);
                            playPauseImageView.setImageResource(R.drawable.ic_pause_black);
                            isPlaying = true;
                            startCountdown();
                        }else if (exercises.get(currentExercisePosition).duration > 0) {
                            showCurrentTimer();
                        } else {
                            showRepetitionCount();
                        }

                        // The string "null" is treated like a missing URL, since a serialised null
                        // can come back as text.
                        if (exercises.get(currentExercisePosition).videoUrl != null && !exercises.get(currentExercisePosition).videoUrl.equals("null")) {
                            Log.d("exercisevideo", "first");
                            youtubePlayerView.setVisibility(View.VISIBLE);
                            youtubeImageView.setVisibility(View.GONE);
                            if (youTubePlayer != null) {
                                youTubePlayer.cueVideo(" N_s9em1xTqU", 0);
                                youTubePlayer.play();
                            }
                        } else {
                            Log.d("exercisevideo", "second");
                            youtubeImageView.setVisibility(View.VISIBLE);
                            youtubePlayerView.setVisibility(View.GONE);
                            if (youTubePlayer != null) {
                                youTubePlayer.play();
                            }
                        }
                    }
                }
            }catch (Exception e){
                // On any failure while restoring, the stored progress returns to the same
                // fresh-start values as the else branch, so the next steps begin at the first
                // exercise.
                prefs.edit().putBoolean("cardIsShown", false).apply();
                prefs.edit().putInt("currentExercisePosition", DEFAULT_POSITION).apply();
                prefs.edit().putBoolean("changeTime", true).apply();
                prefs.edit().putBoolean("bottomSheetChange", false).apply();
                prefs.edit().putInt("currentSecUp", 0).apply();
                prefs.edit().putInt("currentMinUp", 0).apply();
                prefs.edit().putInt("timeCount", 1).apply();
                currentExercisePosition = DEFAULT_POSITION;
                e.printStackTrace();
            }
        } else {
            // A fresh start. The card flag is cleared, position and elapsed time are zeroed, and
            // "changeTime" is set true, so showTime begins by showing time left.
            prefs.edit().putBoolean("cardIsShown", false).apply();
            prefs.edit().putInt("currentExercisePosition", DEFAULT_POSITION).apply();
            prefs.edit().putBoolean("changeTime", true).apply();
            prefs.edit().putBoolean("bottomSheetChange", false).apply();
            prefs.edit().putInt("currentSecUp", 0).apply();
            prefs.edit().putInt("currentMinUp", 0).apply();
            prefs.edit().putInt("timeCount", 1).apply();
            currentExercisePosition = DEFAULT_POSITION;
            // The player view is shown only when the first exercise has a video; otherwise the
            // layout's default views stay as they are.
            if (exercises.get(currentExercisePosition).videoUrl != null && !exercises.get(currentExercisePosition).videoUrl.equals("null")) {
                youtubePlayerView.setVisibility(View.VISIBLE);
                youtubeImageView.setVisibility(View.GONE);
            }
        }

        try {
            // Covers a one-exercise list and a restored last position; for example, with three
            // exercises, positions 2 and up show finish.
            if (currentExercisePosition >= exercises.size() - 1) {
                // Last
                nextButtonTextView.setText(R.string.finish);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            // Runs after both branches so the label and duration match the final position. An
            // out-of-range index is caught here and only printed.
            currentExerciseName = (exercises.get(currentExercisePosition)).name;
            exerciseDuration = exercises.get(currentExercisePosition).duration;
            currentExerciseTextView.setText(currentExerciseName);
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            youtubePlayerView.addYouTubePlayerListener(new InitListener(this));
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            // "isPlaying" marks the session as active; onPause checks it before recording state
            // and raising the widget.
            prefs.edit().putBoolean("isPlaying", true).apply();
            // A Handler made without a looper uses the current thread's looper, here the main
            // thread, so the runnable runs on the UI thread about one second after creation.
            new Handler().postDelayed(new PostRunnable(this),1000);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public final void onResume() {
        try {
            // The card flag is set only when showFloatingWidget actually started the widget, so
            // only a real return from the widget stops it and reloads the state.
            boolean cardIsShown = prefs.getBoolean("cardIsShown", false);
            if (cardIsShown) {
                prefs.edit().putBoolean("cardIsShown", false).apply();
                stopService(floatingWidgetIntent);

                currentExercisePosition = prefs.getInt("currentExercisePosition", DEFAULT_POSITION);
                boolean isExercisePlaying = prefs.getBoolean("isPlayingService", false);
                Log.d("playingthids", " resume : " + isExercisePlaying + "," + exercises.get(currentExercisePosition).name);
                int lastExercisePosition = exercises.size() - 1;
                // At or past the last index the next controls are hidden, as there is nothing to
                // advance to.
                if (currentExercisePosition >= lastExercisePosition) {
                    nextImageView.setVisibility(View.INVISIBLE);
                    nextExerciseLayout.setVisibility(View.INVISIBLE);
                }

                // The icon is reset to play first; the playing branch below puts it back to pause
                // when the countdown resumes.
                if (isPlaying) {
                    isPlaying = false;
                    playPauseImageView.setImageResource(R.drawable.ic_play_arrow);
                }

                // A negative duration marks a repetition exercise, so the count is shown instead
                // of a timer.
                if ((exercises.get(currentExercisePosition)).duration < 0) {
                    showRepetitionCount();
                }

                // startCountdown reads the elapsed minutes and seconds from preferences, so the
                // countdown picks up where the widget left it.
                if (isExercisePlaying) {
                    playPauseLayout.setVisibility(View.VISIBLE);
                    playPauseImageView.setImageResource(R.drawable.ic_pause_black);
                    isPlaying = true;
                    startCountdown();
                }

                currentExerciseName = (exercises.get(currentExercisePosition)).name;
                currentExerciseTextView.setText(currentExerciseName);
                // Marks the session active again so the next onPause raises the widget.
                prefs.edit().putBoolean("isPlaying", true).apply();
            }

            // Checked on every resume, so a victory set by ShareVictory or while away shows the
            // finished screen.
            boolean isFinished = prefs.getBoolean("victory", false);
            if (isFinished) {
                showVictoryScreen();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onResume();
    }

    public final void startExerciseTimer() {
        // Called after each advance to start the new exercise.
        try {
            if (exercises.get(currentExercisePosition) != null) {
                Log.d("efhisdhfah ", exercises.get(currentExercisePosition).name + ", " + exercises.get(currentExercisePosition).videoUrl);
                int duration = (int) exercises.get(currentExercisePosition).duration;
                // Only a positive duration starts a countdown; zero falls through to the count
                // branch and shows "0 times".
                if ((exercises.get(currentExercisePosition)).duration > 0) {
                    playPauseLayout.setVisibility(View.VISIBLE);
                    String finalDuration = duration + "";
                    String shortHand = getResources().getString(R.string.seconds_short_hand, finalDuration);
                    exerciseTimeTextView.setVisibility(View.VISIBLE);
                    exerciseTimeTextView.setText(shortHand);

                    String textToSpeak = exercises.get(prefs.getInt("currentExercisePosition", DEFAULT_POSITION)).name;
                    // QUEUE_ADD places the exercise name after any speech still playing rather
                    // than cutting it off.
                    textToSpeech.speak(textToSpeak, TextToSpeech.QUEUE_ADD, null, "exercise_start");
                    startCountdown();
                    isPlaying = true;
                    playPauseImageView.setImageResource(R.drawable.ic_pause_black);
                } else {
                    playPauseLayout.setVisibility(View.INVISIBLE);
                    // For example, a duration of -15 becomes the text "15 times".
                    if(duration<0)
                        duration = duration * -1;
                    String finalDuration = duration + " times";
                    exerciseTimeTextView.setVisibility(View.VISIBLE);
                    exerciseTimeTextView.setText(finalDuration);
                }
            }
        }catch (Resources.NotFoundException e){
            e.printStackTrace();
        }
    }

    // Starts countdown timer for current exercise duration
    public final void startCountdown() {
        // Reads the elapsed time from preferences, so a resumed exercise continues instead of
        // restarting. The old timer is cancelled before a new one is made, so only one tick task
        // runs at a time.
        try {
            exerciseDuration = exercises.get(currentExercisePosition).duration;
            timeCount = prefs.getInt("timeCount", 1);
            totalMinutes = (int) exerciseDuration / 60;
            totalSeconds = (int) exerciseDuration % 60;
            currentMinUp = prefs.getInt("currentMinUp", 0);
            currentSecUp = prefs.getInt("currentSecUp", 0);

            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            startExerciseService();
            // A fixed-rate schedule with no delay runs the first tick at once and then one each
            // second on the Timer's own background thread.
            timer.scheduleAtFixedRate(new TimerTickTask(this,1), 0, 1000);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // Advances to next exercise in workout sequence
    public final void advanceToNextExercise() {
        // Stops the current countdown and service, zeroes the stored elapsed time and tick count,
        // then moves the stored position on by one; for example, a stored 2 becomes 3.
        try{
            if (this.timer != null) {
                this.timer.cancel();
            }
            if (isServiceRunning) {
                stopExerciseService();
            }

            isPlaying = false;
            playPauseImageView.setImageResource(R.drawable.ic_play_arrow);
            prefs.edit().putInt("currentSecUp", 0).apply();
            prefs.edit().putInt("currentMinUp", 0).apply();
            prefs.edit().putInt("timeCount", 1).apply();
            timeCount = prefs.getInt("timeCount", 1);
            // The increment is based on the stored index, so the preference and the field agree
            // before startExerciseTimer reads the name from the preference.
            currentExercisePosition = prefs.getInt("currentExercisePosition", DEFAULT_POSITION);
            prefs.edit().putInt("currentExercisePosition", ++currentExercisePosition).apply();
            // Unlike the checks in onCreate, an empty URL also counts as no video here.
            if (exercises.get(currentExercisePosition).videoUrl != null && !exercises.get(currentExercisePosition).videoUrl.equals("null") && !exercises.get(currentExercisePosition).videoUrl.equals("")) {
                Log.d("exercisevideo", "first");
                youtubePlayerView.setVisibility(View.VISIBLE);
                youtubeImageView.setVisibility(View.GONE);
                if (youTubePlayer != null) {
                    youTubePlayer.cueVideo(exercises.get(currentExercisePosition).videoUrl, 0);
                    youTubePlayer.play();
                }
            } else {
                Log.d("exercisevideo", "second");
                youtubeImageView.setVisibility(View.VISIBLE);
                youtubePlayerView.setVisibility(View.GONE);
                if (youTubePlayer != null) {
                    youTubePlayer.play();
                }
            }
            // When the new index is the last one, the button becomes finish; before that, the next
            // controls are shown and enabled again.
            if (currentExercisePosition >= exercises.size() - 1) {
                nextButtonTextView.setText(R.string.finish);
            } else {
                nextButtonTextView.setText(R.string.next);
                nextImageView.setVisibility(View.VISIBLE);
                nextExerciseLayout.setVisibility(View.VISIBLE);
                nextExerciseLayout.setEnabled(true);
            }
            currentExerciseName = (exercises.get(currentExercisePosition)).name;
            exerciseDuration = exercises.get(currentExercisePosition).duration;
            currentExerciseTextView.setText(currentExerciseName);

            // The timer is nulled before startExerciseTimer; only a timed exercise creates a new
            // one there.
            if (this.timer != null) {
                this.timer.cancel();
                this.timer = null;
            }
            startExerciseTimer();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Repetition exercises have no countdown, so the play/pause control is hidden. For example,
     * -10 is shown as "10" followed by the times resource.
     */
    public final void showRepetitionCount() {
        try {
            int duration = (int) exercises.get(currentExercisePosition).duration;
            playPauseLayout.setVisibility(View.INVISIBLE);
            if(duration<0)
                duration *= -1;
            String finalDuration = duration + " " + getResources().getString(R.string.times);
            exerciseTimeTextView.setVisibility(View.VISIBLE);
            exerciseTimeTextView.setText(finalDuration);
        }catch (Resources.NotFoundException e){
            e.printStackTrace();
        }
    }

    /**
     * Packs the serialised exercises, loop, image URL and stored position into the widget intent.
     */
    public final void showFloatingWidget() {
        try {
            floatingWidgetIntent = new Intent(this, FloatingWidgetShowService.class);
            floatingWidgetIntent.putExtra("exercises", ExerciseParser.toJson(exercises));
            floatingWidgetIntent.putExtra("loop", loop);
            floatingWidgetIntent.putExtra("imageUrl", imageUrl);
            floatingWidgetIntent.putExtra("currentExercisePosition", prefs.getInt("currentExercisePosition", DEFAULT_POSITION));
            // The widget starts, and the card flag is set, only when overlay permission is held;
            // without it, leaving the screen shows nothing.
            if (Settings.canDrawOverlays(this)) {
                prefs.edit().putBoolean("cardIsShown", true).apply();
                startService(floatingWidgetIntent);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public final void stopExerciseService() {
        try {
            // The flag is cleared before stopService so later callers do not try to stop the
            // service again.
            isServiceRunning = false;
            Intent serviceIntent = new Intent(this, ForegroundService.class);
            stopService(serviceIntent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void ExitExercise(View view){
        // Sends the exit button through the same confirmation dialog as the system back key.
        onBackPressed();
    }
    public void NextExercise(View view){
        try {

            // The timer is cancelled only while playing; at the last index the victory screen is
            // shown instead of advancing.
            if (isPlaying && this.timer != null) {
                this.timer.cancel();
            }
            if (isServiceRunning) {
                stopExerciseService();
            }

            int lastExercisePosition = exercises.size() - 1;
            if (currentExercisePosition >= lastExercisePosition) {
                showVictoryScreen();
            } else {
                advanceToNextExercise();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public void OpenMusic(View view){
        try {
            // A main selector intent opens whichever app fills the music category; if none does,
            // the exception is caught and only printed.
            Intent parentIntent = Intent.makeMainSelectorActivity(
                    Intent.ACTION_MAIN,
                    Intent.CATEGORY_APP_MUSIC
            );
            startActivity(parentIntent);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    // Toggles play/pause state of current exercise
    public void PlayOrPause(View view) {
        try{
            // Pausing writes "isPlayingService" false and leaves the stored elapsed time
            // untouched, so the next startCountdown resumes from it.
            if (isPlaying) {
                prefs.edit().putBoolean("isPlayingService", false).apply();
                isPlaying = false;
                playPauseImageView.setImageResource(R.drawable.ic_play_arrow);
                if (isServiceRunning) {
                    stopExerciseService();
                }
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            } else {
                // Starting again sets the stored flag first, so a pause right after still records
                // the right state.
                prefs.edit().putBoolean("isPlayingService", true).apply();
                startCountdown();
                isPlaying = true;
                playPauseImageView.setImageResource(R.drawable.ic_pause_black);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public void ShareVictory(View view){
        try {
            // Ends the session for onPause and sets the victory flag that onResume checks.
            prefs.edit().putBoolean("isPlaying", false).apply();
            prefs.edit().putBoolean("victory", true).apply();
            loadThumbnail();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void changeTimeType(View view)
    {
        // Flips between time left (true, the default) and time spent; only timed exercises redraw
        // at once.
        prefs.edit().putBoolean("changeTime", !prefs.getBoolean("changeTime", true)).apply();
        if (exerciseDuration > 0) {
            showTime();
        }
    }

    // Shows the time left while "changeTime" is true and the time spent while it is false.
    public final void showTime() {
        // For example, a 60-second exercise with 0 minutes and 25 seconds spent shows 35 while the
        // flag is true and 25 while it is false.
        int spent = currentMinUp * 60 + currentSecUp;
        int shown = prefs.getBoolean("changeTime", true) ? (int) exerciseDuration - spent : spent;
        exerciseTimeTextView.setText(getResources().getString(R.string.seconds_short_hand, shown + ""));
    }
    @Override
    public final void onBackPressed() {
        try {
            // The "fromwidget" extra decides where a confirmed exit goes.
            boolean cameFromWidget = getIntent().getBooleanExtra("fromwidget", false);
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle(getResources().getString(R.string.sure_you_want_to_exit_current_session));
            // Not cancelable, so the dialog closes only through yes or no; no just dismisses it.
            alertDialog.setCancelable(false);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.yes), new ExitClickListener(this,cameFromWidget));
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }catch (Resources.NotFoundException e){
            e.printStackTrace();
        }
    }

    @Override
    public final void onDestroy() {
        try {
            // Resets the stored progress and stops the timer and service before the TTS engine and
            // the player are released.
            resetWorkoutState();
            textToSpeech.shutdown();
            youtubePlayerView.release();
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }
    @Override
    public final void onPause() {
        try {
            // Runs only for an active session, so after victory or exit leaving the screen raises
            // no widget.
            if (prefs.getBoolean("isPlaying", false)) {
                if (timer != null) {
                    timer.cancel();
                }
                if (isServiceRunning) {
                    stopExerciseService();
                }

                // Records whether the countdown was running, so the widget and a later onResume
                // continue it or show it paused.
                prefs.edit().putBoolean("isPlayingService", isPlaying).apply();

                playPauseImageView.setImageResource(R.drawable.ic_play_arrow);

                Log.d("nexttts", " position : " + currentExercisePosition);

                // Raises the widget last, so it gets the stored position as it stands after the
                // pause.
                showFloatingWidget();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onPause();
    }

    public final void showVictoryScreen() {
        try {
            // Marking the session inactive keeps onPause from raising the widget over the finished
            // screen.
            prefs.edit().putBoolean("isPlaying", false).apply();
            playPauseBackground.setVisibility(View.INVISIBLE);
            youtubePlayerView.setVisibility(View.GONE);
            // The player is released here, so it cannot play again without a new view.
            youtubePlayerView.release();
            youtubeImageView.setVisibility(View.VISIBLE);
            bottomButtons.setVisibility(View.INVISIBLE);
            bottomFinished.setVisibility(View.VISIBLE);
            nowTextView.setVisibility(View.INVISIBLE);
            currentExerciseTextView.setText(getResources().getString(R.string.congrats));
            exerciseTimeTextView.setText(getResources().getString(R.string.finish_todays_workout));
            exerciseTimeTextView.setEnabled(false);
            playPauseImageView.setVisibility(View.INVISIBLE);
        }catch (Resources.NotFoundException e){
            e.printStackTrace();
        }
    }

    private void exitBackoutActivity(boolean cameFromWidget, DialogInterface dialog){

        // The dialog is dismissed first so it does not stay on a finishing window.
        dialog.dismiss();
        try {
            // For an active session, both the service and the timer are stopped; otherwise only
            // the service is, if it is running. The catch blocks still stop the service when
            // either path throws.
            if (prefs.getBoolean("isPlaying", false)) {
                if (isServiceRunning) {
                    stopExerciseService();
                }
                try {
                    if (timer != null) {
                        timer.cancel();
                        timer.purge();
                        timer = null;
                    }
                }catch (Exception ee){
                    Log.d("stopingservice","error cancel : "+ee.getMessage());
                    ee.printStackTrace();
                }
            } else if (isServiceRunning) {
                stopExerciseService();
            }
        }catch (NullPointerException e){
            Log.d("stopingservice","null error : "+e.getMessage());
            if (isServiceRunning) {
                stopExerciseService();
            }
        }
        catch (Exception e) {
            Log.d("stopingservice","error : "+e.getMessage());
            if (isServiceRunning) {
                stopExerciseService();
            }
            e.printStackTrace();
        }

        // Zeroes the stored progress and marks the session inactive, so the next entry starts at
        // the first exercise.
        prefs.edit().putInt("currentExercisePosition", DEFAULT_POSITION).apply();
        prefs.edit().putInt("currentSecUp", 0).apply();
        prefs.edit().putInt("currentMinUp", 0).apply();
        prefs.edit().putInt("timeCount", 1).apply();
        prefs.edit().putBoolean("isPlaying", false).apply();

        // A session opened from the widget returns to SecondActivity and finishes this one.
        // Otherwise the superclass back handling runs directly, which skips this class's override
        // and so does not show the dialog again.
        if(cameFromWidget) {
            startActivity(new Intent(this,SecondActivity.class));
            finish();
        }
        else super.onBackPressed();
    }

    /**
     * Zeroes the same progress keys as a confirmed exit but leaves the victory and card flags
     * unchanged.
     */
    public final void resetWorkoutState() {
        try{
            prefs.edit().putInt("currentExercisePosition", DEFAULT_POSITION).apply();
            prefs.edit().putInt("currentSecUp", 0).apply();
            prefs.edit().putInt("currentMinUp", 0).apply();
            prefs.edit().putInt("timeCount", 1).apply();
            prefs.edit().putBoolean("isPlaying", false).apply();

            // The timer is cancelled but left non-null here; startCountdown always replaces it
            // before scheduling again.
            if (timer != null) {
                timer.cancel();
            }
            if (isServiceRunning) {
                stopExerciseService();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
