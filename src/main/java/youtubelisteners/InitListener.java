package youtubelisteners;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;

import model.Exercise;
import walking.workout.weightloss.exercise_main.ExerciseMain;

/**
 * Hands the ready player to the session screen and cues the current exercise's video, if it has
 * one. Later exercises are cued as the session moves on.
 */
public class InitListener extends AbstractYouTubePlayerListener {

    private final ExerciseMain activity;

    public InitListener(ExerciseMain activity) {
        this.activity = activity;
    }

    @Override
    public void onReady(YouTubePlayer youTubePlayer) {
        activity.youTubePlayer = youTubePlayer;
        // Back from a widget that finished the session, the position is past the last exercise.
        if (activity.currentExercisePosition < activity.exercises.size()) {
            Exercise exercise = activity.exercises.get(activity.currentExercisePosition);
            if (exercise.videoUrl != null && !exercise.videoUrl.equals("null") && !exercise.videoUrl.equals("")) {
                activity.youTubePlayer.cueVideo(exercise.videoUrl, 0);
            }
        }
    }
}
