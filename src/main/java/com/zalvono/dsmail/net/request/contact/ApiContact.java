/*
 * Builds requests for the contacts API. Each setAs method selects one server method, pins the
 * version to 2, puts its parameters and returns a call typed to that method's response. Create and
 * update share addContactParam, which flattens a Contact into plain fields, a name map, and lists
 * of mail, phone and IM item maps. Name parts and item types are sent only when non-empty, and
 * read-only items are left out. Listing can be narrowed to changes since a given time.
 */
package com.zalvono.dsmail.net.request.contact;

import android.text.TextUtils;

import com.google.common.collect.Collections2;
import com.zalvono.dsmail.model.contact.data.Contact;
import com.zalvono.dsmail.model.contact.data.NameDetail;
import com.zalvono.dsmail.net.vos.response.contact.ContactCreateResponseVo;
import com.zalvono.dsmail.net.vos.response.contact.ContactGetAvatarResponseVo;
import com.zalvono.dsmail.net.vos.response.contact.ContactGetResponseVo;
import com.zalvono.dsmail.net.vos.response.contact.ContactListGroupResponseVo;
import com.zalvono.dsmail.net.vos.response.contact.ContactListResponseVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.request.AbstractApiRequest;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApiContact extends ApiBaseContactRequest {
    public static final String API_NAME = "SYNO.Contacts.Contact";

    private static final String METHOD_NAME_LIST = "list";
    private static final String METHOD_NAME_LIST_GROUP = "list_group";
    private static final String METHOD_NAME_GET = "get";
    private static final String METHOD_NAME_DELETE = "delete";
    private static final String METHOD_NAME_CREATE = "create";
    private static final String METHOD_NAME_SET = "set";
    private static final String METHOD_GET_PHOTO = "get_photo";

    private static final String PARAM_KEY__ADDITIONAL = "additional";
    private static final String PARAM_KEY__MODIFIED_TIME = "modified_time";
    private static final String PARAM_KEY__EXISTED_ADDRESS_BOOK_IDS = "existed_addressbook_ids";
    private static final String PARAM_KEY__APPLY_DEFAULT = "apply_default";
    private static final String PARAM_KEY__IDS = "ids";
    private static final String PARAM_KEY__CONTACT_IDs = "contact_ids";
    private static final String PARAM_KEY__NAME = "name";
    private static final String PARAM_KEY__NAME__FAMILY_NAME = "family_name";
    private static final String PARAM_KEY__NAME__GIVEN_NAME = "given_name";
    private static final String PARAM_KEY__NAME__ADDITIONAL_NAME = "additional_name";
    private static final String PARAM_KEY__FULL_NAME = "full_name";
    private static final String PARAM_KEY__NICKNAME = "nick_name";
    private static final String PARAM_KEY__COMPANY = "company";
    private static final String PARAM_KEY__DEPARTMENT = "department";
    private static final String PARAM_KEY__TITLE = "title";
    private static final String PARAM_KEY__NOTE = "note";
    private static final String PARAM_KEY__MAIL = "mail";
    private static final String PARAM_KEY__TEL = "tel";
    private static final String PARAM_KEY__IM = "im";
    private static final String PARAM_KEY__ID = "id";
    private static final String PARAM_KEY__INFO__DATA = "data";
    private static final String PARAM_KEY__INFO__TYPE = "type";

    /**
     * Type names shared with ApiMailContact, which maps its predefined item types onto the work,
     * home, pref and cell values.
     */
    public static final String PREDEFINED_TYPE__CELL = "cell";
    public static final String PREDEFINED_TYPE__FAX = "fax";
    public static final String PREDEFINED_TYPE__HOME = "home";
    public static final String PREDEFINED_TYPE__PHONE = "phone";
    public static final String PREDEFINED_TYPE__PREF = "pref";
    public static final String PREDEFINED_TYPE__WORK = "work";

    private static final String ADDITIONAL__WITH_ALL_IDS = "with_all_ids";
    private static final String ADDITIONAL__EXTRA_INFO = "extra_info";


    public ApiContact() {
        super(API_NAME);
    }

    /**
     * Asks for changes only when lastModifiedTime is positive, and then sends both the time and
     * the known address book ids. With 0 or less, neither is sent and existedAddressBookIds is
     * ignored. Version 2 is used whatever the server reports, and extra info plus all ids are
     * always requested.
     */
    public ApiRequestCall<ContactListResponseVo> setAsListWithLastModifiedTime(int lastModifiedTime, List<Integer> existedAddressBookIds) {
        setApiMethod(Method.LIST);
        setVersionComputer(api -> 2);

        if (lastModifiedTime > 0) {
            putParam(PARAM_KEY__MODIFIED_TIME, lastModifiedTime);
            putParam(PARAM_KEY__EXISTED_ADDRESS_BOOK_IDS, existedAddressBookIds);
        }

        List<String> additional = new ArrayList<>();
        additional.add(ADDITIONAL__EXTRA_INFO);
        additional.add(ADDITIONAL__WITH_ALL_IDS);
        putParam(PARAM_KEY__ADDITIONAL, additional);
        return generateCall(ContactListResponseVo.class);
    }

    /**
     * Lists groups with apply_default set to true, at pinned version 2.
     */
    public ApiRequestCall<ContactListGroupResponseVo> setAsListGroup(){
        setApiMethod(Method.LIST_GROUP);

        setVersionComputer((api -> 2));

        putParam(PARAM_KEY__APPLY_DEFAULT, true);
        return generateCall(ContactListGroupResponseVo.class);
    }

    /**
     * Fetches one contact. The id is wrapped in a one-element list under ids, and only extra_info
     * is asked for, unlike the list call, which also asks for with_all_ids.
     */
    public ApiRequestCall<ContactGetResponseVo> setAsGet(int contactId){
        setApiMethod(Method.GET);

        setVersionComputer((api -> 2));

        putParam(PARAM_KEY__IDS, Collections.singletonList(contactId));
        List<String> additional = new ArrayList<>();
        additional.add(ADDITIONAL__EXTRA_INFO);
        putParam(PARAM_KEY__ADDITIONAL, additional);

        return generateCall(ContactGetResponseVo.class);
    }

    /**
     * Deletes a single contact, sending its id as a one-element ids list.
     */
    public ApiRequestCall<BasicResponseVo> setAsDelete(int contactId){
        setApiMethod(Method.DELETE);

        setVersionComputer((api -> 2));

        putParam(PARAM_KEY__IDS, Collections.singletonList(contactId));

        return generateCall(BasicResponseVo.class);
    }

    /**
     * Creates a contact: apply_default is put first, then every field from addContactParam.
     */
    public ApiRequestCall<ContactCreateResponseVo> setAsCreate(Contact contact){
        setApiMethod(Method.CREATE);

        setVersionComputer((api -> 2));

        putParam(PARAM_KEY__APPLY_DEFAULT, true);
        addContactParam(contact);

        return generateCall(ContactCreateResponseVo.class);
    }

    /**
     * Updates the contact named by its own id; unlike create, no apply_default is sent.
     */
    public ApiRequestCall<BasicResponseVo> setAsSet(Contact contact) {
        setApiMethod(Method.SET);

        setVersionComputer((api -> 2));

        putParam(PARAM_KEY__ID, contact.getContactId());

        addContactParam(contact);

        return generateCall(BasicResponseVo.class);
    }

    /**
     * Requests photos for the given contact ids in one call, passing the list as given.
     */
    public ApiRequestCall<ContactGetAvatarResponseVo> setAsGetAvatar(List<Integer> contactIdList) {
        setApiMethod(Method.GET_PHOTO);

        setVersionComputer((api -> 2));
        putParam(PARAM_KEY__CONTACT_IDs, contactIdList);
        return generateCall(ContactGetAvatarResponseVo.class);
    }


    /**
     * Every field is put whether or not it holds a value; only the name map and the item lists are
     * filtered. The name detail and the mail, tel and IM lists must be non-null, since the helpers
     * call into them directly.
     */
    private void addContactParam(Contact contact) {
        putParam(PARAM_KEY__FULL_NAME, contact.getFullName());
        putParam(PARAM_KEY__NAME, convertContactNameToMap(contact.getNameDetail()));
        putParam(PARAM_KEY__NICKNAME, contact.getNickName());
        putParam(PARAM_KEY__COMPANY, contact.getCompany());
        putParam(PARAM_KEY__DEPARTMENT, contact.getDepartment());
        putParam(PARAM_KEY__TITLE, contact.getJobTitle());
        putParam(PARAM_KEY__MAIL, convertContactItemListToMapList(contact.getMailList()));
        putParam(PARAM_KEY__TEL, convertContactItemListToMapList(contact.getTelList()));
        putParam(PARAM_KEY__IM, convertContactItemListToMapList(contact.getImList()));
        putParam(PARAM_KEY__NOTE, contact.getNote());
    }

    /**
     * Builds family, given and additional in that insertion order and leaves out parts that are
     * null or empty. For example, family Lee, an empty given name and a null middle name give just
     * family_name=Lee.
     */
    private Map<String, String> convertContactNameToMap(NameDetail nameDetail) {
        Map<String, String> map = new LinkedHashMap<>();

        String familyName = nameDetail.getFamilyName();
        if (!TextUtils.isEmpty(familyName)) {
            map.put(PARAM_KEY__NAME__FAMILY_NAME, familyName);
        }

        String givenName = nameDetail.getGivenName();
        if (!TextUtils.isEmpty(givenName)) {
            map.put(PARAM_KEY__NAME__GIVEN_NAME, givenName);
        }

        String additionalName = nameDetail.getMiddleName();
        if (!TextUtils.isEmpty(additionalName)) {
            map.put(PARAM_KEY__NAME__ADDITIONAL_NAME, additionalName);
        }

        return map;
    }

    // Read-only items are skipped.
    private <T> List<Map<String, Object>> convertContactItemListToMapList(List<Contact.ContactItem<T>> contactItems) {
        // The Guava filter and transform are lazy views. Copying them into an ArrayList runs both
        // once and hands putParam a plain list instead of a view that would redo the work on each
        // pass.
        return new ArrayList<>(Collections2.transform(Collections2.filter(contactItems, contactItem ->
                        !contactItem.isReadOnly()),
                this::convertContactItemToMap
        ));
    }

    /**
     * Data is always put, converted to a string. Type is added only when the item type's API
     * string is non-empty, so an item without a type is sent as data alone.
     */
    private Map<String, Object> convertContactItemToMap(Contact.ContactItem<?> contactItem) {
        Map<String, Object> map = new LinkedHashMap<>();

        Object data = explainData(contactItem.getData());
        map.put(PARAM_KEY__INFO__DATA, data);

        String type = contactItem.getItemType().toStringForApi();
        if (!TextUtils.isEmpty(type)) {
            map.put(PARAM_KEY__INFO__TYPE, type);
        }

        return map;
    }

    /**
     * Strings pass through unchanged; anything else becomes its toString, so an Integer 42 is sent
     * as "42". The data must be non-null.
     */
    private Object explainData(Object data) {
        if (!(data instanceof String))
            data = data.toString();
        return data;
    }

    /**
     * Each constant carries the wire name from the constants above, which toString returns.
     */
    private enum Method implements AbstractApiRequest.Method {
        LIST(METHOD_NAME_LIST),
        LIST_GROUP(METHOD_NAME_LIST_GROUP),
        GET(METHOD_NAME_GET),
        DELETE(METHOD_NAME_DELETE),
        CREATE(METHOD_NAME_CREATE),
        SET(METHOD_NAME_SET),
        GET_PHOTO(METHOD_GET_PHOTO);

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
