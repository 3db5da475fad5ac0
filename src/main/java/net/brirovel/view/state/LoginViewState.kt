/*
 * Models the login flow: Ready, InProgress, Success, or Failed with a message and an optional
 * title.
 */
package net.brirovel.view.state

sealed class LoginViewState {

    class Ready : LoginViewState()

    class InProgress : LoginViewState()

    class Success : LoginViewState()

    class Failed(
        val message: String,
        val title: String? = null
    ) : LoginViewState()
}
