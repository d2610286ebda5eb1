// Stand-in for SparkButton (com.varunest:sparkbutton), which no registry here serves: a button that
// keeps a checked state, looks different when checked and plays a short pop when f() is called.
package com.varunest.sparkbutton

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

class SparkButton(context: Context, attrs: AttributeSet? = null) : AppCompatButton(context, attrs) {

    var isChecked = false
        set(value) {
            field = value
            // Here the background tints; SparkButton swaps its icon.
            setBackgroundColor(if (value) Color.rgb(255, 193, 7) else Color.LTGRAY)
        }

    init {
        isChecked = false
    }

    fun e() = isChecked

    fun f() {
        animate().scaleX(1.3f).scaleY(1.3f).setDuration(150).withEndAction {
            animate().scaleX(1f).scaleY(1f).setDuration(150)
        }
    }
}
