/*
 * Stand-in for the user's mail server (the web API the app logs in to and reads mail from).
 * Not part of the app: used only to run the app and its tests against a local server.
 */
package com.zalvono.stub.mailserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Big attachments: Attachment.upload_big_size puts the file in the account's home folder,
 * SYNO.FileStation.CheckPermission write checks a name there, SYNO.FileStation.Sharing create hands
 * out public links, served as GET /sharing/&lt;token&gt;.
 */
final class FileApi {
    static final String HOME = "/home";
    static final String SHARING_PATH = "/sharing/";
    static final int ERROR_FILE_EXISTS = 414;
    static final int ERROR_NO_SUCH_FILE = 408;

    private FileApi() {
    }

    static void register(MailServer server) {
        server.api("SYNO.FileStation.CheckPermission", "entry.cgi", 1, 3, true)
                .on("write", call -> {
                    Store.Account account = call.account();
                    String folder = call.params.str("path", HOME);
                    String name = call.params.require("filename");
                    if (!call.params.bool("overwrite", false) && account.homeFiles.containsKey(folder + "/" + name)) {
                        throw new ApiException(ERROR_FILE_EXISTS);
                    }
                    return null;
                });
        server.api("SYNO.FileStation.Sharing", "entry.cgi", 1, 3, true)
                .on("create", call -> {
                    Store.Account account = call.account();
                    JsonArray links = new JsonArray();
                    for (String path : call.params.strList("path")) {
                        Store.Attachment file = account.homeFiles.get(path);
                        if (file == null) {
                            throw new ApiException(ERROR_NO_SUCH_FILE);
                        }
                        String token = MailServer.newToken(12);
                        server.store.shareLinks.put(token, file);
                        JsonObject link = new JsonObject();
                        link.addProperty("path", path);
                        link.addProperty("url", call.baseUrl + SHARING_PATH.substring(1) + token);
                        links.add(link);
                    }
                    return InfoApi.one("links", links);
                });
    }

    /** Attachment.upload_big_size: the file part goes to /home/&lt;name&gt; (a free name) -> file_path. */
    static Object uploadBig(MailServer.Call call) throws ApiException {
        Store.Account account = call.account();
        if (call.params.files.isEmpty()) {
            throw new ApiException(ApiException.ATTACHMENT_INVALID);
        }
        Params.FilePart part = call.params.files.get(0);
        String name = call.params.str("name", part.fileName);
        String path = HOME + "/" + name;
        int dot = name.lastIndexOf('.');
        for (int i = 1; account.homeFiles.containsKey(path); i++) {
            path = HOME + "/" + (dot > 0 ? name.substring(0, dot) + " (" + i + ")" + name.substring(dot) : name + " (" + i + ")");
        }
        String type = part.contentType != null && !part.contentType.isEmpty() ? part.contentType : Mail.guessContentType(name);
        account.homeFiles.put(path, new Store.Attachment(account.newAttachmentId(), name, type, part.data, false, ""));
        JsonObject data = new JsonObject();
        data.addProperty("file_path", path);
        return data;
    }
}
