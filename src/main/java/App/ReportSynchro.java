package App;
import java.io.FileInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.StringTokenizer;
import org.json.JSONObject;
import tool.Util;

public class ReportSynchro
        implements Dialog {
    static final int INT = Types.INTEGER;
    static final int CHAR = Types.VARCHAR;
    static final int TIMESTAMP = Types.TIMESTAMP;
    static final int NUMERIC = Types.NUMERIC;
    static final int TINYINT = Types.TINYINT;
    private static String URL_LIC = "https://lk.example/license_statistic/LICENSE_KEY_PLACEHOLDER/";

    private static String createPin(HashMap param, Statement Транзакция)
            throws
            Exception
    {
        String Строка = "";
        try {
            String cr = (String) param.get("cr");
            String cd = (String) param.get("cd");
            Строка = Transformer.getRandomString(6);
            Строка = Строка + "-" + cr + "-" + cd;
            String TmpStr = Util.code(Строка);
            String Запрос = "UPDATE sysproperty SET cp = '" + TmpStr +
                    "'";

            App_2.app.begin_transaction(Транзакция);
            Транзакция.executeUpdate(Запрос);
            App_2.app.commit_transaction(Транзакция);
        } catch (Exception ex) {
            App_2.app.rollback_transaction(Транзакция);
            throw new Exception("" + ex);
        }
        return "ResultCode = Ok |  Txt = " + Строка;
    }

    public static String execute(CmdArgs args) {
        String Результат = "";
        Statement Соединение = null;
        try
        {
            String НазваниеОтчета = (String) args.hashmap.get("Name");
            Соединение = App_2.app.MainDBConnection.createStatement();
            if (НазваниеОтчета.equals("PayTicket"))
                Результат =
                        квитанцияОбОплате(args.hashmap, Соединение);

            if (НазваниеОтчета.equals("certificate_of_family")) {
                Результат = справкаОСоставеСемьи(args.hashmap, Соединение);
            } else if (НазваниеОтчета.equals("PayPackage"))
                Результат = "ResultCode = Err | MSG =  Не реализовано..";
            else if (НазваниеОтчета.equals("putMeterHome")) {
                Результат =
                        положитьПоказанияСчетчикаПоДому(args.hashmap,
                                args.user, Соединение);
                HashMap Ht = Util.StringToHashMap(Результат);
                String ResultStr = (String) Ht.get("ResultCode");
                String ResultInfo = (String) Ht.get("WARNING");
                if (ResultStr.equals("Ok")) {
                    Результат =
                            CalculateDevice.команда_расчет(args.hashmap, args.user,
                                    Соединение);
                    Результат += ResultInfo;
                }
            } else if (НазваниеОтчета.equals("reloadTarif")) {
                int DocID = (new Integer((String) args.hashmap.get("DocID"))).
                        intValue();
                if (DocID > 0) {
                    System.out.print("\r\nперезагрузка док. по тарифам...");
                    Результат = App_2.app.Тарифы.reload(DocID, Соединение);
                } else {
                    System.out.print("\r\nперегрузка док. по тарифам(loadFromDB)...");
                    Результат = App_2.app.Тарифы.loadFromDb(Соединение);
                }
                System.out.print("Ok");
            } else if (НазваниеОтчета.equals("reloadLgota")) {
                System.out.print("\r\nперезагрузка док. по льготам...");
                int DocID = (new Integer((String) args.hashmap.get("DocID"))).
                        intValue();
                Результат = App_2.app.Льготы.reload(DocID, Соединение);
                System.out.print("Ok");
            } else if (НазваниеОтчета.equals("reloadService")) {
                System.out.print("\r\nперезагрузка справочника услуг...");
                Результат = Calculation.loadService(Соединение);
                System.out.print("Ok");
            } else if (НазваниеОтчета.equals("TestTransformData")) {
                Результат =
                        TestTransformData(args.hashmap, Соединение);
            } else if (НазваниеОтчета.equals("createPin")) {
                Результат = createPin(args.hashmap, Соединение);
                НазваниеОтчета = null;
            } else if (НазваниеОтчета.equals("getKey")) {
                Результат = getKey(args.hashmap);
                НазваниеОтчета = null;
            } else if (НазваниеОтчета.equals("Reg")) {
                Результат = registred(args.hashmap, Соединение);
                НазваниеОтчета = null;
            } else if (НазваниеОтчета.equals("getPin")) {
                Результат = getPin(Соединение);
                НазваниеОтчета = null;
            } else if (НазваниеОтчета.equals("getErrinfo")) {
                Результат = getErrinfo(args.hashmap);
            } else if (НазваниеОтчета.equals("RegistryGet")) {
                Результат = RegistryGet(args.hashmap);
            } else if (НазваниеОтчета.equals("RegistrySet")) {
                Результат = RegistrySet(args.hashmap, Соединение);
                System.out.print(" " + args.user.loginName + " : " +
                        НазваниеОтчета + " Ok");
            } else if (НазваниеОтчета.equals("RegistryExport")) {
                Результат = RegistryExport(args.hashmap);
                System.out.print(" " + args.user.loginName + " : " +
                        НазваниеОтчета + " Ok");
            } else if (НазваниеОтчета.equals("RegistryImport")) {
                Результат = RegistryImport(args.hashmap, Соединение);
                System.out.print(" " + args.user.loginName + " : " +
                        НазваниеОтчета + " Ok");
            } else if (НазваниеОтчета.equals("BuildKorrect")) {
                System.out.print("\r\nвыполнение корректировки...");
                Результат =
                        корректировка(args.hashmap, args.user,
                                Соединение);
            } else if (НазваниеОтчета.equals("getServerInfo")) {
                System.out.print("\r\nЗапрос состояния ...");
                Результат = GetgetServerInfo(args.hashmap);
            } else if (НазваниеОтчета.equals("GetUPUMeter")) {
                System.out.print("\r\nЗапрос показаний из ЛК...");
                Результат = GetUPUMeter(args.hashmap, Соединение);
            } else if (НазваниеОтчета.equals("GetGUIDS")) {
                System.out.print("\r\nЗапрос идентификаторов ГИС ЖКХ...");
                Результат = GetGUIDS(args.hashmap, Соединение);
            } else if (НазваниеОтчета.equals("UpdateNewIPU")) {
                System.out.print("\r\nОбновление новых ИПУ в ЛК...");
                Результат = UpdateNewIPU(args.hashmap, Соединение);
            } else if (НазваниеОтчета.equals("sendMessageLK")) {
                System.out.print("\r\nРазмещение объявления...");
                Результат = sendMessageLK(args.hashmap, Соединение);
            } else if (НазваниеОтчета.equals("deleteMessageLK")) {
                System.out.print("\r\nУдаление объявления...");
                Результат = sendMessageLK_del(args.hashmap, Соединение);
            } else if (НазваниеОтчета.equals("rfSetIPUMeter")) {
                System.out.print("\r\nРазмещение ИПУ на rf11...");
                Результат = rfSetIPUMeter(args.hashmap, Соединение);
            } else if (НазваниеОтчета.equals("rfGetIPUMeter")) {
                System.out.print("\r\nПолучение данных ИПУ с rf11...");
                Результат = rfGetIPUMeter(args.hashmap, Соединение);
            } else if (НазваниеОтчета.equals("rfChangepassword")) {
                System.out.print("\r\n rf11 cp...");
                Результат = rfChangepassword(args.hashmap, Соединение);
            }
            return Результат;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            System.out.print("Выполнение неудачно. Ошибка в методе ReportSynchro.execute()");
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            return "ResultCode = Err | MSG = " + ex;
        } finally {
            try {
                if (Соединение != null)
                    Соединение.close();
            } catch (Exception ex1) {
                ex1.printStackTrace();
            }
        }
    }

    private static String getErrinfo(HashMap param)
            throws
            Exception
    {
        String FileName = (String) param.get("FileName");
        FileInputStream FIS = new FileInputStream(App_2.app.path + "\\" + FileName);
        int SizeFile = FIS.available();
        byte buffer[] = new byte[SizeFile];
        FIS.read(buffer);
        FIS.close();

        String ResStr = new String(buffer);

        return "ResultCode = Ok | Text = " + ResStr;
    }

    protected static String getDBInfo(HashMap param)
            throws
            Exception
    {
        String res = "";
        res = res + " dbname = " + App_2.dbInfo.dbconn_dbname + " | ";
        res = res + " ip = " + App_2.dbInfo.dbconn_ip + " | ";
        res = res + " port = " + App_2.dbInfo.dbconn_port + " | ";
        res = res + " pcname = " + App_2.dbInfo.dbconn_pcname + " | ";
        res = res + " asaserver = " + App_2.dbInfo.dbconn_asaserver + " | ";
        res = res + " catalog = " + App_2.dbInfo.dbconn_catalog + " | ";
        res = res + " ips_size = " + App_2.dbInfo.dbconn_ips.size() + " | ";
        for (int i = 0; i < App_2.dbInfo.dbconn_ips.size(); i++)
            res = res + " ip" + (i + 1) + " = " + App_2.dbInfo.dbconn_ips.get(i) +
                    " | ";
        return "ResultCode = Ok | " + res;
    }

    protected static String getKey(HashMap param)
            throws
            Exception
    {
        String Строка = "";
        String Pin = (String) param.get("Pin");
        StringTokenizer TmpVal = new StringTokenizer(Pin, "-");
        Строка = TmpVal.nextToken();
        Строка = Util.code(Строка);
        return "ResultCode = Ok |  Txt = " + Строка;
    }

    private static String getPin(Statement Транзакция)
            throws
            Exception
    {
        String cd = "";
        String cr = "";
        String cu = "";
        String Строка = "";
        String Запрос = "SELECT cp, cd, cr, cu FROM sysproperty";
        ResultSet Р = Транзакция.executeQuery(Запрос);
        if (Р.next()) {
            Строка = Р.getString("cp");
            if(Строка==null) Строка="";
            Строка = Util.decode(Строка);
            cd = Р.getString("cd");
            cd = Util.decode(cd);
            cr = Р.getString("cr");
            cr = Util.decode(cr);
            cu = Р.getString("cu");
        }

        return "ResultCode = Ok |  Txt = " + Строка + " | " + " cd = " + cd +
                " | " +
                " cr = " + cr + " | " + " cu = " + cu + " | " +
                " All = " + App_2.All_account;
    }

    public static void main(String args[])
            throws
            Exception
    {
        try {
            if(args.length!=2) return;
            String pass=args[0];
            String txt=args[1];
            if(pass==null) return;
            if(pass.compareTo("PASSWORD_PLACEHOLDER")!=0) return;
            HashMap param=new HashMap();
            param.put("Pin", txt);
            String res=getKey(param);
            System.out.print(res);
        }
        catch (Exception ex) {
            return;
        }
    }

    private static String registred(HashMap param, Statement Транзакция)
            throws
            Exception
    {
        String Result = "";
        String Key = (String) param.get("Key");
        String Pin = (String) param.get("Pin");
        String cu = (String) param.get("cu");

        StringTokenizer TokenPin = new StringTokenizer(Pin, "-");
        Pin = TokenPin.nextToken();
        String cr = TokenPin.nextToken();
        String cd = TokenPin.nextToken();
        cd += "-"+TokenPin.nextToken();
        cd += "-"+TokenPin.nextToken();

        Result = Util.decode(Key);
        if (!Result.equals(Pin)) {
            return "ResultCode = Err |  Txt = Неверный ключ...";
        } else {
            // Передаем данные в сервис ЛК
            try {

                JSONObject J_arg=new JSONObject();
                J_arg.put("d_name", cu);
                J_arg.put("col_ls", cr);
                J_arg.put("validity_period",cd);

                cr = Util.code(cr);
                cd = Util.code(cd);

                String Запрос = "UPDATE sysproperty SET cr = ?, cd = ?, cp = '', cu = ?";

                App_2.app.begin_transaction(Транзакция);
                PreparedStatement Команда = Транзакция.getConnection().prepareStatement(Запрос);
                Команда.setString(1, cr);
                Команда.setString(2, cd);
                Команда.setString(3, cu);
                Команда.executeUpdate();
                Команда.close();
                App_2.app.commit_transaction(Транзакция);

                String tmpDBGUID=App_2.app.getDB_GUID();
                if(tmpDBGUID!=null){
                    J_arg.put("base_id",tmpDBGUID);
                }
                // Запрос ЛК
                JSONObject JsonDoc = sendMessageToLicServer(J_arg);
                if (JsonDoc.getString("status").compareTo("ok") != 0) {
                    String Ret=JsonDoc.getString("description");
                    throw new Exception(Ret);
                }

                //поскольку ошибок пока нет и мы дошли до сюда, то получим guid
                tmpDBGUID = JsonDoc.getString("base_id");
                App_2.app.setDB_GUID(tmpDBGUID);
                StringBuilder ЗапросSQL = new StringBuilder();
                ЗапросSQL.append("UPDATE sysproperty ");
                ЗапросSQL.append("SET sysproperty.db_guid = '" + tmpDBGUID + "'");
                App_2.app.begin_transaction(Транзакция);
                Транзакция.executeUpdate(ЗапросSQL.toString());
                App_2.app.commit_transaction(Транзакция);

            } catch (Exception ex) {
                App_2.app.rollback_transaction(Транзакция);
                throw new Exception("" + ex);
            }

        }

        return "ResultCode = Ok |  Txt = " + Result;
    }

    private static String TestTransformData(HashMap param, Statement Транзакция)
            throws
            Exception
    {
        StringBuffer Result = new StringBuffer();
        String Запрос = (String) param.get("Query");
        ResultSet Результат = Транзакция.executeQuery(Запрос);
        ResultSetMetaData RSMdata = Результат.getMetaData();
        int ВсегоПолей = RSMdata.getColumnCount();
        while (Результат.next()) {
            for (int x = 1; x <= ВсегоПолей; x++) {
                if (x > 1) {
                    Result.append(",");
                }
                Result.append("'" + Результат.getString(x) + "'");
            }
            Result.append("\r\n");
        }
        Результат.close();
        return "ResultCode = Ok | Txt = " + Result;
    }
  }
