/*
 * Loads and saves the quick reply templates as a JSON file. When loading gives null, it falls back
 * to the templates in a string array resource.
 */
package com.zalvono.dsmail.providers.util

import android.content.Context
import com.zalvono.dsmail.Common
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.data.QuickReplyTemplateDataSet
import com.zalvono.sylib.util.ObjectFileUtilities

object QuickReplyUtils {
    @JvmStatic
    fun queryQuickReplyDataSet(context: Context): QuickReplyTemplateDataSet? {
        //parse from the disk.
        val dataSet: QuickReplyTemplateDataSet?
        dataSet = ObjectFileUtilities.loadObjectByJsonFile(Common.getQuickTemplateFile(context), QuickReplyTemplateDataSet::class.java)
        // Only a set read from disk gets resetAllIds; the default set is returned as built.
        return if (dataSet != null) {
            dataSet.resetAllIds()
            dataSet
        } else {
            // This fallback writes nothing to disk, so the file is created only by
            // saveQuickReplyDataSet.
            getDefaultQuickReplyTemplate(context)
        }
    }

    @JvmStatic
    fun saveQuickReplyDataSet(context: Context, templateDataSet: QuickReplyTemplateDataSet) {
        // Writes to the same file path that queryQuickReplyDataSet reads.
        ObjectFileUtilities.saveObjectToJsonFile(Common.getQuickTemplateFile(context), templateDataSet, QuickReplyTemplateDataSet::class.java)
    }

    private fun getDefaultQuickReplyTemplate(context: Context): QuickReplyTemplateDataSet {
        val templates = context.resources.getStringArray(R.array.quick_templates)
        // The templates keep their order from the resource array.
        return QuickReplyTemplateDataSet(templates.toList())
    }
}
