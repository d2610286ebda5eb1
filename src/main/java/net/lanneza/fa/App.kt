package net.lanneza.fa

import android.app.Application
import unnamed.Database

class App : Application() {

    // The app's one favourites database, opened on first use.
    val database by lazy { Database(this) }

    override fun onCreate() {
        super.onCreate()
        // Set before any activity runs, because Database.getInstanse() reaches the database
        // through this instance.
        instance = this
    }

    companion object {
        lateinit var instance: App
            private set

        fun themeId() = R.style.AppTheme
    }
}
