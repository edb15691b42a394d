package App;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Statement;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import tool.Date;
import tool.Util;

public class ReportSynchro implements Dialog {

    private static String GetUPUMeter(HashMap param, Statement Соединение)  throws Exception {
        try {
            Date Period = new Date((String) param.get("Period"));
            String Performer_token = (String) param.get("Performer");
            String id_d_rkz = (String) param.get("ID_d_rkz");
            String ur_str = getUrlLK()+"/get_ipu_meter_with_gisid/" + Performer_token + "/" + Period.toNormal() + "/";
            URL url = new URL(ur_str);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.setRequestProperty("Content-Type", "text/html;charset=utf8");
            con.setConnectTimeout(15000);
            con.setReadTimeout(30000);
            StringBuilder content = new StringBuilder();
            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
            String inputLine;
            while ((inputLine = in.readLine()) != null) {
                content.append(inputLine);
            }
            JSONObject JsonDoc = new JSONObject(content.toString());
            if (JsonDoc.getString("status").compareTo("ok") != 0) {
                String Ret = JsonDoc.getString("description");
                throw new Exception(Ret);
            }
            JSONArray ИПУ = JsonDoc.getJSONArray("list");
            if (ИПУ.length() == 0) {
                return "ResultCode = Ok |  PACK_ID = 0 |  MSG = Нет переданных показаний.";
            }
            String arm_source = "2";
            String status = "1";
            App_2.app.begin_transaction(Соединение);
            StringBuilder Запрос = new StringBuilder();
            Запрос.append("DELETE b_device_meter FROM b_device_meter, b_device_meter_pack");
            Запрос.append(" WHERE b_device_meter_pack.id = b_device_meter.id_b_device_meter_pack "
                    + "and b_device_meter_pack.id_d_rkz = "+ id_d_rkz 
                    + " and b_device_meter_pack.status = " + status);
            Соединение.executeUpdate(Запрос.toString());
            Запрос = new StringBuilder();
            Запрос.append("DELETE FROM b_device_meter_pack WHERE id_d_rkz = "
                    + id_d_rkz+ " and status = " + status);
            Соединение.executeUpdate(Запрос.toString());
            UUID uuid = UUID.randomUUID();
            String randomUUIDString = uuid.toString();
            Date Dt = Date.getToday();

            Запрос = new StringBuilder();
            Запрос.append("INSERT INTO b_device_meter_pack (date_reg, status, num, id_d_rkz");
            Запрос.append(") VALUES (" + Dt.toSQL()+ "," + status + ",'" + randomUUIDString + "'," + id_d_rkz + ")");
            Соединение.executeUpdate(Запрос.toString());
            String b_device_meter_pack_id = "" + App_2.getLastID(Соединение);
            App_2.app.commit_transaction(Соединение);
            int cr = 0;
            for (int i = 0; i < ИПУ.length(); i++) {
                JSONObject Строка = ИПУ.getJSONObject(i);
                String note = Строка.getString("name");
                String status_rec = "1";// успешно загружен
                Запрос = new StringBuilder();
                Device прибор = Device.load_for_GetUPUMeter(Строка.getString("nls"), Строка.getString("nomact"), Соединение);
                if (прибор == null) {
                    status_rec = "-1";
                    note = "ИПУ не найден по номеру л.сч. и серийному номеру.";
                } else {
                    Dt = new Date(Строка.getString("datatransferlk"), "yyyy-MM-dd");
                    if (!(прибор.date_transfer.equals(Date.getMinDate()))) {
                        status_rec = "-1";
                        note = "Показания ИПУ уже переданы.(" + прибор.date_transfer.toString() + ": " + прибор.meter_fl_end+")";
                    }
                    BigDecimal tmpBD = new BigDecimal(Строка.getString("meterflend"));
                    if (прибор.meter_fl_beg.compareTo(tmpBD) != 0) {
                        status_rec = "-1";
                        note = "Предыдущие показания не совпадают. б.д.: " + прибор.meter_fl_beg+" л.к: "+tmpBD;
                    }
                    if (!((Period.addMonth(-1)).equals(прибор.date_last_calc))) {
                        status_rec = "-1";
                        note ="Последний расчет. бд: "+прибор.date_last_calc.toReport(1)+" данные л.к.: "+Period.toReport(1);
                    }
                    tmpBD = new BigDecimal(Строка.getString("metersend"));
                    прибор.d_expense=(tmpBD.subtract(прибор.meter_fl_beg))
                    .multiply(прибор.krec)
                    .setScale(4,BigDecimal.ROUND_HALF_UP);
                }
                Запрос = new StringBuilder();
                Запрос.append("INSERT INTO b_device_meter ("
                        + "b_device_id, date_reg, meter_start, meter, exp, "
                        + "arm_source, status, nls, num, id_b_device_meter_pack, note"
                        + " ) ");
                Запрос.append(" VALUES ");
                if (прибор != null) {
                    Запрос.append(" (" + прибор.id);
                } else {
                    Запрос.append(" ( null");
                }
                // текстовые значения экранируются для SQL-литералов
                Запрос.append(", '" + Строка.getString("datatransferlk").replace("\\", "\\\\").replace("'", "''") + "'");
                Запрос.append(", " + new BigDecimal(Строка.getString("meterflend")));
                Запрос.append(", " + new BigDecimal(Строка.getString("metersend")));
                if (прибор != null) {
                    Запрос.append(", " + прибор.d_expense);
                } else {
                    Запрос.append(", null");
                }
                Запрос.append(", " + arm_source);
                Запрос.append(", " + status_rec);
                Запрос.append(" ,'" + Строка.getString("nls").replace("\\", "\\\\").replace("'", "''") + "'");
                Запрос.append(" ,'" + Строка.getString("nomact").replace("\\", "\\\\").replace("'", "''") + "'");
                Запрос.append(", " + b_device_meter_pack_id);
                Запрос.append(" ,'" + note.replace("\\", "\\\\").replace("'", "''") + "')");
                App_2.app.begin_transaction(Соединение);
                Соединение.executeUpdate(Запрос.toString());
                App_2.app.commit_transaction(Соединение);
                cr++;
            }
            return "ResultCode = Ok |  PACK_ID = " + b_device_meter_pack_id +" | "
                    + " MSG = Принято показаний " + cr + ".";
        } catch (Exception ex) {
            App_2.app.rollback_transaction(Соединение);
            return "ResultCode = Err |  MSG = " + ex.getMessage();
        }

    }
    
    private static JSONObject lksend_post(String url_text, JSONObject param) throws Exception {
        
        StringBuilder content;
        URL url =  new URL(url_text);
        HttpURLConnection myUrlCon = (HttpURLConnection) url.openConnection();
        int resCode = myUrlCon.getResponseCode();
        if (resCode == 502) {
            throw new Exception("["+getUrlLK()+"]: Сервер недоступен");
        }
        if (resCode == 400) {
            throw new Exception("Ответ сервиса ["+getUrlLK()+"]: Bad request");
        }
        if (resCode == 404) {
            throw new Exception("Не верный ключ доступа. укажите ключ в справочнике Исполнителей");
        }
        
        String cookie = myUrlCon.getHeaderField("Set-Cookie");
        if (cookie == null) {
            throw new Exception("Сервис не доступен. ["+getUrlLK()+"]");
        }
        cookie = cookie.split(";")[0];
        String csrftoken = cookie.split("=")[1];
        try {
            myUrlCon = (HttpURLConnection) url.openConnection();
            myUrlCon.setDoOutput(true);
            myUrlCon.setRequestMethod("POST");
            myUrlCon.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            myUrlCon.setRequestProperty("X-CSRFToken", csrftoken);
            myUrlCon.setRequestProperty("Cookie", cookie);
            myUrlCon.setConnectTimeout(300000);
            myUrlCon.setReadTimeout(300000);            
            OutputStream outstream = myUrlCon.getOutputStream(); 
            OutputStreamWriter output = new OutputStreamWriter(outstream, "UTF-8");
            output.write(param.toString());
            output.flush();
            output.close();
            
            int responseCode = myUrlCon.getResponseCode();
            if (responseCode != 200) {
                throw new Exception("Код ответа сервера " + responseCode +". " + myUrlCon.getResponseMessage());
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(myUrlCon.getInputStream(), "UTF-8"));
            String inputLine;
            content = new StringBuilder();
            while ((inputLine = in.readLine()) != null) {
                content.append(inputLine);
            }
            in.close();
        } catch (Exception ex3) {
            throw new Exception("Ошибка при передаче данных на сервер Пример, или не верно указан код доступа в справочнике исполнитель.  " + ex3.getMessage());
        }
        JSONObject JsonDoc = new JSONObject(content.toString());
        return JsonDoc;
    }

    private static String GetGUIDS(HashMap param, Statement Соединение)  throws Exception {
        StringBuilder Problems=new StringBuilder();
        try {
            Date Period = new Date((String) param.get("period"));
            String Performer_token = (String) param.get("performer");
            Boolean apartments_flag=Boolean.valueOf((String)param.get("apartments_flag"));
            Boolean accounts_flag=Boolean.valueOf((String)param.get("accounts_flag"));
            Boolean devices_flag=Boolean.valueOf((String)param.get("devices_flag"));
                     
            String ur_str = getUrlLK()+"/get_guids/" + Performer_token + "/";
            JSONObject J_arg = new JSONObject();
            J_arg.put("period", Period.toNormal());
            J_arg.put("apartments_flag",apartments_flag);
            J_arg.put("accounts_flag",accounts_flag);
            J_arg.put("devices_flag",devices_flag);
            JSONObject JsonDoc=lksend_post(ur_str,J_arg);
            if (JsonDoc.getString("status").compareTo("ok") != 0) {
                String Ret = JsonDoc.getString("description");
                throw new Exception(Ret);
            }
            String MSG = "Обновлено ";
            
            int cr=0;
            if (apartments_flag) { // помещения
                JSONArray Массив = JsonDoc.getJSONArray("apartments");
                for (int i = 0; i < Массив.length(); i++) {
                    JSONObject Строка = Массив.getJSONObject(i);
                    String fias = Строка.getString("fias");
                    String premises_num = Строка.getString("premises_num");
                    String room_number="";
                    if ((Строка.has("room_number")) && (!Строка.isNull("room_number"))) 
                        room_number=Строка.getString("room_number");
                    String tip_p= Строка.getString("type");
                    if (tip_p.compareTo("Жилое")==0) tip_p="1"; 
                    else tip_p="2";
                    String unique_number_in_gis = Строка.getString("unique_number_in_gis");
                    StringBuilder Запрос = new StringBuilder();
                    Запрос.append("UPDATE d_flat, d_home");
                    Запрос.append(" SET d_flat.gis_id = '" + unique_number_in_gis.replace("\\", "\\\\").replace("'", "''")+"'");
                    Запрос.append(" WHERE d_home.id = d_flat.addr_home and d_home.fias_guid = '" + fias.replace("\\", "\\\\").replace("'", "''")+"'");
                    Запрос.append(" and d_flat.flat = '" + premises_num.replace("\\", "\\\\").replace("'", "''")+"'");
                    Запрос.append(" and d_flat.room = '" + room_number.replace("\\", "\\\\").replace("'", "''")+"'");
                    Запрос.append(" and d_flat.tip_p = " + tip_p);    
                    App_2.app.begin_transaction(Соединение);
                    cr+=Соединение.executeUpdate(Запрос.toString());
                    App_2.app.commit_transaction(Соединение);
                }
                MSG+=" помещений: "+cr;
            }
            
            if (accounts_flag) { // лицевые счета
                JSONArray Массив = JsonDoc.getJSONArray("accounts");
                cr=0;
                for (int i = 0; i < Массив.length(); i++) {
                    JSONObject Строка = Массив.getJSONObject(i);
                    String nls = Строка.getString("nls");
                    String unique_number_in_gis = Строка.getString("unique_number_in_gis");
                    StringBuilder Запрос = new StringBuilder();
                    Запрос.append("UPDATE b_accounts");
                    Запрос.append(" SET b_accounts.els = '" + unique_number_in_gis.replace("\\", "\\\\").replace("'", "''")+"'");
                    Запрос.append(" WHERE b_accounts.num_account = '" + nls.replace("\\", "\\\\").replace("'", "''")+"'");
                    App_2.app.begin_transaction(Соединение);
                    cr+=Соединение.executeUpdate(Запрос.toString());
                    App_2.app.commit_transaction(Соединение);
                }
                MSG+=" лицевых счетов: "+cr;
            }                            
            
            if (devices_flag) { // ИПУ
                JSONArray Массив = JsonDoc.getJSONArray("devices");
                cr=0;
                for (int i = 0; i < Массив.length(); i++) {
                    JSONObject Строка = Массив.getJSONObject(i);
                    String device_id_in_ufr = Строка.getString("device_id_in_ufr");
                    String unique_number_in_gis = Строка.getString("unique_number_in_gis");
                    StringBuilder Запрос = new StringBuilder();
                    Запрос.append("UPDATE b_device");
                    Запрос.append(" SET b_device.g_ipu_num = '" + unique_number_in_gis.replace("\\", "\\\\").replace("'", "''")+"'");
                    Запрос.append(" WHERE b_device.id = "+ new BigDecimal(device_id_in_ufr));    
                    App_2.app.begin_transaction(Соединение);
                    cr+=Соединение.executeUpdate(Запрос.toString());
                    App_2.app.commit_transaction(Соединение);
                }
                MSG+=" приборов учета: "+cr;
            }
                        
            JSONArray Массив = JsonDoc.getJSONArray("pds");// платежные документы
            cr=0;
            int count_problem=0;
            int Показать_проблем=100;
            Problems.append("ПРОТОКОЛ ИМПОРТА ИДЕНТИФИКАТОРОВ. от "+Date.getToday()+" г. \r\n");
            for (int i = 0; i < Массив.length(); i++) {
                JSONObject Строка = Массив.getJSONObject(i);
                String token_pd_in_ufr = Строка.getString("token_pd_in_ufr");
                if (Строка.isNull("unique_number_in_gis")) {
                    count_problem++;
                    if (count_problem<=Показать_проблем)
                        Problems.append(Util.StringAlign((count_problem)+".",6,"R")+"  "+Строка.getString("nls")+" ПД еще не размещен в ГИС ЖКХ"+token_pd_in_ufr+"\r\n");
                    continue;
                }
                String unique_number_in_gis =  Строка.getString("unique_number_in_gis");
                StringBuilder Запрос = new StringBuilder();
                Запрос.append("UPDATE b_accounts_rep");
                Запрос.append(" SET b_accounts_rep.gis_idpd = '" + unique_number_in_gis.replace("\\", "\\\\").replace("'", "''")+"'");
                Запрос.append(" WHERE b_accounts_rep.doc_uuid = '"+token_pd_in_ufr.replace("\\", "\\\\").replace("'", "''")+"'");  
                App_2.app.begin_transaction(Соединение);
                int rows_affected=Соединение.executeUpdate(Запрос.toString());
                App_2.app.commit_transaction(Соединение);
                if (rows_affected>0) {
                    cr+=rows_affected;
                } else {
                    count_problem++;
                    if (count_problem<=Показать_проблем)
                        Problems.append(Util.StringAlign((count_problem)+".",6,"R")+
                        "  "+Строка.getString("nls")+": ПД не найден по идентификатору, или расчет был удален. ["+token_pd_in_ufr+"]\r\n");                        
                }
            }
           
            if (count_problem > Показать_проблем) Problems.append("Указаны первые "+Показать_проблем+" проблем...");
            
           
            MSG+=" платежных документов: всего - "+Массив.length()+ " обновлено - "+cr+ " проблем - "+count_problem+".";
            
            return "ResultCode = Ok |  MSG = " + MSG+" | "+
                    " Problems = " + Problems.toString();
        } catch (Exception ex) {
            App_2.app.rollback_transaction(Соединение);
            return "ResultCode = Err |  MSG = " + ex.getMessage();
        }
    }  
    
    protected static String getUrlLK()  throws Exception {        
        String ls_val = Reestr.получитьСтроку("UFR Квартплата\\Настройки администратора\\Глобальные преременные",
                "","Использовать тестовую среду для личного кабинета");
        String ls_url;
        if (ls_val.equals("Нет")) ls_url = "https://cabinet.portal.example";
        else {ls_url = "http://cabinet-test.portal.example";
        ls_url = "http://192.168.1.41:8007";
        } 
        return ls_url;
    }

}
