/*
 * Builds a toast from a string or from a string resource without showing it, so the caller must
 * call show.
 */
package unnamed

import android.content.Context
import android.widget.Toast

object ToastHelper {
    fun makeFromText(context: Context, text: String, duration: Int): Toast = Toast.makeText(context, text, duration)

    fun makeFromRes(context: Context, resId: Int, duration: Int): Toast = Toast.makeText(context, resId, duration)
}
