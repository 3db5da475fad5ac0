/*
 * Turns a per-item key function into a key lookup by list index.
 */
package net.brirovel.view.screen

private fun ItemKeyFunction(key: Function1<Any, Any>, items: List<Any>): Function1<Int, Any> = { index -> key(items[index]) }
