/*
 * Заменитель (stand-in) сервера лицензий (URL_LIC, ReportSynchro.sendMessageToLicServer, команда Reg):
 * принимает POST с JSON {d_name, col_ls, validity_period[, base_id]}, хранит присланное и всегда отказывает:
 * {status: "refused", description: ...}. Слушает только 127.0.0.1.
 * Запуск: java -cp "target/classes:target/lib/*" web.LicenceService ПОРТ
 */
package web;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpServer;

public class LicenceService {
    private final HttpServer server;
    public final List<JSONObject> запросы = new CopyOnWriteArrayList<>();

    public LicenceService(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", обмен -> {
            JSONObject запрос = new JSONObject(new String(обмен.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            запросы.add(запрос);
            byte[] ответ = new JSONObject().put("status", "refused").put("description", "Регистрация отклонена: база \""
                    + запрос.optString("d_name") + "\" (лицевых счетов " + запрос.optString("col_ls") + ", срок "
                    + запрос.optString("validity_period") + ") не зарегистрирована на сервере лицензий")
                    .toString().getBytes(StandardCharsets.UTF_8);
            обмен.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            обмен.sendResponseHeaders(200, ответ.length);
            try (OutputStream out = обмен.getResponseBody()) {
                out.write(ответ);
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        System.out.println("сервер лицензий (заменитель): http://127.0.0.1:" + new LicenceService(Integer.parseInt(args[0])).port() + "/");
    }
}
