/*
 * Shows one creator's name and picture, parsed with GsonHelper from the JSON the launching intent
 * carries.
 */
package net.lanneza.fa.activities

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.squareup.picasso.Picasso
import net.lanneza.fa.App
import net.lanneza.fa.R
import net.lanneza.fa.api.modle.Creator
import unnamed.GsonHelper

// Shows the creator passed as JSON in creator_model_key.
class CreatorActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // setTheme has to come before super.onCreate so the views inflated below pick up the
        // theme.
        setTheme(App.themeId())
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_creator)
        // If the extra is missing, the !! throws before any view is filled.
        val creator = GsonHelper().fromJson(intent.getStringExtra("creator_model_key")!!, Creator::class.java)
        findViewById<TextView>(R.id.creator_name).text = creator.name
        Picasso.get().load("http://content.example${creator.imageUrl}").into(findViewById<ImageView>(R.id.creator_image))
    }
}
