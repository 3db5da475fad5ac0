/*
 * Loads the native "leaf" library when the companion is first used, then starts and stops a proxy
 * for a given path. An auth-failure report waits a minute on the main thread, then marks auth as
 * failed and disconnects.
 */
package net.brirovel.vpn

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.brirovel.App

class Leaf {
    companion object {
        var hasAuthFailed = false

        init {
            System.loadLibrary("leaf")
        }

        /**
         * Repeated reports each schedule a check, but only the first to finish acts, until
         * startProxy clears the flag again.
         */
        @JvmStatic
        fun notifyAuthFailed() {
            CoroutineScope(Dispatchers.Main).launch {
                delay(60000L)
                if (!hasAuthFailed) {
                    hasAuthFailed = true
                    App.instance.container.appManager.setAuthFailed(true)
                    App.instance.container.appManager.disconnect()
                }
            }
        }

        private external fun startTun2Proxy(path: String)

        private external fun stopTun2Proxy()

        external fun init(callback: VpnServiceCallback)

        fun startProxy(path: String) {
            // Re-arms the failure check, but does not cancel checks that are already pending.
            hasAuthFailed = false
            startTun2Proxy(path)
        }

        fun stopProxy() {
            stopTun2Proxy()
        }
    }
}
