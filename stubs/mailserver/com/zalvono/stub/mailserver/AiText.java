/*
 * Stand-in for the user's mail server (the web API the app logs in to and reads mail from).
 * Not part of the app: used only to run the app and its tests against a local server.
 */
package com.zalvono.stub.mailserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The text behind SYNO.AI.Completion create. There is no language model here: each answer is
 * computed plainly from the text it is given. Rewrites tidy the sentences (capitals, "a" before a
 * vowel, a closing stop); shorter keeps the first half of them, longer adds a closing line; a
 * reply or a new mail greets the recipients, names the mail it answers and signs with the sender;
 * summaries are made of the messages' own sentences. Translation answers "invalid_model" unless
 * English is asked (the text is then kept).
 */
final class AiText {
    /** Longest input taken, in characters; longer answers "context_length_exceeded". */
    static final int MAX_INPUT = 20000;

    private AiText() {
    }

    /** Outcome of one completion: the message, or an error code of the app's list. */
    static final class Result {
        final String message;
        final String errorCode;

        private Result(String message, String errorCode) {
            this.message = message;
            this.errorCode = errorCode;
        }

        static Result ok(String message) {
            return new Result(message, null);
        }

        static Result error(String code) {
            return new Result("", code);
        }
    }

    static Result complete(String prompt, JsonObject vars) {
        boolean html = !"text".equalsIgnoreCase(var(vars, "formatPreferred"));
        String content = plain(var(vars, "content"));
        String ref = plain(var(vars, "refMsg"));
        if (content.length() + ref.length() + var(vars, "messages_data").length() + var(vars, "instruction").length() > MAX_INPUT) {
            return Result.error("context_length_exceeded");
        }
        String text = content.isBlank() && prompt.equals("custom-instruction") ? ref : content;
        List<String> out = new ArrayList<>();
        switch (prompt) {
            case "fix-grammar":
            case "improve-writing":
            case "change-tone-formal":
            case "change-tone-casual":
            case "custom-instruction":
            case "make-shorter":
            case "make-longer":
            case "translate": {
                if (text.isBlank()) {
                    return Result.error("invalid_request");
                }
                if (prompt.equals("translate") && !var(vars, "language").equalsIgnoreCase("English")) {
                    return Result.error("invalid_model");
                }
                List<String> sentences = sentences(prompt.equals("translate") ? text : tidy(text));
                out.add(String.join(" ", prompt.equals("make-shorter")
                        ? sentences.subList(0, (sentences.size() + 1) / 2) : sentences));
                if (prompt.equals("make-longer")) {
                    out.add("Please let me know if you have any questions.");
                }
                break;
            }
            case "smart-reply":
            case "smart-compose": {
                out.add(greeting(var(vars, "recipients")));
                String topic = var(vars, "instruction").trim();
                if (!content.isBlank()) {
                    out.add(tidy(content));
                } else if (!ref.isBlank()) {
                    List<String> sentences = sentences(ref);
                    out.add("Thank you for your message: \u201c" + (sentences.isEmpty() ? ref : sentences.get(0)) + "\u201d");
                } else {
                    out.add(topic.isEmpty() ? "I hope this message finds you well." : tidy("I am writing to you about " + topic));
                }
                String name = firstName(var(vars, "sender"));
                out.add(name.isEmpty() ? "Best regards" : "Best regards,\n" + name);
                break;
            }
            case "summarize-brief":
            case "summarize-detailed":
            case "summarize-action-points": {
                List<String[]> messages = parseMessages(var(vars, "messages_data"));
                if (messages.isEmpty()) {
                    return Result.error("invalid_request");
                }
                if (prompt.equals("summarize-brief")) {
                    String[] first = messages.get(0);
                    List<String> said = sentences(messages.get(messages.size() - 1)[2]);
                    out.add(firstName(first[0]) + " wrote about \u201c" + first[1].replaceAll("(?i)^((re|fwd?):\\s*)+", "")
                            + "\u201d." + (said.isEmpty() ? "" : " " + String.join(" ", said.subList(0, Math.min(2, said.size())))));
                    break;
                }
                List<String> items = new ArrayList<>();
                for (String[] m : messages) {
                    for (String s : sentences(m[2])) {
                        if (prompt.equals("summarize-detailed") || s.endsWith("?") || s.toLowerCase().contains("please")) {
                            items.add(firstName(m[0]) + ": " + s);
                        }
                    }
                }
                if (items.isEmpty()) {
                    items.add("No action points found in these messages.");
                }
                StringBuilder b = new StringBuilder(html ? "<ul>" : "");
                for (String item : items) {
                    b.append(html ? "<li>" + escape(item) + "</li>" : "- " + item + "\n");
                }
                return Result.ok(html ? b.append("</ul>").toString() : b.toString().trim());
            }
            default:
                return Result.error("invalid_request");
        }
        StringBuilder b = new StringBuilder();
        for (String p : out) {
            b.append(html ? "<p>" + escape(p).replace("\n", "<br>") + "</p>" : (b.length() > 0 ? "\n\n" : "") + p);
        }
        return Result.ok(b.toString());
    }

    private static String var(JsonObject vars, String key) {
        JsonElement e = vars.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String plain(String text) {
        return text.contains("<") && text.matches("(?s).*<[a-zA-Z/][^>]*>.*") ? Mail.htmlToText(text) : text.trim();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The sentences of a text, split after . ! ? and at line ends. */
    private static List<String> sentences(String text) {
        List<String> out = new ArrayList<>();
        for (String s : text.split("(?<=[.!?])\\s+|\\s*\\n\\s*")) {
            if (!s.isBlank()) {
                out.add(s.trim());
            }
        }
        return out;
    }

    /** Single spaces, "a" before a vowel as "an", each sentence with a capital and a closing stop. */
    private static String tidy(String text) {
        String t = text.replaceAll("[ \\t]+", " ").replaceAll("\\b([Aa]) (?=[aeiouAEIOU])", "$1n ");
        List<String> out = new ArrayList<>();
        for (String s : sentences(t)) {
            s = Character.toUpperCase(s.charAt(0)) + s.substring(1);
            out.add(s.matches(".*[.!?]$") ? s : s + ".");
        }
        return String.join(" ", out);
    }

    private static String firstName(String address) {
        Matcher quoted = Pattern.compile("^\"?([^\"<]+?)\"?\\s*<").matcher(address.trim());
        String name = (quoted.find() ? quoted.group(1) : Mail.bareAddress(address.trim()).replaceAll("@.*", "")).split("[ ._]")[0];
        return name.isEmpty() ? "" : Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    private static String greeting(String recipients) {
        List<String> names = new ArrayList<>();
        for (String r : recipients.split(",")) {
            String n = firstName(r);
            if (!n.isEmpty() && !names.contains(n)) {
                names.add(n);
            }
        }
        return names.isEmpty() ? "Hello," : "Hi " + String.join(", ", names) + ",";
    }

    /**
     * {from, subject, own text} of each message of the messages_data text the app builds (blocks
     * apart by "=====", header lines, then Body: `...`); the own text leaves out quoted lines and
     * what follows a signature or an "On ... wrote:" line.
     */
    private static List<String[]> parseMessages(String data) {
        List<String[]> out = new ArrayList<>();
        for (String block : data.split("(?m)^=====\\s*$")) {
            if (block.isBlank()) {
                continue;
            }
            Matcher body = Pattern.compile("(?s)Body: `(.*)`").matcher(block);
            String[] m = {"", "", ""};
            StringBuilder own = new StringBuilder();
            for (String line : (body.find() ? plain(body.group(1)) : "").split("\\n")) {
                if (line.trim().equals("--") || line.trim().matches("(?i)^on .+wrote:$")) {
                    break;
                }
                own.append(line.trim().startsWith(">") ? "" : line + "\n");
            }
            m[2] = own.toString().trim();
            for (String line : (body.find(0) ? block.substring(0, body.start()) : block).split("\\n")) {
                if (line.startsWith("From:")) {
                    m[0] = line.substring(5).trim();
                } else if (line.startsWith("Subject:")) {
                    m[1] = line.substring(8).trim();
                }
            }
            out.add(m);
        }
        return out;
    }
}
