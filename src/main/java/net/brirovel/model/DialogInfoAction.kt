/*
 * Follow-up a DialogInfo asks for; OpenUrl pairs with its url field.
 */
package net.brirovel.model

enum class DialogInfoAction {
    None,
    Logout,
    Subscribe,
    OpenUrl,
}
