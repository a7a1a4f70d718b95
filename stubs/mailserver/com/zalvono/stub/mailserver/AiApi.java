/*
 * Stand-in for the user's mail server (the web API the app logs in to and reads mail from).
 * Not part of the app: used only to run the app and its tests against a local server.
 */
package com.zalvono.stub.mailserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * AI: SYNO.AI.Permission check (namespace "MailClient"), SYNO.AI.Completion create (the prompt
 * and its vars; the text is computed plainly from the given text in {@link AiText}, there is no
 * language model here) and SYNO.MailClient.AiSummary, which keeps the summaries the app stores per
 * thread. Their presence switches AI features on in the app.
 */
final class AiApi {
    static final String NAMESPACE = "MailClient";
    private static long nextCompletionId = 1;

    private AiApi() {
    }

    /**
     * SYNO.AI.Completion create: namespace, prompt, vars{...,formatPreferred}. Answers
     * {id, message, type "complete"|"error", finishReason "stop", code, deidentified} at the top
     * level of the answer (and under data); a refusal is type "error" with its code.
     */
    private static Object completion(MailServer.Call call) throws ApiException {
        call.account();
        String namespace = call.params.str("namespace", NAMESPACE);
        String prompt = call.params.require("prompt");
        JsonElement vars = call.params.json("vars");
        JsonObject data = new JsonObject();
        synchronized (AiApi.class) {
            data.addProperty("id", "cmpl-" + (nextCompletionId++));
        }
        AiText.Result result = !NAMESPACE.equals(namespace) ? AiText.Result.error("no_permission")
                : vars == null || !vars.isJsonObject() ? AiText.Result.error("invalid_request")
                : AiText.complete(prompt, vars.getAsJsonObject());
        data.addProperty("message", result.message);
        data.addProperty("type", result.errorCode == null ? "complete" : "error");
        data.addProperty("finishReason", result.errorCode == null ? "stop" : null);
        data.addProperty("code", result.errorCode);
        data.addProperty("deidentified", false);
        return new MailServer.TopLevel(data);
    }

    static String summaryKey(long threadId, boolean conversation) {
        return (conversation ? "t" : "m") + threadId;
    }

    static void register(MailServer server) {
        server.api("SYNO.AI.Permission", "entry.cgi", 1, 1, true)
                .on("check", call -> {
                    call.account();
                    // Every account may use the completion here, in the app's namespace.
                    JsonObject data = new JsonObject();
                    data.addProperty("has_permission", NAMESPACE.equals(call.params.str("namespace", NAMESPACE)));
                    return data;
                });
        server.api("SYNO.AI.Completion", "entry.cgi", 1, 1, true)
                .on("create", AiApi::completion);
        server.api("SYNO.MailClient.AiSummary", "entry.cgi", 1, 1, true)
                .on("get", call -> {
                    JsonObject summary = call.account().aiSummaries.get(key(call));
                    if (summary == null) {
                        throw new ApiException(ApiException.MAIL_UNKNOWN);
                    }
                    return InfoApi.one("ai_summary", summary.deepCopy());
                })
                .on("set", call -> {
                    Store.Account account = call.account();
                    JsonObject summary = new JsonObject();
                    summary.addProperty("content", call.params.str("content", ""));
                    summary.addProperty("deidentified", call.params.bool("deidentified", false));
                    summary.addProperty("request_ids", call.params.str("request_ids", ""));
                    summary.addProperty("summary_mode", call.params.integer("summary_mode", 0));
                    summary.addProperty("generated_time", call.params.lng("generated_time", Store.now()));
                    account.aiSummaries.put(key(call), summary);
                    touch(call);
                    return null;
                })
                .on("delete", call -> {
                    call.account().aiSummaries.remove(key(call));
                    touch(call);
                    return null;
                });
    }

    private static String key(MailServer.Call call) throws ApiException {
        return summaryKey(call.params.requireLong("thread_id"), MailApi.conversation(call));
    }

    /** The thread shows its summary time, so it counts as modified. */
    private static void touch(MailServer.Call call) throws ApiException {
        Store.Account account = call.account();
        long id = call.params.requireLong("thread_id");
        if (MailApi.conversation(call)) {
            MailApi.touchThread(account, id);
        } else if (account.messages.containsKey(id)) {
            account.touch(account.messages.get(id));
        }
    }
}
