/*
 * Models the account screen's states: Loading, Loaded with an Account, or Failed with a message
 * and an optional title.
 */
package net.brirovel.view.state

import net.brirovel.model.Account

sealed class AccountViewState {

    class Loading : AccountViewState()

    class Loaded(
        val account: Account
    ) : AccountViewState()

    class Failed(
        val message: String,
        val title: String? = null
    ) : AccountViewState()
}
