/*
 * Lists the home screen's connection states, plus LoggedOut; none of them carries data.
 */
package net.brirovel.view.state

sealed class HomeViewState {
    class Disconnected : HomeViewState()

    class InProgress : HomeViewState()

    class Connected : HomeViewState()

    class LoggedOut : HomeViewState()
}
