/*
 * Holds the filters of one mail search: mailbox, label ids, sender, recipient, subject, keyword, a
 * date range, three flags and a size threshold with its operator. Each filter counts as set only
 * when its isWith* check passes, so a null or empty string, a null date, a false flag, an empty
 * label list, the ALL mailbox and the Any operator all mean "no filter". toBundle writes only the
 * set filters, and fromBundle reads back whatever keys it finds over a default instance. equals
 * and hashCode are built on the same checks, so null and empty strings match and labels compare as
 * sets. getConditionString turns the set filters into a localized one-line summary, and the Gson
 * names let the same fields go to JSON.
 */
package com.zalvono.dsmail.model.data;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.zalvono.dsmail.R;
import com.zalvono.dsmail.log.SynoLog;
import com.zalvono.dsmail.model.runtime.DataSourceManager;
import com.zalvono.dsmail.model.runtime.MailboxManager;
import com.zalvono.dsmail.util.DateUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * This class preserves the settings that the user specifies on a search page;
 * 搜索的筛选条件
 * 这里定义了要搜索的邮箱，发件人，主题，收件人，内容等
 */
public class SearchCondition implements Cloneable {
    public static final int LABEL_ID_NONE = 0;
    /**
     * Sentinel meaning no mailbox restriction; isWithMailbox compares against it, and the
     * constructor, clear and fromBundle all fall back to it.
     */
    public static final int MAILBOX_ID_ALL = MailboxInfo.ALL.getId();
    private static final String LOG_TAG = SearchCondition.class.getSimpleName();
    // for bundle
    private static final String BUNDLE_KEY_MAILBOX_ID = "mailbox_id";
    private static final String BUNDLE_KEY_LABEL_IDS = "label_ids";
    private static final String BUNDLE_KEY_FROM = "from";
    private static final String BUNDLE_KEY_TO = "to";
    private static final String BUNDLE_KEY_SUBJECT = "subject";
    private static final String BUNDLE_KEY_KEYWORD = "keyword";
    private static final String BUNDLE_KEY_FROM_DATE = "from_date";
    private static final String BUNDLE_KEY_TO_DATE = "to_date";
    private static final String BUNDLE_KEY_HAS_ATTACHMENT = "has_attachment";
    private static final String BUNDLE_KEY_UNREAD = "unread";
    private static final String BUNDLE_KEY_STARRED = "starred";
    private static final String BUNDLE_KEY_SIZE_OPERATOR = "size_operator";
    private static final String BUNDLE_KEY_SIZE = "size";

    /**
     * 按照json 对象形式序列化
     */
    @SerializedName("mailbox_id")// 要在哪个mailbox搜索
    private int mMailboxId;

    /**
     * After construction this list is not null, because clear installs a new empty list; the
     * setters copy ids into it rather than keeping the caller's list.
     */
    @SerializedName("label_ids")// 标签ids
    private ArrayList<Integer> mLabelIdList;

    @SerializedName("from")
    private String mFrom;

    @SerializedName("to")
    private String mTo;

    @SerializedName("subject")
    private String mSubject;

    @SerializedName("keyword")
    private String mKeyword;

    /**
     * A null date means no lower bound; isWithFromDate tests only for null.
     */
    @SerializedName("from_date")
    private Date mFromDate;

    @SerializedName("to_date")
    private Date mToDate;

    @SerializedName("has_attachment")
    private boolean mHasAttachment;

    @SerializedName("unread")
    private boolean mUnread;

    @SerializedName("starred")
    private boolean mStarred;

    /**
     * Any means no size filter, and mSize is then ignored by toBundle, equals, hashCode and both
     * summary strings.
     */
    @SerializedName("size_operator")
    private SizeOperator mSizeOperator = SizeOperator.Any;

    /**
     * Threshold paired with mSizeOperator, stored exactly as passed to setSize; it only matters
     * when the operator is Greater or Less.
     */
    @SerializedName("size")
    private float mSize;


    /**
     * clear runs last and sets every default, so a new instance has isWithAnyCriterion false and
     * an empty label list.
     */
    public SearchCondition() {
        mMailboxId = MAILBOX_ID_ALL;
        mLabelIdList = new ArrayList<>();
        clear();// 清空 条件, 全部默认值
    }


    // 序列化条件
    /*
     *   一些基础操作转换类
     */
    public Bundle toBundle() {
        // Only set filters are written, so a key missing from the Bundle means "unset", and
        // fromBundle then keeps its default for it.
        Bundle serializedCondition = new Bundle();
        serializedCondition.putInt(BUNDLE_KEY_MAILBOX_ID, getMailboxId());
        if (isWithLabel()) {
            serializedCondition.putSerializable(BUNDLE_KEY_LABEL_IDS, mLabelIdList);
        }
        if (isWithFrom()) {
            serializedCondition.putString(BUNDLE_KEY_FROM, getFrom());
        }
        if (isWithTo()) {
            serializedCondition.putString(BUNDLE_KEY_TO, getTo());
        }
        if (isWithSubject()) {
            serializedCondition.putString(BUNDLE_KEY_SUBJECT, getSubject());
        }
        if (isWithKeyword()) {
            serializedCondition.putString(BUNDLE_KEY_KEYWORD, getKeyword());
        }
        if (isWithFromDate()) {
            serializedCondition.putSerializable(BUNDLE_KEY_FROM_DATE, getFromDate());
        }
        if (isWithToDate()) {
            serializedCondition.putSerializable(BUNDLE_KEY_TO_DATE, getToDate());
        }
        if (isWithHasAttachment()) {
            // Guarded by the same check, so the stored flag is always true; a false flag is simply
            // left out, the same as for unread and starred.
            serializedCondition.putBoolean(BUNDLE_KEY_HAS_ATTACHMENT, isWithHasAttachment());
        }
        if (isWithUnread()) {
            serializedCondition.putBoolean(BUNDLE_KEY_UNREAD, isWithUnread());
        }
        if (isWithStarred()) {
            serializedCondition.putBoolean(BUNDLE_KEY_STARRED, isWithStarred());
        }
        if (isWithSize()) {
            // The operator goes in by enum name and the threshold beside it, both only when the
            // operator is not Any.
            serializedCondition.putString(BUNDLE_KEY_SIZE_OPERATOR, getSizeOperator().name());
            serializedCondition.putFloat(BUNDLE_KEY_SIZE, getSize());
        }
        return serializedCondition;
    }

    /**
     * Builds a default condition first, so a null Bundle gives the empty condition and each
     * missing key leaves that field at its default.
     */
    public static SearchCondition fromBundle(Bundle bundle) {
        SearchCondition condition = new SearchCondition();
        if (bundle == null) {
            return condition;
        }
        condition.setMailbox(bundle.getInt(BUNDLE_KEY_MAILBOX_ID, MAILBOX_ID_ALL));
        if (bundle.containsKey(BUNDLE_KEY_LABEL_IDS)) {
            Serializable serializable = bundle.getSerializable(BUNDLE_KEY_LABEL_IDS);
            // A label value of any other type is dropped without a log entry, which differs from
            // the date branches below.
            if (serializable instanceof ArrayList) {
                // Raw cast: the element types of the list are not checked here.
                condition.setLabelIdList((ArrayList) serializable);
            }
        }
        if (bundle.containsKey(BUNDLE_KEY_FROM)) {
            condition.setFrom(bundle.getString(BUNDLE_KEY_FROM));
        }
        if (bundle.containsKey(BUNDLE_KEY_TO)) {
            condition.setTo(bundle.getString(BUNDLE_KEY_TO));
        }
        if (bundle.containsKey(BUNDLE_KEY_SUBJECT)) {
            condition.setSubject(bundle.getString(BUNDLE_KEY_SUBJECT));
        }
        if (bundle.containsKey(BUNDLE_KEY_KEYWORD)) {
            condition.setKeyword(bundle.getString(BUNDLE_KEY_KEYWORD));
        }
        if (bundle.containsKey(BUNDLE_KEY_FROM_DATE)) {
            Serializable serializable = bundle.getSerializable(BUNDLE_KEY_FROM_DATE);
            if (serializable instanceof Date) {
                condition.setFromDate((Date) serializable);
            } else {
                // A value that is not a Date is logged and the lower bound stays null.
                SynoLog.e(LOG_TAG, "serializable for fromDate is not instanceof Date");
            }
        }
        if (bundle.containsKey(BUNDLE_KEY_TO_DATE)) {
            Serializable serializable = bundle.getSerializable(BUNDLE_KEY_TO_DATE);
            if (serializable instanceof Date) {
                condition.setToDate((Date) serializable);
            } else {
                SynoLog.e(LOG_TAG, "serializable for toDate is not instanceof Date");
            }
        }
        if (bundle.containsKey(BUNDLE_KEY_HAS_ATTACHMENT)) {
            condition.setHasAttachment(bundle.getBoolean(BUNDLE_KEY_HAS_ATTACHMENT));
        }
        if (bundle.containsKey(BUNDLE_KEY_UNREAD)) {
            condition.setUnread(bundle.getBoolean(BUNDLE_KEY_UNREAD));
        }
        if (bundle.containsKey(BUNDLE_KEY_STARRED)) {
            condition.setStarred(bundle.getBoolean(BUNDLE_KEY_STARRED));
        }
        if (bundle.containsKey(BUNDLE_KEY_SIZE_OPERATOR)) {
            // The stored name must match a SizeOperator constant exactly, since valueOf throws
            // otherwise; if the size key is missing, getFloat gives 0.
            SizeOperator operator = SizeOperator.valueOf(bundle.getString(BUNDLE_KEY_SIZE_OPERATOR));
            float size = bundle.getFloat(BUNDLE_KEY_SIZE);
            condition.setSize(operator, size);
        }
        return condition;
    }


// 对象比较

    // 克隆实现
    @Override
    public SearchCondition clone() throws CloneNotSupportedException {
        // The clone gets its own copy of mLabelIdList, so label changes on either one do not
        // affect the other. The Date objects are still shared with this condition.
        SearchCondition copy = (SearchCondition) super.clone();
        copy.mLabelIdList = new ArrayList<>(mLabelIdList);
        return copy;
    }

    /**
     * 判断两个conditions是否一样 (要每个条件相等)
     *
     * @param obj target condition object to be compared with
     * @return true if two condition objects are equal
     */
    @Override
    public boolean equals(Object obj) {
        // Starts false, so null and non-SearchCondition objects are unequal; for a SearchCondition
        // each filter is ANDed into the result.
        boolean equal = false;
        if (obj instanceof SearchCondition) {
            equal = true;
            SearchCondition cmpObj = (SearchCondition) obj;
            equal &= this.getMailboxId() == cmpObj.getMailboxId();
            // Labels are compared as sets, so order and repeats do not matter: [1, 2, 2] equals
            // [2, 1].
            equal &= new HashSet<Integer>(this.getLabelIdList()).equals(new HashSet<Integer>(cmpObj.getLabelIdList()));
            // isTheSameString treats null and "" as the same, matching isWithFrom treating both as
            // unset.
            equal &= isTheSameString(this.getFrom(), cmpObj.getFrom());
            equal &= isTheSameString(this.getTo(), cmpObj.getTo());
            equal &= isTheSameString(this.getSubject(), cmpObj.getSubject());
            equal &= isTheSameString(this.getKeyword(), cmpObj.getKeyword());
            equal &= isTheSameDate(this.getFromDate(), cmpObj.getFromDate());
            equal &= isTheSameDate(this.getToDate(), cmpObj.getToDate());
            equal &= this.isWithHasAttachment() == cmpObj.isWithHasAttachment();
            equal &= this.isWithUnread() == cmpObj.isWithUnread();
            equal &= this.isWithStarred() == cmpObj.isWithStarred();

            // Size compare function
            SizeOperator sizeOperator = this.getSizeOperator();
            // Two Any operators match whatever their sizes, so Any/5 equals Any/0; Greater 5 and
            // Less 5 differ, and Greater 5 equals Greater 5.0.
            if (sizeOperator.equals(cmpObj.getSizeOperator())) {
                if (sizeOperator.equals(SizeOperator.Any)) {
                    equal &= true;
                } else {
                    equal &= (this.getSize() == cmpObj.getSize());
                }
            } else {
                equal &= false;
            }
        }
        return equal;
    }

    // 条件转换为 一个 hash值, 提供比较
    @Override
    public int hashCode() {
        // XORs together the parts of the set filters only, mirroring equals: unset strings add
        // nothing, so null and "" hash alike, labels hash as a set, and size is skipped under Any.
        // Change it along with equals.
        int hashValue = 0xFFBFC76F;
        hashValue ^= new Integer(mMailboxId).hashCode();
        hashValue ^= new HashSet<Integer>(getLabelIdList()).hashCode();
        if (isWithFrom()) {
            hashValue ^= mFrom.hashCode();
        }
        if (isWithTo()) {
            hashValue ^= mTo.hashCode();
        }
        if (isWithSubject()) {
            hashValue ^= mSubject.hashCode();
        }
        if (isWithKeyword()) {
            hashValue ^= mKeyword.hashCode();
        }
        if (isWithFromDate()) {
            hashValue ^= getFromDate().hashCode();
        }
        if (isWithToDate()) {
            hashValue ^= getToDate().hashCode();
        }
        if (isWithHasAttachment()) {
            // A fixed constant stands for each flag that is true; a false flag leaves the hash
            // unchanged.
            hashValue ^= 0xA38BDE00;
        }
        if (isWithUnread()) {
            hashValue ^= 0xA91760DF;
        }
        if (isWithStarred()) {
            hashValue ^= 0x16FC77D3;
        }

        // Size condition
        hashValue ^= SizeOperator.Any.hashCode();
        // Only Greater and Less add the threshold; Any adds nothing, in step with equals ignoring
        // size under Any.
        switch (getSizeOperator()) {
            case Greater:
                hashValue ^= new Float(getSize()).hashCode();
                break;
            case Less:
                hashValue ^= new Float(getSize()).hashCode();
                break;
        }
        return hashValue;
    }

    /*
      进行各条件的自定义
     */
    public void setMailbox(int mailboxId) {
        mMailboxId = mailboxId;
    }

    /**
     * Replaces any existing labels with this single id.
     */
    public void setLabelId(int labelId) {
        mLabelIdList.clear();
        mLabelIdList.add(labelId);
    }

    /**
     * Copies the elements, so later changes to the caller's list do not reach this condition; a
     * null list throws from addAll.
     */
    public void setLabelIdList(List<Integer> labelIdList) {
        mLabelIdList.clear();
        mLabelIdList.addAll(labelIdList);
    }

    public void setFrom(String from) {
        mFrom = from;
    }

    public void setTo(String to) {
        mTo = to;
    }

    public void setSubject(String subject) {
        mSubject = subject;
    }

    public void setKeyword(String keyword) {
        mKeyword = keyword;
    }

    /**
     * @param isKeyword true if query is keyword, otherwise, subject
     */
    public void setQuery(String query, boolean isKeyword) {
        // Writes only one of the two fields; the other keeps its current value.
        if (isKeyword) {
            setKeyword(query);
        } else {
            setSubject(query);
        }
    }

    public void clearKeyword() {// 清空关键字搜索
        mKeyword = null;
    }

    /**
     * The operator must not be null, because isWithSize, equals, hashCode and the summaries call
     * methods on it; with Any the value of inMB has no effect.
     */
    public void setSize(SizeOperator operator, float inMB) {// 设置一个大小的阈值
        mSizeOperator = operator;
        mSize = inMB;
    }

    public void setFromDate(Date fromDate) {
        mFromDate = fromDate;
    }

    public void setToDate(Date toDate) {
        mToDate = toDate;
    }

    public void setHasAttachment(boolean hasAttachment) {
        mHasAttachment = hasAttachment;
    }

    public void setUnread(boolean unread) {
        mUnread = unread;
    }

    public void setStarred(boolean starred) {
        mStarred = starred;
    }

    /*
        条件是否存在，即为是否存在设置
     */
    public boolean isWithMailbox() {
        return mMailboxId != MAILBOX_ID_ALL;
    }

    public boolean isWithLabel() {
        return mLabelIdList.size() > 0;
    }

    /**
     * Both null and "" count as unset; the next three checks follow the same rule.
     */
    public boolean isWithFrom() {
        return !TextUtils.isEmpty(mFrom);
    }

    public boolean isWithTo() {
        return !TextUtils.isEmpty(mTo);
    }

    public boolean isWithSubject() {
        return !TextUtils.isEmpty(mSubject);
    }

    public boolean isWithKeyword() {
        return !TextUtils.isEmpty(mKeyword);
    }

    public boolean isWithFromDate() {
        return mFromDate != null;
    }

    public boolean isWithToDate() {
        return mToDate != null;
    }

    public boolean isWithHasAttachment() {
        return mHasAttachment;
    }

    public boolean isWithUnread() {
        return mUnread;
    }

    public boolean isWithStarred() {
        return mStarred;
    }

    public boolean isWithSize() {
        return !mSizeOperator.equals(SizeOperator.Any);
    }

    /*
     * 返回条件的字段内容
     */
    public int getMailboxId() {
        return mMailboxId;
    }

    /**
     * Returns the live list, so changes made by the caller alter this condition, though not a
     * clone, which has its own copy.
     */
    public List<Integer> getLabelIdList() {
        return mLabelIdList;
    }

    public String getFrom() {
        return mFrom;
    }

    public String getTo() {
        return mTo;
    }

    public String getSubject() {
        return mSubject;
    }

    public String getKeyword() {// 查询关键字
        return mKeyword;
    }

    /**
     * @param keywordChecked true if query is keyword checked
     * @return keyword condition value if checked, otherwise subject condition value
     */
    public String getQuery(boolean keywordChecked) {
        // Pairs with setQuery: the same flag picks the same field on both read and write.
        if (keywordChecked) {
            return getKeyword();// 如果关键字这个选项为可用，则从关键字条件中获取，否则，从邮件主题获取
        } else {
            return getSubject();
        }
    }

    public Date getFromDate() {
        return mFromDate;
    }

    public Date getToDate() {
        return mToDate;
    }

    public SizeOperator getSizeOperator() {
        return mSizeOperator;
    }

    public float getSize() {// 阈值大小
        return mSize;
    }

    /**
     * Installs a new label list, so a list obtained earlier from getLabelIdList no longer belongs
     * to this condition.
     */
    public void clear() {// 重置
        mMailboxId = MAILBOX_ID_ALL;// 默认所有邮箱
        mLabelIdList = new ArrayList<>();
        mFrom = null;
        mTo = null;
        mSubject = null;
        mKeyword = null;// 先把关键字设置为空,然后取消关键字搜索
        mFromDate = null;
        mToDate = null;
        mHasAttachment = false;
        mUnread = false;
        mStarred = false;
        mSizeOperator = SizeOperator.Any;
        mSize = 0;
    }

    /**
     * Null and "" match each other; two non-empty strings must match exactly, case included.
     */
    private boolean isTheSameString(String a, String b) {
        boolean isEmptyA = TextUtils.isEmpty(a);
        boolean isEmptyB = TextUtils.isEmpty(b);
        if (isEmptyA && isEmptyB) {
            return true;
        } else if (isEmptyA || isEmptyB) {
            return false;
        }
        return a.equals(b);
    }

    /**
     * Both null match and a single null does not; otherwise Date.equals compares the millisecond
     * values.
     */
    private boolean isTheSameDate(Date a, Date b) {
        boolean equal = false;
        boolean isNullA = (a == null);
        boolean isNullB = (b == null);
        if (isNullA && isNullB) {
            equal = true;// 都没有时间
        } else if (isNullA || isNullB) {

        } else {
            equal = a.equals(b);
        }
        return equal;
    }


    /*
     * 返回具体的条件设置，对于不同状态（包含关键字，还是非关键字）采取不同的措施，用户友好的
     *
     *
     */
    public String getConditionString(Context context, DataSourceManager manager, boolean isKeyword) {
        // In keyword mode the keyword leads and the subject appears later as a labeled field; in
        // subject mode the subject leads and is not repeated. Every part ends with a space, and
        // nothing set gives "".
        Resources res = context.getResources();
        StringBuilder conditionString = new StringBuilder();
        if (isKeyword) {// 关键字模式
            if (isWithKeyword()) {
                conditionString.append(getKeyword() + " ");
            }
        } else {// 主题模式，非关键字模式
            if (isWithSubject()) {
                conditionString.append(getSubject() + " ");
            }
        }
        if (isWithMailbox()) {
            MailboxManager mgrMailbox = manager.getMailboxManager();
            conditionString.append(res.getString(R.string.mailbox) + ": " + mgrMailbox.computeMailboxName(getMailboxId()) + " ");
        }

        if (isWithStarred()) {
            // Starred is shown under the mailbox label, so a starred search in a chosen mailbox
            // prints that label twice.
            conditionString.append(res.getString(R.string.mailbox) + ": " + res.getString(R.string.category_star) + " ");
        }

        if (isWithLabel()) {
            // Label ids go through the label manager to get names, which are joined with commas.
            List idList = manager.getLabelManager().convertLabelIdListToNameList(getLabelIdList());// 标签找到对应的名称
            conditionString.append(res.getString(R.string.label) + ": " + TextUtils.join(",", idList) + " ");
        }
        if (isWithFrom()) {
            conditionString.append(res.getString(R.string.mail_field_from) + ": " + getFrom() + " ");
        }
        if (isWithTo()) {
            conditionString.append(res.getString(R.string.mail_field_to) + ": " + getTo() + " ");
        }
        if (isKeyword && isWithSubject()) {// 如果是关键字模式的话，还有显示主题
            conditionString.append(res.getString(R.string.mail_field_subject) + ": " + getSubject() + " ");
        }

        if (isWithFromDate()) {
            conditionString.append(res.getString(R.string.search_field_time_from) + " " +
                    DateUtilities.getGeneralDateString(context, getFromDate()) + " ");
        }

        if (isWithToDate()) {
            conditionString.append(res.getString(R.string.search_field_time_to) + " " +
                    DateUtilities.getGeneralDateString(context, getToDate()) + " ");
        }

        if (isWithHasAttachment()) {
            conditionString.append(res.getString(R.string.search_field_has_attachment) + " ");
        }
        if (isWithUnread()) {
            conditionString.append(res.getString(R.string.search_field_unread) + " ");
        }

        if (isWithSize()) {
            SizeOperator sizeOperator = getSizeOperator();
            String operatorStr = "";
            // Any never reaches here, because isWithSize excludes it.
            switch (sizeOperator) {
                case Greater:
                    operatorStr = ">";
                    break;
                case Less:
                    operatorStr = "<";
                    break;
            }
            // The float prints in Java form, so Greater with 10 gives ">10.0" after the localized
            // size label.
            conditionString.append(res.getString(R.string.search_field_size) + ": " + operatorStr + getSize() + " ");
        }

        return conditionString.toString();
    }

    /*
      Debug information for condition preview
     */
    public String getConditionStringForDebug() {
        // Shows raw values for logs: labels as a JSON array such as "label: [3,5] " and dates
        // through Date.toString. The mailbox id is not included.
        Gson gson = new Gson();
        StringBuilder conditionString = new StringBuilder();
        if (isWithKeyword()) {
            conditionString.append(getKeyword() + " ");
        }
        if (isWithLabel()) {
            conditionString.append("label: " + gson.toJson(getLabelIdList()) + " ");
        }
        if (isWithStarred()) {
            conditionString.append("starred: " + isWithStarred() + " ");
        }
        if (isWithFrom()) {
            conditionString.append("from: " + getFrom() + " ");
        }
        if (isWithTo()) {
            conditionString.append("to: " + getTo() + " ");
        }
        if (isWithSubject()) {
            conditionString.append("subject: " + getSubject() + " ");
        }
        if (isWithFromDate()) {
            conditionString.append("from-date: " + getFromDate() + " ");
        }
        if (isWithToDate()) {
            conditionString.append("to-date: " + getToDate() + " ");
        }
        if (isWithHasAttachment()) {
            conditionString.append("hasAttachment: " + isWithHasAttachment() + " ");
        }
        if (isWithUnread()) {
            conditionString.append("unread: " + isWithUnread() + " ");
        }
        if (isWithSize()) {
            SizeOperator sizeOperator = getSizeOperator();
            String operatorStr = "";
            switch (sizeOperator) {
                case Greater:
                    operatorStr = ">";
                    break;
                case Less:
                    operatorStr = "<";
                    break;
            }
            conditionString.append("size: " + operatorStr + getSize() + " ");
        }
        return conditionString.toString();
    }

    @Override
    public String toString() {
        // Logging a condition therefore prints the debug summary, not a localized one.
        return getConditionStringForDebug();
    }

    // 高级搜索
    public boolean isWithAdvancedSearch(boolean keywordSearch) {
        // True when any filter other than the query field of the current mode is set. Keyword mode
        // with only "foo" gives false; adding unread gives true; an empty condition gives false.
        return (keywordSearch ? !isWithOnlyKeyword() : !isWithOnlySubject());
    }

    /**
     * 是否只存在关键字的搜索条件
     */
    private boolean isWithOnlyKeyword() {
        // Also true when the keyword itself is unset, since only the other filters are checked.
        boolean onlyKeyword = false;
        if (!isWithFrom() &&
                !isWithTo() &&
                !isWithSubject() &&
                !isWithMailbox() &&
                !isWithStarred() &&
                !isWithLabel() &&
                !isWithFromDate() &&
                !isWithToDate() &&
                !isWithHasAttachment() &&
                !isWithUnread() &&
                !isWithSize()) {
            onlyKeyword = true;
        }
        return onlyKeyword;
    }

    /**
     * 是否只有主题的搜索条件
     */
    private boolean isWithOnlySubject() {
        // Mirror of isWithOnlyKeyword with the keyword and subject swapped; the keyword must be
        // unset here as well.
        boolean onlyKeyword = false;
        if (!isWithFrom() &&
                !isWithTo() &&
                !isWithKeyword() &&
                !isWithMailbox() &&
                !isWithStarred() &&
                !isWithLabel() &&
                !isWithFromDate() &&
                !isWithToDate() &&
                !isWithHasAttachment() &&
                !isWithUnread() &&
                !isWithSize()) {
            onlyKeyword = true;
        }
        return onlyKeyword;
    }

    /**
     * 存在的 搜索条件
     */
    public boolean isWithAnyCriterion() {
        // Covers the same twelve checks as the two methods above, and is false for a new or
        // cleared condition.
        return (isWithFrom() ||
                isWithTo() ||
                isWithSubject() ||
                isWithKeyword() ||
                isWithMailbox() ||
                isWithStarred() ||
                isWithLabel() ||
                isWithFromDate() ||
                isWithToDate() ||
                isWithHasAttachment() ||
                isWithUnread() ||
                isWithSize());
    }


    /**
     * Any turns the size filter off; Greater and Less compare against mSize.
     */
    public enum SizeOperator {
        Any,
        Greater,
        Less
    }
}
