/*
 * Contact models an address-book entry in two shapes: a light one of display name, primary mail
 * and all mail addresses, and a detailed one with a structured name, typed mail, phone, URL, IM,
 * date and address items, groups and free-text fields. The ContactVo constructor first fills the
 * light fields through the three-argument constructor, then init maps each VO list into
 * ContactItem values whose type comes from ContactPredefinedType.from applied to the first type
 * string. The copy constructor carries over only the detailed fields and the id.
 * getAllContactEntry turns each mail address into a ContactEntry under the contact's name.
 */
package com.zalvono.dsmail.model.data;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.google.common.collect.Collections2;
import com.zalvono.dsmail.R;
import com.zalvono.dsmail.net.vos.ContactGroupVo;
import com.zalvono.dsmail.net.vos.ContactVo;
import com.zalvono.dsmail.net.vos.ContactVo.ContactNameVo;
import com.zalvono.dsmail.net.vos.ContactVo.DateVo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Contact {
    private int mContactId;
    private String mName;
    private String mPrimaryMail;
    /**
     * Owned copy of the caller's collection, made in the constructor, so later changes to that
     * collection do not reach this contact.
     */
    private List<String> mAllMail = new ArrayList<>();

    private NameDetail mNameDetail;
    private NameDetail mPhoneticNameDetail;
    private List<ContactItem<String>> mMailList = new ArrayList<>();
    private List<ContactItem<String>> mPhoneList = new ArrayList<>();
    private List<ContactItem<String>> mUrlList = new ArrayList<>();
    private List<ContactItem<String>> mImList = new ArrayList<>();
    private List<ContactItem<DateItem>> mDateList = new ArrayList<>();
    private List<ContactAddress> mAddressList = new ArrayList<>();

    private String mCompany;
    private String mJobTitle;
    private String mNote;
    private String mNickName;
    private boolean mIsRemoteEditable;
    private String mSource;

    private List<ContactGroup> mGroupList = new ArrayList<>();

    public Contact() {}

    /**
     * Copies the id and detailed fields only; mName, mPrimaryMail, mAllMail and mGroupList keep
     * their defaults (null, null, empty, empty). The list setters put the source's elements into
     * this contact's own lists, so the containers are separate, but the item objects and
     * NameDetail instances are shared with the source.
     */
    public Contact(Contact contact) {
        mContactId = contact.getContactId();

        setNameDetail(contact.getNameDetail());
        setPhoneticNameDetail(contact.getPhoneticNameDetail());
        setNickName(contact.getNickName());
        setCompany(contact.getCompany());
        setJobTitle(contact.getJobTitle());

        setMailList(contact.getMailList());
        setPhoneList(contact.getPhoneList());
        setUrlList(contact.getUrlList());

        setImList(contact.getImList());
        setDateList(contact.getDateList());
        setAddressList(contact.getAddressList());
        setNote(contact.getNote());

        setSource(contact.getSource());
        setRemoteEditable(contact.isRemoteEditable());
    }

    /**
     * allMail must be non-null, because the ArrayList copy constructor throws NullPointerException
     * on null; mContactId stays 0 here.
     */
    public Contact(String name, String primaryMail, @NonNull Collection<String> allMail) {
        mName = name;
        mPrimaryMail = primaryMail;
        mAllMail = new ArrayList<>(allMail);
    }

    public Contact(int id, String name, String primaryMail, @NonNull Collection<String> allMail) {
        this(name, primaryMail, allMail);

        mContactId = id;
    }

    public Contact(ContactVo vo) {
        // vo.getMail() becomes the all-mail collection, so it must be non-null for the same
        // reason.
        this(vo.getName(), vo.getPrimaryMail(), vo.getMail());

        init(vo);
    }

    /**
     * Every detail list getter on the VO must return non-null, because Guava's
     * Collections2.transform rejects a null collection; only the group list is null-checked. Each
     * transform is a lazy view, and wrapping it in a new ArrayList runs the lambda once per
     * element right here and replaces the field's list.
     */
    private void init(ContactVo vo) {
        mContactId = vo.getId();

        List<ContactGroupVo> groupList = vo.getGroupList();
        if (groupList != null) {
            // A ContactGroup built from a VO can throw NumberFormatException while parsing its
            // colours, which aborts this constructor.
            Collection<ContactGroup> g = Collections2.transform(groupList, ContactGroup::new);
            mGroupList.addAll(g);
        }

        // name
        ContactNameVo contactNameVo = vo.getNameDetail();
        if (contactNameVo != null) {
            // With no name detail in the VO, mNameDetail stays null and getTotalName then throws
            // NullPointerException.
            mNameDetail = new NameDetail(contactNameVo);
        }

        contactNameVo = vo.getPhoneticDetail();
        if (contactNameVo != null) {
            setPhoneticNameDetail(new NameDetail(contactNameVo));
        }

        // mail list
        mMailList = new ArrayList<>(Collections2.transform(vo.getMailDetailList(), v -> {
            String data = v.getData();

            String miscType = null;
            List<String> typeList = v.getType();
            // Only the first type string is kept: ["home", "pref"] gives Home, while a null or
            // empty list leaves miscType null, which maps to Undefined.
            if (typeList != null && !typeList.isEmpty()) {
                miscType = typeList.get(0);
            }

            return new ContactItem<>(data, miscType);
        }));

        // phone list
        mPhoneList = new ArrayList<>(Collections2.transform(vo.getPhoneDetailList(), v -> {
            String data = v.getData();

            String miscType = null;
            List<String> typeList = v.getType();
            if (typeList != null && !typeList.isEmpty()) {
                miscType = typeList.get(0);
            }

            return new ContactItem<>(data, miscType);
        }));

        // url list
        mUrlList = new ArrayList<>(Collections2.transform(vo.getUrlDetailList(), v -> {
            String data = v.getData();

            String miscType = null;
            List<String> typeList = v.getType();
            if (typeList != null && !typeList.isEmpty()) {
                miscType = typeList.get(0);
            }

            return new ContactItem<>(data, miscType);
        }));

        // im list
        mImList = new ArrayList<>(Collections2.transform(vo.getImDetailList(), v -> {
            String data = v.getData();

            String miscType = null;
            List<String> typeList = v.getType();
            if (typeList != null && !typeList.isEmpty()) {
                miscType = typeList.get(0);
            }

            return new ContactItem<>(data, miscType);
        }));

        // date list
        mDateList = new ArrayList<>(Collections2.transform(vo.getDateDetailList(), v -> {
            // DateItem copies year, month and day from the date VO without any range checks.
            DateItem data = new DateItem(v.getData());

            String miscType = null;
            List<String> typeList = v.getType();
            if (typeList != null && !typeList.isEmpty()) {
                miscType = typeList.get(0);
            }

            return new ContactItem<>(data, miscType);
        }));

        // address list
        mAddressList = new ArrayList<>(Collections2.transform(vo.getAdrDetailList(), v -> {
            // Only the street string becomes the address data; the type is mapped the same way as
            // in the other lists.
            String data = v.getStreet();

            String miscType = null;
            List<String> typeList = v.getType();
            if (typeList != null && !typeList.isEmpty()) {
                miscType = typeList.get(0);
            }

            return new ContactAddress(data, miscType);
        }));

        mCompany = vo.getOrganization();
        mJobTitle = vo.getTitle();
        mNote = vo.getNote();

        mNickName = vo.getNickName();
        mIsRemoteEditable = vo.isEditable();
        mSource = vo.getSource();
    }

    public int getContactId() {
        return mContactId;
    }

    /**
     * Delegates to NameDetail.getTotalName, so it needs a non-null name detail.
     */
    public String getTotalName() {
        return mNameDetail.getTotalName();
    }

    public String getName() {
        return mName;
    }

    public String getPrimaryMail() {
        return mPrimaryMail;
    }

    /**
     * Returns the live list rather than a copy, so callers that change it change this contact.
     */
    public List<String> getAllMail() {
        return mAllMail;
    }

    /**
     * The result is a lazy Guava view: each iteration builds fresh ContactEntry objects from the
     * current mAllMail, so later changes to that list show up, while the name is captured when
     * this method is called.
     */
    public Collection<ContactEntry> getAllContactEntry() {
        String contactName = getName();

        return Collections2.transform(getAllMail(), v -> new ContactEntry(contactName, v));
    }

    public NameDetail getNameDetail() {
        return mNameDetail;
    }

    public NameDetail getPhoneticNameDetail() {
        return mPhoneticNameDetail;
    }

    public List<ContactGroup> getGroupList() {
        return mGroupList;
    }

    public List<ContactItem<String>> getMailList() {
        return mMailList;
    }

    public List<ContactItem<String>> getPhoneList() {
        return mPhoneList;
    }

    public List<ContactItem<String>> getUrlList() {
        return mUrlList;
    }

    public List<ContactItem<String>> getImList() {
        return mImList;
    }

    public List<ContactItem<DateItem>> getDateList() {
        return mDateList;
    }

    public List<ContactAddress> getAddressList() {
        return mAddressList;
    }

    public String getJobTitle() {
        return mJobTitle;
    }

    public String getCompany() {
        return mCompany;
    }

    public String getNote() {
        return mNote;
    }

    public String getNickName() {
        return mNickName;
    }

    public boolean isRemoteEditable() {
        return mIsRemoteEditable;
    }

    public String getSource() {
        return mSource;
    }

    /**
     * Clears and then refills this contact's own list. Passing this contact's own list empties it,
     * because clear runs before addAll.
     */
    public void setMailList(List<ContactItem<String>> mailList) {
        mMailList.clear();
        mMailList.addAll(mailList);
    }

    public void setPhoneList(List<ContactItem<String>> phoneList) {
        mPhoneList.clear();
        mPhoneList.addAll(phoneList);
    }

    /**
     * Private, so within this class only the copy constructor calls it and the other private list
     * setters below.
     */
    private void setUrlList(List<ContactItem<String>> urlList) {
        mUrlList.clear();
        mUrlList.addAll(urlList);
    }

    private void setImList(List<ContactItem<String>> imList) {
        mImList.clear();
        mImList.addAll(imList);
    }

    private void setDateList(List<ContactItem<DateItem>> dateList) {
        mDateList.clear();
        mDateList.addAll(dateList);
    }

    private void setAddressList(List<ContactAddress> addressList) {
        mAddressList.clear();
        mAddressList.addAll(addressList);
    }

    public void setNameDetail(NameDetail nameDetail) {
        mNameDetail = nameDetail;
    }

    public void setPhoneticNameDetail(NameDetail detail) {
        mPhoneticNameDetail = detail;
    }

    public void setCompany(String company) {
        mCompany = company;
    }

    public void setJobTitle(String jobTitle) {
        mJobTitle = jobTitle;
    }

    public void setNote(String note) {
        mNote = note;
    }

    public void setNickName(String nickName) {
        mNickName = nickName;
    }

    public void setRemoteEditable(boolean isRemoteEditable) {
        mIsRemoteEditable = isRemoteEditable;
    }

    public void setSource(String source) {
        mSource = source;
    }

    /**
     * Holds the given, additional and family name parts. The public constructor starts them as
     * empty strings; the VO constructor takes whatever the VO returns, which may include nulls.
     * getTotalName accepts both.
     */
    public static class NameDetail implements Cloneable {
        private String mGivenName;
        private String mAdditionalName;
        private String mFamilyName;

        public NameDetail() {
            mGivenName = "";
            mAdditionalName = "";
            mFamilyName = "";
        }

        NameDetail(ContactNameVo nameVo) {
            mGivenName = nameVo.getGivenName();
            mAdditionalName = nameVo.getAdditionalName();
            mFamilyName = nameVo.getFamilyName();
        }

        @SuppressWarnings({"squid:S2975", "squid:S1182", "squid:S1161"})
        @NonNull
        @Override
        public NameDetail clone() throws CloneNotSupportedException {
            // Object.clone copies the three String references; because Strings are immutable and
            // the setters replace references, changes made to the clone through its setters do not
            // affect the original.
            return (NameDetail) super.clone();
        }

        public String getGivenName() {
            return mGivenName;
        }

        public String getMiddleName() {
            return mAdditionalName;
        }

        public String getFamilyName() {
            return mFamilyName;
        }

        /**
         * Sets only the given name; the middle and family parts keep their values.
         */
        public void setName(String name) {
            setGivenName(name);
        }

        public void setGivenName(String name) {
            mGivenName = name;
        }

        public void setMiddleName(String middleName) {
            mAdditionalName = middleName;
        }

        public void setFamilyName(String familyName) {
            this.mFamilyName = familyName;
        }

        /**
         * Joins the non-empty parts with single spaces and adds a separator only when something
         * already precedes it, so there is never a leading or doubled space. For example, given
         * "", middle "J", family "Lee" gives "J Lee", and all three empty gives "".
         */
        public String getTotalName() {
            StringBuilder stringBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(mGivenName)) {
                stringBuilder.append(mGivenName);
            }
            if (!TextUtils.isEmpty(mAdditionalName)) {
                if (!TextUtils.isEmpty(stringBuilder)) {
                    stringBuilder.append(" ");
                }
                stringBuilder.append(mAdditionalName);
            }
            if (!TextUtils.isEmpty(mFamilyName)) {
                if (!TextUtils.isEmpty(stringBuilder)) {
                    stringBuilder.append(" ");
                }
                stringBuilder.append(mFamilyName);
            }
            return stringBuilder.toString();
        }
    }

    /**
     * A value of type T tagged with a predefined type, plus the raw type text when that type is
     * Misc.
     */
    public static class ContactItem<T> {
        T data;
        ContactPredefinedType type;
        String miscType;

        /**
         * Public constructor for items built without a type string: the type is Undefined and
         * miscType is "".
         */
        public ContactItem(T data) {
            this.data = data;
            this.type = ContactPredefinedType.Undefined;
            this.miscType = "";
        }

        /**
         * miscType is stored only for Misc and otherwise stays null. For example, "home" gives
         * Home with null, "assistant" gives Misc with "assistant", and null gives Undefined with
         * null.
         */
        ContactItem(T data, String miscType) {
            this.data = data;
            this.type = ContactPredefinedType.from(miscType);
            if (this.type == ContactPredefinedType.Misc) {
                this.miscType = miscType;
            }
        }

        public T getData() {
            return data;
        }

        public void setData(T data) {
            this.data = data;
        }

        public ContactPredefinedType getType() {
            return type;
        }

        public String getMiscType() {
            return miscType;
        }

        /**
         * Changes only the type; a previously stored miscType is left as it is.
         */
        public void setType(ContactPredefinedType type) {
            this.type = type;
        }
    }

    public static class DateItem {
        int year;
        int month;
        int day;

        DateItem(DateVo vo) {
            year = vo.getYear();
            month = vo.getMonth();
            day = vo.getDay();
        }

        public int getYear() {
            return year;
        }

        public int getMonth() {
            return month;
        }

        public int getDay() {
            return day;
        }
    }

    /**
     * An address string with the same type mapping as ContactItem<String>.
     */
    public static class ContactAddress extends ContactItem<String> {
        ContactAddress(String address, String misc) {
            super(address, misc);
        }
    }

    /**
     * Each constant carries the string resource used as its label. Misc carries 0, which is not a
     * valid Android resource id, so looking it up as a string fails.
     */
    public enum ContactPredefinedType {
        Work(R.string.contact_type_work),
        Home(R.string.contact_type_home),
        Fax(R.string.contact_type_fax),
        Phone(R.string.contact_type_phone),
        Mobile(R.string.contact_type_mobile),
        Pref(R.string.contact_type_preferred),
        Other(R.string.contact_type_other),
        Undefined(R.string.contact_type_none),
        Misc(0);

        private int mResDesId = 0;

        ContactPredefinedType(@StringRes int resId) {
            mResDesId = resId;
        }

        public @StringRes int getResDesId() {
            return mResDesId;
        }

        /**
         * Matching is exact and case-sensitive: null or "" gives Undefined, "work" gives Work, but
         * "Work" or any unknown text gives Misc.
         */
        public static ContactPredefinedType from(String typeStr) {
            if (TextUtils.isEmpty(typeStr)) {
                return Undefined;
            }

            switch (typeStr) {
                case "work": return Work;
                case "home": return Home;
                case "fax": return Fax;
                case "phone": return Phone;
                case "mobile": return Mobile;
                case "pref": return Pref;
                case "other": return Other;
                default: return Misc;
            }
        }
    }
}
