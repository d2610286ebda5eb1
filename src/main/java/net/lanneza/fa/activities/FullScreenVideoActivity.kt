/*
 * Plays one YouTube video full screen and reports where it stopped. The start second arrives as an
 * extra, and the player listener keeps the latest second in videoTimeLine. finish returns that
 * second under the same key it came in with.
 */
package net.lanneza.fa.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import net.lanneza.fa.App
import net.lanneza.fa.R

// Plays the video id in full_screen_video_id from the second in full_screen_video_time_line and,
// when left, hands the second it reached back to the caller.
class FullScreenVideoActivity : AppCompatActivity() {

    /**
     * If the caller sent no start second, playback begins at 0.
     */
    private var videoTimeLine = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(App.themeId())
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_screen_video)
        val videoId = intent.getStringExtra("full_screen_video_id")!!
        videoTimeLine = intent.getFloatExtra("full_screen_video_time_line", 0f)
        val youTubePlayerView = findViewById<YouTubePlayerView>(R.id.full_screen_player)
        // Registering the view as an observer lets the player follow this activity's lifecycle.
        lifecycle.addObserver(youTubePlayerView)
        youTubePlayerView.addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
            override fun onReady(youTubePlayer: YouTubePlayer) {
                youTubePlayer.loadVideo(videoId, videoTimeLine)
            }

            override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {
                // If no update arrives before finish, the start second is handed back unchanged.
                videoTimeLine = second
            }
        })
    }

    override fun finish() {
        // The result is set here rather than later so that it is in place before the activity
        // closes, whether it is left by back or by a finish call.
        setResult(RESULT_OK, Intent().putExtra("full_screen_video_time_line", videoTimeLine))
        super.finish()
    }
}
