package App;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import tool.Date;
import tool.Util;

public class ReportSynchro implements Dialog {
    private static String RegistryExport(HashMap param) throws Exception {
        String addr_reg_node = (String)param.get("addr_reg_node");
        String key = "";
        String Строка = Reestr.экспорт(addr_reg_node, key);
        return "ResultCode = Ok |  XMLText = "+Строка;
    }

    private static String RegistryGet(HashMap param) throws Exception {
        String key = (String)param.get("key");
        String addr_reg_node = (String)param.get("addr_reg_node");
        String valuename = (String)param.get("valuename");
        String Строка = "";
        Строка = Reestr.получитьСтроку(key, addr_reg_node, valuename);
        return "ResultCode = Ok |  valuevariable = "+Строка;
    }

    private static String RegistryImport(HashMap param, Statement Транзакция) throws Exception {
        String XMLText = (String)param.get("XMLText");
        Reestr.импорт(XMLText, Транзакция);
        return "ResultCode = Ok";
    }

    private static String RegistrySet(HashMap param, Statement Транзакция) throws Exception {
        String key = (String)param.get("key");
        String addr_reg_node = (String)param.get("addr_reg_node");
        String valuename = (String)param.get("valuename");
        String value = (String)param.get("value");
        String valuetype = (String)param.get("valuetype");
        Reestr.установить(key, addr_reg_node, valuename, value,  valuetype, Транзакция);
        Reestr.перегрузить();
        return "ResultCode = Ok";
    }

    private static String GetgetServerInfo(HashMap param) throws Exception {
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        String dst = formatter.format(App_2.app.StartDate);
        return "ResultCode = Ok |  StartDate = "+dst;
    }

    // ***Лицевой кабинет, отправка сообщения
    private static String sendMessageLK(HashMap param, Statement Соединение) throws Exception
	{
		try
		{
			// Прочитаем входные параметры процедуры
			String Performer_id = (String)param.get("Performer");
			String Doc_id = (String)param.get("ID");

			// Составим запрос для получения ключа для обращения к сервису
			StringBuilder Запрос = new StringBuilder();
			JSONObject JsonDoc = new JSONObject();

			Запрос.append("SELECT tokenlk FROM d_performer");
			Запрос.append(" WHERE d_performer.id = ?");

            PreparedStatement Команда = Соединение.getConnection().prepareStatement(Запрос.toString());
            Команда.setString(1, Performer_id);
            ResultSet РезультатЗапроса = Команда.executeQuery(); // Выполняем запрос
			// Извлечем данные
			String Performer_token = null;

			if (РезультатЗапроса.next())
			    Performer_token = РезультатЗапроса.getString("tokenlk");// Ключ доступа исполнителя

			if (Performer_token == null)
				throw new Exception("В справочнике исполнителей не указан код доступа к личному кабинету.");

			// Формируем JSon часть
			Запрос = new StringBuilder(); // Сброс
			Запрос.append("SELECT date_b, date_e, descript, messagetext, fl_lk, fl_kvit ");
			Запрос.append("FROM b_message WHERE id = ?");

            Команда = Соединение.getConnection().prepareStatement(Запрос.toString());
            Команда.setString(1, Doc_id);
            РезультатЗапроса = Команда.executeQuery(); // Выполняем запрос
			// Извлечем данные
			if (РезультатЗапроса.next()) {
				JsonDoc.put("version", "1.1");
				JsonDoc.put("id", Doc_id);
				Date l_dt = new Date(РезультатЗапроса.getDate("date_b"));
				JsonDoc.put("dbegin", l_dt.toJson());
				l_dt = new Date(РезультатЗапроса.getDate("date_e"));
				JsonDoc.put("dend", l_dt.toJson());
				JsonDoc.put("descript", РезультатЗапроса.getString("descript"));
				JsonDoc.put("messagetext", РезультатЗапроса.getString("messagetext"));
				JsonDoc.put("fllk", РезультатЗапроса.getString("fl_lk"));
				JsonDoc.put("fl_kvit", РезультатЗапроса.getString("fl_kvit"));	
			}

			// Массив домов в JSON
			JSONArray МассивДомов = new JSONArray();
			JsonDoc.put("homes", МассивДомов);

			// Заполним массив
			Запрос = new StringBuilder(); // Сброс
			Запрос.append("SELECT d_home.fias_guid FROM b_message_det, d_home");
			Запрос.append(" WHERE d_home.id = b_message_det.id_d_home and b_message_det.id_b_message = ?");

            Команда = Соединение.getConnection().prepareStatement(Запрос.toString());
            Команда.setString(1, Doc_id);
            РезультатЗапроса = Команда.executeQuery(); // Выполняем запрос
			while (РезультатЗапроса.next())
				МассивДомов.put(РезультатЗапроса.getString("fias_guid"));// Код ФИАС
			// Инициализация закончена

			// Отправляем пакет на сервер в JSon
            URL url = new URL(getUrlLK() +  "/create_messages/" + Performer_token + "/");
 			HttpURLConnection myUrlCon = (HttpURLConnection)url.openConnection();
			// ETAP1 //
 			String cookie = myUrlCon.getHeaderField( "Set-Cookie" ).split( ";" )[0];
 			String csrftoken = cookie.split( "=" )[1];
 			// ETAP2 //
 			myUrlCon = (HttpURLConnection)url.openConnection();
 			myUrlCon.setDoOutput(true);
			myUrlCon.setRequestMethod("POST");
			myUrlCon.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			myUrlCon.setRequestProperty("X-CSRFToken", csrftoken);
			myUrlCon.setRequestProperty("Cookie", cookie);
 			OutputStream outstream = myUrlCon.getOutputStream();
			OutputStreamWriter output = new OutputStreamWriter(outstream, "UTF-8");
			output.write(JsonDoc.toString());
			output.flush();
			output.close();

			// Получим ответ
			boolean Ok = myUrlCon.getResponseCode() == 200;
			if (!Ok)
				throw new Exception("Код ответа сервера " + myUrlCon.getResponseCode());
			else {
				BufferedReader in = new BufferedReader(new InputStreamReader(myUrlCon.getInputStream(), "UTF-8"));
 				StringBuilder content = new StringBuilder();
				String inputLine;
				while ((inputLine = in.readLine()) != null)
                    content.append(inputLine);
				in.close();
				// Разберем ответ от сервера
				JSONObject JsonResult = new JSONObject(content.toString());
				String Result = JsonResult.getString("ResultCode");
				if (Result.compareTo("Ok") == 0)
					System.out.print(Result);
				return "ResultCode = " + Result+" | "+" MSG = " + JsonResult.getString("MSG");
			}
		} catch (Exception ex) {
			// Что то упало
			return "ResultCode = Err |  MSG = " + ex.getMessage();
		}
	}

    // ***Лицевой кабинет по приборам учета
    private static String UpdateNewIPU(HashMap param, Statement Соединение) throws Exception
    {
        try
        {
            // Прочитаем входные параметры процедуры
            Date Period = new Date((String) param.get("Period"));// Дата - за период
            String Performer_id = (String) param.get("PerformerID");

            // Составим запрос для получения ключа для обращения к сервису
            StringBuilder Запрос = new StringBuilder();
            JSONObject JsonDoc = new JSONObject();

            JsonDoc.put("version", "1.2");
            JsonDoc.put("period",  Period.toJson());
            JSONArray МассивИПУ = new JSONArray();
            JsonDoc.put("ipu", МассивИПУ);

            Запрос.append("SELECT tokenlk FROM d_performer");
            Запрос.append(" WHERE d_performer.id = ?");

            PreparedStatement Команда = Соединение.getConnection().prepareStatement(Запрос.toString());
            Команда.setString(1, Performer_id);
            ResultSet РезультатЗапроса = Команда.executeQuery(); // Выполняем запрос
            // Извлечем данные
            String Performer_token = null;

            if (РезультатЗапроса.next())
                Performer_token = РезультатЗапроса.getString("tokenlk");// Ключ доступа исполнителя

            if (Performer_token == null)
                throw new Exception("В справочнике исполнителей не указан код доступа к личному кабинету.");

            // Заполним массив
            Запрос = new StringBuilder(); // Сброс
            Запрос.append("SELECT b_accounts.num_account, b_device.nom_act, d_service.name, b_device.date_transfer, b_device.date_last_transfer, b_device.meter_fl_beg, b_device.meter_fl_end, b_device.date_prover");
            Запрос.append(" FROM  b_accounts,b_device, d_service");
            Запрос.append(" WHERE b_device.addr_d_service = d_service.id ");
            Запрос.append(" and  b_device.addr_account = b_accounts.id ");
            Запрос.append(" and  b_accounts.del_date is null");
            Запрос.append(" and  b_accounts.id_d_performer = ?");  // Не показываем ПУ, которые обслуживают другие
            Запрос.append(" and b_device.date_register >= " + Period.addMonth(1).toSQL());
            Запрос.append(" and b_device.date_register < " + Period.addMonth(2).toSQL());

            Команда = Соединение.getConnection().prepareStatement(Запрос.toString());
            Команда.setString(1, Performer_id);
            РезультатЗапроса = Команда.executeQuery(); // Выполняем запрос
            while (РезультатЗапроса.next())
            {
                JSONObject ИПУ = new JSONObject();
                МассивИПУ.put(ИПУ);
                ИПУ.put("num_account",РезультатЗапроса.getString("num_account")); // Код лицевого
                ИПУ.put("nom_act",РезультатЗапроса.getString("nom_act")); // Номер ПУ
                ИПУ.put("name",РезультатЗапроса.getString("name")); // Наименование услуги

                java.sql.Date Дата = РезультатЗапроса.getDate("date_last_transfer");
                if (Дата != null)
                    ИПУ.put("date_last_transfer",new Date(Дата).toNormal());// Дата последней передачи
                Дата = РезультатЗапроса.getDate("date_transfer");
                if (Дата != null)
                    ИПУ.put("date_transfer",new Date(Дата).toNormal());// Дата передачи
                Дата = РезультатЗапроса.getDate("date_prover");
                if (Дата != null)
                    ИПУ.put("date_prover",new Date(Дата).toNormal());// Дата проверки

                ИПУ.put("meter_fl_beg",РезультатЗапроса.getString("meter_fl_beg"));// Начальное показание
                ИПУ.put("meter_fl_end",РезультатЗапроса.getString("meter_fl_end"));// Конечное показание
            }
            // Инициализация закончена

            // Отправляем пакет на сервер в JSon
            URL url = new URL(getUrlLK() +  "/update_new_ipu/" + Performer_token + "/");
            HttpURLConnection myUrlCon = (HttpURLConnection)url.openConnection();
            // ETAP1 //
            String cookie = myUrlCon.getHeaderField( "Set-Cookie" ).split( ";" )[0];
            String csrftoken = cookie.split( "=" )[1];
            // ETAP2 //
            myUrlCon = (HttpURLConnection)url.openConnection();
            myUrlCon.setDoOutput(true);
            myUrlCon.setRequestMethod("POST");
            myUrlCon.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            myUrlCon.setRequestProperty("X-CSRFToken", csrftoken);
            myUrlCon.setRequestProperty("Cookie", cookie);
            OutputStream outstream = myUrlCon.getOutputStream();
            OutputStreamWriter output = new OutputStreamWriter(outstream, "UTF-8");
            output.write(JsonDoc.toString());
            output.flush();
            output.close();

            // Получим ответ
            boolean Ok = myUrlCon.getResponseCode() == 200;
            if (!Ok)
                throw new Exception("Код ответа сервера " + myUrlCon.getResponseCode());
            else {
                BufferedReader in = new BufferedReader(new InputStreamReader(myUrlCon.getInputStream(), "UTF-8"));
                StringBuilder content = new StringBuilder();
                String inputLine;
                while ((inputLine = in.readLine()) != null)
                    content.append(inputLine);
                in.close();
                // Разберем ответ от сервера
                JSONObject JsonResult = new JSONObject(content.toString());
                String Result = JsonResult.getString("ResultCode");
                if (Result.compareTo("Ok") == 0)
                    System.out.print(Result);
                return "ResultCode = " + Result+" | "+" MSG = " + JsonResult.getString("MSG");
            }
        } catch (Exception ex) {
            // Что то упало
            return "ResultCode = Err |  MSG = " + ex.getMessage();
        }
    }

    // ***Лицевой кабинет, удаление сообщения
    private static String sendMessageLK_del(HashMap param, Statement Соединение) throws Exception
	{
		try
		{
			// Прочитаем входные параметры процедуры
			String Performer_id = (String)param.get("Performer");
			String Doc_id = (String)param.get("ID");

			// Составим запрос для получения ключа для обращения к сервису
			StringBuilder Запрос = new StringBuilder();
			JSONObject JsonDoc = new JSONObject();

			Запрос.append("SELECT tokenlk FROM d_performer");
			Запрос.append(" WHERE d_performer.id = ?");

            PreparedStatement Команда = Соединение.getConnection().prepareStatement(Запрос.toString());
            Команда.setString(1, Performer_id);
            ResultSet РезультатЗапроса = Команда.executeQuery(); // Выполняем запрос
			// Извлечем данные
			String Performer_token = null;

			if (РезультатЗапроса.next())
			    Performer_token = РезультатЗапроса.getString("tokenlk");// Ключ доступа исполнителя

			if (Performer_token == null)
				throw new Exception("В справочнике исполнителей не указан код доступа к личному кабинету.");

			JsonDoc.put("version", "1.1");
			JsonDoc.put("id", Doc_id);

			// Отправляем пакет на сервер в JSon
            URL url = new URL(getUrlLK() +  "/delete_messages/" + Performer_token + "/");
 			HttpURLConnection myUrlCon = (HttpURLConnection)url.openConnection();
			// ETAP1 //
 			String cookie = myUrlCon.getHeaderField( "Set-Cookie" ).split( ";" )[0];
 			String csrftoken = cookie.split( "=" )[1];
 			// ETAP2 //
 			myUrlCon = (HttpURLConnection)url.openConnection();
 			myUrlCon.setDoOutput(true);
			myUrlCon.setRequestMethod("POST");
			myUrlCon.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			myUrlCon.setRequestProperty("X-CSRFToken", csrftoken);
			myUrlCon.setRequestProperty("Cookie", cookie);
 			OutputStream outstream = myUrlCon.getOutputStream();
			OutputStreamWriter output = new OutputStreamWriter(outstream, "UTF-8");
			output.write(JsonDoc.toString());
			output.flush();
			output.close();

			// Получим ответ
			boolean Ok = myUrlCon.getResponseCode() == 200;
			if (!Ok)
				throw new Exception("Код ответа сервера " + myUrlCon.getResponseCode());
			else {
				BufferedReader in = new BufferedReader(new InputStreamReader(myUrlCon.getInputStream(), "UTF-8"));
 				StringBuilder content = new StringBuilder();
				String inputLine;
				while ((inputLine = in.readLine()) != null)
                    content.append(inputLine);
				in.close();
				// Разберем ответ от сервера
				JSONObject JsonResult = new JSONObject(content.toString());
				String Result = JsonResult.getString("ResultCode");
				if (Result.compareTo("Ok") == 0)
					System.out.print(Result);
				return "ResultCode = " + Result+" | "+" MSG = " + JsonResult.getString("MSG");
			}
		} catch (Exception ex) {
			// Что то упало
			return "ResultCode = Err |  MSG = " + ex.getMessage();
		}
	}

	private static String справкаОСоставеСемьи(HashMap param, Statement Транзакция) throws Exception {
        String Addr_addr_resident = (String) param.get("Give_Resedent");
        String AccountID = (String) param.get("AccountID");
        Date SysDate = new Date((String) param.get("SysDate"));
        Vector Family = new Vector();
        Vector Status = new Vector();
        Vector Sex = new Vector();
        String ФИООтносительный = "";
        int Относительный = 1;

        String Запрос = "SELECT b_fio.f, b_fio.i,b_fio.o, b_fio.sex, b_fio.birthday, b_residents.addr_d_relatives,  b_residents.addr_resident FROM b_fio, b_residents WHERE b_residents.addr_resident = b_fio.id " +
                " and b_residents.addr_account = ?";
        PreparedStatement Команда = Транзакция.getConnection().prepareStatement(Запрос);
        Команда.setString(1, AccountID);
        ResultSet Р = Команда.executeQuery(); // Выполняем запрос
        while (Р.next()) {
            int статус = Р.getInt("addr_d_relatives");
            int Пол = Р.getInt("sex");
            String tmpStr = Р.getString("addr_resident");
            if (tmpStr.equals(Addr_addr_resident)) {
                Date TmpD = new Date(Р.getDate("birthday"));
                String fio = Р.getString("f") + " " + Р.getString("i") + " " + Р.getString("o") + " " + TmpD + " г.р.";
                Относительный = статус;
                ФИООтносительный = fio;
            } else {
                Date TmpD = new Date(Р.getDate("birthday"));
                String fio = Util.StringAlign(Р.getString("f"), 15, "L") + Util.StringAlign(Р.getString("i"), 10, "L") + Util.StringAlign(Р.getString("o"), 15, "L") + Util.StringAlign(TmpD + "", 10, "L") + " г.р.";
                Family.addElement(fio);
                Status.addElement(new Integer(статус));
                Sex.addElement(new Integer(Пол));
            }
        }

        String Адрес = "";
        Запрос = "SELECT d_home.region, d_home.settlement, d_home.street, d_home.name, b_accounts.flat FROM b_accounts, d_home WHERE d_home.id = b_accounts.addr_home " +
                " and  b_accounts.id = ?";
        Команда = Транзакция.getConnection().prepareStatement(Запрос);
        Команда.setString(1, AccountID);
        Р = Команда.executeQuery(); // Выполняем запрос
        if (Р.next()) {
            Адрес = Р.getString("settlement") + ", ул. " + Р.getString("street") + ", д. " + Р.getString("name") + " - " + Р.getString("flat");
        }

        String tmpStr = "\r\n\r\n\r\n\r\n\r\n\r\nС П Р А В К А\r\n\r\n \r\n \r\n ";
        if (Family.size() > 0) {
            tmpStr = tmpStr + "\r\n\tДана в подтверждение того, что " + ФИООтносительный + "\r\nдействительно зарегистрирован(а) по адресу :\r\n" + Адрес + ".\r\nСовместно также зарегистрированы: \r\n ";
            for (int i = 0; i < Family.size(); i++) {
                int статус = ((Integer) Status.elementAt(i)).intValue();
                int Пол = ((Integer) Sex.elementAt(i)).intValue();
                tmpStr = tmpStr + "\r\n\t" + (i + 1) + "." + (String) Family.elementAt(i) + " " + Rel.getStatusStr(статус, Пол, Относительный);
            }
        } else {
            tmpStr = tmpStr + "\r\n\t\tДана в подтверждение того, что по адресу: \r\n\t\t" + Адрес + ", \r\n\t\tникто не зарегистрирован. ";
        }

        String Sum = " нет";
        Запрос = "SELECT paycache.remain  FROM paycache  WHERE paycache.addr_b_accounts = ? and paycache.period = " + SysDate.setDay(1).toSQL();
        Команда = Транзакция.getConnection().prepareStatement(Запрос);
        Команда.setString(1, AccountID);
        Р = Команда.executeQuery(); // Выполняем запрос
        if (Р.next()) {
            Sum = Р.getString("remain");
        }
        tmpStr = tmpStr + "\r\n\r\n\tЗадолженность по квартплате на " + SysDate.setDay(1) + " г.: " + Sum + " руб.";
        return "ResultCode = Ok | Text = "+tmpStr;
    }
}
