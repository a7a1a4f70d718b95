/*
 * Stand-in for the user's mail server (the web API the app logs in to and reads mail from).
 * Not part of the app: used only to run the app and its tests against a local server.
 */
package com.zalvono.stub.mailserver;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Small text helpers for addresses and bodies. */
final class Mail {
    private static final Pattern ANGLE = Pattern.compile("<([^<>]*)>");
    private static final Pattern TAG = Pattern.compile("<[^>]*>");

    private Mail() {
    }

    /** {@code "Name" <a@b>} or {@code a@b} -> {@code a@b}. */
    static String bareAddress(String address) {
        if (address == null) {
            return "";
        }
        Matcher m = ANGLE.matcher(address);
        String bare = m.find() ? m.group(1) : address;
        return bare.trim();
    }

    static String domainOf(String email) {
        int at = email.indexOf('@');
        return at >= 0 ? email.substring(at + 1) : "localhost";
    }

    static String htmlToText(String html) {
        if (html == null) {
            return "";
        }
        String text = html.replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("(?i)</(p|div|li|tr|h[1-6])>", "\n");
        text = TAG.matcher(text).replaceAll("");
        text = text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
        return text.trim();
    }

    static String textToHtml(String text) {
        if (text == null) {
            return "";
        }
        String escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<div>" + escaped.replace("\n", "<br>") + "</div>";
    }

    static String preview(String text) {
        String oneLine = text.replaceAll("\\s+", " ").trim();
        return oneLine.length() > 200 ? oneLine.substring(0, 200) : oneLine;
    }

    static String guessContentType(String name) {
        String lower = name == null ? "" : name.toLowerCase();
        if (lower.endsWith(".png")) {
            return "image/png";
        } else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (lower.endsWith(".gif")) {
            return "image/gif";
        } else if (lower.endsWith(".pdf")) {
            return "application/pdf";
        } else if (lower.endsWith(".txt")) {
            return "text/plain; charset=UTF-8";
        } else if (lower.endsWith(".html") || lower.endsWith(".htm")) {
            return "text/html; charset=UTF-8";
        }
        return "application/octet-stream";
    }
}
