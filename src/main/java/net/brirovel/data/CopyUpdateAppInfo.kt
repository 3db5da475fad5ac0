/*
 * Builds a new UpdateAppInfo from all seven fields of the given one.
 */
package net.brirovel.data

import net.brirovel.model.UpdateAppInfo

suspend fun copyUpdateAppInfo(info: UpdateAppInfo) = UpdateAppInfo(info.platform, info.lang, info.title, info.text, info.url, info.version, info.type)
