/*
 * Builds requests for the mail address book contact API: full or changed-since listing, keyword
 * search, create and update. The two list entry points share putParamsForSetAsList, which picks
 * the highest of versions 3, 2 or 1 that the server allows and asks for all sources with group and
 * contact detail. Create and update share addContactParam, which flattens a MailContact into a
 * name map, optional text fields and lists of item maps, leaving out empty parts. Item maps come
 * from convertContactItemToMap, which turns dates into year, month and day maps and predefined
 * types into the type names kept on ApiContact.
 */
package com.zalvono.dsmail.net.request.contact;

import android.text.TextUtils;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.zalvono.dsmail.model.contact.data.MailContact;
import com.zalvono.dsmail.model.contact.data.NameDetail;
import com.zalvono.dsmail.net.vos.response.contact.MailContactResponseVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApiMailContact extends ApiBaseMailAddressBookRequest {
    public static final String API_NAME = "SYNO.AddressBook.Contact";

    private static final String ADDITIONAL_GROUP = "group";
    private static final String ADDITIONAL_CONTACT_DETAIL = "contact_detail";

    private static final String METHOD_NAME_LIST = "list";
    private static final String METHOD_NAME_CREATE = "create";
    private static final String METHOD_NAME_SET = "set";

    private static final String PARAM_KEY_SOURCE = "source";
    private static final String PARAM_KEY_KEYWORD = "keyword";
    private static final String PARAM_KEY_FULL_SEARCH = "full_search";
    private static final String PARAM_KEY__ID = "id";
    private static final String PARAM_KEY_SOURCE__VALUE_ALL = "all";
    private static final String PARAM_KEY_ADDITIONAL = "additional";

    private static final String PARAM_KEY__NAME = "name";
    private static final String PARAM_KEY__NAME__FAMILY_NAME = "family_name";
    private static final String PARAM_KEY__NAME__GIVEN_NAME = "given_name";
    private static final String PARAM_KEY__NAME__ADDITIONAL_NAME = "additional_name";
    private static final String PARAM_KEY__PHONETIC = "phonetic";
    private static final String PARAM_KEY__NICKNAME = "nick_name";
    private static final String PARAM_KEY__ORG = "org";
    private static final String PARAM_KEY__TITLE = "title";
    private static final String PARAM_KEY__MAIL = "mail";
    private static final String PARAM_KEY__TEL = "tel";
    private static final String PARAM_KEY__URL = "url";
    private static final String PARAM_KEY__IM = "im";
    private static final String PARAM_KEY__DATE = "date";
    private static final String PARAM_KEY__DATE__YEAR = "year";
    private static final String PARAM_KEY__DATE__MONTH = "month";
    private static final String PARAM_KEY__DATE__DAY = "day";
    private static final String PARAM_KEY__ADDRESS = "adr";
    private static final String PARAM_KEY__ADDRESS__STREET = "street";
    private static final String PARAM_KEY__NOTE = "note";
    private static final String PARAM_KEY__MODIFY_TIME = "modify_time";
    private static final String PARAM_KEY__ITEM_DATA = "data";
    private static final String PARAM_KEY__ITEM_TYPE = "type";
    private static final String PARAM_KEY_SOURCE__VALUE_LOCAL = "local";

    public ApiMailContact() {
        super(API_NAME);
    }

    /**
     * Full list: the shared list parameters with no time filter.
     */
    public ApiRequestCall<MailContactResponseVo> setAsList() {
        putParamsForSetAsList();
        return generateCall(MailContactResponseVo.class);
    }

    /**
     * Adds modify_time only when it is positive, so 0 sends the same parameters as setAsList.
     */
    public ApiRequestCall<MailContactResponseVo> setAsListWithLastModifiedTime(long lastModifiedTime) {
        putParamsForSetAsList();
        if (lastModifiedTime > 0L)
            putParam(PARAM_KEY__MODIFY_TIME, lastModifiedTime);
        return generateCall(MailContactResponseVo.class);
    }

    private void putParamsForSetAsList() {
        setApiMethod(Method.LIST);

        // Picks the highest of 3, 2 or 1 that is not above the server's maximum. A maximum of 5
        // gives 3, 2 gives 2, and 1 or 0 gives 1.
        setVersionComputer((api -> {
            if (api.getMaxVersion() >= 3)
                return 3;
            else if (api.getMaxVersion() >= 2)
                return 2;
            else
                return 1;
        }));

        // Every listing searches all sources and asks for group and contact detail, in that order.
        putParam(PARAM_KEY_SOURCE, PARAM_KEY_SOURCE__VALUE_ALL);
        List<String> additional = new ArrayList<>();
        additional.add(ADDITIONAL_GROUP);
        additional.add(ADDITIONAL_CONTACT_DETAIL);
        putParam(PARAM_KEY_ADDITIONAL, additional);
    }

    /**
     * Keyword search over all sources, capped at version 2, so a maximum of 3 still gives 2.
     * full_search is false, and only contact_detail is requested, without group, unlike the plain
     * list.
     */
    public ApiRequestCall<MailContactResponseVo> setAsListBySearch(List<String> keyword){
        setApiMethod(Method.LIST);

        setVersionComputer((api -> {
            if (api.getMaxVersion() >= 2)
                return 2;
            else
                return 1;
        }));


        putParam(PARAM_KEY_SOURCE, PARAM_KEY_SOURCE__VALUE_ALL);
        putParam(PARAM_KEY_KEYWORD, keyword);
        putParam(PARAM_KEY_FULL_SEARCH, false);
        List<String> additional = new ArrayList<>();
        additional.add(ADDITIONAL_CONTACT_DETAIL);
        putParam(PARAM_KEY_ADDITIONAL, additional);
        return generateCall(MailContactResponseVo.class);
    }

    /**
     * Creates a contact; addContactParam adds source local and the fields.
     */
    public ApiRequestCall<MailContactResponseVo> setAsCreate(MailContact contact) {
        setApiMethod(Method.CREATE);
        addContactParam(contact);

        return generateCall(MailContactResponseVo.class);
    }

    /**
     * Updates the contact named by its own id, then sends the same fields as create.
     */
    public ApiRequestCall<MailContactResponseVo> setAsSet(MailContact contact) {
        setApiMethod(Method.SET);
        putParam(PARAM_KEY__ID, contact.getContactId());

        addContactParam(contact);
        return generateCall(MailContactResponseVo.class);
    }

    /**
     * Source is set to local for both create and update.
     */
    private void addContactParam(MailContact contact) {
        putParam(PARAM_KEY_SOURCE, PARAM_KEY_SOURCE__VALUE_LOCAL);

        // The name and phonetic maps are sent only when the contact has that detail. A detail
        // whose parts are all empty still sends an empty map.
        NameDetail contactName = contact.getNameDetail();
        if (contactName != null)
            putParam(PARAM_KEY__NAME, convertContactNameToMap(contactName));

        NameDetail phoneticName = contact.getPhoneticNameDetail();
        if (phoneticName != null)
            putParam(PARAM_KEY__PHONETIC, convertContactNameToMap(phoneticName));

        String nickName = contact.getNickName();
        if (nickName != null)
            putParam(PARAM_KEY__NICKNAME, nickName);

        // Organization and title go out as lists holding at most one string and are left out when
        // empty.
        List<String> organization = extractOrganization(contact);
        if (!organization.isEmpty())
            putParam(PARAM_KEY__ORG, organization);

        List<String> title = extractJobTitle(contact);
        if (!title.isEmpty())
            putParam(PARAM_KEY__TITLE, title);

        // One Guava Function is reused for all six item lists, and each lazy transform is copied
        // into an ArrayList so putParam gets a plain list. Each list must be non-null, since the
        // transform rejects null.
        Function<MailContact.ContactItem, Map<String, Object>> toMapFunction =
                this::convertContactItemToMap;
        Collection<Map<String, Object>> mail = Collections2.transform(contact.getMailList(), toMapFunction);
        // Mail is always put, even as an empty list, while tel, url, im, date and adr below are
        // put only when non-empty.
        putParam(PARAM_KEY__MAIL, new ArrayList<>(mail));

        Collection<Map<String, Object>> tel = Collections2.transform(contact.getPhoneList(), toMapFunction);
        List<Map<String, Object>> phoneList = new ArrayList<>(tel);
        if (!phoneList.isEmpty())
            putParam(PARAM_KEY__TEL, phoneList);

        Collection<Map<String, Object>> url = Collections2.transform(contact.getUrlList(), toMapFunction);
        List<Map<String, Object>> urlList = new ArrayList<>(url);
        if (!urlList.isEmpty())
            putParam(PARAM_KEY__URL, urlList);

        Collection<Map<String, Object>> im = Collections2.transform(contact.getImList(), toMapFunction);
        List<Map<String, Object>> imList = new ArrayList<>(im);
        if (!imList.isEmpty())
            putParam(PARAM_KEY__IM, imList);

        Collection<Map<String, Object>> date = Collections2.transform(contact.getDateList(), toMapFunction);
        List<Map<String, Object>> dateList = new ArrayList<>(date);
        if (!dateList.isEmpty())
            putParam(PARAM_KEY__DATE, dateList);

        Collection<Map<String, Object>> adr = Collections2.transform(contact.getAddressList(), toMapFunction);
        List<Map<String, Object>> adrList = new ArrayList<>(adr);
        if (!adrList.isEmpty())
            putParam(PARAM_KEY__ADDRESS, adrList);

        // Note is sent whenever it is non-null, so an empty note is still sent, unlike company and
        // title.
        String note = contact.getNote();
        if (note != null)
            putParam(PARAM_KEY__NOTE, note);
    }

    /**
     * Order is given, additional, family, unlike ApiContact, which puts family first. Null or
     * empty parts are left out.
     */
    private Map<String, String> convertContactNameToMap(NameDetail nameDetail) {
        Map<String, String> map = new LinkedHashMap<>();

        String givenName = nameDetail.getGivenName();
        if (!TextUtils.isEmpty(givenName)) {
            map.put(PARAM_KEY__NAME__GIVEN_NAME, givenName);
        }

        String middleName = nameDetail.getMiddleName();
        if (!TextUtils.isEmpty(middleName)) {
            map.put(PARAM_KEY__NAME__ADDITIONAL_NAME, middleName);
        }

        String familyName = nameDetail.getFamilyName();
        if (!TextUtils.isEmpty(familyName)) {
            map.put(PARAM_KEY__NAME__FAMILY_NAME, familyName);
        }

        return map;
    }

    /**
     * Packs a date into a year, month, day map in that order. For example, a date of 1990, 5, 3
     * gives {year=1990, month=5, day=3}.
     */
    private Map<String, Integer> explainDateData(MailContact.DateItem dateItem) {
        Map<String, Integer> result = new LinkedHashMap<>();
        result.put(PARAM_KEY__DATE__YEAR, dateItem.getYear());
        result.put(PARAM_KEY__DATE__MONTH, dateItem.getMonth());
        result.put(PARAM_KEY__DATE__DAY, dateItem.getDay());
        return result;
    }

    /**
     * Strings pass through, date items become year-month-day maps, and anything else becomes its
     * toString. The data must be non-null.
     */
    private Object explainData(Object data) {
        if (data instanceof String)
            return data;

        if (data instanceof MailContact.DateItem) {
            data = explainDateData((MailContact.DateItem) data);
        } else {
            data = data.toString();
        }
        return data;
    }

    /**
     * Converts an item to data plus a type list holding at most one name. Work, Home, Pref and
     * Mobile map to work, home, pref and cell; any other type uses the item's misc type. For
     * example, a mobile phone 0912 gives {data=0912, type=[cell]}. The item's type must be
     * non-null for the switch.
     */
    private Map<String, Object> convertContactItemToMap(MailContact.ContactItem contactItem) {
        Map<String, Object> map = new LinkedHashMap<>();

        Object data = explainData(contactItem.getData());
        map.put(PARAM_KEY__ITEM_DATA, data);

        // An address is sent twice, as data and again as street, both holding the same converted
        // value.
        if (contactItem instanceof MailContact.ContactAddress) {
            map.put(PARAM_KEY__ADDRESS__STREET, data);
        }

        List<String> typeList = new ArrayList<>();

        MailContact.ContactPredefinedType type = contactItem.getType();
        String typeValue;

        switch (type) {
            case Work:
                typeValue = ApiContact.PREDEFINED_TYPE__WORK;
                break;
            case Home:
                typeValue = ApiContact.PREDEFINED_TYPE__HOME;
                break;
            case Pref:
                typeValue = ApiContact.PREDEFINED_TYPE__PREF;
                break;
            case Mobile:
                typeValue = ApiContact.PREDEFINED_TYPE__CELL;
                break;

            default:
                typeValue = contactItem.getMiscType();
        }

        // An empty type name leaves typeList empty, and then no type key is put at all.
        if (!TextUtils.isEmpty(typeValue))
            typeList.add(typeValue);

        if (!typeList.isEmpty())
            map.put(PARAM_KEY__ITEM_TYPE, typeList);

        return map;
    }

    /**
     * Returns the company as a zero- or one-element list, empty when the company is null or empty.
     */
    private List<String> extractOrganization(MailContact contact) {
        List<String> organization = new ArrayList<>();
        String company = contact.getCompany();
        if (!TextUtils.isEmpty(company))
            organization.add(company);
        return organization;
    }

    /**
     * Same shape for the job title: one element, or none when it is null or empty.
     */
    private List<String> extractJobTitle(MailContact contact) {
        List<String> jobTitles = new ArrayList<>();
        String jobTitle = contact.getJobTitle();
        if (!TextUtils.isEmpty(jobTitle))
            jobTitles.add(jobTitle);
        return jobTitles;
    }

    /**
     * Maps list, create and set to the wire names returned by toString.
     */
    private enum Method implements AbstractApiRequest.Method {
        LIST(METHOD_NAME_LIST),
        CREATE(METHOD_NAME_CREATE),
        SET(METHOD_NAME_SET),
        ;

        private String value;

        Method(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
