/*
 * Describes a dialog to show with an optional follow-up action; the builder methods return copies
 * that keep code and title and swap in an action plus either new text or a URL.
 */
package net.brirovel.model

data class DialogInfo(val action: DialogInfoAction?, val code: String, val title: String, val text: String, val url: String?) {
    /**
     * Default for reflective construction, with action None and no URL.
     */
    private constructor(): this(DialogInfoAction.None, "", "", "", null)

    /**
     * Keeps the text but drops any URL.
     */
    fun none(): DialogInfo {
        return DialogInfo(DialogInfoAction.None, this.code, this.title, this.text, null)
    }

    companion object {
        fun logout(code: String, title: String, text: String): DialogInfo {
            return DialogInfo(
                DialogInfoAction.Logout,
                code,
                title,
                text,
                null
            )
        }
    }

    fun logout(text: String): DialogInfo {
        return DialogInfo(
            DialogInfoAction.Logout,
            this.code,
            this.title,
            text,
            null
        )
    }

    fun subscribe(text: String): DialogInfo {
        return DialogInfo(
            DialogInfoAction.Subscribe,
            this.code,
            this.title,
            text,
            null
        )
    }

    /**
     * Keeps the existing text; only the action and URL change.
     */
    fun openUrl(url: String): DialogInfo {
        return DialogInfo(
            DialogInfoAction.OpenUrl,
            this.code,
            this.title,
            this.text,
            url
        )
    }
}
