/*
 * Static helpers shared by the request handlers: request matching and parameter lookup, a bounded
 * read of the request body decoded by its declared charset, and builders for JSON, text and
 * download responses. They also include HTML escaping and a file stream that reports on close
 * whether it was fully sent. Only TrackedFileStream keeps state, and its byte count and closed
 * flag belong to a single response.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.handlers;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;

/**
 * What the web-share request handlers share: reading a request body, query parameters, and
 * building JSON, text and file responses.
 */
public final class HandlerSupport {
    public static final String MIME_JSON = "application/json";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * Finds the charset parameter anywhere in a Content-Type value; group 1 is the name without
     * quotes.
     */
    private static final Pattern CHARSET = Pattern.compile("charset\\s*=\\s*['\"]?([^'\";\\s]+)", Pattern.CASE_INSENSITIVE);
    /** Bodies of JSON / text requests larger than this are refused. */
    private static final int MAX_TEXT_BODY = 1024 * 1024;

    private HandlerSupport() {
    }

    /** The request is this method and exactly this path. */
    public static boolean matches(NanoHTTPD.IHTTPSession session, NanoHTTPD.Method method, String path) {
        // Exact comparison with the request path, so "/v1/x/" or a different letter case does not
        // match "/v1/x".
        return session.getMethod() == method && path.equals(session.getUri());
    }

    /** The first value of a query / form parameter, null when absent. */
    public static String param(NanoHTTPD.IHTTPSession session, String name) {
        List<String> values = session.getParameters().get(name);
        // An empty list counts as absent; for "?a=1&a=2" the result is "1".
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /**
     * The request body as text, decoded with the charset of its Content-Type (UTF-8 when it names
     * none); "" without a body.
     *
     * @throws IOException when the body cannot be read or exceeds 1 MB
     */
    public static String readTextBody(NanoHTTPD.IHTTPSession session) throws IOException {
        Map<String, String> headers = session.getHeaders();
        // NanoHTTPD keeps header names in lower case, so the lookup must use "content-length".
        String lengthHeader = headers.get("content-length");
        long length;
        try {
            // A missing header means length 0: nothing is read and the result is "".
            length = lengthHeader == null ? 0 : Long.parseLong(lengthHeader.trim());
        } catch (NumberFormatException e) {
            throw new IOException("Bad Content-Length: " + lengthHeader);
        }
        // Checked before anything is read or allocated, so a declared 5 MB body fails without
        // buffering any of it.
        if (length > MAX_TEXT_BODY) {
            throw new IOException("Body too large: " + length);
        }
        InputStream in = session.getInputStream();
        // The check above keeps the declared length within int range, so the cast is exact.
        ByteArrayOutputStream out = new ByteArrayOutputStream((int) length);
        byte[] buffer = new byte[8192];
        long left = length;
        // Reads exactly the declared number of bytes and never more, so anything after the body
        // stays unread.
        while (left > 0) {
            // Example: 20000 declared bytes arrive in reads of at most 8192, 8192 and 3616, or in
            // smaller pieces when the socket delivers less.
            int read = in.read(buffer, 0, (int) Math.min(buffer.length, left));
            // -1 before the declared length is reached means the client ended the body early.
            if (read < 0) {
                throw new IOException("Body ended after " + (length - left) + " of " + length + " bytes");
            }
            out.write(buffer, 0, read);
            left -= read;
        }
        return new String(out.toByteArray(), charsetOf(headers.get("content-type")));
    }

    private static Charset charsetOf(String contentType) {
        if (contentType != null) {
            // Example: "text/plain; Charset='ISO-8859-1'" yields ISO-8859-1; case and quotes are
            // ignored, and the name ends at a quote, ';' or whitespace.
            Matcher matcher = CHARSET.matcher(contentType);
            if (matcher.find()) {
                try {
                    return Charset.forName(matcher.group(1));
                } catch (Exception e) {
                    // An unknown charset name falls back to UTF-8.
                }
            }
        }
        return UTF_8;
    }

    public static Response json(Response.Status status, JSONObject json) {
        return NanoHTTPD.newFixedLengthResponse(status, MIME_JSON, json.toString());
    }

    public static Response text(Response.Status status, String message) {
        return NanoHTTPD.newFixedLengthResponse(status, NanoHTTPD.MIME_PLAINTEXT, message);
    }

    /**
     * A download of the file under the given name (Content-Disposition attachment, the name also
     * in RFC 5987 form for non-ASCII names).
     *
     * @param data the file's content; the response closes it once sent
     */
    public static Response attachment(File file, String name, String mimeType, InputStream data) {
        // The declared length is the file's size now, so the stream must deliver exactly that many
        // bytes.
        Response response = NanoHTTPD.newFixedLengthResponse(Response.Status.OK, mimeType, data, file.length());
        response.addHeader("Content-Disposition", contentDisposition(name));
        return response;
    }

    /** As {@link #attachment(File, String, String, InputStream)}, the MIME type by the name. */
    public static Response attachment(File file, String name, InputStream data) {
        return attachment(file, name, NanoHTTPD.getMimeTypeForFile(name), data);
    }

    private static String contentDisposition(String name) {
        // Builds the plain filename fallback: every control, non-ASCII, quote or backslash
        // character becomes '_', so "résumé.pdf" is sent as r_sum_.pdf.
        StringBuilder ascii = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            ascii.append(c >= 0x20 && c < 0x7f && c != '"' && c != '\\' ? c : '_');
        }
        String encoded;
        try {
            // URLEncoder writes a space as '+', which filename* does not decode, hence %20; "my
            // file.txt" becomes my%20file.txt.
            encoded = URLEncoder.encode(name, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java runtime must support, so in practice both name forms
            // are always sent.
            return "attachment; filename=\"" + ascii + "\"";
        }
        return "attachment; filename=\"" + ascii + "\"; filename*=UTF-8''" + encoded;
    }

    /** Minimal HTML escaping for text placed in a page. */
    public static String escapeHtml(String text) {
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Covers the five characters that matter in text and in quoted attribute values;
            // example: a<b becomes a&lt;b.
            switch (c) {
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '&':
                    sb.append("&amp;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * A file's content that reports, when the response closes it, whether all of the file was
     * read (sent) or the transfer stopped early.
     */
    public static class TrackedFileStream extends FilterInputStream {
        /**
         * Taken when the stream opens, so a file that changes size during the send is judged
         * against its size at that moment.
         */
        private final long length;
        private long read;
        private boolean closed;

        public TrackedFileStream(File file) throws IOException {
            super(new FileInputStream(file));
            this.length = file.length();
        }

        @Override
        public int read() throws IOException {
            int b = super.read();
            if (b >= 0) {
                // Only real bytes count; the -1 at end of stream adds nothing.
                read++;
            }
            return b;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            int n = super.read(b, off, len);
            if (n > 0) {
                read += n;
            }
            return n;
        }

        @Override
        public void close() throws IOException {
            // The flag makes onClosed run once, even when close is called several times or from
            // two threads.
            boolean first;
            synchronized (this) {
                first = !closed;
                closed = true;
            }
            try {
                // The close happens inside try so that onClosed still runs if closing the file
                // throws.
                super.close();
            } finally {
                if (first) {
                    // Example: a 1000-byte file closed after 600 bytes reports false, and after
                    // all 1000 reports true.
                    onClosed(read >= length);
                }
            }
        }

        /** Called once, when the stream is closed. */
        protected void onClosed(boolean complete) {
        }
    }
}
