package com.zalvono.dsmail.util

import android.app.ActivityManager
import android.content.Context
import android.graphics.BitmapFactory
import android.os.Process
import android.text.TextUtils
import com.zalvono.dsmail.model.runtime.PreferenceUtilities
import com.zalvono.sylib.util.NetworkUtils
import java.io.File
import java.util.Random
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlin.text.Regex
import kotlin.text.RegexOption

object Utilities {

    private val random: Random = Random()
    fun getRandomInt(bound: Int? = null): Int {
        return bound?.let {
            // A bound must be positive and gives a value in [0, bound). With no bound, any Int,
            // including negatives, can come back.
            random.nextInt(it)
        } ?: random.nextInt()
    }

    fun isPicture(file: File): Boolean {
        return !TextUtils.isEmpty(getMimeTypeOfFile(file.absolutePath))
    }

    private fun getMimeTypeOfFile(pathName: String): String? {
        val options = BitmapFactory.Options()
        // Only the image header is decoded and no pixels are allocated. outMimeType stays null
        // when the file is missing or isn't a decodable image, so isPicture returns false.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(pathName, options)
        return options.outMimeType
    }

    fun getFirstChar(text: String): String {
        return if (text.isEmpty()) "" else text.substring(0, 1)
    }

    @JvmStatic
    fun isAbleToPrefetch(context: Context): Boolean {
        val prefetchContentType = PreferenceUtilities.getPrefetchContentType();
        // Any other preference value, including null, turns prefetch off.
        if (prefetchContentType == "mobile_data_and_wifi") {
            return NetworkUtils.isNetworkConnected(context)
        } else {
            if (prefetchContentType == "wifi_only") {
                return NetworkUtils.isWifiConnected(context)
            } else {
                return false
            }
        }
    }

    @JvmStatic
    fun isInMainProcess(context: Context): Boolean {
        val activityManager: ActivityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false
        val runningAppProcessInfoList: List<ActivityManager.RunningAppProcessInfo> = activityManager.runningAppProcesses ?: return false
        val mainProcessName = context.packageName
        val myPid = Process.myPid()
        for (info in runningAppProcessInfoList) {
            // Both pid and name must match. Another process of this app has the same package but a
            // different process name.
            if (info.pid == myPid && mainProcessName == info.processName) {
                return true
            }
        }
        return false
    }

    /**
     * Executes the given task but ensures it takes at least [minDurationMillis] milliseconds in total.
     *
     * @param minDurationMillis The minimum duration for the task, in milliseconds.
     * @param task The suspending operation to execute.
     * @return The result of the [task].
     */
    suspend fun <T> ensureMinExecutionTime(minDurationMillis: Long, task: suspend () -> T): T = coroutineScope {
        // Start a concurrent job that will complete after the minimum duration.
        val delayJob = async { delay(minDurationMillis) }
        // Execute the actual task.
        val taskResult = task()
        // Wait for the artificial delay to finish.
        delayJob.await()
        // Total time is the longer of the task and the minimum. A 200 ms task with a 500 ms
        // minimum returns after about 500 ms. If the task throws, the scope cancels the delay.
        taskResult
    }

    /**
     * Determines the start and end indices of the substring to be highlighted within this sequence.
     *
     * This function searches for the given `highlightTerm` within the receiver [CharSequence]
     * in a case-insensitive manner and calculates the start and end indices for highlighting.
     *
     * @receiver The [CharSequence] (e.g., String) in which to search for the highlight term.
     * @param highlightTerm The term or substring to search for and highlight.
     * @return A [Pair] of [Int] where `first` is the inclusive start index and `second` is the
     *   exclusive end index of the matched highlight term.
     *   - If `highlightTerm` is empty, it returns `Pair(0, this.length)`, implying
     *     the entire sequence should be highlighted.
     *   - If `highlightTerm` is not found in the sequence, it returns `null`.
     */
    fun CharSequence.getHighlightIdxForSearch(highlightTerm: String): Pair<Int, Int>? {
        if (highlightTerm.isEmpty()) {
            return Pair(0, this.length)
        }
        // The term is escaped so characters like "." or "*" match literally. Only the first match
        // is reported.
        val highlightMatch = Regex(
            pattern = Regex.escape(highlightTerm),
            option = RegexOption.IGNORE_CASE
        ).find(this)

        return if (highlightMatch != null) {
            // Regex ranges are inclusive, so 1 is added to get an exclusive end. For example,
            // finding "ab" in "xAbc" gives range 1..2 and returns (1, 3).
            Pair(highlightMatch.range.first, highlightMatch.range.last + 1)
        } else {
            null
        }
    }

}
