/*
 * Holds one mail contact, built either from a name and a collection of addresses or from a
 * MailContactVo record, which init unpacks into typed item lists for mail, phone, URL, IM, dates
 * and addresses, plus groups, name details and organisation fields. Each item carries a
 * ContactPredefinedType parsed from the record's first type string, and ContactItem turns that
 * type into a DeviceContactManager.DataTypeHelper for the email or phone data kinds. The contact
 * owns its list containers: the list setters copy elements into them instead of swapping them, and
 * the copy constructor relies on that so two contacts never share a list.
 */
package com.zalvono.dsmail.model.contact.data;

import android.provider.ContactsContract;
import android.text.TextUtils;

import com.google.common.collect.Collections2;
import com.zalvono.dsmail.R;
import com.zalvono.dsmail.model.contact.AbstractSynoContactManager;
import com.zalvono.dsmail.model.contact.DeviceContactManager;
import com.zalvono.dsmail.net.vos.member.contact.ContactNameVo;
import com.zalvono.dsmail.net.vos.member.contact.MailContactGroupVo;
import com.zalvono.dsmail.net.vos.member.contact.MailContactVo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MailContact implements AbstractSynoContactManager.IfContactDisplayInfo, IfContactForEdit {

    /**
     * Item categories, each paired with a string resource for its label; Misc has resource id 0
     * and stands for any type string that from does not recognise.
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

        private int mResDesId;
        ContactPredefinedType(int resId) {
            mResDesId = resId;
        }

        public int getResDesId() {
            return mResDesId;
        }

        /**
         * Matching is exact and case-sensitive: null or "" gives Undefined, "home" gives Home,
         * while "Home" or "assistant" fall through to Misc.
         */
        public static ContactPredefinedType from(String typeStr) {
            if (TextUtils.isEmpty(typeStr)) {
                return Undefined;
            }

            switch (typeStr) {
                case "work":
                    return Work;
                case "home":
                    return Home;
                case "fax":
                    return Fax;
                case "phone":
                    return Phone;
                case "mobile":
                    return Mobile;
                case "other":
                    return Other;
                case "pref":
                    return Pref;
                default:
                    return Misc;
            }
        }
    }

    /**
     * Pairs a value with its category; miscType keeps the raw type string when the category is
     * Misc.
     */
    public static class ContactItem<T> implements IfContactItem<T> {

        T data;
        ContactPredefinedType type;
        String miscType;

        /**
         * An item built without a type string is Undefined with an empty miscType.
         */
        public ContactItem(T dataObj) {
            data = dataObj;
            type = ContactPredefinedType.Undefined;
            miscType = "";
        }

        /**
         * Only a Misc type stores the original string, e.g. "assistant" gives Misc with miscType
         * "assistant"; for every other type miscType stays null.
         */
        public ContactItem(T dataObj, String typeStr) {
            data = dataObj;
            type = ContactPredefinedType.from(typeStr);
            if (type == ContactPredefinedType.Misc) {
                miscType = typeStr;
            }
        }

        @Override
        public T getData() {
            return data;
        }

        public void setData(T data) {
            this.data = data;
        }

        public ContactPredefinedType getType() {
            return type;
        }

        public void setType(ContactPredefinedType type) {
            this.type = type;
        }

        public String getMiscType() {
            return miscType;
        }

        public int getTypeResId() {
            return type.getResDesId();
        }

        @Override
        public DeviceContactManager.DataTypeHelper generateDataTypeHelperForMail() {
            DeviceContactManager.DataTypeHelper dth = new DeviceContactManager.DataTypeHelper();
            switch (type) {
                case Pref:
                    dth.setAsMain();
                    break;
                case Home:
                    dth.setAsDefinedType(ContactsContract.CommonDataKinds.Email.TYPE_HOME);
                    break;
                case Mobile:
                    dth.setAsDefinedType(ContactsContract.CommonDataKinds.Email.TYPE_MOBILE);
                    break;
                case Work:
                    dth.setAsDefinedType(ContactsContract.CommonDataKinds.Email.TYPE_WORK);
                    break;
                case Other:
                    dth.setAsDefinedType(ContactsContract.CommonDataKinds.Email.TYPE_OTHER);
                    break;
                case Misc:
                    dth.setAsCustom(miscType);
                    break;
                default:
                    dth.setAsUndefined();
                    break;
            }

            return dth;
        }

        @Override
        public DeviceContactManager.DataTypeHelper generateDataTypeHelperForPhone() {
            DeviceContactManager.DataTypeHelper dth = new DeviceContactManager.DataTypeHelper();
            switch (type) {
                case Pref:
                    dth.setAsMainWithType(ContactsContract.CommonDataKinds.Phone.TYPE_MAIN);
                    break;
                case Home:
                    dth.setAsDefinedType(ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
                    break;
                case Mobile:
                    dth.setAsDefinedType(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                    break;
                case Work:
                    dth.setAsDefinedType(ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
                    break;
                case Other:
                    dth.setAsDefinedType(ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);
                    break;
                case Misc:
                    dth.setAsCustom(miscType);
                    break;
                default:
                    dth.setAsUndefined();
                    break;
                case Fax:
                    dth.setAsDefinedType(ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX);
                    break;
            }

            return dth;
        }
    }

    /**
     * Address item whose value is only the street string taken from the address record.
     */
    public static class ContactAddress extends ContactItem<String> {

        ContactAddress(String data, String typeStr) {
            super(data, typeStr);
        }
    }

    /**
     * Year, month and day copied as given from a MailContactVo.DateVo at construction; no range
     * checks are made.
     */
    public static class DateItem {
        int year;
        int month;
        int day;

        DateItem(MailContactVo.DateVo dateVo) {
            year = dateVo.getYear();
            month = dateVo.getMonth();
            day = dateVo.getDay();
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
     * Stays 0 unless a constructor or init supplies an id.
     */
    private int mContactId = 0;

    private String mName;
    private String mPrimaryMail;
    /**
     * Addresses passed to the name-and-mail constructors, kept apart from the typed mMailList that
     * init fills.
     */
    private List<String> mAllMail = new ArrayList<>();
    private NameDetail mNameDetail = new NameDetail();
    /**
     * Null until init finds a phonetic name or the copy constructor carries one over.
     */
    private NameDetail mPhoneticNameDetail;

    private List<ContactItem<String>> mMailList = new ArrayList<>();
    private List<ContactItem<String>> mPhoneList = new ArrayList<>();
    private List<ContactItem<String>> mUrlList = new ArrayList<>();
    private List<ContactItem<String>> mImList = new ArrayList<>();
    private List<ContactItem<DateItem>> mDateList = new ArrayList<>();
    private List<ContactAddress> mAddressList = new ArrayList<>();

    private List<MailContactGroup> mGroupList = new ArrayList<>();
    private String mJobTitle;
    private String mCompany;
    private String mNickName;
    private String mNote;
    private boolean mIsRemoteEditable;
    private String mSource;

    /**
     * Leaves id 0, name and primary mail null, and every list empty.
     */
    public MailContact() {
    }

    /**
     * The list setters clear and refill this contact's own lists, so the two contacts hold
     * separate lists that share the same item objects; the name detail is shared by reference.
     */
    public MailContact(MailContact o) {
        this.mContactId = o.getContactId();
        setNameDetail(o.getNameDetail());
        setPhoneticNameDetail(o.getPhoneticNameDetail());
        setNickName(o.getNickName());
        setCompany(o.getCompany());
        setJobTitle(o.getJobTitle());
        setMailList(o.getMailList());
        setPhoneList(o.getPhoneList());
        setUrlList(o.getUrlList());
        setImList(o.getImList());
        setDateList(o.getDateList());
        setAddressList(o.getAddressList());
        setNote(o.getNote());
        setSource(o.getSource());
        setRemoteEditable(o.isRemoteEditable());
    }

    public MailContact(String name,
                       String primaryEmail,
                       Collection<String> emailCollection) {
        mName = name;
        mPrimaryMail = primaryEmail;
        // Copies the collection into a new list; a null collection throws NullPointerException.
        mAllMail = new ArrayList<>(emailCollection);
    }

    /**
     * Runs the three-argument constructor first, then init fills the remaining fields from the
     * same record.
     */
    public MailContact(MailContactVo contactVo) {
        this(contactVo.getName(), contactVo.getPrimaryMail(), contactVo.getMail());
        init(contactVo);
    }

    /**
     * Same as the three-argument form, then sets the id that would otherwise stay 0.
     */
    public MailContact(int contactId,
                       String name,
                       String primaryEmail,
                       Collection<String> emailCollection) {
        this(name, primaryEmail, emailCollection);
        mContactId = contactId;
    }

    private void init(MailContactVo contactVo) {
        mContactId = contactVo.getId();

        // A null group list leaves mGroupList empty; each group record becomes one
        // MailContactGroup.
        List<MailContactGroupVo> included_group_list = contactVo.getGroupList();
        if (included_group_list != null) {
            Collection<MailContactGroup> t = Collections2.transform(included_group_list, MailContactGroup::new);
            mGroupList.addAll(t);
        }

        // A missing name detail keeps the empty NameDetail from the field initializer, so
        // getFullName still has an object to ask.
        ContactNameVo vo = contactVo.getNameDetail();
        if (vo != null) {
            mNameDetail = new NameDetail(vo);
        }
        vo = contactVo.getPhoneticDetail();
        if (vo != null) {
            setPhoneticNameDetail(new NameDetail(vo));
        }
        // Collections2.transform gives a lazy view, so copying it into an ArrayList runs each
        // lambda once and keeps a fixed snapshot. Only the first type string of an entry is used:
        // types ["home", "pref"] give Home, while a null or empty type list passes null, which
        // from turns into Undefined. The detail list itself must not be null, since transform
        // rejects a null input.
        mMailList = new ArrayList<>(Collections2.transform(contactVo.getMailDetailList(), data_vo -> {
            String data = data_vo.getData();
            List<String> typeList = data_vo.getType();
            String type = !(typeList == null || typeList.isEmpty()) ? typeList.get(0) : null;
            return new ContactItem<>(data, type);
        }));
        mPhoneList = new ArrayList<>(Collections2.transform(contactVo.getPhoneDetailList(), data_vo -> {
            String data = data_vo.getData();
            List<String> typeList = data_vo.getType();
            String type = !(typeList == null || typeList.isEmpty()) ? typeList.get(0) : null;
            return new ContactItem<>(data, type);
        }));
        mUrlList = new ArrayList<>(Collections2.transform(contactVo.getUrlDetailList(), data_vo -> {
            String data = data_vo.getData();
            List<String> typeList = data_vo.getType();
            String type = !(typeList == null || typeList.isEmpty()) ? typeList.get(0) : null;
            return new ContactItem<>(data, type);
        }));
        mImList = new ArrayList<>(Collections2.transform(contactVo.getImDetailList(), data_vo -> {
            String data = data_vo.getData();
            List<String> typeList = data_vo.getType();
            String type = !(typeList == null || typeList.isEmpty()) ? typeList.get(0) : null;
            return new ContactItem<>(data, type);
        }));
        // Dates follow the same first-type rule but wrap the record's date in a DateItem.
        mDateList = new ArrayList<>(Collections2.transform(contactVo.getDateDetailList(), data_vo -> {
            DateItem dateItem = new DateItem(data_vo.getData());
            List<String> typeList = data_vo.getType();
            String type = !(typeList == null || typeList.isEmpty()) ? typeList.get(0) : null;
            return new ContactItem<>(dateItem, type);
        }));
        // Only the street part of each address record is kept.
        mAddressList = new ArrayList<>(Collections2.transform(contactVo.getAdrDetailList(), data_vo -> {
            String data = data_vo.getStreet();
            List<String> typeList = data_vo.getType();
            String type = !(typeList == null || typeList.isEmpty()) ? typeList.get(0) : null;
            return new ContactAddress(data, type);
        }));

        // Scalar fields are copied as given, nulls included.
        mCompany = contactVo.getOrganization();
        mJobTitle = contactVo.getTitle();
        mNote = contactVo.getNote();
        mNickName = contactVo.getNickName();
        mIsRemoteEditable = contactVo.isEditable();
        mSource = contactVo.getSource();
    }

    @Override
    public int getContactId() {
        return mContactId;
    }

    @Override
    public String getFullName() {
        // Built from the name detail, not from mName, so the two can differ.
        return mNameDetail.getTotalName();
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getPrimaryMail() {
        return mPrimaryMail;
    }

    /**
     * Returns the live list, so changes made through it show up in this contact.
     */
    @Override
    public List<String> getAllMail() {
        return mAllMail;
    }

    @Override
    public NameDetail getNameDetail() {
        return mNameDetail;
    }

    public NameDetail getPhoneticNameDetail() {
        return mPhoneticNameDetail;
    }

    public List<MailContactGroup> getGroupList() {
        return mGroupList;
    }

    /**
     * Returns the live list; getMailItemList gives a copy.
     */
    public List<ContactItem<String>> getMailList() {
        return mMailList;
    }

    /**
     * A fresh list is needed because a List<ContactItem<String>> is not a
     * List<IfContactItem<String>>; callers may change it without touching mMailList, though the
     * items themselves are shared.
     */
    @Override
    public List<IfContactItem<String>> getMailItemList() {
        return new ArrayList<>(mMailList);
    }

    public List<ContactItem<String>> getPhoneList() {
        return mPhoneList;
    }

    /**
     * Same copying as getMailItemList, for phone items.
     */
    @Override
    public List<IfContactItem<String>> getPhoneItemList() {
        return new ArrayList<>(mPhoneList);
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

    @Override
    public String getJobTitle() {
        return mJobTitle;
    }

    @Override
    public String getCompany() {
        return mCompany;
    }

    public String getNote() {
        return mNote;
    }

    @Override
    public String getNickName() {
        return mNickName;
    }

    @Override
    public boolean isRemoteEditable() {
        return mIsRemoteEditable;
    }

    public String getSource() {
        return mSource;
    }

    /**
     * Copies into the existing list; the argument must not be this contact's own mail list,
     * because clear would empty it before addAll reads it.
     */
    public void setMailList(List<ContactItem<String>> list) {
        this.mMailList.clear();
        this.mMailList.addAll(list);
    }

    /**
     * Same rule as setMailList: passing this contact's own phone list would leave it empty.
     */
    public void setPhoneList(List<ContactItem<String>> list) {
        this.mPhoneList.clear();
        this.mPhoneList.addAll(list);
    }

    private void setUrlList(List<ContactItem<String>> list) {
        this.mUrlList.clear();
        this.mUrlList.addAll(list);
    }

    private void setImList(List<ContactItem<String>> list) {
        this.mImList.clear();
        this.mImList.addAll(list);
    }

    private void setDateList(List<ContactItem<DateItem>> list) {
        this.mDateList.clear();
        this.mDateList.addAll(list);
    }

    private void setAddressList(List<ContactAddress> list) {
        this.mAddressList.clear();
        this.mAddressList.addAll(list);
    }

    /**
     * Stores the reference given, so later changes to that NameDetail show here too.
     */
    public void setNameDetail(NameDetail nameDetail) {
        this.mNameDetail = nameDetail;
    }

    private void setPhoneticNameDetail(NameDetail phoneticNameDetail) {
        this.mPhoneticNameDetail = phoneticNameDetail;
    }

    public void setCompany(String mCompany) {
        this.mCompany = mCompany;
    }

    public void setJobTitle(String jobTitle) {
        this.mJobTitle = jobTitle;
    }

    private void setNote(String note) {
        this.mNote = note;
    }

    private void setNickName(String nickName) {
        this.mNickName = nickName;
    }

    public void setRemoteEditable(boolean remoteEditable) {
        mIsRemoteEditable = remoteEditable;
    }

    public void setSource(String mSource) {
        this.mSource = mSource;
    }
}
