package App;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import tool.Date;
import tool.Util;

public class ReportSynchro implements Dialog {
	/***************************************************************************************************************
	 * rfgetUrl() -определяет URL для работы Реформа
	 * rfSetIPUMeter(param, Соединение) - запрос на установку ИПУ, включая смену код пароль
	 * rfGetIPUMeter(param, Соединение) - запрос на получение показаний ИПУ УК, включая смену код пароль, передачу показаний, 
	 * снятие флага передачи
	 * rfChangepassword(param, Соединение) - смена код пароль и установка флага передачи
	 ***************************************************************************************************************
	 */
	static private String URL_LIC = "https://lk.licensing.example/license_statistic/LICENSE_TOKEN/"; //ссылка на демон лицензий
	
	private static String rfgetUrl() throws Exception{
		String ls_url ;
		String ls_val = Reestr.получитьСтроку("UFR Квартплата\\Настройки администратора\\Глобальные преременные", "", "Использовать тестовую среду для сервиса rf11.ru");
		if (ls_val.equals("Нет")) {
			ls_url = "https://rf11.ru";
		} else {
			ls_url = "http://test.rf11.ru";
		}
		return ls_url;
	}

	 /*передача приборов учета управляющей компании в Реформу*/
	private static String rfSetIPUMeter(HashMap param, Statement Соединение) throws Exception {
	 try {
		 String Performer_token=(String)param.get("Performer"); 
		 String id_d_rkz=(String)param.get("ID_d_rkz"); 
		 String arg_code_pass=(String)param.get("code_pass"); 
		 //трансформируем список приборов в JSON массив и отпраляем в Реформу
		 
	    JSONObject JsonDoc = new JSONObject();
	    JsonDoc.put("code_pas", arg_code_pass);
	    JSONArray МассивИПУ = new JSONArray();
	    JsonDoc.put("ipu", МассивИПУ);
	    //Создаем строку с запросом списка приборов
        StringBuilder   Запрос1 = new StringBuilder();
        Запрос1.append("SELECT b_accounts.num_account, b_device.d_name, b_device.nom_act, b_device.date_last_transfer, b_device.meter_fl_beg, d_service.brief_name, b_device.date_transfer, b_device.meter_fl_end, b_device.date_prover, d_service.check_ipu_end ");
        Запрос1.append("FROM b_device ");
        Запрос1.append("JOIN b_accounts ON b_accounts.id = b_device.addr_account ");
        Запрос1.append("JOIN d_home ON d_home.id = b_accounts.addr_home ");
        Запрос1.append("JOIN d_tsg ON d_tsg.id = d_home.addr_tsj ");
        Запрос1.append("JOIN d_service ON d_service.id = b_device.addr_d_service ");
        //если прибор снят с учета (date_unregister - не null) не добавляем в ответ прибор.
        Запрос1.append("WHERE b_device.date_unregister is null and b_accounts.del_date is null and d_tsg.addr_rkz = " + id_d_rkz);
        Запрос1.append(" and b_device.addr_d_service not in (SELECT id_d_service FROM l_rf11 WHERE id_d_rkz = ").append(id_d_rkz).append(")");
        int li_count=0;
        ResultSet РезультатЗапроса = Соединение.executeQuery(Запрос1.toString());
        while (РезультатЗапроса.next()) {
            JSONObject ИПУ = new JSONObject();
            ИПУ.put("num_account", РезультатЗапроса.getString("num_account"));
            ИПУ.put("d_name", РезультатЗапроса.getString("d_name"));
            ИПУ.put("num_device", РезультатЗапроса.getString("nom_act"));
            ИПУ.put("info_device", "");
            java.sql.Date Дата = РезультатЗапроса.getDate("date_last_transfer");
            if (Дата != null ) ИПУ.put("last_date", new tool.Date(Дата).toNormal());
            ИПУ.put("last_meter", РезультатЗапроса.getString("meter_fl_beg"));
            ИПУ.put("serv_name", РезультатЗапроса.getString("brief_name"));
            Дата = РезультатЗапроса.getDate("date_transfer");
            if (Дата != null ) ИПУ.put("curent_date", new tool.Date(Дата).toNormal());
            ИПУ.put("curent_meter", РезультатЗапроса.getString("meter_fl_end"));
            ИПУ.put("limit_volume", РезультатЗапроса.getString("check_ipu_end"));
            Дата = РезультатЗапроса.getDate("date_prover");
            if (Дата != null ) ИПУ.put("date_prover", new tool.Date(Дата).toNormal());
            
            МассивИПУ.put(ИПУ);
            li_count++;
        }
        //Запускаем обмен данными с РЕФОРМОЙ и получаем ответ
        
        JSONObject Result = Util.send_Rezonans(rfgetUrl() +  "/set_ipu_meter/" + Performer_token + "/", JsonDoc);
        String info_MSG ="";
		String status= Result.getString("status");
		if (status.compareTo("ok")!= 0) info_MSG = info_MSG + status;
	    int count_created_ipu = Result.getInt ("count_created_ipu");
	    int count_errors = Result.getInt("count_errors");
	    info_MSG = info_MSG + "\r\nУспешно: "+count_created_ipu+", Обработано с ошибкой: "+count_errors;
	    
	    JSONArray МассивОшибок = Result.getJSONArray("errors");
        StringBuilder Ошибки = new StringBuilder();
	    for (int i = 0; i < МассивОшибок.length(); i++) {
	    	Ошибки.append(МассивОшибок.getString(i) + ",");
	    }
	    
        //смена кода доступа
       String new_pas = tool.Date.getTimestamp();
        
       JSONObject JsonPass = new JSONObject();
       JsonPass.put("current_pas", arg_code_pass);
       JsonPass.put("new_pas", new_pas);
       JSONObject Result_pass = Util.send_Rezonans(rfgetUrl()  + "/change_password/" + 
    		   Performer_token + "/", JsonPass);
       
	   String res=Result_pass.getString("status");
	   if (res.compareTo("ok")!=0) throw new Exception("Ошибка идентификации пользователя.");
	   Запрос1 = new StringBuilder();
       Запрос1.append("UPDATE d_rkz SET code_pas = '" + new_pas +"', code_last_export = '"+ new_pas +"'");
       Запрос1.append(" WHERE d_rkz.id = " + id_d_rkz);
       try {
		        App.app.begin_transaction(Соединение);		      
				Соединение.executeUpdate(Запрос1.toString());
		        App.app.commit_transaction(Соединение);
		        return "ResultCode = Ok |  MSG = " + info_MSG + " | "+" ERRORS = " +Ошибки.toString();
		      	} catch (Exception ex) {
		            App.app.rollback_transaction(Соединение);
		            throw ex;
		        }
	   }catch (Exception ex) {return "ResultCode = Err |  MSG = " + ex.getMessage();}
	}
   
	    private static String rfGetIPUMeter(HashMap param, Statement Соединение) throws Exception {
		   StringBuilder Запрос;
		   try {
			 String id_d_rkz=(String)param.get("ID_d_rkz"); 
			 String Performer_token=(String)param.get("Performer"); 
			 String arg_code_pass=(String)param.get("code_pass"); 
		    JSONObject JsonDoc = new JSONObject();
		    JsonDoc.put("code_pas", arg_code_pass);
		    String Ret = "";
		    rfgetUrl();
		    
		    Запрос = new StringBuilder();
	        JSONObject Result = Util.send_Rezonans (rfgetUrl() + "/get_ipu_meter/" + 
	        		Performer_token + "/", JsonDoc);
			Ret= Result.getString("text");
			if (Result.getString("status").compareTo("ok")!= 0) throw new Exception(Ret);

	       
	        JSONArray МассивИПУ = Result.getJSONArray("ipu");
	        if (МассивИПУ.length() == 0 ) return "ResultCode = Ok |  PACK_ID = 0 |  MSG = Переданных показаний нет.";
	        
	        //если массив получен - вставляем данные в базу + в пакет добавляем
	        //получаем следующий номер реестра
	        String arm_source="8";
	        String status="3";
	        StringBuilder Запрос1;
	        Запрос1 = new StringBuilder();
	        Запрос1.append("select num from b_device_meter_pack WHERE id_d_rkz = " + id_d_rkz + " and status = " +status + " order by date_reg desc");
	        ResultSet РезультатЗапроса = Соединение.executeQuery(Запрос1.toString());
	        int reestr_num=1;
	        if (РезультатЗапроса.next()== true)
	        {
	        String tmpstr= РезультатЗапроса.getString("num");
	       
	         reestr_num = new Integer(tmpstr).intValue();
	        
	        reestr_num++;
	        }
	        
	        Запрос1 = new StringBuilder();
	        Запрос1.append("INSERT INTO b_device_meter_pack (date_reg, status, num, id_d_rkz");
	        Запрос1.append(") VALUES ('" + tool.Date.getTimestamp() + "'," + status +",'" + reestr_num + "'," + id_d_rkz + ")");
	        
	        String b_device_meter_pack_id = "";
	        try {
	        		App.app.begin_transaction(Соединение);		      
			        Соединение.executeUpdate(Запрос1.toString());
			        b_device_meter_pack_id = "" + App.getLastID(Соединение);
			        App.app.commit_transaction(Соединение);
	        } catch (Exception ex) {
	            App.app.rollback_transaction(Соединение);
	            throw ex;
	        }
	        //получаем список приборов по их коду ИПУ
	        String IDприбора = "";
	        int cr=0;
	        for (int i = 0; i < МассивИПУ.length(); i++) { //Разбираем присланный массив и отбираем приборы для дальнейшего заполнения
	        	JSONObject Строка= МассивИПУ.getJSONObject(i);
	        	
	        	Device прибор = null;
	        	String note ="";
	        	String status_rec="1";//приняты
	        	Запрос1 = new StringBuilder();
	        	прибор = Device.load_for_GetUPUMeter(Строка.getString("num_account"), Строка.getString("num_device"),Соединение);
	        	
	        	BigDecimal Объем = Ноль;
	        	if (прибор==null) 
	        		{IDприбора = "null";	   status_rec="-1";
	        		note =note + "ИПУ не найден по номеру л.сч. и серийному номеру.";
	        		} 
	        	else 
	        		{IDприбора =  прибор.id + "";
	        		BigDecimal tmpBD=new BigDecimal(Строка.getString("curent_meter"));
	               	Объем = ((tmpBD.subtract(прибор.meter_fl_beg)).multiply(прибор.krec)).setScale(4, BigDecimal.ROUND_HALF_UP);
	            	tool.Date ДатаПередачи=new Date(Строка.getString("curent_date"),"yyyy-MM-dd");
	            	if (!прибор.date_prover.equals(tool.Date.getMinDate()) && прибор.date_prover.before(ДатаПередачи)) note = note + "Срок поверки истек "+прибор.date_prover.toString() + ". ";
	            	if (!прибор.date_transfer.equals(tool.Date.getMinDate())) {status_rec="-1";note = note + "Показания уже переданы."+прибор.date_transfer.toString() +": " +прибор.meter_fl_end + "). ";}
	            	tmpBD=new BigDecimal(Строка.getString("last_meter")); 
	            	if (!прибор.meter_fl_beg.equals(tmpBD))
	            		{status_rec="-1";
	            		note = note 
	            			+ "Предыдущие показания не совпадают c предыдущими в б.д.: "+прибор.meter_fl_beg+ " rf11: "+ tmpBD+". ";
                          }
	        			}
	        	//Записываем также номер лицевого счета и номер прибора
	        	Запрос1.append("INSERT INTO b_device_meter (b_device_id, date_reg, meter_start, meter, exp, arm_source, status, nls, num, id_b_device_meter_pack, note ) "  
					+" VALUES ");
	        
	        		Запрос1.append(" (" + IDприбора);
					Запрос1.append(", '" + Строка.getString("curent_date").replace("'", "''") + "'");
					Запрос1.append(", " + Строка.getString("last_meter"));
					Запрос1.append(", " + Строка.getString("curent_meter"));
					Запрос1.append(", " + Объем);
					Запрос1.append(", " + arm_source);
					Запрос1.append(", " + status_rec);
					Запрос1.append(" ,'" + Строка.getString("num_account").replace("'", "''") + "'");
					Запрос1.append(" ,'" + Строка.getString("num_device").replace("'", "''") + "'");
					Запрос1.append(", " + b_device_meter_pack_id);
					Запрос1.append(" ,'" + note+ "')");

		        try {
	        		App.app.begin_transaction(Соединение);		      
			        Соединение.executeUpdate(Запрос1.toString());
			        App.app.commit_transaction(Соединение);
			        cr++;
	        	} catch (Exception ex) {
		            App.app.rollback_transaction(Соединение);
		            throw ex;
		        }
	         	
	        }
   //После обработки показаний отправляем в Реформу обратную команду на сдвиг показаний, т.е. снятие флага передачи
	        String new_pas = tool.Date.getTimestamp();
	        
	       JSONObject JsonPass = new JSONObject();
	       JsonPass.put("current_pas", arg_code_pass);
	       JsonPass.put("new_pas", new_pas);
	       JsonPass.put("mode", "unckeck_f_transfer");
	       JsonPass.put("info", "Показания получены. Выполнить снятие флага передачи.");
	       JSONObject Result_pass = Util.send_Rezonans(rfgetUrl() + "/change_password/" + 
	    		   Performer_token + "/", JsonPass);
	       
		   String res=Result_pass.getString("status");
		   if (res.compareTo("ok")!=0) throw new Exception("Ошибка идентификации пользователя.");
	        Запрос = new StringBuilder();
	        Запрос.append("UPDATE d_rkz SET code_pas = '" + new_pas +"'");
	        Запрос.append(" WHERE d_rkz.id = " + id_d_rkz);
	        try {
	        		App.app.begin_transaction(Соединение);		      
			        Соединение.executeUpdate(Запрос.toString());
			        App.app.commit_transaction(Соединение);
			        return "ResultCode = Ok |  PACK_ID = " + b_device_meter_pack_id + " | "+" MSG = Показания приняты. Всего:"+cr+".";
	        	} catch (Exception ex) {
		            App.app.rollback_transaction(Соединение);
		            throw ex;
		        }
	   }catch (Exception ex) {return "ResultCode = Err |  MSG = метод rfGetIPUMeter: " + ex.getMessage();}
		}
	    

	    private static String rfChangepassword(HashMap param, Statement Соединение) throws Exception{
		   StringBuilder Запрос;
		   try {
			 String id_d_rkz=(String)param.get("ID_d_rkz"); 
			 String code_pass=null;
			 
			Запрос = new StringBuilder();
	        Запрос.append("SELECT code_log, code_pas, code_db, code_de FROM d_rkz WHERE d_rkz.id = " + id_d_rkz);
	        ResultSet РезультатЗапроса = Соединение.executeQuery(Запрос.toString());
	        if (РезультатЗапроса.next()== false) throw new Exception("Не найдена организация по id = " + id_d_rkz);
	        String Performer_token=РезультатЗапроса.getString("code_log"); 
	        Timestamp pass=РезультатЗапроса.getTimestamp("code_pas");
	        if (pass != null) {
	        	code_pass = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format( РезультатЗапроса.getTimestamp("code_pas"));
	        }
	        String db =РезультатЗапроса.getString("code_db"); 
	        String de =РезультатЗапроса.getString("code_de"); 
	        
	       String new_pas = tool.Date.getTimestamp();
	        
	       JSONObject JsonPass = new JSONObject();
	       if (code_pass != null) 
	    	   JsonPass.put("current_pas", code_pass);
	       else 
	    	   JsonPass.put("current_pas", JSONObject.NULL);
	       JsonPass.put("new_pas", new_pas);
	       JsonPass.put("mode", "set_transfer_date");
	       JsonPass.put("info", "Установить период передачи.");
	       JsonPass.put("db", db);
	       JsonPass.put("de", de);
	       
	       JSONObject Result_pass = Util.send_Rezonans(rfgetUrl() + "/change_password/" + 
	    		   Performer_token + "/", JsonPass);
	       
		   String res=Result_pass.getString("status");
		   if (res.compareTo("ok")!=0) throw new Exception("Ошибка идентификации пользователя.");
			 
		   Запрос = new StringBuilder();
	       Запрос.append("UPDATE d_rkz SET code_pas = '" + new_pas +"'");
	       Запрос.append(" WHERE d_rkz.id = " + id_d_rkz);
	       try {
	        		App.app.begin_transaction(Соединение);		      
			        Соединение.executeUpdate(Запрос.toString());
			        App.app.commit_transaction(Соединение);
			        return "ResultCode = Ok |  MSG = .";
	       			} catch (Exception ex) {
		           App.app.rollback_transaction(Соединение);
		           throw ex;
	       	  }
	   }catch (Exception ex) {return "ResultCode = Err |  MSG = метод rfChangepassword: " + ex.getMessage();}
	 }
	
	 
    private static String getUrl_lic(){
    	return URL_LIC;
    }
 
    /*Метод посылает JSON-сообщение на сервер лицензий и возвращает ответ сервера.
     */ 
    private static JSONObject sendMessageToLicServer(JSONObject param) throws Exception{
	    StringBuilder content = new StringBuilder();
	try {
	        URL url = new URL(getUrl_lic());
	        HttpURLConnection myUrlCon = (HttpURLConnection) url.openConnection();
	        myUrlCon = (HttpURLConnection)url.openConnection();
	        myUrlCon.setDoOutput(true);
	        myUrlCon.setRequestMethod("POST");
	        myUrlCon.setRequestProperty("Content-Type", "application/json; charset=utf-8");
	
	        OutputStream outstream = myUrlCon.getOutputStream();
	        OutputStreamWriter output = new OutputStreamWriter(outstream,"UTF-8");
	        output.write(param.toString());
	        output.flush();
	        output.close();
	        if (myUrlCon.getResponseCode() != 200 )
		      	{throw new Exception("Код ответа сервера " + myUrlCon.getResponseCode() + ". " + myUrlCon.getResponseMessage());}
	        BufferedReader in = new BufferedReader(new InputStreamReader(myUrlCon.getInputStream(), "UTF-8"));
	        String inputLine;
	        while ((inputLine = in.readLine()) != null) {
	            content.append(inputLine);
	        }
	        in.close();//поток с сервера
	        } catch (Exception ex) {throw new Exception("Ошибка при передаче данных на сервер лицензий. Метод sendMessageToLicServer() " + ex.getMessage());}
	      JSONObject JsonResult = new JSONObject(content.toString()) ;
	      return JsonResult;
    }
    
}
