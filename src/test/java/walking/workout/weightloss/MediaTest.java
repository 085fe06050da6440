package walking.workout.weightloss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import loseweight.loseweightapp.weightlossworkout.R;
import walking.workout.weightloss.exercise_main.ExerciseMain;
import youtubelisteners.InitListener;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    /** Waits, a bounded while, for work that other threads hand to the main thread. */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            System.gc();
            Sessions.idle(1);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void exerciseWithAVideoShowsThePlayerAndOneWithoutShowsTheWorkoutImage() throws InterruptedException {
        ExerciseMain activity = Sessions.start(Sessions.fromLauncher());
        View player = activity.findViewById(R.id.youtube_player_view);
        ImageView image = activity.findViewById(R.id.youtubeImageView);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(View.GONE, image.getVisibility());
        activity.findViewById(R.id.nextExerciseLayout).performClick();
        assertEquals(View.GONE, player.getVisibility());
        assertEquals(View.VISIBLE, image.getVisibility());
        await(() -> image.getDrawable() != null);
    }

    @Test
    public void readyPlayerCuesTheCurrentExercisesVideo() {
        ExerciseMain activity = Sessions.start(Sessions.fromLauncher());
        List<String> calls = new ArrayList<>();
        YouTubePlayer player = (YouTubePlayer) Proxy.newProxyInstance(YouTubePlayer.class.getClassLoader(),
                new Class<?>[]{YouTubePlayer.class}, (proxy, method, args) -> {
                    calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return method.getReturnType() == boolean.class ? false : null;
                });
        new InitListener(activity).onReady(player);
        assertEquals(List.of("cueVideo[2W4ZNSwoW_4, 0.0]"), calls);
        activity.findViewById(R.id.nextExerciseLayout).performClick();
        assertEquals(List.of("cueVideo[2W4ZNSwoW_4, 0.0]", "play"), calls);
    }

    @Test
    public void shareOnTheVictoryScreenOpensAChooserWithTheWorkoutImage() throws InterruptedException {
        Robolectric.setupContentProvider(PicassoProvider.class);
        ExerciseMain activity = Sessions.start(Sessions.fromLauncher());
        for (int i = 0; i < 4; i++) {
            activity.findViewById(R.id.nextExerciseLayout).performClick();
        }
        activity.findViewById(R.id.shareButton).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Congratulations! You finished today's workout", share.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(activity.getPackageName() + ".fileprovider", image.getAuthority());
        assertTrue(new File(activity.getCacheDir(), image.getLastPathSegment()).length() > 0);
    }
}
