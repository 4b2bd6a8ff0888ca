/*
 * Stand-in for the writing-help (AI) service, which can't be had here. An HTTP server on loopback with the two
 * endpoints TadashiClient calls: GET /Config answers {"enabled":true,"maxInputTokens":N}; POST /ChangeTone takes
 * {"input":text,"tone":TONE} and answers {"output":text rewritten}. Requests without the x-amzn-tadashi-token
 * header are refused with 401.
 *
 * It has no language model: the rewrite is derived from the text and the tone by plain rules (sentences
 * capitalised and ended, contractions expanded for PROFESSIONAL and made for CASUAL, filler words dropped for
 * SHORTEN, one bullet per sentence for KEYPOINTS, and so on).
 *
 * The keyboard reaches it through the global setting ai_server_host (host:port).
 * Start: mvn -q compile exec:java -Dexec.mainClass=standin.ai.AiServer [-Dai.server.host=127.0.0.1]
 *        [-Dai.server.port=38124]
 */
package standin.ai;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AiServer {
    private static final int MAX_INPUT_TOKENS = 500;
    private static final String[][] CONTRACTIONS = {{"do not", "don't"}, {"does not", "doesn't"}, {"cannot", "can't"},
            {"will not", "won't"}, {"I am", "I'm"}, {"it is", "it's"}, {"that is", "that's"}, {"is not", "isn't"},
            {"are not", "aren't"}, {"going to", "gonna"}};
    private static final Pattern FILLER = Pattern.compile("\\b(very|really|just|actually|basically|quite|totally) ",
            Pattern.CASE_INSENSITIVE);

    private final HttpServer mServer;

    public AiServer(String host, int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(host, port), 0);
        mServer.createContext("/Config", exchange -> answer(exchange,
                "{\"enabled\":true,\"maxInputTokens\":" + MAX_INPUT_TOKENS + "}"));
        mServer.createContext("/ChangeTone", exchange -> {
            final String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            final String input = field(body, "input");
            final String tone = field(body, "tone");
            if (input == null || tone == null) {
                exchange.sendResponseHeaders(400, -1);
                exchange.close();
                return;
            }
            answer(exchange, "{\"output\":\"" + escape(rewrite(input, tone)) + "\"}");
        });
    }

    public static void main(String[] args) throws IOException {
        final AiServer server = new AiServer(System.getProperty("ai.server.host", "127.0.0.1"),
                Integer.getInteger("ai.server.port", 38124));
        server.start();
        System.out.println("AI stand-in listening on " + server.getAddress());
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** host:port, as the setting ai_server_host takes it. */
    public String getAddress() {
        return mServer.getAddress().getHostString() + ":" + mServer.getAddress().getPort();
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        final String token = exchange.getRequestHeaders().getFirst("x-amzn-tadashi-token");
        // Any non-empty value of the header is accepted; the token itself is not checked against
        // anything.
        if (token == null || token.isEmpty()) {
            exchange.sendResponseHeaders(401, -1);
            exchange.close();
            return;
        }
        final byte[] out = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** The string value of a top-level field of a flat JSON object, or null. */
    static String field(String json, String name) {
        // The first "name": "..." pair anywhere in the body matches, whether nested or not; a
        // value that is not a JSON string, such as a number or null, gives null.
        final Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        if (!m.find()) {
            return null;
        }
        final String raw = m.group(1);
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (c == '\\' && i + 1 < raw.length()) {
                c = raw.charAt(++i);
                if (c == 'n') {
                    c = '\n';
                } else if (c == 't') {
                    c = '\t';
                } else if (c == 'u' && i + 4 < raw.length()) {
                    c = (char) Integer.parseInt(raw.substring(i + 1, i + 5), 16);
                    i += 4;
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
    }

    private static List<String> sentences(String text) {
        final List<String> out = new ArrayList<>();
        for (String s : text.trim().split("(?<=[.!?])\\s+|\\n+")) {
            s = s.trim().replaceAll("\\s+", " ").replaceAll("\\bi\\b", "I");
            if (s.isEmpty()) {
                continue;
            }
            s = Character.toUpperCase(s.charAt(0)) + s.substring(1);
            out.add(s.matches(".*[.!?]$") ? s : s + ".");
        }
        return out;
    }

    /** The text in the tone asked for. */
    static String rewrite(String text, String tone) {
        String t = text;
        switch (tone) {
            case "PROFESSIONAL":
                for (String[] c : CONTRACTIONS) {
                    t = t.replaceAll("(?i)\\b" + Pattern.quote(c[1]) + "\\b", c[0]);
                }
                break;
            case "CASUAL":
                for (String[] c : CONTRACTIONS) {
                    t = t.replaceAll("(?i)\\b" + Pattern.quote(c[0]) + "\\b", c[1]);
                }
                break;
            case "SHORTEN":
                t = FILLER.matcher(t).replaceAll("");
                break;
            default:
                break;
        }
        final List<String> sentences = sentences(t);
        final StringBuilder sb = new StringBuilder();
        for (String s : sentences) {
            switch (tone) {
                case "KEYPOINTS":
                    sb.append(sb.length() > 0 ? "\n" : "").append("\u2022 ").append(s.replaceAll("[.!?]$", ""));
                    break;
                case "EMOJIFY":
                    sb.append(sb.length() > 0 ? " " : "").append(s).append(s.endsWith("!") ? " \uD83C\uDF89" : " \uD83D\uDE42");
                    break;
                case "WITTY":
                    sb.append(sb.length() > 0 ? " " : "").append(s.replaceAll("\\.$", "!"));
                    break;
                default:
                    sb.append(sb.length() > 0 ? " " : "").append(s);
                    break;
            }
        }
        if ("ELABORATE".equals(tone) && !sentences.isEmpty()) {
            sb.append(" In other words: ").append(sentences.get(0).substring(0, 1).toLowerCase())
                    .append(sentences.get(0).substring(1));
        }
        return sb.toString();
    }
}
