// Stand-in for the third-party support-chat widget, which no package registry serves: a plain
// view that shows a "Support chat" panel when showChatWindow() is called.
package net.brirovel.stubs.chat

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

class ChatWindowView(context: Context) : FrameLayout(context) {

    private val panel = TextView(context).apply {
        text = "Support chat\n\n(stand-in for the support-chat widget: no chat service is connected)"
        gravity = Gravity.CENTER
        textSize = 18f
        setTextColor(Color.BLACK)
        setBackgroundColor(Color.WHITE)
        setPadding(48, 48, 48, 48)
    }

    /** May be called again on the same view: the one panel is added once and shown. */
    fun showChatWindow() {
        if (panel.parent == null) {
            addView(panel, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
        panel.visibility = View.VISIBLE
        visibility = View.VISIBLE
    }
}
