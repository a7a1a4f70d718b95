/*
 * Reports whether WebView hardware rendering is supported, which is false only on a Nexus 10, and
 * plays a single tick vibration. The vibration uses VibratorManager on Android 12 and later and
 * the older Vibrator service on earlier versions, and it silently does nothing if the service is
 * unavailable.
 */
package com.zalvono.dsmail.util

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import com.zalvono.sylib.utilities.util.SpecificDeviceUtil

object DeviceUtilities {
    @JvmStatic
    fun supportWebViewHardwareRender(): Boolean = !SpecificDeviceUtil.isNexus10()

    fun vibrateOneTime(context: Context) {
        val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            (context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager)?.defaultVibrator ?: return
        } else {
            @Suppress("DEPRECATION")
            context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
        }
        val vibration = VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK)
        // Stops any vibration already in progress before playing the tick.
        vibrator.cancel()
        vibrator.vibrate(vibration)
    }
}
