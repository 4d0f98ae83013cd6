package com.melsadex.join.stub.server;

/*
 * Files of the stand-in backend: placeholder posters made in memory (PNG, the size taken from the
 * file name "..._WxH.png"), picture-code images, a short tone (WAV) for every play URL, uploads
 * (kept in memory and served back), image/cut, feedback and user-action reports, and the other
 * services the app reads: the e-book library (/LibraryService/..., with a small PDF and a text
 * book), the style config (styleConfig.js) and the update host (/update/...).
 */

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static com.melsadex.join.stub.server.Content.n;
import static com.melsadex.join.stub.server.Content.s;
import static com.melsadex.join.stub.server.StubServer.err;
import static com.melsadex.join.stub.server.StubServer.o;
import static com.melsadex.join.stub.server.StubServer.ok;

final class Assets {
    private static final Pattern SIZE = Pattern.compile("(\\d{2,4})[x*](\\d{2,4})");
    /** 3x5 digit glyphs, one row per 3 bits. */
    private static final int[] GLYPHS = {075557, 026222, 071747, 071717, 055711, 074717, 074757, 071111, 075757, 075717};

    private final StubServer srv;
    private final Map<String, byte[]> uploads = new LinkedHashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    final List<JsonObject> suggestions = new ArrayList<>();
    private int reports;
    private final Map<Integer, Integer> browse = new HashMap<>();
    private final byte[] wav = wav();

    Assets(StubServer srv) {
        this.srv = srv;
        srv.route(true, this::cut, "image/cut");
        srv.route(true, r -> {
            suggestions.add(r.json);
            StubServer.log("suggestion from " + r.who() + ": " + r.str("content"));
            return ok();
        }, "system/suggestion/suggest");
        srv.route(false, r -> {
            reports += r.str("content").split("<\\?>", -1).length - 1;
            return ok("total", reports);
        }, "useraction/report");
    }

    // ---------------------------------------------------------------- images

    /** A PNG of the size in the path (246x138 when none), coloured after the name. */
    synchronized Object image(String path) throws IOException {
        byte[] png = images.get(path);
        if (png == null) {
            Matcher m = SIZE.matcher(path);
            int w = 246, h = 138;
            while (m.find()) {
                w = Math.min(1280, Integer.parseInt(m.group(1)));
                h = Math.min(1280, Integer.parseInt(m.group(2)));
            }
            int color = 0x404040 | (path.hashCode() & 0x7f7f7f);
            int[] px = new int[w * h];
            for (int i = 0; i < px.length; i++) {
                int x = i % w, y = i / w;
                boolean border = x < 4 || y < 4 || x >= w - 4 || y >= h - 4;
                px[i] = border ? 0xffffff : color;
            }
            png = png(w, h, px);
            if (images.size() > 500) {
                images.clear();
            }
            images.put(path, png);
        }
        return new StubServer.Raw(png, "image/png");
    }

    private static byte[] png(int w, int h, int[] px) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, w, h, px, 0, w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A picture code image: the digits drawn 6 pixels a dot on white. */
    static byte[] digits(String text) {
        int scale = 6, w = (text.length() * 4 + 1) * scale, h = 7 * scale;
        int[] px = new int[w * h];
        java.util.Arrays.fill(px, 0xffffff);
        for (int i = 0; i < text.length(); i++) {
            int g = GLYPHS[text.charAt(i) - '0'];
            for (int row = 0; row < 5; row++) {
                for (int col = 0; col < 3; col++) {
                    if ((g >> ((4 - row) * 3 + (2 - col)) & 1) != 0) {
                        for (int dy = 0; dy < scale; dy++) {
                            for (int dx = 0; dx < scale; dx++) {
                                px[((row + 1) * scale + dy) * w + (i * 4 + col + 1) * scale + dx] = 0x203080;
                            }
                        }
                    }
                }
            }
        }
        try {
            return png(w, h, px);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- media

    /** One second of a 440 Hz tone, 8 kHz 8-bit mono. */
    private static byte[] wav() {
        int rate = 8000;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes());
        le(out, 36 + rate, 4);
        out.writeBytes("WAVEfmt ".getBytes());
        le(out, 16, 4);
        le(out, 1, 2);
        le(out, 1, 2);
        le(out, rate, 4);
        le(out, rate, 4);
        le(out, 1, 2);
        le(out, 8, 2);
        out.writeBytes("data".getBytes());
        le(out, rate, 4);
        for (int i = 0; i < rate; i++) {
            out.write(128 + (int) (60 * Math.sin(2 * Math.PI * 440 * i / rate)));
        }
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int v, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(v >> (8 * i) & 0xff);
        }
    }

    /** Play URLs: the tone, when the play token (if any) is one this server gave out. */
    Object play(Req r) {
        synchronized (srv) {
            if (r.has("playtoken") && !srv.content.playTokens.contains(r.str("playtoken"))) {
                return new StubServer.Raw("play token not valid".getBytes(), "text/plain", 403);
            }
        }
        return new StubServer.Raw(wav, "audio/wav");
    }

    // ---------------------------------------------------------------- uploads

    /** httpdocsup/...: keeps the uploaded file, answers its URL. */
    Object upload(Req r) {
        if (r.file == null) {
            return err(Accounts.MISSING, "no file part");
        }
        String name = "upload/" + (uploads.size() + 1) + "_" + r.path.replaceAll(".*/", "");
        uploads.put(name, r.file);
        return ok("url", r.base + name);
    }

    Object uploaded(String path) {
        byte[] b;
        synchronized (srv) {
            b = uploads.get(path);
        }
        return b == null ? null : new StubServer.Raw(b, path.endsWith(".png") ? "image/png" : "image/jpeg");
    }

    /** Crops an uploaded picture; other pictures (not kept here) are answered as they are. */
    private Object cut(Req r) throws IOException {
        String url = r.str("pictureurl");
        int at = url.indexOf("upload/");
        byte[] b = at < 0 ? null : uploads.get(url.substring(at));
        if (b == null) {
            return url.isEmpty() ? err(Accounts.MISSING, "pictureurl needed") : ok("url", url);
        }
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(b));
        if (img == null) {
            return err(Accounts.MISSING, "not an image");
        }
        int x = Math.max(0, r.i("x", 0)), y = Math.max(0, r.i("y", 0));
        int w = Math.min(img.getWidth() - x, r.i("width", img.getWidth())), h = Math.min(img.getHeight() - y, r.i("height", img.getHeight()));
        if (w <= 0 || h <= 0) {
            return err(Accounts.MISSING, "cut outside the picture");
        }
        BufferedImage part = img.getSubimage(x, y, w, h);
        int[] px = part.getRGB(0, 0, w, h, null, 0, w);
        String name = "upload/" + (uploads.size() + 1) + "_cut.png";
        uploads.put(name, png(w, h, px));
        return ok("url", r.base + name);
    }

    // ---------------------------------------------------------------- style, update

    Object style() {
        String js = "window.styleConfig = " + StubServer.GSON.toJson(srv.content.data.get("style")) + ";";
        return new StubServer.Raw(js.getBytes(StandardCharsets.UTF_8), "application/javascript; charset=utf-8");
    }

    Object update(Req r, String path) {
        JsonObject u = srv.content.data.getAsJsonObject("update");
        switch (path) {
            case "android_version":
                return o("ret", 0, "min_version", o("version_code", n(u, "min_version")),
                        "app_store", List.of(o("store_name", s(u, "store"), "version_code", n(u, "version_code"),
                                "major_version", n(u, "major"), "minor_version", n(u, "minor"),
                                "url", r.base + "update/HomedMobile.apk")),
                        "update_content", u.get("content"));
            case "version.properties":
                String p = "app.version.code=" + n(u, "version_code") + "\napp.version.major=" + n(u, "major")
                        + "\napp.version.minor=" + n(u, "minor") + "\n";
                return new StubServer.Raw(p.getBytes(StandardCharsets.ISO_8859_1), "text/plain");
            case "website/index.htm":
                StringBuilder html = new StringBuilder("<html><meta charset=\"utf-8\"><body><h3>")
                        .append(n(u, "major")).append('.').append(n(u, "minor")).append("</h3><ul>");
                for (JsonElement c : u.getAsJsonArray("content")) {
                    html.append("<li>").append(c.getAsString()).append("</li>");
                }
                return new StubServer.Raw(html.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8),
                        "text/html; charset=utf-8");
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- e-book library

    private List<JsonObject> rows(String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : srv.content.data.getAsJsonObject("ebook").getAsJsonArray(key)) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    private static JsonObject paged(List<JsonObject> all, Req r) {
        int rows = Math.max(1, r.i("rows", 100)), from = (Math.max(1, r.i("page", 1)) - 1) * rows;
        List<JsonObject> page = from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + rows));
        return ok("total", all.size(), "rows", page);
    }

    private JsonObject book(JsonObject b, Req r, boolean detail) {
        int id = n(b, "id");
        String cat = "";
        for (JsonObject c : rows("categories")) {
            cat = n(c, "id") == n(b, "cat") ? s(c, "name") : cat;
        }
        String cover = r.base + "img/book" + id + "_180x240.png";
        JsonObject j = o("id", id, "title", s(b, "title"), "author", s(b, "author"), "coverImageUrl", cover,
                "coverThumbNailUrl", cover, "pubOrg", s(b, "pub"), "addTime", s(b, "added"), "categoryNames", cat,
                "browseCount", browse.getOrDefault(id, 0), "desc", s(b, "desc"), "formatType", b.has("pdf") ? 1 : 2,
                "pageCount", n(b, "pages"));
        if (detail) {
            String file = b.has("pdf") ? "file/" + id + ".pdf" : "book/getContent?id=" + id;
            j.add("contentModel", o("id", id, "fileName", b.has("pdf") ? id + ".pdf" : id + ".txt",
                    "filePath", r.base + "LibraryService/" + file, "uniqueName", "book" + id));
        }
        return j;
    }

    private JsonObject bookById(int id) {
        return rows("books").stream().filter(b -> n(b, "id") == id).findFirst().orElse(null);
    }

    Object ebook(Req r, String path) {
        synchronized (srv) {
            switch (path) {
                case "ContentProvider/listCps":
                    return paged(rows("cps"), r);
                case "category/listCategorys": {
                    List<JsonObject> cats = new ArrayList<>();
                    for (JsonObject c : rows("categories")) {
                        if (!r.has("cpId") || n(c, "cp") == r.i("cpId", -1)) {
                            cats.add(o("id", n(c, "id"), "name", s(c, "name"), "cpId", n(c, "cp")));
                        }
                    }
                    return paged(cats, r);
                }
                case "book/listBooks": {
                    List<JsonObject> books = new ArrayList<>();
                    for (JsonObject b : rows("books")) {
                        if (!r.has("catId") || n(b, "cat") == r.i("catId", -1)) {
                            books.add(book(b, r, false));
                        }
                    }
                    return paged(books, r);
                }
                case "book/getBookDetail": {
                    JsonObject b = bookById(r.i("id", -1));
                    if (b == null) {
                        return err(Content.NOT_FOUND, "no such book");
                    }
                    browse.merge(n(b, "id"), 1, Integer::sum);
                    return Content.merge(ok(), book(b, r, true));
                }
                case "book/getContent": {
                    JsonObject b = bookById(r.i("id", -1));
                    return b == null || !b.has("text") ? err(Content.NOT_FOUND, "no such text book")
                            : ok("content", s(b, "text"));
                }
                default:
                    if (path.matches("file/\\d+\\.pdf")) {
                        JsonObject b = bookById(Integer.parseInt(path.replaceAll("\\D", "")));
                        return b == null || !b.has("pdf") ? null : new StubServer.Raw(pdf(s(b, "pdf")), "application/pdf");
                    }
                    return null;
            }
        }
    }

    /** A one-page PDF showing the line of (ASCII) text. */
    static byte[] pdf(String text) {
        String stream = "BT /F1 18 Tf 30 120 Td (" + text.replaceAll("[()\\\\]", "") + ") Tj ET";
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 400 260] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] at = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            at[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int a : at) {
            sb.append(String.format("%010d 00000 n \n", a));
        }
        sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
