/*
 * Gathers details about a live JDBC connection into public string fields and writes them out as
 * readable key = value text. init reads DatabaseMetaData, the driver's class names, the URL port
 * and local IP addresses. When the product name is exactly "Adaptive Server Anywhere", it also
 * runs one small query per server and database property through getASADatabaseParam, all on a
 * single shared Statement. printparam prints the collected values in commented sections. It needs
 * init to have run first, because it calls size on dbconn_ips and equals on DatabaseProductName,
 * and init sets both.
 */
package tool;

import App.App_2;

import java.io.PrintStream;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class DBInfo
{
    /**
     * Four renderings of the class of the driver that DriverManager picks for the URL.
     * Class.toString adds a "class " prefix to the name, and getCanonicalName can be null for
     * local or anonymous classes.
     */
    public String classDriver ;
    public String classDriverCanonicalName;
    public String classDriverName;
    public String classDriverSimpleName;
    public String catalog  ;
    public String userName;

    /**
     * Copied from App_2.app.Driver rather than read from the connection, so it shows what the
     * application configured, not what DriverManager resolved.
     */
    public String JConnect_Driver ;
    public String DBMD_URL ;
    public String DriverName;
    public String DriverVersion;
    public String DatabaseProductName;
    public String DatabaseProductVersion;
    public String CommandLine;
    /**
     * Server-level values fill only on the Adaptive Server Anywhere path and stay null otherwise.
     * MachineName and Name also decide dbconn_pcname and dbconn_asaserver in init.
     */
    public String TempDir;
    public String TcpIpAddresses;
    public String ServerName;
    public String Name;
    public String IsNetworkServer;
    public String IsService;
    public String Language;
    public String CharSet;
    public String DefaultCollation;
    public String MachineName;
    public String ProcessorArchitecture;
    public String NativeProcessorArchitecture;
    public String NumLogicalProcessors;
    public String NumLogicalProcessorsUsed;
    public String NumPhysicalProcessors;
    public String NumPhysicalProcessorsUsed;
    public String PlatformVer;

    /**
     * Values for the current database, read with the db_property function. All but DB_Alias start
     * as "", so they print as "" rather than null if init never reaches them.
     */
    public String DB_Alias;
    public String DB_CaseSensitive = "";
    public String DB_CharSet = "";
    public String DB_CatalogCollation = "";
    public String DB_Collation = "";
    public String DB_File = "";
    public String DB_FileSize = "";
    public String DB_JavaVM = "";
    public String DB_LogName = "";
    public String DB_TempFileName = "";
    public String DB_Name = "";


    /**
     * Summary values that printparam writes first, as the connection parameters section.
     */
    public String dbconn_dbname= "";
    public String dbconn_ip= ""; 
    public String dbconn_port= "";
    public String dbconn_pcname= "";
    public String dbconn_asaserver= "";
    public String dbconn_catalog= "";
    /**
     * Set in init from ListNets.getIPs and printed one per line as IP1, IP2 and so on.
     */
    public ArrayList<String> dbconn_ips;


    /**
     * Function names spliced verbatim into the query text in getASADatabaseParam: PROPERTY reads
     * server-wide values, DB_PROPERTY reads values of the connected database.
     */
    public static final String CONNECTION_PROPERTY = "connection_property";
    public static final String DB_PROPERTY = "db_property";
    public static final String PROPERTY = "property";
    
    /**
     * Errors from the metadata and driver lookups propagate to the caller. Errors inside the try
     * block are printed and swallowed, so fields after the failing step keep their earlier values.
     */
    public void init(Connection con) throws Exception
    {
        DatabaseMetaData dbMetaData = con.getMetaData();

        DBMD_URL = dbMetaData.getURL();
        // For example, a URL ending in "host:2638" yields "2638". A URL with no port after its
        // last colon yields "".
        dbconn_port = getPortURL(DBMD_URL);
        catalog = con.getCatalog();

        // Throws SQLException if no registered driver accepts this URL, which aborts init before
        // any property is read.
        Driver driver = DriverManager.getDriver(DBMD_URL);
        JConnect_Driver = App_2.app.Driver;

        classDriver = driver.getClass().toString();
        classDriverCanonicalName = driver.getClass().getCanonicalName();
        classDriverName = driver.getClass().getName();
        classDriverSimpleName = driver.getClass().getSimpleName();
             
        DriverName = dbMetaData.getDriverName();
        DriverVersion = dbMetaData.getDriverVersion();
        DatabaseProductName = dbMetaData.getDatabaseProductName();
             // Replacing null with "" keeps the equals checks here and in printparam from
             // throwing.
             if( DatabaseProductName == null ) { DatabaseProductName = "";  }
        DatabaseProductVersion = dbMetaData.getDatabaseProductVersion();

        userName = dbMetaData.getUserName();
        dbconn_ips = ListNets.getIPs();

        Statement st = null;
        try
        {
            // This is an exact, case-sensitive match. Any other product skips every property
            // query, leaving the server fields null and the DB_ fields at their initial values.
            if (DatabaseProductName.equals("Adaptive Server Anywhere"))
            {
                // One Statement serves all the queries below. Under JDBC, each new executeQuery
                // closes the ResultSet from the previous one.
                st = con.createStatement();

                // Each property is its own query. A failed query yields "" instead of throwing, so
                // one unsupported property does not stop the rest.
                TcpIpAddresses = getASADatabaseParam(st,  PROPERTY,  "TcpIpAddresses");
                ServerName = getASADatabaseParam(st,  PROPERTY,  "ServerName");
                Name = getASADatabaseParam(st,  PROPERTY,  "Name");
                CommandLine = getASADatabaseParam(st,  PROPERTY,  "CommandLine");
                TempDir = getASADatabaseParam(st,  PROPERTY,  "TempDir");
                IsNetworkServer = getASADatabaseParam(st,  PROPERTY,  "IsNetworkServer");
                IsService = getASADatabaseParam(st,  PROPERTY,  "IsService");
                Language = getASADatabaseParam(st,  PROPERTY,  "Language");
                CharSet = getASADatabaseParam(st,  PROPERTY,  "CharSet");
                DefaultCollation = getASADatabaseParam(st,  PROPERTY,  "DefaultCollation");
                MachineName = getASADatabaseParam(st,  PROPERTY,  "MachineName");
                ProcessorArchitecture = getASADatabaseParam(st,  PROPERTY,  "ProcessorArchitecture");
                NativeProcessorArchitecture = getASADatabaseParam(st,  PROPERTY,  "NativeProcessorArchitecture");
                NumLogicalProcessors = getASADatabaseParam(st,  PROPERTY,  "NumLogicalProcessors");
                NumLogicalProcessorsUsed = getASADatabaseParam(st,  PROPERTY,  "NumLogicalProcessorsUsed");
                NumPhysicalProcessors = getASADatabaseParam(st,  PROPERTY,  "NumPhysicalProcessors");
                NumPhysicalProcessorsUsed = getASADatabaseParam(st,  PROPERTY,  "NumPhysicalProcessorsUsed");
                PlatformVer = getASADatabaseParam(st,  PROPERTY,  "PlatformVer");

                DB_Alias = getASADatabaseParam(st, DB_PROPERTY,  "Alias");
                DB_CaseSensitive = getASADatabaseParam(st,DB_PROPERTY,   "CaseSensitive");
                DB_CharSet = getASADatabaseParam(st, DB_PROPERTY,  "CharSet");
                DB_CatalogCollation = getASADatabaseParam(st,DB_PROPERTY,   "CatalogCollation");
                DB_Collation = getASADatabaseParam(st, DB_PROPERTY,  "Collation");
                DB_File = getASADatabaseParam(st, DB_PROPERTY,  "File");
                DB_FileSize = getASADatabaseParam(st, DB_PROPERTY,  "FileSize");
                DB_JavaVM = getASADatabaseParam(st, DB_PROPERTY,  "JavaVM");
                DB_LogName = getASADatabaseParam(st, DB_PROPERTY,  "LogName");
                DB_Name = getASADatabaseParam(st, DB_PROPERTY,  "Name");
                DB_TempFileName = getASADatabaseParam(st, DB_PROPERTY,  "TempFileName");
            }

            //Info конектк BEGIN
            dbconn_dbname= DatabaseProductName;
            // This is the address of the machine running this code, taken from
            // InetAddress.getLocalHost, not the database server's address. An UnknownHostException
            // here lands in the catch below.
            dbconn_ip= InetAddress.getLocalHost().getHostAddress();
            // MachineName is null only when the property queries were skipped, because
            // getASADatabaseParam never returns null. In that case the local host name is used
            // instead.
            if( MachineName == null)
            {
                dbconn_pcname= InetAddress.getLocalHost().getHostName();
            }
            else
            {
                dbconn_pcname= MachineName;
            }

            // Without the Adaptive Server Anywhere branch, dbconn_asaserver keeps its initial "".
            if( Name != null)
            {
                dbconn_asaserver= Name;
            }
            dbconn_catalog= catalog;
            //Info конектк END
        }
        catch (Exception exSt)
        {
            // The exception is printed but not rethrown, so init returns normally with partly
            // filled fields.
            exSt.printStackTrace();
        }
        finally
        {
            // The Statement is closed even after a failure, but a SQLException from close still
            // escapes init.
            if(st != null) st.close();
        }
    }

    /**
     * Writes each section between BEGIN and END marker lines. The explicit "\r\n" separators mix
     * with println's platform line separator.
     */
    public void printparam(PrintStream ps)
    {
        ps.print("\r\n");
        ps.println("// --- Info BEGIN  Параметры для ODBC BEGIN Info --- ");
        ps.println("dbname = " + dbconn_dbname);
        ps.println("ip = " + dbconn_ip);
        ps.println("port = " + dbconn_port);
        ps.println("pcname = " + dbconn_pcname);
        ps.println("asaserver = " + dbconn_asaserver);
        ps.println("catalog = " + dbconn_catalog);
        // Numbering starts at 1, so two addresses print as IP1 and IP2. This throws a
        // NullPointerException if init never set dbconn_ips.
        for( int i = 0; i < dbconn_ips.size(); i++)
        {
            ps.println("IP" + (i + 1) + " = " + dbconn_ips.get(i));
        }
        ps.println("// --- Info END Параметры для ODBC END Info --- ");
        ps.print("\r\n");

        ps.println("// --- Info BEGIN  Параметры DatabaseMetaData BEGIN Info --- ");
        ps.println("JConnect.Driver = " + JConnect_Driver);
        ps.println("URL = " + DBMD_URL);
        ps.println("classDriver = " + classDriver);
        ps.println("classDriverCanonicalName = " + classDriverCanonicalName);
        ps.println("classDriverName = " + classDriverName);
        ps.println("classDriverSimpleName = " + classDriverSimpleName);
        ps.println("DriverName = " + DriverName);
        ps.println("DriverVersion = " + DriverVersion);
        ps.println("DatabaseProductName = " + DatabaseProductName);
        ps.println("DatabaseProductVersion = " + DatabaseProductVersion);
        ps.println("catalog = " + catalog);
        ps.println("userName = " + userName);
        ps.println("// --- Info END Параметры DatabaseMetaData END Info --- ");
        ps.println();

        // Uses the same check as init, so the server and database sections appear only when init
        // actually queried them.
        if (DatabaseProductName.equals("Adaptive Server Anywhere"))
        {
            ps.println("// --- Info BEGIN  Параметры SQL сервера BEGIN Info --- ");

            ps.println("//Адреса TCP/IP, которые можно использовать для подсоединения по протоколу TCP/IP");
            ps.println("TcpIpAddresses = " + TcpIpAddresses);

            ps.println("//Имя");
            ps.println("Name = " + Name);

            ps.println("//Имя сервера");
            ps.println("ServerName = " + ServerName);

            ps.println("//Расширенная командная строка, использованная для запуска сервера");
            ps.println("CommandLine = " + CommandLine);

            ps.println("//Временный каталог");
            ps.println("TempDir = " + TempDir);

            ps.println("//Является сетевым сервером");
            ps.println("IsNetworkServer = " + IsNetworkServer);

            ps.println("//Является сервисом");
            ps.println("IsService = " + IsService);

            ps.println("//Язык");
            ps.println("Language = " + Language);

            ps.println("//Набор символов, используемый для данных CHAR");
            ps.println("CharSet = " + CharSet);

            ps.println("//Порядок сортировки по умолчанию");
            ps.println("DefaultCollation = " + DefaultCollation);

            ps.println("//Имя машины");
            ps.println("MachineName = " + MachineName);

            ps.println("//Архитектура процессора");
            ps.println("ProcessorArchitecture = " + ProcessorArchitecture);

            ps.println("//Архитектура оригинального процессора, когда эмулируется текущий процессор");
            ps.println("NativeProcessorArchitecture = " + NativeProcessorArchitecture);

            ps.println("//Число логических процессоров на сервере");
            ps.println("NumLogicalProcessors = " + NumLogicalProcessors);

            ps.println("//Число логических процессоров, которое будет использоваться  сервером");
            ps.println("NumLogicalProcessorsUsed = " + NumLogicalProcessorsUsed);

            ps.println("//Число физических процессоров на сервере");
            ps.println("NumPhysicalProcessors = " + NumPhysicalProcessors);

            ps.println("//Число физических процессоров, которое будет использоваться  сервером");
            ps.println("NumPhysicalProcessorsUsed = " + NumPhysicalProcessorsUsed);

            ps.println("//Версия платформы операционной системы");
            ps.println("PlatformVer = " + PlatformVer);

            ps.println("// --- Info END Параметры SQL сервера END Info ---");
            ps.print("\r\n");

            // The header labels these values as the database parameters. They come from the DB_
            // fields that init filled with db_property queries.
            ps.println("// --- Info BEGIN  Параметры базы данных ASA8 BEGIN Info ---");
            ps.println("//Имя установленной базы данных");
            ps.println("Alias = " + DB_Alias);

            ps.println("//Чувствительность к состоянию регистра");
            ps.println("CaseSensitive = " + DB_CaseSensitive);

            ps.println("//Набор символов, используемый для данных CHAR");
            ps.println("CharSet = " + DB_CharSet);

            ps.println("//Имя порядка сортировки использованной для каталогизации данных");
            ps.println("CatalogCollation = " + DB_CatalogCollation);

            ps.println("//Имя порядка сортировки, используемое для данных CHAR");
            ps.println("Collation = " + DB_Collation);

            ps.println("//Файл базы данных");
            ps.println("File = " + DB_File);

            ps.println("//Размер файла в страницах");
            ps.println("FileSize = " + DB_FileSize);

            ps.println("//Виртуальная машина JAVA, которая будет использоваться для выполнения JAVA-классов");
            ps.println("JavaVM = " + DB_JavaVM);

            ps.println("//Имя файла журнала базы данных");
            ps.println("LogName = " + DB_LogName);

            ps.println("//Имя");
            ps.println("Name = " + DB_Name);

            ps.println("//Имя временного файла базы данных");
            ps.println("TempFileName = " + DB_TempFileName);

            ps.println("// --- Info END Параметры базы данных END Info ---");
            ps.println();
        }       
    }

    /**
     * Builds, for example, select property('ServerName') as param_value and returns the first
     * row's column. It gives "" when there is no row, the query fails or the value is SQL NULL, so
     * it never returns null.
     */
    public String getASADatabaseParam(Statement st,  String property, String param_name)
    {
        String sqlreq = "select " + property + "('" + param_name + "') as param_value";
        String param_value;

        try
        {
            ResultSet sqlres = st.executeQuery(sqlreq);
            if(sqlres.next())
            {
                param_value = sqlres.getString("param_value");
            }
            else
            {
                param_value = "";
            }
        }
        catch (SQLException ex)
        {
             // The error is logged with the property and parameter names, and the method carries
             // on with an empty value rather than failing the caller.
             System.out.println(DBInfo.class.getName() + ".getASA8DatabaseParam. Ошибка при чтении свойства " + property + " параметра " + param_name +": "+ex);
             param_value  = "";
        }
        // getString returns null for an SQL NULL, and this line turns that into "".
        if( param_value == null) {param_value = "";}

        return param_value;
    }

    /**
     * Uses the last colon anywhere in the URL, then collects digits up to the first non-digit. For
     * "jdbc:x:host:2638?opt=1", the text after the colon is "2638?opt=1", and digits stop at '?',
     * giving "2638".
     */
    String getPortURL(String ASA_URL)
    {
        String result = "";
        if(ASA_URL == null) return "";

        try
        {
            // the port is the run of digits right after the last ':'
            int pos = ASA_URL.lastIndexOf(':');
            // A URL with no colon at all has no port to read, so the method returns "".
            if(pos == -1)return "";

            char[] PortR = ASA_URL.substring(pos + 1).toCharArray();
            for(int i = 0; i < PortR.length; i++)
            {
                // If the text after the last colon starts with a non-digit, as in "jdbc:odbc:dsn",
                // the loop ends at once and the result is "". Character.isDigit also accepts
                // non-ASCII Unicode digits.
                if( Character.isDigit(PortR[i]) == false) break;
                result += String.valueOf(PortR[i]);
            }

            return result;
        }
        catch(Exception ex)
        {
            // Any unexpected failure is printed and reported as an empty port rather than thrown
            // to init.
            ex.printStackTrace();
            return "";
        }
    }
}
