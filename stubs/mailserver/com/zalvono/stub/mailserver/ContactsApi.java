/*
 * Stand-in for the user's mail server (the web API the app logs in to and reads mail from).
 * Not part of the app: used only to run the app and its tests against a local server.
 */
package com.zalvono.stub.mailserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts package: SYNO.Contacts.Contact, .Addressbook and .Label. The app switches to it when
 * SYNO.Contacts.Contact >= 2 and SYNO.AddressBook.ContactGroup >= 4 are listed.
 */
final class ContactsApi {
    static final int ADDRESS_BOOK_ID = 1;
    static final int ADDRESS_BOOK_TYPE_MY_CONTACTS = 3;
    static final int STAR_LABEL_ID = 1;
    static final int LABEL_TYPE_STAR = 1;
    static final int ERROR_CONTACT_MISSING = 1003;

    private ContactsApi() {
    }

    /** One contact of the package, kept as the detail fields the app sends. */
    static final class Contact {
        final int id;
        JsonObject detail = new JsonObject();
        boolean starred;
        long modified;

        Contact(int id) {
            this.id = id;
        }

        String str(String key) {
            JsonElement e = detail.get(key);
            return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
        }

        JsonArray items(String key) {
            JsonElement e = detail.get(key);
            return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        }

        List<String> mails() {
            List<String> out = new ArrayList<>();
            for (JsonElement item : items("mail")) {
                if (item.isJsonObject() && item.getAsJsonObject().has("data")) {
                    out.add(item.getAsJsonObject().get("data").getAsString());
                } else if (item.isJsonPrimitive()) {
                    out.add(item.getAsString());
                }
            }
            return out;
        }
    }

    static void register(MailServer server) {
        server.api("SYNO.Contacts.Addressbook", "entry.cgi", 1, 1, true)
                .on("list", call -> {
                    // The list always holds this one fixed address book (id 1, "My Contacts").
                    // Synology Contacts, in contrast, lets a user keep more than one address book.
                    JsonObject book = new JsonObject();
                    book.addProperty("id", ADDRESS_BOOK_ID);
                    book.addProperty("name", "My Contacts");
                    book.addProperty("type", ADDRESS_BOOK_TYPE_MY_CONTACTS);
                    JsonArray list = new JsonArray();
                    list.add(book);
                    return InfoApi.one("addressbook", list);
                });
        server.api("SYNO.Contacts.Label", "entry.cgi", 1, 2, true)
                .on("list", call -> {
                    // Only the built-in Starred label is listed, and its members are the starred
                    // contacts. Synology Contacts also lets users make labels of their own, which
                    // this stub never reports.
                    JsonArray members = new JsonArray();
                    for (Contact c : call.account().pkgContacts.values()) {
                        if (c.starred) {
                            members.add(c.id);
                        }
                    }
                    JsonObject star = new JsonObject();
                    star.addProperty("id", STAR_LABEL_ID);
                    star.addProperty("name", "Starred");
                    star.addProperty("type", LABEL_TYPE_STAR);
                    star.add("member", members);
                    JsonArray list = new JsonArray();
                    list.add(star);
                    return InfoApi.one("label", list);
                })
                .on("add_member", call -> star(call, true))
                .on("remove_member", call -> star(call, false));
        // In this stub, list_group and get_photo always answer with an empty array, so no contact
        // ever has a group or a photo. Synology Contacts stores both.
        server.api("SYNO.Contacts.Contact", "entry.cgi", 1, 2, true)
                .on("list", ContactsApi::list)
                .on("list_group", call -> InfoApi.one("group", new JsonArray()))
                .on("get", call -> {
                    Store.Account account = call.account();
                    JsonArray list = new JsonArray();
                    for (long id : call.params.longList("ids")) {
                        Contact c = account.pkgContacts.get((int) id);
                        if (c != null) {
                            list.add(complete(c));
                        }
                    }
                    return InfoApi.one("contact", list);
                })
                .on("get_photo", call -> InfoApi.one("photo", new JsonArray()))
                .on("create", call -> {
                    Store.Account account = call.account();
                    Contact c = new Contact(account.nextContactId++);
                    fill(c, call.params);
                    account.pkgContacts.put(c.id, c);
                    JsonObject data = new JsonObject();
                    data.addProperty("id", c.id);
                    return data;
                })
                .on("set", call -> {
                    Contact c = call.account().pkgContacts.get((int) call.params.requireLong("id"));
                    if (c == null) {
                        throw new ApiException(ERROR_CONTACT_MISSING);
                    }
                    fill(c, call.params);
                    return null;
                })
                .on("delete", call -> {
                    Store.Account account = call.account();
                    for (long id : call.params.longList("ids")) {
                        account.pkgContacts.remove((int) id);
                    }
                    return null;
                });
    }

    /** Seeds a contact of the package with a full name and addresses (the first is primary); returns its id. */
    static int add(Store.Account account, String fullName, String... mails) {
        Contact c = new Contact(account.nextContactId++);
        c.detail.addProperty("full_name", fullName);
        JsonArray items = new JsonArray();
        for (String m : mails) {
            JsonObject item = new JsonObject();
            item.addProperty("data", m);
            items.add(item);
        }
        c.detail.add("mail", items);
        c.modified = Store.now();
        account.pkgContacts.put(c.id, c);
        return c.id;
    }

    /** The package's contacts as "full name <first address>", in the order they were made. */
    static List<String> summaries(Store.Account account) {
        List<String> out = new ArrayList<>();
        for (Contact c : account.pkgContacts.values()) {
            List<String> mails = c.mails();
            out.add(c.str("full_name") + " <" + (mails.isEmpty() ? "" : mails.get(0)) + ">");
        }
        return out;
    }

    private static Object star(MailServer.Call call, boolean starred) throws ApiException {
        Store.Account account = call.account();
        for (long id : call.params.longList("contact_ids")) {
            Contact c = account.pkgContacts.get((int) id);
            if (c == null) {
                throw new ApiException(ERROR_CONTACT_MISSING);
            }
            c.starred = starred;
            c.modified = Store.now();
        }
        return null;
    }

    private static void fill(Contact c, Params params) {
        for (String key : new String[]{"full_name", "nick_name", "company", "department", "title", "note"}) {
            if (params.has(key)) {
                c.detail.addProperty(key, params.str(key));
            }
        }
        for (String key : new String[]{"name", "mail", "tel", "im"}) {
            if (params.has(key)) {
                c.detail.add(key, params.json(key));
            }
        }
        c.modified = Store.now();
    }

    private static JsonObject base(Contact c) {
        JsonObject vo = new JsonObject();
        vo.addProperty("id", c.id);
        vo.addProperty("full_name", c.str("full_name"));
        vo.addProperty("title", c.str("title"));
        vo.addProperty("department", c.str("department"));
        vo.addProperty("company", c.str("company"));
        List<String> mails = c.mails();
        vo.addProperty("primary_mail", mails.isEmpty() ? "" : mails.get(0));
        vo.addProperty("addressbook_id", ADDRESS_BOOK_ID);
        vo.addProperty("is_hidden", false);
        vo.addProperty("is_editable", true);
        return vo;
    }

    private static JsonObject extraInfo(Contact c) {
        JsonObject extra = new JsonObject();
        extra.addProperty("is_starred", c.starred);
        extra.addProperty("nick_name", c.str("nick_name"));
        JsonArray mails = new JsonArray();
        for (String m : c.mails()) {
            mails.add(m);
        }
        extra.add("mail", mails);
        extra.addProperty("directory_object_id", 0);
        return extra;
    }

    private static JsonArray itemsWithReadOnly(JsonArray items) {
        JsonArray out = new JsonArray();
        for (JsonElement item : items) {
            JsonObject o = new JsonObject();
            if (item.isJsonObject()) {
                o = item.getAsJsonObject().deepCopy();
            } else {
                o.add("data", item);
            }
            o.addProperty("is_readonly", false);
            out.add(o);
        }
        return out;
    }

    private static JsonObject complete(Contact c) {
        JsonObject vo = base(c);
        JsonObject detail = new JsonObject();
        JsonElement name = c.detail.get("name");
        detail.add("name", name != null && name.isJsonObject() ? name : new JsonObject());
        detail.addProperty("nick_name", c.str("nick_name"));
        detail.add("mail", itemsWithReadOnly(c.items("mail")));
        detail.add("tel", itemsWithReadOnly(c.items("tel")));
        detail.add("im", itemsWithReadOnly(c.items("im")));
        detail.addProperty("note", c.str("note"));
        JsonObject additional = new JsonObject();
        additional.add("contact_detail", detail);
        additional.add("extra_info", extraInfo(c));
        vo.add("additional", additional);
        return vo;
    }

    /** Contacts changed after modified_time (all without it), and all ids. */
    private static Object list(MailServer.Call call) throws ApiException {
        Store.Account account = call.account();
        long modifiedAfter = call.params.lng("modified_time", 0);
        JsonArray contacts = new JsonArray();
        JsonArray ids = new JsonArray();
        for (Contact c : account.pkgContacts.values()) {
            ids.add(c.id);
            if (modifiedAfter <= 0 || c.modified >= modifiedAfter) {
                JsonObject vo = base(c);
                JsonObject additional = new JsonObject();
                additional.add("extra_info", extraInfo(c));
                vo.add("additional", additional);
                contacts.add(vo);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("server_time", Store.now());
        data.add("all_ids", ids);
        data.add("contact", contacts);
        return data;
    }
}
