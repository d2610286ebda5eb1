package net.lanneza.fa

import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.view.View
import android.os.Looper
import apiserver.ApiServerStub
import com.squareup.picasso.Picasso
import net.lanneza.fa.activities.LearningMediaDetailActivity
import net.lanneza.fa.api.modle.Creator
import net.lanneza.fa.models.LearningMedia
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import unnamed.ApiServer
import unnamed.GsonHelper

// Runs the app as the phone would under Robolectric: the API server stand-in on loopback with the
// app pointed at it, Picasso noting each address it is asked for, and the detail screen opened by
// an intent.
abstract class AppTest {
    lateinit var server: ApiServerStub

    @Before
    fun startServer() {
        server = ApiServerStub()
        // Each server gets a fresh port, so the app's address is reset for every test.
        ApiServer.url = server.url
        // The list is shared across tests, so it is emptied before each one.
        picassoUris.clear()
        // Picasso accepts only one singleton per process and throws on a second, hence the flag.
        if (!picassoInstalled) {
            Picasso.setSingletonInstance(
                Picasso.Builder(RuntimeEnvironment.getApplication()).requestTransformer { picassoUris.add(it.uri); it }.build()
            )
            picassoInstalled = true
        }
    }

    @After
    fun stopServer() = server.close()

    fun open(extras: Intent.() -> Unit): ActivityController<LearningMediaDetailActivity> {
        val intent = Intent(RuntimeEnvironment.getApplication(), LearningMediaDetailActivity::class.java).apply(extras)
        // setup() runs create, start and resume, so the screen is live on return.
        return Robolectric.buildActivity(LearningMediaDetailActivity::class.java, intent).setup()
    }

    fun openMedia(media: LearningMedia, extras: Intent.() -> Unit = {}) = open {
        // The detail screen takes the media JSON under this key.
        putExtra("full_screen_video_id", GsonHelper().toJson(media, LearningMedia::class.java))
        putExtra("learning_media_detail_label", "S")
        extras()
    }

    // Opens a podcast of 125 s and taps play; the stream is ShadowMediaPlayer's, ready at once.
    fun playPodcast(): ActivityController<LearningMediaDetailActivity> {
        val url = "http://content.example/podcasts/cells.mp3"
        // 125000 ms is 125 s, shown as 02 : 05; the 0 means the stream is ready without delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(125000, 0))
        val controller = openMedia(media(1))
        controller.get().findViewById<View>(R.id.podcast_btn).performClick()
        // Playback may start only after tasks posted to the main looper have run.
        waitFor { mediaPlayer(controller.get()).isPlaying }
        return controller
    }

    // The podcast player the screen made for itself.
    fun mediaPlayer(activity: LearningMediaDetailActivity): MediaPlayer = ReflectionHelpers.getField(activity, "mediaPlayer")

    // Runs the main looper's tasks that are due after the given time.
    fun idle(time: Duration = Duration.ZERO) = shadowOf(Looper.getMainLooper()).idleFor(time)

    // Runs the main looper until the condition holds, while the app's threads do their work.
    fun waitFor(condition: () -> Boolean) {
        // The limit is 5 s of wall-clock time, since the paused looper's clock does not move on
        // its own.
        val end = System.currentTimeMillis() + 5000
        while (true) {
            idle()
            if (condition()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            // Gives the app's own threads, such as the HTTP worker, time to progress.
            Thread.sleep(10)
        }
    }

    companion object {
        val picassoUris = mutableListOf<Uri>()
        private var picassoInstalled = false

        /**
         * type 0, 1 and 2 give a video, a podcast and an article; id defaults to m1.
         */
        fun media(type: Int, id: String = "m1") = LearningMedia(
            id, type, "Science", "Cells", "2024-03-05", "How cells divide", Creator("Ann", "/creators/ann.png"),
            "https://www.youtube.com/watch?v=dQw4w9WgXcQ", "/images/cells.png", "/podcasts/cells.mp3"
        )
    }
}
