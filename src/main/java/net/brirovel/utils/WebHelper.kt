package net.brirovel.utils

import android.content.Intent
import android.net.Uri
import net.brirovel.App

object WebHelper {
    /**
     * Opens the url in the browser. Started from the application context, so it needs a new task.
     */
    fun openWebPage(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        App.applicationContext().startActivity(intent)
    }
}
