/*
 * Заменитель (stand-in) общей части внешних веб-сервисов личного кабинета (ЛК) и rf11.ru (Django):
 * адреса вида /команда/ключ_доступа/..., GET выдает cookie csrftoken, POST принимает JSON с заголовками
 * X-CSRFToken и Cookie и отвечает JSON. Неизвестный ключ доступа или команда - 404, POST без выданного csrftoken - 403.
 * Слушает только 127.0.0.1.
 */
package web;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

abstract class CsrfJsonService {
    private final HttpServer server;
    private final Set<String> выданныеCsrf = ConcurrentHashMap.newKeySet();

    CsrfJsonService(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::обработать);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // ключ доступа известен сервису
    abstract boolean естьКлюч(String ключ);

    // команда есть у сервиса
    abstract boolean естьКоманда(String команда);

    // данные для GET (null - только cookie csrftoken); путь: "", команда, ключ, ...
    abstract JSONObject get(String команда, String ключ, String[] путь) throws Exception;

    abstract JSONObject post(String команда, String ключ, JSONObject запрос) throws Exception;

    private synchronized void обработать(HttpExchange обмен) throws IOException {
        try {
            String[] путь = обмен.getRequestURI().getPath().split("/");
            if (путь.length < 3 || !естьКоманда(путь[1]) || !естьКлюч(путь[2])) {
                ответ(обмен, 404, "Not found");
            } else if (обмен.getRequestMethod().equals("GET")) {
                JSONObject данные = get(путь[1], путь[2], путь);
                String csrf = UUID.randomUUID().toString().replace("-", "");
                выданныеCsrf.add(csrf);
                обмен.getResponseHeaders().add("Set-Cookie", "csrftoken=" + csrf + "; Path=/");
                ответ(обмен, 200, данные == null ? "" : данные.toString());
            } else {
                String csrf = обмен.getRequestHeaders().getFirst("X-CSRFToken");
                // The Cookie header must be exactly csrftoken=<token>, and the token must be one
                // this server issued. Django instead parses the Cookie header, so other cookies
                // may come with csrftoken. It also checks the header token against the cookie
                // without keeping a record of issued tokens.
                if (csrf == null || !выданныеCsrf.contains(csrf) || !("csrftoken=" + csrf).equals(обмен.getRequestHeaders().getFirst("Cookie"))) {
                    ответ(обмен, 403, "CSRF verification failed");
                    return;
                }
                JSONObject запрос = new JSONObject(new String(обмен.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                ответ(обмен, 200, post(путь[1], путь[2], запрос).toString());
            }
        } catch (Exception ex) {
            ответ(обмен, 500, ex.toString());
        }
    }

    private static void ответ(HttpExchange обмен, int код, String текст) throws IOException {
        byte[] байты = текст.getBytes(StandardCharsets.UTF_8);
        обмен.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        обмен.sendResponseHeaders(код, байты.length == 0 ? -1 : байты.length);
        try (OutputStream out = обмен.getResponseBody()) {
            out.write(байты);
        }
    }
}
