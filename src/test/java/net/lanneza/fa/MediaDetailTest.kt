/*
 * Checks that the detail screen fills its views from media passed as JSON or fetched by id. It
 * also checks that the screen closes when it gets neither, or gets an unknown id.
 */
package net.lanneza.fa

import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MediaDetailTest : AppTest() {

    @Test
    fun showsMediaPassedAsJson() {
        val activity = openMedia(media(2)).get()
        val text = { id: Int -> activity.findViewById<TextView>(id).text.toString() }
        assertEquals("S", text(R.id.category_label))
        assertEquals("Cells", text(R.id.title))
        // The media's 2024-03-05 is expected to appear as day, full month name and year.
        assertEquals("05 March 2024", text(R.id.date_txv))
        assertEquals("How cells divide", text(R.id.description))
        assertEquals("Ann", text(R.id.channel_name))
        // Type 2 is an article, so the article view shows and the YouTube view is gone.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.article_view).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.full_youtube_view).visibility)
    }

    @Test
    fun showsMediaFetchedById() {
        server.media["m7"] = media(0, "m7")
        val activity = open { putExtra("learning_media_id_key", "m7") }.get()
        val text = { id: Int -> activity.findViewById<TextView>(id).text.toString() }
        // The fetch runs on another thread, so the test waits for the title instead of asserting
        // at once.
        waitFor { text(R.id.title) == "Cells" }
        assertEquals("S", text(R.id.category_label))
        assertEquals("Ann", text(R.id.channel_name))

        val unknown = open { putExtra("learning_media_id_key", "m8") }.get()
        // The stub was never given m8 and answers 404, and the screen is expected to finish on
        // that error.
        waitFor { unknown.isFinishing }
    }

    @Test
    fun closesWithNothingToShow() {
        assertTrue(open {}.get().isFinishing)
    }
}
