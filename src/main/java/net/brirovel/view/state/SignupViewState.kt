/*
 * Tracks signup as ready, in progress, succeeded or failed with a message. Each companion factory
 * returns a fresh instance, and instances compare by identity.
 */
package net.brirovel.view.state

sealed class SignupViewState {

    class Ready : SignupViewState()

    class InProgress : SignupViewState()

    class Success : SignupViewState()

    class Failed(val message: String) : SignupViewState()

    companion object {
        fun ready() = Ready()

        fun inProgress() = InProgress()

        fun success() = Success()

        fun failed(message: String) = Failed(message)
    }
}
