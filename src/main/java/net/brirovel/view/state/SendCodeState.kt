/*
 * Models a send-code action as ready, sending, success or suspended (both carrying an end time),
 * or failed with a message. The companion factories return a new instance on each call, and since
 * these are plain classes, two states compare equal only when they are the same object.
 */
package net.brirovel.view.state

import java.time.LocalDateTime

sealed class SendCodeState {
    class Ready : SendCodeState()

    class Sending : SendCodeState()

    class Success(val endDateTime: LocalDateTime) : SendCodeState()

    class Suspended(val endDateTime: LocalDateTime) : SendCodeState()

    class Failed(val message: String) : SendCodeState()

    companion object {
        fun ready() = Ready()

        fun sending() = Sending()

        fun success(endDateTime: LocalDateTime) = Success(endDateTime)

        fun suspended(endDateTime: LocalDateTime) = Suspended(endDateTime)

        fun failed(message: String) = Failed(message)
    }
}
