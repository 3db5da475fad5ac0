/*
 * Carries one app update notice, and title is the only field declared nullable.
 */
package net.brirovel.model

data class UpdateAppInfo(
    val platform: String,
    val lang: String,
    val title: String?,
    val text: String,
    val url: String,
    val version: String,
    val type: UpdateType
)
