/*
 * Models the forgot-password flow as Ready, InProgress, Success, or Failed with a message, and the
 * companion builds each state.
 */
package net.brirovel.view.state

sealed class ForgotPasswordViewState {

    class Ready : ForgotPasswordViewState()

    class InProgress : ForgotPasswordViewState()

    class Success : ForgotPasswordViewState()

    class Failed(
        val message: String
    ) : ForgotPasswordViewState()

    /**
     * Every call makes a fresh object, and these plain classes compare by identity, so two Ready
     * states are never ==; match them with is.
     */
    companion object {

        fun ready(): Ready {
            return Ready()
        }

        fun inProgress(): InProgress {
            return InProgress()
        }

        fun success(): Success {
            return Success()
        }

        fun failed(
            message: String
        ): Failed {
            return Failed(message)
        }
    }
}
