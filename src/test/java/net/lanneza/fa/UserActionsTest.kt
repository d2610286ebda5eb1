/*
 * Checks the detail screen's star, channel links and back button. Starring writes the media id and
 * today's date to favourites_media, and unstarring deletes the row. Both channel views open
 * CreatorActivity with the creator as JSON. Back finishes the screen and resets its podcast
 * player.
 */
package net.lanneza.fa

import android.view.View
import android.widget.TextView
import com.varunest.sparkbutton.SparkButton
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import net.lanneza.fa.activities.CreatorActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import unnamed.Database

@RunWith(RobolectricTestRunner::class)
class UserActionsTest : AppTest() {

    /**
     * Reads every favourites row as "id date". generateSequence stops at the first null, which
     * comes when the cursor runs out, and use closes the cursor.
     */
    private fun favourites(): List<String> =
        Database.getInstanse().getDatabase().rawQuery("SELECT id, date FROM favourites_media", null).use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor.getString(0) + " " + cursor.getString(1) else null }.toList()
        }

    @Test
    fun starAddsThenRemovesFavourite() {
        val star = openMedia(media(2)).get().findViewById<SparkButton>(R.id.star_btn)
        assertFalse(star.isChecked)
        star.performClick()
        // The expected date is today's in yyyy-MM-dd, built here the same way the row is expected
        // to hold it.
        assertEquals(listOf("m1 " + SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())), favourites())
        assertTrue(star.isChecked)
        star.performClick()
        assertEquals(emptyList<String>(), favourites())
        assertFalse(star.isChecked)
        // The starred extra alone checks the star on opening, even though the table was just
        // emptied.
        val starred = openMedia(media(2)) { putExtra("learning_media_detail_starred", true) }.get()
        assertTrue(starred.findViewById<SparkButton>(R.id.star_btn).isChecked)
    }

    @Test
    fun channelOpensCreatorPage() {
        val activity = openMedia(media(2)).get()
        for (view in listOf(R.id.channel_name, R.id.channel_image)) {
            activity.findViewById<View>(view).performClick()
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(CreatorActivity::class.java.name, intent.component!!.className)
            // Gson writes the fields in declaration order, so the JSON can be compared as an exact
            // string.
            assertEquals("{\"name\":\"Ann\",\"imageUrl\":\"/creators/ann.png\"}", intent.getStringExtra("creator_model_key"))
            // The list is cleared so single() sees only the creator image, not the article image
            // loaded when the screen opened.
            picassoUris.clear()
            val creator = Robolectric.buildActivity(CreatorActivity::class.java, intent).setup().get()
            assertEquals("Ann", creator.findViewById<TextView>(R.id.creator_name).text.toString())
            assertEquals("http://content.example/creators/ann.png", picassoUris.single().toString())
        }
    }

    @Test
    fun backClosesScreenAndStopsPodcast() {
        val activity = playPodcast().get()
        activity.findViewById<View>(R.id.back_btn).performClick()
        assertTrue(activity.isFinishing)
        // The shadow player returns to IDLE after reset, so leaving did more than pause the
        // podcast.
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(mediaPlayer(activity)).state)
    }
}
