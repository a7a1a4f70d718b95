/*
 * Stand-in for the user's mail server (the web API the app logs in to and reads mail from).
 * Not part of the app: used only to run the app and its tests against a local server.
 */
package com.zalvono.stub.mailserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The text work behind SYNO.AI.Completion create, done by rules on the text it is given (there is
 * no language model here): tone changes by word lists, shorter/longer by dropping or spelling out,
 * grammar by spacing, capitals, doubled words, a/an and a list of common misspellings; summaries
 * and action points picked from the sentences of the messages; smart reply and compose build a
 * mail around what the reference mail asks. Translation can't be done by rules, so it answers
 * "invalid_model" unless the text is already in the asked language (English only is recognised).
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
        int size = content.length() + var(vars, "refMsg").length() + var(vars, "messages_data").length()
                + var(vars, "instruction").length();
        if (size > MAX_INPUT) {
            return Result.error("context_length_exceeded");
        }
        List<String> out;
        switch (prompt) {
            case "change-tone-formal":
            case "change-tone-casual":
            case "make-shorter":
            case "make-longer":
            case "improve-writing":
            case "fix-grammar":
                if (content.isBlank()) {
                    return Result.error("invalid_request");
                }
                out = paragraphs(transform(prompt, content));
                break;
            case "translate": {
                if (content.isBlank()) {
                    return Result.error("invalid_request");
                }
                String language = var(vars, "language");
                if (!language.equalsIgnoreCase("English") || !looksEnglish(content)) {
                    return Result.error("invalid_model");
                }
                out = paragraphs(content);
                break;
            }
            case "custom-instruction":
                if (content.isBlank() && var(vars, "refMsg").isBlank()) {
                    return Result.error("invalid_request");
                }
                out = paragraphs(custom(var(vars, "instruction"), content.isBlank() ? plain(var(vars, "refMsg")) : content));
                break;
            case "smart-reply":
                out = smartReply(vars, content);
                break;
            case "smart-compose":
                out = smartCompose(vars, content);
                break;
            case "summarize-brief":
            case "summarize-detailed":
            case "summarize-action-points": {
                List<Msg> messages = parseMessages(var(vars, "messages_data"));
                if (messages.isEmpty()) {
                    return Result.error("invalid_request");
                }
                if (prompt.equals("summarize-brief")) {
                    return Result.ok(render(brief(messages), html));
                }
                List<String> items = prompt.equals("summarize-detailed")
                        ? detailed(messages) : actionPoints(messages, var(vars, "my_email_address_list"));
                return Result.ok(renderList(items, html));
            }
            default:
                return Result.error("invalid_request");
        }
        return Result.ok(render(out, html));
    }

    private static String var(JsonObject vars, String key) {
        JsonElement e = vars.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String plain(String text) {
        return text.contains("<") && text.matches("(?s).*<[a-zA-Z/][^>]*>.*") ? Mail.htmlToText(text) : text.trim();
    }

    // ------------------------------------------------------------------------------- rendering

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String render(List<String> paragraphs, boolean html) {
        StringBuilder b = new StringBuilder();
        for (String p : paragraphs) {
            if (html) {
                b.append("<p>").append(escape(p).replace("\n", "<br>")).append("</p>");
            } else {
                b.append(b.length() > 0 ? "\n\n" : "").append(p);
            }
        }
        return b.toString();
    }

    private static String renderList(List<String> items, boolean html) {
        StringBuilder b = new StringBuilder(html ? "<ul>" : "");
        for (String item : items) {
            b.append(html ? "<li>" + escape(item) + "</li>" : "- " + item + "\n");
        }
        return html ? b.append("</ul>").toString() : b.toString().trim();
    }

    static List<String> paragraphs(String text) {
        List<String> out = new ArrayList<>();
        for (String p : text.split("\\n\\s*\\n")) {
            if (!p.isBlank()) {
                out.add(p.trim());
            }
        }
        return out;
    }

    static List<String> sentences(String text) {
        List<String> out = new ArrayList<>();
        for (String line : text.split("\\n")) {
            for (String s : line.trim().split("(?<=[.!?])\\s+(?=[\\p{Lu}\\d\"'(])")) {
                if (!s.isBlank()) {
                    out.add(s.trim());
                }
            }
        }
        return out;
    }

    // ------------------------------------------------------------------------------ rewriting

    private static final Map<String, String> FORMAL = words(
            "hi", "Dear", "hey", "Dear", "hello", "Dear", "thanks", "thank you", "thx", "thank you",
            "yeah", "yes", "yep", "yes", "nope", "no", "gonna", "going to", "wanna", "want to",
            "gotta", "have to", "kinda", "somewhat", "ok", "all right", "okay", "all right",
            "cheers", "kind regards", "asap", "as soon as possible", "fyi", "for your information",
            "btw", "by the way", "pls", "please", "plz", "please", "guys", "everyone", "stuff", "material",
            "awesome", "excellent", "cool", "fine", "get", "receive", "got", "received", "bye", "regards");
    private static final Map<String, String> CASUAL = words(
            "dear", "Hi", "greetings", "Hi", "sincerely", "cheers", "regards", "cheers",
            "therefore", "so", "however", "but", "additionally", "also", "furthermore", "also",
            "receive", "get", "received", "got", "purchase", "buy", "assist", "help", "require", "need",
            "commence", "start", "inform", "tell", "excellent", "great", "approximately", "about");
    private static final String[][] EXPANSIONS = {
            {"can't", "cannot"}, {"won't", "will not"}, {"shan't", "shall not"}, {"n't", " not"}, {"'m", " am"},
            {"'re", " are"}, {"'ve", " have"}, {"'ll", " will"}, {"'d", " would"}, {"it's", "it is"},
            {"that's", "that is"}, {"there's", "there is"}, {"what's", "what is"}, {"let's", "let us"}};
    private static final String[][] CONTRACTIONS = {
            {"cannot", "can't"}, {"will not", "won't"}, {"do not", "don't"}, {"does not", "doesn't"},
            {"did not", "didn't"}, {"is not", "isn't"}, {"are not", "aren't"}, {"I am", "I'm"},
            {"it is", "it's"}, {"that is", "that's"}, {"we are", "we're"}, {"you are", "you're"},
            {"I will", "I'll"}, {"we will", "we'll"}, {"I have", "I've"}, {"let us", "let's"},
            {"thank you", "thanks"}, {"best regards", "cheers"}, {"kind regards", "cheers"}};
    private static final String[][] WORDY = {
            {"in order to", "to"}, {"due to the fact that", "because"}, {"at this point in time", "now"},
            {"at the present time", "now"}, {"in the event that", "if"}, {"for the purpose of", "for"},
            {"with regard to", "about"}, {"in spite of the fact that", "although"}, {"a lot of", "many"},
            {"lots of", "many"}, {"each and every", "every"}, {"first and foremost", "first"},
            {"very good", "excellent"}, {"very bad", "poor"}, {"very big", "large"}, {"very small", "tiny"},
            {"very important", "essential"}, {"very happy", "delighted"}};
    private static final Pattern FILLER = Pattern.compile(
            "(?i)\\b(really|very|just|actually|basically|quite|simply|totally|literally|definitely|certainly|"
                    + "honestly|kind of|sort of|I think that|I believe that|as you know)\\s+");
    private static final Map<String, String> MISSPELLINGS = words(
            "teh", "the", "recieve", "receive", "recieved", "received", "seperate", "separate",
            "definately", "definitely", "occured", "occurred", "untill", "until", "wich", "which",
            "thier", "their", "alot", "a lot", "becuase", "because", "beacuse", "because", "tommorow", "tomorrow",
            "tomorow", "tomorrow", "accomodate", "accommodate", "adress", "address", "begining", "beginning",
            "beleive", "believe", "calender", "calendar", "comming", "coming", "embarass", "embarrass",
            "enviroment", "environment", "existance", "existence", "goverment", "government",
            "independant", "independent", "neccessary", "necessary", "occassion", "occasion",
            "posession", "possession", "publically", "publicly", "recomend", "recommend", "reciept", "receipt",
            "succesful", "successful", "truely", "truly", "wierd", "weird", "acheive", "achieve",
            "arguement", "argument", "basicly", "basically", "buisness", "business", "concious", "conscious",
            "foward", "forward", "freind", "friend", "garantee", "guarantee", "happend", "happened",
            "immediatly", "immediately", "knowlege", "knowledge", "occurence", "occurrence", "prefered", "preferred",
            "responsability", "responsibility", "sincerly", "sincerely", "thru", "through", "wether", "whether");

    private static Map<String, String> words(String... pairs) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static String transform(String prompt, String text) {
        switch (prompt) {
            case "change-tone-formal":
                return fixGrammar(replaceWords(expand(text), FORMAL).replace("!", "."));
            case "change-tone-casual":
                return fixGrammar(replaceWords(replacePhrases(text, CONTRACTIONS), CASUAL));
            case "make-shorter":
                return shorter(text);
            case "make-longer":
                return longer(text);
            case "improve-writing":
                return fixGrammar(replacePhrases(text, WORDY));
            default:
                return fixGrammar(text);
        }
    }

    private static String custom(String instruction, String text) {
        String i = instruction.toLowerCase(Locale.ROOT);
        String out = text;
        boolean any = false;
        if (i.matches("(?s).*\\b(short|shorter|concise|brief|trim|condense)\\b.*")) {
            out = shorter(out);
            any = true;
        }
        if (i.matches("(?s).*\\b(long|longer|expand|elaborate|detail|detailed)\\b.*")) {
            out = longer(out);
            any = true;
        }
        if (i.matches("(?s).*\\b(formal|polite|professional)\\b.*")) {
            out = transform("change-tone-formal", out);
            any = true;
        }
        if (i.matches("(?s).*\\b(casual|friendly|informal|relaxed)\\b.*")) {
            out = transform("change-tone-casual", out);
            any = true;
        }
        if (i.matches("(?s).*\\b(summar\\w*|tl;?dr)\\b.*")) {
            List<String> s = sentences(out);
            out = String.join(" ", s.subList(0, Math.min(2, s.size())));
            any = true;
        }
        if (i.matches("(?s).*\\b(bullet\\w*|list)\\b.*")) {
            StringBuilder b = new StringBuilder();
            for (String s : sentences(out)) {
                b.append("- ").append(s).append('\n');
            }
            out = b.toString().trim();
            any = true;
        }
        if (i.matches("(?s).*\\b(upper ?case|capitals|caps)\\b.*")) {
            out = out.toUpperCase(Locale.ROOT);
            any = true;
        } else if (i.matches("(?s).*\\blower ?case\\b.*")) {
            out = out.toLowerCase(Locale.ROOT);
            any = true;
        }
        if (!any || i.matches("(?s).*\\b(grammar|spelling|proofread|correct|fix|improve)\\b.*")) {
            out = fixGrammar(replacePhrases(out, WORDY));
        }
        return out;
    }

    /** Word-for-word replacement, keeping a leading capital. */
    private static String replaceWords(String text, Map<String, String> map) {
        Matcher m = Pattern.compile("[A-Za-z]+").matcher(text);
        StringBuilder b = new StringBuilder();
        while (m.find()) {
            String word = m.group();
            String repl = map.get(word.toLowerCase(Locale.ROOT));
            if (repl == null) {
                repl = word;
            } else if (Character.isUpperCase(word.charAt(0))) {
                repl = Character.toUpperCase(repl.charAt(0)) + repl.substring(1);
            }
            m.appendReplacement(b, Matcher.quoteReplacement(repl));
        }
        m.appendTail(b);
        return b.toString();
    }

    private static String replacePhrases(String text, String[][] pairs) {
        String out = text;
        for (String[] p : pairs) {
            Matcher m = Pattern.compile("(?i)\\b" + Pattern.quote(p[0]) + "\\b").matcher(out);
            StringBuilder b = new StringBuilder();
            while (m.find()) {
                String repl = p[1];
                if (Character.isUpperCase(m.group().charAt(0))) {
                    repl = Character.toUpperCase(repl.charAt(0)) + repl.substring(1);
                }
                m.appendReplacement(b, Matcher.quoteReplacement(repl));
            }
            m.appendTail(b);
            out = b.toString();
        }
        return out;
    }

    private static String expand(String text) {
        String out = text.replace('\u2019', '\'');
        for (String[] p : EXPANSIONS) {
            String pattern = p[0].startsWith("'") || p[0].startsWith("n'")
                    ? "(?i)(?<=[A-Za-z])" + Pattern.quote(p[0]) + "\\b" : "(?i)\\b" + Pattern.quote(p[0]) + "\\b";
            Matcher m = Pattern.compile(pattern).matcher(out);
            StringBuilder b = new StringBuilder();
            while (m.find()) {
                String repl = p[1];
                if (Character.isUpperCase(m.group().charAt(0))) {
                    repl = Character.toUpperCase(repl.charAt(0)) + repl.substring(1);
                }
                m.appendReplacement(b, Matcher.quoteReplacement(repl));
            }
            m.appendTail(b);
            out = b.toString();
        }
        return out;
    }

    static String fixGrammar(String text) {
        List<String> fixed = new ArrayList<>();
        for (String paragraph : paragraphs(text)) {
            List<String> lines = new ArrayList<>();
            for (String line : paragraph.split("\\n")) {
                String s = line.replaceAll("[ \\t]+", " ").trim();
                s = replaceWords(s, MISSPELLINGS);
                s = s.replaceAll("\\s+([.!?])(?=\\p{L})", "$1 ");
                s = s.replaceAll("\\s+([,.;:!?])", "$1");
                s = s.replaceAll("([!?])\\1+", "$1").replaceAll("(?<!\\.)\\.\\.(?!\\.)", ".");
                s = s.replaceAll("([,;:])(?=[A-Za-z])", "$1 ");
                s = s.replaceAll("([.!?])(?=[A-Z][a-z])", "$1 ");
                s = s.replaceAll("(?i)\\b(\\w+)( \\1\\b)+", "$1");
                s = s.replaceAll("\\bi\\b", "I").replaceAll("\\bi'(m|ve|ll|d)\\b", "I'$1");
                s = s.replaceAll("\\b([Aa]) (?=[aeioAEIO]\\w)", "$1n ");
                s = s.replaceAll("\\b([Aa])n (?=[bcdfgjklmnpqrstvwxyzBCDFGJKLMNPQRSTVWXYZ]\\w)", "$1 ");
                s = s.replaceAll("\\b([Ii])ts (?=(a|an|the|not|very|so|too|really|time|been|going|true|ok|okay|important|possible|fine|done|essential|great|excellent|likely|clear|necessary|nice|good|bad|late|early)\\b)", "$1t's ");
                s = s.replaceAll("\\b(monday|tuesday|wednesday|thursday|friday|saturday|sunday|january|february|march|april|june|july|"
                        + "august|september|october|november|december)\\b", "\u0000$1");
                s = capitalizeMarked(s);
                s = capitalizeSentences(s);
                if (!s.isEmpty() && Character.isLetterOrDigit(s.charAt(s.length() - 1))
                        && s.split(" ").length > 3 && !s.startsWith("- ")) {
                    s = s + ".";
                }
                lines.add(s);
            }
            fixed.add(String.join("\n", lines));
        }
        return String.join("\n\n", fixed);
    }

    /** Capitalizes the words marked with a NUL, and the name after a greeting word. */
    private static String capitalizeMarked(String s) {
        Matcher m = Pattern.compile("\u0000(\\p{L})|^((?:Hi|Hello|Dear|Hey|hi|hello|dear|hey) )(\\p{Ll})").matcher(s);
        StringBuilder b = new StringBuilder();
        while (m.find()) {
            String repl = m.group(1) != null ? m.group(1).toUpperCase(Locale.ROOT) : m.group(2) + m.group(3).toUpperCase(Locale.ROOT);
            m.appendReplacement(b, Matcher.quoteReplacement(repl));
        }
        m.appendTail(b);
        return b.toString();
    }

    private static String capitalizeSentences(String s) {
        StringBuilder b = new StringBuilder(s);
        boolean start = true;
        for (int i = 0; i < b.length(); i++) {
            char c = b.charAt(i);
            if (start && Character.isLetter(c)) {
                b.setCharAt(i, Character.toUpperCase(c));
                start = false;
            } else if (c == '.' || c == '!' || c == '?') {
                start = i + 1 < b.length() && b.charAt(i + 1) == ' ';
            } else if (!Character.isWhitespace(c) && c != '-' && c != '"' && c != '(') {
                start = false;
            }
        }
        return b.toString();
    }

    private static String shorter(String text) {
        List<String> out = new ArrayList<>();
        for (String paragraph : paragraphs(fixGrammar(replacePhrases(text, WORDY)))) {
            List<String> s = sentences(FILLER.matcher(paragraph).replaceAll("").replaceAll("\\s*\\([^)]*\\)", ""));
            int keep = s.size() <= 2 ? s.size() : (s.size() + 1) / 2;
            out.add(String.join(" ", s.subList(0, keep)));
        }
        return fixGrammar(String.join("\n\n", out));
    }

    private static String longer(String text) {
        List<String> out = new ArrayList<>();
        for (String paragraph : paragraphs(replaceWords(expand(text), words(
                "asap", "as soon as possible", "fyi", "for your information", "btw", "by the way",
                "pls", "please", "plz", "please", "thx", "thank you", "eta", "expected time of arrival",
                "eod", "the end of the day", "w", "with", "approx", "approximately", "info", "information")))) {
            String p = paragraph;
            if (p.contains("?")) {
                p = p + " I would appreciate your thoughts on this.";
            }
            out.add(p);
        }
        out.add("Please let me know if you have any questions or need further details.");
        return fixGrammar(String.join("\n\n", out));
    }

    private static boolean looksEnglish(String text) {
        int letters = 0;
        int ascii = 0;
        for (char c : text.toCharArray()) {
            if (Character.isLetter(c)) {
                letters++;
                if (c < 128) {
                    ascii++;
                }
            }
        }
        String lower = " " + text.toLowerCase(Locale.ROOT) + " ";
        boolean common = lower.matches("(?s).*\\b(the|and|is|to|of|you|i|a)\\b.*");
        return letters > 0 && ascii * 10 >= letters * 9 && common;
    }

    // ------------------------------------------------------------------------- reply and compose

    private static String firstName(String address) {
        String a = address.trim();
        Matcher quoted = Pattern.compile("^\"?([^\"<]+?)\"?\\s*<").matcher(a);
        String name = quoted.find() ? quoted.group(1).trim() : Mail.bareAddress(a).replaceAll("@.*", "");
        name = name.split("[ ._]")[0];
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
        if (names.isEmpty()) {
            return "Hello,";
        }
        if (names.size() > 3) {
            return "Hello all,";
        }
        return "Hi " + String.join(names.size() == 2 ? " and " : ", ", names) + ",";
    }

    private static String closing(String sender) {
        String name = firstName(sender);
        return name.isEmpty() ? "Best regards" : "Best regards,\n" + name;
    }

    private static List<String> smartReply(JsonObject vars, String content) {
        String ref = plain(var(vars, "refMsg"));
        List<String> out = new ArrayList<>();
        out.add(greeting(var(vars, "recipients")));
        List<String> body = new ArrayList<>();
        if (!content.isBlank()) {
            body.add(fixGrammar(content));
        }
        List<String> questions = new ArrayList<>();
        List<String> requests = new ArrayList<>();
        List<String> refSentences = content(ref);
        for (String s : refSentences) {
            if (s.endsWith("?")) {
                questions.add(s);
            } else if (isAction(s)) {
                requests.add(s);
            }
        }
        String topic = "";
        for (String s : refSentences) {
            if (!s.endsWith("?") && !isAction(s)) {
                topic = s;
                break;
            }
        }
        if (body.isEmpty()) {
            body.add(topic.isEmpty() ? "Thank you for your message."
                    : "Thank you for your message. I have read it: \u201c" + clip(topic, 120) + "\u201d");
        }
        for (String q : questions.subList(0, Math.min(3, questions.size()))) {
            body.add("About \u201c" + clip(q, 120) + "\u201d: I will look into it and get back to you.");
        }
        if (!requests.isEmpty()) {
            body.add("I will take care of this: " + clip(requests.get(0), 160));
        }
        out.addAll(body);
        out.add(closing(var(vars, "sender")));
        return out;
    }

    private static List<String> smartCompose(JsonObject vars, String content) {
        List<String> out = new ArrayList<>();
        String instruction = var(vars, "instruction").trim();
        out.add(greeting(var(vars, "recipients")));
        if (!content.isBlank()) {
            out.addAll(paragraphs(custom(instruction, content)));
        } else if (!instruction.isEmpty()) {
            out.add(fixGrammar("I am writing to you about " + instruction.replaceAll("[.!?]+$", "")
                    .replaceAll("(?i)^(write|draft|compose)( an?)?( (mail|email|message))?( (to|about))?\\s*", "")));
        } else if (!var(vars, "refMsg").isBlank()) {
            return smartReply(vars, content);
        } else {
            out.add("I hope this message finds you well.");
        }
        out.add(closing(var(vars, "sender")));
        return out;
    }

    private static final Pattern GREETING = Pattern.compile("(?i)^(hi|hello|hey|dear|good (morning|afternoon|evening))\\b.{0,30}$");

    /** The sentences of a text without greetings and sign-offs. */
    private static List<String> content(String text) {
        List<String> out = new ArrayList<>();
        for (String s : sentences(text)) {
            if (!GREETING.matcher(s).find() && !s.matches("(?i)^(thanks|thank you|cheers|best|regards|best regards|kind regards)\\b.{0,30}$")) {
                out.add(s);
            }
        }
        return out;
    }

    private static String clip(String s, int max) {
        return s.length() <= max ? s : s.substring(0, max - 1).trim() + "\u2026";
    }

    // ------------------------------------------------------------------------------- summaries

    /** One message of the messages_data text the app builds. */
    static final class Msg {
        String from = "";
        String to = "";
        String cc = "";
        String subject = "";
        String body = "";
    }

    static List<Msg> parseMessages(String data) {
        List<Msg> out = new ArrayList<>();
        for (String block : data.split("(?m)^=====\\s*$")) {
            if (block.isBlank()) {
                continue;
            }
            Msg m = new Msg();
            Matcher body = Pattern.compile("(?s)Body: `(.*)`").matcher(block);
            if (body.find()) {
                m.body = plain(body.group(1));
            }
            String head = body.find(0) ? block.substring(0, body.start()) : block;
            for (String line : head.split("\\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String key = line.substring(0, colon).trim();
                String value = line.substring(colon + 1).trim();
                switch (key) {
                    case "From":
                        m.from = value;
                        break;
                    case "To":
                        m.to = value;
                        break;
                    case "Cc":
                        m.cc = value;
                        break;
                    case "Subject":
                        m.subject = value;
                        break;
                    default:
                        break;
                }
            }
            out.add(m);
        }
        return out;
    }

    /** The body without quoted lines and signature. */
    private static String ownText(String body) {
        StringBuilder b = new StringBuilder();
        for (String line : body.split("\\n")) {
            String t = line.trim();
            if (t.equals("--") || t.matches("(?i)^on .+wrote:$")) {
                break;
            }
            if (!t.startsWith(">")) {
                b.append(line).append('\n');
            }
        }
        return b.toString().trim();
    }

    private static List<String> brief(List<Msg> messages) {
        Msg first = messages.get(0);
        Msg last = messages.get(messages.size() - 1);
        List<String> people = new ArrayList<>();
        for (Msg m : messages) {
            String n = firstName(m.from);
            if (!n.isEmpty() && !people.contains(n)) {
                people.add(n);
            }
        }
        String subject = first.subject.replaceAll("(?i)^((re|fwd?|aw|wg):\\s*)+", "");
        String head = messages.size() == 1
                ? firstName(first.from) + " wrote about \u201c" + subject + "\u201d."
                : messages.size() + " messages about \u201c" + subject + "\u201d between " + String.join(", ", people) + ".";
        List<String> lastSentences = content(ownText(last.body));
        String gist = lastSentences.isEmpty() ? "" : " " + (messages.size() == 1 ? "" : "Latest, " + firstName(last.from) + ": ")
                + clip(String.join(" ", lastSentences.subList(0, Math.min(2, lastSentences.size()))), 300);
        List<String> out = new ArrayList<>();
        out.add(head + gist);
        return out;
    }

    private static List<String> detailed(List<Msg> messages) {
        List<String> out = new ArrayList<>();
        for (Msg m : messages) {
            List<String> s = content(ownText(m.body));
            String gist = s.isEmpty() ? "(no text)" : clip(String.join(" ", s.subList(0, Math.min(3, s.size()))), 400);
            out.add(firstName(m.from) + ": " + gist);
        }
        return out;
    }

    private static final Pattern ACTION = Pattern.compile(
            "(?i)\\b(please|pls|could you|can you|would you|need to|needs to|must|should|have to|"
                    + "let me know|deadline|due|by (monday|tuesday|wednesday|thursday|friday|saturday|sunday|tomorrow|today|eod|the end)|"
                    + "remember to|don't forget|make sure|action|todo|to do|follow up|confirm|send|review)\\b");

    private static boolean isAction(String sentence) {
        return ACTION.matcher(sentence).find();
    }

    private static List<String> actionPoints(List<Msg> messages, String mine) {
        List<String> myAddresses = new ArrayList<>();
        for (String a : mine.split(",")) {
            if (!a.isBlank()) {
                myAddresses.add(Mail.bareAddress(a).toLowerCase(Locale.ROOT));
            }
        }
        List<String> out = new ArrayList<>();
        for (Msg m : messages) {
            boolean fromMe = myAddresses.contains(Mail.bareAddress(m.from).toLowerCase(Locale.ROOT));
            boolean toMe = false;
            for (String r : (m.to + "," + m.cc).split(",")) {
                toMe |= myAddresses.contains(Mail.bareAddress(r).toLowerCase(Locale.ROOT));
            }
            for (String s : content(ownText(m.body))) {
                if (isAction(s) || s.endsWith("?")) {
                    boolean promise = s.matches("(?i).*\\bI('ll| will| shall| am going to)\\b.*");
                    String who = fromMe ? (promise ? "You promised" : "You asked")
                            : promise ? firstName(m.from) + " promised" : toMe ? "For you, from " + firstName(m.from) : "From " + firstName(m.from);
                    String item = who + ": " + clip(s, 200);
                    if (!out.contains(item)) {
                        out.add(item);
                    }
                }
            }
        }
        if (out.isEmpty()) {
            out.add("No action points found in these messages.");
        }
        return out;
    }
}
