package unnamed

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import net.lanneza.fa.App

// The app database; favourites_media holds the id of each starred media and the day it was starred.
class Database(context: Context) : SQLiteOpenHelper(context, "app.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE favourites_media (id TEXT PRIMARY KEY, date TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Any version change drops every favourite and recreates an empty table.
        db.execSQL("DROP TABLE IF EXISTS favourites_media")
        onCreate(db)
    }

    fun getDatabase(): SQLiteDatabase = writableDatabase

    companion object {
        /**
         * Needs App.onCreate to have run first, since it reads App.instance.
         */
        fun getInstanse() = App.instance.database
    }
}
