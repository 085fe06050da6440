package tasks;

import android.speech.tts.TextToSpeech;

import java.util.Locale;

import walking.workout.weightloss.exercise_main.ExerciseMain;

/**
 * Speaks in the locale listed for the device's language, and in US English for any other.
 */
public class TtsInitListener implements TextToSpeech.OnInitListener {

    private final ExerciseMain activity;

    public TtsInitListener(ExerciseMain activity) {
        this.activity = activity;
    }

    @Override
    public void onInit(int status) {
        if (status != TextToSpeech.SUCCESS) {
            return;
        }
        Locale locale = Locale.US;
        String language = Locale.getDefault().getLanguage();
        for (int i = 0; i < activity.languageCodes.length; i++) {
            if (activity.languageCodes[i].equals(language)) {
                locale = activity.locales[i];
            }
        }
        activity.textToSpeech.setLanguage(locale);
    }
}
