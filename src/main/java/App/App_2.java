/*
 * Starts the calculation server and handles its client commands. It reads settings from a UTF-8
 * properties file, opens one shared JDBC connection and loads the reference data through it. It
 * then starts Jetty and keeps the main thread in an endless refresh loop. Each HTTP request goes
 * through the Command servlet, which collects the parameters into CmdArgs and looks up the session
 * user. It then calls выполнить, which is synchronized on the class, so commands run one at a time
 * over MainDBConnection and reply with a plain-text "key = value | ..." line.
 */
package App;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

import tool.DBInfo;

/*
 Сервер расчета: настройки, соединение с БД, справочники, прием запросов
 */
public class App_2 {

    /**
     * Single instance that holds the connection, the loaded tariffs and benefits, and the
     * listening settings; static code reaches them through app.
     */
    public static App_2 app = new App_2();
    public static int version = 952;
    public static int SubVersion = 0;
    /**
     * Filled once at the start of main; connect_to_DB reads URL, User and Password from it, so
     * loading must come first.
     */
    public static Properties settings = new Properties();
    public static DBInfo dbInfo = new DBInfo();
    public static ThreadGroup sysThGp = new ThreadGroup("UFR");
    public static ThreadGroup reportThGp = new ThreadGroup(sysThGp, "Report");
    public static String fileDir = "files";
    public static String BackUp = "No";
    public static int All_account = 0;
    /**
     * Stays 0 when no d_organization row carries the name gl_diremptyname.
     */
    public static int gl_diremptyid = 0;
    public static String gl_diremptyname = "Общее";

    public String path = System.getProperty("user.dir");
    public Connection MainDBConnection;
    public String Driver = "com.mysql.jdbc.Driver";
    public String SyntaxSQL = "MySQL";
    public int ListenPort = 8080;
    public java.util.Date StartDate;
    public String StrStartDate = "";
    public Tarifs Тарифы;
    public Lgoty Льготы;
    /**
     * When true, the main loop skips the refresh calls but keeps sleeping, so the flag is
     * rechecked every period.
     */
    public boolean not_refresh = false;
    /**
     * Milliseconds between refresh rounds, so 3000 gives one round every three seconds.
     */
    public int period = 3000;
    private String DB_GUID;
    private Server server;

    public static void main(String[] args) throws Exception {
        // The first command-line argument, if given, names the settings file. Reading through a
        // UTF-8 reader lets Cyrillic values load as written.
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(args.length > 0 ? args[0] : "ufr.properties"), "UTF-8")) {
            settings.load(in);
        }
        app.path = settings.getProperty("path", app.path);
        app.Driver = settings.getProperty("Driver", app.Driver);
        // A non-numeric ListenPort throws NumberFormatException here and stops startup before any
        // database work.
        app.ListenPort = Integer.parseInt(settings.getProperty("ListenPort", "" + app.ListenPort));
        fileDir = settings.getProperty("fileDir", fileDir);
        // Creates the files directory under path, including parents; an existing directory is left
        // as it is.
        new java.io.File(app.path, fileDir).mkdirs();
        BackUp = settings.getProperty("BackUp", BackUp);
        System.out.print("\r\nСервер расчета 'UFR Квартплата' ver " + version + "." + SubVersion);

        // Loads the JDBC driver class named in the settings before DriverManager is asked for a
        // connection.
        Class.forName(app.Driver);
        app.MainDBConnection = app.connect_to_DB();
        dbInfo.init(app.MainDBConnection);
        System.out.print("\r\nСоединение с БД: " + dbInfo.DBMD_URL);
        Updates.check_version(version);
        Reestr.загрузить(app.MainDBConnection);
        // One Statement serves all the loads below. Each new executeQuery on it closes the
        // previous ResultSet, so every result is read before the next query. The finally block
        // closes the Statement even when a load throws, and the exception then ends main.
        Statement Соединение = app.MainDBConnection.createStatement();
        try {
            app.Тарифы = new Tarifs();
            System.out.print("\r\n" + app.Тарифы.loadFromDb(Соединение));
            app.Льготы = new Lgoty();
            app.Льготы.loadFromDb(Соединение);
            System.out.print("\r\n" + Calculation.loadService(Соединение));
            // count(*) always returns exactly one row, so All_account gets the number of accounts.
            ResultSet rs = Соединение.executeQuery("SELECT count(*) FROM b_accounts");
            if (rs.next()) All_account = rs.getInt(1);
            rs = Соединение.executeQuery("SELECT id, name FROM d_organization WHERE name = '" + gl_diremptyname + "'");
            if (rs.next()) gl_diremptyid = rs.getInt(1);
            // Only the first sysproperty row is read; with no rows DB_GUID stays null.
            rs = Соединение.executeQuery("SELECT db_guid FROM sysproperty");
            if (rs.next()) app.DB_GUID = rs.getString(1);
        } finally {
            Соединение.close();
        }
        System.out.print("\r\nЛицевых счетов: " + All_account);

        app.server = new Server(app.ListenPort);
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(getFile.class, "/getFile");
        context.addServlet(Command.class, "/*");
        app.server.setHandler(context);
        app.server.start();
        System.out.print("\r\nСтарт (" + app.StrStartDate + ", порт:" + app.ListenPort + ") Прием запросов...");

        // main never returns from here; the process ends only through exit(), which calls
        // System.exit.
        while (true) {
            if (!app.not_refresh) {
                Visual.UFRLogicalCentral.refreshProcess();
                Visual.UFRLogicalCentral.refreshUser();
            }
            Thread.sleep(app.period);
        }
    }

    // Команды клиента: параметры запроса -> CmdArgs, Cmd -> обработчик
    public static class Command extends HttpServlet {
        /**
         * The encoding must be set before the first parameter is read, or form values would be
         * decoded with the container default.
         */
        protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
            request.setCharacterEncoding("UTF-8");
            CmdArgs args = new CmdArgs();
            for (Enumeration<String> e = request.getParameterNames(); e.hasMoreElements();) {
                String name = e.nextElement();
                // For a repeated parameter name, getParameter keeps only the first value.
                args.hashmap.put(name, request.getParameter(name));
            }
            // A missing Cmd gives the string "null" rather than null, so the switch does not throw
            // and the reply is "Неизвестная команда null".
            String Cmd = "" + args.hashmap.get("Cmd");
            // Unknown or absent sessions give a null user; only a found user gets LastRequest (for
            // example "Login 14:05:09") and LastTimeCalled updated.
            args.user = SUsers.get((String) args.hashmap.get("SessionID"));
            if (args.user != null) {
                args.user.LastRequest = Cmd + " " + new SimpleDateFormat("HH:mm:ss").format(new java.util.Date());
                args.user.LastTimeCalled = System.currentTimeMillis();
            }
            String Результат;
            try {
                Результат = выполнить(Cmd, args, request.getRemoteAddr());
            } catch (Exception ex) {
                // Any exception becomes an Err reply in the same text format. A null message shows
                // as "ErrText = null".
                Результат = "ResultCode = Err | ErrText = " + ex.getMessage();
            }
            response.setContentType("text/plain; charset=UTF-8");
            response.getWriter().print(Результат);
        }
    }

    /**
     * static synchronized locks App_2.class, so a long command holds back every other request
     * thread until it returns.
     */
    static synchronized String выполнить(String Cmd, CmdArgs args, String address) throws Exception {
        switch (Cmd) {
            case "Login":
                SUser U = SUsers.login(args.hashmap, address);
                return "ResultCode = Ok | SessionID = " + U.getSessionId() + " | NeedUpdate = " + U.NeedUpdate;
            case "LoginOff":
                SUsers.loginOff((String) args.hashmap.get("SessionID"));
                return "ResultCode = Ok";
            case "Report": return Report.execute(args);
            case "getBuildProgress": return Report.getBuildProgress(args.hashmap);
            case "getResult": return Report.getResult(args.hashmap);
            case "ReportSynchro": return ReportSynchro.execute(args);
            case "CalculateAccount": return Account.команда_расчет_по_счету(args);
            case "CalculatePeni": return new CalculatePeni().подготовитьДокумент(args.hashmap);
            case "getDBInfo": return ReportSynchro.getDBInfo(args.hashmap);
            // Runs on the shared main connection, which is serialized by this method's lock.
            case "ExecuteQuery": return tool.NetDataBaseInterface.ExecuteQuery(new Hashtable(args.hashmap), app.MainDBConnection);
        }
        // Reached by every Cmd value that matches no case.
        return "ResultCode = NotFound | ErrText = Неизвестная команда " + Cmd;
    }

    public Connection connect_to_DB() throws Exception {
        // URL and User have no defaults; each call opens a new connection.
        return DriverManager.getConnection(settings.getProperty("URL"), settings.getProperty("User"), settings.getProperty("Password", ""));
    }

    /**
     * Acts on the Statement's connection. For statements from MainDBConnection this affects every
     * command that uses that connection until commit or rollback restores autocommit.
     */
    public void begin_transaction(Statement st) throws Exception {
        st.getConnection().setAutoCommit(false);
    }

    public void commit_transaction(Statement st) throws Exception {
        st.getConnection().commit();
        st.getConnection().setAutoCommit(true);
    }

    public void rollback_transaction(Statement st) throws Exception {
        // Rolls back only while a transaction is open. Autocommit is switched back on in either
        // case, so a later begin_transaction starts clean.
        if (!st.getConnection().getAutoCommit()) st.getConnection().rollback();
        st.getConnection().setAutoCommit(true);
    }

    // id, созданный последним INSERT на соединении этого Statement
    public static int getLastID(Statement st) throws Exception {
        // MySQL keeps LAST_INSERT_ID per connection, so a new Statement on st's connection sees
        // the id of st's last insert. next() is not checked because this SELECT always returns one
        // row.
        try (Statement s = st.getConnection().createStatement(); ResultSet rs = s.executeQuery("SELECT LAST_INSERT_ID()")) {
            rs.next();
            return rs.getInt(1);
        }
    }

    public void setDB_GUID(String guid) { DB_GUID = guid; }

    public String getDB_GUID() { return DB_GUID; }

    /**
     * Logs all users off, stops Jetty and closes the connection. The first failing step skips the
     * remaining ones, and the process still exits with status 0.
     */
    public void exit(String msg) {
        System.out.print("\r\nЗавершение работы " + msg);
        try {
            SUsers.loginOffForAll();
            if (server != null) server.stop();
            if (MainDBConnection != null) MainDBConnection.close();
        } catch (Exception ex) {
            System.out.print("\r\n" + ex.getMessage());
        }
        System.exit(0);
    }
}
