/*
 * Robolectric tests of the workout session screen, reached the way the app reaches it: through the
 * launcher's start button, via Sessions.fromLauncher. Time is driven two ways. Sessions.idle
 * advances the main looper so posted work runs, while Sessions.tick runs TimerTickTask directly in
 * place of the session's timer thread. Assertions read the activity's fields, its view texts, the
 * shadow of its TextToSpeech, the play/pause drawable and the values saved in "prefs.xml". Each
 * test builds its own activity, and only the locale test changes global state, restoring it in
 * finally.
 */
package walking.workout.weightloss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static walking.workout.weightloss.Sessions.text;
import static walking.workout.weightloss.Sessions.tick;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import loseweight.loseweightapp.weightlossworkout.R;
import walking.workout.weightloss.exercise_main.ExerciseMain;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    /**
     * Returns the resource id that the play/pause image's drawable was created from, so tests can
     * compare it with R.drawable ids instead of comparing drawables.
     */
    private static int icon(ExerciseMain activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.playPauseImageView)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Opens the same file the session saves its progress to, under the keys read below:
     * currentMinUp, currentSecUp, timeCount and currentExercisePosition.
     */
    private static SharedPreferences prefs(ExerciseMain activity) {
        return activity.getSharedPreferences("prefs.xml", Context.MODE_PRIVATE);
    }

    @Test
    public void launcherButtonOpensTheBundledWorkout() {
        Intent intent = Sessions.fromLauncher();
        assertEquals(ExerciseMain.class.getName(), intent.getComponent().getClassName());
        ExerciseMain activity = Robolectric.buildActivity(ExerciseMain.class, intent).setup().get();
        assertEquals("Jumping Jacks", text(activity, R.id.currentExerciseTextView));
        // The launcher intent yields a bundled list of four entries; the tests below walk through
        // them as Jumping Jacks, Break, Squats and Plank.
        assertEquals(4, activity.exercises.size());
    }

    @Test
    public void openMusicAsksForTheMusicApp() {
        ExerciseMain activity = Sessions.start(Sessions.fromLauncher());
        activity.findViewById(R.id.musicButton).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, intent.getAction());
        assertTrue(intent.getSelector().hasCategory(Intent.CATEGORY_APP_MUSIC));
    }

    @Test
    public void firstExerciseIsSpokenAndCountsDownAfterASecond() {
        ExerciseMain activity = Robolectric.buildActivity(ExerciseMain.class, Sessions.fromLauncher()).setup().get();
        // idle(0) runs only work that is already due, so nothing has been spoken yet; the first
        // exercise begins only after one more second.
        Sessions.idle(0);
        assertNull(shadowOf(activity.textToSpeech).getLastSpokenText());
        Sessions.idle(1);
        assertEquals("Jumping Jacks", shadowOf(activity.textToSpeech).getLastSpokenText());
        assertTrue(activity.isPlaying);
        assertEquals(R.drawable.ic_pause_black, icon(activity));
        // The count runs upward, so the display is 30 minus currentSecUp; for example,
        // currentSecUp 1 shows "29 s".
        assertEquals((30 - activity.currentSecUp) + " s", text(activity, R.id.exercise_time_textView));
    }

    @Test
    public void ticksCountCarryIntoMinutesAndAreSaved() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExerciseMain.class)
                .putExtra("exercises", "[{\"name\":\"Run\",\"duration\":90,\"videoUrl\":\"null\"}]");
        ExerciseMain activity = Sessions.start(intent);
        int spent = activity.currentSecUp;
        int count = activity.timeCount;
        // Tick until 60 seconds in total have passed; for example, spent 1 means 59 ticks. Second
        // 60 rolls over into minute 1, second 0, and timeCount grows by one per tick, hence count
        // + 60 - spent.
        tick(activity, 60 - spent);
        assertEquals(1, activity.currentMinUp);
        assertEquals(0, activity.currentSecUp);
        assertEquals(1, prefs(activity).getInt("currentMinUp", -1));
        assertEquals(0, prefs(activity).getInt("currentSecUp", -1));
        assertEquals(count + 60 - spent, prefs(activity).getInt("timeCount", -1));
        // 90 seconds minus the 60 already passed leaves "30 s".
        assertEquals("30 s", text(activity, R.id.exercise_time_textView));
    }

    @Test
    public void timedExerciseEndsByItselfAndTheNextStarts() {
        ExerciseMain activity = Sessions.start(Sessions.fromLauncher());
        // Stops one tick short: 29 seconds spent leaves "1 s". The 30th tick ends the exercise,
        // starts Break, speaks its name and saves position 1, while isPlaying stays true.
        tick(activity, 29 - activity.currentSecUp);
        assertEquals("Jumping Jacks", text(activity, R.id.currentExerciseTextView));
        assertEquals("1 s", text(activity, R.id.exercise_time_textView));
        tick(activity, 1);
        assertEquals("Break", text(activity, R.id.currentExerciseTextView));
        assertEquals("Break", shadowOf(activity.textToSpeech).getLastSpokenText());
        assertEquals(1, prefs(activity).getInt("currentExercisePosition", -1));
        assertTrue(activity.isPlaying);
    }

    @Test
    public void nextMovesOnAndAfterTheLastShowsVictory() {
        ExerciseMain activity = Sessions.start(Sessions.fromLauncher());
        View next = activity.findViewById(R.id.nextExerciseLayout);
        // Two clicks skip Jumping Jacks and Break. Squats is counted in repetitions, so it shows
        // "12 times", hides play/pause and runs no timer.
        next.performClick();
        next.performClick();
        assertEquals("Squats", text(activity, R.id.currentExerciseTextView));
        assertEquals("12 times", text(activity, R.id.exercise_time_textView));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.play_pause_layout).getVisibility());
        assertNull(activity.timer);
        next.performClick();
        assertEquals("Plank", text(activity, R.id.currentExerciseTextView));
        // On the last exercise the next button reads "Finish", and clicking it shows the victory
        // text and the bottom_finished layout.
        assertEquals("Finish", text(activity, R.id.nextButtonTextView));
        next.performClick();
        assertEquals("Congratulations!", text(activity, R.id.currentExerciseTextView));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_finished).getVisibility());
    }

    @Test
    public void pauseStopsTheCountAndPlayGoesOnFromThere() {
        ExerciseMain activity = Sessions.start(Sessions.fromLauncher());
        // Pausing after 3 ticks clears the timer and swaps the icon to play. Five seconds of
        // looper time then leave the saved second unchanged, and play resumes from that second,
        // with each tick adding one.
        tick(activity, 3);
        int spent = activity.currentSecUp;
        View playPause = activity.findViewById(R.id.play_pause_layout);
        playPause.performClick();
        assertFalse(activity.isPlaying);
        assertNull(activity.timer);
        assertEquals(R.drawable.ic_play_arrow, icon(activity));
        Sessions.idle(5);
        assertEquals(spent, prefs(activity).getInt("currentSecUp", -1));
        playPause.performClick();
        assertTrue(activity.isPlaying);
        assertEquals(R.drawable.ic_pause_black, icon(activity));
        assertEquals(spent, activity.currentSecUp);
        tick(activity, 1);
        assertEquals(spent + 1, activity.currentSecUp);
    }

    @Test
    public void speechTakesTheListedLocaleOfTheDeviceLanguageElseUsEnglish() {
        // The default locale is global to the JVM, so it is restored in finally to keep other
        // tests unaffected.
        Locale device = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMANY);
            ExerciseMain activity = Sessions.start(Sessions.fromLauncher());
            TextToSpeech.OnInitListener listener = shadowOf(activity.textToSpeech).getOnInitListener();
            // onInit is called directly to rerun the language choice under each default. A German
            // device gets Locale.GERMAN, which is language only, while Dutch falls back to
            // Locale.US.
            listener.onInit(TextToSpeech.SUCCESS);
            assertEquals(Locale.GERMAN, shadowOf(activity.textToSpeech).getCurrentLanguage());
            Locale.setDefault(new Locale("nl", "NL"));
            listener.onInit(TextToSpeech.SUCCESS);
            assertEquals(Locale.US, shadowOf(activity.textToSpeech).getCurrentLanguage());
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void tapOnTheTimeSwitchesBetweenTimeLeftAndTimeSpent() {
        ExerciseMain activity = Sessions.start(Sessions.fromLauncher());
        // With 5 seconds spent, the display shows 30 - 5 = "25 s" left. A click switches it to
        // time spent, "5 s", one tick makes that "6 s", and clicking back shows 30 - 6 = "24 s".
        tick(activity, 5 - activity.currentSecUp);
        View time = activity.findViewById(R.id.exercise_time_textView);
        assertEquals("25 s", text(activity, R.id.exercise_time_textView));
        time.performClick();
        assertEquals("5 s", text(activity, R.id.exercise_time_textView));
        tick(activity, 1);
        assertEquals("6 s", text(activity, R.id.exercise_time_textView));
        time.performClick();
        assertEquals("24 s", text(activity, R.id.exercise_time_textView));
    }
}
