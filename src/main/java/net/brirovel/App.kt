/*
 * Keeps the running Application in a static field so code without a Context can fetch strings and
 * the app context, builds the service container in onCreate, and switches the process and resource
 * locale on request.
 */
package net.brirovel

import android.app.Application
import android.content.Context
import java.util.Locale

class App : Application() {
    companion object {
        lateinit var instance: App

        fun getString(resId: Int): String = instance.getString(resId)
        fun applicationContext(): Context = instance
    }

    init {
        // This runs in the constructor, before onCreate, so the companion helpers work from then
        // on; any call before that throws because the lateinit field is unset.
        instance = this
    }

    lateinit var container: AppContainer

    override fun onCreate() {
        super.onCreate()
        container = AppContainerImpl(this)
	}

    fun setLocale(lang: String) {
        // Change the app's default and resource locale.
        val locale = when (lang) {
            "zh_CN" -> Locale.SIMPLIFIED_CHINESE
            "zh_TW" -> Locale.TRADITIONAL_CHINESE
            else -> Locale(lang)
        }

        Locale.setDefault(locale)
        val metrics = resources.displayMetrics
        val configuration = resources.configuration
        configuration.locale = locale
        resources.updateConfiguration(configuration, metrics)
    }

}
