/*
 * Drives the detail screen's players under Robolectric. The YouTube view is brought to ready by
 * calling its JavaScript bridge directly, and each command is read back as the last javascript:
 * URL its WebView loaded. Tests cover the video handing off to full screen and back, the podcast's
 * play, pause, seek, buffering and restart, a podcast that fails to load, the article image host
 * and YouTube id parsing.
 */
package net.lanneza.fa

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import java.time.Duration
import net.lanneza.fa.activities.FullScreenVideoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import unnamed.Util

@RunWith(RobolectricTestRunner::class)
class PlayersTest : AppTest() {

    /**
     * Searches the view tree depth first for the WebView. A leaf that is not a WebView fails its
     * cast, and a group with none fails firstNotNullOf. runCatching turns both into null so the
     * search goes on to the next child.
     */
    private fun webView(view: View): WebView = view as? WebView
        ?: (0 until (view as ViewGroup).childCount).firstNotNullOf { runCatching { webView(view.getChildAt(it)) }.getOrNull() }

    // Plays the phone's and the YouTube iframe's part: the network is up, the API loaded, the player ready.
    private fun ready(player: YouTubePlayerView): YouTubePlayerBridge {
        player.context.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // Idling delivers the broadcast before the bridge is looked up and the ready calls are
        // made.
        idle()
        // The library registers its bridge under this JavaScript name, so calling its methods here
        // stands in for messages from the iframe.
        val bridge = shadowOf(webView(player)).getJavascriptInterface("YouTubePlayerBridge") as YouTubePlayerBridge
        bridge.sendYouTubeIFrameAPIReady()
        bridge.sendReady()
        idle()
        return bridge
    }

    /**
     * Player commands reach the page as javascript: URLs, so the last loaded URL is the last
     * command sent.
     */
    private fun lastCommand(player: YouTubePlayerView) = shadowOf(webView(player)).lastLoadedUrl

    @Test
    fun videoPlaysAndGoesFullscreenAndBack() {
        val detail = openMedia(media(0)).get()
        val player = detail.findViewById<YouTubePlayerView>(R.id.full_youtube_view)
        // The 42.5 s reported here is the second the full-screen player is expected to start from
        // below.
        ready(player).sendVideoCurrentTime("42.5")
        // The inline player starts at 0.0, with the id taken from the media's watch URL.
        assertEquals("javascript:loadVideo('dQw4w9WgXcQ', 0.0)", lastCommand(player))
        idle()
        player.enterFullScreen()
        val started = shadowOf(detail).nextStartedActivityForResult
        assertEquals(915, started.requestCode)
        assertEquals(FullScreenVideoActivity::class.java.name, started.intent.component!!.className)
        // Only the other activity is started; the inline view itself stays out of full screen.
        assertFalse(player.isFullScreen())

        val full = Robolectric.buildActivity(FullScreenVideoActivity::class.java, started.intent).setup().get()
        val fullPlayer = full.findViewById<YouTubePlayerView>(R.id.full_screen_player)
        ready(fullPlayer).sendVideoCurrentTime("60")
        assertEquals("javascript:loadVideo('dQw4w9WgXcQ', 42.5)", lastCommand(fullPlayer))
        idle()
        // finish runs the override, which returns 60, the last second the bridge reported.
        full.finish()
        assertEquals(Activity.RESULT_OK, shadowOf(full).resultCode)

        val loaded = lastCommand(player)
        shadowOf(detail).receiveResult(started.intent, shadowOf(full).resultCode, shadowOf(full).resultIntent)
        // Runs main-looper tasks one at a time, at most 10, until the inline player's last command
        // changes. This catches the seek before the play command overwrites it.
        repeat(10) { if (lastCommand(player) == loaded) shadowOf(Looper.getMainLooper()).runOneTask() }
        // The returned 60 s is sent as a seek, and after idling, playback resumes.
        assertEquals("javascript:seekTo(60.0)", lastCommand(player))
        idle()
        assertEquals("javascript:playVideo()", lastCommand(player))
    }

    @Test
    fun podcastPlaysPausesSeeksAndRestarts() {
        val controller = playPodcast()
        val activity = controller.get()
        val player = mediaPlayer(activity)
        val text = { id: Int -> activity.findViewById<TextView>(id).text.toString() }
        val button = activity.findViewById<ImageButton>(R.id.podcast_btn)
        val spinner = activity.findViewById<View>(R.id.podcast_progress_bar)
        val seekBar = activity.findViewById<SeekBar>(R.id.podcast_seek_bar)
        val image = { shadowOf(button.drawable).createdFromResId }
        // 125 000 ms is 2 min 5 s, shown as two-digit minutes and seconds.
        assertEquals("02 : 05", text(R.id.full_time_txv))
        assertEquals(R.drawable.pause_btn, image())
        assertEquals(View.GONE, spinner.visibility)
        // Advancing the looper 3 s moves the shadow player's position, which the screen's time
        // text and seek bar are expected to follow.
        idle(Duration.ofSeconds(3))
        waitFor { text(R.id.cur_time_txv) == "00 : 03" && seekBar.progress >= 3000 }

        button.performClick()
        assertFalse(player.isPlaying)
        assertEquals(R.drawable.play_btn, image())
        // Gives the update thread time to see the pause and end.
        Thread.sleep(300)
        button.performClick()
        assertTrue(player.isPlaying)
        idle(Duration.ofSeconds(2))
        waitFor { text(R.id.cur_time_txv) == "00 : 05" }
        // The podcast follows the activity: pausing the activity stops it and resuming restarts
        // it.
        controller.pause()
        assertFalse(player.isPlaying)
        controller.resume()
        assertTrue(player.isPlaying)

        // A user seek to 60 000 ms lands at 48 % of 125 000 ms. The spinner is expected to stay at
        // 40 % buffered and hide at 60 %.
        shadowOf(seekBar).onSeekBarChangeListener.onProgressChanged(seekBar, 60000, true)
        idle()
        assertEquals(View.VISIBLE, spinner.visibility)
        // The screen's buffering listener is read from the MediaPlayer field by reflection so the
        // test can call it directly.
        val buffering = ReflectionHelpers.getField<MediaPlayer.OnBufferingUpdateListener>(player, "mOnBufferingUpdateListener")
        buffering.onBufferingUpdate(player, 40)
        assertEquals(View.VISIBLE, spinner.visibility)
        buffering.onBufferingUpdate(player, 60)
        assertEquals(View.GONE, spinner.visibility)

        // Running past the 125 s length ends playback, and a tap then shows the spinner and plays
        // from the start.
        idle(Duration.ofSeconds(125))
        assertFalse(player.isPlaying)
        button.performClick()
        assertEquals(View.VISIBLE, spinner.visibility)
        waitFor { player.isPlaying }
    }

    // No media info for the stream: it fails to load, so the player stays unprepared.
    @Test
    fun podcastThatFailsToLoadIsNotStarted() {
        val activity = openMedia(media(1)).get()
        val button = activity.findViewById<ImageButton>(R.id.podcast_btn)
        val spinner = activity.findViewById<View>(R.id.podcast_progress_bar)
        button.performClick()
        // The spinner going away marks that the load failure was handled, and the button falls
        // back to the play image.
        waitFor { spinner.visibility == View.GONE }
        assertEquals(R.drawable.play_btn, shadowOf(button.drawable).createdFromResId)
        button.performClick()
        // A second tap tries to load again, showing the spinner instead of starting an unprepared
        // player.
        assertEquals(View.VISIBLE, spinner.visibility)
    }

    @Test
    fun articleImageComesFromContentHost() {
        openMedia(media(2))
        // The image path /images/cells.png is joined onto the content host.
        assertEquals("http://content.example/images/cells.png", picassoUris.last().toString())
    }

    @Test
    fun youtubeIdFromEachUrlForm() {
        // Covers v= as the first and as a later query parameter, youtu.be with a time suffix, and
        // /embed/.
        for (url in listOf(
            "https://www.youtube.com/watch?v=dQw4w9WgXcQ", "https://m.youtube.com/watch?feature=share&v=dQw4w9WgXcQ",
            "https://youtu.be/dQw4w9WgXcQ?t=3", "https://www.youtube.com/embed/dQw4w9WgXcQ"
        )) assertEquals("dQw4w9WgXcQ", Util.getYoutubeId(url))
        // A URL matching none of the forms yields an empty string, not null.
        assertEquals("", Util.getYoutubeId("https://example.com/video"))
    }
}
