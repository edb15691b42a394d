/*
 * Serves named server-side commands for a utility-billing application. execute reads the "Name"
 * argument, creates one Statement on App_2.app.MainDBConnection, passes it to the matching private
 * handler, and closes it in finally. Handlers return pipe-separated "key = value" text that
 * usually begins with a ResultCode of Ok or Err; exceptions thrown by handlers become an Err
 * string in execute, while the HTTP handlers catch their own failures and return Err themselves.
 * The largest path, putMeterHome, reads a home's common-meter links, sends each record to the
 * distribution method chosen by its metod to spread the metered volume over the home's accounts,
 * and writes the totals and a per-period history in one transaction. Other handlers render
 * plain-text receipts and certificates, keep registration values in sysproperty, wrap Reestr
 * registry calls, and exchange meter readings and identifiers with remote JSON services.
 */
package App;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.Vector;
import org.json.JSONArray;
import org.json.JSONObject;
import tool.Date;
import tool.Util;

/**
 * Every member is static, so the class is used only through execute and main, never as an
 * instance.
 */
public class ReportSynchro
        implements Dialog {
    /**
     * Short aliases for java.sql.Types codes, for places that need a JDBC type constant under a
     * shorter name.
     */
    static final int INT = Types.INTEGER;
    static final int CHAR = Types.VARCHAR;
    static final int TIMESTAMP = Types.TIMESTAMP;
    static final int NUMERIC = Types.NUMERIC;
    static final int TINYINT = Types.TINYINT;

    /**
     * Builds a new pin from six characters of Transformer.getRandomString, then "-", the cr
     * argument, "-", and the cd argument; with cr "250" and cd "X" this gives something like
     * "Ab3xYz-250-X". Only the Util.code form of the pin is written to sysproperty.cp, and the
     * plain pin is returned in Txt. The UPDATE has no WHERE clause, so every sysproperty row gets
     * the same value.
     */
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
            // The encoded text goes directly into a quoted SQL literal, so each backslash is
            // doubled to keep the database from reading it as an escape.
            String Запрос = "UPDATE sysproperty SET cp = '" + TmpStr.replace("\\", "\\\\") +
                    "'";

            // Begin, update and commit all run on the caller's Statement. On any failure the catch
            // rolls back on that same Statement and rethrows a plain Exception whose message is
            // the original exception's toString.
            App_2.app.begin_transaction(Транзакция);
            Транзакция.executeUpdate(Запрос);
            App_2.app.commit_transaction(Транзакция);
        } catch (Exception ex) {
            App_2.app.rollback_transaction(Транзакция);
            throw new Exception("" + ex);
        }
        return "ResultCode = Ok |  Txt = " + Строка;
    }

    /**
     * Dispatches one command by the "Name" entry of args.hashmap. A name that matches no branch
     * falls through all of them and returns an empty string. A null name throws
     * NullPointerException at the first equals; the catch turns that into an Err string, as it
     * does for any exception a handler throws.
     */
    public static String execute(CmdArgs args) {
        String Результат = "";
        Statement Соединение = null;
        try
        {
            String НазваниеОтчета = (String) args.hashmap.get("Name");
            // The Statement is created before the name is examined, so even commands that never
            // touch the database create one and close it again.
            Соединение = App_2.app.MainDBConnection.createStatement();
            // This test is a separate if, not the head of the else-if chain below, so for
            // "PayTicket" the chain still runs. None of its names match, so the receipt text stays
            // in Результат.
            if (НазваниеОтчета.equals("PayTicket"))
                Результат =
                        квитанцияОбОплате(args.hashmap, Соединение);

            if (НазваниеОтчета.equals("certificate_of_family")) {
                Результат = справкаОСоставеСемьи(args.hashmap, Соединение);
            } else if (НазваниеОтчета.equals("PayPackage"))
                Результат = "ResultCode = Err | MSG =  Не реализовано..";
            else if (НазваниеОтчета.equals("putMeterHome")) {
                // Distribution runs first. Its result string is parsed back into a map so that
                // ResultCode and the collected WARNING text can be read out.
                Результат =
                        положитьПоказанияСчетчикаПоДому(args.hashmap,
                                args.user, Соединение);
                HashMap Ht = Util.StringToHashMap(Результат);
                String ResultStr = (String) Ht.get("ResultCode");
                String ResultInfo = (String) Ht.get("WARNING");
                // The per-device calculation runs on the same Statement only after an Ok
                // distribution. The distribution warnings are appended directly to the
                // calculation's result string, with no separator.
                if (ResultStr.equals("Ok")) {
                    Результат =
                            CalculateDevice.команда_расчет(args.hashmap, args.user,
                                    Соединение);
                    Результат += ResultInfo;
                }
            } else if (НазваниеОтчета.equals("reloadTarif")) {
                // DocID must parse as an int, and a missing or non-numeric value throws and is
                // reported as Err. A positive id reloads that one tariff document through reload;
                // zero or a negative id calls loadFromDb instead.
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
                // Unlike reloadTarif, any DocID here, including zero, goes straight to
                // Льготы.reload.
                int DocID = (new Integer((String) args.hashmap.get("DocID"))).
                        intValue();
                Результат = App_2.app.Льготы.reload(DocID, Соединение);
                System.out.print("Ok");
            } else if (НазваниеОтчета.equals("reloadService")) {
                System.out.print("\r\nперезагрузка справочника услуг...");
                Результат = Calculation.loadService(Соединение);
                System.out.print("Ok");
            } else if (НазваниеОтчета.equals("TestTransformData")) {
                // Runs the SQL text passed in the Query argument and returns the rows as text; see
                // TestTransformData.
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
                // The user's login name is printed only after the registry handler returns
                // normally. If the handler throws, the catch below runs instead and nothing is
                // printed here.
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
                Результат = getServerInfo(args.hashmap);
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
            // An unknown command name reaches this return with Результат still empty.
            return Результат;
        }
        catch (Exception ex) {
            // Every exception from a handler, including a NullPointerException from a missing
            // argument, is printed and returned as an Err string with the exception's toString as
            // MSG. execute therefore does not pass any Exception on to its caller.
            ex.printStackTrace();
            System.out.print("Выполнение неудачно. Ошибка в методе ReportSynchro.execute()");
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            return "ResultCode = Err | MSG = " + ex;
        } finally {
            // The close is guarded, so a failure to close is only printed and does not replace the
            // result being returned.
            try {
                if (Соединение != null)
                    Соединение.close();
            } catch (Exception ex1) {
                ex1.printStackTrace();
            }
        }
    }

    /**
     * Returns the whole text of the file named by FileName, resolved against App_2.app.path, once
     * its canonical path is confirmed to lie inside that directory.
     */
    private static String getErrinfo(HashMap param)
            throws
            Exception
    {
        String FileName = (String) param.get("FileName");
        // Canonical paths resolve ".." and links before the prefix test below. The separator
        // appended to the base keeps a sibling directory from passing: with base /srv/app, the
        // file /srv/app2/x starts with "/srv/app" but fails the test against "/srv/app/" and
        // raises FileNotFoundException.
        java.io.File Файл = new java.io.File(App_2.app.path + java.io.File.separator + FileName);
        // файл должен находиться внутри каталога сервера
        if (!Файл.getCanonicalPath().startsWith(new java.io.File(App_2.app.path).getCanonicalPath() + java.io.File.separator))
            throw new java.io.FileNotFoundException(FileName);
        FileInputStream FIS = new FileInputStream(Файл);
        // The buffer is sized from FileInputStream.available and filled with one read call. The
        // bytes are then decoded with the platform default charset.
        int SizeFile = FIS.available();
        byte buffer[] = new byte[SizeFile];
        FIS.read(buffer);
        FIS.close();

        String ResStr = new String(buffer);

        return "ResultCode = Ok | Text = " + ResStr;
    }

    /**
     * Lists the connection settings in App_2.dbInfo as " key = value | " pairs, then ips_size and
     * each extra address numbered from 1. With two addresses the text ends "ip1 = … | ip2 = … |".
     * The param argument is not read.
     */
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

    /**
     * Takes the part of Pin before the first "-" and returns it passed through Util.code. For
     * "Ab3xYz-250-X" only "Ab3xYz" is encoded, which is the random part that createPin puts first.
     * A null Pin makes the StringTokenizer constructor throw NullPointerException. A Pin with no
     * token, empty or made only of dashes, makes nextToken throw NoSuchElementException.
     */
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

    /**
     * Reads cp, cd and cr from the first sysproperty row and returns each after Util.decode. cu is
     * returned as stored, and App_2.All_account is appended as All. When the table has no row,
     * every field comes back as an empty string.
     */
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
            // A null cp becomes an empty string before decoding; cd and cr get no such guard.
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

    /**
     * Command-line entry that prints getKey's result for the pin given as the second argument. It
     * returns without output unless there are exactly two arguments and the first equals the
     * expected constant. Any exception is swallowed, so a failure also prints nothing.
     */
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

    /**
     * Checks a key against a pin and, on a match, records the registration locally and with the
     * license server. Pin needs at least five "-"-separated tokens: the first is compared, the
     * second becomes cr, and the last three are joined again as cd. For example,
     * "Ab3xYz-250-A-B-C" gives pin "Ab3xYz", cr "250" and cd "A-B-C". Fewer tokens throw
     * NoSuchElementException before anything is written.
     */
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

        // Util.decode of Key must equal the pin prefix. A mismatch returns an Err string instead
        // of throwing, and nothing is written.
        Result = Util.decode(Key);
        if (!Result.equals(Pin)) {
            return "ResultCode = Err |  Txt = Неверный ключ...";
        } else {
            // Передаем данные в сервис ЛК
            try {

                // The license-server JSON is filled with the plain cu, cr and cd values before cr
                // and cd are replaced by their Util.code forms below.
                JSONObject J_arg=new JSONObject();
                J_arg.put("d_name", cu);
                J_arg.put("col_ls", cr);
                J_arg.put("validity_period",cd);

                cr = Util.code(cr);
                cd = Util.code(cd);

                // Stores the encoded cr and cd, clears cp, and stores cu as given. There is no
                // WHERE clause, so every sysproperty row changes. The values are bound through a
                // PreparedStatement on the Statement's connection.
                String Запрос = "UPDATE sysproperty SET cr = ?, cd = ?, cp = '', cu = ?";

                App_2.app.begin_transaction(Транзакция);
                PreparedStatement Команда = Транзакция.getConnection().prepareStatement(Запрос);
                Команда.setString(1, cr);
                Команда.setString(2, cd);
                Команда.setString(3, cu);
                Команда.executeUpdate();
                Команда.close();
                // commit_transaction is called here before the license server is contacted. The
                // rollback in the catch below therefore runs only after this first update has
                // already been passed to commit.
                App_2.app.commit_transaction(Транзакция);

                // base_id is sent only when the application already holds a database GUID.
                // Otherwise the server's reply supplies one.
                String tmpDBGUID=App_2.app.getDB_GUID();
                if(tmpDBGUID!=null){
                    J_arg.put("base_id",tmpDBGUID);
                }
                // Запрос ЛК
                JSONObject JsonDoc = sendMessageToLicServer(J_arg);
                // Any status other than "ok" raises the server's description as the message. The
                // catch then wraps it again with toString, so the final text reads
                // "java.lang.Exception: " followed by the description.
                if (JsonDoc.getString("status").compareTo("ok") != 0) {
                    String Ret=JsonDoc.getString("description");
                    throw new Exception(Ret);
                }

                //поскольку ошибок пока нет и мы дошли до сюда, то получим guid
                tmpDBGUID = JsonDoc.getString("base_id");
                // The GUID from the reply replaces the one in memory through setDB_GUID, then is
                // written to sysproperty.db_guid in a second transaction.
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

    /**
     * Runs the SQL in Query on the caller's Statement and returns each row as one line of
     * comma-separated values, each wrapped in single quotes. A SQL NULL prints as 'null', because
     * getString returns null and string concatenation renders it that way. Two rows of two columns
     * give "'1','a'\r\n'2','b'\r\n".
     */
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

	/**
	 * КвитанцияОбОплате
	 * @return String - готовый документ
	 */
	private static String квитанцияОбОплате(HashMap  param,Statement Транзакция) throws Exception{
	// Builds a plain-text receipt for AccountID and the period in Date. RepositaryID "0" reads the
	// live b_accounts and b_calculation tables; any other value reads the _rep copies, where
	// RepositaryID, not AccountID, selects the row. Accounts with juridical 0 get a
	// notice-and-receipt pair, and all others get an invoice split into two service groups. An
	// account with no calculation rows returns only the Ok prefix with empty text.
	ResultSet Р;
	// remain and paid stay 0 when paycache has no row for the account and period. charge is taken
	// later from the account's sum_charge.
	float     remain=0,paid=0,charge=0;
	String	AccountID=(String)param.get("AccountID"); 
	Date   ПериодФормирования = new tool.Date((String)param.get("Date"));
	String Number=(String)param.get("Number");
	String RepositaryID=(String)param.get("RepositaryID");
	String info=(String)param.get("Info");
	// 1. Получаем данные из кеша долгов
      String Запрос="SELECT remain, charge, paid "+
      				" FROM paycache"+
      				" WHERE paycache.addr_b_accounts = ?"+
      			    " and paycache.period = " +ПериодФормирования.toSQL();
      // paycache is always looked up by AccountID, even when the detailed rows come from the _rep
      // tables. Only remain (column 1) and paid (column 3) are read from it.
      PreparedStatement Кеш = Транзакция.getConnection().prepareStatement(Запрос);
      Кеш.setString(1, AccountID);
      Р=Кеш.executeQuery();
      if(Р.next()){
     		remain=Р.getFloat(1);
     		paid=Р.getFloat(3);
      }
      Кеш.close();
	StringBuffer Строка = new StringBuffer();
	// The two query texts differ only in table names. Each returns one row per calculated service,
	// ordered by d_service.id, so every loop below sees the services in the same order.
	if(RepositaryID.equals("0")){
	Запрос = 
"SELECT b_accounts.num_account, d_organization.name, d_organization.info,"+
       " d_organization.info1,          d_home.name,      d_home.settlement,"+
	   " d_home.street,         b_accounts.f,         b_accounts.i,"+
	   " b_accounts.o,         b_accounts.flat,        b_accounts.space,"+
       " b_accounts.space_extend, b_accounts.sum_charge, b_accounts.juridical,"+
   	   " b_accounts.not_present, b_accounts.present,b_accounts.all_facility,"+
	   " d_service.brief_name,d_service.tip, b_calculation.addr_d_service, b_calculation.expense,"+
       " b_calculation.expense_add, b_calculation.expense_recalc, "+
       "b_calculation.prime_cost, "+
       "b_calculation.charged, "+
       "b_calculation.charged_recalc, "+
       "b_calculation.subsidy, "+
       "b_calculation.subsidy_recalc,"+
       "b_calculation.facility, "+
       "	   b_calculation.facility_recalc,"+
       "	   b_calculation.meter_flag,"+
       "	   b_calculation.tarif"+
       		" FROM b_accounts, b_calculation, d_home, d_service, d_organization  "+
       " WHERE b_calculation.addr_account = b_accounts.id  "+
       " and d_home.id = b_accounts.addr_home "+
       " and  d_service.id = b_calculation.addr_d_service "+
       " and d_organization.id = d_home.addr_tsj "+
       " and b_accounts.id = ?"+
       " ORDER BY d_service.id";
	}else{
		Запрос=
"SELECT b_accounts_rep.num_account, d_organization.name, d_organization.info,"+
       " d_organization.info1,          d_home.name,      d_home.settlement,"+
	   " d_home.street,         b_accounts_rep.f,         b_accounts_rep.i,"+
	   " b_accounts_rep.o,         b_accounts_rep.flat,        b_accounts_rep.space,"+
       " b_accounts_rep.space_extend, b_accounts_rep.sum_charge, b_accounts_rep.juridical,"+
   	   " b_accounts_rep.not_present, b_accounts_rep.present,b_accounts_rep.all_facility,"+
	   " d_service.brief_name,d_service.tip, b_calculation_rep.addr_d_service, b_calculation_rep.expense,"+
       " b_calculation_rep.expense_add, b_calculation_rep.expense_recalc, "+
       "b_calculation_rep.prime_cost, "+
       "b_calculation_rep.charged, "+
       "b_calculation_rep.charged_recalc, "+
       "b_calculation_rep.subsidy, "+
       "b_calculation_rep.subsidy_recalc,"+
       "b_calculation_rep.facility, "+
       "	   b_calculation_rep.facility_recalc,"+
       "	   b_calculation_rep.meter_flag,"+
       "	   b_calculation_rep.tarif"+
       		" FROM b_accounts_rep, b_calculation_rep, d_home, d_service, d_organization  "+
       " WHERE b_calculation_rep.addr_account = b_accounts_rep.id  "+
       " and d_home.id = b_accounts_rep.addr_home "+
       " and  d_service.id = b_calculation_rep.addr_d_service "+
       " and d_organization.id = d_home.addr_tsj "+
       " and b_accounts_rep.id = ?"+
       " ORDER BY d_service.id";	
	}
    PreparedStatement Выборка = Транзакция.getConnection().prepareStatement(Запрос);
    // The single parameter is AccountID for live data and RepositaryID for the _rep tables,
    // matching the query chosen above.
    Выборка.setString(1, RepositaryID.equals("0") ? AccountID : RepositaryID);
    Р=Выборка.executeQuery();
    // Account columns repeat on every row, so they are read from the first row. The do-while loop
    // then starts on that same row, so the first row also counts as the first service.
    if (Р.next()){
    	// juridical 0 selects the private-person layout. Any other value falls to the invoice
    	// layout in the else branch.
    	if(Р.getInt("juridical")==0){    
    		// The heading text comes from a Reestr registry entry, and the same entry is read
    		// again for the lower receipt half.
    		Строка.append("СЧЕТ-ИЗВЕЩЕНИЕ "+Reestr.получитьСтроку("UFR Квартплата\\Настройки пользователя системы\\Счет квитанция", "", "Заголовок")); 
    		Строка.append(" от  "+Date.getToday()+" № "+Number);
    	String ПОЛУЧАТЕЛЬ 	= "\r\nПОЛУЧАТЕЛЬ: "+(Р.getString(2))+" "+Р.getString("info");
    	String ПЛАТЕЛЬЩИК 	= "\r\nПЛАТЕЛЬЩИК: "+(Р.getString("f"))+" "+
    										Р.getString("i")+" "+
    										Р.getString("o")+
					"     Л.СЧЕТ "+Р.getString("num_account");
    	// Column 5 is d_home.name. It is read by index because the select list has two columns
    	// labelled name; column 2 is the organization's.
    	String АДРЕС 		= "\r\nАДРЕС: "+Р.getString("settlement")+", "+Р.getString("street")+", "+Р.getString(5)+ " - "+
	(Р.getString("flat"));

    	Строка.append(ПЛАТЕЛЬЩИК + АДРЕС);

    	Строка.append(", ПЛОЩАДЬ: "+Р.getFloat("space")+" м2, ДОП. ПЛ.: "+Р.getFloat("space_extend")+" м2, ЖИЛЬЦОВ: "+Р.getInt("present")+" ч");
    	// Absent residents and beneficiaries are printed only when their count is above zero.
    	int tmpInt=Р.getInt("not_present");
    	if(tmpInt>0)
    	Строка.append("\r\n, ОТСУТСТВУЮТ: "+tmpInt+"ч");
    	tmpInt=Р.getInt("all_facility");
    	if(tmpInt>0)
    	Строка.append("\r\n, ЛЬГОТНИКОВ: "+tmpInt+" ч");
    	Строка.append(  "\r\n               РАСЧЕТ ЗА "+ПериодФормирования.toReport(1)+"\r\n");
    	Строка.append("----------------------------------------------------------------------------------------------------------");
    	Строка.append("\r\n! жилищ.      !  тариф      показ  пере   себест    начис    пере  льгота   пере    суб    пере    всего !");
    	Строка.append("\r\n! коммун.     !             счетч  рас    услуги    лено     рас            рас    сидии   рас           !");
    	Строка.append("\r\n! услуга      !                    чет                       чет            чет            чет           !");
    	Строка.append("\r\n----------------------------------------------------------------------------------------------------------");
    	// Column totals. Every addition passes through Util.round, so the running sums are rounded
    	// after each service rather than once at the end.
    	float 	prime_cost_itog=0, 		charged_itog=0,
    			recalc_charged_itog=0, 	facility_itog=0,
    			recalc_facility_itog=0, subsidy_itog=0,
    			recalc_subsidy_itog=0;
    	// The grand total in the totals row is the account's sum_charge, not a sum of the
    	// per-service totals built in the loop.
    	charge = Р.getFloat("sum_charge");
    do{		//Цикл по услугам

    	float tarif		  =  Р.getFloat("tarif");
    	float expense	  =  Р.getFloat("expense");			// расход по услуге
    	float expense_add =  Р.getFloat("expense_add");		// расход по услуге дополнительный (за пределами ОДПУ)
    	float expense_recalc= Р.getFloat("expense_recalc");	// пересчет расходов
    	float prime_cost =   Р.getFloat("prime_cost");			// полная стоимость услуги
    	float charged    =   Р.getFloat("charged");
    	float recalc_charged = Р.getFloat("charged_recalc");
    	float facility   =   Р.getFloat("facility");			// льготы
    	float recalc_facility = Р.getFloat("facility_recalc");		// перер.льгот
    	float subsidy 	 =   Р.getFloat("subsidy");
    	float recalc_subsidy = Р.getFloat("subsidy_recalc");
    	prime_cost_itog = Util.round(prime_cost_itog+prime_cost);
    	charged_itog = Util.round(charged_itog + charged);
    	recalc_charged_itog = Util.round( recalc_charged_itog+recalc_charged);   
    	facility_itog =  Util.round( facility_itog+facility);
    	recalc_facility_itog =  Util.round( recalc_facility_itog+recalc_facility);   
    	subsidy_itog =  Util.round( subsidy_itog+subsidy);
    	recalc_subsidy_itog =  Util.round( recalc_subsidy_itog+recalc_subsidy);   
    	
    	// Per-service amount to pay is charged plus its recalculation, minus benefits, subsidies
    	// and their recalculations. For example, 500 + 20 − 100 − 0 − 50 − 0 gives 370.
    	float SummaItog = Util.round(charged+recalc_charged - facility - recalc_facility - subsidy-recalc_subsidy);

    	Строка.append("\r\n");
    	Строка.append(Util.StringAlign(Р.getString("brief_name") ,15,"L")+" "+
    				  Util.StringAlign(tarif+"",6,"R")+" ");
  
    	// When there is additional consumption, the column shows both parts joined by "+", for
    	// example "3.0+0.5", instead of their sum.
    	if(expense_add>0)
    	Строка.append(Util.StringAlign(expense+"+"+expense_add,10,"R")+" ");
    	else
    	Строка.append(Util.StringAlign(""+expense,10,"R")+" ");
    
    	Строка.append(Util.StringAlign(""+expense_recalc,6,"R")+" ");
    	Строка.append(Util.StringAlign(""+prime_cost,7,"R")+" ");
    	Строка.append(Util.StringAlign(""+charged,7,"R")+" " +
    				  Util.StringAlign(""+recalc_charged,7,"R")+" " +    					  
    				  Util.StringAlign(""+facility,7,"R")+" " +
    				  Util.StringAlign(""+recalc_facility,7,"R")+" " +
    				  Util.StringAlign(""+subsidy,7,"R")+" " +
    				  Util.StringAlign(""+recalc_subsidy,7,"R")+ 
    				  Util.StringAlign(""+SummaItog,9,"R")); 				  
    }while (Р.next());      		
    
    	Строка.append("\r\n----------------------------------------------------------------------------------------------------------");
    	Строка.append("\r\n"+Util.StringAlign("ИТОГО:", 41, "R")+
    				  Util.StringAlign(""+prime_cost_itog,7,"R")+" " +
    				  Util.StringAlign(""+charged_itog,7,"R")+" " +
    				  Util.StringAlign(""+recalc_charged_itog,7,"R")+" " +    					  
    				  Util.StringAlign(""+facility_itog,7,"R")+" " +
    				  Util.StringAlign(""+recalc_facility_itog,7,"R")+" " +
    				  Util.StringAlign(""+subsidy_itog,7,"R")+" " +
    				  Util.StringAlign(""+recalc_subsidy_itog,7,"R")+Util.StringAlign(""+charge,9,"R")); 
    
    	// A negative remain is printed under the overpayment label, with its minus sign kept.
    	if(remain>=0)
    	Строка.append("\r\nНЕДОПЛАТА ЗА ПРЕД. ПЕРИОДЫ: "+remain);
    	else
    	Строка.append("\r\nПЕРЕПЛАТА ЗА ПРЕД. ПЕРИОДЫ: "+remain);  		

    	Строка.append("\r\nОПЛАЧЕНО В "+ПериодФормирования.toReport(3)+" "+paid+" р.");
    	// Amount due is remain + charge − paid, rounded. A debt of 100, a charge of 370 and a
    	// payment of 50 give 420. The due date is day 1 of the month after the period.
    	Строка.append("\r\nВСЕГО К ОПЛАТЕ НА  1 "+ПериодФормирования.addMonth(1).toReport(2)+" :  "+Util.round(remain+charge-paid));
    	Строка.append("\r\n----------------------------------------------------------------------------------------------------------\r\n");
    	
    	// The lower receipt half reuses the recipient, payer and address strings built above and
    	// prints the same amount due as the upper half.
    	Строка.append("СЧЕТ-КВИТАНЦИЯ "+Reestr.получитьСтроку("UFR Квартплата\\Настройки пользователя системы\\Счет квитанция", "", "Заголовок"));
    	Строка.append(ПОЛУЧАТЕЛЬ);
    	Строка.append(ПЛАТЕЛЬЩИК);
    	Строка.append(АДРЕС);
    	Строка.append("\r\n-------------------------------------------------------------------------------");
    	Строка.append("\r\n!      ПОДЛЕЖИТ ОПЛАТЕ      !          СУММА   ОПЛАТЫ                  !");
    	Строка.append("\r\n!-----------------------------------------------------------------------------!");
    	Строка.append("\r\n!    ЗА УСЛУГИ    !      ПЕНИ      !   ЗА УСЛУГИ   !   ПЕНИ    !    ИТОГО     !");
    	Строка.append("\r\n-------------------------------------------------------------------------------");
    	Строка.append("\r\n!    "+    Util.round(remain+charge-paid));
    	Строка.append("\r\n-------------------------------------------------------------------------------");
    	Строка.append("\r\nС условиями приема суммы, указанной в платежном документе ознакомлен и согласен");
    	Строка.append("\r\nподпись плательщика                                  '   '              20___ г");
    	// info is appended as given, so a missing Info argument prints "null".
    	Строка.append("\r\n"+info);
    	Строка.append("\r\n=====ЛИНИЯ=РАЗРЫВА=================ЛИНИЯ=РАЗРЫВА=============ЛИНИЯ=РАЗРЫВА=====");
    	
    }//Счет квитанция для физических лиц
    else{
    // Invoice layout: the heading goes into Строка and the calculation table into Строка2, which
    // is appended to Строка at the end.
    StringBuffer Строка2 = new StringBuffer(); 
    	Строка.append("                                                      СЧЕТ-ФАКТУРА  №______  от  "+Date.getToday());
    	Строка.append("\r\n");
    	Строка.append("\r\nПОСТАВЩИК : "+(Р.getString(2)));
    	// Optional organization and name parts are added only when non-null. The private-person
    	// layout instead concatenates them directly.
    	String tmpStr=Р.getString("info");
    	if (tmpStr!=null)
    	Строка.append(tmpStr);
    	tmpStr=Р.getString("info1");
    	if (tmpStr!=null)
    	Строка.append("\r\n"+tmpStr);
    	Строка.append("\r\n");
    	Строка.append("\r\nПОКУПАТЕЛЬ: "+(Р.getString("f")));
    	tmpStr=Р.getString("i");    										    	 
    	if (tmpStr!=null)
    	Строка.append(" "+tmpStr);
		tmpStr=Р.getString("o");							
    	if (tmpStr!=null)
    	Строка.append(" "+tmpStr);
		Строка.append("     Л.СЧЕТ "+Р.getString("num_account"));
		Строка.append("\r\nАДРЕС: "+Р.getString("settlement")+", "+Р.getString("street")+", "+Р.getString(5)+ " - "+
    (Р.getString("flat") ));



    	Строка2.append("\r\n                         РАСЧЕТ ЗА "+ПериодФормирования.toReport(1)+"\r\n");
    	Строка2.append("---------------------------------------------------------------------------------------------\r\n");
    	Строка2.append("! Наименование!Ед.!Кол-!Цена ! Сумма  !втч!ставка!сумма!Пер- !Всего!Сумма нал! страна !N там!\r\n");
    	Строка2.append("!    услуг    !Изм! во !     !без НДС !акц! НДС  ! НДС !счет !с НДС!с продаж !происхож!декл !\r\n");             
    	Строка2.append("---------------------------------------------------------------------------------------------");

    charge = Р.getFloat("sum_charge");
    float Площадь = Р.getFloat("space");
    	
    Vector	Жилищные = new Vector();
    Vector 	Коммунальные = new Vector();
    Calculation Услуга;
    // Each row becomes a Calculation whose money and volume values are BigDecimal, scaled to 2
    // places with half-up rounding. Every getObject result is cast to BigDecimal, so these columns
    // must come back as BigDecimal and non-null. tip 1 services go to Жилищные and every other tip
    // to Коммунальные.
    do{// 2. Выборка услуг
       	Услуга = new Calculation();
	Услуга.addr_d_service = new Integer(Р.getString("addr_d_service"));
		Услуга.brief_name = Р.getString("brief_name");
	Услуга.tip = new Integer(Р.getString("tip"));

	Услуга.tarif 	  =  ((BigDecimal)(Р.getObject("tarif"))).setScale(2, BigDecimal.ROUND_HALF_UP);
	Услуга.charged    =  ((BigDecimal)(Р.getObject("charged"))).setScale(2, BigDecimal.ROUND_HALF_UP);
	Услуга.meter_flag  = new Integer(Р.getString("meter_flag"));
	Услуга.charged_recalc= ((BigDecimal)(Р.getObject("charged_recalc"))).setScale(2, BigDecimal.ROUND_HALF_UP);
	Услуга.facility  = ((BigDecimal)(Р.getObject("facility"))).setScale(2, BigDecimal.ROUND_HALF_UP);
	Услуга.facility_recalc= ((BigDecimal)(Р.getObject("facility_recalc"))).setScale(2, BigDecimal.ROUND_HALF_UP);
	Услуга.expense	  =  ((BigDecimal)(Р.getObject("expense"))).setScale(2, BigDecimal.ROUND_HALF_UP);			// расход по услуге
	Услуга.expense_add =  ((BigDecimal)(Р.getObject("expense_add"))).setScale(2, BigDecimal.ROUND_HALF_UP);		// расход по услуге дополнительный (за пределами ОДПУ)
     if(Услуга.tip == 1)
     Жилищные.addElement(Услуга);
     else
     Коммунальные.addElement(Услуга);
    }while(Р.next());
    
	// Group totals are charged − facility and charged_recalc − facility_recalc summed over the
	// group. Subsidies are not deducted in this layout.
	BigDecimal Начислено = Ноль;
	BigDecimal Перерасчет= Ноль;

       int i;
       for	(i=0;i<Коммунальные.size();i++){
       	           Услуга = (Calculation) Коммунальные.elementAt(i);
       	           Начислено=Начислено.add(Услуга.charged).subtract(Услуга.facility);
       	           Перерасчет=Перерасчет.add(Услуга.charged_recalc).subtract(Услуга.facility_recalc);
       }
	Строка2.append("\r\n1. Коммунальные услуги");
	Строка2.append(Util.StringAlign(""+Начислено,17,"R"));
	Строка2.append(Util.StringAlign(""+Перерасчет,23,"R"));
	Строка2.append(Util.StringAlign(""+(Начислено.add(Перерасчет)),9,"R"));
	Строка2.append("\r\nв т.ч.\r\n");
	
	// Per-service lines reset both sums to Ноль for each service. The quantity column shows
	// expense plus expense_add, and the price column shows the tariff.
	for(i=0;i<Коммунальные.size();i++){
	           Начислено = Ноль;
	           Перерасчет= Ноль;
	           Услуга = (Calculation) Коммунальные.elementAt(i);
	           Начислено=Начислено.add(Услуга.charged).subtract(Услуга.facility);
	           Перерасчет=Перерасчет.add(Услуга.charged_recalc).subtract(Услуга.facility_recalc);
		Строка2.append(Util.StringAlign(Услуга.brief_name,15,"L")+" ");            
		Строка2.append(Util.StringAlign(""+Услуга.expense.add(Услуга.expense_add),7,"R")+" ");
		Строка2.append(Util.StringAlign(""+Услуга.tarif,6,"R")+" ");
		Строка2.append(Util.StringAlign(""+Начислено,8,"R")+" ");
		Строка2.append(Util.StringAlign(""+Перерасчет,21,"R")+" ");
		Строка2.append(Util.StringAlign(""+(Начислено.add(Перерасчет)),9,"R")+" \r\n");
	}
	// Housing services print the account's space as their quantity instead of a metered volume.
	Начислено = Ноль;
	Перерасчет= Ноль;

	Строка2.append("\r\n2. Обсл. ж.ф.");
	for	(i=0;i<Жилищные.size();i++){
       	           Услуга = (Calculation) Жилищные.elementAt(i);
       	           Начислено=Начислено.add(Услуга.charged).subtract(Услуга.facility);
       	           Перерасчет=Перерасчет.add(Услуга.charged_recalc).subtract(Услуга.facility_recalc);
       }
	Строка2.append(Util.StringAlign(""+Начислено,26,"R"));
	Строка2.append(Util.StringAlign(""+Перерасчет,22,"R"));
	Строка2.append(Util.StringAlign(""+(Начислено.add(Перерасчет)),10,"R"));
	Строка2.append("\r\nв т.ч.\r\n");

	for(i=0;i<Жилищные.size();i++){
	           Начислено = Ноль;
	           Перерасчет= Ноль;
	           Услуга = (Calculation) Жилищные.elementAt(i);
	           Начислено=Начислено.add(Услуга.charged).subtract(Услуга.facility);
	           Перерасчет=Перерасчет.add(Услуга.charged_recalc).subtract(Услуга.facility_recalc);
		Строка2.append(Util.StringAlign(Услуга.brief_name,15,"L")+" ");            
		Строка2.append(Util.StringAlign(""+Площадь,6,"R")+" ");
		Строка2.append(Util.StringAlign(""+Услуга.tarif,5,"R")+" ");
		Строка2.append(Util.StringAlign(""+Начислено,10,"R")+" ");
		Строка2.append(Util.StringAlign(""+Перерасчет,21,"R")+" ");
		Строка2.append(Util.StringAlign(""+(Начислено.add(Перерасчет)),9,"R")+" \r\n");
	}

	Строка2.append("\r\n---------------------------------------------------------------------------------------------\r\n");            
	// The grand totals sum the same two figures again over both vectors.
	Начислено = Ноль;
	Перерасчет= Ноль;
       for	(i=0;i<Коммунальные.size();i++){
       	           Услуга = (Calculation) Коммунальные.elementAt(i);
       	           Начислено=Начислено.add(Услуга.charged).subtract(Услуга.facility);
       	           Перерасчет=Перерасчет.add(Услуга.charged_recalc).subtract(Услуга.facility_recalc);
       }
       
       for	(i=0;i<Жилищные.size();i++){
	           Услуга = (Calculation) Жилищные.elementAt(i);
	           Начислено=Начислено.add(Услуга.charged).subtract(Услуга.facility);
	           Перерасчет=Перерасчет.add(Услуга.charged_recalc).subtract(Услуга.facility_recalc);
       }

	Строка2.append(Util.StringAlign("ИТОГО:",25,"L"));
	Строка2.append(Util.StringAlign(Начислено+" ",15,"R"));
	Строка2.append(Util.StringAlign("без ндс",8,"R"));
	Строка2.append(Util.StringAlign(""+Перерасчет,13,"R")+" ");
	Строка2.append(Util.StringAlign(""+(Начислено.add(Перерасчет)),9,"R")+" ");

	Строка2.append("\r\n---------------------------------------------------------------------------------------------\r\n");            
    
	Строка2.append("\r\n---------------------------------------------------------------------------------------------\r\n");            
            
	Строка2.append("\r\nРуководитель                                                Гл.бухгалтер");   
	Строка2.append("\r\n\r\nПолучил                                                     Выдал");
	Строка2.append("\r\n\r\n=====ЛИНИЯ=РАЗРЫВА=================ЛИНИЯ=РАЗРЫВА=============ЛИНИЯ=РАЗРЫВА==========ЛИНИЯ=");
	Строка.append(Строка2);
    }//Счет фактура для ЮРИДИЧЕСКИХ лиц

    }//if resultaset
    // Only the main selection statement is closed here; closing a JDBC statement also closes its
    // open result set.
    Выборка.close();
        return "ResultCode = Ok |  Txt = "+Строка;

    }

	// находит услугу записи на счете и суммирует расходы по услугам того же вида
	private static Calculation сложитьРасходы_H(Account Счет, Record Запись) throws Exception {
		// Finds the account's calculation that matches the record. tipcalc1 1 matches by service
		// id and tipcalc1 2 by facility id; any other tipcalc1 never matches, so the method
		// returns null. After a match it runs Счет.расчетУслуг. Then, if the service's vid is not
		// 1 and its meter_flag is 1, it adds the expense and expense_recalc of the account's other
		// services of the same vid into the found service.
		Calculation Услуга = null;
		boolean УслугаНайдена = false;
		int i;
		for(i=0;i<Счет.Calculations.size();i++){

			Услуга =(Calculation) Счет.Calculations.elementAt(i);

			// по выбранной услуге
			if (Запись.tipcalc1==1 && Запись.addr_d_service.equals(Услуга.addr_d_service+"")){
				УслугаНайдена = true;
				break;
			}
			// по выбранной услуге/УК
			if (Запись.tipcalc1==2 && Запись.d_facility_id.equals(Услуга.addr_d_facility+"")){
				УслугаНайдена = true;
				break;
			}
		}

		if (!УслугаНайдена){
			Услуга = null;
			return Услуга;
		}

		// Recalculation runs only after a match, so an account with no matching service is left
		// untouched.
		Счет.расчетУслуг();

		if (Услуга.vid != 1){
			for(i=0;i<Счет.Calculations.size();i++){

				Calculation ТекУслуга =(Calculation) Счет.Calculations.elementAt(i);

				if (ТекУслуга.addr_d_service != Услуга.addr_d_service && Услуга.meter_flag == 1
						&& ТекУслуга.vid == Услуга.vid){
					Услуга.expense = Услуга.expense.add(ТекУслуга.expense);
					Услуга.expense_recalc = Услуга.expense_recalc.add(ТекУслуга.expense_recalc);
				}
			}
		}
		return Услуга;
	}
	
   	// корректировка расхода
    private static String корректировка(
    HashMap param,
    SUser user, 
    Statement Соединение) throws Exception{
        // Runs KorrectBuilder for the document ID on the caller's Statement and returns the
        // builder's warnings after WARNING. The catch rethrows unchanged, so execute is the one
        // that reports a failure.
        try{

			StringBuilder Предупреждения = new StringBuilder("");
			KorrectBuilder korrect = new KorrectBuilder();
			
			String ID = (String) param.get("ID");
			korrect.execute(ID, Соединение, Предупреждения);
								
			System.out.print("Ok");
			return "ResultCode = Ok |  WARNING = " +Предупреждения;
        }
        catch (Exception ex){
            throw ex;
        }
    }
    
	
	// распределение по кв. метрам
	private static void распределение_С_КВ_МЕТРА_СОДИ (
	Record Запись,
	Date DateCalculation,
	Statement Соединение,
	HashMap КонтейнерСессииАргумент,
	StringBuffer Предупреждения) throws Exception {
		// Distributes a common meter's whole reading by living area (metod 17). Accounts are
		// listed through the caller's Statement, while getAccount gets a second Statement; running
		// another query on the listing Statement would close the result set being walked. Accounts
		// that getAccount rejects with UFRException are skipped, and their message is added to
		// Предупреждения.
		Statement ЛокальноеСоединение=null;
		try{
			System.out.print("\r\n Распределение по общедомовому прибору: "+ Calculation.Справочник.get(Запись.addr_d_service));

			Account Счет=null;

			// Registry-held variables are loaded before the first getAccount call in every
			// distribution method.
			Account.взятьПеременныеИзРеестра();
	  		
			ЛокальноеСоединение=App_2.app.MainDBConnection.createStatement();

			HashMap СчетаДома =new HashMap();

	  		// определим все лицевые счета данного расхода ОДН
	  		String Запрос = Account.ЗАПРОС;
			// tipcalc 1 limits the accounts to the record's home. Any other tipcalc takes every
			// home belonging to the record's addr_d_tsj.
			if (Запись.tipcalc==1)
				Запрос += (" and addr_home = "+Запись.d_home_id);
			else
				Запрос += (" and addr_home IN (SELECT id FROM d_home WHERE addr_tsj = "+Запись.addr_d_tsj+")");
				
	  		ResultSet Результат = Соединение.executeQuery(Запрос);

			while(Результат.next())	{

				try {

	  				Счет = Account.getAccount(DateCalculation, null, Результат, ЛокальноеСоединение, 0, 1,
	  				КонтейнерСессииАргумент,false);
	  				
				} catch (UFRException UFRex){
				    System.out.print (UFRex.getMessage());
				    // системное сообщение лога
					Предупреждения.append(UFRex.getMessage());
					continue;
				}

	  			// поищем услугу
				boolean СчетПодходитДляРаспределения = false;
				Calculation Услуга = null;
				// tipcalc1 4, 1 and 3 match by service id, and tipcalc1 2 by facility id. An
				// account with no match is left out of the distribution and adds no area.
				for(int i=0;i<Счет.Calculations.size();i++){

					Услуга =(Calculation) Счет.Calculations.elementAt(i);

					// по всем услугам
					if (Запись.tipcalc1==4 && Запись.addr_d_service.equals(Услуга.addr_d_service+"")){
						СчетПодходитДляРаспределения = true;
						break;
					}
					// по выбранной услуге
					if (Запись.tipcalc1==1 && Запись.addr_d_service.equals(Услуга.addr_d_service+"")){
						СчетПодходитДляРаспределения = true;
						break;
					}
					// по выбранной услуге/УК
					if (Запись.tipcalc1==2 && Запись.d_facility_id.equals(Услуга.addr_d_facility+"")){
						СчетПодходитДляРаспределения = true;
						break;
					}
					// по выбранной группе тарифов (коммуналка)
					if (Запись.tipcalc1==3 && Запись.addr_d_service.equals(Услуга.addr_d_service+"")){
						СчетПодходитДляРаспределения = true;
						break;
					}
				}
				
				if (СчетПодходитДляРаспределения){
					// Each matching account adds its space to the total and is kept in a map keyed
					// by its id for the sharing pass.
					Запись.ПлощадьЖилая = Запись.ПлощадьЖилая.add(Счет.space);
					Запись.date_modify = Счет.date_modify;
					СчетаДома.put(Счет.id+"", Счет);
				}
			}

	  		// In this mode the whole reading becomes the common volume, and the apartment-meter
	  		// and home-meter sums are set to zero.
	  		Запись.Проживают = 0;
			Запись.Расход_ОДН = Запись.РасходПоСчету;
			Запись.РасходПоКвартирнымСчетчикам = Ноль;
			Запись.РасходПоДомовомуПрибору = Ноль;
			Запись.Расход_ОДН_факт = Ноль;

			// распределяем весь расход
			Iterator it = СчетаДома.entrySet().iterator();
			while(it.hasNext()){

				Map.Entry entry = (Map.Entry) it.next();
				Счет = (Account) entry.getValue();

				Calculation Услуга = Счет.getCalculation(new Integer(Запись.addr_d_service));
				if(Услуга == null) throw new UFRException ("Услуга не найдена: getCalculation().");
				
			 	Услуга.space_home=Запись.ПлощадьЖилая;
			 	Услуга.s_mop=Запись.ПлощадьНежилая;
			
				Услуга.razn_meter_end = Запись.meter_end;
				Услуга.razn_home_fact = Запись.РасходПоСчету; // некорректно

				Услуга.razn_kv = Запись.РасходПоКвартирнымСчетчикам;
				Услуга.razn_kv_dom = Запись.РасходПоДомовомуПрибору.add(Запись.РасходПоКвартирнымСчетчикам);
			
	  			if (Услуга.meter_flag==0)
	  				Услуга.meter_flag = 2;
			 	
			 	Услуга.expense = Ноль;
			
				// Each share is Расход_ОДН × account space ÷ total living area, to 4 places with
				// half-up rounding: 30 units over 1500 m² give a 50 m² account 1.0000. expense is
				// zeroed first, so the share is the account's only consumption for this service.
				Услуга.expense_add = Запись.Расход_ОДН.multiply(Счет.space).divide(Услуга.space_home,4,BigDecimal.ROUND_HALF_UP);
				// Расход_ОДН_факт adds up the rounded shares, so it can differ from Расход_ОДН by
				// the rounding.
				Запись.Расход_ОДН_факт = Запись.Расход_ОДН_факт.add(Услуга.expense_add);
				
				Счет.сохранитьОбщедомовойРасход(Услуга);
			}	
		}
		catch(Exception ex)	{
			throw ex;
		} 
		finally	{
			try	{
				if(ЛокальноеСоединение != null)
		  			ЛокальноеСоединение.close();
			}
			catch(Exception ex4){
				ex4.printStackTrace();
			}
		}
	}
	
	// распределение по кв. метрам (ОДН)
	private static void распределение_ЭЛ_ЭНЕРГИЯ_ОДН_РУБЛИ (
	Record Запись,
	Date DateCalculation,
	Statement Соединение,
	HashMap КонтейнерСессииАргумент,
	StringBuffer Предупреждения) throws Exception {
		// Distributes a common electricity amount (metod 19 and 20) in which РасходПоСчету is
		// compared against money charged. What the accounts have already been charged is
		// subtracted, and the remainder is turned into a volume with the t_4_1 tariff, then shared
		// by area. The tariff row, its type_calc (36 or 40) and a non-zero t_4_1 are all checked
		// before any account is loaded, so a bad setting stops the run with UFRException before
		// anything is saved.
		Statement ЛокальноеСоединение=null;
		try{
			
			// распределение по общедомовому ресурсу
			System.out.print("\r\n Распределение по общедомовому прибору: "+ Calculation.Справочник.get(Запись.addr_d_service));

			Account Счет=null;

			Account.взятьПеременныеИзРеестра();
	  		
			ЛокальноеСоединение=App_2.app.MainDBConnection.createStatement();

			HashMap СчетаДома =new HashMap();

	  		// определим все лицевые счета данного расхода ОДН
	  		String Запрос = Account.ЗАПРОС;
			if (Запись.tipcalc==1)
				Запрос += (" and addr_home = "+Запись.d_home_id);
			else
				Запрос += (" and addr_home IN (SELECT id FROM d_home WHERE addr_tsj = "+Запись.addr_d_tsj+")");

			// The tariff table is picked for DateCalculation, which is also stored as the record's
			// date_modify.
			Запись.date_modify = DateCalculation;
			Tarifs.Tarif ТаблицаТарифов = App_2.app.Тарифы.getTarif(Запись.date_modify);
			
			if (ТаблицаТарифов==null)
				throw new UFRException ("Не найден документ по тарифам на "+Запись.date_modify+" г., расчет остановлен.");
			
			// The tariff row is looked up by the record's facility id, used as a string key.
			Tarifs.Row ТарифНаУслугу = ТаблицаТарифов.Table.get(Запись.d_facility_id+"");

			if (ТарифНаУслугу==null)
				throw new UFRException ("Не найден тариф по услуге "+Calculation.Справочник.get(Запись.addr_d_service+"")+" ("+Запись.date_modify.toReport(1)+"), расчет остановлен.");

			if (ТарифНаУслугу.type_calc!=36 && ТарифНаУслугу.type_calc!=40) /*Тип услуги ЭЛ.ЭН ОДН*/
				throw new UFRException ("Недопустимое правило расчета в Журнале по тарифам. Используйте правило расчета 'Постановление 354 от 29.06.2016 (электроснабжение с повышающим коэффициентом)'.");

			
			if (ТарифНаУслугу.t_4_1.compareTo(Ноль)==0)
				throw new UFRException ("Тариф по услуге "+Calculation.Справочник.get(Запись.addr_d_service)+" равен нулю, расчет остановлен.");

			Запись.РасходПоКвартирнымСчетчикам = Ноль;
			Запись.РасходПоДомовомуПрибору = Ноль;
			Запись.Начислено = Ноль;

			ResultSet Результат = Соединение.executeQuery(Запрос);

			while(Результат.next())	{
				
				try {
					Счет = Account.getAccount(DateCalculation, null, Результат, ЛокальноеСоединение, 0, 1,
					КонтейнерСессииАргумент,false);						
	
				} catch (UFRException UFRex){
					System.out.print (UFRex.getMessage());
					// системное сообщение лога
				    Предупреждения.append(UFRex.getMessage());
					continue;
				}
	
				// поищем услугу 
				boolean СчетПодходитДляРаспределения = false;
				Calculation Услуга = null;
				for(int i=0;i<Счет.Calculations.size();i++){

					Услуга =(Calculation) Счет.Calculations.elementAt(i);

					// по всем услугам
					if (Запись.tipcalc1==4 && Запись.addr_d_service.equals(Услуга.addr_d_service+"")){
						СчетПодходитДляРаспределения = true;
						break;
					}
					// по выбранной услуге
					if (Запись.tipcalc1==1 && Запись.addr_d_service.equals(Услуга.addr_d_service+"")){
						СчетПодходитДляРаспределения = true;
						break;
					}
					// по выбранной услуге/УК
					if (Запись.tipcalc1==2 && Запись.d_facility_id.equals(Услуга.addr_d_facility+"")){
						СчетПодходитДляРаспределения = true;
						break;
					}
					// по выбранной группе тарифов (коммуналка)
					if (Запись.tipcalc1==3 && Запись.addr_d_service.equals(Услуга.addr_d_service+"")){
						СчетПодходитДляРаспределения = true;
						break;
					}
				}
				
				if (СчетПодходитДляРаспределения){

					// расчет по услуге 
					Счет.расчетПоУслуге(Услуга);

					if (ТарифНаУслугу.type_calc==36 || ТарифНаУслугу.type_calc==40) /*Тип услуги ЭЛ.ЭН ОДН*/
						;
					else
						throw new UFRException ("Недопустимое правило расчета в тарифе по услуге. счет № "+ Счет.num_account + ". Используйте правило расчета электроэнергии для постановления 354.");
							
					// For vid other than 1, every service of that vid on the account is
					// calculated. Its volume is added to the apartment-meter or home-meter sum
					// according to meter_flag, and charged − charged_odn is added to Начислено.
					// With vid 1 none of these sums grow, so the whole РасходПоСчету becomes the
					// common amount.
					if (Запись.vid != 1) {

						// расписываем суммарный расход по видам услуги 
						for(int i=0;i<Счет.Calculations.size();i++){

							Calculation ТекУслуга =(Calculation) Счет.Calculations.elementAt(i);

							// иногда выбор услуг будет неоднозначен.
							// например: при вводе прибора по отопл. у него будет несколько услуг 

							if (ТекУслуга.vid == Запись.vid){
								
								Счет.расчетПоУслуге(ТекУслуга);
								
								if (ТекУслуга.meter_flag == 1) // квартирные счетчики
									Запись.РасходПоКвартирнымСчетчикам = Запись.РасходПоКвартирнымСчетчикам.add(ТекУслуга.expense.add(ТекУслуга.expense_recalc));
								else // домовые счетчики	
									Запись.РасходПоДомовомуПрибору = Запись.РасходПоДомовомуПрибору.add(ТекУслуга.expense.add(ТекУслуга.expense_recalc));
														
								Запись.Начислено = Запись.Начислено.add(ТекУслуга.charged.subtract(ТекУслуга.charged_odn));
								
								// запишем расхода по услуге
								Счет.сохранитьОбщедомовойРасход(ТекУслуга);
							}
						}
					}
			
					Запись.ПлощадьЖилая = Запись.ПлощадьЖилая.add(Счет.space);
					СчетаДома.put(Счет.id+"", Счет);
				}
			}
		
			// When no account matches, the run stops here, so the sharing pass never divides by an
			// empty area.
			if (СчетаДома.isEmpty()){
					throw new UFRException ("Услуга "+ Calculation.Справочник.get(Запись.addr_d_service) + " отсутствует на лиц. счетах, расчет остановлен.");
			}

			// посмотрим расход к распределению
			Запись.Начислено_ОДН = Запись.РасходПоСчету.subtract(Запись.Начислено);

			Запись.Расход_ОДН = Запись.Начислено_ОДН.divide(ТарифНаУслугу.t_4_1,4,BigDecimal.ROUND_HALF_UP);
			
			Запись.Расход_ОДН_факт = Ноль;
			
			// распределяем ОДН пропорционально площади счета
			Iterator it = СчетаДома.entrySet().iterator();
			
			while(it.hasNext()){
			
				Map.Entry entry = (Map.Entry) it.next();
				Счет = (Account) entry.getValue();

				Calculation Услуга = Счет.getCalculation(new Integer(Запись.addr_d_service));
				if(Услуга == null) throw new UFRException ("Услуга не найдена: getCalculation().");

			 	Услуга.space_home=Запись.ПлощадьЖилая;
			 	Услуга.s_mop=Запись.ПлощадьНежилая;
			
				Услуга.razn_meter_end = Запись.meter_end;
				Услуга.razn_home_fact = Запись.Расход_ОДН;// некорректно - это расчетный

				Услуга.razn_kv = Запись.РасходПоКвартирнымСчетчикам;
				Услуга.razn_kv_dom = Запись.РасходПоКвартирнымСчетчикам.add(Запись.РасходПоДомовомуПрибору);
			
	  			if (Услуга.meter_flag==0)
	  				Услуга.meter_flag = 2;
			
				// Each share is by living area, as in the other modes: 300 × 60 ÷ 3000 gives
				// 6.0000 for a 60 m² account in a 3000 m² home.
				Услуга.expense_add = Запись.Расход_ОДН.multiply(Счет.space).divide(Услуга.space_home,4,BigDecimal.ROUND_HALF_UP);

				// если расход ОДН ограничивается нормативом (метод 20)
				if (Запись.metod == 20){
					// metod 20 caps each share at t_1_2 × s_mop × space ÷ space_home. The part
					// above the cap is kept in ktk_expense_add, and only the cap is charged: a
					// share of 6.0000 under a cap of 4.0000 leaves ktk_expense_add at 2.0000.
					BigDecimal expense_add_normativ = ТарифНаУслугу.t_1_2.multiply(Услуга.s_mop).multiply(Счет.space).divide(Услуга.space_home,4,BigDecimal.ROUND_HALF_UP).setScale(4,BigDecimal.ROUND_HALF_UP);

					Услуга.formcalc354 = "7";
					
					if (Услуга.expense_add.compareTo(expense_add_normativ)>0){
						Услуга.ktk_expense_add = Услуга.expense_add.subtract(expense_add_normativ).setScale(4,BigDecimal.ROUND_HALF_UP);
						// распределяем не весь расход ОДН, а расчетный расход ОДН
						Услуга.expense_add = expense_add_normativ;
					}
				}

				Запись.Расход_ОДН_факт = Запись.Расход_ОДН_факт.add(Услуга.expense_add);

				Счет.сохранитьОбщедомовойРасход(Услуга);
			}

			// After the loop the record holds the volume actually distributed, with capped shares
			// counted at their cap.
			Запись.Расход_ОДН = Запись.Расход_ОДН_факт;

			// запишем суммарный объем по общедомовому счетчику
			BigDecimal СуммарныйОбъем = Запись.РасходПоКвартирнымСчетчикам.add(Запись.РасходПоДомовомуПрибору).add(Запись.Расход_ОДН);

			// razn_home_fact of this service, on every account of the home, is set to apartment
			// volume + home-meter volume + distributed volume. With tipcalc1 2, only rows for the
			// record's facility change.
			Запрос = "UPDATE b_calculation, b_accounts SET b_calculation.razn_home_fact = "+СуммарныйОбъем+" WHERE b_calculation.addr_account = b_accounts.id  and b_accounts.addr_home = "+Запись.d_home_id+" and b_calculation.addr_d_service = " + Запись.addr_d_service;
			
			if (Запись.tipcalc1 == 2)
				Запрос += (" and b_calculation.addr_d_facility = " + Запись.d_facility_id);

			Соединение.executeUpdate(Запрос);

		}
		catch(Exception ex)	{
			throw ex;
		} 
		finally	{
			try	{
				if(ЛокальноеСоединение != null)
		  			ЛокальноеСоединение.close();
			}
			catch(Exception ex4)	{
				ex4.printStackTrace();
			}
		}
	}

//************************************************************************
private static void распределение_354_ОТ_26_12_2016(Record Запись,
                        Date DateCalculation, Statement Соединение,
                        HashMap КонтейнерСессииАргумент,  StringBuffer Предупреждения)
                        throws Exception
{
// Distributes a common meter reading with a balance carried between periods (metod 11 and 14).
// Apartment-meter and home-meter volumes are collected per account, and the rest of the reading
// plus rest_odn_in becomes the common volume. A positive common volume is shared by living area; a
// negative one is kept in rest_odn_out for the next period. Each matched service must use one of
// the listed type_calc rules, or the run stops with UFRException naming the account.
Statement 		ЛокальноеСоединение=null;
try{
System.out.print("\r\n Распределение по общедомовому прибору: "+Calculation.Справочник.get(Запись.addr_d_service));
ResultSet 	Результат;
Account 		Счет=null;
Account.взятьПеременныеИзРеестра();
Calculation 	Услуга=null;
ЛокальноеСоединение = App_2.app.MainDBConnection.createStatement();
HashMap СчетаДома = new HashMap();
// выборка лицевых счетов
String Запрос = Account.ЗАПРОС;                                     // сам запрос находится в классе Account

// date_modify is set to DateCalculation here, and the caller later uses it as the history period.
Запись.date_modify = DateCalculation;
//*****************************ОСНОВНОЙ ЦИКЛ*******************************************************
if (Запись.tipcalc == 1) 		  {Запрос = Запрос + " and addr_home = " + Запись.d_home_id;} else
                                      {Запрос = Запрос + " and addr_home IN (SELECT id FROM d_home WHERE addr_tsj = " + Запись.addr_d_tsj + ")";};

Результат = Соединение.executeQuery(Запрос);
while (Результат.next()) {
boolean СчетПодходитДляРаспределения=false;
try{

Счет = Account.getAccount(DateCalculation,null, Результат , ЛокальноеСоединение, 0, 1, КонтейнерСессииАргумент, false);
}catch(UFRException UFRex){System.out.print(UFRex.getMessage()); Предупреждения.append(UFRex.getMessage()); continue;}
for (int i = 0; i < Счет.Calculations.size(); i++) {
Услуга = (Calculation) Счет.Calculations.elementAt(i);
if (Запись.tipcalc1 == 4) { if (  Запись.addr_d_service.equals(  Услуга.addr_d_service+"")   ) {СчетПодходитДляРаспределения=true;break;}   };//если услуга;
if (Запись.tipcalc1 == 1) { if (  Запись.addr_d_service.equals(  Услуга.addr_d_service+"")   ) {СчетПодходитДляРаспределения=true;break;}   };//если услуга;
if (Запись.tipcalc1 == 2) { if (  Запись.d_facility_id.equals(  Услуга.addr_d_facility+"")   ) {СчетПодходитДляРаспределения=true;break;}    };// если прибор
if (Запись.tipcalc1 == 3) { if (  Запись.addr_d_service.equals(  Услуга.addr_d_service+"")   ) {СчетПодходитДляРаспределения=true;break;}   };//бойлеры
};

if (СчетПодходитДляРаспределения==true)
{
Счет.расчетПоУслуге(Услуга);

if  ((Услуга.ТарифНаУслугу.type_calc != 18)   &&
     (Услуга.ТарифНаУслугу.type_calc != 21)   &&
     (Услуга.ТарифНаУслугу.type_calc != 28)   &&
     (Услуга.ТарифНаУслугу.type_calc != 32)   &&
     (Услуга.ТарифНаУслугу.type_calc != 37)   &&
     (Услуга.ТарифНаУслугу.type_calc != 36)   &&
     (Услуга.ТарифНаУслугу.type_calc != 26)   &&
     (Услуга.ТарифНаУслугу.type_calc != 29)  &&
     (Услуга.ТарифНаУслугу.type_calc != 33)  &&
     (Услуга.ТарифНаУслугу.type_calc != 38)  &&
     (Услуга.ТарифНаУслугу.type_calc != 39)  &&
     (Услуга.ТарифНаУслугу.type_calc != 40)  )
     {throw new UFRException("Недопустимое правило расчета в тарифе по услуге. счет № "+Счет.num_account +". Используйте правило расчета для постановления 354.");}


//****************************************************************************
// сумма расхода с обобщением по виду услуги - расход собирается по всем услугам этого вида в счете
            if (Запись.vid!=1) {
               // For vid other than 1, volume is gathered from every service of that vid on the
               // account, and each one is saved through сохранитьОбщедомовойРасход even at zero
               // volume. For vid 1 only the matched service is counted and saved.
               for (int i = 0; i < Счет.Calculations.size(); i++) {
               Calculation ТекУслуга = (Calculation) Счет.Calculations.elementAt(i);
               if (ТекУслуга.vid==Запись.vid) {
               Счет.расчетПоУслуге(ТекУслуга);
                       if (ТекУслуга.meter_flag == 1) {
                       Запись.РасходПоКвартирнымСчетчикам   = Запись.РасходПоКвартирнымСчетчикам.add(ТекУслуга.expense.add(ТекУслуга.expense_recalc));
                       } else {
                       Запись.РасходПоДомовомуПрибору   = Запись.РасходПоДомовомуПрибору.add(ТекУслуга.expense.add(ТекУслуга.expense_recalc));
                       }
               Счет.сохранитьОбщедомовойРасход(ТекУслуга); // сохраняем там даже на нулевой услуге и параметры
                }
               };
            }
            else
            {
                       if (Услуга.meter_flag == 1) {
                       Запись.РасходПоКвартирнымСчетчикам   = Запись.РасходПоКвартирнымСчетчикам.add(Услуга.expense.add(Услуга.expense_recalc));
                       } else {
                         Запись.РасходПоДомовомуПрибору   = Запись.РасходПоДомовомуПрибору.add(Услуга.expense.add(Услуга.expense_recalc));
                       }
               Счет.сохранитьОбщедомовойРасход(Услуга); // сохраняем там даже на нулевой услуге и параметры
            }
//*************************************************************************************

Запись.ПлощадьЖилая   = Запись.ПлощадьЖилая.add(Счет.space);
// These sums take normativ_exp and present354 of each kept account. They are not part of the share
// formula below, but the caller writes them to the home link as exp_on_man and mansw.
Запись.РасходНаЧеловека = Запись.РасходНаЧеловека.add(Услуга.normativ_exp); //сумма на 1 человека
Запись.Проживают = Запись.Проживают+Счет.present354; // сумма проживающих в доме

// tipcalc1 3 requires the matched service to be vid 4. It adds the full volume of every vid 2
// service on the account to Объем_ГВС_бойлер, which is then subtracted from the reading.
if (Запись.tipcalc1 == 3) // бойлер
{
   if (Услуга.vid!=4) {throw new UFRException("Режим <бойлер> недопустим. Услуга должна быть вида ХВС. Выполнение прервано.");};
   for (int i = 0; i < Счет.Calculations.size(); i++) {
   Calculation ГВС = (Calculation) Счет.Calculations.elementAt(i);
   if (ГВС.vid==2) {Счет.расчетПоУслуге(ГВС); Запись.Объем_ГВС_бойлер=Запись.Объем_ГВС_бойлер.add(ГВС.expense.add(ГВС.expense_recalc).add(ГВС.expense_add));};
   };
}

СчетаДома.put(Счет.id+"", Счет);
}; // сработает если счет подходит для распределения
}; //основной

//***********************************************************************************************************************************************************************************************
if (Запись.rest_odn_in==null) {Запись.rest_odn_in=Ноль;};
// расчет ОДН
            Запись.Расход_ОДН = (Запись.РасходПоСчету.add(Запись.rest_odn_in)).subtract(Запись.РасходПоКвартирнымСчетчикам).subtract(Запись.РасходПоДомовомуПрибору).subtract(Запись.Объем_ГВС_бойлер);
            // Common volume = reading + rest_odn_in − apartment meters − home meters − boiler
            // volume; for example, 1000 + 0 − 700 − 200 − 0 gives 100. A negative result such as
            // −150 is stored in rest_odn_out and no account gets a share. The caller reads
            // rest_odn_out of the latest earlier period back as rest_odn_in.
            if (Запись.Расход_ОДН.compareTo(Ноль)<0) {Запись.rest_odn_out=Запись.Расход_ОДН;} else {Запись.rest_odn_out=Ноль;};

// распределение ОДН
            Запись.Расход_ОДН_факт=Ноль;

//********************************************************************************************
//*************************************РАСПРЕДЕЛЕНИЕ************************************************************

Iterator it = СчетаДома.entrySet().iterator();
   while (it.hasNext()) {
   Map.Entry entry = (Map.Entry) it.next();
      Счет = (Account) entry.getValue();
      Услуга = Счет.getCalculation(new Integer(Запись.addr_d_service));
      if (Услуга==null) {throw new UFRException("Услуга не найдена: getCalculation().");}
      Услуга.space_home = Запись.ПлощадьЖилая;
      Услуга.s_mop = Запись.ПлощадьНежилая;


      Услуга.razn_meter_end  = Запись.meter_end;
      Услуга.razn_home_fact  = Запись.РасходПоСчету;
      Услуга.razn_kv         = Запись.РасходПоКвартирнымСчетчикам;
      Услуга.razn_kv_dom     = Запись.РасходПоКвартирнымСчетчикам.add(Запись.РасходПоДомовомуПрибору);
      Услуга.ktk_expense_add=Ноль;

      if (Услуга.meter_flag == 0) {Услуга.meter_flag = 2;}; // признак распределения по ОПУ

      Услуга.expense_add=Ноль;
      // Only a positive common volume is shared. Otherwise expense_add and ktk_expense_add stay at
      // Ноль on every account, though each account is still saved with the home figures.
      if ((Запись.Расход_ОДН).compareTo(Ноль)>0) {
          Услуга.formcalc354="1";
          Услуга.expense_add=(Запись.Расход_ОДН.multiply(Счет.space)).divide(Услуга.space_home,4,BigDecimal.ROUND_HALF_UP);

            //*** применяется предельное значение ОДН
            if ( (Запись.metod == 14)  || ("Да".equals(Услуга.Параметры.get("1"))))
            {
                   // The cap is normativ_odn × s_mop × space ÷ space_home, applied when metod is
                   // 14 or the service's parameter "1" is "Да". Unlike metod 20 in the electricity
                   // mode, the excess above the cap is dropped, and ktk_expense_add records the
                   // share after capping.
                   BigDecimal expense_add_normativ = (Услуга.normativ_odn.multiply(Услуга.s_mop)).multiply(Счет.space).divide(Услуга.space_home,4,BigDecimal.ROUND_HALF_UP).setScale(4,BigDecimal.ROUND_HALF_UP);
                   Услуга.formcalc354="7"; // начисление в соответствии с нормативом ОДН
                   if (Услуга.expense_add.compareTo(expense_add_normativ)>0) {Услуга.expense_add=expense_add_normativ;}
            }

            Услуга.ktk_expense_add = Услуга.expense_add; // ЗАПОМИНАЕМ ВЕЛИЧИНУ ДЛЯ КОЭФИЦИЕНТА БЕЗ ПЕРЕРАСЧЕТА %

      }
Запись.Расход_ОДН_факт=Запись.Расход_ОДН_факт.add(Услуга.expense_add);
Счет.сохранитьОбщедомовойРасход(Услуга);
}; // while

//************************************************************************************************************
         Запись.Расход_ОДН = Запись.Расход_ОДН_факт;

         // The total written back uses the distributed sum, not the raw common volume, together
         // with both meter sums.
         BigDecimal СуммарныйОбъем =  Запись.РасходПоКвартирнымСчетчикам.add(Запись.РасходПоДомовомуПрибору).add(Запись.Расход_ОДН);
            Запрос =
            "UPDATE b_calculation, b_accounts SET b_calculation.razn_home_fact = "+СуммарныйОбъем+""+
            " WHERE b_calculation.addr_account = b_accounts.id  and " +
            "b_accounts.addr_home = " + Запись.d_home_id +
            " and " + "b_calculation.addr_d_service = " + Запись.addr_d_service;
            if (Запись.tipcalc1 == 2)                    {Запрос = Запрос + " and " + "b_calculation.addr_d_facility = " + Запись.d_facility_id;};
            Соединение.executeUpdate(Запрос);

 // For vid 2, 4, 7, 8 and 9, the same total, meter sum and end reading are also written to the
 // home's other services of that vid. Every service of that kind then shows the same home figures.
 if (  (Запись.vid==2) || (Запись.vid==4) || (Запись.vid==7) || (Запись.vid==8) || (Запись.vid==9)) {
            Запрос =
            "UPDATE d_service, b_calculation, b_accounts SET b_calculation.razn_home_fact = "+СуммарныйОбъем+""+
            ", b_calculation.razn_kv_dom = "+Запись.РасходПоКвартирнымСчетчикам.add(Запись.РасходПоДомовомуПрибору) +
            ", razn_meter_end = "  +Запись.meter_end+
            " WHERE b_calculation.addr_account = b_accounts.id  " +
            "and d_service.id = b_calculation.addr_d_service " +
            " and b_accounts.addr_home = " + Запись.d_home_id +
            " and d_service.vid = "+Запись.vid+
            " and " + "b_calculation.addr_d_service <> " + Запись.addr_d_service;
            if (Запись.tipcalc1 == 2)                    {Запрос = Запрос + " and " + "b_calculation.addr_d_facility <> " + Запись.d_facility_id;};
            Соединение.executeUpdate(Запрос);
 }

} catch(Exception ex) {
                        throw ex;
} finally {
       try {
       if (ЛокальноеСоединение!=null) {ЛокальноеСоединение.close();}
      }
       catch(Exception ex4) {ex4.printStackTrace();}
}

}



//*************************************************************************************************************************

private static void распределение_354_отопление(Record Запись,
                        Date DateCalculation, Statement Соединение,
                        HashMap КонтейнерСессииАргумент, StringBuffer Предупреждения)
                        throws Exception
{
// Distributes a heating meter (metod 10, 18, 21) in proportion to each account's normativ_exp,
// which stands in for area here; the total area is the sum of normativ_exp, not of Счет.space.
// Accounts without an individual meter get an expense from the reading, and each account's common
// part is its proportional share minus its own expense. Every matched service must use type_calc
// 19.
Statement 		ЛокальноеСоединение=null;
ResultSet 		Результат;
try{
System.out.print("\r\n Распределение по общедомовому прибору: "+Calculation.Справочник.get(Запись.addr_d_service));
Account 		Счет=null;
Account.взятьПеременныеИзРеестра();
ЛокальноеСоединение = App_2.app.MainDBConnection.createStatement();

// выборка лицевые счета дома
HashMap СчетаДома = new HashMap();
boolean Все_Помещения_Оборудованы_ИПУ = true;
String Запрос = Account.ЗАПРОС;
if (Запись.tipcalc == 1) 	                {Запрос = Запрос + " and addr_home = " + Запись.d_home_id;} else
                                            {Запрос = Запрос + " and addr_home IN (SELECT id FROM d_home WHERE addr_tsj = " + Запись.addr_d_tsj + ")";};
Результат = Соединение.executeQuery(Запрос);

//***************************************************************
//***************************************************************
Запись.ПлощадьЖилая = Ноль;
//********************* ОСНОВНОЙ ЦИКЛ ***************************
while (Результат.next()) {
boolean СчетПодходитДляРаспределения=false;
Calculation Услуга=null;
try{
Счет = Account.getAccount(DateCalculation,null, Результат , ЛокальноеСоединение, 0, 1, КонтейнерСессииАргумент, false);
}catch(UFRException UFRex){System.out.print(UFRex.getMessage()); Предупреждения.append(UFRex.getMessage()); continue;}
	for (int i = 0; i < Счет.Calculations.size(); i++) {
        Услуга = (Calculation) Счет.Calculations.elementAt(i);
        if (Запись.tipcalc1 == 4)    { if (  Запись.addr_d_service.equals(  Услуга.addr_d_service+"")   ) {СчетПодходитДляРаспределения=true;break;}   };//если услуга;
        if (Запись.tipcalc1 == 1)    { if (  Запись.addr_d_service.equals(  Услуга.addr_d_service+"")   ) {СчетПодходитДляРаспределения=true;break;}   };//если услуга;
        if (Запись.tipcalc1 == 2)    { if (  Запись.d_facility_id.equals(  Услуга.addr_d_facility+"")   ) {СчетПодходитДляРаспределения=true;break;}     };// если прибор
        };

if (СчетПодходитДляРаспределения==true)
{
Счет.расчетПоУслуге(Услуга);
if  ((Услуга.ТарифНаУслугу.type_calc != 19)   ) {throw new UFRException("Недопустимое правило расчета в тарифе по услуге. счет № "+Счет.num_account +". Используйте правило расчета для постановления 354 в ред. от 25.06.2021 (отопление).");}
// normativ_exp of the matched service is what accumulates in ПлощадьЖилая, which is reset to Ноль
// just before the loop.
Запись.ПлощадьЖилая   = Запись.ПлощадьЖилая.add(Услуга.normativ_exp);
Запись.date_modify = Счет.date_modify;
СчетаДома.put(Счет.id+"", Счет);
} // сработает если счет подходит для распределения
}; //основной

if (Запись.ПлощадьЖилая==Ноль)     {throw new UFRException("Общая площадь всех помещений равна нулю. Выполнение прервано.");};

//************ определение расхода ОДЕ на 1 м2 ******************************
if (Запись.metod == 18 || Запись.metod == 21)  // для методов 18 и 21 расход на метр вычисляется после умножения на площадь
    {Запись.РасходПоСчету = Запись.РасходПоСчету.multiply(Запись.ПлощадьЖилая).setScale(8,BigDecimal.ROUND_HALF_UP);}
// For metod 18 and 21, РасходПоСчету is multiplied by the total area first, so the reading is a
// per-m² value: 0.02 over 3000 m² becomes 60. The per-m² volume is then 60 ÷ 3000 = 0.020000,
// rounded up at 6 places.
Запись.РасходНаМетр   = Запись.РасходПоСчету.divide(Запись.ПлощадьЖилая,6,BigDecimal.ROUND_UP);
//*********************************************************************************************

Iterator it = СчетаДома.entrySet().iterator();
//***************************ПОЛУЧЕНИЕ РАСХОДОВ ПО ПРИБОРАМ (ОПУ и ИПУ)**********************************************
while (it.hasNext()) {
Map.Entry entry = (Map.Entry) it.next();
Счет = (Account) entry.getValue();
Calculation Услуга = Счет.getCalculation(new Integer(Запись.addr_d_service));
if (Услуга==null) {throw new UFRException("Услуга не найдена: getCalculation().");}
// An account without an individual meter gets expense = reading × normativ_exp ÷ total area, for
// example 600 × 60 ÷ 3000 = 12.0000. It also clears the all-equipped flag that chooses the formula
// in the sharing pass.
if (!Услуга.установлен_ИПУ) { //если не установлен ИПУ
                Услуга.expense = Запись.РасходПоСчету.multiply(Услуга.normativ_exp).divide(Запись.ПлощадьЖилая,4,BigDecimal.ROUND_HALF_UP);
                Все_Помещения_Оборудованы_ИПУ=false; //есть неустановленные ИПУ
}

if (Услуга.meter_flag == 1) {
      Запись.РасходПоКвартирнымСчетчикам   = Запись.РасходПоКвартирнымСчетчикам.add(Услуга.expense.add(Услуга.expense_recalc));
      } else {
      Запись.РасходПоДомовомуПрибору   = Запись.РасходПоДомовомуПрибору.add(Услуга.expense.add(Услуга.expense_recalc));
}

// metod 21 also splits the reference actual reading the same way into expense_fact.
if (Запись.metod == 21)  // расход по факту распределяется пропорционально нормативу
        {Услуга.expense_fact  = Запись.РасходПоСчету_факт_справочно.multiply(Услуга.normativ_exp).divide(Запись.ПлощадьЖилая,4,BigDecimal.ROUND_HALF_UP);};
};
//        ****************************************************************************************************************
//*********************************РАСПРЕДЕЛЕНИЕ****************************************************************************

Запись.Расход_ОДН = Ноль;
Запись.Расход_ОДН_факт = Ноль;

it = СчетаДома.entrySet().iterator();
while (it.hasNext()) {
Map.Entry entry = (Map.Entry) it.next();
Счет = (Account) entry.getValue();
Calculation Услуга = Счет.getCalculation(new Integer(Запись.addr_d_service));
if (Услуга==null) {throw new UFRException("Услуга не найдена: getCalculation().");}

Услуга.space_home  = Запись.ПлощадьЖилая;
Услуга.razn_meter_end  = Запись.meter_end;
Услуга.razn_home_fact  = Запись.РасходПоСчету;
Услуга.razn_kv         = Запись.РасходПоКвартирнымСчетчикам;
Услуга.razn_kv_dom     = Запись.РасходПоКвартирнымСчетчикам.add(Запись.РасходПоДомовомуПрибору);

if (Услуга.meter_flag == 0) {Услуга.meter_flag = 2;}; // признак распределения по ОПУ

// When any account lacks a meter, each common share is reading × normativ_exp ÷ area − expense −
// expense_recalc. A metered 50 m² account that used 8, in a 600-over-3000 home, gets 10 − 8 = 2;
// an unmetered account gets 12 − 12, leaving only −expense_recalc. When every account is metered,
// the remainder after both meter sums is shared by normativ_exp instead, under formcalc354 10.
if (!Все_Помещения_Оборудованы_ИПУ) {
                if (Запись.metod == 18)  // для метода 18 своя формула расчета ОДЕ
                    {Услуга.formcalc354="9";} else {Услуга.formcalc354="8";};
                Услуга.expense_add = (Запись.РасходПоСчету.multiply(Услуга.normativ_exp)).divide(Услуга.space_home,4,BigDecimal.ROUND_HALF_UP).subtract(Услуга.expense).subtract(Услуга.expense_recalc).setScale(4,BigDecimal.ROUND_HALF_UP);
            	} else {
                Услуга.formcalc354="10";
                Услуга.expense_add = ((Запись.РасходПоСчету.subtract(Запись.РасходПоКвартирнымСчетчикам)).subtract(Запись.РасходПоДомовомуПрибору)).multiply(Услуга.normativ_exp).divide(Услуга.space_home,4,BigDecimal.ROUND_HALF_UP);
                }


Запись.Расход_ОДН_факт = Запись.Расход_ОДН_факт.add(Услуга.expense_add);
Счет.сохранитьОбщедомовойРасход(Услуга);
} // while
// Unlike the other modes, this one runs no separate razn_home_fact update. The figures reach each
// account only through its own save.
Запись.Расход_ОДН =   Запись.Расход_ОДН_факт;
} catch(Exception ex) {
                        throw ex;
} finally {
       try {
            if (ЛокальноеСоединение!=null) {ЛокальноеСоединение.close();}
      }
       catch(Exception ex4) {ex4.printStackTrace();}
}

}



//*********************************************************************************************************

private static String положитьПоказанияСчетчикаПоДому(HashMap param, SUser user, Statement  Соединение)  throws Exception{

  // локальное соединение
  Statement ЛокальноеСоединение = null;
  // Переменная для разбора таблиц
  Record Запись = null;

  // Runs the common-meter distribution of one home for DateCalculation. Records are read with the
  // caller's Statement, but writes go through ЛокальноеСоединение in one transaction begun below.
  // That transaction is committed once at the end and rolled back on any exception, which is
  // rethrown with the service name. Warnings from accounts that could not be loaded are collected
  // and returned after WARNING.
  try {
     
   StringBuffer Предупреждения = new StringBuffer("");
   String HomeID    = (String)param.get("HomeID");  
   // код дома подставляется в запросы, допускается только число
   if(HomeID != null && !HomeID.trim().matches("-?\\d+"))
     throw new Exception("Некорректный идентификатор дома.");
  
   // DateCalculation is parsed by tool.Date's string constructor. It becomes each record's
   // date_modify and so the period of every history row.
   Date DateCalculation = new Date((String)param.get("DateCalculation"));    
   // Синхронизация выполняется по таблице с показаниями счетчиков    
      
   // Общедомовые счетчики    
   HashMap ОбщедомовыеСчетчики = new HashMap();  
   // Общедомовые счетчики с распределением по 354
   HashMap ОбщедомовыеСчетчики_354 = new HashMap();
   // ОДПУ в режиме расчета tipcalc1 == 4
   HashMap ОДПУ_Режим = new HashMap();
   
   // Счет
   Account Счет = null;
   Account.взятьПеременныеИзРеестра();
   
   //таблица тарифов на услуги
   Tarifs.Tarif ТаблицаТарифов = null; 
 
   /********************  Заполнение таблиц услуги с показаниями общедомовых счетчиков *********************/   
   // Услуги по дому       
   String Запрос = "SELECT d_home.id, d_facility.id, d_home.space_not_living, l_d_home_d_facility.expense,"
                 + " l_d_home_d_facility.expense_fact, l_d_home_d_facility.expense_dop, l_d_home_d_facility.meter_flag,"
                 + " l_d_home_d_facility.metod, l_d_home_d_facility.tipcalc, l_d_home_d_facility.meter_end,"
                 + " d_home.addr_tsj, d_facility.addr_d_service, l_d_home_d_facility.tipcalc1,"
                 + " l_d_home_d_facility.exp_kvartir, l_d_home_d_facility.exp_domov, d_service.vid, s_mop FROM d_home, l_d_home_d_facility, d_facility, d_service"      
                 + " WHERE  l_d_home_d_facility.addr_d_home = d_home.id  and d_facility.id = l_d_home_d_facility.addr_d_facility and "
                 + " d_service.id = d_facility.addr_d_service and  l_d_home_d_facility.metod < 23 and l_d_home_d_facility.addr_d_home = "+  HomeID;      
   // Only links with metod below 23 are read, and of those only rows with meter_flag 2 become
   // records; the rest are skipped.
   ResultSet Результат = Соединение.executeQuery(Запрос); 
   
   while(Результат.next()){
     
     int meter_flag = Результат.getInt("meter_flag");
     if(meter_flag != 2) continue;
     
     // Each row becomes one Record, later keyed by "service/facility", so two facilities of the
     // same service stay separate.
     Запись = new Record();

     Запись.d_home_id = Результат.getString(1);
     Запись.date_modify = DateCalculation;
     Запись.meter_end = (BigDecimal)Результат.getObject("meter_end");
          
     if(Запись.meter_end != null)	
	Запись.meter_end = Запись.meter_end.setScale(3,BigDecimal.ROUND_HALF_UP);	
	
     // A null expense counts as zero. The value is scaled to 6 places and copied into Расход,
     // which the general modes then reduce account by account.
     Запись.РасходПоСчету = (BigDecimal)Результат.getObject("expense");
     if(Запись.РасходПоСчету != null)
	Запись.РасходПоСчету = Запись.РасходПоСчету.setScale(6,BigDecimal.ROUND_HALF_UP);	
     else
       Запись.РасходПоСчету = Ноль;
     
     Запись.Расход = Запись.РасходПоСчету;
     Запись.РасходПоСчету_факт_справочно = (BigDecimal)Результат.getObject("expense_fact");
     
     if(Запись.РасходПоСчету_факт_справочно == null)
  	Запись.РасходПоСчету_факт_справочно = Ноль;
     
     // expense_dop may stay null; only the hot-water coefficient below reads it, and it checks for
     // null.
     Запись.РасходПодогрев = (BigDecimal)Результат.getObject("expense_dop");
     if(Запись.РасходПодогрев != null)
	Запись.РасходПодогрев = Запись.РасходПодогрев.setScale(2,BigDecimal.ROUND_HALF_UP);	
     
    // s_mop from the link is used when present. When it is null, the home's space_not_living is
    // used instead, and that must be non-null or setScale throws.
    Запись.ПлощадьНежилая = Результат.getBigDecimal("s_mop");
      
    if(Запись.ПлощадьНежилая == null) 
      Запись.ПлощадьНежилая = ((BigDecimal)Результат.getObject("space_not_living")).setScale(2,BigDecimal.ROUND_HALF_UP);	
     
     Запись.addr_d_service = Результат.getString("addr_d_service");
     Запись.metod = Результат.getInt("metod");
     Запись.d_facility_id = Результат.getString(2);
     Запись.addr_d_tsj = Результат.getString("addr_tsj");
     Запись.tipcalc = Результат.getInt("tipcalc");     
     Запись.tipcalc1 = Результат.getInt("tipcalc1");
     
     // tipcalc1 3 is rejected for every record before any distribution begins.
     if(Запись.tipcalc1 == 3) throw new Exception("Режим ХВС Бойлер для ГВС утратил силу.");
     
     Запись.vid = Результат.getInt("vid");
     
     // Общедомовые приборы учета работающие в режиме TipCalc1 4
     
     if(Запись.tipcalc1 == 4){
     
     	// tipcalc1 4 records are also indexed by service id alone, so of two such records for one
     	// service only the later one stays in this index. The Record object is the same one stored
     	// in the other maps, so the device totals computed next reach the distribution.
     	ОДПУ_Режим.put(Запись.addr_d_service, Запись);    
  
     }
     // ***************************************************************************************
     
     
     switch(Запись.metod) {   
       // These metod values go to the map of the 354-rule methods. Every other value goes to the
       // general map, whose rate step later rejects the unsupported ones.
       case 10: 
       case 11:    
       case 14:	     
       case 17:	
       case 18:    
       case 19:	
       case 20:  	
       case 21:	   	
       case 37:
		ОбщедомовыеСчетчики_354.put(Запись.addr_d_service + "/" + Запись.d_facility_id, Запись);
		break;     
       default:  
		ОбщедомовыеСчетчики.put(Запись.addr_d_service + "/" + Запись.d_facility_id, Запись);   
     }     
   }
   
   // цикл по услугам с приборами учета в режиме 4: суммирование расхода и показаний домовых приборов
   for (Iterator it = ОДПУ_Режим.entrySet().iterator(); it.hasNext();) {
         
         Map.Entry entry = (Map.Entry) it.next();
         Запись = (Record) entry.getValue();
         
          	// Sums all registered home devices of the service (date_unregister null) over the home
          	// or, for tipcalc other than 1, over the whole addr_d_tsj. Volumes are kept at 4
          	// places and readings at 3. Two devices with expense 10.5 and 4.25 give РасходПоСчету
          	// 14.7500, which replaces the link's own expense.
          	Запрос = "SELECT id, expense, meter_fl_beg_calc, meter_fl_end_calc FROM b_device_home" 
                                +" WHERE date_unregister is null and id_d_service = "+ Запись.addr_d_service;
          
          	if(Запись.tipcalc == 1)
                	Запрос = Запрос + " and addr_d_home = "+ Запись.d_home_id;
          	else 
                	Запрос = Запрос + " and addr_d_home IN (SELECT id FROM d_home WHERE addr_tsj = " + Запись.addr_d_tsj + ")";
          
         // Расчет всех приборов
         int колво = 0;        
         Запись.РасходПоСчету = Ноль;
         Запись.meter_beg  = Ноль;
         Запись.meter_end = Ноль;
        		
	Результат = Соединение.executeQuery(Запрос);

         while(Результат.next()){       
        	++колво;
        	BigDecimal TmpDec = (BigDecimal)Результат.getObject("expense");
        	if(TmpDec != null)    		
       			Запись.РасходПоСчету = Запись.РасходПоСчету.add(TmpDec.setScale(4,BigDecimal.ROUND_HALF_UP));              
       			 
        	TmpDec = (BigDecimal)Результат.getObject("meter_fl_beg_calc");
        	if(TmpDec != null)    		
       			Запись.meter_beg = Запись.meter_beg.add(TmpDec).setScale(3,BigDecimal.ROUND_HALF_UP);
        		
        	TmpDec = (BigDecimal)Результат.getObject("meter_fl_end_calc");
        	if(TmpDec != null)    		
       			Запись.meter_end = Запись.meter_end.add(TmpDec).setScale(3,BigDecimal.ROUND_HALF_UP);
 	}

  }
   
   
   
   // Установка площади общедомовых счетчиков 354 и получение остатков одн
   
   for (Iterator it = ОбщедомовыеСчетчики_354.entrySet().iterator(); it.hasNext();) {
         Map.Entry entry =  (Map.Entry)it.next();
         // разобрать таблицу услуг с режимом расчета
         Запись = (Record)entry.getValue();
         
         // если тип расчета ТСЖ, а не отдельный дом - ====> получить сумму площади по ТСЖ  
         if(Запись.tipcalc == 2){
		         // With tipcalc 2, the non-living area becomes the sum over every home of the
		         // addr_d_tsj, replacing the per-home value.
		         Запрос = "SELECT sum(space_not_living)"
		                 +"FROM d_home WHERE d_home.addr_tsj = "+ Запись.addr_d_tsj;
		         
		         Результат = Соединение.executeQuery(Запрос);
		         if(Результат.next())
		         	Запись.ПлощадьНежилая = ((BigDecimal)Результат.getObject(1)).setScale(2,BigDecimal.ROUND_HALF_UP);	
         	 
         }
         
         // получить остаток ОДН прошлого периода
         
         Запрос = "SELECT l_d_home_d_facility_rep.rest_odn_out, l_d_home_d_facility_rep.period FROM l_d_home_d_facility_rep" 
                  +" WHERE l_d_home_d_facility_rep.addr_d_home = "+ Запись.d_home_id + " and l_d_home_d_facility_rep.addr_d_facility = "+ Запись.d_facility_id 
                  +" and l_d_home_d_facility_rep.addr_d_service = "+ Запись.addr_d_service +" and l_d_home_d_facility_rep.period < " + Запись.date_modify.toSQL()
                  +" ORDER BY l_d_home_d_facility_rep.period DESC";
         // The latest history row before the period supplies rest_odn_in. With no such row, or a
         // null value, rest_odn_in keeps the Record's value, and the carried-balance method turns
         // a null into Ноль.
         Результат = Соединение.executeQuery(Запрос);
         
         if(Результат.next()){        	
 
        	BigDecimal TmpDec = (BigDecimal)Результат.getObject("rest_odn_out");
        	new Date(Результат.getDate("period"));
        	
        	if(TmpDec != null)    		
       			Запись.rest_odn_in = TmpDec.setScale(4,BigDecimal.ROUND_HALF_UP);        		 			
 	}         
   }
   

	// Подключение к БД
	// =================================================================================
   ЛокальноеСоединение = App_2.app.MainDBConnection.createStatement();
   // The transaction is begun on the local Statement. The caller's Statement keeps serving reads,
   // and each distribution method receives the local Statement as its Соединение.
   App_2.app.begin_transaction(ЛокальноеСоединение);
    
   // Установка режима общедомового распределения
   HashMap КонтейнерЛокальный = new HashMap();
   // This container is passed to every getAccount call made during the distribution.
   КонтейнерЛокальный.put("Общедомовое распределение", "Да");  
    
   // Распределение общедомовых счетчиков "354"
   // ====================================================================================== 
   
   for (Iterator it = ОбщедомовыеСчетчики_354.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry =  (Map.Entry)it.next();
      // разобрать таблицу услуг с режимом расчета
      Запись = (Record)entry.getValue();
      
      // metod 10, 18 and 21 use the heating method; 11 and 14 the carried-balance method; 19 and
      // 20 the electricity method; and 17 the area method.
      switch(Запись.metod) {
   
           case 10:
           case 18:	     
           case 21:
          		распределение_354_отопление(Запись, DateCalculation, ЛокальноеСоединение, 
    			                                    КонтейнерЛокальный, Предупреждения); 
              break; 
           
           case 11:
           case 14:
              
              распределение_354_ОТ_26_12_2016(Запись, DateCalculation, ЛокальноеСоединение, 
       		                                  КонтейнерЛокальный, Предупреждения);             	
              break;
                                          
           case 19:
           case 20:
               
              распределение_ЭЛ_ЭНЕРГИЯ_ОДН_РУБЛИ(Запись, DateCalculation, ЛокальноеСоединение, 
    			                                КонтейнерЛокальный, Предупреждения);	
          	  	      	     
    	      break;  
          
          case 17:   
                         	  
    	     	распределение_С_КВ_МЕТРА_СОДИ(Запись, DateCalculation, ЛокальноеСоединение, 
    			                              КонтейнерЛокальный,
                                          Предупреждения);	  
    	     	   
    	     	      break; 
           
       
           default:	
           	   ;
       }    
   }
   
   
  // For the general modes, each account carrying the record's service is counted once. The count
  // covers its area (addarg for metod 12), its residents, and either its metered volume or its
  // unmetered share of the reading.
  for (Iterator it = ОбщедомовыеСчетчики.entrySet().iterator(); it.hasNext();) {
    
    Map.Entry entry =  (Map.Entry)it.next();

    // разобрать таблицу услуг с общедомовыми счетчиками
    Запись = (Record)entry.getValue();
    if(Запись == null) continue;
    
    // Подсчет кол-ва проживающих
    // =================================================================================
System.out.print("\r\n Подсчет количества проживающих, суммарной площади..."+Calculation.Справочник.get(Запись.addr_d_service));

    // Создание основного запроса для определения всех счетов в группе по которым начисляется оплата (дом,ук,жек)
    Запись.ОсновнойЗапрос = Account.ЗАПРОС;

    // The home filter uses HomeID, which is the same home as the record's d_home_id because the
    // link query selected by HomeID.
    if(Запись.tipcalc == 1)
       Запись.ОсновнойЗапрос = Запись.ОсновнойЗапрос + " and addr_home = "+ HomeID;
    else
       Запись.ОсновнойЗапрос = Запись.ОсновнойЗапрос + " and addr_home IN (SELECT id FROM d_home WHERE addr_tsj = " + Запись.addr_d_tsj + ")";

    Результат = Соединение.executeQuery(Запись.ОсновнойЗапрос);
    while(Результат.next()){
	try{
            try{
            Счет = Account.getAccount(DateCalculation, null , Результат, ЛокальноеСоединение, 0, 1, 
        	                      КонтейнерЛокальный, false);     
            }
            catch(UFRException UFRex){
              System.out.print(UFRex.getMessage());
              Предупреждения.append(UFRex.getMessage());
              continue;
            }

	    Calculation Услуга = (Calculation)Счет.getCalculation(new Integer(Запись.addr_d_service));
	    // пропустить счета без услуги или с другой услугой/объектом, чем у домового прибора
	    if(Услуга == null || (Запись.tipcalc1 == 1 && !Запись.addr_d_service.equals(Услуга.addr_d_service+"")) ||
                                (Запись.tipcalc1 == 2 && !Запись.d_facility_id.equals(Услуга.addr_d_facility+"")))
               continue; 
	    // Запоминаем счет и услугу 
	    Счет.расчетПоУслуге(Услуга);
	    // The accounts kept here are exactly the ones the per-account pass below rewrites.
	    Запись.СчетаДома.put(Счет.id+"", Счет);
	    // Расчет площади    
	    if(Запись.metod == 12)
		Запись.ПлощадьЖилая = Запись.ПлощадьЖилая.add(Услуга.addarg);		
	    else	
                Запись.ПлощадьЖилая = Запись.ПлощадьЖилая.add(Счет.space);
 	    	    
	    // The tariff table is loaded once, on the first kept account, for that record's
	    // date_modify. Every record carries DateCalculation, so one table serves all records.
	    if(ТаблицаТарифов == null)
	    	ТаблицаТарифов = App_2.app.Тарифы.getTarif(Запись.date_modify);	    	
 
     	     // An apartment with its own meter removes its whole volume (expense + expense_recalc)
     	     // from Расход; an apartment without one removes only expense_recalc. Расход therefore
     	     // ends as the part to share among unmetered apartments. For example, a reading of
     	     // 1000, metered 400 + 10 and unmetered recalculations of 5 leave 585.
     	     if(Услуга.meter_flag == 1){
                 
		Запись.Расход = Запись.Расход.subtract(Услуга.expense);
                Запись.Расход = Запись.Расход.subtract(Услуга.expense_recalc);
                
		Запись.РасходПоКвартирнымСчетчикам = Запись.РасходПоКвартирнымСчетчикам.add(Услуга.expense).add(Услуга.expense_recalc);				
		Запись.ПроживаютВКвартирахСоСчетчиками+=Счет.present - Счет.not_present;
		
		if(Запись.metod == 12)
		     Запись.ПлощадьПоКвартирным = Запись.ПлощадьПоКвартирным.add(Услуга.addarg);
  		else
                     Запись.ПлощадьПоКвартирным = Запись.ПлощадьПоКвартирным.add(Счет.space);
            }
            else{
                Запись.Расход = Запись.Расход.subtract(Услуга.expense_recalc);
		
		if(Запись.metod == 12)
		     Запись.ПлощадьБезКвартирных = Запись.ПлощадьБезКвартирных.add(Услуга.addarg);
  		else                
                     Запись.ПлощадьБезКвартирных = Запись.ПлощадьБезКвартирных.add(Счет.space);
                 
		Запись.Проживают+=Счет.present - Счет.not_present;
		Запись.ВсегоКвартир++;
		Tarifs.Row ТарифНаУслугу = (Tarifs.Row)ТаблицаТарифов.Table.get(Услуга.addr_d_facility+"");
		
		if(ТарифНаУслугу == null)
                    throw new UFRException("Не найден тариф по услуге "+ Calculation.Справочник.get(""+Услуга.addr_d_service)+". счет № "+Счет.num_account +".");
            
                // Rules 8 and 2 are refused for accounts without a meter, and the message names
                // the per-resident rule to use instead.
                if(ТарифНаУслугу.type_calc == 8 || ТарифНаУслугу.type_calc == 2) 
                    throw new UFRException("Для общедомового распределения по услуге "+ Calculation.Справочник.get(""+Услуга.addr_d_service)
                                           +" используйте правило расчета [С проживающего (Тариф*Норматив*Кол.чел)]. Выполнение прервано.");
            	
		Запись.РасходПоНормативу = Запись.РасходПоНормативу.add(Услуга.expense).setScale(4,BigDecimal.ROUND_HALF_UP);
                Запись.РасходПоНормативу = Запись.РасходПоНормативу.add(Услуга.expense_recalc);                
	     }
     
        }
        catch(Exception ex){
                // Any failure for an account, the tariff checks included, is rethrown with the
                // account number and ends the whole run.
                if(Счет != null)
                     System.out.print("\r\n"+Счет.num_account+" -> "+ex.getMessage());              
        	throw (new Exception("Расчет общего кол-ва людей, суммарной площади по дому" +Счет.num_account+ " ["+  ex.getMessage()+"]"));
        }
    }
    
    if(Запись.date_modify == null) 
        throw new UFRException("Услуга не найдена на лицевых счетах дома. Проверьте режим расчета.(date_modify == null)");
    
  }
   
   
  
  // Расчет расхода на лицевой
  // =================================================================================
  for (Iterator it = ОбщедомовыеСчетчики.entrySet().iterator(); it.hasNext();) {
  
     Map.Entry entry =  (Map.Entry)it.next();
     // Per-account volume is Расход ÷ the number of unmetered apartments, rounded up at 6 places:
     // 100 over 3 gives 33.333334. It is computed only when at least one such apartment exists.
     Запись = (Record)entry.getValue();
     // расход на лицевой считается только при наличии квартир без счетчиков
     if(Запись.ВсегоКвартир > 0)  
        Запись.РасходНаЛицевойСчет = Запись.Расход.divide(new BigDecimal(Запись.ВсегоКвартир+""), 6, BigDecimal.ROUND_UP);
    
     switch(Запись.metod)
     {
      // metod 1 divides Расход by the unmetered residents (present − not_present, summed), rounded
      // up at 6 places. With no residents, the per-person rate keeps the value it already had.
      case 1:
            if(Запись.Проживают>0)
                Запись.РасходНаЧеловека = Запись.Расход.divide(new BigDecimal(Запись.Проживают+""), 6, BigDecimal.ROUND_UP);
      
	    Запись.РасходНаМетр = Ноль;
	    Запись.РасходПоНормативу = Ноль;
	    Запись.Коэффициент307 = Ноль;
      	  
            break;

      case 13:
      case 12:
      // metod 2, 12 and 13 divide Расход by the area without meters, and also divide the reference
      // actual reading by the whole area. A zero area leaves both rates as they were. For example,
      // 585 over 292.5 m² gives 2.000000.
      case 2:  // с метра      
      
            if(Запись.ПлощадьБезКвартирных.compareTo(Ноль)!=0){
       	        Запись.РасходНаМетр = Запись.Расход.divide(Запись.ПлощадьБезКвартирных, 6, BigDecimal.ROUND_UP);      	
       	        Запись.РасходНаМетр_справочный = Запись.РасходПоСчету_факт_справочно.divide(Запись.ПлощадьБезКвартирных.add(Запись.ПлощадьПоКвартирным), 6, BigDecimal.ROUND_UP);	     	
            } 
      
	    Запись.РасходНаЧеловека = Ноль;
	    Запись.РасходПоНормативу = Ноль;
	    Запись.Коэффициент307 = Ноль;
      	  
            break;

      // metod 7 zeroes the other rates, because it uses only the per-account volume.
      case 7:
	   
            Запись.РасходНаЧеловека = Ноль;
	    Запись.РасходНаМетр = Ноль;	    
	    Запись.РасходПоНормативу = Ноль;
	    Запись.Коэффициент307 = Ноль;
	     	  
            break;
            
        // metod 22 computes nothing here, and the home link is not updated for it later.
        case 22: 
                break;       
        
        default:
        
            throw (new UFRException("Поддержка правила расчета прекращена. Укажите другое правило распределения!"));
    } 
  }
  
   
   // Цикл по таблице общедомовых счетчиков
   // ==================================================================================
   
   for (Iterator it = ОбщедомовыеСчетчики.entrySet().iterator(); it.hasNext();) {
         
     Map.Entry entry =  (Map.Entry)it.next();
     Запись = (Record)entry.getValue();
     if(Запись == null) continue;
      
     System.out.print("Ok.\r\n Расчет расхода  по л.сч...."+Calculation.Справочник.get(Запись.addr_d_service));
     // перебор счетов
     for (Iterator it1 = Запись.СчетаДома.entrySet().iterator(); it1.hasNext();) {
          Map.Entry entry1 = (Map.Entry) it1.next();
          Счет = (Account)entry1.getValue();

          Calculation Услуга = (Calculation)Счет.getCalculation(new Integer(Запись.addr_d_service));
          if(Услуга == null)
              throw new UFRException("Услуга не найдена: getCalculation().");

		try{                    
		  
                    // k307 is copied from Коэффициент307, which each of the metod cases above
                    // except 22 sets to Ноль.
                    Услуга.k307 = Запись.Коэффициент307;
		    
		    switch(Запись.metod)
     	      	    {
      	      	      case 1: // с человека

			    // Per person: the rate × (present − not_present), so 3 residents at 33.333334 give
			    // 100.0000. Only unmetered accounts get a new expense, but every account's row is
			    // rewritten with its current values, expense_add and k307 cleared, and its
			    // meter_flag.
			    if(Услуга.meter_flag != 1){
			       Услуга.meter_flag = 2;
                               Услуга.expense = Запись.РасходНаЧеловека.multiply(new BigDecimal(Счет.present - Счет.not_present+"")).setScale(4,BigDecimal.ROUND_HALF_UP);                
			       Запись.РасходПоДомовомуПрибору = Запись.РасходПоДомовомуПрибору.add(Услуга.expense).add(Услуга.expense_recalc);			    
                            }
			    
			    Запрос = "UPDATE b_calculation SET expense = "+ Услуга.expense + ", expense_recalc =  "+ Услуга.expense_recalc+
                                            ", expense_add = 0 , k307 = 0, meter_flag = " + Услуга.meter_flag+
					    " WHERE  b_calculation.addr_account = " + Счет.id +" and b_calculation.addr_d_service = "+ Услуга.addr_d_service;			    			    
			    
			    ЛокальноеСоединение.executeUpdate(Запрос);			          

			    break;
		
		      case 2: // с метра
                       	
			    // Metered accounts get only the home figures and cleared fields. Unmetered
			    // accounts get rate × space at 4 places and meter_flag 2, and their volume is
			    // added to РасходПоДомовомуПрибору.
			    if(Услуга.meter_flag == 1){
				
				Запрос = "UPDATE b_calculation SET expense_fact = 0, expense_add = 0, k307 = 0,"+
                            		    		    " razn_home_fact = " + Запись.РасходПоСчету+
							    ", razn_kv = "+ Запись.РасходПоКвартирнымСчетчикам+
							    ", razn_kv_dom = "+ Запись.РасходПоСчету+
							    ", razn_meter_end = "+ Запись.meter_end+					    
						    " WHERE  b_calculation.addr_account = " + Счет.id +" and b_calculation.addr_d_service = "+ Услуга.addr_d_service;			    			    
     
				ЛокальноеСоединение.executeUpdate(Запрос);			          			        
			    }			    
			    else{
				// The tariff row must exist for the facility, but only its presence is checked.
				Tarifs.Row ТарифНаУслугу = (Tarifs.Row)ТаблицаТарифов.Table.get(Услуга.addr_d_facility+"");
                		if(ТарифНаУслугу == null)
        		          throw new Exception("Не найден тариф в Журнале"+ Услуга);			
                        
				Услуга.expense = Запись.РасходНаМетр.multiply(Счет.space).setScale(4,BigDecimal.ROUND_HALF_UP);
				Услуга.expense_fact = Запись.РасходНаМетр_справочный.multiply(Счет.space).setScale(4,BigDecimal.ROUND_HALF_UP);
				
				Запрос = "UPDATE b_calculation SET expense = "+ Услуга.expense + ", expense_fact = "+ Услуга.expense_fact+
                            		    ", expense_add = 0, k307 = 0, meter_flag = "+ 2 +
					    ", razn_home_fact = " + Запись.РасходПоСчету+
					    ", razn_kv = "+ Запись.РасходПоКвартирнымСчетчикам+
					    ", razn_kv_dom = "+ Запись.РасходПоСчету+
					    ", razn_meter_end = "+ Запись.meter_end+					    
                                            " WHERE  b_calculation.addr_account = " + Счет.id +" and b_calculation.addr_d_service = "+ Услуга.addr_d_service;
			        
				ЛокальноеСоединение.executeUpdate(Запрос);
			        
				Запись.РасходПоДомовомуПрибору = Запись.РасходПоДомовомуПрибору.add(Услуга.expense).add(Услуга.expense_recalc);				      
			    }
			    break;
		
		      // Equal volume per unmetered account: the per-account rate, rounded to 4 places.
		      case 7: // равный расход на лицевой счет
			        if(Услуга.meter_flag != 1){ 
				    Услуга.expense = Запись.РасходНаЛицевойСчет.setScale(4,BigDecimal.ROUND_HALF_UP);
			            
				    Запрос = "UPDATE b_calculation SET expense = "+ Услуга.expense + 
		                            		     ", expense_add = 0, k307 = 0, meter_flag = "+ 2 +
		                                             " WHERE  b_calculation.addr_account = " + Счет.id +" and b_calculation.addr_d_service = "+ Услуга.addr_d_service;
					    
				    ЛокальноеСоединение.executeUpdate(Запрос);			          
			           
				    Запись.РасходПоДомовомуПрибору = Запись.РасходПоДомовомуПрибору.add(Услуга.expense).add(Услуга.expense_recalc);
				
				}    
                                break;
                      // Works like metod 2 but multiplies the rate by addarg instead of space, and
                      // writes none of the home figures.
                      case 12:
				if(Услуга.meter_flag == 1){

				    Запрос = "UPDATE b_calculation SET  expense_fact = 0, expense_add = 0, k307 = 0 "+			    			    
						    " WHERE  b_calculation.addr_account = " + Счет.id +" and b_calculation.addr_d_service = "+ Услуга.addr_d_service;
                                                    
				    ЛокальноеСоединение.executeUpdate(Запрос);
			        }
				else{                

					Tarifs.Row ТарифНаУслугу = (Tarifs.Row)ТаблицаТарифов.Table.get(Услуга.addr_d_facility+"");
                			if(ТарифНаУслугу == null)
        			          throw new Exception("Не найден тариф в Журнале"+ Услуга);			
                        
					Услуга.expense = Запись.РасходНаМетр.multiply(Услуга.addarg).setScale(4,BigDecimal.ROUND_HALF_UP);				

					Запрос = "UPDATE b_calculation SET expense = "+ Услуга.expense + 
                            			    ", expense_fact = 0, expense_add = 0, k307 = 0, meter_flag = "+ 2 +
						    " WHERE  b_calculation.addr_account = " + Счет.id +" and b_calculation.addr_d_service = "+ Услуга.addr_d_service;
				        
					ЛокальноеСоединение.executeUpdate(Запрос);
				        
					Запись.РасходПоДомовомуПрибору = Запись.РасходПоДомовомуПрибору.add(Услуга.expense).add(Услуга.expense_recalc);
				}      
                                break;
                      // Works like metod 2, except razn_home_fact receives the reference actual
                      // reading instead of the metered one.
                      case 13:
				if(Услуга.meter_flag == 1){

				    Запрос = "UPDATE b_calculation SET expense_add = 0, k307 = 0, razn_home_fact = " +Запись.РасходПоСчету_факт_справочно+
						    ", razn_kv = "+ Запись.РасходПоКвартирнымСчетчикам+
						    ", razn_kv_dom = "+ Запись.РасходПоСчету+
						    ", razn_meter_end = "+ Запись.meter_end+					    
						    " WHERE  b_calculation.addr_account = " + Счет.id +" and b_calculation.addr_d_service = "+ Услуга.addr_d_service;
                                                    
				    ЛокальноеСоединение.executeUpdate(Запрос);
			        }
				else{                

					Tarifs.Row ТарифНаУслугу = (Tarifs.Row)ТаблицаТарифов.Table.get(Услуга.addr_d_facility+"");
                			if(ТарифНаУслугу == null)
        			          throw new Exception("Не найден тариф в Журнале"+ Услуга);			
                        
					Услуга.expense = Запись.РасходНаМетр.multiply(Счет.space).setScale(4,BigDecimal.ROUND_HALF_UP);				
					Услуга.expense_fact = Запись.РасходНаМетр_справочный.multiply(Счет.space).setScale(4,BigDecimal.ROUND_HALF_UP);

                			
					Запрос = "UPDATE b_calculation SET expense = "+ Услуга.expense + ", expense_fact = "+ Услуга.expense_fact+
		                            		    ", expense_add = 0, k307 = 0, meter_flag = "+ 2 +
						    ", razn_home_fact = " + Запись.РасходПоСчету_факт_справочно+
						    ", razn_kv = "+ Запись.РасходПоКвартирнымСчетчикам+
						    ", razn_kv_dom = "+ Запись.РасходПоСчету+
						    ", razn_meter_end = "+ Запись.meter_end+					    
						    " WHERE  b_calculation.addr_account = " + Счет.id +" and b_calculation.addr_d_service = "+ Услуга.addr_d_service;	
						    
				        
					ЛокальноеСоединение.executeUpdate(Запрос);
				        
					Запись.РасходПоДомовомуПрибору = Запись.РасходПоДомовомуПрибору.add(Услуга.expense).add(Услуга.expense_recalc);          
				}   
                                break;
                        default:  	
                             
		    }
		
		}
        	catch(Exception ex){
                	if(Счет != null)
                     		System.out.print("\r\n"+Счет.num_account+" -> "+ex.getMessage());
              		      
        		throw (new Exception("Сохранение расхода по л.сч. "+Счет.num_account+ " ["+  ex.getMessage()+"]"));
     		}
    }
   }
  
  // Запись расход в таблицу услуг по домам..
  
  // добавить таблицу общедомовых счетчиков для синхронизации
  ОбщедомовыеСчетчики.putAll(ОбщедомовыеСчетчики_354);
  
  // =================================================================================
  for (Iterator it = ОбщедомовыеСчетчики.entrySet().iterator(); it.hasNext();) {
         // From here both maps are written together. Their keys cannot clash, because each record
         // was put into only one of them.
         Map.Entry entry =  (Map.Entry)it.next(); 
         Запись = (Record)entry.getValue();
         
	   // The home link receives the record's totals, with Расход_ОДН rounded up at 4 places.
	   Запрос = "UPDATE l_d_home_d_facility SET spacew = "+  Запись.ПлощадьБезКвартирных +
		    ", space_living  = "+ Запись.ПлощадьЖилая+
		    ", mansw = "+ Запись.Проживают+
		    ", manswmeter = "+ Запись.ПроживаютВКвартирахСоСчетчиками+
		    ", exp_not_living = "+ Запись.Расход_ОДН.setScale(4,BigDecimal.ROUND_UP);	
                    
	   // по домовым приборам
	   if(Запись.tipcalc1 == 4){  		
	   		// tipcalc1 4 also writes the summed home-device volume and readings computed earlier.
	   		Запрос = Запрос +  ", expense = " + Запись.РасходПоСчету + ", meter_beg = " + Запись.meter_beg + ", meter_end = " + Запись.meter_end;
	   						   
	    } 
	    
            // metod 10, 11, 14 and 18 add Расход_ОДН_факт, the sum of the distributed shares;
            // every other metod adds Расход_ОДН.
            switch(Запись.metod){        
        	    case 10:case 11:case 14:case 18:
        	    		Запрос = Запрос +  ", exp_fact = " + Запись.РасходПоКвартирнымСчетчикам.add(Запись.РасходПоДомовомуПрибору).add(
                                                            Запись.Расход_ОДН_факт).setScale(4,BigDecimal.ROUND_UP);					         
                                break;
                    default:
        	    		Запрос = Запрос + ", exp_fact = " + Запись.РасходПоКвартирнымСчетчикам.add(Запись.РасходПоДомовомуПрибору).add(
                                                            Запись.Расход_ОДН).setScale(4,BigDecimal.ROUND_UP);
            }
                                                    
	                                    
	   Запрос = Запрос + ", exp_kvartir = " + Запись.РасходПоКвартирнымСчетчикам.setScale(4,BigDecimal.ROUND_UP) +                              			     
                              			     ", exp_domov = " + Запись.РасходПоДомовомуПрибору.setScale(4,BigDecimal.ROUND_UP) +
                           			     ", exp_on_metr = " + Запись.РасходНаМетр.add(Запись.РасходНаМетрНежилой) +
                                                     ", exp_on_man = " + Запись.РасходНаЧеловека + 
                                                     ", k307 = " + Запись.Коэффициент307 +  
                                                     ", rest_odn_in = " + Запись.rest_odn_in + 
                                                     ", rest_odn_out = " + Запись.rest_odn_out +
		                                  " WHERE l_d_home_d_facility.addr_d_home = "+ HomeID + 
		                                  " and l_d_home_d_facility.addr_d_facility = "+ Запись.d_facility_id;
	                       

	    // The link is not updated for metod 22, but its history row is still replaced below from
	    // the link as currently stored.
	    if(Запись.metod != 22)
		ЛокальноеСоединение.executeUpdate(Запрос);
	    
	    // запись расхода в историю
        	Запрос = "DELETE FROM l_d_home_d_facility_rep WHERE l_d_home_d_facility_rep.addr_d_home = "+ HomeID + 
        			" and l_d_home_d_facility_rep.addr_d_facility = "+ Запись.d_facility_id + 
        			" and l_d_home_d_facility_rep.period = " + Запись.date_modify.toSQL();     
        	// Deleting the period's history row before inserting a copy keeps one snapshot per
        	// home, facility and period. Running the same period again replaces it.
        	ЛокальноеСоединение.executeUpdate(Запрос);
        	
        	// сохранение
        	Запрос = "INSERT INTO l_d_home_d_facility_rep (period, addr_d_home, addr_d_facility, "+
		" addr_d_provider, id_d_rschet, meter_end, expense, meter_beg, date_distrib, spacew,"+
		" mansw, meter_flag, exp_not_living, space_living, exp_fact, exp_kvartir, exp_domov,"+
		"exp_on_metr, exp_on_man, addr_d_service, metod, edin_izm, tipcalc, expense_fact, "+
		"expense_dop, manswmeter, tipcalc1, k307, rest_odn_in, rest_odn_out) "+
		"SELECT " + Запись.date_modify.toSQL() + ", addr_d_home, addr_d_facility, "+
		" addr_d_provider, id_d_rschet, meter_end, expense, meter_beg, date_distrib, spacew,"+
		" mansw, meter_flag, exp_not_living, space_living, exp_fact, exp_kvartir, exp_domov,"+
		"exp_on_metr, exp_on_man, addr_d_service, metod, edin_izm, tipcalc, expense_fact, "+
		"expense_dop, manswmeter, tipcalc1, k307, rest_odn_in, rest_odn_out FROM l_d_home_d_facility WHERE l_d_home_d_facility.addr_d_home = "+ HomeID +         	
		" and l_d_home_d_facility.addr_d_facility = "+ Запись.d_facility_id;
	    
        	// The snapshot copies the link row as just updated, so it must run after the update
        	// above.
        	ЛокальноеСоединение.executeUpdate(Запрос);
	    
	    // Горячая вода: коэффициент подогрева и суммарный объем на счета дома
	    if(Запись.vid == 2){
		// 1 считаем отношение  расхода на подогрев к общему расходу
		    BigDecimal К_подогрева = Ноль;
		    
		    // For vid 2 the heating share is expense_dop ÷ reading at 4 places, so 25 over 100
		    // gives 0.2500; with no expense_dop or a zero reading it stays Ноль. It is written as
		    // normativ1, with the total volume, to every account of the home for this service.
		    if(Запись.РасходПодогрев != null && Запись.РасходПоСчету.compareTo(Ноль) != 0)
			// Здесь коэф. берется с округлением !!! 
			К_подогрева = Запись.РасходПодогрев.divide(Запись.РасходПоСчету,4,BigDecimal.ROUND_HALF_UP);
	       
	    	    
		    BigDecimal СуммарныйОбъем = Запись.РасходПоКвартирнымСчетчикам.add(Запись.РасходПоДомовомуПрибору).add(Запись.Расход_ОДН);	     
		    
		    Запрос = "UPDATE b_calculation, d_service, b_accounts"+
	                     " SET normativ1 = "+ К_подогрева + ", razn_home_fact = "+ СуммарныйОбъем + 
			     " WHERE b_calculation.addr_account = b_accounts.id  and d_service.id = b_calculation.addr_d_service "+
			     " and b_accounts.addr_home = "+  HomeID + 
			     " and b_calculation.addr_d_service = "+ Запись.addr_d_service;
					   
		    if(Запись.tipcalc1 == 2)
			 Запрос = Запрос + " and b_calculation.addr_d_facility = "+ Запись.d_facility_id;
		    
		    ЛокальноеСоединение.executeUpdate(Запрос);		    
	    }
	    
	    // история показаний домовых приборов учета
        	Запрос = "DELETE FROM b_device_home_rep WHERE period = " + Запись.date_modify.toSQL() 
        	                + " AND b_device_home_id IN ( SELECT id FROM b_device_home WHERE addr_d_home = "+ HomeID + 
        	               " and id_d_service = "+ Запись.addr_d_service + ")";
        	// Home-device history for the period is replaced the same way, for every device of the
        	// home and service whether or not it is still registered.
        	ЛокальноеСоединение.executeUpdate(Запрос);
        	
        	// сохранение
        	Запрос = "INSERT INTO b_device_home_rep ( b_device_home_id, period, meter_fl_beg, meter_fl_end, expense, date_transfer ) "+
        		 "SELECT id, " + Запись.date_modify.toSQL() + ", meter_fl_beg, meter_fl_end, expense,"
        		 + "date_transfer FROM b_device_home WHERE addr_d_home = "+ HomeID + 
        	               " and id_d_service = "+ Запись.addr_d_service;

        	ЛокальноеСоединение.executeUpdate(Запрос);
            

    }
    // Everything written through the local Statement is committed only here, after all records
    // have been handled.
    App_2.app.commit_transaction(ЛокальноеСоединение);
    System.out.print("Ok");
    return "ResultCode = Ok |  WARNING = "+ Предупреждения;
   }
   catch(Exception ex){     
     // Rollback runs only when the local Statement exists. A failure before it was created had
     // written nothing through it.
     if(ЛокальноеСоединение != null)
	    App_2.app.rollback_transaction(ЛокальноеСоединение);

     // The service name comes from the last Record handled, or is empty when the failure happened
     // before the first one.
     String Tmstr = Запись == null ? "" : (String)Calculation.Справочник.get(Запись.addr_d_service+"");
     throw (new Exception("Общедомовое распределение, услуга "+ Tmstr + ". " +ex.getMessage()+ " Выполнение прервано."));          
   }
 
  finally{                
                try{                      
                  
                    if(ЛокальноеСоединение != null)
                        ЛокальноеСоединение.close();

                  }
                  catch(Exception ex){
                        ex.printStackTrace();
                    
                  }
   }
 }

    /**
     * Exports a registry node as XML text through Reestr.экспорт, always with an empty key.
     */
    private static String RegistryExport(HashMap param) throws Exception {
        String addr_reg_node = (String)param.get("addr_reg_node");
        String key = "";
        String Строка = Reestr.экспорт(addr_reg_node, key);
        return "ResultCode = Ok |  XMLText = "+Строка;
    }

    /**
     * Reads one registry value by key, node and value name, and returns it as valuevariable.
     */
    private static String RegistryGet(HashMap param) throws Exception {
        String key = (String)param.get("key");
        String addr_reg_node = (String)param.get("addr_reg_node");
        String valuename = (String)param.get("valuename");
        String Строка = "";
        Строка = Reestr.получитьСтроку(key, addr_reg_node, valuename);
        return "ResultCode = Ok |  valuevariable = "+Строка;
    }

    /**
     * Passes the XMLText argument to Reestr.импорт together with the caller's Statement.
     */
    private static String RegistryImport(HashMap param, Statement Транзакция) throws Exception {
        String XMLText = (String)param.get("XMLText");
        Reestr.импорт(XMLText, Транзакция);
        return "ResultCode = Ok";
    }

    /**
     * Writes one registry value on the caller's Statement, then calls Reestr.перегрузить.
     */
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

    /**
     * Reports App_2.app.StartDate as day.month.year hours:minutes:seconds.
     */
    private static String getServerInfo(HashMap param) throws Exception {
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        String dst = formatter.format(App_2.app.StartDate);
        return "ResultCode = Ok |  StartDate = "+dst;
    }

    // ***Лицевой кабинет, отправка сообщения
    private static String sendMessageLK(HashMap param, Statement Соединение) throws Exception
	{
		// Sends a message document to the service at getUrlLK. Every failure, including a missing
		// token, a non-200 reply or a missing header, is caught and returned as an Err string, so
		// the method does not throw despite its signature.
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

			// Either a missing performer row or a null tokenlk stops the send.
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
			// Homes are identified by d_home.fias_guid, one array entry for each home linked to
			// the message.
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
 			// The first connection is made only to read the Set-Cookie header; asking
 			// HttpURLConnection for a header sends the request. Only the text before the first ";"
 			// is kept, and the token is what follows "=": "csrftoken=abc; Path=/" gives cookie
 			// "csrftoken=abc" and token "abc".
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
        // Sends the performer's newly registered meters to the getUrlLK service, using the same
        // cookie-then-POST exchange as sendMessageLK. Every failure returns an Err string.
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
            // Meters registered from Period + 1 month up to, but not including, Period + 2 months
            // are selected.
            Запрос.append(" and b_device.date_register >= " + Period.addMonth(1).toSQL());
            Запрос.append(" and b_device.date_register < " + Period.addMonth(2).toSQL());

            Команда = Соединение.getConnection().prepareStatement(Запрос.toString());
            Команда.setString(1, Performer_id);
            РезультатЗапроса = Команда.executeQuery(); // Выполняем запрос
            while (РезультатЗапроса.next())
            {
                // Each meter object is added to the array first and filled afterwards. Dates are
                // put only when they are not null.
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
		// Asks the service to delete message ID. Only version and id are sent, after the same
		// token lookup and cookie exchange as sendMessageLK.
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
        // Builds a certificate for AccountID. The resident whose addr_resident equals
        // Give_Resedent is named as the subject. Every other resident is listed with a relation
        // text from Rel.getStatusStr, given that resident's status and sex and the subject's
        // status. Debt is read from paycache for day 1 of SysDate's month.
        String Addr_addr_resident = (String) param.get("Give_Resedent");
        String AccountID = (String) param.get("AccountID");
        Date SysDate = new Date((String) param.get("SysDate"));
        Vector Family = new Vector();
        Vector Status = new Vector();
        Vector Sex = new Vector();
        String ФИООтносительный = "";
        // Stays 1 when the subject is not among the account's residents.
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
            // addr_resident must be non-null on every row, because equals is called on it.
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

        String Справка = "\r\n\r\n\r\n\r\n\r\n\r\nС П Р А В К А\r\n\r\n \r\n \r\n ";
        // With no residents at all, the text states that nobody is registered at the address. When
        // only other residents are found, the subject's name in the text is empty.
        if (Family.size() > 0 || !ФИООтносительный.equals("")) {
            Справка = Справка + "\r\n\tДана в подтверждение того, что " + ФИООтносительный + "\r\nдействительно зарегистрирован(а) по адресу :\r\n" + Адрес + "." + (Family.size() > 0 ? "\r\nСовместно также зарегистрированы: \r\n " : "");
            for (int i = 0; i < Family.size(); i++) {
                int статус = ((Integer) Status.elementAt(i)).intValue();
                int Пол = ((Integer) Sex.elementAt(i)).intValue();
                Справка = Справка + "\r\n\t" + (i + 1) + "." + (String) Family.elementAt(i) + " " + Rel.getStatusStr(статус, Пол, Относительный);
            }
        } else {
            Справка = Справка + "\r\n\t\tДана в подтверждение того, что по адресу: \r\n\t\t" + Адрес + ", \r\n\t\tникто не зарегистрирован. ";
        }

        // " нет" is shown when paycache has no row for the month.
        String Sum = " нет";
        Запрос = "SELECT paycache.remain  FROM paycache  WHERE paycache.addr_b_accounts = ? and paycache.period = " + SysDate.setDay(1).toSQL();
        Команда = Транзакция.getConnection().prepareStatement(Запрос);
        Команда.setString(1, AccountID);
        Р = Команда.executeQuery(); // Выполняем запрос
        if (Р.next()) {
            Sum = Р.getString("remain");
        }
        Справка = Справка + "\r\n\r\n\tЗадолженность по квартплате на " + SysDate.setDay(1) + " г.: " + Sum + " руб.";
        return "ResultCode = Ok | Text = "+Справка;
    }

    /**
     * Loads meter readings from the getUrlLK service for Period and files them as a new pack for
     * ID_d_rkz. Earlier status-1 packs for the same id, and their readings, are deleted first, so
     * only the latest download is kept. Every reading becomes a b_device_meter row; readings that
     * fail a check are stored with status -1 and a note rather than dropped.
     */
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
            // Connecting waits up to 15 s and each read up to 30 s.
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
            // An empty list returns PACK_ID 0 before anything is deleted or created.
            JSONArray ИПУ = JsonDoc.getJSONArray("list");
            if (ИПУ.length() == 0) {
                return "ResultCode = Ok |  PACK_ID = 0 |  MSG = Нет переданных показаний.";
            }
            String arm_source = "2";
            String status = "1";
            App_2.app.begin_transaction(Соединение);
            StringBuilder Запрос = new StringBuilder();
            // Readings are deleted before their packs, because they point at the pack rows removed
            // next.
            Запрос.append("DELETE b_device_meter FROM b_device_meter, b_device_meter_pack");
            Запрос.append(" WHERE b_device_meter_pack.id = b_device_meter.id_b_device_meter_pack "
                    + "and b_device_meter_pack.id_d_rkz = ?"
                    + " and b_device_meter_pack.status = " + status);
            PreparedStatement Команда = Соединение.getConnection().prepareStatement(Запрос.toString());
            Команда.setString(1, id_d_rkz);
            Команда.executeUpdate();
            Команда.close();
            Запрос = new StringBuilder();
            Запрос.append("DELETE FROM b_device_meter_pack WHERE id_d_rkz = ?"
                    + " and status = " + status);
            Команда = Соединение.getConnection().prepareStatement(Запрос.toString());
            Команда.setString(1, id_d_rkz);
            Команда.executeUpdate();
            Команда.close();
            UUID uuid = UUID.randomUUID();
            String randomUUIDString = uuid.toString();
            Date Dt = Date.getToday();

            Запрос = new StringBuilder();
            Запрос.append("INSERT INTO b_device_meter_pack (date_reg, status, num, id_d_rkz");
            // num is a random UUID string here, unlike rfGetIPUMeter, which numbers its packs in
            // sequence.
            Запрос.append(") VALUES (" + Dt.toSQL()+ "," + status + ",'" + randomUUIDString + "', ?)");
            Команда = Соединение.getConnection().prepareStatement(Запрос.toString());
            Команда.setString(1, id_d_rkz);
            Команда.executeUpdate();
            Команда.close();
            // The new pack's id is read right after its insert, inside the same transaction, and
            // every reading row refers to it.
            String b_device_meter_pack_id = "" + App_2.getLastID(Соединение);
            App_2.app.commit_transaction(Соединение);
            int cr = 0;
            for (int i = 0; i < ИПУ.length(); i++) {
                JSONObject Строка = ИПУ.getJSONObject(i);
                String note = Строка.getString("name");
                String status_rec = "1";// успешно загружен
                Запрос = new StringBuilder();
                // A device is found by account number and serial number; when none is found, the
                // reading gets status -1.
                Device прибор = Device.load_for_GetUPUMeter(Строка.getString("nls"), Строка.getString("nomact"), Соединение);
                if (прибор == null) {
                    status_rec = "-1";
                    note = "ИПУ не найден по номеру л.сч. и серийному номеру.";
                } else {
                    Dt = new Date(Строка.getString("datatransferlk"), "yyyy-MM-dd");
                    // The checks run in order and each failure overwrites note, so only the last
                    // failed check is described, though any failure sets status -1. A device
                    // counts as not yet transferred when date_transfer equals Date.getMinDate.
                    if (!(прибор.date_transfer.equals(Date.getMinDate()))) {
                        status_rec = "-1";
                        note = "Показания ИПУ уже переданы.(" + прибор.date_transfer.toString() + ": " + прибор.meter_fl_end+")";
                    }
                    BigDecimal tmpBD = new BigDecimal(Строка.getString("meterflend"));
                    if (прибор.meter_fl_beg.compareTo(tmpBD) != 0) {
                        status_rec = "-1";
                        note = "Предыдущие показания не совпадают. б.д.: " + прибор.meter_fl_beg+" л.к: "+tmpBD;
                    }
                    // The device's last calculation must be exactly one month before Period.
                    if (!((Period.addMonth(-1)).equals(прибор.date_last_calc))) {
                        status_rec = "-1";
                        note ="Последний расчет. бд: "+прибор.date_last_calc.toReport(1)+" данные л.к.: "+Period.toReport(1);
                    }
                    tmpBD = new BigDecimal(Строка.getString("metersend"));
                    // Volume is (new reading − stored start) × krec at 4 places: 130.5 − 120.5
                    // with krec 1 gives 10.0000.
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
                // Readings are parsed as BigDecimal before going into the SQL. A non-numeric value
                // throws, ends the loop, and makes the method return Err.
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
                // Each reading is inserted in its own transaction, so rows written before a
                // failure stay, and cr counts the rows written.
                App_2.app.begin_transaction(Соединение);
                Соединение.executeUpdate(Запрос.toString());
                App_2.app.commit_transaction(Соединение);
                cr++;
            }
            return "ResultCode = Ok |  PACK_ID = " + b_device_meter_pack_id +" | "
                    + " MSG = Принято показаний " + cr + ".";
        } catch (Exception ex) {
            // The rollback applies to the Statement's current transaction only. The Err result
            // carries the exception message.
            App_2.app.rollback_transaction(Соединение);
            return "ResultCode = Err |  MSG = " + ex.getMessage();
        }

    }
    
    /**
     * Posts JSON to url_text in two steps: a first request whose status and Set-Cookie header are
     * checked, then a POST carrying the cookie and its token. Status 502, 400 or 404 on the first
     * request, and a missing Set-Cookie, each throw their own message. Any failure during the POST
     * is rethrown under one general message ending with the original text. Both POST timeouts are
     * 300000 ms.
     */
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
        // As in sendMessageLK, the token is the value after "=" in the first cookie pair.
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
        return new JSONObject(content.toString());
    }

    /**
     * Fetches identifiers from the getUrlLK service through lksend_post and writes them into local
     * rows, one committed update per entry. The three flags choose which of premises, accounts and
     * meters are requested and applied, while payment documents in pds are always applied. The
     * result reports the updated-row counts and lists up to 100 problems.
     */
    private static String GetGUIDS(HashMap param, Statement Соединение)  throws Exception {
        StringBuilder Problems=new StringBuilder();
        try {
            Date Period = new Date((String) param.get("period"));
            String Performer_token = (String) param.get("performer");
            // Boolean.valueOf returns true only for "true" in any letter case, so a missing flag
            // counts as false.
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
                    // A missing or JSON-null room_number matches rooms stored as an empty string.
                    if ((Строка.has("room_number")) && (!Строка.isNull("room_number"))) 
                        room_number=Строка.getString("room_number");
                    String tip_p= Строка.getString("type");
                    // Type "Жилое" maps to tip_p 1, and every other type to 2.
                    if (tip_p.compareTo("Жилое")==0) tip_p="1"; 
                    else tip_p="2";
                    String unique_number_in_gis = Строка.getString("unique_number_in_gis");
                    StringBuilder Запрос = new StringBuilder();
                    Запрос.append("UPDATE d_flat, d_home");
                    // Text values from the reply go into SQL literals with backslashes and single
                    // quotes doubled.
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
                    // device_id_in_ufr is parsed as BigDecimal, so a non-numeric id throws and the
                    // whole call returns Err.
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
            // Only the first 100 problems are written to the protocol. count_problem still counts
            // them all, and a closing line notes the cut.
            int Показать_проблем=100;
            Problems.append("ПРОТОКОЛ ИМПОРТА ИДЕНТИФИКАТОРОВ. от "+Date.getToday()+" г. \r\n");
            for (int i = 0; i < Массив.length(); i++) {
                JSONObject Строка = Массив.getJSONObject(i);
                String token_pd_in_ufr = Строка.getString("token_pd_in_ufr");
                // An entry with a null unique_number_in_gis is counted as a problem and skipped.
                // So is an entry whose doc_uuid matches no b_accounts_rep row.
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
            // Updates already committed stay; the rollback applies only to an update still open
            // when the failure happened.
            App_2.app.rollback_transaction(Соединение);
            return "ResultCode = Err |  MSG = " + ex.getMessage();
        }
    }  
    
    /**
     * Returns the production address only when the registry setting is exactly "Нет". Any other
     * value uses the URL_LK_test setting, falling back to a built-in test address.
     */
    protected static String getUrlLK()  throws Exception {        
        String ls_val = Reestr.получитьСтроку("UFR Квартплата\\Настройки администратора\\Глобальные преременные",
                "","Использовать тестовую среду для личного кабинета");
        String ls_url;
        if (ls_val.equals("Нет")) ls_url = "https://cabinet.portal.example";
        else {ls_url = "http://cabinet-test.portal.example";
        ls_url = App_2.settings.getProperty("URL_LK_test", ls_url);
        } 
        return ls_url;
    }

	/***************************************************************************************************************
	 * rfgetUrl() -определяет URL для работы Реформа
	 * rfSetIPUMeter(param, Соединение) - запрос на установку ИПУ, включая смену код пароль
	 * rfGetIPUMeter(param, Соединение) - запрос на получение показаний ИПУ УК, включая смену код пароль, передачу показаний, 
	 * снятие флага передачи
	 * rfChangepassword(param, Соединение) - смена код пароль и установка флага передачи
	 ***************************************************************************************************************
	 */
	static private String URL_LIC = "https://lk.licensing.example/license_statistic/LICENSE_TOKEN/"; //ссылка на демон лицензий
	
	/**
	 * Makes the same production-or-test choice as getUrlLK, using a different registry value and a
	 * different settings key.
	 */
	private static String rfgetUrl() throws Exception{
		String ls_url ;
		String ls_val = Reestr.получитьСтроку("UFR Квартплата\\Настройки администратора\\Глобальные преременные", "", "Использовать тестовую среду для сервиса rf11.ru");
		if (ls_val.equals("Нет")) {
			ls_url = "https://rf11.ru";
		} else {
			ls_url = App_2.settings.getProperty("URL_rf11_test", "http://test.rf11.ru");
		}
		return ls_url;
	}

	 /*передача приборов учета управляющей компании в Реформу*/
	private static String rfSetIPUMeter(HashMap param, Statement Соединение) throws Exception {
	 // Sends the organization's active meters to the service at rfgetUrl, then rotates the access
	 // code. A meter qualifies when neither it nor its account is removed, its home's d_tsg has
	 // addr_rkz equal to ID_d_rkz, and its service is not listed in l_rf11 for that id. Every
	 // failure returns an Err string.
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
        Запрос1.append("WHERE b_device.date_unregister is null and b_accounts.del_date is null and d_tsg.addr_rkz = ?");
        Запрос1.append(" and b_device.addr_d_service not in (SELECT id_d_service FROM l_rf11 WHERE id_d_rkz = ?)");
        int li_count=0;
        PreparedStatement Команда = Соединение.getConnection().prepareStatement(Запрос1.toString());
        Команда.setString(1, id_d_rkz);
        Команда.setString(2, id_d_rkz);
        ResultSet РезультатЗапроса = Команда.executeQuery();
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
        Команда.close();
        //Запускаем обмен данными с РЕФОРМОЙ и получаем ответ
        
        JSONObject Result = Util.send_Rezonans(rfgetUrl() +  "/set_ipu_meter/" + Performer_token + "/", JsonDoc);
        String info_MSG ="";
		String status= Result.getString("status");
		// A status other than "ok" is only added to the message text. The counts and errors are
		// still read, and the code is still rotated.
		if (status.compareTo("ok")!= 0) info_MSG = info_MSG + status;
	    int count_created_ipu = Result.getInt ("count_created_ipu");
	    int count_errors = Result.getInt("count_errors");
	    info_MSG = info_MSG + "\r\nУспешно: "+count_created_ipu+", Обработано с ошибкой: "+count_errors;
	    
	    JSONArray МассивОшибок = Result.getJSONArray("errors");
        StringBuilder Ошибки = new StringBuilder();
	    for (int i = 0; i < МассивОшибок.length(); i++) {
	    	// Each error is followed by a comma, including the last.
	    	Ошибки.append(МассивОшибок.getString(i) + ",");
	    }
	    
        //смена кода доступа
       String new_pas = tool.Date.getTimestamp();
        
       // The new code is the current timestamp text from tool.Date.getTimestamp. It is stored
       // locally, also as code_last_export, only after the service answers "ok", so a rejected
       // change leaves code_pas as it was.
       JSONObject JsonPass = new JSONObject();
       JsonPass.put("current_pas", arg_code_pass);
       JsonPass.put("new_pas", new_pas);
       JSONObject Result_pass = Util.send_Rezonans(rfgetUrl()  + "/change_password/" + 
    		   Performer_token + "/", JsonPass);
       
	   String res=Result_pass.getString("status");
	   if (res.compareTo("ok")!=0) throw new Exception("Ошибка идентификации пользователя.");
	   Запрос1 = new StringBuilder();
       Запрос1.append("UPDATE d_rkz SET code_pas = '" + new_pas +"', code_last_export = '"+ new_pas +"'");
       Запрос1.append(" WHERE d_rkz.id = ?");
       try {
		        App_2.app.begin_transaction(Соединение);		      
				Команда = Соединение.getConnection().prepareStatement(Запрос1.toString());
				Команда.setString(1, id_d_rkz);
				Команда.executeUpdate();
				Команда.close();
		        App_2.app.commit_transaction(Соединение);
		        return "ResultCode = Ok |  MSG = " + info_MSG + " | "+" ERRORS = " +Ошибки.toString();
		      	} catch (Exception ex) {
		            App_2.app.rollback_transaction(Соединение);
		            throw ex;
		        }
	   }catch (Exception ex) {return "ResultCode = Err |  MSG = " + ex.getMessage();}
	}
   
	    /**
	     * Downloads readings from the service at rfgetUrl and files them in a new pack with status
	     * 3 and arm_source 8. It then asks the service to clear its transfer flag while rotating
	     * the code. Every failure returns an Err string prefixed with the method name.
	     */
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
			// text is read before status is checked, and it becomes the exception message for a
			// non-ok status.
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
	        Запрос1.append("select num from b_device_meter_pack WHERE id_d_rkz = ? and status = " +status + " order by date_reg desc");
	        PreparedStatement Команда = Соединение.getConnection().prepareStatement(Запрос1.toString());
	        Команда.setString(1, id_d_rkz);
	        ResultSet РезультатЗапроса = Команда.executeQuery();
	        // Pack numbers continue from the latest status-3 pack of the same id, ordered by
	        // date_reg: a last num of 41 gives 42, and no earlier pack gives 1. num must hold an
	        // integer.
	        int reestr_num=1;
	        if (РезультатЗапроса.next()== true)
	        {
	        String tmpstr= РезультатЗапроса.getString("num");
	       
	         reestr_num = new Integer(tmpstr).intValue();
	        
	        reestr_num++;
	        }
	        Команда.close();
	        
	        Запрос1 = new StringBuilder();
	        Запрос1.append("INSERT INTO b_device_meter_pack (date_reg, status, num, id_d_rkz");
	        Запрос1.append(") VALUES ('" + tool.Date.getTimestamp() + "'," + status +",'" + reestr_num + "', ?)");
	        
	        String b_device_meter_pack_id = "";
	        try {
	        		App_2.app.begin_transaction(Соединение);		      
			        Команда = Соединение.getConnection().prepareStatement(Запрос1.toString());
			        Команда.setString(1, id_d_rkz);
			        Команда.executeUpdate();
			        Команда.close();
			        // The pack id is read inside the insert's transaction, before the commit.
			        b_device_meter_pack_id = "" + App_2.getLastID(Соединение);
			        App_2.app.commit_transaction(Соединение);
	        } catch (Exception ex) {
	            App_2.app.rollback_transaction(Соединение);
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
	               	// Volume = (current reading − stored start) × krec at 4 places. It stays Ноль
	               	// when no device is found.
	               	Объем = ((tmpBD.subtract(прибор.meter_fl_beg)).multiply(прибор.krec)).setScale(4, BigDecimal.ROUND_HALF_UP);
	            	tool.Date ДатаПередачи=new Date(Строка.getString("curent_date"),"yyyy-MM-dd");
	            	// An expired verification date only adds a note and keeps status 1. An earlier
	            	// transfer or a mismatched previous reading sets status -1. Notes from several
	            	// checks are joined in order.
	            	if (!прибор.date_prover.equals(tool.Date.getMinDate()) && прибор.date_prover.before(ДатаПередачи)) note = note + "Срок поверки истек "+прибор.date_prover.toString() + ". ";
	            	if (!прибор.date_transfer.equals(tool.Date.getMinDate())) {status_rec="-1";note = note + "Показания уже переданы."+прибор.date_transfer.toString() +": " +прибор.meter_fl_end + "). ";}
	            	tmpBD=new BigDecimal(Строка.getString("last_meter")); 
	            	if (прибор.meter_fl_beg.compareTo(tmpBD) != 0)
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
					// last_meter and curent_meter are placed in the SQL as the reply's text,
					// without parsing.
					Запрос1.append(", " + Строка.getString("last_meter"));
					Запрос1.append(", " + Строка.getString("curent_meter"));
					Запрос1.append(", " + Объем);
					Запрос1.append(", " + arm_source);
					Запрос1.append(", " + status_rec);
					Запрос1.append(" ,'" + Строка.getString("num_account").replace("'", "''") + "'");
					Запрос1.append(" ,'" + Строка.getString("num_device").replace("'", "''") + "'");
					Запрос1.append(", " + b_device_meter_pack_id);
					Запрос1.append(" ,'" + note+ "')");

		        // Each row is committed on its own. A failure rolls back that row and ends the
		        // whole call, leaving earlier rows in place.
		        try {
	        		App_2.app.begin_transaction(Соединение);		      
			        Соединение.executeUpdate(Запрос1.toString());
			        App_2.app.commit_transaction(Соединение);
			        cr++;
	        	} catch (Exception ex) {
		            App_2.app.rollback_transaction(Соединение);
		            throw ex;
		        }
	         	
	        }
   //После обработки показаний отправляем в Реформу обратную команду на сдвиг показаний, т.е. снятие флага передачи
	        String new_pas = tool.Date.getTimestamp();
	        
	       JSONObject JsonPass = new JSONObject();
	       JsonPass.put("current_pas", arg_code_pass);
	       JsonPass.put("new_pas", new_pas);
	       // mode asks the service to clear its transfer flag in the same call that replaces the
	       // code.
	       JsonPass.put("mode", "unckeck_f_transfer");
	       JsonPass.put("info", "Показания получены. Выполнить снятие флага передачи.");
	       JSONObject Result_pass = Util.send_Rezonans(rfgetUrl() + "/change_password/" + 
	    		   Performer_token + "/", JsonPass);
	       
		   String res=Result_pass.getString("status");
		   if (res.compareTo("ok")!=0) throw new Exception("Ошибка идентификации пользователя.");
	        Запрос = new StringBuilder();
	        Запрос.append("UPDATE d_rkz SET code_pas = '" + new_pas +"'");
	        Запрос.append(" WHERE d_rkz.id = ?");
	        try {
	        		App_2.app.begin_transaction(Соединение);		      
			        Команда = Соединение.getConnection().prepareStatement(Запрос.toString());
			        Команда.setString(1, id_d_rkz);
			        Команда.executeUpdate();
			        Команда.close();
			        App_2.app.commit_transaction(Соединение);
			        return "ResultCode = Ok |  PACK_ID = " + b_device_meter_pack_id + " | "+" MSG = Показания приняты. Всего:"+cr+".";
	        	} catch (Exception ex) {
		            App_2.app.rollback_transaction(Соединение);
		            throw ex;
		        }
	   }catch (Exception ex) {return "ResultCode = Err |  MSG = метод rfGetIPUMeter: " + ex.getMessage();}
		}
	    

	    /**
	     * Sets the transfer period on the service for organization ID_d_rkz, using its stored
	     * code_log as the path token, and rotates the code. The current code is the stored
	     * code_pas timestamp formatted "yyyy-MM-dd HH:mm:ss", or JSON null when none is stored.
	     * code_db and code_de are sent as db and de.
	     */
	    private static String rfChangepassword(HashMap param, Statement Соединение) throws Exception{
		   StringBuilder Запрос;
		   try {
			 String id_d_rkz=(String)param.get("ID_d_rkz"); 
			 String code_pass=null;
			 
			Запрос = new StringBuilder();
	        Запрос.append("SELECT code_log, code_pas, code_db, code_de FROM d_rkz WHERE d_rkz.id = ?");
	        PreparedStatement Команда = Соединение.getConnection().prepareStatement(Запрос.toString());
	        Команда.setString(1, id_d_rkz);
	        ResultSet РезультатЗапроса = Команда.executeQuery();
	        // An unknown id ends with an Err result that names it.
	        if (РезультатЗапроса.next()== false) throw new Exception("Не найдена организация по id = " + id_d_rkz);
	        String Performer_token=РезультатЗапроса.getString("code_log"); 
	        Timestamp pass=РезультатЗапроса.getTimestamp("code_pas");
	        if (pass != null) {
	        	code_pass = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format( РезультатЗапроса.getTimestamp("code_pas"));
	        }
	        String db =РезультатЗапроса.getString("code_db"); 
	        String de =РезультатЗапроса.getString("code_de"); 
	        Команда.close();
	        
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
	       Запрос.append(" WHERE d_rkz.id = ?");
	       try {
	        		App_2.app.begin_transaction(Соединение);		      
			        Команда = Соединение.getConnection().prepareStatement(Запрос.toString());
			        Команда.setString(1, id_d_rkz);
			        Команда.executeUpdate();
			        Команда.close();
			        App_2.app.commit_transaction(Соединение);
			        return "ResultCode = Ok |  MSG = .";
	       			} catch (Exception ex) {
		           App_2.app.rollback_transaction(Соединение);
		           throw ex;
	       	  }
	   }catch (Exception ex) {return "ResultCode = Err |  MSG = метод rfChangepassword: " + ex.getMessage();}
	 }
	
	 
    /**
     * Returns the fixed license-service address held in URL_LIC.
     */
    private static String getUrl_lic(){
    	return URL_LIC;
    }
 
    /*Метод посылает JSON-сообщение на сервер лицензий и возвращает ответ сервера.
     */ 
    private static JSONObject sendMessageToLicServer(JSONObject param) throws Exception{
	    // Posts param as UTF-8 JSON to the license address and parses the reply body. Transport
	    // failures and non-200 replies are rethrown under one message naming the method. A body
	    // that is not valid JSON throws from the JSONObject constructor, outside that wrapper.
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
