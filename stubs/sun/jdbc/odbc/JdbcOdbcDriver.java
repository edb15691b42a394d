/*
 Stand-in for the JDBC-ODBC bridge (sun.jdbc.odbc.JdbcOdbcDriver, removed from Java 8 on), through which App.Transformer
 and App.Reestr reach the SQL Anywhere database of an ODBC data source (URL jdbc:odbc:DSN).
 It hands the DSN on to the MariaDB database of that name: the MariaDB URL is system property odbc.url, in which {DSN}
 stands for the data source name, default jdbc:mysql://127.0.0.1:3306/{DSN}?user=root (the ASA user/password given to
 getConnection are not used).
 The one SQL Anywhere statement these programs send, SET CHAINED OFF (each statement commits unless a transaction is
 begun), is sent to MariaDB as its counterpart SET autocommit=1; every other statement goes unchanged.
*/
package sun.jdbc.odbc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

public class JdbcOdbcDriver implements Driver {

    static {
        try {
            DriverManager.registerDriver(new JdbcOdbcDriver());
        } catch (SQLException ex) {
            throw new ExceptionInInitializerError(ex);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) return null;
        String dsn = url.substring("jdbc:odbc:".length());
        Connection c = DriverManager.getConnection(System.getProperty("odbc.url", "jdbc:mysql://127.0.0.1:3306/{DSN}?user=root").replace("{DSN}", dsn));
        return (Connection) odbc(c, Connection.class);
    }

    // createStatement gives a Statement whose SQL text SET CHAINED OFF goes to MariaDB as SET autocommit=1
    private static Object odbc(Object o, Class<?> type) {
        return Proxy.newProxyInstance(JdbcOdbcDriver.class.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            if (type == Statement.class && args != null && "SET CHAINED OFF".equalsIgnoreCase(("" + args[0]).trim()))
                args[0] = "SET autocommit=1";
            try {
                Object r = method.invoke(o, args);
                return method.getName().equals("createStatement") ? odbc(r, Statement.class) : r;
            } catch (InvocationTargetException ex) {
                throw ex.getCause();
            }
        });
    }

    public boolean acceptsURL(String url) {
        return url != null && url.regionMatches(true, 0, "jdbc:odbc:", 0, 10);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() { return 2; }

    public int getMinorVersion() { return 1; }

    public boolean jdbcCompliant() { return false; }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
