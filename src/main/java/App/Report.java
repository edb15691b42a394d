/*
 * Runs long database reports and exports on background threads, one thread per request, and lets a
 * client poll each run while it works. execute parses the XML arguments, registers a new Report
 * under a numeric key in a shared map and starts it. run opens its own database connection, calls
 * the method matching the report name and stores a status string and a result text.
 * getBuildProgress turns the phase and row counters into a percentage, and can also request a stop
 * or change the pause between rows; getResult returns the service log. Most report methods marshal
 * JAXB objects into an XML file, while exportLK posts JSON packages over HTTP; a finished thread
 * stays in the map for ten minutes so its result can still be collected.
 */
package App;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.UUID;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import nanoxml.XMLElement;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.rf11.schemas.ufr.report.test.ReportTEST;
import ru.rf11.schemas.ufr.report0117.v1.ObjectFactory;
import ru.rf11.schemas.ufr.report0117.v1.R0117;
import ru.rf11.schemas.ufr.report0507.v1.R0507;
import ru.rf11.schemas.ufr.report0803.v1.R0803;

import tool.Date;
import tool.Util;

import types.shema.ufr.ДокументТип;
import types.shema.ufr.ФИО;

/**
 * Each instance is one run of one report and is used once: execute fills ReportName, user,
 * Arguments and UserOfSession before start. While it runs, other threads read its status and
 * counters through the static methods and can set its stop flag. These fields are shared without
 * locking, so a poll sees the counters as they stood at some recent moment.
 */
public class Report extends Thread implements Dialog {
    //Сколько секунд завершенный процесс хранится в списке, чтобы можно было забрать результат.
    private static final int ДЕРЖАТЬ_В_ПАМЯТИ_СЕК = 600;
    //Пауза между шагами (мс) для приоритета 0
    private static final int MAX_SLEEP_TIME = 50;
    /**
     * Wraps the argument error text that report0117, report0803, report0507 and report_test return
     * instead of throwing. run stores that text as Result and still ends with status Ok, so the
     * client sees the message as a normal result.
     */
    private static final String HTMLHeader = "<html><body><p>";
    private static final String HTMLEnd = "<//p><//body><//html>";
    //Запущенные процессы отчетов по ID сессии
    private static Map ЗапущенныеПроцессы = Collections.synchronizedMap(new HashMap());
    //UserID для каждой сессии будет свой...
    private static int CounterOfSession = 0;
    //ID процесса в списке запущенных процессов, передается в результате.
    private int UserOfSession;
    /**
     * Selects the method that run calls. It is compared with exact, case-sensitive strings. A name
     * that matches none of them leaves Result empty and the run still ends with status Ok.
     */
    private String ReportName;
    /**
     * Session user passed with the command. execute uses its session id in the thread name, or a
     * question mark when it is null. exportLK reads its loginName for the UserName field, so that
     * export needs a user.
     */
    private SUser user;
    /**
     * Parsed ARGUMENTS element. Each report reads its own properties from it, and the report
     * methods check the root tag name before using any of them.
     */
    private XMLElement Arguments;
    /**
     * Text shown as MSG by getBuildProgress once the status has left Busy. run sets it from the
     * report method's return value, or from the exception message on failure; exportLK also writes
     * its summary here directly.
     */
    private String Result = "";
    //Отчет по отправке
    private String Result_log = "";
    /**
     * Opened by run on the report thread and closed in run's finally block. report0507 and
     * exportLK prepare statements on it, and CalculateAll creates two extra statements from it.
     */
    private Connection connection;
    /**
     * Statement created in run for the plain queries. Running a new query on a JDBC statement
     * closes its previous ResultSet, so each method must finish reading one result before it
     * starts the next query here. exportLK does this by reading the account row fully before it
     * queries services, payments, meters and recalculations.
     */
    private Statement Соединение;
    /**
     * One ResultSet field reused by every query of a method. Each new query replaces it, so every
     * loop reads only the query that was just run.
     */
    private ResultSet РезультатЗапроса;
    /**
     * Holds one of four exact strings: Busy, Ok, Err or Abort. getBuildProgress compares them
     * literally, and any other value gets its unknown-state reply. The report thread writes it,
     * and getBuildProgress also sets Abort when a stop is requested.
     */
    private String СтатусВыполнения = "ResultCode = Busy";
    //Накопленные счетчики из ответов сервиса (Allocated, Revoked).
    private HashMap Результат = new HashMap();
    //
    //ПЕРЕМЕННЫЕ-СЧЕТЧИКИ для определения текущей Фазы и Шага пошагового процесса.
    //
    //Количество записей в текущем подзапросе к БД (ОбъемДействия)
    //и шаг, на котором идет перебор в текущем подзапросе к БД (ПрогрессДействия)
    private int ОбъемДействия = 100;
    /**
     * Read by getBuildProgress together with ОбъемДействия, Действие and ВсегоДействий to compute
     * the percentage. The starting values give 0 percent until a report sets its own values.
     */
    private int ПрогрессДействия = 0;
    //Количество ФАЗ (ВсегоДействий)
    //и номер фазы в пошаговом процесе (Действие)
    private int ВсегоДействий = 100;
    /**
     * Zero-based index of the current phase. Each phase before it adds 100 / ВсегоДействий percent
     * to the progress.
     */
    private int Действие = 0;
    /**
     * Last priority level applied through getBuildProgress, in the range 0 to 9. A poll that sends
     * the same level again changes neither SleepTime nor the thread priority.
     */
    private int Приоритет = 0;
    /**
     * Milliseconds the report thread sleeps after a processed row. It starts at MAX_SLEEP_TIME,
     * which is the pause for level 0, and getBuildProgress recomputes it whenever the level
     * changes.
     */
    private int SleepTime = MAX_SLEEP_TIME;
    /**
     * Set by getBuildProgress when a poll asks for a stop. The loops check it at the start of each
     * row and then leave; the XML reports still write whatever they had collected.
     */
    private boolean ОстановитьПроцесс = false;
    /**
     * Number of rows that failed and were skipped. In exportLK it also adds the Problems totals
     * reported by the service, and it is reset to zero before that export starts sending.
     */
    private int Количество_проблем = 0;


    //Метод-конструктор
    public Report(ThreadGroup g, String name) {
        // execute passes App_2.reportThGp as the thread group and a name built from session,
        // counter and report, which appears in every console message of the run.
        super(g, name);
    }

    //CALCULATION,
    ///////////////////////////////////////////////////////////////////////////
    private String CalculateAll() throws Exception {
        // Recalculates every account returned by the base query plus the caller's StrWhere
        // fragment, one row at a time, for DateCalculation and an optional recalculation date.
        // When one account fails, the failure is counted, appended to a per-month error log and
        // skipped, and the loop continues. A failure outside the loop is rethrown with a prefix.
        // The method returns an empty string in every path that does not throw, so the poll shows
        // an empty MSG.
        Statement СоединениеРасчета = null;
        // This local Statement hides the field of the same name for the whole method. The account
        // query therefore runs on a statement created here, which the finally block closes.
        Statement Соединение = null;
        //Файл для вывода отчетов об ошибках расчета
        FileOutputStream ostream = null;

        //Расчет выполняется в одну фазу.
        ВсегоДействий = 1;
        // DateCalculation, DateRecalc, StrWhere and CrearRecalc are read from Arguments before the
        // try block. A problem in any of them propagates straight to run, which reports it as Err.
        Date DateCalculation = new Date(Arguments.getProperty("DateCalculation"));
        Date DateRecalc = new Date(Arguments.getProperty("DateRecalc"));
        String StrWhere = Arguments.getProperty("StrWhere");
        String CrearRecalc = Arguments.getProperty("CrearRecalc");    // Очистка перерасчета

        // Type 3 is chosen only for the exact text true in CrearRecalc; any other value gives type
        // 0. The number is passed to Account.getAccount unchanged. A missing CrearRecalc fails on
        // the equals call before the try, and the run ends with Err.
        int типРасчета;
        if (CrearRecalc.equals("true")) {
            типРасчета = 3;
        } else {
            типРасчета = 0;
        }
        // A recalculation date equal to the calculation date counts as no recalculation:
        // DateRecalc becomes null before it reaches Account.getAccount.
        if (DateRecalc.equals(DateCalculation)) {
            DateRecalc = null;
        }
        // There is one phase, so Хд is 100 and the percentage is ПрогрессДействия * 100 /
        // ОбъемДействия. The placeholder volume is replaced by the real row count before the loop,
        // so for example 250 of 1000 accounts shows 25.
        ПрогрессДействия = 0;
        Действие = 0;
        ОбъемДействия = 10000;
        try {
            // Два дополнительных Statement: для расчета и для перебора счетов
            СоединениеРасчета = connection.createStatement();
            Соединение = connection.createStatement();
            // One log file per calculation year and month, under App_2.app.path. FileOutputStream
            // truncates an existing file with that name, so a second run for the same month
            // replaces the earlier log.
            ostream = new FileOutputStream(App_2.app.path + File.separator + "errors_" + DateCalculation.getYear() + "_"
                    + DateCalculation.getMonth() + ".log");

            //Переменная для хранения данных счета
            Account Счет = null;
            //Инициализируем переменные
            Account.взятьПеременныеИзРеестра();
            // One map is passed to every Account.getAccount call in the loop, so whatever that
            // method stores in it is shared by all accounts of this run. The class-level variables
            // are loaded once, just before the loop.
            HashMap КонтейнерЛокальный = new HashMap();

            /////////////////////////////////
            //РАСЧЕТ СЧЕТОВ
            /////////////////////////////////
            String Запрос = "SELECT  b_accounts.id, num_account,  date_modify, addr_flat, addr_home, block_num, flat,room, addr_tenant, f, i, o, birthday, space, space_extend, subs_sdd,  date_recalc, date_rec_reg, addr_reason, juridical, peni, note, id_d_performer,notprinted, adress_dost, els FROM b_accounts, d_home WHERE d_home.id = b_accounts.addr_home and d_home.del_date is null and b_accounts.del_date is null";
            // StrWhere is appended right after the fixed conditions, so it is expected to be empty
            // or to start with a connector. The same text also feeds the count query that sets
            // ОбъемДействия.
            Запрос = Запрос + StrWhere;
            ОбъемДействия = Util.getCountOfRecords(Запрос, Соединение);
            // This local Результат is a ResultSet; inside CalculateAll it hides the HashMap field
            // of the same name.
            ResultSet Результат = Соединение.executeQuery(Запрос);
            while (Результат.next()) {
                try {     //Для того, чтобы можно было в процессе приостанавливаться
                    // A stop returns at once. The finally block still closes the log and both
                    // statements, and run keeps the Abort status that getBuildProgress already
                    // set.
                    if (ОстановитьПроцесс) {
                        return "";
                    }
                    //Переменная заодно поможет и при трассировке ошибок
                    Счет = null;
                    // Calculation queries go through СоединениеРасчета, not through the statement
                    // whose ResultSet is being iterated, because another query on that statement
                    // would close the account cursor.
                    Счет = Account.getAccount(DateCalculation, DateRecalc, Результат,
                            СоединениеРасчета, 0, типРасчета,
                            КонтейнерЛокальный, false);
                    // Locking on App_2.class keeps this calculation from running at the same time
                    // as any other code that synchronizes on that class object. The main
                    // connection is used only while the lock is held.
                    synchronized (App_2.class) {    // как команды: App_2.выполнить
                        Счет.расчет(App_2.app.MainDBConnection);
                    }
                    System.out.print("\r\n" +
                            ПрогрессДействия + ". " +
                            Счет.num_account + "  Ок t=" + Счет.timemeter.getAllTime() + " мс, " + Счет.timemeter);
                } catch (Exception ex) {
                    // The failure is counted, written to the log as a numbered line with the
                    // exception text, and printed to the console. The loop then goes on with the
                    // next account.
                    Количество_проблем++;
                    String Num = "?";
                    if (Счет != null) {
                        Num = Счет.num_account;
                    }
                    String Err = "\r\n" + Количество_проблем + ".\t" + ex;
                    byte buffer[] = Err.getBytes();
                    ostream.write(buffer);
                    System.out.print(
                            "\r\n " + ПрогрессДействия + ". EXCEPTION: " + ex.getMessage() + "");
                }
                // Progress advances and the pause is taken for failed accounts too, so the
                // percentage counts attempted rows and not only successful ones.
                ПрогрессДействия++;
                this.sleep(SleepTime);
            }
        } catch (Exception ex) {
            // Any failure outside the per-account handler ends the calculation with this prefix.
            // This includes the count query, opening the log file, and an interrupted sleep.
            throw new Exception("Ошибка при выполнении расчета по счетам...\r\n" + ex.getMessage());
        } finally {
            // The closes run in order inside one try, so an exception from one of them skips the
            // closes after it. Such errors are only printed.
            try {
                if (ostream != null) {
                    ostream.close();
                }
                if (СоединениеРасчета != null) {
                    СоединениеРасчета.close();
                }
                if (Соединение != null) {
                    Соединение.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return "";

    }


    /////////////////////////////////
    //ИТАК, МЕТОДЫ УПРАВЛЕНИЯ
    /////////////////////////////////
    //Этот метод собственно и заводит требуемый отчет....
    //
    //IN
    //args - имя отчета (ReportName) и XML аргументов (Arguments)
    //OUT
    //ResultCode = Ok | UserOfSession = ...  или  ResultCode = Err | ErrText = ...
    //
    public static String execute(CmdArgs args) {
        // Registers and starts a report thread, then returns at once with the key the client must
        // pass to getBuildProgress and getResult. Any failure before the process is put in the
        // map, for example unparsable XML, returns an Err line and registers nothing.
        try {
            //Счетчик ID сессий
            CounterOfSession++;
            // The static counter gives each request a new number. That number is used in the
            // thread name and, as UserOfSession, as the map key.
            String ThreadName = "?";
            String RepName = (String) args.hashmap.get("ReportName");
            if (args.user != null) {
                ThreadName = args.user.getSessionId();
            }
            // Example: session id abc, counter 7 and report0117 give the thread name
            // abc:7:report0117. Without a user the name becomes ?:7:report0117.
            ThreadName = ThreadName + ":" + CounterOfSession + ":" + RepName;
            System.out.print("\r\ninit:" + ThreadName);

            // The thread starts at MIN_PRIORITY, which is 1. That is the same value
            // getBuildProgress gives for level 0 (NORM_PRIORITY 5 minus 4 plus 0).
            Report Процесс = new Report(App_2.reportThGp, ThreadName);
            //Процесс потока устанавливается в минимум
            Процесс.setPriority(MIN_PRIORITY);
            Процесс.ReportName = RepName;
            Процесс.user = args.user;

            //Получаем argments
            String
                    XMLargs = (String) args.hashmap.get("Arguments");
            Процесс.Arguments = new XMLElement();
            // The argument text is parsed before the process is registered, so malformed XML
            // returns Err and the thread is neither put in the map nor started.
            Процесс.Arguments.parseString(XMLargs, 0);
            //А это инициализация ID процесса в списке.
            Процесс.UserOfSession = CounterOfSession;
            // The process goes into the map before start, so a poll that arrives right after this
            // reply already finds it. The key is the counter written as a decimal string.
            ЗапущенныеПроцессы.put(Процесс.UserOfSession + "", Процесс);
            Процесс.start();
            return "ResultCode = Ok | UserOfSession = " + Процесс.UserOfSession;
        } catch (Exception ex) {
            return "ResultCode = Err | ErrText = " + ex.getMessage();
        }
    }

    //Возвращает состояние процесса, при необходимости останавливает его и меняет приоритет.
    /*ResultCode = Busy | Procent = 45 | MSG =  | Problems = 0 */
    /*ResultCode = Ok | Procent = 100 | MSG = ... | Problems = 0 */

    public static String getBuildProgress(HashMap inParm) {
        // Finds the process by UserOfSession, applies the Stop and Priority parameters and returns
        // a pipe-separated status line. Both parameters are required. A missing or non-numeric
        // value throws, and the reply becomes an Err line with the exception message.
        String tmpstr = "?";
        try {
            tmpstr = (String) inParm.get("UserOfSession");

            Report Процесс = (Report) ЗапущенныеПроцессы.get(tmpstr);
            float Процент = 0;
            if (Процесс == null) {
                return "ResultCode = Err | Procent =  | MSG =  Не найден процесс...ID=" + tmpstr;
            }
            //stop and priority....
            tmpstr = (String) inParm.get("Stop");
            // A stop only sets the flag and the Abort status. The report thread leaves its loop at
            // its next row check, and this reply already reports Abort.
            if (tmpstr.equals("true")) {
                System.out.print("\r\nПроцесс : " + Процесс.UserOfSession + " остановка:");
                Процесс.ОстановитьПроцесс = true;
                Процесс.СтатусВыполнения = "ResultCode = Abort";
            }
            //
            int
                    Приоритет = (new Integer((String) inParm.get("Priority"))).intValue();
            if (Приоритет > 9) {
                Приоритет = 9;
            }
            if (Приоритет != Процесс.Приоритет) {
                // The pause is MAX_SLEEP_TIME / (level + 1) in whole milliseconds, and any value
                // under 7 becomes 0. Level 0 gives 50, level 4 gives 10, level 6 gives 7, and
                // level 7 gives 6, which becomes no pause. A level of -1 divides by zero, and the
                // reply is Err.
                Процесс.SleepTime = MAX_SLEEP_TIME / (Приоритет + 1);
                if (Процесс.SleepTime < 7) {
                    Процесс.SleepTime = 0;
                }
                Процесс.Приоритет = Приоритет;
                // The thread priority is 1 plus the level, because NORM_PRIORITY is 5. Level 0
                // gives 1 and level 9 gives 10, which are the ends of the range Thread.setPriority
                // accepts.
                Процесс.setPriority(Thread.NORM_PRIORITY - 4 + Процесс.Приоритет);
                System.out.print("\r\nПроцесс : " + Процесс.UserOfSession +
                        ", приоритет: " + Процесс.getPriority() + ", время ожидания: " + Процесс.SleepTime);
            }
            //
            float Хд = 100.0F / Процесс.ВсегоДействий;
            // Each phase is worth 100 / ВсегоДействий percent, and the current phase adds its
            // share in proportion to the rows done. Example: two phases, Действие 1, 30 of 60 rows
            // gives 50 * 1 + 30 * 50 / 60 = 75. When ОбъемДействия is zero, the partial share is
            // skipped, so there is no division by zero.
            Процент = Хд * Процесс.Действие;
            if (Процесс.ОбъемДействия != 0) {
                Процент = Процент + (Процесс.ПрогрессДействия * Хд) / Процесс.ОбъемДействия;
            }
            //
            if (Процент > 100) {
                // The counters can pass their volume, so the value is capped at 100. For example,
                // a revocation in exportLK has ОбъемДействия 1, and exportLK_send raises
                // ПрогрессДействия up to four times.
                Процент = 100;
            }

            // The status strings are compared exactly as run and the stop handling write them.
            // Busy reports the percentage with an empty MSG, Ok reports 100 with Result, and Err
            // and Abort report no percentage.
            if (Процесс.СтатусВыполнения.equals("ResultCode = Busy")) {
                return "ResultCode = Busy | Procent = " + Процент + " | " +
                        "MSG = " + " | " + "Problems = " + Процесс.Количество_проблем;
            }
            if (Процесс.СтатусВыполнения.equals("ResultCode = Ok")) {
                return "ResultCode = Ok | Procent = 100 | MSG = " + Процесс.Result + " | " + "Problems = " + Процесс.Количество_проблем;
            }
            if (Процесс.СтатусВыполнения.equals("ResultCode = Err")) {
                return "ResultCode = Err | Procent =  | MSG = " + Процесс.Result + " | " + "Problems = " + Процесс.Количество_проблем;
            }
            if (Процесс.СтатусВыполнения.equals("ResultCode = Abort")) {
                return "ResultCode = Abort | Procent =  | MSG = " + " " + Процесс.Result + " | " + "Problems = " + Процесс.Количество_проблем;
            }
            return "ResultCode = Err | Procent =  | MSG =  На сервере возникла ошибка.\r\n Обнаружено неизвестное состояние процесса..";

        } catch (Exception ex) {
            return "ResultCode = Err | Procent =  | MSG =  " + ex.getMessage() + " ID процесса = " + tmpstr;
        }
    }

    //IN
    //UserOfSession=.... (ID сессии)
    //
    //OUT
    public static String getResult(HashMap inParm) {
        // Returns Result_log, which only exportLK and exportLK_send write, so other reports give
        // the empty starting value. A process can be found only while it is in the map, and run
        // removes it ten minutes after the report ends.
        String tmpstr = "?";
        try {
            tmpstr = (String) inParm.get("UserOfSession");
            Report Процесс = (Report) ЗапущенныеПроцессы.get(tmpstr);
            if (Процесс == null) {
                throw new Exception("Процесс отчета не найден.");
            }
            System.out.print("\r\nЗапрос результатов процесса : " + tmpstr + "...");
            return "ResultCode = Ok | Text = " + Процесс.Result_log;
        } catch (Exception ex) {
            return "ResultCode = Err | MSG =  " + ex.getMessage() + " ID процесса = " + tmpstr;
        }
    }

    ///////////////////////////////////////////////////////////////
    //Выгрузка собственников, их долей и адресов помещений в XML
    private String report0117() throws Exception {
        // Builds one R0117 document in two phases and marshals it to report0117.xml in the
        // configured file directory, replacing any earlier file. The first phase adds owners with
        // their ownership shares; the second adds every active account address. Failed rows are
        // counted and skipped. The result is empty, or an HTML message when the arguments are not
        // an ARGUMENTS element.
        FileOutputStream outWriter = null;
        ВсегоДействий = 2;
        Действие = 0;
        ПрогрессДействия = 0;
        ОбъемДействия = 10000;
        // If the root tag is not ARGUMENTS, the method returns the HTML message as its result; run
        // then ends with status Ok and not Err.
        if (Arguments == null || !Arguments.getTagName().equals("ARGUMENTS")) {
            return
                    HTMLHeader +
                            " \r\n Не удается распознать XML документ входных аргументов для report3" +
                            HTMLEnd;
        } else {
            // period is parsed into the project's Date type and written with toSQL into both
            // ownership date conditions. address is an SQL fragment placed after those conditions
            // and before ORDER BY, so it is expected to be empty or to start with a connector.
            Date period = new Date(Arguments.getProperty("period"));
            String
                    адрес = Arguments.getProperty("address");
            String resFileName = "report0117.xml";
            String fullFileName = App_2.app.path + File.separator + App_2.app.fileDir + File.separator + resFileName;
            System.out.print("\r\n" + fullFileName);
            // The output file is opened before the try. If opening fails, the exception propagates
            // without the report0117 prefix, and the finally block below does not run for it.
            outWriter = new FileOutputStream(fullFileName);
            ObjectFactory oFactory = new ru.rf11.schemas.ufr.report0117.v1.ObjectFactory();
            // The lists returned by the JAXB getters are live. Adding Owner, Property and Adr
            // objects to them fills the containers, which are attached to r0117 after both phases.
            R0117 r0117 = oFactory.createR0117();
            R0117.Owners owners = oFactory.createR0117Owners();
            List<R0117.Owners.Owner> ownerList = owners.getOwner();
            R0117.OwnPropertys propertys = oFactory.createR0117OwnPropertys();
            List<R0117.OwnPropertys.Property> propList = propertys.getProperty();
            R0117.Address address = oFactory.createR0117Address();
            List<R0117.Address.Adr> adressList = address.getAdr();
            // An ownership is included when it was not deleted before the period and was not
            // registered after it. c_flat pads the flat to 15 characters with leading spaces so
            // that shorter numbers sort first: 9 becomes 14 spaces and 9, 10 becomes 13 spaces and
            // 10, so 9 comes before 10.
            String Запрос = "SELECT b_fio.f, b_fio.i, b_fio.o," +
                    " b_fio.birthday, b_fio.mesto_rogd_resp, b_fio.mesto_rogd_rayon," +
                    " b_fio.mesto_rogd_gorod, b_fio.mesto_rogd_selo, b_fio.tip_doc," +
                    " b_fio.numdoc, b_fio.serdoc, b_fio.date_out, b_fio.ogrn," +
                    " b_fio.id, b_fio.tip," +
                    " b_ownership.quota1, b_ownership.quota2," +
                    " b_ownership.docs_bases, b_ownership.doc_nomer," +
                    " b_ownership.egrp_date," +
                    " right(CONCAT('               ', d_flat.flat), 15) as c_flat," +
                    " d_home.settlement, d_home.street, d_home.name," +
                    " d_flat.flat, d_flat.room, d_flat.area_p, b_accounts.dost_email, b_accounts.telefon, b_accounts.domtelefon, " +
                    " b_fio.code_distribute, b_fio.name_distribute, b_fio.snils, b_fio.inn" +
                    " FROM b_fio, b_ownership, d_flat, d_home, b_accounts" +
                    " WHERE b_ownership.id_b_fio = b_fio.id and " +
                    " d_home.id = d_flat.addr_home and " +
                    " d_flat.id = b_accounts.addr_flat and " +
                    " d_flat.id = b_ownership.id_d_flat and " +
                    " d_home.del_date is null and " +
                    " d_flat.del_date is null and " +
                    " b_accounts.del_date is null and " +
                    " (b_ownership.del_date is null or b_ownership.del_date >= " + period.toSQL() + ") and " +
                    " (b_ownership.egrp_date is null or b_ownership.egrp_date <= " + period.toSQL() + ") " +
                    адрес +
                    " ORDER BY d_home.settlement ASC, d_home.street ASC, d_home.num ASC, d_home.name ASC, d_flat.weight ASC, c_flat ASC, d_flat.room ASC, b_fio.f ASC, b_fio.i ASC";
            try {
                Действие = 0;
                ПрогрессДействия = 0;
                // A separate count query sets ОбъемДействия before the rows are read. With two
                // phases and Действие 0, the percentage rises from 0 to 50 during this loop.
                ОбъемДействия = Util.getCountOfRecords(Запрос, Соединение);
                РезультатЗапроса = Соединение.executeQuery(Запрос);
                while (РезультатЗапроса.next()) {
                    try {
                        // After a stop, the loop ends and the code goes on to the second phase,
                        // whose loop also breaks on its first row, and then to marshalling. So a
                        // partial document is still written.
                        if (ОстановитьПроцесс) {
                            break;
                        }
                        ПрогрессДействия++;
                        // Each row gives one Owner and one Property. Rows are not grouped by
                        // person, so a person who owns several premises appears as an Owner once
                        // per ownership row.
                        R0117.Owners.Owner owner = oFactory.createR0117OwnersOwner();
                        R0117.OwnPropertys.Property prop = oFactory.createR0117OwnPropertysProperty();
                        //поля собственник
                        String data_string = РезультатЗапроса.getString("f");
                        owner.setF(data_string);
                        prop.setF(data_string);
                        //
                        data_string = РезультатЗапроса.getString("i");
                        owner.setI(data_string);
                        prop.setI(data_string);
                        //
                        data_string = РезультатЗапроса.getString("o");
                        owner.setO(data_string);
                        prop.setO(data_string);
                        //
                        Date data_date = Date.new_Date(РезультатЗапроса.getDate("birthday"));
                        owner.setBirthday(Date.asXMLGregorianCalendar(data_date));
                        prop.setBirthday(Date.asXMLGregorianCalendar(data_date));
                        //
                        data_string = "";
                        // The birthplace joins up to four parts. Each part is skipped when it is
                        // null or the literal text null, and every part after the first gets a
                        // leading space. Example: A, null, B, C give A B C. If the first part is
                        // missing and the second is X, the result is a space followed by X.
                        String TmpStr = РезультатЗапроса.getString("mesto_rogd_resp");
                        if (TmpStr != null && !TmpStr.equals("null")) {
                            data_string = TmpStr;
                        }
                        TmpStr = РезультатЗапроса.getString("mesto_rogd_rayon");
                        if (TmpStr != null && !TmpStr.equals("null")) {
                            data_string += (" " + TmpStr);
                        }
                        TmpStr = РезультатЗапроса.getString("mesto_rogd_gorod");
                        if (TmpStr != null && !TmpStr.equals("null")) {
                            data_string += (" " + TmpStr);
                        }
                        TmpStr = РезультатЗапроса.getString("mesto_rogd_selo");
                        if (TmpStr != null && !TmpStr.equals("null")) {
                            data_string += (" " + TmpStr);
                        }
                        owner.setMestoR(data_string);
                        //
                        data_string = РезультатЗапроса.getString("serdoc");
                        // Series and number are set only when present. data_string still holds the
                        // numdoc value when the document type check below runs.
                        if (data_string != null && !data_string.equals("null")) {
                            owner.setDocSer(data_string);
                        }
                        //
                        data_string = РезультатЗапроса.getString("numdoc");
                        if (data_string != null && !data_string.equals("null")) {
                            owner.setDocNum(data_string);
                        }
                        //
                        int data_int = РезультатЗапроса.getInt("tip_doc");
                        // tip_doc 1 or 2 selects the document type text, and any other code gives
                        // an empty text. The text is also cleared when numdoc is null or empty, so
                        // a missing number leaves the type empty.
                        TmpStr = "";
                        if (data_int == 1) {
                            TmpStr = "Паспорт";
                        }
                        if (data_int == 2) {
                            TmpStr = "Свидетельство о рождении";
                        }
                        if (data_string == null || data_string.equals("")) {
                            TmpStr = "";
                        }
                        owner.setDocTip(TmpStr);
                        //
                        data_string = РезультатЗапроса.getString("dost_email");
                        if (data_string != null && !data_string.equals("null")) {
                            owner.setCEmail(data_string);
                        }
                        //
                        data_string = РезультатЗапроса.getString("telefon");
                        // The phone joins telefon and domtelefon with a space when domtelefon is
                        // present. Example: 111 and 222 give 111 222.
                        TmpStr = РезультатЗапроса.getString("domtelefon");
                        if (TmpStr != null && !TmpStr.equals("null")) {
                            data_string += (" " + TmpStr);
                        }
                        owner.setCPhone(data_string);
                        //
                        data_date = Date.new_Date(РезультатЗапроса.getDate("date_out"));
                        owner.setDocDate(Date.asXMLGregorianCalendar(data_date));
                        //
                        data_string = РезультатЗапроса.getString("code_distribute");
                        if (data_string != null && !data_string.equals("null")) {
                            owner.setCodeDistribute(data_string);
                        }
                        //
                        data_string = РезультатЗапроса.getString("name_distribute");
                        if (data_string != null && !data_string.equals("null")) {
                            owner.setNameDistribute(data_string);
                        }
                        //
                        data_string = РезультатЗапроса.getString("inn");
                        if (data_string != null && !data_string.equals("null")) {
                            owner.setInn(data_string);
                        }
                        //
                        data_string = РезультатЗапроса.getString("snils");
                        owner.setSnils(data_string);
                        //
                        ownerList.add(owner);
                        //поля свойств
                        data_string = "";
                        // The property address puts a space before every present part. Example:
                        // settlement S, street T, house 5, flat 12 and no room give S T 5 12 with
                        // one leading space.
                        TmpStr = РезультатЗапроса.getString("settlement");
                        if (TmpStr != null && !TmpStr.equals("null")) {
                            data_string += (" " + TmpStr);
                        }
                        TmpStr = РезультатЗапроса.getString("street");
                        data_string += (" " + TmpStr);
                        TmpStr = РезультатЗапроса.getString("name");
                        data_string += (" " + TmpStr);
                        TmpStr = РезультатЗапроса.getString("flat");
                        if (TmpStr != null && !TmpStr.equals("null")) {
                            data_string += (" " + TmpStr);
                        }
                        TmpStr = РезультатЗапроса.getString("room");
                        if (TmpStr != null && !TmpStr.equals("null")) {
                            data_string += (" " + TmpStr);
                        }
                        prop.setAdr(data_string);
                        //
                        TmpStr = РезультатЗапроса.getString("docs_bases");
                        // docs_bases is copied whenever it is not null. doc_nomer also skips the
                        // literal text null, and egrp_date is set only when a date came back.
                        if (TmpStr != null) {
                            prop.setDocTip(TmpStr);
                        }

                        TmpStr = РезультатЗапроса.getString("doc_nomer");
                        if (TmpStr != null && !TmpStr.equals("null")) {
                            prop.setDocNum(TmpStr);
                        }
                        //
                        data_date = Date.new_Date(РезультатЗапроса.getDate("egrp_date"));
                        if (data_date != null) {
                            prop.setDocDate(Date.asXMLGregorianCalendar(data_date));
                        }
                        //
                        BigDecimal data_BigDecimal = РезультатЗапроса.getBigDecimal("quota1");
                        // Shares are exported as whole numbers through intValue, which drops any
                        // fraction: 1.00 becomes 1 and 2.5 becomes 2. A null share leaves that
                        // field unset.
                        if (data_BigDecimal != null) {
                            Integer data_Integer = data_BigDecimal.intValue();
                            prop.setRx(data_Integer);
                        }
                        //
                        data_BigDecimal = РезультатЗапроса.getBigDecimal("quota2");
                        if (data_BigDecimal != null) {
                            Integer data_Integer = data_BigDecimal.intValue();
                            prop.setRy(data_Integer);
                        }
                        //
                        data_BigDecimal = РезультатЗапроса.getBigDecimal("area_p");
                        if (data_BigDecimal == null) {
                            // A missing area is exported as Ноль instead of being left empty.
                            data_BigDecimal = Ноль;
                        }
                        prop.setAreaRoom(data_BigDecimal);
                        if (prop == null) {
                            data_string = TmpStr;
                        }
                        propList.add(prop);
                        this.sleep(SleepTime);
                    } catch (Exception ex) {
                        // A failed row is counted as a problem. The Owner is added to its list
                        // before the property fields are read, so a failure after that point
                        // leaves the Owner in the document without its Property.
                        Количество_проблем++;
                        System.out.print("\r\nОбнаружена проблема в методе report0117 " + ПрогрессДействия + " " + ex.getMessage());
                    }
                }
                //адреса
                Запрос = "SELECT d_home.settlement, d_home.street, d_home.name," +
                        " d_flat.flat,  d_flat.room, d_flat.area_p, d_home.space_not_living, b_accounts.space, b_accounts.present," +
                        " right(CONCAT('               ', b_accounts.flat), 15) as c_flat " +
                        " FROM b_accounts, d_flat, d_home " +
                        " WHERE d_flat.id = b_accounts.addr_flat and b_accounts.del_date is null and d_home.id = d_flat.addr_home " +
                        адрес +
                        " ORDER BY d_home.settlement ASC, d_home.street ASC, d_home.num ASC, c_flat ASC";
                // The second phase lists active account addresses joined through the flat to the
                // house; this query checks only the account's deletion date. Switching to phase 1
                // makes the percentage continue from 50 toward 100 as its rows are read.
                Действие = 1;
                ПрогрессДействия = 0;
                ОбъемДействия = Util.getCountOfRecords(Запрос, Соединение);
                РезультатЗапроса = Соединение.executeQuery(Запрос);
                while (РезультатЗапроса.next()) {
                    try {
                        if (ОстановитьПроцесс) {
                            break;
                        }
                        ПрогрессДействия++;
                        //
                        R0117.Address.Adr adr = oFactory.createR0117AddressAdr();
                        String data_string = "";
                        String TmpStr = РезультатЗапроса.getString("settlement");
                        if (TmpStr != null && !TmpStr.equals("null")) {
                            data_string += (" " + TmpStr);
                        }
                        TmpStr = РезультатЗапроса.getString("street");
                        data_string += (" " + TmpStr);
                        TmpStr = РезультатЗапроса.getString("name");
                        data_string += (" " + TmpStr);
                        TmpStr = РезультатЗапроса.getString("flat");
                        if (TmpStr != null && !TmpStr.equals("null")) {
                            data_string += (" " + TmpStr);
                        }
                        TmpStr = РезультатЗапроса.getString("room");
                        if (TmpStr != null && !TmpStr.equals("null")) {
                            data_string += (" " + TmpStr);
                        }
                        // DName uses the same format as the property address of the first phase,
                        // with a space before each part.
                        adr.setDName(data_string);
                        //
                        BigDecimal data_BigDecimal = РезультатЗапроса.getBigDecimal("area_p");
                        if (data_BigDecimal == null) {
                            data_BigDecimal = Ноль;
                        }
                        adr.setAreaRoom(data_BigDecimal);
                        //
                        data_BigDecimal = РезультатЗапроса.getBigDecimal("space_not_living");
                        // space_not_living is set even when it is null, while area_p above falls
                        // back to Ноль.
                        adr.setAreaMop(data_BigDecimal);
                        //
                        Integer data_Integer = (Integer) РезультатЗапроса.getObject("present");
                        // present is read with getObject and cast to Integer, so the driver has to
                        // return an Integer for that column; any other type fails the cast, and
                        // the row is counted as a problem. A null value leaves CountRes unset.
                        if (data_Integer != null) {
                            BigInteger data_BigInteger = new BigInteger(data_Integer + "");
                            adr.setCountRes(data_BigInteger);
                        }
                        //
                        data_string = "";
                        adr.setMore(data_string);
                        //
                        adressList.add(adr);
                        this.sleep(SleepTime);
                    } catch (Exception ex) {
                        Количество_проблем++;
                        System.out.print("\r\nОбнаружена проблема в методе report0117 " + ПрогрессДействия + " " + ex.getMessage());
                    }
                }
                //
                r0117.setOwners(owners);
                // The three containers are attached only after both loops, so they hold every row
                // collected, or the rows collected up to a stop. JAXB_FORMATTED_OUTPUT indents the
                // XML.
                r0117.setAddress(address);
                r0117.setOwnPropertys(propertys);
                JAXBContext jaxbContext = JAXBContext.newInstance(R0117.class);
                Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
                // The schemaLocation property only writes an attribute naming the schema on the
                // root element; the marshaller does not validate the document against it.
                jaxbMarshaller.setProperty("jaxb.schemaLocation", "http://schemas.example/schemas/ufr/report0117/v1.0/report0117.xsd");
                jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
                jaxbMarshaller.marshal(r0117, outWriter);
            } catch (Exception ex) {
                // The wrapped exception keeps only the cause's message text, not its stack trace
                // or type.
                throw new Exception("Ошибка report0117\r\n" + ex.getMessage());
            } finally {
                try {
                    // Flush and close run whether marshalling succeeded or not. A failure here is
                    // only printed, so it does not replace an exception already thrown from the
                    // try.
                    if (outWriter != null) {
                        outWriter.flush();
                        outWriter.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return "";
    }

    ///////////////////////////////////////////////////////////////
    //Выгрузка долей собственности по помещениям в XML
    private String report0803() throws Exception {
        // Exports ownership shares per premises for the period into report0803.xml, one Property
        // per ownership row with person, address, document, shares, area and quota_metr. There is
        // one query phase with ВсегоДействий 2, so the polled percentage runs from 0 to 50 while
        // the report works, and status Ok then reports 100.
        FileOutputStream outWriter = null;
        ВсегоДействий = 2;
        Действие = 0;
        ПрогрессДействия = 0;
        ОбъемДействия = 10000;
        if (Arguments == null || !Arguments.getTagName().equals("ARGUMENTS")) {
            return
                    HTMLHeader +
                            " \r\n Не удается распознать XML документ входных аргументов для report0803" +
                            HTMLEnd;
        } else {
            Date period = new Date(Arguments.getProperty("period"));
            String
                    адрес = Arguments.getProperty("address");
            String resFileName = "report0803.xml";
            String fullFileName = App_2.app.path + File.separator + App_2.app.fileDir + File.separator + resFileName;
            System.out.print("\r\n" + fullFileName);
            outWriter = new FileOutputStream(fullFileName);
            ru.rf11.schemas.ufr.report0803.v1.ObjectFactory oFactory = new ru.rf11.schemas.ufr.report0803.v1.ObjectFactory();
            R0803 r0803 = oFactory.createR0803();
            R0803.OwnPropertys propertys = oFactory.createR0803OwnPropertys();
            List<R0803.OwnPropertys.Property> propList = propertys.getProperty();
            // The period rule is the same as in report0117. This query has no join to the accounts
            // table, so premises with owners but no account are included, and the flat number is
            // sorted without padding.
            String Запрос = "SELECT b_fio.f, b_fio.i, b_fio.o," +
                    " b_fio.birthday, b_fio.mesto_rogd_resp, b_fio.mesto_rogd_rayon," +
                    " b_fio.mesto_rogd_gorod, b_fio.mesto_rogd_selo, b_fio.tip_doc," +
                    " b_fio.numdoc, b_fio.serdoc, b_fio.date_out, b_fio.ogrn," +
                    " b_fio.id, b_fio.tip," +
                    " b_ownership.quota1, b_ownership.quota2," +
                    " b_ownership.docs_bases, b_ownership.doc_nomer," +
                    " b_ownership.egrp_date," +
                    " d_flat.flat," +
                    " d_home.settlement, d_home.street, d_home.name," +
                    " d_flat.flat, d_flat.room, d_flat.area_p," +
                    " b_fio.code_distribute, b_fio.name_distribute, b_fio.snils, b_fio.inn," +
                    " b_ownership.quota_metr" +
                    " FROM b_fio, b_ownership, d_flat, d_home" +
                    " WHERE b_ownership.id_b_fio = b_fio.id and " +
                    " d_home.id = d_flat.addr_home and " +
                    " d_flat.id = b_ownership.id_d_flat and " +
                    " d_home.del_date is null and " +
                    " d_flat.del_date is null and " +
                    " (b_ownership.del_date is null or b_ownership.del_date >= " + period.toSQL() + ") and " +
                    " (b_ownership.egrp_date is null or b_ownership.egrp_date <= " + period.toSQL() + ") " +
                    адрес +
                    " ORDER BY d_home.settlement ASC, d_home.street ASC, d_home.num ASC, d_home.name ASC, d_flat.weight ASC, d_flat.flat ASC, d_flat.room ASC, b_fio.f ASC, b_fio.i ASC";

            try {
                Действие = 0;
                ПрогрессДействия = 0;
                ОбъемДействия = Util.getCountOfRecords(Запрос, Соединение);
                РезультатЗапроса = Соединение.executeQuery(Запрос);
                while (РезультатЗапроса.next()) {
                    try {
                        if (ОстановитьПроцесс) {
                            break;
                        }
                        ПрогрессДействия++;
                        //XML....
                        R0803.OwnPropertys.Property prop = oFactory.createR0803OwnPropertysProperty();
                        //поля свойств
                        String data_string = "";
                        data_string = РезультатЗапроса.getString("f");
                        prop.setF(data_string);
                        //
                        data_string = РезультатЗапроса.getString("i");
                        prop.setI(data_string);
                        //
                        data_string = РезультатЗапроса.getString("o");
                        prop.setO(data_string);
                        //
                        Date data_date = Date.new_Date(РезультатЗапроса.getDate("birthday"));
                        prop.setBirthday(Date.asXMLGregorianCalendar(data_date));
                        //
                        data_string = "";
                        String TmpStr = РезультатЗапроса.getString("mesto_rogd_resp");
                        if (TmpStr == null || TmpStr.equals("null")) {
                            data_string = "";
                        }
                        TmpStr = РезультатЗапроса.getString("mesto_rogd_rayon");
                        if (TmpStr != null && !TmpStr.equals("null")) {
                            data_string += (" " + TmpStr);
                        }
                        TmpStr = РезультатЗапроса.getString("mesto_rogd_gorod");
                        if (TmpStr != null && !TmpStr.equals("null")) {
                            data_string += (" " + TmpStr);
                        }
                        TmpStr = РезультатЗапроса.getString("mesto_rogd_selo");
                        if (TmpStr != null && !TmpStr.equals("null")) {
                            data_string += (" " + TmpStr);
                        }
                        //
                        data_string = "";
                        // The address is built from settlement, street, house, flat and room with
                        // a leading space on each part, the same format report0117 uses.
                        TmpStr = РезультатЗапроса.getString("settlement");
                        if (TmpStr != null && !TmpStr.equals("null")) {
                            data_string += (" " + TmpStr);
                        }
                        TmpStr = РезультатЗапроса.getString("street");
                        data_string += (" " + TmpStr);
                        TmpStr = РезультатЗапроса.getString("name");
                        data_string += (" " + TmpStr);
                        TmpStr = РезультатЗапроса.getString("flat");
                        if (TmpStr != null && !TmpStr.equals("null")) {
                            data_string += (" " + TmpStr);
                        }
                        TmpStr = РезультатЗапроса.getString("room");
                        if (TmpStr != null && !TmpStr.equals("null")) {
                            data_string += (" " + TmpStr);
                        }
                        prop.setAdr(data_string);
                        //
                        TmpStr = РезультатЗапроса.getString("docs_bases");
                        if (TmpStr != null) {
                            prop.setDocTip(TmpStr);
                        }

                        TmpStr = РезультатЗапроса.getString("doc_nomer");
                        if (TmpStr != null && !TmpStr.equals("null")) {
                            prop.setDocNum(TmpStr);
                        }
                        //
                        data_date = Date.new_Date(РезультатЗапроса.getDate("egrp_date"));
                        if (data_date != null) {
                            prop.setDocDate(Date.asXMLGregorianCalendar(data_date));
                        }
                        //
                        BigDecimal data_BigDecimal = РезультатЗапроса.getBigDecimal("quota1");
                        // Shares become whole numbers through intValue, so any fraction is
                        // dropped, and a null share leaves the field unset.
                        if (data_BigDecimal != null) {
                            Integer data_Integer = data_BigDecimal.intValue();
                            prop.setRx(data_Integer);
                        }
                        //
                        data_BigDecimal = РезультатЗапроса.getBigDecimal("quota2");
                        if (data_BigDecimal != null) {
                            Integer data_Integer = data_BigDecimal.intValue();
                            prop.setRy(data_Integer);
                        }
                        //
                        data_BigDecimal = РезультатЗапроса.getBigDecimal("area_p");
                        if (data_BigDecimal == null) {
                            data_BigDecimal = Ноль;
                        }
                        prop.setAreaRoom(data_BigDecimal);
                        //
                        data_BigDecimal = РезультатЗапроса.getBigDecimal("quota_metr");
                        // A missing quota_metr is exported as Ноль, the same as a missing area.
                        if (data_BigDecimal == null) {
                            data_BigDecimal = Ноль;
                        }
                        prop.setQuotaMetr(data_BigDecimal);
                        //
                        if (prop == null) {
                            data_string = TmpStr;
                        }
                        propList.add(prop);
                        this.sleep(SleepTime);
                    } catch (Exception ex) {
                        // A failed row is counted and dropped. The Property is added only at the
                        // end of the try, so no partial entry reaches the document.
                        Количество_проблем++;
                        System.out.print("\r\nОбнаружена проблема в методе report0803 " + ПрогрессДействия + " " + ex.getMessage());
                    }
                }
                //
                r0803.setOwnPropertys(propertys);
                // Attaching propertys after the loop marshals whatever rows were collected,
                // including the partial set left by a stop.
                JAXBContext jaxbContext = JAXBContext.newInstance(R0803.class);
                Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
                jaxbMarshaller.setProperty("jaxb.schemaLocation", "http://schemas.example/schemas/ufr/report0803/v1.0/report0803.xsd");
                jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
                jaxbMarshaller.marshal(r0803, outWriter);
            } catch (Exception ex) {
                throw new Exception("Ошибка report0803\r\n" + ex.getMessage());
            } finally {
                try {
                    if (outWriter != null) {
                        outWriter.flush();
                        outWriter.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return "";
    }


    ///////////////////////////////////////////////////////////////
    //Количество приборов учета по ресурсам и типам домов
    private String report0507() throws Exception {
        // Counts metering devices by resource and house type for a year and writes the counts as
        // R0507 to report0507.xml. Four queries fill the counters: house devices registered in the
        // year, house devices registered up to that year, account devices registered in the year,
        // and account devices registered up to that year. House devices go to gdom, mkd or bldom
        // for vid 1, 2 or 3, and account devices all go to flat.
        FileOutputStream outWriter = null;
        ВсегоДействий = 2;
        Действие = 0;
        ПрогрессДействия = 0;
        ОбъемДействия = 10000;
        if (Arguments == null || !Arguments.getTagName().equals("ARGUMENTS")) {
            return
                    HTMLHeader +
                            " \r\n Не удается распознать XML документ входных аргументов для report0507" +
                            HTMLEnd;
        } else {
            // period stays as text. It is bound to each query as a string compared with year(...)
            // and is stored unchanged in the report.
            String period = Arguments.getProperty("period");
            String адрес = Arguments.getProperty("address");
            String resFileName = "report0507.xml";
            String fullFileName = App_2.app.path + File.separator + App_2.app.fileDir + File.separator + resFileName;
            System.out.print("\r\n" + fullFileName);
            outWriter = new FileOutputStream(fullFileName);
            ru.rf11.schemas.ufr.report0507.v1.ObjectFactory oFactory = new ru.rf11.schemas.ufr.report0507.v1.ObjectFactory();
            R0507 r0507 = oFactory.createR0507();
            R0507.MKDs mkd = oFactory.createR0507MKDs();
            R0507.Flats flat = oFactory.createR0507Flats();
            R0507.GDoms gdom = oFactory.createR0507GDoms();
            R0507.BlokDoms bldom = oFactory.createR0507BlokDoms();
            Действие = 0;
            ПрогрессДействия = 0;
            // ОбъемДействия is 4, and ПрогрессДействия goes up by one before each later query and
            // once at the end, but Действие stays 0 of 2. So the polled percentage reaches at most
            // 50 (4 * 50 / 4) until status Ok reports 100.
            ОбъемДействия = 4;
            try {
                //Действие 1 - 5 колонка - ДОМА
                String Запрос = "SELECT d_home.settlement, d_home.street, d_home.name, d_home.vid, left(d_service.code_gis, 4) AS giscode" +
                        " FROM b_device_home, d_service, d_home" +
                        " WHERE d_service.id = b_device_home.id_d_service and " +
                        " d_home.id = b_device_home.addr_d_home and " +
                        " d_home.del_date is null and " +
                        " d_service.del_date is null and " +
                        " year(b_device_home.date_register) = ? and" +
                        " b_device_home.date_unregister is null " +
                        адрес +
                        " GROUP BY d_home.settlement, d_home.street, d_home.name, d_home.vid, left(d_service.code_gis, 4)";
                // Grouping by house, vid and the first four characters of code_gis makes each
                // house count once per resource, however many devices it has. Only the period is a
                // bound parameter; the address fragment is part of the SQL text.
                PreparedStatement ЗапросПериода = connection.prepareStatement(Запрос);
                ЗапросПериода.setString(1, period);
                РезультатЗапроса = ЗапросПериода.executeQuery();
                while (РезультатЗапроса.next()) {
                    try {
                        if (ОстановитьПроцесс) {
                            break;
                        }
                        //
                        int data_int = РезультатЗапроса.getInt("vid");
                        // vid picks the target block: 1 for gdom, 2 for mkd, 3 for bldom, and any
                        // other value is counted nowhere. giscode picks the counter, and a null
                        // code becomes 0, which this column-5 pass does not count.
                        String data_string = РезультатЗапроса.getString("giscode");
                        if (data_string == null) {
                            data_string = "0";
                        }
                        switch (data_int) {
                            case 1:
                                if (data_string.equals("51.1")) {
                                    // Every counter starts unset. A null getter result counts as 0
                                    // before one is added, so the first matching house sets the
                                    // counter to 1 and the next sets it to 2. data_int is reused
                                    // as the running value once vid has chosen the case.
                                    BigInteger data_BigInteger = gdom.getXvs5();
                                    if (data_BigInteger == null) {
                                        data_int = 0;
                                    } else {
                                        data_int = data_BigInteger.intValue();
                                    }
                                    data_int++;
                                    gdom.setXvs5(new BigInteger("" + data_int));
                                }
                                ;
                                if (data_string.equals("51.2")) {
                                    BigInteger data_BigInteger = gdom.getGvs5();
                                    if (data_BigInteger == null) {
                                        data_int = 0;
                                    } else {
                                        data_int = data_BigInteger.intValue();
                                    }
                                    data_int++;
                                    gdom.setGvs5(new BigInteger("" + data_int));
                                }
                                ;
                                if (data_string.equals("51.4")) {
                                    BigInteger data_BigInteger = gdom.getElen5();
                                    if (data_BigInteger == null) {
                                        data_int = 0;
                                    } else {
                                        data_int = data_BigInteger.intValue();
                                    }
                                    data_int++;
                                    gdom.setElen5(new BigInteger("" + data_int));
                                }
                                ;
                                if (data_string.equals("51.5")) {
                                    BigInteger data_BigInteger = gdom.getGaz5();
                                    if (data_BigInteger == null) {
                                        data_int = 0;
                                    } else {
                                        data_int = data_BigInteger.intValue();
                                    }
                                    data_int++;
                                    gdom.setGaz5(new BigInteger("" + data_int));
                                }
                                ;
                                if (data_string.equals("51.6")) {
                                    BigInteger data_BigInteger = gdom.getOt5();
                                    if (data_BigInteger == null) {
                                        data_int = 0;
                                    } else {
                                        data_int = data_BigInteger.intValue();
                                    }
                                    data_int++;
                                    gdom.setOt5(new BigInteger("" + data_int));
                                }
                                ;
                                break;
                            case 2:
                                if (data_string.equals("51.1")) {
                                    BigInteger data_BigInteger = mkd.getXvs5();
                                    if (data_BigInteger == null) {
                                        data_int = 0;
                                    } else {
                                        data_int = data_BigInteger.intValue();
                                    }
                                    data_int++;
                                    mkd.setXvs5(new BigInteger("" + data_int));
                                }
                                ;
                                if (data_string.equals("51.2")) {
                                    BigInteger data_BigInteger = mkd.getGvs5();
                                    if (data_BigInteger == null) {
                                        data_int = 0;
                                    } else {
                                        data_int = data_BigInteger.intValue();
                                    }
                                    data_int++;
                                    mkd.setGvs5(new BigInteger("" + data_int));
                                }
                                ;
                                if (data_string.equals("51.4")) {
                                    BigInteger data_BigInteger = mkd.getElen5();
                                    if (data_BigInteger == null) {
                                        data_int = 0;
                                    } else {
                                        data_int = data_BigInteger.intValue();
                                    }
                                    data_int++;
                                    mkd.setElen5(new BigInteger("" + data_int));
                                }
                                ;
                                if (data_string.equals("51.5")) {
                                    BigInteger data_BigInteger = mkd.getGaz5();
                                    if (data_BigInteger == null) {
                                        data_int = 0;
                                    } else {
                                        data_int = data_BigInteger.intValue();
                                    }
                                    data_int++;
                                    mkd.setGaz5(new BigInteger("" + data_int));
                                }
                                ;
                                if (data_string.equals("51.6")) {
                                    BigInteger data_BigInteger = mkd.getOt5();
                                    if (data_BigInteger == null) {
                                        data_int = 0;
                                    } else {
                                        data_int = data_BigInteger.intValue();
                                    }
                                    data_int++;
                                    mkd.setOt5(new BigInteger("" + data_int));
                                }
                                ;
                                break;
                            case 3:
                                if (data_string.equals("51.1")) {
                                    BigInteger data_BigInteger = bldom.getXvs5();
                                    if (data_BigInteger == null) {
                                        data_int = 0;
                                    } else {
                                        data_int = data_BigInteger.intValue();
                                    }
                                    data_int++;
                                    bldom.setXvs5(new BigInteger("" + data_int));
                                }
                                ;
                                if (data_string.equals("51.2")) {
                                    BigInteger data_BigInteger = bldom.getGvs5();
                                    if (data_BigInteger == null) {
                                        data_int = 0;
                                    } else {
                                        data_int = data_BigInteger.intValue();
                                    }
                                    data_int++;
                                    bldom.setGvs5(new BigInteger("" + data_int));
                                }
                                ;
                                if (data_string.equals("51.4")) {
                                    BigInteger data_BigInteger = bldom.getElen5();
                                    if (data_BigInteger == null) {
                                        data_int = 0;
                                    } else {
                                        data_int = data_BigInteger.intValue();
                                    }
                                    data_int++;
                                    bldom.setElen5(new BigInteger("" + data_int));
                                }
                                ;
                                if (data_string.equals("51.5")) {
                                    BigInteger data_BigInteger = bldom.getGaz5();
                                    if (data_BigInteger == null) {
                                        data_int = 0;
                                    } else {
                                        data_int = data_BigInteger.intValue();
                                    }
                                    data_int++;
                                    bldom.setGaz5(new BigInteger("" + data_int));
                                }
                                ;
                                if (data_string.equals("51.6")) {
                                    BigInteger data_BigInteger = bldom.getOt5();
                                    if (data_BigInteger == null) {
                                        data_int = 0;
                                    } else {
                                        data_int = data_BigInteger.intValue();
                                    }
                                    data_int++;
                                    bldom.setOt5(new BigInteger("" + data_int));
                                }
                                ;
                                break;
                            default:
                                break;
                        }
                        this.sleep(SleepTime);
                    } catch (Exception ex) {
                        Количество_проблем++;
                        System.out.print("\r\nОбнаружена проблема в методе report0507[заполнение колонки 5 Домовые ПУ] " + ПрогрессДействия + " " + ex.getMessage());
                    }
                }

                //Действие 2 - 4 колонка - ДОМА
                ПрогрессДействия++;
                // Column 4 counts houses whose device was registered in or before the year, or has
                // no registration date, and still has no unregistration date. In this pass a null
                // resource code is counted in the block's Err counter.
                Запрос = "SELECT d_home.settlement, d_home.street, d_home.name, d_home.vid, left(d_service.code_gis, 4) AS giscode" +
                        " FROM b_device_home, d_service, d_home" +
                        " WHERE d_service.id = b_device_home.id_d_service and " +
                        " d_home.id = b_device_home.addr_d_home and " +
                        " d_home.del_date is null and " +
                        " d_service.del_date is null and " +
                        " (year(b_device_home.date_register) <= ? or b_device_home.date_register is null) and" +
                        " b_device_home.date_unregister is null " +
                        адрес +
                        " GROUP BY d_home.settlement, d_home.street, d_home.name, d_home.vid, left(d_service.code_gis, 4)";
                // A new PreparedStatement is prepared for each query and assigned to the same
                // variable, with the period bound again each time.
                ЗапросПериода = connection.prepareStatement(Запрос);
                ЗапросПериода.setString(1, period);
                РезультатЗапроса = ЗапросПериода.executeQuery();
                while (РезультатЗапроса.next()) {
                    try {
                        if (ОстановитьПроцесс) {
                            break;
                        }
                        //
                        int data_int = РезультатЗапроса.getInt("vid");
                        String data_string = РезультатЗапроса.getString("giscode");
                        if (data_string == null) {
                            data_string = "0";
                        }
                        switch (data_int) {
                            case 1:
                                if (data_string.equals("51.1")) {
                                    BigInteger data_BigInteger = gdom.getXvs4();
                                    if (data_BigInteger == null) {
                                        data_int = 0;
                                    } else {
                                        data_int = data_BigInteger.intValue();
                                    }
                                    data_int++;
                                    gdom.setXvs4(new BigInteger("" + data_int));
                                }
                                ;
                                if (data_string.equals("51.2")) {
                                    BigInteger data_BigInteger = gdom.getGvs4();
                                    if (data_BigInteger == null) {
                                        data_int = 0;
                                    } else {
                                        data_int = data_BigInteger.intValue();
                                    }
                                    data_int++;
                                    gdom.setGvs4(new BigInteger("" + data_int));
                                }
                                ;
                                if (data_string.equals("51.4")) {
                                    BigInteger data_BigInteger = gdom.getElen4();
                                    if (data_BigInteger == null) {
                                        data_int = 0;
                                    } else {
                                        data_int = data_BigInteger.intValue();
                                    }
                                    data_int++;
                                    gdom.setElen4(new BigInteger("" + data_int));
                                }
                                ;
                                if (data_string.equals("51.5")) {
                                    BigInteger data_BigInteger = gdom.getGaz4();
                                    if (data_BigInteger == null) {
                                        data_int = 0;
                                    } else {
                                        data_int = data_BigInteger.intValue();
                                    }
                                    data_int++;
                                    gdom.setGaz4(new BigInteger("" + data_int));
                                }
                                ;
                                if (data_string.equals("51.6")) {
                                    BigInteger data_BigInteger = gdom.getOt4();
                                    if (data_BigInteger == null) {
                                        data_int = 0;
                                    } else {
                                        data_int = data_BigInteger.intValue();
                                    }
                                    data_int++;
                                    gdom.setOt4(new BigInteger("" + data_int));
                                }
                                ;
                                if (data_string.equals("0")) {
                                    BigInteger data_BigInteger = gdom.getErr();
                                    if (data_BigInteger == null) {
                                        data_int = 0;
                                    } else {
                                        data_int = data_BigInteger.intValue();
                                    }
                                    data_int++;
                                    gdom.setErr(new BigInteger("" + data_int));
                                }
                                ;
                                break;
                            case 2:
                                if (data_string.equals("51.1")) {
                                    BigInteger data_BigInteger = mkd.getXvs4();
                                    if (data_BigInteger == null) {
                                        data_int = 0;
                                    } else {
                                        data_int = data_BigInteger.intValue();
                                    }
                                    data_int++;
                                    mkd.setXvs4(new BigInteger("" + data_int));
                                }
                                ;
                                if (data_string.equals("51.2")) {
                                    BigInteger data_BigInteger = mkd.getGvs4();
                                    if (data_BigInteger == null) {
                                        data_int = 0;
                                    } else {
                                        data_int = data_BigInteger.intValue();
                                    }
                                    data_int++;
                                    mkd.setGvs4(new BigInteger("" + data_int));
                                }
                                ;
                                if (data_string.equals("51.4")) {
                                    BigInteger data_BigInteger = mkd.getElen4();
                                    if (data_BigInteger == null) {
                                        data_int = 0;
                                    } else {
                                        data_int = data_BigInteger.intValue();
                                    }
                                    data_int++;
                                    mkd.setElen4(new BigInteger("" + data_int));
                                }
                                ;
                                if (data_string.equals("51.5")) {
                                    BigInteger data_BigInteger = mkd.getGaz4();
                                    if (data_BigInteger == null) {
                                        data_int = 0;
                                    } else {
                                        data_int = data_BigInteger.intValue();
                                    }
                                    data_int++;
                                    mkd.setGaz4(new BigInteger("" + data_int));
                                }
                                ;
                                if (data_string.equals("51.6")) {
                                    BigInteger data_BigInteger = mkd.getOt4();
                                    if (data_BigInteger == null) {
                                        data_int = 0;
                                    } else {
                                        data_int = data_BigInteger.intValue();
                                    }
                                    data_int++;
                                    mkd.setOt4(new BigInteger("" + data_int));
                                }
                                ;
                                if (data_string.equals("0")) {
                                    BigInteger data_BigInteger = mkd.getErr();
                                    if (data_BigInteger == null) {
                                        data_int = 0;
                                    } else {
                                        data_int = data_BigInteger.intValue();
                                    }
                                    data_int++;
                                    mkd.setErr(new BigInteger("" + data_int));
                                }
                                ;
                                break;
                            case 3:
                                if (data_string.equals("51.1")) {
                                    BigInteger data_BigInteger = bldom.getXvs4();
                                    if (data_BigInteger == null) {
                                        data_int = 0;
                                    } else {
                                        data_int = data_BigInteger.intValue();
                                    }
                                    data_int++;
                                    bldom.setXvs4(new BigInteger("" + data_int));
                                }
                                ;
                                if (data_string.equals("51.2")) {
                                    BigInteger data_BigInteger = bldom.getGvs4();
                                    if (data_BigInteger == null) {
                                        data_int = 0;
                                    } else {
                                        data_int = data_BigInteger.intValue();
                                    }
                                    data_int++;
                                    bldom.setGvs4(new BigInteger("" + data_int));
                                }
                                ;
                                if (data_string.equals("51.4")) {
                                    BigInteger data_BigInteger = bldom.getElen4();
                                    if (data_BigInteger == null) {
                                        data_int = 0;
                                    } else {
                                        data_int = data_BigInteger.intValue();
                                    }
                                    data_int++;
                                    bldom.setElen4(new BigInteger("" + data_int));
                                }
                                ;
                                if (data_string.equals("51.5")) {
                                    BigInteger data_BigInteger = bldom.getGaz4();
                                    if (data_BigInteger == null) {
                                        data_int = 0;
                                    } else {
                                        data_int = data_BigInteger.intValue();
                                    }
                                    data_int++;
                                    bldom.setGaz4(new BigInteger("" + data_int));
                                }
                                ;
                                if (data_string.equals("51.6")) {
                                    BigInteger data_BigInteger = bldom.getOt4();
                                    if (data_BigInteger == null) {
                                        data_int = 0;
                                    } else {
                                        data_int = data_BigInteger.intValue();
                                    }
                                    data_int++;
                                    bldom.setOt4(new BigInteger("" + data_int));
                                }
                                ;
                                if (data_string.equals("0")) {
                                    BigInteger data_BigInteger = bldom.getErr();
                                    if (data_BigInteger == null) {
                                        data_int = 0;
                                    } else {
                                        data_int = data_BigInteger.intValue();
                                    }
                                    data_int++;
                                    bldom.setErr(new BigInteger("" + data_int));
                                }
                                ;
                                break;
                            default:
                                break;
                        }
                        this.sleep(SleepTime);
                    } catch (Exception ex) {
                        Количество_проблем++;
                        System.out.print("\r\nОбнаружена проблема в методе report0507[заполнение колонки 4 Домовые ПУ] " + ПрогрессДействия + " " + ex.getMessage());
                    }
                }

                //Действие 3 - 5 колонка - ЛИЦЕВЫЕ СЧЕТА
                ПрогрессДействия++;
                // Account devices are grouped by account, house and resource, so each account
                // counts once per resource. Every row of this pass goes to the flat block,
                // whatever the house's vid.
                Запрос = "SELECT d_home.settlement, d_home.street, d_home.name, b_accounts.num_account, d_home.vid, left(d_service.code_gis, 4) AS giscode" +
                        " FROM b_accounts, b_device, d_home, d_service" +
                        " WHERE b_device.addr_account = b_accounts.id and " +
                        " d_home.id = b_accounts.addr_home and " +
                        " d_home.del_date is null and " +
                        " d_service.del_date is null and " +
                        " b_accounts.del_date is null and " +
                        " year(b_device.date_register) = ? and" +
                        " d_service.id = b_device.addr_d_service and" +
                        " b_device.date_unregister is null " +
                        адрес +
                        " GROUP BY d_home.settlement, d_home.street, d_home.name, b_accounts.num_account, d_home.vid, giscode";
                ЗапросПериода = connection.prepareStatement(Запрос);
                ЗапросПериода.setString(1, period);
                РезультатЗапроса = ЗапросПериода.executeQuery();
                while (РезультатЗапроса.next()) {
                    try {
                        if (ОстановитьПроцесс) {
                            break;
                        }
                        //
                        int data_int = РезультатЗапроса.getInt("vid");
                        String data_string = РезультатЗапроса.getString("giscode");
                        if (data_string == null) {
                            data_string = "0";
                        }
                        if (data_string.equals("51.1")) {
                            BigInteger data_BigInteger = flat.getXvs5();
                            if (data_BigInteger == null) {
                                data_int = 0;
                            } else {
                                data_int = data_BigInteger.intValue();
                            }
                            data_int++;
                            flat.setXvs5(new BigInteger("" + data_int));
                        }
                        ;
                        if (data_string.equals("51.2")) {
                            BigInteger data_BigInteger = flat.getGvs5();
                            if (data_BigInteger == null) {
                                data_int = 0;
                            } else {
                                data_int = data_BigInteger.intValue();
                            }
                            data_int++;
                            flat.setGvs5(new BigInteger("" + data_int));
                        }
                        ;
                        if (data_string.equals("51.4")) {
                            BigInteger data_BigInteger = flat.getElen5();
                            if (data_BigInteger == null) {
                                data_int = 0;
                            } else {
                                data_int = data_BigInteger.intValue();
                            }
                            data_int++;
                            flat.setElen5(new BigInteger("" + data_int));
                        }
                        ;
                        if (data_string.equals("51.5")) {
                            BigInteger data_BigInteger = flat.getGaz5();
                            if (data_BigInteger == null) {
                                data_int = 0;
                            } else {
                                data_int = data_BigInteger.intValue();
                            }
                            data_int++;
                            flat.setGaz5(new BigInteger("" + data_int));
                        }
                        ;
                        if (data_string.equals("51.6")) {
                            BigInteger data_BigInteger = flat.getOt5();
                            if (data_BigInteger == null) {
                                data_int = 0;
                            } else {
                                data_int = data_BigInteger.intValue();
                            }
                            data_int++;
                            flat.setOt5(new BigInteger("" + data_int));
                        }
                        ;
                    } catch (Exception ex) {
                        Количество_проблем++;
                        System.out.print("\r\nОбнаружена проблема в методе report0507[заполнение колонки 5 ИПУ] " + ПрогрессДействия + " " + ex.getMessage());
                    }
                }
                //
                //Действие 4 - 4 колонка - ЛИЦЕВЫЕ СЧЕТА
                ПрогрессДействия++;
                // The column-4 account query also keeps devices whose unregistration date is now
                // or later, while the house queries require no unregistration date at all.
                Запрос = "SELECT d_home.settlement, d_home.street, d_home.name, b_accounts.num_account, d_home.vid, left(d_service.code_gis, 4) AS giscode" +
                        " FROM b_accounts, b_device, d_home, d_service" +
                        " WHERE b_device.addr_account = b_accounts.id and " +
                        " d_home.id = b_accounts.addr_home and " +
                        " d_home.del_date is null and " +
                        " d_service.del_date is null and " +
                        " b_accounts.del_date is null and " +
                        " (year(b_device.date_register) <= ? or b_device.date_register is null) and" +
                        " d_service.id = b_device.addr_d_service and" +
                        " (b_device.date_unregister is null or b_device.date_unregister >= now()) " +
                        адрес +
                        " GROUP BY d_home.settlement, d_home.street, d_home.name, b_accounts.num_account, d_home.vid, giscode";
                ЗапросПериода = connection.prepareStatement(Запрос);
                ЗапросПериода.setString(1, period);
                РезультатЗапроса = ЗапросПериода.executeQuery();
                while (РезультатЗапроса.next()) {
                    try {
                        if (ОстановитьПроцесс) {
                            break;
                        }
                        //
                        int data_int = РезультатЗапроса.getInt("vid");
                        String data_string = РезультатЗапроса.getString("giscode");
                        if (data_string == null) {
                            data_string = "0";
                        }
                        if (data_string.equals("51.1")) {
                            BigInteger data_BigInteger = flat.getXvs4();
                            if (data_BigInteger == null) {
                                data_int = 0;
                            } else {
                                data_int = data_BigInteger.intValue();
                            }
                            data_int++;
                            flat.setXvs4(new BigInteger("" + data_int));
                        }
                        ;
                        if (data_string.equals("51.2")) {
                            BigInteger data_BigInteger = flat.getGvs4();
                            if (data_BigInteger == null) {
                                data_int = 0;
                            } else {
                                data_int = data_BigInteger.intValue();
                            }
                            data_int++;
                            flat.setGvs4(new BigInteger("" + data_int));
                        }
                        ;
                        if (data_string.equals("51.4")) {
                            BigInteger data_BigInteger = flat.getElen4();
                            if (data_BigInteger == null) {
                                data_int = 0;
                            } else {
                                data_int = data_BigInteger.intValue();
                            }
                            data_int++;
                            flat.setElen4(new BigInteger("" + data_int));
                        }
                        ;
                        if (data_string.equals("51.5")) {
                            BigInteger data_BigInteger = flat.getGaz4();
                            if (data_BigInteger == null) {
                                data_int = 0;
                            } else {
                                data_int = data_BigInteger.intValue();
                            }
                            data_int++;
                            flat.setGaz4(new BigInteger("" + data_int));
                        }
                        ;
                        if (data_string.equals("51.6")) {
                            BigInteger data_BigInteger = flat.getOt4();
                            if (data_BigInteger == null) {
                                data_int = 0;
                            } else {
                                data_int = data_BigInteger.intValue();
                            }
                            data_int++;
                            flat.setOt4(new BigInteger("" + data_int));
                        }
                        ;
                        // Account devices whose service has no code are counted in flat's Err
                        // counter, as in the house column-4 pass.
                        if (data_string.equals("0")) {
                            BigInteger data_BigInteger = flat.getErr();
                            if (data_BigInteger == null) {
                                data_int = 0;
                            } else {
                                data_int = data_BigInteger.intValue();
                            }
                            data_int++;
                            flat.setErr(new BigInteger("" + data_int));
                        }
                    } catch (Exception ex) {
                        Количество_проблем++;
                        System.out.print("\r\nОбнаружена проблема в методе report0507[заполнение колонки 4 ИПУ] " + ПрогрессДействия + " " + ex.getMessage());
                    }
                }
                //
                ПрогрессДействия++;
                // The last increase of ПрогрессДействия above brings it to 4, equal to
                // ОбъемДействия. The period text and all four blocks are attached only after
                // counting is finished.
                r0507.setPeriod(period);
                r0507.setMKDs(mkd);
                r0507.setFlats(flat);
                r0507.setGDoms(gdom);
                r0507.setBlokDoms(bldom);
                JAXBContext jaxbContext = JAXBContext.newInstance(R0507.class);
                Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
                jaxbMarshaller.setProperty("jaxb.schemaLocation", "http://schemas.example/schemas/ufr/report0507/v1.0/report0507.xsd");
                jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
                jaxbMarshaller.marshal(r0507, outWriter);
            } catch (Exception ex) {
                throw new Exception("Обнаружена проблема в методе report0507\r\n" + ex.getMessage());
            } finally {
                try {
                    if (outWriter != null) {
                        outWriter.flush();
                        outWriter.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return "";
    }

    ///////////////////////////////////////////////////////////////
    private String report_test() throws Exception {
        // Writes a test export of owners with their identity documents into report_test.xml. Each
        // ownership row becomes one Owner with an ФИО block and a document list holding a single
        // entry. Several fields are filled with fixed values rather than data from the row.
        FileOutputStream outWriter = null;
        ВсегоДействий = 2;
        Действие = 0;
        ПрогрессДействия = 0;
        ОбъемДействия = 10000;
        if (Arguments == null || !Arguments.getTagName().equals("ARGUMENTS")) {
            return
                    HTMLHeader +
                            " \r\n Не удается распознать XML документ входных аргументов для report_test" +
                            HTMLEnd;
        } else {
            Date Дата_расчета = new Date(Arguments.getProperty("period"));
            String
                    адрес = Arguments.getProperty("address");
            // The period is moved to the first day of its month before it is used in the ownership
            // deletion condition.
            Дата_расчета = Дата_расчета.setDay(1);
            String resFileName = "report_test.xml";
            String fullFileName = App_2.app.path + File.separator + App_2.app.fileDir + File.separator + resFileName;
            System.out.print("\r\n" + fullFileName);
            outWriter = new FileOutputStream(fullFileName);
            ru.rf11.schemas.ufr.report.test.ObjectFactory oFactory = new ru.rf11.schemas.ufr.report.test.ObjectFactory();
            // The report types come from one ObjectFactory, and the shared ФИО and document types
            // come from a second factory, oFactorySub.
            ReportTEST REP_TEST = oFactory.createReportTEST();
            ReportTEST.Owners ВсеСобственники = oFactory.createReportTESTOwners();
            List<ReportTEST.Owners.Owner> СписокСобст = ВсеСобственники.getСобственник();

            types.shema.ufr.ObjectFactory oFactorySub = new types.shema.ufr.ObjectFactory();
            ДокументТип Документ = oFactorySub.createДокументТип();
            ФИО ФамилияИО = oFactorySub.createФИО();


            // Only the ownership deletion date limits the rows; the deletion dates of house, flat
            // and account are not checked. Rows are sorted by the padded account flat number, like
            // c_flat in report0117.
            String Запрос = "SELECT b_fio.f, b_fio.i, b_fio.o," +
                    " b_fio.birthday,  b_fio.mesto_rogd_resp, b_fio.mesto_rogd_rayon," +
                    " b_fio.mesto_rogd_gorod, b_fio.mesto_rogd_selo, " +
                    " b_fio.tip_doc, b_fio.numdoc, b_fio.serdoc, b_fio.date_out, b_fio.ogrn," +
                    " b_fio.id, b_fio.tip, " +
                    " b_ownership.quota1, b_ownership.quota2, " +
                    " b_ownership.docs_bases, b_ownership.doc_nomer, b_ownership.doc_date, " +
                    " right(CONCAT('               ', b_accounts.flat), 15) as c_flat, " +
                    " d_home.settlement, d_home.street, d_home.name, d_flat.flat, d_flat.room " +
                    " FROM b_fio, b_ownership, d_flat, d_home, b_accounts" +
                    " WHERE b_ownership.id_b_fio = b_fio.id and " +
                    " d_home.id = d_flat.addr_home and " +
                    " d_flat.id = b_accounts.addr_flat and " +
                    " d_flat.id = b_ownership.id_d_flat and " +
                    " (b_ownership.del_date is null or b_ownership.del_date >= " + Дата_расчета.toSQL() + " ) " +
                    адрес +
                    " ORDER BY d_home.settlement ASC, d_home.street ASC, d_home.num ASC, c_flat ASC";
            try {
                Действие = 0;
                ПрогрессДействия = 0;
                ОбъемДействия = Util.getCountOfRecords(Запрос, Соединение);
                РезультатЗапроса = Соединение.executeQuery(Запрос);
                while (РезультатЗапроса.next()) {
                    try {
                        if (ОстановитьПроцесс) {
                            break;
                        }
                        ПрогрессДействия++;
                        ReportTEST.Owners.Owner Собственник = oFactory.createReportTESTOwnersOwner();
                        ReportTEST.Owners.Owner.Documents ДокументыЧеловека = oFactory.createReportTESTOwnersOwnerDocuments();
                        List<ДокументТип> СписокДокументов = ДокументыЧеловека.getДокумент();
                        //ЗАПОЛНЯЕМ Документы, ФИО
                        ФамилияИО = oFactorySub.createФИО();
                        // A new ФИО and a new ДокументТип are created for every row, so each Owner
                        // gets its own objects instead of sharing the ones created before the
                        // loop.
                        Документ = oFactorySub.createДокументТип();
                        String data_string = РезультатЗапроса.getString("f");
                        ФамилияИО.setФамилия(data_string);
                        //
                        data_string = РезультатЗапроса.getString("i");
                        ФамилияИО.setИмя(data_string);
                        //
                        data_string = РезультатЗапроса.getString("o");
                        ФамилияИО.setОтчество(data_string);
                        //
                        Date data_date = Date.new_Date(РезультатЗапроса.getDate("birthday"));
                        ФамилияИО.setДатаРождения(Date.asXMLGregorianCalendar(data_date));
                        //
                        data_string = "";
                        String TmpStr = РезультатЗапроса.getString("mesto_rogd_resp");
                        if (TmpStr != null && !TmpStr.equals("null")) {
                            data_string = TmpStr;
                        }
                        TmpStr = РезультатЗапроса.getString("mesto_rogd_rayon");
                        if (TmpStr != null && !TmpStr.equals("null")) {
                            data_string += (" " + TmpStr);
                        }
                        TmpStr = РезультатЗапроса.getString("mesto_rogd_gorod");
                        if (TmpStr != null && !TmpStr.equals("null")) {
                            data_string += (" " + TmpStr);
                        }
                        TmpStr = РезультатЗапроса.getString("mesto_rogd_selo");
                        if (TmpStr != null && !TmpStr.equals("null")) {
                            data_string += (" " + TmpStr);
                        }
                        ФамилияИО.setМестоРождения(data_string);
                        //
                        ФамилияИО.setГражданство("");
                        // Citizenship, e-mail and phone are set to empty text, gender to the
                        // number 1, and the issuing authority below to a fixed text, whatever the
                        // row holds.
                        ФамилияИО.setИмейл("");
                        BigInteger data_BigInteger = new BigInteger("1");
                        ФамилияИО.setПол(data_BigInteger);
                        ФамилияИО.setТелефон("");
                        //
                        data_string = РезультатЗапроса.getString("serdoc");
                        Документ.setСерия(data_string);
                        //
                        data_string = РезультатЗапроса.getString("numdoc");
                        Документ.setНомер(data_string);
                        //
                        int data_int = РезультатЗапроса.getInt("tip_doc");
                        // Same rule as in report0117: tip_doc 1 or 2 selects the type text, and a
                        // null or empty number clears it.
                        TmpStr = "";
                        if (data_int == 1) {
                            TmpStr = "Паспорт";
                        }
                        if (data_int == 2) {
                            TmpStr = "Свидетельство о рождении";
                        }
                        if (data_string == null || data_string.equals("")) {
                            TmpStr = "";
                        }
                        Документ.setТип(TmpStr);
                        //
                        data_date = Date.new_Date(РезультатЗапроса.getDate("date_out"));
                        Документ.setДатаВыдачи(Date.asXMLGregorianCalendar(data_date));
                        //
                        Документ.setКемВыдан("ОВД");

                        //
                        СписокДокументов.add(Документ);
                        //
                        Собственник.setДокументы(ДокументыЧеловека);
                        Собственник.setФИО(ФамилияИО);
                        СписокСобст.add(Собственник);
                        this.sleep(SleepTime);
                    } catch (Exception ex) {
                        // A failed row is counted and dropped. The Owner is added only after all
                        // its fields are set, so no partial Owner is written.
                        Количество_проблем++;
                        System.out.print("\r\nОбнаружена проблема в методе report_test " + ex.getMessage());
                    }
                }


                //
                REP_TEST.setСобственники(ВсеСобственники);
                JAXBContext jaxbContext = JAXBContext.newInstance(ReportTEST.class);
                Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
                jaxbMarshaller.setProperty("jaxb.schemaLocation", "http://schemas.example/schemas/ufr/report/test report_test.xsd");
                jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
                jaxbMarshaller.marshal(REP_TEST, outWriter);
            } catch (Exception ex) {
                throw new Exception("Ошибка report_test\r\n" + ex.getMessage());
            } finally {
                try {
                    if (outWriter != null) {
                        outWriter.flush();
                        outWriter.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return "";
    }
    ///////////////////////////////////////////////////////////////

    /*
    LK
    */
    private void sendData_depricated(String l_url, JSONObject json) throws Exception {
        // Posts a JSON object to a URL. A first request fetches the session cookie and CSRF token
        // and prints its method, response message and headers to the console. The response body is
        // read only when the message is OK and is not returned. Every failure propagates to the
        // caller.
        try {
            String output1 = "";
            String csrftoken = "";
            String l_cookie;
            {
                StringBuilder content = new StringBuilder();
                URL url = null;
                try {
                    url = new URL(l_url);
                    //----------------------------------------------------
                    HttpURLConnection myUrlCon = (HttpURLConnection) url.openConnection();
                    System.out.println("Метод запроса: " + myUrlCon.getRequestMethod());
                    System.out.println("Ответное сообщение: " + myUrlCon.getResponseMessage());
                    Map<String, List<String>> myMap = myUrlCon.getHeaderFields();
                    Set<String> myField = myMap.keySet();
                    System.out.print("\r\nДалее следует заголовок:");
                    for (String k : myField) {
                        System.out.print("\r\nКлюч: " + k + " Значение: " + myMap.get(k));
                    }
                    // The Set-Cookie list is converted to text, so it starts with a bracket.
                    // Example: [csrftoken=x; Path=/] splits to [csrftoken=x, substring(1) drops
                    // the bracket to give the cookie csrftoken=x, and the part after = gives the
                    // token x.
                    csrftoken = "" + myMap.get("Set-Cookie");
                    csrftoken = csrftoken.split(";")[0];
                    l_cookie = csrftoken.substring(1, csrftoken.length());
                    csrftoken = csrftoken.split("=")[1];
                    //----------------------------------------------------
                    myUrlCon = (HttpURLConnection) url.openConnection();
                    // A second connection is needed because the first one has already sent its
                    // request. The POST carries the token in the X-CSRFToken header and the cookie
                    // in the Cookie header.
                    myUrlCon.setDoOutput(true);
                    myUrlCon.setRequestMethod("POST");
                    myUrlCon.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    myUrlCon.setRequestProperty("X-CSRFToken", csrftoken);
                    myUrlCon.setRequestProperty("Cookie", l_cookie);
                    //POST
                    OutputStream dd = myUrlCon.getOutputStream();
                    OutputStreamWriter output = new OutputStreamWriter(dd, "UTF-8");
                    output.write(json.toString());
                    output.close();
                    //
                    output1 = myUrlCon.getResponseMessage();
                    // The response message text, not the numeric code, decides whether the body is
                    // read.
                    if (output1.compareTo("OK") == 0) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(myUrlCon.getInputStream(), "UTF-8"));
                        String inputLine;
                        while ((inputLine = in.readLine()) != null) {
                            content.append(inputLine);
                        }
                        in.close();
                    }
                    System.out.println(output1);
                    String ddd = "" + myUrlCon.getResponseCode();
                    System.out.print(ddd);
                } catch (FileNotFoundException ex2) {
                    throw ex2;
                }
            }
        } catch (Exception e) {
            e.getMessage();
            throw e;
        }
    }



    //Отправка пакета в ЛК: GET за CSRF-токеном, затем POST документа.
    private String exportLK_send(String Command, JSONObject JsonDoc, String Performer_token, String URL_text) throws Exception {
        // Sends one JSON document to URL_text/Command/Performer_token/ and returns the service's
        // MSG text. A GET comes first, and its response supplies the CSRF cookie; the document
        // then goes in a POST. A reply with ResultCode Err throws its MSG. A reply with Ok adds
        // its Allocated, Revoked and Problems numbers to the run's totals and appends its
        // ErrorsLog to Result_log.
        StringBuilder content = new StringBuilder();
        URL url = new URL(URL_text + "/" + Command + "/" + Performer_token + "/");
        HttpURLConnection myUrlCon = (HttpURLConnection) url.openConnection();
        // getResponseCode sends the GET. Codes 502, 400 and 404 get their own messages, with 404
        // reported as a wrong access key; any other code goes on to the cookie check.
        int resCode = myUrlCon.getResponseCode();
        if (resCode == 502) {
            throw new Exception("[" + URL_text + "]: Сервер недоступен");
        }
        if (resCode == 400) {
            throw new Exception("Ответ сервиса [" + URL_text + "]: Bad request");
        }
        if (resCode == 404) {
            throw new Exception("Не верный ключ доступа. укажите ключ в справочнике Исполнителей");
        }
        // Without a Set-Cookie header no token can be built, so the service is reported as
        // unavailable.
        String cookie = myUrlCon.getHeaderField("Set-Cookie");
        if (cookie == null) {
            throw new Exception("Сервис не доступен. [" + URL_text + "]");
        }
        // Example: the header csrftoken=abc; Path=/ gives the cookie csrftoken=abc and the token
        // abc. A value without = throws here, before the POST, and that exception is not wrapped.
        cookie = cookie.split(";")[0];
        String csrftoken = cookie.split("=")[1];
        try {
            // ПрогрессДействия is raised at several points of the send so the polled percentage
            // moves during a long upload. exportLK sets it back to the account index on its next
            // loop step.
            ПрогрессДействия++;
            myUrlCon = (HttpURLConnection) url.openConnection();
            myUrlCon.setDoOutput(true);
            myUrlCon.setRequestMethod("POST");
            myUrlCon.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            myUrlCon.setRequestProperty("X-CSRFToken", csrftoken);
            myUrlCon.setRequestProperty("Cookie", cookie);
            // Both timeouts are 300000 ms. They are set before getOutputStream opens the
            // connection, so they apply to the POST.
            myUrlCon.setConnectTimeout(300000); //5 минут
            myUrlCon.setReadTimeout(300000);
            OutputStream outstream = myUrlCon.getOutputStream();
            OutputStreamWriter output = new OutputStreamWriter(outstream, "UTF-8");
            ПрогрессДействия++;
            output.write(JsonDoc.toString());
            ПрогрессДействия++;
            output.flush();
            output.close();
            // Any status other than 200 fails the send. This and every other error of the POST
            // phase is rethrown with one common prefix followed by the cause's message.
            if (myUrlCon.getResponseCode() != 200) {
                throw new Exception("Код ответа сервера " + myUrlCon.getResponseCode() + ". " + myUrlCon.getResponseMessage());
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(myUrlCon.getInputStream(), "UTF-8"));
            String inputLine;
            while ((inputLine = in.readLine()) != null) {
                content.append(inputLine);
            }
            ПрогрессДействия++;
            in.close();
        } catch (Exception ex3) {
            throw new Exception("Ошибка при передаче данных на сервер Меридиан, или не верно указан код доступа в справочнике исполнитель.  " + ex3.getMessage());
        }
        //
        JsonDoc = new JSONObject(content.toString());
        // The reply has to be a JSON object with MSG and ResultCode; org.json's getString throws
        // when either is missing. On Ok it also throws when Allocated, Revoked, Problems or
        // ErrorsLog is missing.
        String Ret = JsonDoc.getString("MSG");
        if (JsonDoc.getString("ResultCode").compareTo("Err") == 0) {
            //Не удалось разместить данные...
            throw new Exception(Ret);
        }
        if (JsonDoc.getString("ResultCode").compareTo("Ok") == 0) {
            // The totals live in the Результат field and start at 0 on the first Ok reply of the
            // run, so replies for several packages add up. The numbers arrive as strings and are
            // parsed with Integer. Example: replies with Allocated 100 and then 37 leave 137.
            if (Результат.get("Allocated") == null) {
                Результат.put("Allocated", 0);
            }
            int Allocated = ((Integer) Результат.get("Allocated")).intValue() +
                    (new Integer(JsonDoc.getString("Allocated"))).intValue();
            Результат.put("Allocated", Allocated);
            //
            if (Результат.get("Revoked") == null) {
                Результат.put("Revoked", 0);
            }
            int Revoked = ((Integer) Результат.get("Revoked")).intValue() +
                    (new Integer(JsonDoc.getString("Revoked"))).intValue();
            Результат.put("Revoked", Revoked);
            //
            Количество_проблем += (new Integer(JsonDoc.getString("Problems"))).intValue();
            //
            Result_log += JsonDoc.getString("ErrorsLog");
        }
        // A ResultCode other than Ok or Err is neither counted nor thrown; only MSG is returned.
        return Ret;
    }

    //Выгрузка платежных документов в ЛК (или их отзыв при DeletePD = 1)
    private String exportLK() throws Exception {
        // Exports payment documents for one performer and month to the remote service, or revokes
        // them when DeletePD is 1. It selects account numbers and builds one JSON document per
        // account with premises, charges, payments, meters and recalculations. The documents go
        // out in packages of 100 through exportLK_send, and a final package is marked Last. Result
        // then sums up processed, placed and revoked counts and problems.
        String URL_text = ReportSynchro.getUrlLK();
        if (Arguments == null || !Arguments.getTagName().equals("ARGUMENTS")) {
            throw new Exception("Не удалось получить аргументы.");
        } else {
            // Period is moved to the first day of its month. DB then limits every per-account
            // query and is sent as Period in normal form.
            Date DB = new Date(Arguments.getProperty("Period"));
            DB = DB.setDay(1);
            String PerformerID = Arguments.getProperty("PerformerID");//код исполнителя
            String Performer_token = Arguments.getProperty("Performer");    //ключ доступа исполнителя в ЛК
            String DeletePD = Arguments.getProperty("DeletePD");
            String NumLs = Arguments.getProperty("NumLs");
            String HomeID = Arguments.getProperty("HomeID");
            System.out.print("Starting...");
            // JsonDoc is one object reused for every package. The header fields are set once, PD
            // is replaced after each full package, and service_names keeps growing across
            // packages.
            JSONObject JsonDoc = new JSONObject();//главный документ пакета
            JsonDoc.put("Version", "1.6");
            JsonDoc.put("Subversion", "1");
            // идентификатор сессии, генерируется для каждого запроса.
            JsonDoc.put("SessionID", UUID.randomUUID().toString());
            // UserName comes from the session user, so this export needs a user. The SessionID set
            // just above is one random UUID per call, so every package of this export shares it.
            JsonDoc.put("UserName", this.user.loginName);
            JsonDoc.put("Period", DB.toNormal());
            ArrayList<String> СписокСчетов = new ArrayList<String>();
            ArrayList<String> Параметры = new ArrayList<String>();    //значения параметров запроса счетов
            Параметры.add(PerformerID);
            String filter_str = "";
            // Account numbers arrive as a comma-separated list, and each token is trimmed before
            // binding. Example: 101, 102 gives the placeholders ?, ? and the parameters 101 and
            // 102 after the performer id, producing and num_account in(?, ?).
            NumLs = NumLs + ",";
            StringTokenizer tokenizer = new StringTokenizer(NumLs, ",");
            String strnls = "";
            while (tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken();
                if (token.compareTo("") != 0) {
                    if (strnls.compareTo("") != 0) {
                        strnls += ", ";
                    }
                    strnls += "?";
                    Параметры.add(token.trim());
                }
            }

            if (strnls.compareTo("") != 0) {
                filter_str = " and num_account in(" + strnls + ")";
            }
            // A house filter applies only when HomeID is not 0 and no account numbers were given,
            // so an account list takes precedence over a house.
            if (HomeID.compareTo("0") != 0 && filter_str.compareTo("") == 0) {
                filter_str = " and addr_home = ?";
                Параметры.add(HomeID);
            }
            StringBuilder Запрос = new StringBuilder();
            Запрос.append("SELECT num_account FROM b_accounts, d_performer");
            Запрос.append(" WHERE d_performer.id = b_accounts.id_d_performer");
            Запрос.append(" and b_accounts.del_date is null");
            Запрос.append(" and b_accounts.notlk <> 1");//исключаем счета, не выгружаемые в ЛК
            Запрос.append(" and d_performer.ID = ?");
            Запрос.append(filter_str);

            //************************************************************************************************
            //          СЧИТЫВАНИЕ СПИСКА СЧЕТОВ В РАБОТУ
            //************************************************************************************************
            PreparedStatement ЗапросСчетов = connection.prepareStatement(Запрос.toString());
            // Parameters are bound in the order they were added: the performer id first, then the
            // account numbers or the house id.
            for (int i = 0; i < Параметры.size(); i++) {
                ЗапросСчетов.setString(i + 1, Параметры.get(i));
            }
            РезультатЗапроса = ЗапросСчетов.executeQuery();
            while (РезультатЗапроса.next()) {
                СписокСчетов.add(РезультатЗапроса.getString("num_account"));
            }
            //Если нет счетов к обработке...
            if (СписокСчетов.size() == 0) {
                // An empty selection ends the export without contacting the service. The message
                // becomes Result, and the status ends as Ok.
                this.Result = "По Вашему запросу лицевых счетов не найдено. Проверьте параметры.";
                return this.Result;
            }
            //
            if (DeletePD.compareTo("1") == 0) {

                if (filter_str.compareTo("") == 0) //без фильтра отзываются документы по всем счетам
                {
                    СписокСчетов.clear();
                }
                // Revocation is a single send: ОбъемДействия is 1, and the result is built from
                // the reply's Revoked total and the problems. With an account list or a house
                // filter, the selected numbers go in PDS; when the list was cleared, no PDS array
                // is sent.
                ВсегоДействий = 1;
                Действие = 0;
                ПрогрессДействия = 0;
                ОбъемДействия = 1;
                //
                Количество_проблем = 0;
                //
                if (СписокСчетов.size() > 0) {
                    JSONArray PDS = new JSONArray();
                    JsonDoc.put("PDS", PDS);
                    for (int i = 0; i < СписокСчетов.size(); i++) {
                        PDS.put(СписокСчетов.get(i));
                    }
                }
                // The MSG returned by exportLK_send is replaced at once by the summary, so the
                // client sees only the counts.
                this.Result = exportLK_send("deletePD", JsonDoc, Performer_token, URL_text);
                this.ПрогрессДействия = 1;
                this.Result = "Всего отозвано: " + Результат.get("Revoked");
                this.Result = this.Result + ", проблем: " + Количество_проблем;
                return this.Result;
            }
            //*********************************************************
            //          ИНИЦИАЛИЗАЦИЯ СПРАВОЧНИКА ПРИБОРОВ
            //*********************************************************
            HashMap<String, ArrayList<String>> Справочник_Приборов = new HashMap<String, ArrayList<String>>();
            Запрос = new StringBuilder();
            Запрос.append("SELECT id, name, info FROM d_organization WHERE d_organization.addr_d_type = 13");
            РезультатЗапроса = Соединение.executeQuery(Запрос.toString());
            while (РезультатЗапроса.next()) {
                //модель прибора и его маркировка
                ArrayList anotherlist = new ArrayList<String>();
                anotherlist.add(РезультатЗапроса.getString("name"));
                String tmpstr = РезультатЗапроса.getString("info");
                if (tmpstr == null) {
                    tmpstr = "";
                }
                anotherlist.add(tmpstr);
                Справочник_Приборов.put(РезультатЗапроса.getString("id"), anotherlist);
            }
            //************************************************************************************************
            //
            //          СБОР ДАННЫХ ДЛЯ ПД
            //
            //************************************************************************************************
            ВсегоДействий = 1;
            //
            Действие = 0;
            // There is one phase whose volume is the account count, so the percentage follows the
            // loop index. Example: index 50 of 200 accounts shows 25.
            ПрогрессДействия = 0;
            ОбъемДействия = СписокСчетов.size();
            //
            Количество_проблем = 0;
            //
            Result_log = "";
            // разбивка на пакеты, пакет отправляется по заполнении.
            int ВСЕГО_ПД_В_ПАКЕТЕ = 100;
            // пропущено counts accounts that have no report row for the period. Packages hold 100
            // documents each, and the final send carries the rest, which is empty when the count
            // is an exact multiple. For example, 200 documents go out as packages 1 and 2, then an
            // empty package 3 marked Last.
            int пропущено = 0;
            //
            JSONArray ПД = new JSONArray();
            JsonDoc.put("PD", ПД);
            //
            JSONArray Json_СправочникУслуг = new JSONArray();
            JsonDoc.put("service_names", Json_СправочникУслуг);
            // HashСправочник remembers the service ids already added to service_names, so each
            // service is described once per export, even across packages.
            HashMap<String, String> HashСправочник = new HashMap<String, String>();
            // Any exception inside the loop aborts the whole export with the Размещение П.Д.
            // prefix, for example a performer without kv_isp. Packages sent before that point have
            // already gone to the service.
            try {
                int номер_в_пакете = 0;
                int номер_пакета = 1;
                for (int i = 0; i < СписокСчетов.size(); i++) {
                    // On a stop, the loop ends with status Abort, but the final package below is
                    // still sent with Last true.
                    if (ОстановитьПроцесс) {
                        this.СтатусВыполнения = "ResultCode = Abort";
                        break;
                    }
                    ПрогрессДействия = i;
                    this.sleep(SleepTime);
                    JSONObject Счет = new JSONObject();
                    Запрос = new StringBuilder();

                    // The account's report row for DB has to join performer, flat, house, the
                    // d_tsg and d_rkz rows and a paycache row for the same period. An account
                    // missing any of these gives no row and is counted as skipped.
                    Запрос.append("SELECT b_accounts_rep.addr_b_accounts, b_accounts_rep.id, b_accounts_rep.doc_uuid, b_accounts_rep.f, b_accounts_rep.i, b_accounts_rep.o, b_accounts_rep.flat, b_accounts_rep.room,");
                    Запрос.append(" b_accounts_rep.present354, b_accounts_rep.space, b_accounts_rep.gis_els, b_accounts_rep.gis_idpd, d_home.fias_guid, d_home.vid, d_home.settlement, d_home.street, d_home.name, d_home.notgisgkh as d_home_notgisgkh,");
                    Запрос.append(" remain, charge, paid, p_remain, p_charge, p_paid, d_performer.kv_isp, d_performer.adress, d_performer.bank_name, d_performer.bank_bik, d_performer.bank_rs, d_performer.bank_ks, d_performer.bank_cbc, d_performer.bank_ufk, d_performer.tip, b_accounts.telefon, b_accounts.dost_email, b_accounts.notgisgkh");
                    Запрос.append(", d_rkz.code as d_rkz_code, d_rkz.d_name as d_rkz_d_name, d_flat.g_kadastr_num, d_flat.gis_id, d_flat.flat, d_flat.entrance, d_flat.area_p, d_flat.area_g, d_flat.harac_p, d_flat.room, d_flat.tip_p");
                    Запрос.append(" FROM b_accounts_rep, b_accounts, d_performer, d_flat, d_home, d_tsg, d_rkz, paycache");
                    Запрос.append(" WHERE b_accounts_rep.addr_b_accounts = b_accounts.id");
                    Запрос.append(" and d_performer.id = b_accounts_rep.id_d_performer");
                    Запрос.append(" and d_flat.id = b_accounts_rep.addr_flat");
                    Запрос.append(" and d_home.id = d_flat.addr_home");
                    Запрос.append(" and d_home.addr_tsj = d_tsg.id and d_tsg.addr_rkz = d_rkz.id");
                    Запрос.append(" and b_accounts_rep.addr_b_accounts = paycache.addr_b_accounts");
                    Запрос.append(" and b_accounts_rep.date_modify = paycache.period");
                    //Ограничения
                    Запрос.append(" and b_accounts_rep.date_modify = " + DB.toSQL());
                    Запрос.append(" and b_accounts_rep.num_account = '" + СписокСчетов.get(i) + "'");

                    РезультатЗапроса = Соединение.executeQuery(Запрос.toString());
                    if (РезультатЗапроса.next()) {
                        JSONObject Помещение = new JSONObject();
                        Помещение.put("cadastral_number", РезультатЗапроса.getString("g_kadastr_num")); //-Кад Номер
                        String tmpstr = РезультатЗапроса.getString("gis_id");
                        if (tmpstr != null) {
                            Помещение.put("unique_number_in_gis", tmpstr); //-ГИС Номер
                        }
                        Помещение.put("premises_num", РезультатЗапроса.getString("flat")); //-Номер квартиры
                        Помещение.put("entrance_num", РезультатЗапроса.getString("entrance")); //-Номер подъезда
                        Помещение.put("total_area", РезультатЗапроса.getString("area_p"));
                        Помещение.put("Gross_area", РезультатЗапроса.getString("area_g"));
                        // harac_p, tip_p and, further on, vid index ХАРАКТЕРИСТИКА_ЖИЛЬЯ,
                        // ТИП_ПОМЕЩЕНИЯ and ТИП_ДОМА directly. A code outside an array's bounds
                        // throws and aborts the export.
                        Помещение.put("premises_characteristic", ХАРАКТЕРИСТИКА_ЖИЛЬЯ[РезультатЗапроса.getInt("harac_p")]);
                        Помещение.put("type_p", ТИП_ПОМЕЩЕНИЯ[РезультатЗапроса.getInt("tip_p")]);
                        tmpstr = РезультатЗапроса.getString("room");
                        Помещение.put("room_number", tmpstr);
                        Помещение.put("not_load_to_gis", РезультатЗапроса.getBoolean("d_home_notgisgkh"));
                        //
                        Счет.put("apartment",  Помещение);
                        //
                        Счет.put("nls", СписокСчетов.get(i));
                        // account_rep_id selects this account's charges below, and addr_b_accounts
                        // selects its payments, meters and recalculations.
                        Счет.put("account_rep_id", РезультатЗапроса.getString("id"));
                        tmpstr = РезультатЗапроса.getString("doc_uuid");
                        if (tmpstr != null) {
                            Счет.put("token_pd_from_ufr", tmpstr); //- УИД документа
                        }

                        Счет.put("addr_b_accounts", РезультатЗапроса.getString("addr_b_accounts"));
                        Счет.put("fam", РезультатЗапроса.getString("f"));
                        Счет.put("im", РезультатЗапроса.getString("i"));
                        String otch = РезультатЗапроса.getString("o");
                        if (otch == null) {
                            otch = "";
                        }
                        Счет.put("otch", otch);
                        Счет.put("telefon", РезультатЗапроса.getString("telefon"));
                        tmpstr = РезультатЗапроса.getString("dost_email");
                        if (tmpstr != null) {
                            Счет.put("email", tmpstr);
                        }
                        // The account is marked not for upload when the house or the account
                        // itself has notgisgkh set. The house flag is checked first.
                        boolean d_home_notgisgkh = РезультатЗапроса.getBoolean("d_home_notgisgkh");
                        if (!d_home_notgisgkh) {
                            d_home_notgisgkh = РезультатЗапроса.getBoolean("notgisgkh");
                        }
                        Счет.put("not_load_to_gis", d_home_notgisgkh);
                        tmpstr = РезультатЗапроса.getString("gis_els");
                        if (tmpstr != null) {
                            Счет.put("gis_id_usluga", tmpstr);
                        }
                        tmpstr = РезультатЗапроса.getString("gis_idpd");
                        if (tmpstr != null) {
                            Счет.put("gis_id_pd", tmpstr); //- УПД
                        }
                        tmpstr = РезультатЗапроса.getString("fias_guid");
                        if (tmpstr == null) {
                            tmpstr = "";
                        }
                        Счет.put("fias", tmpstr); //- ФИАС
                        Счет.put("home_type",  ТИП_ДОМА[РезультатЗапроса.getInt("vid")]);
                        Счет.put("settlement",  РезультатЗапроса.getString("settlement"));
                        Счет.put("street",  РезультатЗапроса.getString("street")); //- Улица
                        Счет.put("home_num",  РезультатЗапроса.getString("name")); //- Номер дома
                        //
                        tmpstr = РезультатЗапроса.getString("settlement")+", "+РезультатЗапроса.getString("street")+", д. "+РезультатЗапроса.getString("name");
                        // Example address: settlement S, street T, house 5, flat 12 and room 2
                        // give S, T, д. 5,  кв. 12,  к. 2. The flat and room parts each start with
                        // a comma followed by two spaces, and a null room adds nothing.
                        String номер = РезультатЗапроса.getString("flat");
                        if (номер == null) {
                            номер = "";
                        }
                        Счет.put("flat", номер);
                        tmpstr = tmpstr + ", " + " кв. " + РезультатЗапроса.getString("flat");
                        номер = РезультатЗапроса.getString("room");
                        if (номер == null) {
                            номер = "";
                        }
                        else {
                            tmpstr = tmpstr + ", " + " к. " + номер;
                        }
                        Счет.put("room", номер);
                        Счет.put("address", tmpstr); //- Адрес
                        //
                        Счет.put("kolprog",  ""+РезультатЗапроса.getInt("present354"));
                        // Most values are passed as the database strings; kolprog is the
                        // present354 integer converted to text.
                        Счет.put("areals",  РезультатЗапроса.getString("space"));
                        Счет.put("period", DB.toNormal());
                        Счет.put("sr",  РезультатЗапроса.getString("remain"));
                        Счет.put("sn",  РезультатЗапроса.getString("charge"));
                        Счет.put("so",  РезультатЗапроса.getString("paid"));
                        Счет.put("p_sr",  РезультатЗапроса.getString("p_remain"));
                        Счет.put("p_sn",  РезультатЗапроса.getString("p_charge"));
                        Счет.put("p_so",  РезультатЗапроса.getString("p_paid"));
                        tmpstr = РезультатЗапроса.getString("kv_isp");
                        if(tmpstr == null)
                        {
                            tmpstr = "";
                        }
                        // A performer without kv_isp text stops the whole export with this
                        // message, because exceptions are not caught per account.
                        if (tmpstr.compareTo("") == 0)
                        {
                            throw new Exception("Не не заполнено поле наименование исполнителя для печати в квитанциях в справочнике исполнителей.");
                        }
                        Счет.put("ispolnitel",  tmpstr);
                        Счет.put("ispinfo",  РезультатЗапроса.getString("adress"));
                        //
                        Счет.put("d_performer_bank_name",  РезультатЗапроса.getString("bank_name"));
                        Счет.put("d_performer_bank_bik",  РезультатЗапроса.getString("bank_bik"));
                        Счет.put("d_performer_bank_rs",  РезультатЗапроса.getString("bank_rs"));
                        Счет.put("d_performer_bank_ks",  РезультатЗапроса.getString("bank_ks"));
                        Счет.put("d_performer_bank_cbc",  РезультатЗапроса.getString("bank_cbc"));
                        Счет.put("d_performer_bank_ufk",  РезультатЗапроса.getString("bank_ufk"));
                        // type_ls_id is sent only when the performer's tip is not zero; getInt
                        // returns 0 for a null value too.
                        if (РезультатЗапроса.getInt("tip") != 0) {
                            Счет.put("type_ls_id",  "" + РезультатЗапроса.getInt("tip"));
                        }
                        //
                        String lstmp = РезультатЗапроса.getString("d_rkz_code");
                        if (lstmp == null) {
                            lstmp = "";
                        }
                        // The vzone object is added only when the d_rkz code is not empty.
                        if (lstmp.compareTo("") != 0) {
                            JSONObject ркц = new JSONObject();
                            Счет.put("vzone",  ркц); // - ркц
                            ркц.put("code", lstmp);
                            ркц.put("name", РезультатЗапроса.getString("d_rkz_d_name"));
                        }
                        //Начисления
                        JSONArray МассивУслуг = new JSONArray();
                        Счет.put("srv",  МассивУслуг);
                        Запрос = new StringBuilder();
                        // Charges come from the b_calculation_rep rows of this account's report
                        // row, joined to the payee details in d_rschet and to the service group.
                        Запрос.append("SELECT d_service.id, d_service.brief_name, d_service.weight, edin_izm, expense, expense_recalc, expense_add, k_pov, meter_flag, tarif, charged, charged_odn, korrect307, k_pov_charged, charged_recalc, facility, facility_recalc, d_rschet.d_name, d_rschet.bank_rs, d_rschet.bank_name, d_rschet.bank_bik, d_rschet.bank_ks, d_rschet.inn,  d_rschet.bank_kpp, d_rschet.code_p");
                        Запрос.append(" ,b_calculation_rep.normativ, b_calculation_rep.normativ_odn, b_calculation_rep.meter_fl_end, b_calculation_rep.razn_meter_end, b_calculation_rep.razn_kv_dom, b_calculation_rep.razn_home_fact, b_calculation_rep.space_home, b_calculation_rep.s_mop");
                        Запрос.append(" ,d_service_group.d_name as d_service_group_d_name, d_service.grupa, d_service.code_gis, d_service.communal_res");
                        Запрос.append(" FROM b_calculation_rep, d_rschet, d_service, d_service_group");
                        Запрос.append(" WHERE d_rschet.id = b_calculation_rep.id_d_rschet");
                        Запрос.append(" and d_service.id = b_calculation_rep.addr_d_service");
                        Запрос.append(" and d_service_group.id = d_service.tip");
                        Запрос.append(" and b_calculation_rep.addr_account = '" + Счет.get("account_rep_id")+"'");
                        РезультатЗапроса = Соединение.executeQuery(Запрос.toString());
                        // k counts the services. The d_rschet details of the first service become
                        // the account's q fields, and when there are no services those fields are
                        // sent as empty strings.
                        int k = 0;
                        while (РезультатЗапроса.next()) {
                            JSONObject Услуга = new JSONObject();
                            //
                            МассивУслуг.put(Услуга);
                            //
                            Услуга.put("d_service_group_d_name",  РезультатЗапроса.getString("d_service_group_d_name"));
                            Услуга.put("grupa", РезультатЗапроса.getString("grupa"));
                            tmpstr = РезультатЗапроса.getString("id");
                            Услуга.put("id_service", tmpstr);
                            //
                            String str_id = HashСправочник.get(tmpstr);
                            if (str_id == null) {
                                /** Если услуга встречается впервые, то она добавляется в справочную часть сообщения.
                                */
                                HashСправочник.put(tmpstr, tmpstr);
                                JSONObject услуга_из_справочника = new JSONObject();
                                услуга_из_справочника.put("id", tmpstr);
                                услуга_из_справочника.put("name", РезультатЗапроса.getString("brief_name"));
                                tmpstr = РезультатЗапроса.getString("code_gis");
                                if (tmpstr == null) {
                                    tmpstr = "";
                                }
                                услуга_из_справочника.put("code_from_gis", tmpstr);
                                //Показатель коммунального ресурса
                                tmpstr = РезультатЗапроса.getString("communal_res");
                                услуга_из_справочника.put("communal_resurce", tmpstr);
                                Json_СправочникУслуг.put(услуга_из_справочника);
                            }
                            // основная часть УСЛУГИ
                            Услуга.put("name",  РезультатЗапроса.getString("brief_name"));
                            Услуга.put("weight", РезультатЗапроса.getString("weight"));
                            Услуга.put("edinizm", РезультатЗапроса.getString("edin_izm"));
                            Услуга.put("expense", РезультатЗапроса.getString("expense"));
                            Услуга.put("expenserecalc", РезультатЗапроса.getString("expense_recalc"));
                            Услуга.put("expenseadd", РезультатЗапроса.getString("expense_add"));
                            Услуга.put("k_pov", РезультатЗапроса.getString("k_pov"));
                            Услуга.put("meterflag", РезультатЗапроса.getString("meter_flag"));
                            Услуга.put("tarif", РезультатЗапроса.getString("tarif"));
                            Услуга.put("charged", РезультатЗапроса.getString("charged"));
                            Услуга.put("chargedodn", РезультатЗапроса.getString("charged_odn"));
                            Услуга.put("korrect307", РезультатЗапроса.getString("korrect307"));
                            Услуга.put("kpovcharged", РезультатЗапроса.getString("k_pov_charged"));
                            Услуга.put("charged_recalc", РезультатЗапроса.getString("charged_recalc"));
                            Услуга.put("facility", РезультатЗапроса.getString("facility"));
                            Услуга.put("facility_recalc", РезультатЗапроса.getString("facility_recalc"));
                            tmpstr = РезультатЗапроса.getString("code_gis");
                            if (tmpstr == null) {
                                tmpstr = "";
                            }
                            Услуга.put("codegis", tmpstr);
                            /*
                            * Реквизиты получателя платежа берутся по первой услуге счета.
                            */
                            if (k == 0) {
                                Счет.put("qnameorg", РезультатЗапроса.getString("d_name"));
                                //
                                Счет.put("qrs", РезультатЗапроса.getString("bank_rs"));
                                Счет.put("qbankname", РезультатЗапроса.getString("bank_name"));
                                Счет.put("qbik", РезультатЗапроса.getString("bank_bik"));
                                Счет.put("qks", РезультатЗапроса.getString("bank_ks"));
                                Счет.put("qinnpol", РезультатЗапроса.getString("inn"));
                                Счет.put("qkpppol", РезультатЗапроса.getString("bank_kpp"));
                                Счет.put("qcodepol", РезультатЗапроса.getString("code_p"));
                            }
                            k++;
                            //Общая площадь дома
                            Услуга.put("space_home", РезультатЗапроса.getString("space_home"));
                            //Общая площадь мест общего пользования
                            Услуга.put("s_mop", РезультатЗапроса.getString("s_mop"));
                            Услуга.put("normativ", РезультатЗапроса.getString("normativ"));
                            Услуга.put("normativ_odn", РезультатЗапроса.getString("normativ_odn"));
                            Услуга.put("meter_fl_end", РезультатЗапроса.getString("meter_fl_end"));
                            Услуга.put("razn_meter_end", РезультатЗапроса.getString("razn_meter_end"));
                            // razn_home_odn is the house's actual consumption minus razn_kv_dom,
                            // and it is sent only when both values are present. Example: 120.5 and
                            // 100.0 give 20.5.
                            BigDecimal razn_kv_dom = РезультатЗапроса.getBigDecimal("razn_kv_dom");
                            BigDecimal razn_home = РезультатЗапроса.getBigDecimal("razn_home_fact");
                            Услуга.put("razn_kv_dom", razn_kv_dom);
                            if ((razn_kv_dom != null) && (razn_home != null)) {
                                //Разность между фактическим потреблением дома и razn_kv_dom
                                razn_home = razn_home.subtract(razn_kv_dom);
                                Услуга.put("razn_home_odn", razn_home);
                            }
                            // odpu_date_pover is always sent as JSON null.
                            Услуга.put("odpu_date_pover", JSONObject.NULL);
                        }
                        if (k == 0) {
                            Счет.put("qnameorg", "");
                            Счет.put("qrs", "");
                            Счет.put("qbankname", "");
                            Счет.put("qbik", "");
                            Счет.put("qks", "");
                            Счет.put("qinnpol", "");
                            Счет.put("qkpppol", "");
                            Счет.put("qcodepol", "");
                        }
                        //Оплаты

                        JSONArray МассивОплат = new JSONArray();
                        Счет.put("payd",  МассивОплат);
                        Запрос = new StringBuilder();
                        // Payments come from packages registered from the first day of DB's month
                        // up to, but not including, the first day of the next month. Cash-register
                        // details are added only when the ticket's paykassa row has a date_time.
                        Запрос.append("SELECT paypackageticket.summa, paypackageticket.p_summa, paypackageticket.datepayd");
                        Запрос.append(" ,paykassa.date_time, paykassa.receipt_sum, paykassa.receipt_type, paykassa.fn, paykassa.fiscal_sign, paykassa.document_number");
                        Запрос.append(" FROM paypackageticket");
                        Запрос.append(" JOIN paypackage ON paypackage.id = paypackageticket.addr_paypackage");
                        Запрос.append(" LEFT JOIN paykassa ON paykassa.id = paypackageticket.id_paykassa");
                        Запрос.append(" WHERE paypackage.dateregistred >= " + DB.toSQL());
                        Запрос.append(" and paypackage.dateregistred < " + DB.addMonth(1).toSQL());
                        Запрос.append(" and paypackageticket.addr_b_accounts = " + Счет.get("addr_b_accounts"));
                        РезультатЗапроса = Соединение.executeQuery(Запрос.toString());
                        while (РезультатЗапроса.next()) {
                            JSONObject Оплата = new JSONObject();
                            МассивОплат.put(Оплата);
                            Оплата.put("summa",  РезультатЗапроса.getString("summa"));
                            Оплата.put("psumma",  РезультатЗапроса.getString("p_summa"));
                            Date ДатаОплаты = new Date (РезультатЗапроса.getDate("datepayd"));
                            Оплата.put("datepaid",  ДатаОплаты.toNormal());
                            Timestamp k_date_time = РезультатЗапроса.getTimestamp("date_time");
                            if (k_date_time != null) {
                                Оплата.put("date_time",  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(РезультатЗапроса.getTimestamp("date_time")));
                                Оплата.put("receipt_sum",  РезультатЗапроса.getString("receipt_sum"));
                                Оплата.put("receipt_type",  РезультатЗапроса.getString("receipt_type"));
                                Оплата.put("fn",  РезультатЗапроса.getString("fn"));
                                Оплата.put("fiscal_sign",  РезультатЗапроса.getString("fiscal_sign"));
                                Оплата.put("document_number",  РезультатЗапроса.getString("document_number"));
                            }
                        }

                        //ИПУ

                        JSONArray МассивИПУ = new JSONArray();
                        Счет.put("ipu",  МассивИПУ);
                        Запрос = new StringBuilder();
                        // Meters come from the b_device_rep rows of this period, joined to their
                        // device and service.
                        Запрос.append("SELECT b_device.nom_act, d_service.communal_res, d_service.name, d_service.code_gis, b_device.addr_d_service, b_device.id, b_device.date_start, b_device.prover_interval, b_device.addr_model, b_device.date_register, b_device_rep.date_transfer, b_device_rep.date_last_transfer, b_device_rep.meter_fl_beg, b_device_rep.meter_fl_end, b_device.date_prover");
                        Запрос.append(" FROM b_device_rep, b_device, d_service");
                        Запрос.append(" WHERE b_device.addr_d_service = d_service.id ");
                        Запрос.append(" and b_device_rep.b_device_id = b_device.id ");
                        Запрос.append(" and b_device.addr_account = " + Счет.get("addr_b_accounts"));
                        Запрос.append(" and b_device_rep.period = " + DB.toSQL());
                        РезультатЗапроса = Соединение.executeQuery(Запрос.toString());
                        while (РезультатЗапроса.next()) {
                            JSONObject ИПУ = new JSONObject();
                            МассивИПУ.put(ИПУ);
                            ИПУ.put("period", DB.toNormal());
                            ИПУ.put("nom_act",  РезультатЗапроса.getString("nom_act"));
                            ИПУ.put("name",  РезультатЗапроса.getString("name"));
                            tmpstr = РезультатЗапроса.getString("code_gis");
                            if (tmpstr != null) {
                                ИПУ.put("code_gis", tmpstr);
                            }
                            ИПУ.put("service_id",  РезультатЗапроса.getString("addr_d_service"));
                            //Показатель коммунального ресурса
                            tmpstr = РезультатЗапроса.getString("communal_res");
                            ИПУ.put("communal_resurce",  tmpstr);
                            ИПУ.put("device_id_ufr",  РезультатЗапроса.getString("id"));
                            java.sql.Date Дата = РезультатЗапроса.getDate("date_register");
                            if (Дата != null) {
                                ИПУ.put("installation_date",  new Date(Дата).toNormal()); // - дата установки
                                ИПУ.put("commissioning_date",  new Date(Дата).toNormal()); // - дата ввода в эксплуатацию
                            }
                            Дата = РезультатЗапроса.getDate("date_start");
                            if (Дата != null) {
                                ИПУ.put("first_verification_date",  new Date(Дата).toNormal()); // - дата первой поверки
                            }
                            // A model id found in the dictionary gives the model and, when not
                            // empty, the stamp. An unknown id sends <...> for both, and a null id
                            // sends neither.
                            tmpstr = РезультатЗапроса.getString("addr_model");
                            if (tmpstr != null) {
                                //модель и маркировка прибора из справочника
                                ArrayList<String> прибор = Справочник_Приборов.get(tmpstr);
                                if (прибор != null) {
                                    ИПУ.put("device_model", прибор.get(0));
                                    tmpstr = прибор.get(1);
                                    if (tmpstr.compareTo("") != 0) {
                                        ИПУ.put("device_stamp", tmpstr);
                                    }
                                } else {
                                    tmpstr = "<...>";
                                    //
                                    ИПУ.put("device_model", tmpstr);
                                    ИПУ.put("device_stamp", tmpstr);
                                }
                            }
                            //Межповерочный интервал
                            if (РезультатЗапроса.getInt("prover_interval") != 0) {
                                // A zero interval is left out. getInt returns 0 for SQL NULL, so a
                                // missing interval is left out as well.
                                ИПУ.put("verification_interval", "" + РезультатЗапроса.getInt("prover_interval"));
                            }
                            Дата = РезультатЗапроса.getDate("date_last_transfer");
                            if (Дата != null) {
                                ИПУ.put("date_last_transfer",  new Date(Дата).toNormal());
                            }
                            Дата = РезультатЗапроса.getDate("date_transfer");
                            if (Дата != null) {
                                ИПУ.put("date_transfer",  new Date(Дата).toNormal());
                            }
                            Дата = РезультатЗапроса.getDate("date_prover");
                            if (Дата != null) {
                                ИПУ.put("date_prover",  new Date(Дата).toNormal());
                            }
                            ИПУ.put("meter_fl_beg",  РезультатЗапроса.getString("meter_fl_beg"));
                            ИПУ.put("meter_fl_end",  РезультатЗапроса.getString("meter_fl_end"));
                        }
                        //Перерасчеты

                        JSONArray Перерасчеты = new JSONArray();
                        Счет.put("recalc",  Перерасчеты);
                        Запрос = new StringBuilder();
                        Запрос.append("SELECT charged_rec, facility_rec, d_service.brief_name, b_calculation_rep_rec.note");
                        Запрос.append(" FROM b_calculation_rep_rec, d_service");
                        Запрос.append(" WHERE d_service.id = b_calculation_rep_rec.addr_d_service");
                        Запрос.append(" and b_calculation_rep_rec.addr_b_accounts = " + Счет.get("addr_b_accounts"));
                        Запрос.append(" and b_calculation_rep_rec.date_modify = " + DB.toSQL());
                        РезультатЗапроса = Соединение.executeQuery(Запрос.toString());
                        while (РезультатЗапроса.next()) {
                            JSONObject Rec = new JSONObject();
                            Перерасчеты.put(Rec);
                            //перерасчет за вычетом льгот
                            BigDecimal charged_rec = РезультатЗапроса.getBigDecimal("charged_rec");
                            // The recalculation is charged_rec minus facility_rec when both are
                            // present; otherwise charged_rec is sent as it is, possibly null.
                            // Example: 300 and 45 give 255.
                            if (charged_rec != null && РезультатЗапроса.getBigDecimal("facility_rec") != null) {
                                charged_rec = charged_rec.subtract(РезультатЗапроса.getBigDecimal("facility_rec"));
                            }
                            Rec.put("charged_rec", charged_rec);
                            Rec.put("brief_name", РезультатЗапроса.getString("brief_name"));
                            Rec.put("note", РезультатЗапроса.getString("note"));
                        }
                        ПД.put(Счет);
                        //после накопления ВСЕГО_ПД_В_ПАКЕТЕ документов пакет отправляется на сервер
                        номер_в_пакете++;
                        // After the 100th document, the package is sent with Last false and PD is
                        // replaced by a new empty array; the next package gets the next number.
                        if (номер_в_пакете == ВСЕГО_ПД_В_ПАКЕТЕ) {
                            JsonDoc.put("Number_packege", "" + номер_пакета);
                            JsonDoc.put("Last", "false");
                            exportLK_send("createPD", JsonDoc, Performer_token, URL_text);
                            System.out.print("\r\nnsending, packege: " + номер_пакета + ", documents:[" + номер_в_пакете + "]...");
                            JsonDoc.remove("PD");
                            ПД = new JSONArray();
                            JsonDoc.put("PD", ПД);
                            //
                            номер_в_пакете = 0;
                            номер_пакета++;
                        }
                    } else {
                        // Skipped accounts are subtracted from the processed count in the summary.
                        пропущено++;
                    }
                }//for - по счетам
                // The final package is always sent, even with an empty PD, so the service always
                // receives Last true.
                JsonDoc.put("Number_packege", "" + номер_пакета);
                JsonDoc.put("Last", "true");
                Result = exportLK_send("createPD", JsonDoc, Performer_token, URL_text);
                System.out.print("\r\nnsending, doc:[" + номер_в_пакете + "]...");
                // Example: 250 selected accounts with 10 skipped report 240 processed. Placed and
                // revoked are the totals summed over all replies of this run.
                Result = "Всего обработано: " + (ОбъемДействия - пропущено) + ".";
                Result = Result + ", размещено: " + Результат.get("Allocated");
                Result = Result + ", отозвано: " + Результат.get("Revoked");
                Result = Result + ", проблем: " + Количество_проблем;
                return this.Result;
            } catch (Exception ex1) {
                throw new Exception("Размещение П.Д.: " + ex1.getMessage());
            }
        }
    }

    //EmptyReport
    private String reportПустаяЗаготовка() {
        // Walks the current month's rows of b_account_book joined to base_of_accounts and only
        // advances progress, checking the stop flag on each row. It returns an empty string, or an
        // HTML message when the query fails; failures inside a row are ignored.
        Date ТекущийМесяц = Date.getToday();
        ВсегоДействий = 1;
        ПрогрессДействия = 0;
        Действие = 0;
        ОбъемДействия = 10000;
        if (Arguments == null || !Arguments.getTagName().equals("ARGUMENTS")) {
            return
                    "<html><body><p> " +
                            "\r\n Не удается распознать XML документ входных аргументов для report3" +
                            "<//p><//body><//html>";
        } else {
            Date DB = new Date(Arguments.getProperty("DB"));
            DB = DB.setDay(1);
            String Account = Arguments.getProperty("Ac");
            if (!Account.equals("none")) {
                Account = " and base_of_decision.addr_base_of_accounts = " + Account + "\r\n";
            } else {
                Account = "";
            }
            String Запрос = "" +
                    "SELECT base_of_accounts.id, b_account_book.remain, b_account_book.charge, "+
                    " base_of_accounts.addr_doc_pay_mode, "+
                    " base_of_accounts.addr_doc_address, base_of_accounts.addr_pay_list "+
                    " FROM b_account_book, base_of_accounts "+
                    " WHERE "+
                    " base_of_accounts.id = b_account_book.addr_base_of_accounts "+
                    " and "+
                    " b_account_book.period = " + ТекущийМесяц.toSQL();
            try {
                ОбъемДействия = Util.getCountOfRecords(Запрос, Соединение);
                РезультатЗапроса = Соединение.executeQuery(Запрос);
                while (РезультатЗапроса.next()) {
                    try {
                        if (ОстановитьПроцесс) {
                            return "";
                        }
                        ПрогрессДействия++;
                        this.sleep(SleepTime);
                    } catch (Exception ex) {
                    }
                }
                return "";
            } catch (Exception ex) {
                return "<html><body><p>" +
                        " \r\n Неустранимая ошибка для report3" +
                        "<//p><//body><//html>";
            }
        }
    }

    /**
     * Body of the report thread. It sets Busy, opens a new connection and statement, calls the
     * method whose name equals ReportName and stores its return value as Result. Busy becomes Ok
     * only if nothing else changed the status, so an Abort set by a stop or by exportLK is kept;
     * an exception sets Err with its message. The finally block closes statement and connection,
     * lowers the priority, waits ДЕРЖАТЬ_В_ПАМЯТИ_СЕК seconds and then removes the process from
     * the map.
     */
    @Override
    public void run() {
        try {
            СтатусВыполнения = "ResultCode = Busy";
            Result = "";
            connection = App_2.app.connect_to_DB();
            Соединение = connection.createStatement();
            //
            if (ReportName.equals("CalculateAll")) {
                Result = CalculateAll();
            }
            if (ReportName.equals("report0117")) {
                Result = report0117();
            }
            if (ReportName.equals("report0803")) {
                Result = report0803();
            }
            if (ReportName.equals("report0507")) {
                Result = report0507();
            }
            if (ReportName.equals("report_test")) {
                Result = report_test();
            }
            if (ReportName.equals("exportLK")) {
                Result = exportLK();
            }

            if (СтатусВыполнения.equals("ResultCode = Busy")) {
                СтатусВыполнения = "ResultCode = Ok";
            }
        } catch (Exception ex) {
            СтатусВыполнения = "ResultCode = Err";
            Result = ex.getMessage();
            System.out.print("\r\nERROR: " + Thread.currentThread().getName() + " " + ex.getMessage());
        } finally {
            try {
                if (Соединение != null) {
                    Соединение.close();
                }
                if (connection != null) {
                    connection.close();
                }
                this.setPriority(Thread.MIN_PRIORITY);
                System.out.print("\r\nfinished: " + Thread.currentThread().getName() + " Ok");
                //не удаляем поток сразу, чтобы результаты можно было забрать
                int секунд = ДЕРЖАТЬ_В_ПАМЯТИ_СЕК;
                // Sleeping in one-second steps for 600 seconds keeps the finished process in the
                // map for ten minutes, so polls and getResult can still find it.
                for (; секунд > 0; секунд--) {
                    sleep(1000);
                }
                // The key matches the one execute used: UserOfSession written as a decimal string.
                ЗапущенныеПроцессы.remove(UserOfSession + "");
                System.out.print("close: " + Thread.currentThread().getName() + " Ok");
            } catch (Exception ex) {
                System.out.print("\r\nERROR: " + Thread.currentThread().getName() + " " + ex.getMessage());
            }
        }
    }
}
