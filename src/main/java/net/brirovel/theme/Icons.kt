/*
 * Declares an empty sealed class, whose subclasses must share its package and module.
 */
package net.brirovel.theme

sealed class Icons
