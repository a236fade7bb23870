// Part of the stand-in for the app's backend server (see README, "Stand-ins"): the form posted to a page.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The form posted to a page (part of the backend stand-in): the fields of an
 * application/x-www-form-urlencoded body (Volley) or of a multipart/form-data body (Retrofit
 * uploads; its file parts go to {@link #files}), and of the query string.
 */
public class Form {

    /** One uploaded file part. */
    public static class Upload {
        public final String name, filename, type;
        public final byte[] bytes;

        Upload(String name, String filename, String type, byte[] bytes) {
            this.name = name;
            this.filename = filename;
            this.type = type;
            this.bytes = bytes;
        }
    }

    public final String page;
    public final Map<String, String> fields = new LinkedHashMap<>();
    public final List<Upload> files = new ArrayList<>();

    Form(String page) {
        this.page = page;
    }

    /** The field's value, "" when it was not sent. */
    public String get(String name) {
        String v = fields.get(name);
        return v == null ? "" : v;
    }

    public boolean has(String name) {
        return fields.containsKey(name);
    }

    static Form parse(String page, HttpExchange ex) throws IOException {
        Form form = new Form(page);
        form.urlencoded(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            form.multipart(body, param(type, "boundary"));
        } else {
            form.urlencoded(new String(body, StandardCharsets.UTF_8));
        }
        return form;
    }

    private void urlencoded(String text) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Splits the body at the boundary; each part is headers, a blank line, then its bytes. */
    private void multipart(byte[] body, String boundary) {
        // ISO-8859-1 maps each byte to one char and back, so file bytes survive the split
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        for (String part : text.split(java.util.regex.Pattern.quote(delimiter))) {
            if (part.startsWith("--") || part.isBlank()) continue;
            if (part.startsWith("\r\n")) part = part.substring(2);
            int blank = part.indexOf("\r\n\r\n");
            if (blank < 0) continue;
            String headers = part.substring(0, blank);
            String content = part.substring(blank + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = null, filename = null, partType = "";
            for (String h : headers.split("\r\n")) {
                String lower = h.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = param(h, "name");
                    filename = param(h, "filename");
                } else if (lower.startsWith("content-type:")) {
                    partType = h.substring(h.indexOf(':') + 1).trim();
                }
            }
            if (name == null) continue;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (filename != null) files.add(new Upload(name, filename, partType, bytes));
            else fields.put(name, new String(bytes, StandardCharsets.UTF_8));
        }
    }

    /** The value of NAME=VALUE or NAME="VALUE" in a header, null if absent. */
    private static String param(String header, String name) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            if (p.regionMatches(true, 0, name + "=", 0, name.length() + 1)) {
                String v = p.substring(name.length() + 1).trim();
                return v.startsWith("\"") && v.endsWith("\"") && v.length() > 1 ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder(page).append(" {");
        for (Map.Entry<String, String> f : fields.entrySet()) {
            String v = f.getValue();
            s.append(s.charAt(s.length() - 1) == '{' ? "" : ", ").append(f.getKey()).append('=')
                    .append(v.length() > 80 ? v.substring(0, 40) + "...(" + v.length() + " chars)" : v);
        }
        s.append('}');
        for (Upload u : files) s.append(" file ").append(u.name).append('=').append(u.filename).append(" (").append(u.bytes.length).append(" bytes)");
        return s.toString();
    }
}
