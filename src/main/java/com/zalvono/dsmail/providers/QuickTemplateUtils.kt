package com.zalvono.dsmail.providers

import android.content.Context
import com.zalvono.dsmail.Common
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.data.QuickTemplateDataSet
import com.zalvono.dsmail.util.alert.AlertUtil
import com.zalvono.sylib.util.ObjectFileUtilities

object QuickTemplateUtils {

    /**
     * The templates saved on disk; while none are saved (or the file cannot be read), the
     * templates from resources, which are not written to disk here.
     */
    @JvmStatic
    fun queryQuickTemplateDataSet(context: Context): QuickTemplateDataSet {
        val dataSet = ObjectFileUtilities.loadObjectByJsonFile(Common.getQuickTemplateFile(context), QuickTemplateDataSet::class.java) as QuickTemplateDataSet?
        return dataSet ?: QuickTemplateDataSet(context.resources.getStringArray(R.array.quick_templates).toList())
    }

    @JvmStatic
    fun saveQuickTemplateDataSet(context: Context, dataSet: QuickTemplateDataSet) {
        // Replaces the file that queryQuickTemplateDataSet reads.
        ObjectFileUtilities.saveObjectToJsonFile(Common.getQuickTemplateFile(context), dataSet, QuickTemplateDataSet::class.java)
    }

    /**
     * Lists the templates; the one the user taps goes to onClickQuickTemplate.
     */
    fun showQuickTemplateDialog(context: Context, onClickQuickTemplate: (String) -> Unit) {
        val templates = queryQuickTemplateDataSet(context).getQuickTemplateArray()
        AlertUtil.provideBuilder(context)
            .setTitle(R.string.pref_title_quick_templates)
            .setItems(templates) { _, which -> onClickQuickTemplate(templates[which]) }
            .show()
    }
}
