/*
 * Заменитель (stand-in) веб-сервиса rf11.ru ("Реформа", https://rf11.ru, тестовый http://test.rf11.ru), с которым работают
 * команды ReportSynchro rfSetIPUMeter, rfGetIPUMeter, rfChangepassword (через tool.Util.send_Rezonans).
 * По каждому ключу доступа управляющей организации (d_rkz.code_log) хранит код-пароль (каждый обмен меняет его на новый),
 * период передачи показаний, приборы учета, присланные set_ipu_meter, и показания, которые передали жильцы (флаг передачи).
 * Команды (POST): set_ipu_meter, get_ipu_meter, change_password (режимы set_transfer_date, unckeck_f_transfer);
 * send_meter - показание, которое передает жилец.
 * Запуск: java -cp "target/classes:target/lib/*" web.Rf11Service ПОРТ КЛЮЧ=ПАРОЛЬ...
 */
package web;

import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Rf11Service extends CsrfJsonService {
    private static final Set<String> КОМАНДЫ = Set.of("set_ipu_meter", "get_ipu_meter", "change_password", "send_meter");

    public static class Организация {
        public volatile String пароль;
        public volatile String db, de;                                            // период передачи показаний
        public final Map<String, JSONObject> приборы = new ConcurrentHashMap<>(); // "num_account|num_device" -> прибор

        Организация(String пароль) {
            this.пароль = пароль;
        }
    }

    public final Map<String, Организация> организации = new ConcurrentHashMap<>();

    public Rf11Service(int port, String... ключиСПаролями) throws Exception {
        super(port);
        for (String к : ключиСПаролями) {
            String[] части = к.split("=", 2);
            организации.put(части[0], new Организация(части.length > 1 ? части[1] : null));
        }
    }

    public static void main(String[] args) throws Exception {
        Rf11Service rf = new Rf11Service(Integer.parseInt(args[0]), java.util.Arrays.copyOfRange(args, 1, args.length));
        System.out.println("rf11 (заменитель): http://127.0.0.1:" + rf.port() + " ключи " + rf.организации.keySet());
    }

    boolean естьКлюч(String ключ) {
        return организации.containsKey(ключ);
    }

    boolean естьКоманда(String команда) {
        return КОМАНДЫ.contains(команда);
    }

    JSONObject get(String команда, String ключ, String[] путь) {
        return null;
    }

    JSONObject post(String команда, String ключ, JSONObject запрос) {
        Организация о = организации.get(ключ);
        if (команда.equals("send_meter")) { // жилец передает показание прибора
            JSONObject прибор = о.приборы.get(запрос.getString("num_account") + "|" + запрос.getString("num_device"));
            if (прибор == null) return new JSONObject().put("status", "Прибор учета не найден");
            прибор.put("curent_meter", запрос.getString("curent_meter")).put("curent_date", запрос.getString("curent_date"))
                    .put("f_transfer", true);
            return new JSONObject().put("status", "ok");
        }
        String пароль = команда.equals("change_password") ? (запрос.isNull("current_pas") ? null : запрос.getString("current_pas"))
                : запрос.optString("code_pas", null);
        if (!Objects.equals(пароль, о.пароль)) {
            String отказ = "Неверный код доступа";
            return new JSONObject().put("status", отказ).put("text", отказ).put("count_created_ipu", 0).put("count_errors", 0)
                    .put("errors", new JSONArray());
        }
        switch (команда) {
            case "set_ipu_meter": {
                JSONArray ипу = запрос.getJSONArray("ipu"), ошибки = new JSONArray();
                int принято = 0;
                for (int i = 0; i < ипу.length(); i++) {
                    JSONObject п = ипу.getJSONObject(i);
                    if (п.optString("num_device").isEmpty()) {
                        ошибки.put(п.getString("num_account") + ": не указан номер прибора учета");
                        continue;
                    }
                    о.приборы.put(п.getString("num_account") + "|" + п.getString("num_device"), п);
                    принято++;
                }
                return new JSONObject().put("status", "ok").put("count_created_ipu", принято).put("count_errors", ошибки.length())
                        .put("errors", ошибки);
            }
            case "get_ipu_meter": {
                JSONArray переданные = new JSONArray();
                for (JSONObject п : о.приборы.values())
                    if (п.optBoolean("f_transfer"))
                        переданные.put(new JSONObject().put("num_account", п.getString("num_account")).put("num_device", п.getString("num_device"))
                                .put("last_meter", п.getString("last_meter")).put("curent_meter", п.getString("curent_meter"))
                                .put("curent_date", п.getString("curent_date")));
                return new JSONObject().put("status", "ok").put("text", "Передано показаний: " + переданные.length()).put("ipu", переданные);
            }
            default: { // change_password
                о.пароль = запрос.getString("new_pas");
                if (запрос.optString("mode").equals("set_transfer_date")) {
                    о.db = запрос.optString("db", null);
                    о.de = запрос.optString("de", null);
                }
                if (запрос.optString("mode").equals("unckeck_f_transfer"))
                    for (JSONObject п : о.приборы.values()) п.remove("f_transfer");
                return new JSONObject().put("status", "ok");
            }
        }
    }
}
