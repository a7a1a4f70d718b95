/*
 * Stand-in for the user's mail server (the web API the app logs in to and reads mail from).
 * Not part of the app: used only to run the app and its tests against a local server.
 */
package com.zalvono.stub.mailserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * Stickers: a built-in set drawn here as PNG (faces with eight expressions in six categories:
 * 1 emotion, 2 male, 3 female, 4 dog, 5 emotion with text, 6 emotion blue text; the app asks
 * for 5 or 6 instead of 1 when Sticker is listed at 2 or 3). list (category) -> sticker[];
 * get (id) -> the PNG; Attachment upload_sticker (id) makes an inline upload of it for a draft.
 * Sticker id = category * 100 + expression.
 */
final class StickerApi {
    static final String[] EXPRESSIONS = {"smile", "laugh", "wink", "sad", "surprised", "angry", "love", "sleepy"};
    static final String[] CATEGORIES = {"", "emotion", "male", "female", "dog", "emotion-text", "emotion-blue"};
    private static final long CREATED = Store.now();
    private static final Map<Integer, byte[]> CACHE = new HashMap<>();

    private StickerApi() {
    }

    static void register(MailServer server) {
        server.api("SYNO.MailClient.Sticker", "entry.cgi", 1, 3, true)
                .on("list", call -> {
                    call.account();
                    int category = call.params.integer("category", 0);
                    JsonArray list = new JsonArray();
                    if (category >= 1 && category < CATEGORIES.length) {
                        for (int i = 0; i < EXPRESSIONS.length; i++) {
                            list.add(vo(category * 100 + i));
                        }
                    }
                    return InfoApi.one("sticker", list);
                })
                .on("get", call -> {
                    call.account();
                    int id = (int) call.params.requireLong("id");
                    byte[] data = png(id);
                    return new MailServer.Download(name(id) + ".png", "image/png", data);
                });
    }

    /** Attachment upload_sticker: id -> an inline upload of the sticker, {id, content_id}. */
    static Object uploadSticker(MailServer.Call call) throws ApiException {
        Store.Account account = call.account();
        int stickerId = (int) call.params.requireLong("id");
        byte[] data = png(stickerId);
        long id = account.newAttachmentId();
        String contentId = "sticker" + id + "." + Store.now() + "@" + Mail.domainOf(account.email);
        account.uploads.put(id, new Store.Attachment(id, name(stickerId) + ".png", "image/png", data, true, contentId));
        JsonObject out = new JsonObject();
        out.addProperty("id", id);
        out.addProperty("content_id", contentId);
        return out;
    }

    private static boolean valid(int id) {
        int category = id / 100;
        int expression = id % 100;
        return id > 0 && category >= 1 && category < CATEGORIES.length && expression < EXPRESSIONS.length;
    }

    private static String name(int id) {
        return CATEGORIES[id / 100] + "-" + EXPRESSIONS[id % 100];
    }

    private static boolean small(int category) {
        return category == 1 || category == 5 || category == 6;
    }

    private static JsonObject vo(int id) {
        int category = id / 100;
        int size = small(category) ? 20 : 110;
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("category", category);
        o.addProperty("name", name(id));
        o.addProperty("last_modified", CREATED);
        o.addProperty("default_height", size);
        o.addProperty("default_width", size);
        return o;
    }

    static synchronized byte[] png(int id) throws ApiException {
        if (!valid(id)) {
            throw new ApiException(ApiException.STICKER_MISSING);
        }
        byte[] cached = CACHE.get(id);
        if (cached == null) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(draw(id / 100, id % 100), "png", out);
                cached = out.toByteArray();
            } catch (IOException e) {
                throw new ApiException(ApiException.UNKNOWN);
            }
            CACHE.put(id, cached);
        }
        return cached;
    }

    private static BufferedImage draw(int category, int expression) {
        int s = small(category) ? 64 : 220;
        BufferedImage img = new BufferedImage(s, s, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.scale(s / 100.0, s / 100.0);
        Color face;
        switch (category) {
            case 4:
                face = new Color(0xC8, 0x8B, 0x4F);
                break;
            case 6:
                face = new Color(0x6F, 0xB7, 0xF2);
                break;
            case 5:
                face = new Color(0xFF, 0xB3, 0x40);
                break;
            case 2:
            case 3:
                face = new Color(0xF6, 0xD2, 0xB0);
                break;
            default:
                face = new Color(0xFF, 0xD8, 0x4A);
                break;
        }
        Color dark = new Color(0x33, 0x2B, 0x24);
        if (category == 3) { // long hair behind the face
            g.setColor(new Color(0x8A, 0x4B, 0x22));
            g.fill(new Ellipse2D.Double(6, 8, 88, 90));
        }
        if (category == 4) { // ears
            g.setColor(new Color(0x7A, 0x4E, 0x2A));
            g.fill(new Ellipse2D.Double(2, 14, 26, 46));
            g.fill(new Ellipse2D.Double(72, 14, 26, 46));
        }
        g.setColor(face);
        g.fill(new Ellipse2D.Double(12, 12, 76, 76));
        g.setColor(dark);
        g.setStroke(new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.draw(new Ellipse2D.Double(12, 12, 76, 76));
        if (category == 2) { // short hair on top
            g.setColor(new Color(0x3B, 0x2A, 0x1E));
            g.fill(new Arc2D.Double(12, 8, 76, 44, 0, 180, Arc2D.CHORD));
        }
        if (category == 4) { // nose
            g.setColor(dark);
            g.fill(new Ellipse2D.Double(44, 52, 12, 9));
        }
        g.setColor(dark);
        String e = EXPRESSIONS[expression];
        // eyes
        switch (e) {
            case "laugh":
            case "sleepy":
                g.draw(new Arc2D.Double(30, 38, 12, 10, 0, e.equals("laugh") ? 180 : -180, Arc2D.OPEN));
                g.draw(new Arc2D.Double(58, 38, 12, 10, 0, e.equals("laugh") ? 180 : -180, Arc2D.OPEN));
                break;
            case "wink":
                g.fill(new Ellipse2D.Double(32, 36, 8, 10));
                g.draw(new Arc2D.Double(58, 38, 12, 8, 0, 180, Arc2D.OPEN));
                break;
            case "love":
                g.setColor(new Color(0xE0, 0x2A, 0x4A));
                g.fill(heart(36, 42, 7));
                g.fill(heart(64, 42, 7));
                g.setColor(dark);
                break;
            case "angry":
                g.drawLine(29, 32, 42, 38);
                g.drawLine(71, 32, 58, 38);
                g.fill(new Ellipse2D.Double(32, 40, 8, 8));
                g.fill(new Ellipse2D.Double(60, 40, 8, 8));
                break;
            case "surprised":
                g.fill(new Ellipse2D.Double(31, 34, 10, 13));
                g.fill(new Ellipse2D.Double(59, 34, 10, 13));
                break;
            default:
                g.fill(new Ellipse2D.Double(32, 36, 8, 10));
                g.fill(new Ellipse2D.Double(60, 36, 8, 10));
                break;
        }
        // mouth
        int mouthY = category == 4 ? 62 : 56;
        switch (e) {
            case "laugh":
                g.fill(new Arc2D.Double(32, mouthY - 6, 36, 26, 180, 180, Arc2D.CHORD));
                break;
            case "sad":
                g.draw(new Arc2D.Double(36, mouthY + 8, 28, 16, 0, 180, Arc2D.OPEN));
                break;
            case "surprised":
                g.draw(new Ellipse2D.Double(44, mouthY + 2, 12, 14));
                break;
            case "angry":
                g.drawLine(38, mouthY + 12, 62, mouthY + 12);
                break;
            case "sleepy":
                g.draw(new Ellipse2D.Double(46, mouthY + 6, 8, 6));
                break;
            default:
                g.draw(new Arc2D.Double(34, mouthY - 4, 32, 20, 200, 140, Arc2D.OPEN));
                break;
        }
        g.dispose();
        return img;
    }

    private static Path2D heart(double cx, double cy, double r) {
        Path2D p = new Path2D.Double();
        p.moveTo(cx, cy + r);
        p.curveTo(cx - 2 * r, cy - r / 2, cx - r, cy - 2 * r, cx, cy - r / 2);
        p.curveTo(cx + r, cy - 2 * r, cx + 2 * r, cy - r / 2, cx, cy + r);
        p.closePath();
        return p;
    }
}
