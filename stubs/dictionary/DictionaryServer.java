// Stand-in for the public dictionary word-search service behind ReadingFragment's word lookup: a small
// HTTP server on 127.0.0.1 answering GET /words/search?search=<word> from the word list words.json
// (a class-path resource beside this file; it maps a lowercase word to its meanings).
package dictionary;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class DictionaryServer {

    /** One meaning: read from words.json, answered with its id. */
    static final class Meaning {
        int id;
        String translation;
        String translation_note;
    }

    /** One answered word, as the app's SkyEngTranslationObject reads it. */
    static final class Word {
        int id;
        String text;
        List<Meaning> meanings;
    }

    private final Gson gson = new Gson();
    private final Map<String, Word> words = new HashMap<>();
    private final HttpServer server;

    private DictionaryServer(int port) throws IOException {
        loadWords();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/words/search", this::handle);
        server.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes any free port. */
    public static DictionaryServer start(int port) throws IOException {
        return new DictionaryServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** e.g. "http://127.0.0.1:PORT" */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Words get ids 1, 2, ... and meanings 1, 2, ... in file order. */
    private void loadWords() throws IOException {
        try (Reader reader = new InputStreamReader(
                DictionaryServer.class.getResourceAsStream("words.json"), StandardCharsets.UTF_8)) {
            Map<String, List<Meaning>> list = gson.fromJson(reader,
                    new TypeToken<LinkedHashMap<String, List<Meaning>>>() {}.getType());
            int meaningId = 0;
            for (Map.Entry<String, List<Meaning>> entry : list.entrySet()) {
                Word word = new Word();
                word.id = words.size() + 1;
                word.text = entry.getKey();
                word.meanings = entry.getValue();
                for (Meaning meaning : word.meanings) {
                    meaning.id = ++meaningId;
                    if (meaning.translation_note == null) {
                        meaning.translation_note = "";
                    }
                }
                words.put(word.text, word);
            }
        }
    }

    /** A JSON array: the word's entry when the list has it, else empty. */
    private void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("GET") || !exchange.getRequestURI().getPath().equals("/words/search")) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        List<Word> found = new ArrayList<>();
        Word word = words.get(searchParameter(exchange.getRequestURI().getRawQuery()));
        if (word != null) {
            found.add(word);
        }
        byte[] body = gson.toJson(found).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The URL-decoded, trimmed, lowercased value of search=, or null. */
    private static String searchParameter(String rawQuery) {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.startsWith("search=")) {
                return URLDecoder.decode(pair.substring("search=".length()), StandardCharsets.UTF_8).trim().toLowerCase(Locale.ROOT);
            }
        }
        return null;
    }
}
