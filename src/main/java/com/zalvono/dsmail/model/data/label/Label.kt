/*
 * A label node in the label tree, built from a server LabelVo or restored from a Bundle, and
 * written back with toBundle. Id and path go to NodeInfo, colors are kept in a LabelColor, and the
 * library Label interface reads its name as fullName.
 */
package com.zalvono.dsmail.model.data.label

import android.os.Bundle
import com.zalvono.dsmail.Constant
import com.zalvono.dsmail.model.data.tree.NodeInfo
import com.zalvono.dsmail.net.vos.member.LabelVo

class Label(
    id: Int,
    val shortName: String,
    val fullName: String,
    path: String,
    bgColor: Int,
    fgColor: Int,
) : NodeInfo(
    id,
    path,
), com.zalvono.sylib.labellist.Label {

    companion object {
        private const val BUNDLE_KEY__SHORT_NAME = "name"
        private const val BUNDLE_KEY__FULL_NAME = "full_name"
        private const val BUNDLE_KEY__PATH = "path"
        private const val BUNDLE_KEY__ID = "id"
        private const val BUNDLE_KEY__BG_COLOR = "bg_color"
        private const val BUNDLE_KEY__FG_COLOR = "fg_color"
        private const val BUNDLE_KEY__UNREAD_COUNT = "unread_count"

        const val LABEL_SEPARATOR = "/"

        /**
         * Root placeholder: id 0, empty names and path, both colors 0.
         */
        fun getRootInfo() = Label(0, "", "", "", 0, 0)

        fun fromVo(labelVo: LabelVo): Label {
            // colors are given as hex text
            val bgColor = labelVo.backgroundColor?.toInt(Constant.RADIX_HEX) ?: 0
            val fgColor = labelVo.textColor?.toInt(Constant.RADIX_HEX) ?: 0
            val label = Label(
                id = labelVo.id,
                shortName = labelVo.name,
                fullName = labelVo.fullName,
                path = labelVo.path,
                bgColor = bgColor,
                fgColor = fgColor,
            )
            // Unread count fields are set after construction because the constructor takes no
            // count.
            label.isWithUnreadCountFromRemote = labelVo.isWithUnreadCount
            label.unreadCountValue = labelVo.unreadCount
            return label
        }

        fun fromBundle(bundle: Bundle): Label {
            // getString with a default returns that default for an absent key, which keeps the !!
            // below from throwing. Absent int keys read as 0.
            val shortName = bundle.getString(BUNDLE_KEY__SHORT_NAME, "")
            val fullName = bundle.getString(BUNDLE_KEY__FULL_NAME, "")
            val path = bundle.getString(BUNDLE_KEY__PATH, "")
            val id = bundle.getInt(BUNDLE_KEY__ID)
            val bgColor = bundle.getInt(BUNDLE_KEY__BG_COLOR)
            val fgColor = bundle.getInt(BUNDLE_KEY__FG_COLOR)
            val unreadCount = bundle.getInt(BUNDLE_KEY__UNREAD_COUNT)
            return Label(id, shortName!!, fullName!!, path!!, bgColor, fgColor).apply {
                setUnreadCount(unreadCount)
            }
        }
    }

    val labelColor = LabelColor(bgColor, fgColor)

    override fun getName(): String = fullName
    override fun getFgColor(): Int = labelColor.fgColor
    override fun getBgColor(): Int = labelColor.bgColor

    override fun getPathSeparator(): String = Label.LABEL_SEPARATOR
    override fun isFirstLevel(): Boolean = (pathSegmentList.size == 1)

    /**
     * Uses the same keys fromBundle reads, so a round trip keeps the id, both names, path, both
     * colors and the unread count.
     */
    fun toBundle(): Bundle {
        return Bundle().apply {
            putString(BUNDLE_KEY__SHORT_NAME, shortName)
            putString(BUNDLE_KEY__FULL_NAME, fullName)
            putString(BUNDLE_KEY__PATH, path)
            putInt(BUNDLE_KEY__ID, id)
            putInt(BUNDLE_KEY__BG_COLOR, getBgColor())
            putInt(BUNDLE_KEY__FG_COLOR, getFgColor())
            putInt(BUNDLE_KEY__UNREAD_COUNT, unreadCount)
        }
    }
}
