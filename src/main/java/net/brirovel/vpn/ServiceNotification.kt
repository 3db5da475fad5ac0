/*
 * Builds the foreground notification for a running service and posts it as soon as it is
 * constructed, which puts the service in the foreground. The channel passed in is used as given.
 */
package net.brirovel.vpn

import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import net.brirovel.R
import net.brirovel.view.MainActivity
import java.util.Calendar

class ServiceNotification(private val service: Service, channel: String, visible: Boolean = false) {
    private val builder: NotificationCompat.Builder

    init {
        builder = NotificationCompat.Builder(service, channel).setShowWhen(true)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .setPriority(if (visible) NotificationCompat.PRIORITY_LOW else NotificationCompat.PRIORITY_MIN)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(service.getString(R.string.app_name))
            .setContentText("Tap for more information or to stop the app")
        // Because show runs at the end of init, creating this object is what moves the service
        // into the foreground.
        show()
    }

    private fun show() {
        builder.setWhen(Calendar.getInstance().timeInMillis)
        val intent = Intent(service, MainActivity::class.java)
        val contentIntent: PendingIntent =
            PendingIntent.getActivity(service, 0, intent, PendingIntent.FLAG_IMMUTABLE)

        builder.setContentIntent(contentIntent)

        val c = builder.build()
        // startForeground and notify both use ID 1, so the second call replaces the same
        // notification rather than adding a new one.
        service.startForeground(1, c)
        val nm = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.notify(1, c)

    }
}
