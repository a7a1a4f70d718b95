/*
 * Holds the criteria of one mail search and converts them to and from an Android Bundle. The
 * criteria are a location (a mailbox id or the starred pseudo location), label ids, sender,
 * recipient, subject, full-text keyword, a date range, attachment and unread flags, and a size
 * bound. fromBundle reads back the keys that toBundle writes. Text criteria are trimmed on
 * assignment and count as absent when null or empty, and the isWith checks built on that rule
 * drive serialization, equality, hashing and display alike. For display, getStringPairs turns each
 * present criterion into a title resource plus value text, which getConditionStringWithConstraint
 * renders as a styled, comma-separated line and containsConstraint matches a filter against.
 */
package com.zalvono.dsmail.model.data.search

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.zalvono.dsmail.R
import com.zalvono.dsmail.model.data.mailbox.MailboxInfo
import com.zalvono.dsmail.model.runtime.DataSourceManager
import com.zalvono.dsmail.util.LogUtil
import com.zalvono.dsmail.util.Utilities
import com.zalvono.dsmail.util.Utilities.getHighlightIdxForSearch
import com.zalvono.dsmail.util.time.DateUtilities
import java.util.Date

/**
 * Mutable. labelIdList exposes the backing list itself as a read-only view, so later setLabelId or
 * setLabelIdList calls show through it; clone gives a copy with its own list.
 */
class SearchCondition: Cloneable {

    /**
     * 0 means no mailbox is chosen. setLocation keeps this 0 whenever isWithStarred is true, so at
     * most one of the two is set.
     */
    @SerializedName("mailbox_id")
    var mailboxId: Int = 0
        private set

    @SerializedName("starred")
    var isWithStarred: Boolean = false
        private set

    /**
     * Kept as an ArrayList so toBundle can store it as a Serializable. Order and duplicates are
     * kept here but ignored by equals and hashCode.
     */
    @SerializedName("label_ids")
    private var labelIdArrayList: ArrayList<Int> = arrayListOf()

    @SerializedName("from")
    var from: String? = null
        set(value) {
            // Trimming turns a value of only spaces into an empty string, which isWithFrom and the
            // other checks treat as no criterion.
            field = value?.trim()
        }

    @SerializedName("to")
    var to: String? = null
        set(value) {
            field = value?.trim()
        }

    @SerializedName("subject")
    var subject: String? = null
        set(value) {
            field = value?.trim()
        }

    @SerializedName("keyword")
    var keyword: String? = null
        set(value) {
            // keyword is the full-text query and subject the plain query; setQuery and getQuery
            // pick between them.
            field = value?.trim()
        }

    @SerializedName("from_date")
    var fromDate: Date? = null

    @SerializedName("to_date")
    var toDate: Date? = null

    @SerializedName("has_attachment")
    var isWithHasAttachment: Boolean = false
        private set

    @SerializedName("unread")
    var isWithUnread: Boolean = false
        private set

    /**
     * With Any, size is ignored by equals, hashCode, toBundle and the display text.
     */
    @SerializedName("size_operator")
    var sizeOperator: SizeOperator = SizeOperator.Any
        private set

    /**
     * Stored as a float but compared and shown through displaySize, which truncates: 10.9 and 10.2
     * both give 10.
     */
    @SerializedName("size")
    private var size = 0f

    enum class SizeOperator {
        Any,
        Greater,
        Less,
    }

    /**
     * Resets every field the same way clear() does, after the property initializers above have
     * run.
     */
    init {
        clear()
    }

    // -30 is the pseudo location id for starred messages
    val location: Int
        get() = if (isWithStarred) MailboxInfo.STAR_ID else mailboxId

    val labelIdList: List<Int>
        get() = labelIdArrayList

    val displaySize: Long
        get() = size.toLong()

    fun isWithMailbox(): Boolean = mailboxId != 0

    fun isWithLabel(): Boolean = labelIdList.isNotEmpty()

    /**
     * location is 0 only when neither a mailbox nor starred is set.
     */
    private fun isWithLocation(): Boolean = location != 0

    fun isWithFrom(): Boolean = !from.isNullOrEmpty()

    fun isWithTo(): Boolean = !to.isNullOrEmpty()

    fun isWithSubject(): Boolean = !subject.isNullOrEmpty()

    fun isWithKeyword(): Boolean = !keyword.isNullOrEmpty()

    fun isWithFromDate(): Boolean = fromDate != null

    fun isWithToDate(): Boolean = toDate != null

    fun isWithSize(): Boolean = sizeOperator != SizeOperator.Any

    /**
     * Writes location always and every other field only when present, so defaults leave their keys
     * absent; fromBundle then falls back to 0, false and Any.
     */
    fun toBundle(): Bundle {
        val bundle = Bundle()

        bundle.putInt(BUNDLE_KEY_LOCATION, location)
        if (isWithLabel()) {
            bundle.putSerializable(BUNDLE_KEY_LABEL_IDS, labelIdArrayList)
        }
        if (isWithFrom()) {
            bundle.putString(BUNDLE_KEY_FROM, from)
        }
        if (isWithTo()) {
            bundle.putString(BUNDLE_KEY_TO, to)
        }
        if (isWithSubject()) {
            bundle.putString(BUNDLE_KEY_SUBJECT, subject)
        }
        if (isWithKeyword()) {
            bundle.putString(BUNDLE_KEY_KEYWORD, keyword)
        }
        if (isWithFromDate()) {
            bundle.putSerializable(BUNDLE_KEY_FROM_DATE, fromDate)
        }
        if (isWithToDate()) {
            bundle.putSerializable(BUNDLE_KEY_TO_DATE, toDate)
        }
        if (isWithHasAttachment) {
            bundle.putBoolean(BUNDLE_KEY_HAS_ATTACHMENT, isWithHasAttachment)
        }
        if (isWithUnread) {
            bundle.putBoolean(BUNDLE_KEY_UNREAD, isWithUnread)
        }
        if (isWithSize()) {
            // The operator is stored by enum name, which fromBundle turns back with
            // SizeOperator.valueOf. The raw float is kept, not the truncated displaySize.
            bundle.putString(BUNDLE_KEY_SIZE_OPERATOR, sizeOperator.name)
            bundle.putFloat(BUNDLE_KEY_SIZE, size)
        }

        return bundle
    }

    /**
     * Object.clone copies fields shallowly, so the copy is then given its own label list.
     * setLabelId and setLabelIdList change only the list of the object they are called on.
     * clear() assigns a new list.
     */
    public override fun clone(): SearchCondition {
        // If the cast fails, a fresh empty condition is returned instead of a copy.
        return (super.clone() as? SearchCondition)?.also { it.labelIdArrayList = ArrayList(labelIdArrayList) } ?: SearchCondition()
    }

    override fun equals(other: Any?): Boolean {
        if (other !is SearchCondition) {
            return false
        }
        // Compares criteria the way the rest of the class sees them. Null and empty strings match,
        // and labels compare as sets, so [1, 2, 2] equals [2, 1]. Size counts only when an
        // operator is set, and then by truncated value. Starred compares through location, so a
        // starred condition differs from one on any mailbox.
        return location == other.location &&
                HashSet(labelIdArrayList) == HashSet(other.labelIdArrayList) &&
                isTheSameString(from, other.from) &&
                isTheSameString(to, other.to) &&
                isTheSameString(subject, other.subject) &&
                isTheSameString(keyword, other.keyword) &&
                isTheSameDate(fromDate, other.fromDate) &&
                isTheSameDate(toDate, other.toDate) &&
                isWithHasAttachment == other.isWithHasAttachment &&
                isWithUnread == other.isWithUnread &&
                sizeOperator == other.sizeOperator &&
                (sizeOperator == SizeOperator.Any || displaySize == other.displaySize)
    }

    // fixed constants are mixed in for the location and the boolean flags
    override fun hashCode(): Int {
        // Each part mirrors equals, so equal conditions get equal hashes. Labels hash as a set,
        // strings are mixed in only when non-empty so null and empty hash alike, and the truncated
        // size is mixed in only when an operator is set.
        var hash = location.hashCode() xor 0xffbfc76f.toInt() xor HashSet(labelIdArrayList).hashCode()
        if (isWithFrom()) hash = hash xor (from?.hashCode() ?: 0)
        if (isWithTo()) hash = hash xor (to?.hashCode() ?: 0)
        if (isWithSubject()) hash = hash xor (subject?.hashCode() ?: 0)
        if (isWithKeyword()) hash = hash xor (keyword?.hashCode() ?: 0)
        if (isWithFromDate()) hash = hash xor (fromDate?.hashCode() ?: 0)
        if (isWithToDate()) hash = hash xor (toDate?.hashCode() ?: 0)
        if (isWithHasAttachment) hash = hash xor 0xa38bde00.toInt()
        if (isWithUnread) hash = hash xor 0xa91760df.toInt()
        hash = hash xor sizeOperator.hashCode()
        if (sizeOperator != SizeOperator.Any) {
            hash = hash xor displaySize.hashCode()
        }
        return hash
    }

    private fun resetLocation() {
        mailboxId = 0
        isWithStarred = false
    }

    /**
     * Clears both location fields first, so a starred id and a mailbox id never coexist. Passing 0
     * leaves no location, which displays as all mailboxes.
     */
    fun setLocation(locationId: Int) {
        resetLocation()
        if (locationId == MailboxInfo.STAR_ID) {
            isWithStarred = true
        } else {
            mailboxId = locationId
        }
    }

    /**
     * Replaces rather than adds: the list ends up holding just this id.
     */
    fun setLabelId(labelId: Int) {
        labelIdArrayList.clear()
        labelIdArrayList.add(labelId)
    }

    fun setLabelIdList(idList: List<Int>) {
        labelIdArrayList.clear()
        labelIdArrayList.addAll(idList)
    }

    /**
     * Full-text queries go to keyword, others to subject; the other field keeps its value.
     */
    fun setQuery(keyword: String, isForFullTextSearch: Boolean) {
        if (isForFullTextSearch) {
            this.keyword = keyword
        } else {
            subject = keyword
        }
    }

    fun clearKeyword() {
        keyword = null
    }

    fun setSize(operator: SizeOperator, size: Float) {
        sizeOperator = operator
        this.size = size
    }

    fun setHasAttachment(hasAttachment: Boolean) {
        isWithHasAttachment = hasAttachment
    }

    fun setUnread(unread: Boolean) {
        isWithUnread = unread
    }

    fun getQuery(isForFullTextSearch: Boolean): String? {
        return if (isForFullTextSearch) keyword else subject
    }

    /**
     * Assigns a new label list instead of emptying the old one, so a list obtained earlier through
     * labelIdList keeps its contents.
     */
    fun clear() {
        resetLocation()
        labelIdArrayList = arrayListOf()
        from = null
        to = null
        subject = null
        keyword = null
        fromDate = null
        toDate = null
        isWithHasAttachment = false
        isWithUnread = false
        sizeOperator = SizeOperator.Any
        size = 0f
    }

    /**
     * Null and empty count as the same absent value. Otherwise the comparison is exact and
     * case-sensitive, so "Bob" and "bob" differ.
     */
    private fun isTheSameString(lhs: String?, rhs: String?): Boolean {
        val isLhsEmpty = lhs.isNullOrEmpty()
        val isRhsEmpty = rhs.isNullOrEmpty()

        if (isLhsEmpty && isRhsEmpty) return true
        if (!isLhsEmpty && !isRhsEmpty) return lhs == rhs
        return false
    }

    /**
     * Date equality compares the millisecond instant, so two dates on the same day at different
     * times differ.
     */
    private fun isTheSameDate(lhs: Date?, rhs: Date?): Boolean {
        if (lhs == null || rhs == null) {
            return lhs == null && rhs == null
        }
        return lhs == rhs
    }

    /**
     * An empty constraint makes titles bold and black and highlights nothing.
     */
    fun getConditionStringWithoutConstraint(context: Context, dataSourceManager: DataSourceManager): SpannableStringBuilder {
        return getConditionStringWithConstraint(context, dataSourceManager, "")
    }

    fun getConditionStringWithConstraint(
        context: Context,
        dataSourceManager: DataSourceManager,
        constraint: String
    ): SpannableStringBuilder {
        // Each pair becomes a title span followed by a value span, and the pieces are joined with
        // ", ". For example, subject "hi" plus the unread flag renders as the subject title, ": ",
        // "hi", ", ", then the unread title alone.
        return getStringPairs(context, dataSourceManager).joinTo(
            SpannableStringBuilder(), prefix = "", separator = ", ", postfix = ""
        ) { (titleResource, valueString) ->
            SpannableStringBuilder().also { spannableStringBuilder ->
                addTitleText(context, spannableStringBuilder, titleResource, valueString.isNotEmpty(), constraint.trim().isNotEmpty())
                // The constraint is trimmed before use, so one made only of spaces counts as no
                // constraint for both the title style and the highlight.
                addValueText(context, spannableStringBuilder, valueString, constraint.trim())
            }
        }
    }

    private fun addTitleText(
        context: Context,
        spannableStringBuilder: SpannableStringBuilder,
        @StringRes resourceId: Int,
        isWithValue: Boolean,
        isSearching: Boolean
    ) {
        val resName = context.getString(resourceId)
        // Flag criteria such as unread carry an empty value, so their title is shown without the
        // colon.
        val text = if (isWithValue) {
            "${resName}: "
        } else {
            resName
        }
        val title = SpannableString(text)
        // While searching, titles take LC3 and stay regular weight; otherwise they use
        // search_history_black and bold.
        title.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    context,
                    if (isSearching) {
                        R.color.LC3
                    } else {
                        R.color.search_history_black
                    }
                )
            ),
            0,
            title.length,
            0
        )
        if (!isSearching) {
            title.setSpan(StyleSpan(Typeface.BOLD), 0, title.length, 0)
        }
        spannableStringBuilder.append(title)
    }

    private fun addValueText(
        context: Context,
        spannableStringBuilder: SpannableStringBuilder,
        strValue: String,
        constraint: String
    ) {
        // Only the matched range gets this color; the rest of the value keeps the default text
        // color.
        val colorValue = ContextCompat.getColor(context, R.color.search_history_black)

        // When getHighlightIdxForSearch returns null, the value is appended without a span.
        // Otherwise first and second serve as the span's start and end.
        val highlightRange = strValue.getHighlightIdxForSearch(constraint)
        val valueText = SpannableString(strValue)
        if (highlightRange != null) {
            valueText.setSpan(
                ForegroundColorSpan(colorValue),
                highlightRange.first,
                highlightRange.second,
                0
            )
        }
        spannableStringBuilder.append(valueText)
    }

    /**
     * The order of these checks is the order in which criteria appear in the rendered text.
     * Location is added only when it is not 0, and the flag entries carry empty values.
     */
    private fun getStringPairs(context: Context, dataSourceManager: DataSourceManager): List<Pair<Int, String>> {
        val stringList = arrayListOf<Pair<Int, String>>()

        if (isWithSubject()) {
            stringList.add(Pair(R.string.mail_field_subject, subject ?: ""))
        }
        if (isWithKeyword()) {
            stringList.add(Pair(R.string.search_field_keyword, keyword ?: ""))
        }
        if (isWithFrom()) {
            stringList.add(Pair(R.string.mail_field_from, from ?: ""))
        }
        if (isWithTo()) {
            stringList.add(Pair(R.string.mail_field_to, to ?: ""))
        }
        if (isWithLocation()) {
            stringList.add(Pair(R.string.mailbox, getLocationString(context, dataSourceManager)))
        }
        if (isWithLabel()) {
            stringList.add(Pair(R.string.label, getLabelString(dataSourceManager)))
        }
        // Dates are formatted the same way as in dateContainsConstraint, so a filter matches what
        // the user sees.
        fromDate?.let {
            stringList.add(Pair(R.string.search_field_time_from, DateUtilities.getDateStringWithYear(it)))
        }
        toDate?.let {
            stringList.add(Pair(R.string.search_field_time_to, DateUtilities.getDateStringWithYear(it)))
        }
        if (isWithSize()) {
            stringList.add(Pair(R.string.search_field_size, getSizeString()))
        }
        if (isWithHasAttachment) {
            stringList.add(Pair(R.string.search_field_has_attachment, ""))
        }
        if (isWithUnread) {
            stringList.add(Pair(R.string.search_field_unread, ""))
        }
        return stringList
    }

    /**
     * A mailbox id wins over starred, though setLocation never sets both; with neither set, the
     * all mailboxes text is returned. The mailbox branch needs mailboxManager to be non-null, else
     * the !! throws.
     */
    fun getLocationString(context: Context, dataSourceManager: DataSourceManager): String {
        return when {
            isWithMailbox() -> {
                dataSourceManager.mailboxManager!!.computeMailboxName(mailboxId)
            }
            isWithStarred -> {
                context.getString(R.string.category_star)
            }
            else -> {
                context.getString(R.string.all_mailboxes)
            }
        }
    }

    /**
     * Names come back in the order convertLabelIdListToNameList gives and are joined with ", ".
     */
    fun getLabelString(dataSourceManager: DataSourceManager): String {
        return dataSourceManager.labelManager.convertLabelIdListToNameList(labelIdList).joinToString(", ")
    }

    /**
     * Uses the truncated value: Greater with size 10.7 gives "> 10".
     */
    private fun getSizeString(): String {
        return when (sizeOperator) {
            SizeOperator.Greater -> "> $displaySize"
            SizeOperator.Less -> "< $displaySize"
            SizeOperator.Any -> ""
        }
    }

    /**
     * Unlike the display text, this shows ids instead of names and the raw float size, e.g. ">10.7
     * ".
     */
    private fun getConditionStringForDebug(): String {
        val gson = Gson()
        val strBuilder = StringBuilder()

        if (isWithKeyword()) {
            strBuilder.append("${keyword ?: " "}")
        }
        if (isWithMailbox()) {
            strBuilder.append("mailbox: $mailboxId ")
        }
        if (isWithLabel()) {
            strBuilder.append("label: ${gson.toJson(labelIdArrayList)} ")
        }
        if (isWithStarred) {
            strBuilder.append("starred: $isWithStarred ")
        }
        if (isWithFrom()) {
            strBuilder.append("from: $from ")
        }
        if (isWithTo()) {
            strBuilder.append("to: $to ")
        }
        if (isWithSubject()) {
            strBuilder.append("subject: $subject ")
        }
        if (isWithFromDate()) {
            strBuilder.append("from-date: $fromDate ")
        }
        if (isWithToDate()) {
            strBuilder.append("to-date: $toDate ")
        }
        if (isWithHasAttachment) {
            strBuilder.append("hasAttachment: $isWithHasAttachment ")
        }
        if (isWithUnread) {
            strBuilder.append("unread: $isWithUnread ")
        }
        if (isWithSize()) {
            strBuilder.append("size: ${when (sizeOperator) {
                SizeOperator.Greater -> ">"
                SizeOperator.Less -> "<"
                SizeOperator.Any -> ""
            }}$size ")
        }

        return strBuilder.toString()
    }

    /**
     * Needs no Context or managers, so it can be used wherever a condition is logged.
     */
    override fun toString(): String {
        return getConditionStringForDebug()
    }

    /**
     * Matching is case-insensitive and short-circuits in this order, so the location and label
     * lookups run first. The attachment and unread flags are never matched. An empty constraint
     * matches as soon as any checked field is present, since every string contains the empty
     * string.
     */
    fun containsConstraint(context: Context, dataSourceManager: DataSourceManager, constraint: String): Boolean {
        return  locationContainsConstraint(context, dataSourceManager, constraint) ||
                labelContainsConstraint(dataSourceManager, constraint) ||
                emailAddressContainsConstraint(constraint) ||
                subjectContainsConstraint(constraint) ||
                keywordContainsConstraint(constraint) ||
                dateContainsConstraint(constraint) ||
                sizeContainsConstraint(constraint)
    }

    private fun locationContainsConstraint(context: Context, dataSourceManager: DataSourceManager, constraint: String): Boolean {
        return when {
            !isWithLocation() -> false
            else -> getLocationString(context, dataSourceManager).contains(constraint, true)
        }
    }

    private fun labelContainsConstraint(dataSourceManager: DataSourceManager, constraint: String): Boolean {
        return when {
            !isWithLabel() -> false
            else -> getLabelString(dataSourceManager).contains(constraint, true)
        }
    }

    private fun emailAddressContainsConstraint(constraint: String): Boolean {
        return when {
            // from is checked before to, and a match in either is enough.
            isWithFrom() && from?.contains(constraint, true) == true -> true
            isWithTo() && to?.contains(constraint, true) == true -> true
            else -> false
        }
    }

    private fun subjectContainsConstraint(constraint: String): Boolean {
        return when {
            isWithSubject() && subject?.contains(constraint, true) == true -> true
            else -> false
        }
    }

    private fun keywordContainsConstraint(constraint: String): Boolean {
        return when {
            isWithKeyword() && keyword?.contains(constraint, true) == true -> true
            else -> false
        }
    }

    private fun dateContainsConstraint(constraint: String): Boolean {
        return when {
            // Only non-null dates are formatted and tested; a missing date gives no match.
            fromDate?.let { DateUtilities.getDateStringWithYear(it) }?.contains(constraint, true) == true -> true
            toDate?.let { DateUtilities.getDateStringWithYear(it) }?.contains(constraint, true) == true -> true
            else -> false
        }
    }

    private fun sizeContainsConstraint(constraint: String): Boolean {
        return when {
            !isWithSize() -> false
            else -> getSizeString().contains(constraint, true)
        }
    }

    /**
     * True when any criterion other than this mode's query field is set. The query field itself is
     * not examined, so a condition holding only that field, or nothing at all, is not advanced.
     */
    fun isWithAdvancedSearch(isForFullTextSearch: Boolean): Boolean {
        return if (isForFullTextSearch) {
            !isWithOnlyKeyword()
        } else {
            !isWithOnlySubject()
        }
    }

    private fun isWithOnlyKeyword(): Boolean {
        return !(isWithFrom() || isWithTo() || isWithSubject() || isWithLocation() || isWithLabel() ||
                isWithFromDate() || isWithToDate() || isWithHasAttachment || isWithUnread || isWithSize())
    }

    private fun isWithOnlySubject(): Boolean {
        return !(isWithFrom() || isWithTo() || isWithKeyword() || isWithLocation() || isWithLabel() ||
                isWithFromDate() || isWithToDate() || isWithHasAttachment || isWithUnread || isWithSize())
    }

    /**
     * Unlike isWithAdvancedSearch, this also counts subject and keyword, so it is false only when
     * every criterion is absent.
     */
    val isWithAnyCriterion: Boolean
        get() = (isWithFrom() || isWithTo() || isWithSubject() || isWithKeyword() ||
                isWithLocation() || isWithLabel() || isWithFromDate() || isWithToDate() ||
                isWithHasAttachment || isWithUnread || isWithSize())

    companion object {
        private const val LOG_TAG = "SearchCondition"

        private const val BUNDLE_KEY_LOCATION = "location_id"
        private const val BUNDLE_KEY_LABEL_IDS = "label_ids"
        private const val BUNDLE_KEY_FROM = "from"
        private const val BUNDLE_KEY_TO = "to"
        private const val BUNDLE_KEY_SUBJECT = "subject"
        private const val BUNDLE_KEY_KEYWORD = "keyword"
        private const val BUNDLE_KEY_FROM_DATE = "from_date"
        private const val BUNDLE_KEY_TO_DATE = "to_date"
        private const val BUNDLE_KEY_HAS_ATTACHMENT = "has_attachment"
        private const val BUNDLE_KEY_UNREAD = "unread"
        private const val BUNDLE_KEY_SIZE_OPERATOR = "size_operator"
        private const val BUNDLE_KEY_SIZE = "size"

        // A null bundle yields an empty condition, and absent keys leave defaults in place.
        fun fromBundle(bundle: Bundle?) : SearchCondition {
            val searchCondition = SearchCondition()
            if (bundle == null) {
                return searchCondition
            }

            // A missing location key reads as 0, which setLocation turns into no location; the
            // starred id sets the starred flag instead of a mailbox.
            searchCondition.setLocation(bundle.getInt(BUNDLE_KEY_LOCATION, 0))
            if (bundle.containsKey(BUNDLE_KEY_LABEL_IDS)) {
                (bundle.getSerializable(BUNDLE_KEY_LABEL_IDS) as? ArrayList<*>)?.let { any ->
                    arrayListOf<Int>().apply {
                        // Entries that are not Int are dropped rather than failing the whole read.
                        addAll(any.mapNotNull { it as? Int })
                    }.also { labelIdList ->
                        searchCondition.setLabelIdList(labelIdList)
                    }
                }
            }
            if (bundle.containsKey(BUNDLE_KEY_FROM)) {
                // Assignment goes through the trimming setter, as for the other text fields.
                searchCondition.from = bundle.getString(BUNDLE_KEY_FROM)
            }
            if (bundle.containsKey(BUNDLE_KEY_TO)) {
                searchCondition.to = bundle.getString(BUNDLE_KEY_TO)
            }
            if (bundle.containsKey(BUNDLE_KEY_SUBJECT)) {
                searchCondition.subject = bundle.getString(BUNDLE_KEY_SUBJECT)
            }
            if (bundle.containsKey(BUNDLE_KEY_KEYWORD)) {
                searchCondition.keyword = bundle.getString(BUNDLE_KEY_KEYWORD)
            }
            if (bundle.containsKey(BUNDLE_KEY_FROM_DATE)) {
                (bundle.getSerializable(BUNDLE_KEY_FROM_DATE)).let {
                    // A value of another type is logged and the date stays null.
                    if (it is Date) {
                        searchCondition.fromDate = it
                    } else {
                        LogUtil.e(LOG_TAG, "serializable for fromDate is not instance of Date")
                    }
                }
            }
            if (bundle.containsKey(BUNDLE_KEY_TO_DATE)) {
                bundle.getSerializable(BUNDLE_KEY_TO_DATE).let {
                    if (it is Date) {
                        searchCondition.toDate = it
                    } else {
                        LogUtil.e(LOG_TAG, "serializable for toDate is not instance of Date")
                    }
                }
            }
            if (bundle.containsKey(BUNDLE_KEY_HAS_ATTACHMENT)) {
                searchCondition.setHasAttachment(bundle.getBoolean(BUNDLE_KEY_HAS_ATTACHMENT))
            }
            if (bundle.containsKey(BUNDLE_KEY_UNREAD)) {
                searchCondition.setUnread(bundle.getBoolean(BUNDLE_KEY_UNREAD))
            }
            if (bundle.containsKey(BUNDLE_KEY_SIZE_OPERATOR)) {
                // valueOf throws IllegalArgumentException for a name that is not an enum constant;
                // a missing size float reads as 0.
                searchCondition.setSize(
                    SizeOperator.valueOf(bundle.getString(BUNDLE_KEY_SIZE_OPERATOR, "Any")!!),
                    bundle.getFloat(BUNDLE_KEY_SIZE)
                )
            }
            return searchCondition
        }
    }
}
