/*
 * Generic screen state: ready, loading, in progress, success carrying data of type T, or failed
 * with a message.
 */
package net.brirovel.view.state

sealed class ViewState<T> {

    class Ready<T> : ViewState<T>()

    class Loading<T> : ViewState<T>()

    class InProgress<T> : ViewState<T>()

    class Success<T>(val data: T) : ViewState<T>()

    class Failed<T>(val message: String) : ViewState<T>()

    companion object {
        fun <T> ready() = Ready<T>()

        fun <T> loading() = Loading<T>()

        fun <T> inProgress() = InProgress<T>()

        /**
         * T is inferred from the data here, while the other factories need an explicit type
         * argument.
         */
        fun <T> success(data: T) = Success(data)

        fun <T> failed(message: String) = Failed<T>(message)
    }
}
