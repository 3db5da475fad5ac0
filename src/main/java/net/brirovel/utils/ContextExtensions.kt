/*
 * Scales design sizes to the screen: system display pixels become dp, and values are scaled by
 * screen width/375 or height/812, then wrapped as Dp or sp; also unwraps a Context to its
 * Activity.
 */
package net.brirovel.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt

fun Context.activity(): Activity? = when (this) {
    is Activity -> this
    else -> (this as? ContextWrapper)?.baseContext?.activity()
}

fun pxToDp(px: Int): Int {
    val densityDpi = Resources.getSystem().displayMetrics.densityDpi
    // At densityDpi 480 the divisor is 3, so 1080 px becomes 360.
    return (px / (densityDpi / 160f)).roundToInt()
}

fun widthToDp(width: Int): Int {
    val screenWidth = pxToDp(Resources.getSystem().displayMetrics.widthPixels)
    // Integer division truncates: on a 360 dp wide screen, 16 gives 5760 / 375 = 15.
    return ((width * screenWidth) / 375)
}

fun heightToDp(height: Int): Int {
    val screenHeight = pxToDp(Resources.getSystem().displayMetrics.heightPixels)
    return ((height * screenHeight) / 812)
}

val Int.wdp: Dp
    get() {
        return widthToDp(this).dp
    }

val Int.hdp: Dp
    get() {
        return heightToDp(this).dp
    }

val Int.hsp: TextUnit
    get() {
        return heightToDp(this).sp
    }

val Int.sdp: Dp
    get() {
        return wdp
    }
