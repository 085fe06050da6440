package youtubeplayer;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;

/**
 * The session screen's handle on the ready YouTube player.
 */
public class YouTubePlayerHandle {

    private final YouTubePlayer player;

    public YouTubePlayerHandle(YouTubePlayer player) {
        this.player = player;
    }

    public void cueVideo(String videoId, float startSeconds) {
        player.cueVideo(videoId, startSeconds);
    }

    public void play() {
        player.play();
    }
}
