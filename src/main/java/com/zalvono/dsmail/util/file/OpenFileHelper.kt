package com.zalvono.dsmail.util.file

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.zalvono.dsmail.R
import com.zalvono.dsmail.util.IntentActionHelper
import com.zalvono.dsmail.util.alert.AlertUtil
import com.zalvono.sylib.ui3.util.FileInfoHelper

/**
 * Opens a file with an app matching its MIME type, asking the user for a type when none fits.
 */
class OpenFileHelper(private val context: Context) {

    companion object {
        private const val SCHEME_CONTENT = "content"
        /**
         * These indices must follow the item order in R.array.open_as_filetype, since the dialog
         * reports the tapped row by position.
         */
        private const val TEXT_INDEX = 0
        private const val AUDIO_INDEX = 1
        private const val VIDEO_INDEX = 2
        private const val IMAGE_INDEX = 3
        private const val OTHERS_INDEX = 4
    }

    fun openUri(uri: Uri, name: String) {
        val type = FileInfoHelper.getInstance().getMimeTypeByFileName(name)
        // Both a known type and a matching activity are needed to skip the dialog.
        if (type != null && canFindActivity(uri, type)) {
            tryToStartActivity(uri, type)
        } else {
            selectMimeTypeAndStartActivity(uri)
        }
    }

    private fun selectMimeTypeAndStartActivity(uri: Uri) {
        // Shows no dialog for an activity that is finishing, so nothing is opened in that case.
        if (context is Activity && context.isFinishing) {
            return
        }
        AlertUtil.provideBuilder(context).setTitle(R.string.open_as)
                .setItems(R.array.open_as_filetype) { _: DialogInterface?, which: Int ->
                    val type = "*/*"
                    val chosenType: String
                    chosenType = when (which) {
                        TEXT_INDEX -> "text/*"
                        AUDIO_INDEX -> "audio/*"
                        VIDEO_INDEX -> "video/*"
                        IMAGE_INDEX -> "image/*"
                        OTHERS_INDEX -> type
                        else -> type
                    }
                    tryToStartActivity(uri, if (canFindActivity(uri, chosenType)) chosenType else type)
                }
                .show()
    }

    private fun canFindActivity(uri: Uri, type: String): Boolean {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uri, type)
        val pm = context.packageManager
        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, which is what an
        // implicit ACTION_VIEW launch can reach.
        val list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        return list.size > 0
    }

    private fun tryToStartActivity(uri: Uri, type: String) {
        IntentActionHelper.openUri(context, uri, type)
    }
}
