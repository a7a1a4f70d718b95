/*
 * Builds address book contact calls: a full list, a list filtered by modify time, a keyword
 * search, a create and an update. List calls set the method, a version picked from the server's
 * maximum, source "all" and the extra fields wanted. setAsCreate and setAsSet turn a Contact into
 * nested maps and lists through addContactParam. That code passes each contact item through
 * convertContactItemToMap, which relies on explainData to turn dates into year, month and day maps
 * and to stringify other data. Every public method ends by generating a call whose reply is parsed
 * as ContactResponseVo.
 */
package com.zalvono.dsmail.net.request;

import android.text.TextUtils;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.zalvono.dsmail.model.data.Contact;
import com.zalvono.dsmail.net.vos.response.ContactResponseVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApiContact extends ApiBaseAddressBookRequest {

    public static final String API_NAME = "SYNO.AddressBook.Contact";

    private static final String METHOD_NAME_LIST = "list";
    private static final String METHOD_NAME_CREATE = "create";
    private static final String METHOD_NAME_SET = "set";

    // param keys
    private static final String PARAM_KEY_SOURCE = "source";
    private static final String PARAM_KEY_FULL_SEARCH = "full_search";
    private static final String PARAM_KEY_ADDITIONAL = "additional";
    private static final String PARAM_KEY_KEYWORD = "keyword";

    private static final String PARAM_KEY_OFFSET = "offset";
    private static final String PARAM_KEY_LIMIT = "limit";
    // param values
    private static final String PARAM_KEY_SOURCE__VALUE_ALL = "all";
    private static final String ADDITIONAL_GROUP = "group";

    private static final String ADDITIONAL_CONTACT_DETAIL = "contact_detail";

    // value of source
    private static final String PARAM_KEY__SOURCE__VALUE_LOCAL = "local";
    private static final String PARAM_KEY__SOURCE__VALUE_GOOGLE = "google";

    private static final String PARAM_KEY__ID = "id";
    private static final String PARAM_KEY__SOURCE = "source";
    private static final String PARAM_KEY__CONTACT_GROUP_ID = "contact_group_id";
    private static final String PARAM_KEY__NAME = "name";
    private static final String PARAM_KEY__NAME__GIVEN_NAME = "given_name";
    private static final String PARAM_KEY__NAME__ADDITIONAL_NAME = "additional_name";
    private static final String PARAM_KEY__NAME__FAMILY_NAME = "family_name";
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

    private static final String PARAM_KEY__ITEM_TYPE = "type";
    private static final String PARAM_KEY__ITEM_DATA = "data";

    private static final String PARAM_KEY__MODIFY_TIME = "modify_time";

    public ApiContact() {
        super(API_NAME);
    }

    public ApiRequestCall<ContactResponseVo> setAsList() {
        putParamsForSetAsList();
        return generateCall(ContactResponseVo.class);
    }

    /**
     * A lastModifiedTime of zero or less leaves modify_time out, so the call matches setAsList; a
     * positive value is sent unchanged.
     */
    public ApiRequestCall<ContactResponseVo> setAsListWithLastModifiedTime(final long lastModifiedTime) {
        putParamsForSetAsList();
        if (lastModifiedTime > 0) {
            putParam(PARAM_KEY__MODIFY_TIME, lastModifiedTime);
        }
        return generateCall(ContactResponseVo.class);
    }

    /**
     * Shared by both list methods. It sets the method itself, so callers only add modify_time
     * afterwards.
     */
    private void putParamsForSetAsList() {
        setApiMethod(Method.LIST);
        // Picks the highest version up to 3 that the server allows. A maximum of 5 gives 3, a
        // maximum of 2 gives 2, and 1 or 0 gives 1.
        setVersionComputer(api -> {
            if (api.getMaxVersion() >= 3) {
                return 3;
            } else if (api.getMaxVersion() >= 2) {
                return 2;
            } else {
                return 1;
            }
        });
        putParam(PARAM_KEY_SOURCE, PARAM_KEY_SOURCE__VALUE_ALL);
        // additional asks for group and then contact_detail, in that order.
        List<String> additionals = new ArrayList<>();
        additionals.add(ADDITIONAL_GROUP);
        additionals.add(ADDITIONAL_CONTACT_DETAIL);
        putParam(PARAM_KEY_ADDITIONAL, additionals);
    }

    /**
     * Search caps the version at 2 rather than 3, requests only contact_detail and sends
     * full_search as false. keywords goes out as the list given.
     */
    public ApiRequestCall<ContactResponseVo> setAsListBySearch(final List<String> keywords) {
        setApiMethod(Method.LIST);
        setVersionComputer(api -> {
            if (api.getMaxVersion() >= 2) {
                return 2;
            } else {
                return 1;
            }
        });

        putParam(PARAM_KEY_SOURCE, PARAM_KEY_SOURCE__VALUE_ALL);
        putParam(PARAM_KEY_KEYWORD, keywords);
        putParam(PARAM_KEY_FULL_SEARCH, false);
        List<String> additionals = new ArrayList<>();
        additionals.add(ADDITIONAL_CONTACT_DETAIL);
        putParam(PARAM_KEY_ADDITIONAL, additionals);

        return generateCall(ContactResponseVo.class);
    }

    /**
     * Create sends only the converted contact. setAsSet puts id before the same fields.
     */
    public ApiRequestCall<ContactResponseVo> setAsCreate(final Contact contact) {
        setApiMethod(Method.CREATE);
        addContactParam(contact);

        return generateCall(ContactResponseVo.class);
    }

    public ApiRequestCall<ContactResponseVo> setAsSet(final int contactId, final Contact contact) {
        setApiMethod(Method.SET);
        putParam(PARAM_KEY__ID, contactId);
        addContactParam(contact);

        return generateCall(ContactResponseVo.class);
    }

    /**
     * Fields are added only when present. Name and phonetic go in when their detail is non-null,
     * nickname and note when non-null (an empty string is still sent), org and title when
     * non-empty, and tel, url, im, date and adr when they have entries.
     */
    private void addContactParam(Contact contact) {
        putParam(PARAM_KEY__SOURCE, PARAM_KEY__SOURCE__VALUE_LOCAL);
        Contact.NameDetail nameDetail = contact.getNameDetail();
        if (null != nameDetail) {
            Map<String, String> mapForName = convertContactNameToMap(nameDetail);
            putParam(PARAM_KEY__NAME, mapForName);
        }
        Contact.NameDetail phoneticName = contact.getPhoneticNameDetail();
        if (null != phoneticName) {
            Map<String, String> mapForPhoneticd = convertContactNameToMap(phoneticName);
            putParam(PARAM_KEY__PHONETIC, mapForPhoneticd);
        }
        String nickName = contact.getNickName();
        if (null != nickName) {
            putParam(PARAM_KEY__NICKNAME, nickName);
        }

        List<String> orgList = extractOrganization(contact);
        if (!orgList.isEmpty()) {
            putParam(PARAM_KEY__ORG, orgList);
        }

        List<String> titlList = extractJobTitle(contact);
        if (!titlList.isEmpty()) {
            putParam(PARAM_KEY__TITLE, titlList);
        }

        // A Guava Function lets Collections2.transform map each item. transform returns a lazy
        // view, so each result is copied into an ArrayList to apply the function once per item.
        Function<Contact.ContactItem, Map<String, Object>> transformer = new Function<Contact.ContactItem, Map<String, Object>>() {
            @Override
            public Map<String, Object> apply(Contact.ContactItem contactItem) {
                return convertContactItemToMap(contactItem);
            }
        };
        // mail is put even when the list is empty, unlike the other item lists below.
        putParam(PARAM_KEY__MAIL, new ArrayList(Collections2.transform(contact.getMailList(), transformer)));
        List<Map<String, Object>> tel = new ArrayList<>(Collections2.transform(contact.getPhoneList(), transformer));
        if (!tel.isEmpty()) {
            putParam(PARAM_KEY__TEL, tel);
        }
        ArrayList<Map<String, Object>> url = new ArrayList<>(Collections2.transform(contact.getUrlList(), transformer));
        if (!url.isEmpty()) {
            putParam(PARAM_KEY__URL, url);
        }
        ArrayList<Map<String, Object>> im = new ArrayList<>(Collections2.transform(contact.getImList(), transformer));
        if (!im.isEmpty()) {
            putParam(PARAM_KEY__IM, im);
        }
        ArrayList<Map<String, Object>> datetime = new ArrayList<>(Collections2.transform(contact.getDateList(), transformer));
        if (!datetime.isEmpty()) {
            putParam(PARAM_KEY__DATE, datetime);
        }

        ArrayList<Map<String, Object>> address = new ArrayList<>(Collections2.transform(contact.getAddressList(), transformer));
        if (!address.isEmpty()) {
            putParam(PARAM_KEY__ADDRESS, address);
        }

        String note = contact.getNote();
        if (note != null) {
            putParam(PARAM_KEY__NOTE, note);
        }
    }

    /**
     * Blank parts are dropped, so a name with only a family name yields {family_name}. An
     * all-blank name yields an empty map that the caller still sends. The middle name goes out as
     * additional_name, and the LinkedHashMap keeps keys in given, additional, family order.
     */
    private Map<String, String> convertContactNameToMap(Contact.NameDetail name) {
        LinkedHashMap<String, String> nameMap = new LinkedHashMap<>();
        String givenName = name.getGivenName();
        if (!TextUtils.isEmpty(givenName)) {
            nameMap.put(PARAM_KEY__NAME__GIVEN_NAME, givenName);
        }
        String additionalName = name.getMiddleName();
        if (!TextUtils.isEmpty(additionalName)) {
            nameMap.put(PARAM_KEY__NAME__ADDITIONAL_NAME, additionalName);
        }
        String familyName = name.getFamilyName();
        if (!TextUtils.isEmpty(familyName)) {
            nameMap.put(PARAM_KEY__NAME__FAMILY_NAME, familyName);
        }
        return nameMap;
    }

    /**
     * Builds {year, month, day} in that order, with values passed as the item returns them and no
     * offset applied.
     */
    private Map<String, Integer> explainDateData(Contact.DateItem item) {
        LinkedHashMap<String, Integer> dateMap = new LinkedHashMap<>();
        dateMap.put(PARAM_KEY__DATE__YEAR, item.getYear());
        dateMap.put(PARAM_KEY__DATE__MONTH, item.getMonth());
        dateMap.put(PARAM_KEY__DATE__DAY, item.getDay());
        return dateMap;
    }

    /**
     * Strings pass through, a DateItem becomes a year-month-day map, and any other object is sent
     * as its toString.
     */
    private Object explainData(Object data) {
        Object explainedObject;
        if (data instanceof String) {
            explainedObject = data;
        } else if (data instanceof Contact.DateItem) {
            explainedObject = explainDateData((Contact.DateItem) data);
        } else {
            explainedObject = data.toString();
        }
        return explainedObject;
    }

    /**
     * Each item yields data plus an optional one-element type list. A Mobile phone item gives
     * {data, type:[cell]}, and an address item also repeats data under street.
     */
    private Map<String, Object> convertContactItemToMap(Contact.ContactItem item) {

        LinkedHashMap<String, Object> itemMap = new LinkedHashMap<>();
        Object data = explainData(item.getData());
        itemMap.put(PARAM_KEY__ITEM_DATA, data);

        if (item instanceof Contact.ContactAddress) {
            // address data is also sent as the street field
            itemMap.put(PARAM_KEY__ADDRESS__STREET, data);
        }

        List<String> types = new ArrayList<>();
        String explainedType = null;
        Contact.ContactPredefinedType type = item.getType();
        // Predefined types map to fixed names. Any other type falls back to the item's own misc
        // type string, and an empty result leaves type out.
        switch (type) {
            case Mobile:
                explainedType = "cell";
                break;
            case Work:
                explainedType = "work";
                break;
            case Home:
                explainedType = "home";
                break;
            case Pref:
                explainedType = "pref";
                break;
            default:
                explainedType = item.getMiscType();
        }
        if (!TextUtils.isEmpty(explainedType)) {
            types.add(explainedType);
        }
        if (!types.isEmpty()) {
            itemMap.put(PARAM_KEY__ITEM_TYPE, types);
        }
        return itemMap;
    }

    /**
     * Returns a one-element list when company is non-empty, else an empty list so that org is
     * skipped.
     */
    private List<String> extractOrganization(Contact contact) {
        List<String> orgList = new ArrayList<>();
        String company = contact.getCompany();
        if (!TextUtils.isEmpty(company)) {
            orgList.add(company);
        }
        return orgList;
    }

    /**
     * Same rule as extractOrganization: a non-empty job title gives a one-element list, otherwise
     * title is skipped.
     */
    private List<String> extractJobTitle(Contact contact) {
        List<String> jobTitleList = new ArrayList<>();
        final String jobTitle = contact.getJobTitle();
        if (!TextUtils.isEmpty(jobTitle)) {
            jobTitleList.add(jobTitle);
        }
        return jobTitleList;
    }

    /**
     * toString returns the method name string held by the constant.
     */
    private enum Method implements AbstractApiRequest.Method {
        LIST(METHOD_NAME_LIST),
        CREATE(METHOD_NAME_CREATE),
        SET(METHOD_NAME_SET);

        private String value;

        Method(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return this.value;
        }
    }

}
