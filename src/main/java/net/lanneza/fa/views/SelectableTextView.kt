package net.lanneza.fa.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

// A TextView whose text the user can select and copy.
class SelectableTextView(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    /**
     * Set in init so every instance, whether from XML or from code, is selectable.
     */
    init {
        setTextIsSelectable(true)
    }

    fun setNewText(text: String) {
        setText(text)
    }
}
