/*
 * Shows one learning media item as a video, a podcast or an article, and offers a VPN dialog when
 * the user's country is in a fixed list. onCreate gets the item in one of two ways: it fetches it
 * by an id extra, or it parses it from a JSON extra. Both paths end in bindDetails, which fills
 * the views and sets up the player that matches the item's type. For podcasts, AudioPlayerTask,
 * the lifecycle callbacks and the play button share mediaPrepared and isResumed, so playback
 * starts only while the screen is resumed. Each onResume checks the country again, and
 * isCheckingVpn keeps at most one VPN dialog open.
 */
package net.lanneza.fa.activities

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.text.format.DateFormat
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.squareup.picasso.Picasso
import com.varunest.sparkbutton.SparkButton

import de.hdodenhof.circleimageview.CircleImageView

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import net.lanneza.fa.App
import net.lanneza.fa.R
import net.lanneza.fa.api.modle.Creator
import net.lanneza.fa.api.modle.UserCountryVpnIdRespons
import net.lanneza.fa.api.modle.VpnConfigeResponse
import net.lanneza.fa.models.LearningMedia
import net.lanneza.fa.views.SelectableTextView

import unnamed.ApiCallback
import unnamed.ConfigDecryptor
import unnamed.CountryIpRequest
import unnamed.Database
import unnamed.GsonHelper
import unnamed.LearningMediaRequest
import unnamed.MyPreferenceManager
import unnamed.PackageNameHelper
import unnamed.ToastHelper
import unnamed.Util
import unnamed.VpnSupportChecker
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlaybackQuality
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlaybackRate
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerError
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerCallback
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener
import unnamed.VpnConfigRequest

class LearningMediaDetailActivity : com.github.shadowsocks.a() {

    /**
     * Last playback second reported by the video player. It is the start position when the video
     * loads, and it is sent to and read back from the full-screen activity.
     */
    private var videoTimeLine = 0f
    private lateinit var podcastHolder: FrameLayout
    private lateinit var youTubePlayerView: YouTubePlayerView
    private lateinit var articleView: ImageView
    private lateinit var podcastImageView: ImageView
    private lateinit var podcastButton: ImageButton
    private lateinit var podcastSeekBar: SeekBar
    private lateinit var fullTimeText: TextView
    private lateinit var currentTimeText: TextView
    private lateinit var podcastProgressBar: ProgressBar
    private lateinit var dateText: TextView
    private lateinit var titleText: TextView
    private lateinit var categoryLabel: TextView
    private lateinit var descriptionView: SelectableTextView
    private lateinit var starButton: SparkButton
    private lateinit var backButton: SparkButton
    private lateinit var channelNameText: TextView
    private lateinit var channelImage: CircleImageView
    private lateinit var context: Context
    private lateinit var learningMedia: LearningMedia
    private lateinit var mediaPlayer: MediaPlayer
    /**
     * Becomes true only after AudioPlayerTask prepares the player without error, and the
     * completion listener sets it back to false. onResume and the play button check it before
     * calling start.
     */
    private var mediaPrepared = false
    /**
     * onPostExecute starts playback only when this is true. A prepare that finishes while the
     * screen is paused waits for the next onResume to play.
     */
    private var isResumed = false
    /**
     * Stays null until the first successful prepare. Each start runs it on a fresh thread.
     */
    private var progressUpdater: Runnable? = null
    private var audioTask: AudioPlayerTask? = null
    /**
     * Set while a VPN dialog is showing and cleared when that dialog is dismissed.
     */
    private val isCheckingVpn = AtomicBoolean(false)


    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate, so it applies to the layout inflated below.
        setTheme(App.themeId())
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_media_detail)
        context = this
        findViews()
        // With an id extra the item is fetched. Without one it must come as JSON in the intent.
        val mediaID = intent.getStringExtra("learning_media_id_key")
        if (mediaID != null) {
            Log.i("tag", "mediaID: $mediaID")
            LearningMediaRequest(object : ApiCallback.LearningMediaCallback {
                override fun success(media: LearningMedia) {
                    learningMedia = media
                    // The label keeps only the first character of the category, so "Science" shows
                    // "S".
                    categoryLabel.text = learningMedia.category.substring(0, 1)
                    bindDetails()
                }

                // On failure a toast is shown and the screen closes. onBackPressed also stops any
                // player on the way out.
                override fun error(cause: String) {
                    ToastHelper.makeFromRes(context, R.string.an_error, Toast.LENGTH_SHORT).show()
                    onBackPressed()
                }

            }).send(mediaID)
        } else {
            // In this path the label text comes from the extra as it is, without shortening.
            categoryLabel.text = intent.getStringExtra("learning_media_detail_label")
            val mediaString = intent.getStringExtra("full_screen_video_id")
            // With no JSON the screen closes, and returning here keeps the lateinit learningMedia
            // from being read.
            if (mediaString == null) {
                onBackPressed()
                return
            }
            learningMedia = GsonHelper().fromJson(mediaString, LearningMedia::class.java)
            bindDetails()
        }
    }


    override fun onBackPressed() {
        // mediaPlayer exists only for podcasts, hence the isInitialized guard. stop and then reset
        // return the player to idle before the activity finishes.
        if (::mediaPlayer.isInitialized) {
            mediaPlayer.stop()
            mediaPlayer.reset()
        }
        Log.i("tag", "onBackPressed")
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player view is found for every media type, so it is released unconditionally. The
        // MediaPlayer is released only if it was created.
        youTubePlayerView.release()
        if (::mediaPlayer.isInitialized) {
            mediaPlayer.release()
        }
    }

    override fun onPause() {
        Log.i("tag", "onBackPressed")
        // Pausing leaves mediaPrepared true, so onResume can start playback again from the same
        // position.
        if (::mediaPlayer.isInitialized && mediaPlayer.isPlaying) {
            mediaPlayer.pause()
            podcastButton.setImageResource(R.drawable.play_btn)
        }
        super.onPause()
        isResumed = false
    }

    override fun onResume() {
        super.onResume()
        // The previous updater thread's loop ended once playback paused, so a new thread is
        // started along with playback.
        if (mediaPrepared) {
            mediaPlayer.start()
            Thread(progressUpdater).start()
            podcastButton.setImageResource(R.drawable.pause_btn)
        }
        isResumed = true
        checkCountryForVpn()
    }

    /**
     * Requires learningMedia to be set, and runs on both onCreate paths.
     */
    private fun bindDetails() {
        titleText.text = learningMedia.title
        showDate(learningMedia.date)
        descriptionView.movementMethod = ScrollingMovementMethod()
        descriptionView.setNewText(learningMedia.description)
        channelNameText.text = learningMedia.creator.name
        // The creator image URL is stored as a path, which is appended to the content host.
        Picasso.get().load("http://content.example${learningMedia.creator.imageUrl}").into(channelImage)
        channelNameText.setOnClickListener { startCreatorActivity(learningMedia.creator) }
        channelImage.setOnClickListener { startCreatorActivity(learningMedia.creator) }
        // The starred state comes from the launching intent and defaults to false when the extra
        // is missing.
        starButton.isChecked = intent.getBooleanExtra("learning_media_detail_starred", false)
        // Type 0 is video, 1 is podcast and 2 is article. Any other value leaves the views as the
        // layout defines them.
        when {
            learningMedia.type == 0 -> setupVideoPlayer()
            learningMedia.type == 1 -> setupPodcast()
            learningMedia.type == 2 -> showArticleImage()
        }
        starButton.setOnClickListener(View.OnClickListener {
            // When starButton.e() returns true, the row for this id is deleted and the star is
            // unchecked. Otherwise a row is inserted with the id and today's date in yyyy-MM-dd
            // form.
            if (starButton.e()) {
                val database = Database.getInstanse().getDatabase()
                database.delete("favourites_media", "id = ?", arrayOf(learningMedia.id))
                starButton.isChecked = false
                return@OnClickListener
            }
            val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            val date = formatter.format(Date())
            val contentValues = ContentValues()
            contentValues.put("id", learningMedia.id)
            contentValues.put("date", date)
            val database = Database.getInstanse().getDatabase()
            database.insert("favourites_media", null, contentValues)
            starButton.isChecked = true
            starButton.f()
        })
        backButton.setOnClickListener { onBackPressed() }
    }


    private fun showArticleImage() {
        // podcastHolder is not touched here and keeps whatever visibility the layout gives it.
        youTubePlayerView.visibility = View.GONE
        articleView.visibility = View.VISIBLE
        Picasso.get().load("http://content.example${learningMedia.imageFile}").into(articleView)
    }

    private fun setupVideoPlayer() {
        // As a lifecycle observer, the player view follows the activity's lifecycle events.
        // Loading the video happens later, in playerListener.onReady.
        lifecycle.addObserver(youTubePlayerView)
        youTubePlayerView.addYouTubePlayerListener(playerListener)
        youTubePlayerView.addFullScreenListener(object : YouTubePlayerFullScreenListener {

            override fun onYouTubePlayerExitFullScreen() {
            }
            // Instead of going full screen in place, this opens FullScreenVideoActivity with the
            // video id and the current second, then leaves full screen here. The returned position
            // arrives in onActivityResult under request code 915.
            override fun onYouTubePlayerEnterFullScreen() {
                val fullIntent = Intent(applicationContext, FullScreenVideoActivity::class.java)
                fullIntent.putExtra("full_screen_video_id", Util.getYoutubeId(learningMedia.youtubeUrl))
                fullIntent.putExtra("full_screen_video_time_line", videoTimeLine)
                startActivityForResult(fullIntent, 915)
                youTubePlayerView.exitFullScreen()
            }

        })

    }

    /**
     * Only onCurrentSecond and onReady act. The other callbacks are empty.
     */
    private val playerListener = object : YouTubePlayerListener {
        override fun onCurrentSecond(youTubePlayer: YouTubePlayer, second: Float) {
            videoTimeLine = second
        }

        override fun onPlaybackRateChange(youTubePlayer: YouTubePlayer, playbackRate: PlaybackRate) {
        }

        override fun onApiChange(youTubePlayer: YouTubePlayer) {
        }

        override fun onVideoId(youTubePlayer: YouTubePlayer, videoId: String) {
        }

        override fun onStateChange(youTubePlayer: YouTubePlayer, playerState: PlayerState) {

        }

        override fun onReady(youTubePlayer: YouTubePlayer) {
            // On the first load videoTimeLine is 0, so the video starts at the beginning. The
            // isInitialized check keeps the lateinit from throwing.
            if (::learningMedia.isInitialized) {
                youTubePlayer.loadVideo(Util.getYoutubeId(learningMedia.youtubeUrl), videoTimeLine)
            }
        }

        override fun onVideoDuration(youTubePlayer: YouTubePlayer, duration: Float) {
        }

        override fun onError(youTubePlayer: YouTubePlayer, playerError: PlayerError) {
        }

        override fun onVideoLoadedFraction(youTubePlayer: YouTubePlayer, loadedFraction: Float) {
        }

        override fun onPlaybackQualityChange(youTubePlayer: YouTubePlayer, playbackQuality: PlaybackQuality) {
        }
    }

    /**
     * Must run after setContentView and before any other method touches these views.
     */
    private fun findViews() {
        youTubePlayerView = findViewById(R.id.full_youtube_view)
        articleView = findViewById(R.id.article_view)
        podcastHolder = findViewById(R.id.podcast_holder)
        podcastImageView = findViewById(R.id.podcast_image_view)
        podcastButton = findViewById(R.id.podcast_btn)
        podcastSeekBar = findViewById(R.id.podcast_seek_bar)
        fullTimeText = findViewById(R.id.full_time_txv)
        currentTimeText = findViewById(R.id.cur_time_txv)
        podcastProgressBar = findViewById(R.id.podcast_progress_bar)
        dateText = findViewById(R.id.date_txv)
        titleText = findViewById(R.id.title)
        descriptionView = findViewById(R.id.description)
        categoryLabel = findViewById(R.id.category_label)
        starButton = findViewById(R.id.star_btn)
        backButton = findViewById(R.id.back_btn)
        channelImage = findViewById(R.id.channel_image)
        channelNameText = findViewById(R.id.channel_name)
    }

    /**
     * Parses a yyyy-MM-dd string and shows a two-digit day, the full month name in the device
     * locale, and a four-digit year. A parse failure only prints the stack trace.
     */
    private fun showDate(dateString: String) {
        var date: Date? = null
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        try {
            date = sdf.parse(dateString)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        val day = DateFormat.format("dd", date)
        val monthString = DateFormat.format("MMMM", date)
        val year = DateFormat.format("yyyy", date)
        dateText.text = String.format("%s %s %s", day, monthString, year)

    }

    /**
     * The player is created here, but no data source is set yet. The audio loads on the first tap,
     * through AudioPlayerTask.
     */
    private fun setupPodcast() {
        youTubePlayerView.visibility = View.GONE
        articleView.visibility = View.GONE
        podcastHolder.visibility = View.VISIBLE
        Picasso.get().load("http://content.example${learningMedia.imageFile}").into(podcastImageView)
        mediaPlayer = MediaPlayer()
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
        mediaPlayer.setOnPreparedListener {
            val duration = it.duration
            // The seek bar's max is the duration in milliseconds, so progress and seekTo use the
            // same unit.
            podcastSeekBar.max = duration
            // Minutes plus the remaining seconds. For example, 125000 ms gives 2 minutes and 125 −
            // 120 = 5 seconds, shown as "02 : 05".
            fullTimeText.text = String.format(
                    "%02d : %02d",
                    TimeUnit.MILLISECONDS.toMinutes(duration.toLong()),
                    TimeUnit.MILLISECONDS.toSeconds(duration.toLong()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration.toLong()))

            )


            // Updates the seek bar and elapsed time while the podcast plays. A new thread runs it
            // after each start.
            progressUpdater = Runnable {
                // The loop ends when playback pauses or reaches the end. Each pass posts one UI
                // update and sleeps 100 ms, giving about ten updates a second.
                while (it.isPlaying && it.currentPosition < it.duration) {
                    // The text uses the position captured here, while the seek bar reads the
                    // position again on the UI thread.
                    val currentPosition = it.currentPosition
                    runOnUiThread {
                        podcastSeekBar.progress = it.currentPosition
                        currentTimeText.text = String.format(
                                "%02d : %02d",
                                TimeUnit.MILLISECONDS.toMinutes(currentPosition.toLong()),
                                TimeUnit.MILLISECONDS.toSeconds(currentPosition.toLong()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(currentPosition.toLong()))
                        )
                    }
                    try {
                        Thread.sleep(100)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                }
            }
        }
        mediaPlayer.setOnBufferingUpdateListener { mp, percent ->
            podcastProgressBar.secondaryProgress = percent
            // Played share as a percent. A position of 30000 ms in a 120000 ms track gives 25.
            val playedPercent = ((mp.currentPosition * 100).toFloat() / mp.duration.toFloat())
            Log.i("tag", "buffer percent: $percent")
            Log.i("tag", "media player percent: $playedPercent")
            // The spinner shown after a user seek is hidden once the buffered percent passes the
            // played percent, and the button comes back.
            if (podcastProgressBar.visibility == View.VISIBLE && percent > playedPercent) {
                podcastProgressBar.visibility = View.GONE
                podcastButton.visibility = View.VISIBLE
            }

        }
        podcastButton.setOnClickListener {
            // If the player is not prepared, a tap starts a load. If prepared and paused, it
            // resumes. If playing, it pauses.
            if (!mediaPlayer.isPlaying) {
                if (!mediaPrepared) {

                    // A new task is made for each load, since a task instance runs only once.
                    // After completion, mediaPrepared is false again, so the audio is loaded anew
                    // from the URL.
                    audioTask = AudioPlayerTask()
                    audioTask!!.execute("http://content.example${learningMedia.podcastFile}")
                } else {
                    mediaPlayer.start()
                    Thread(progressUpdater).start()
                    podcastButton.setImageResource(R.drawable.pause_btn)
                }
            } else {
                mediaPlayer.pause()
                podcastButton.setImageResource(R.drawable.play_btn)
            }

        }
        podcastSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
                // fromUser ignores the progress set by the updater thread, so only drags by the
                // user seek, and only once the player is prepared.
                if (fromUser && mediaPrepared) {
                    mediaPlayer.seekTo(progress)
                    podcastProgressBar.visibility = View.VISIBLE
                    podcastButton.visibility = View.INVISIBLE
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }

        })

    }

    /**
     * onPreExecute hides the button behind a spinner. doInBackground sets the source and prepares
     * the player. onPostExecute restores the button and may start playback.
     */
    inner class AudioPlayerTask : AsyncTask<String, Void, Boolean>() {
        override fun onPreExecute() {
            super.onPreExecute()
            podcastProgressBar.visibility = View.VISIBLE
            podcastButton.visibility = View.INVISIBLE
        }

        override fun doInBackground(vararg urls: String?): Boolean {
            try {
                mediaPlayer.setDataSource(urls[0])
                // Completion marks the player unprepared and resets it, so the next tap builds a
                // new AudioPlayerTask.
                mediaPlayer.setOnCompletionListener { mp ->
                    mediaPrepared = false
                    mp.stop()
                    mp.reset()
                    podcastButton.setImageResource(R.drawable.play_btn)
                }
                // prepare() blocks until enough data is loaded, which is why it runs inside
                // doInBackground and not on the main thread. Any exception is logged, and the
                // player is reset so that the next tap loads it again.
                mediaPlayer.prepare()
            } catch (e: Exception ) {
                Log.e("tag", "AudioPlayerAsync: $e")
                mediaPlayer.reset()
                return false
            }

            return true
        }

        override fun onPostExecute(result: Boolean) {
            super.onPostExecute(result)
            podcastProgressBar.visibility = View.GONE
            podcastButton.visibility = View.VISIBLE
            // On failure only the spinner is hidden, and mediaPrepared stays false, so the next
            // tap tries again.
            if (!result) return
            if (isResumed) {
                mediaPlayer.start()
                Thread(progressUpdater).start()
                podcastButton.setImageResource(R.drawable.pause_btn)
            }
            // This is set even when the screen is not resumed, so that onResume starts playback
            // later.
            mediaPrepared = true
        }


    }

    /**
     * Called only from checkVpnRequired, when the server's config id is higher than the stored
     * one. A null model or a null config does nothing.
     */
    private fun fetchVpnConfig() {
        VpnConfigRequest(object : ApiCallback.VpnConfigCallback {
            override fun success(model: VpnConfigeResponse?) {
                if (model != null) {
                    model.confige?.let {
                        // The decrypted config is passed to T after S runs. V runs 200 ms later
                        // through a Handler.
                        val configString = ConfigDecryptor.getInstance().decrypt(it)

                        S()
                        T(configString)
                        com.github.shadowsocks.database.f.b_3.g(PackageNameHelper.wrap(packageName))
                        Handler().postDelayed({
                            V()
                        }, 200)
                        // The id is stored after the config is applied, so a later check with the
                        // same id takes the V() branch in checkVpnRequired instead of fetching
                        // again.
                        MyPreferenceManager.getInstance(context).setVpnConfigId(model.id)
                    }
                }
            }

            // On error only a toast is shown, and the stored config id stays as it was.
            override fun error(cause: String?) {
                ToastHelper.makeFromText(
                    this@LearningMediaDetailActivity,
                    this@LearningMediaDetailActivity.getString(R.string.an_error),
                    Toast.LENGTH_SHORT
                )
                    .show()
            }

        }).send()
    }

    /**
     * Runs on every onResume. A request error is only logged.
     */
    private fun checkCountryForVpn() {
        CountryIpRequest(object : ApiCallback.CountryCallback {
            override fun error(cause: String) {
                Log.i("tag", "get client ip error : $cause")
            }

            override fun success(response: UserCountryVpnIdRespons) {
                val countryCode = response.country.countryCode
                val wireguardId = response.wireguardId

                Log.i("tag", "country: $countryCode")
                Log.i("tag", "wireguardId: $wireguardId")
                // Countries in which the VPN dialog is offered
                val countryCodes = arrayOf("CN", "ER", "IR", "KP", "SD", "SS", "TJ", "TM")
                // The loop stops at the first matching code. If nothing matches, no dialog is
                // shown.
                for (i in countryCodes.indices) {
                    // The flag is set while a dialog is shown, so that a resume adds no second one.
                    if (countryCode == countryCodes[i]) {
                        if (!isCheckingVpn.getAndSet(true))
                            showVpnDialog(wireguardId)
                        break
                    }
                }
            }

        }).send()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Acts only on request 915 with RESULT_OK and data. A missing extra gives 0, so playback
        // restarts from the beginning.
        if (requestCode == 915) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    videoTimeLine = data.getFloatExtra("full_screen_video_time_line", 0f)
                    // Waits until the player is ready, then seeks to the returned second and
                    // plays, so playback continues where full screen left off.
                    youTubePlayerView.getYouTubePlayerWhenReady(object : YouTubePlayerCallback {
                        override fun onYouTubePlayer(youTubePlayer: YouTubePlayer) {
                            youTubePlayer.seekTo(videoTimeLine)
                            youTubePlayer.play()
                        }

                    })

                }
            }
        }
    }

    /**
     * setCancelable(false) means only the buttons close the dialog. Either button dismisses it,
     * which clears isCheckingVpn so that a later resume can show it again.
     */
    private fun showVpnDialog(vpnId: Int) {
        val builder = AlertDialog.Builder(this).apply {
            setTitle(R.string.enable_vpn_title)
            setCancelable(false)
            setMessage(R.string.enable_vpn_msg)
            setPositiveButton(R.string.enable) { _, _ ->
                if (VpnSupportChecker.isVpnSupported()) {
                    checkVpnRequired(vpnId)
                } else {
                    ToastHelper.makeFromRes(
                        this@LearningMediaDetailActivity,
                        R.string.vpn_not_sopport_on_device,
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
            setNegativeButton(R.string.cancel, null)
            setOnDismissListener { isCheckingVpn.set(false) }
        }


        builder.create().show()
    }

    private fun checkVpnRequired(vpnId: Int) {
        val preference = MyPreferenceManager.getInstance(context)
        val id = preference.getVpnConfigId()
        // Compares the server's config id with the stored one. For example, a server id of 7
        // against a stored 5 fetches the new config, while an equal or lower id calls V()
        // directly.
        if (vpnId > id) {
            fetchVpnConfig()
        } else {
            V()
        }
    }

    private fun startCreatorActivity(creator: Creator) {
        val intent = Intent(this, CreatorActivity::class.java)
        // The creator is passed as JSON under creator_model_key for CreatorActivity to read.
        intent.putExtra("creator_model_key", GsonHelper().toJson(creator, Creator::class.java))
        startActivity(intent)
    }
}
