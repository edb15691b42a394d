/*
 * Заменитель (stand-in) веб-сервиса личного кабинета жильцов (ЛК, https://cabinet.portal.example, тестовый
 * http://cabinet-test.portal.example), с которым работают Report.exportLK и команды ReportSynchro
 * GetUPUMeter, GetGUIDS, UpdateNewIPU, sendMessageLK, deleteMessageLK.
 * Хранит по каждому ключу доступа исполнителя (кабинету) то, что ему прислали: платежные документы (ПД) по периодам,
 * объявления, приборы учета, показания жильцов и идентификаторы ГИС ЖКХ, которые он присваивает размещенным ПД,
 * помещениям, лицевым счетам и приборам; отвечает по тому, что хранит.
 * Команды: createPD, deletePD, update_new_ipu, create_messages, delete_messages, get_guids (POST),
 * get_ipu_meter_with_gisid/{ключ}/{yyyy-MM-dd}/ (GET); send_meter (POST) - показание, которое вносит жилец в кабинете.
 * Запуск: java -cp "target/classes:target/lib/*" web.LkService ПОРТ КЛЮЧ...
 */
package web;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LkService extends CsrfJsonService {
    private static final Set<String> КОМАНДЫ = Set.of("createPD", "deletePD", "update_new_ipu", "create_messages",
            "delete_messages", "get_guids", "get_ipu_meter_with_gisid", "send_meter");

    public static class Кабинет {
        public final Map<String, JSONObject> документы = new ConcurrentHashMap<>();   // "период|nls" -> ПД как прислан
        public final Map<String, JSONObject> объявления = new ConcurrentHashMap<>();  // id -> объявление
        public final Map<String, JSONObject> приборы = new ConcurrentHashMap<>();     // "nls|номер ПУ" -> прибор
        public final List<JSONObject> показания = new CopyOnWriteArrayList<>();       // показания жильцов
        public final Map<String, String> гис = new ConcurrentHashMap<>();             // "вид:ключ" -> ид. ГИС ЖКХ

        String гисИд(String ключ, String данный) {
            if (данный != null && !данный.isEmpty()) гис.put(ключ, данный);
            return гис.computeIfAbsent(ключ, к -> String.format("%s-%06d", к.substring(0, к.indexOf(':')), гис.size() + 1));
        }
    }

    public final Map<String, Кабинет> кабинеты = new ConcurrentHashMap<>();

    public LkService(int port, String... ключи) throws Exception {
        super(port);
        for (String ключ : ключи) кабинеты.put(ключ, new Кабинет());
    }

    public static void main(String[] args) throws Exception {
        LkService лк = new LkService(Integer.parseInt(args[0]), java.util.Arrays.copyOfRange(args, 1, args.length));
        System.out.println("ЛК (заменитель): http://127.0.0.1:" + лк.port() + " ключи " + лк.кабинеты.keySet());
    }

    boolean естьКлюч(String ключ) {
        return кабинеты.containsKey(ключ);
    }

    boolean естьКоманда(String команда) {
        return КОМАНДЫ.contains(команда);
    }

    JSONObject get(String команда, String ключ, String[] путь) {
        if (!команда.equals("get_ipu_meter_with_gisid")) return null;
        String месяц = путь[3].substring(0, 7);
        JSONArray список = new JSONArray();
        for (JSONObject п : кабинеты.get(ключ).показания)
            if (п.getString("datatransferlk").startsWith(месяц)) список.put(п);
        return new JSONObject().put("status", "ok").put("list", список);
    }

    JSONObject post(String команда, String ключ, JSONObject запрос) {
        Кабинет к = кабинеты.get(ключ);
        switch (команда) {
            case "createPD": return разместитьПД(к, запрос);
            case "deletePD": return отозватьПД(к, запрос);
            case "update_new_ipu": {
                JSONArray ипу = запрос.getJSONArray("ipu");
                int новых = 0;
                for (int i = 0; i < ипу.length(); i++) {
                    JSONObject п = ипу.getJSONObject(i);
                    if (к.приборы.put(п.getString("num_account") + "|" + п.getString("nom_act"), п) == null) новых++;
                }
                return ответ("Ok", "Принято приборов учета: " + ипу.length() + " (новых: " + новых + ")");
            }
            case "create_messages": {
                String id = запрос.getString("id");
                boolean было = к.объявления.put(id, запрос) != null;
                return ответ("Ok", "Объявление " + id + (было ? " обновлено" : " размещено") + ", домов: " + запрос.getJSONArray("homes").length());
            }
            case "delete_messages": {
                String id = запрос.getString("id");
                if (к.объявления.remove(id) == null) return ответ("Err", "Объявление " + id + " не найдено");
                return ответ("Ok", "Объявление " + id + " удалено");
            }
            case "get_guids": return идентификаторы(к, запрос);
            default: { // send_meter: жилец вносит показание прибора, известного кабинету
                JSONObject прибор = к.приборы.get(запрос.getString("nls") + "|" + запрос.getString("nomact"));
                if (прибор == null) return new JSONObject().put("status", "error").put("description", "Прибор учета не найден");
                String месяц = запрос.getString("date").substring(0, 7);
                к.показания.removeIf(п -> п.getString("nls").equals(запрос.getString("nls"))
                        && п.getString("nomact").equals(запрос.getString("nomact")) && п.getString("datatransferlk").startsWith(месяц));
                к.показания.add(new JSONObject().put("name", прибор.getString("name")).put("nls", запрос.getString("nls"))
                        .put("nomact", запрос.getString("nomact")).put("datatransferlk", запрос.getString("date"))
                        .put("meterflend", прибор.getString("meter_fl_end")).put("metersend", запрос.getString("meter")));
                return new JSONObject().put("status", "ok");
            }
        }
    }

    // ПД пакета: документ без кода ФИАС дома не размещается (проблема в ErrorsLog); размещенному, если дом
    // не исключен из ГИС ЖКХ (not_load_to_gis), присваиваются ид. ГИС документа, помещения, лицевого счета и приборов
    private JSONObject разместитьПД(Кабинет к, JSONObject запрос) {
        String период = запрос.getString("Period");
        JSONArray пд = запрос.getJSONArray("PD");
        int размещено = 0, проблем = 0;
        StringBuilder журнал = new StringBuilder();
        for (int i = 0; i < пд.length(); i++) {
            JSONObject д = пд.getJSONObject(i);
            String nls = д.getString("nls");
            if (д.optString("fias").isEmpty()) {
                проблем++;
                журнал.append(nls).append(": не указан код ФИАС дома, ПД не размещен\r\n");
                continue;
            }
            к.документы.put(период + "|" + nls, д);
            JSONArray ипу = д.getJSONArray("ipu");
            for (int j = 0; j < ипу.length(); j++)
                к.приборы.put(nls + "|" + ипу.getJSONObject(j).getString("nom_act"), ипу.getJSONObject(j));
            if (!д.getBoolean("not_load_to_gis")) {
                JSONObject пом = д.getJSONObject("apartment");
                к.гисИд("помещение:" + д.getString("fias") + "|" + пом.getString("premises_num") + "|" + пом.optString("room_number"),
                        пом.optString("unique_number_in_gis"));
                к.гисИд("лс:" + nls, д.optString("gis_id_usluga"));
                if (д.has("token_pd_from_ufr")) к.гисИд("пд:" + д.getString("token_pd_from_ufr"), д.optString("gis_id_pd"));
                for (int j = 0; j < ипу.length(); j++) к.гисИд("пу:" + ипу.getJSONObject(j).getString("device_id_ufr"), null);
            }
            размещено++;
        }
        return ответ("Ok", "Пакет " + запрос.getString("Number_packege") + ": размещено " + размещено + ", проблем " + проблем)
                .put("Allocated", "" + размещено).put("Revoked", "0").put("Problems", "" + проблем).put("ErrorsLog", журнал.toString());
    }

    // отзыв ПД периода: по списку PDS или все
    private JSONObject отозватьПД(Кабинет к, JSONObject запрос) {
        String период = запрос.getString("Period");
        int отозвано = 0, проблем = 0;
        StringBuilder журнал = new StringBuilder();
        JSONArray список = запрос.optJSONArray("PDS");
        if (список == null) {
            for (String ключ : к.документы.keySet())
                if (ключ.startsWith(период + "|") && к.документы.remove(ключ) != null) отозвано++;
        } else {
            for (int i = 0; i < список.length(); i++) {
                if (к.документы.remove(период + "|" + список.getString(i)) != null) отозвано++;
                else {
                    проблем++;
                    журнал.append(список.getString(i)).append(": ПД за ").append(период).append(" не найден\r\n");
                }
            }
        }
        return ответ("Ok", "Отозвано " + отозвано).put("Allocated", "0").put("Revoked", "" + отозвано)
                .put("Problems", "" + проблем).put("ErrorsLog", журнал.toString());
    }

    // идентификаторы ГИС ЖКХ по ПД периода
    private JSONObject идентификаторы(Кабинет к, JSONObject запрос) {
        String период = запрос.getString("period");
        JSONArray помещения = new JSONArray(), счета = new JSONArray(), приборы = new JSONArray(), документы = new JSONArray();
        for (Map.Entry<String, JSONObject> з : к.документы.entrySet()) {
            if (!з.getKey().startsWith(период + "|")) continue;
            JSONObject д = з.getValue();
            String nls = д.getString("nls");
            if (д.has("token_pd_from_ufr")) {
                String ид = к.гис.get("пд:" + д.getString("token_pd_from_ufr"));
                документы.put(new JSONObject().put("token_pd_in_ufr", д.getString("token_pd_from_ufr")).put("nls", nls)
                        .put("unique_number_in_gis", ид == null ? JSONObject.NULL : ид));
            }
            if (д.getBoolean("not_load_to_gis")) continue;
            JSONObject пом = д.getJSONObject("apartment");
            JSONObject п = new JSONObject().put("fias", д.getString("fias")).put("premises_num", пом.getString("premises_num"))
                    .put("type", пом.getString("type_p")).put("unique_number_in_gis", к.гис.get("помещение:" + д.getString("fias") + "|"
                            + пом.getString("premises_num") + "|" + пом.optString("room_number")));
            if (пом.has("room_number")) п.put("room_number", пом.getString("room_number"));
            помещения.put(п);
            счета.put(new JSONObject().put("nls", nls).put("unique_number_in_gis", к.гис.get("лс:" + nls)));
            JSONArray ипу = д.getJSONArray("ipu");
            for (int j = 0; j < ипу.length(); j++) {
                String id = ипу.getJSONObject(j).getString("device_id_ufr");
                приборы.put(new JSONObject().put("device_id_in_ufr", id).put("unique_number_in_gis", к.гис.get("пу:" + id)));
            }
        }
        JSONObject ответ = new JSONObject().put("status", "ok").put("pds", документы);
        if (запрос.getBoolean("apartments_flag")) ответ.put("apartments", помещения);
        if (запрос.getBoolean("accounts_flag")) ответ.put("accounts", счета);
        if (запрос.getBoolean("devices_flag")) ответ.put("devices", приборы);
        return ответ;
    }

    private static JSONObject ответ(String код, String сообщение) {
        return new JSONObject().put("ResultCode", код).put("MSG", сообщение);
    }
}
