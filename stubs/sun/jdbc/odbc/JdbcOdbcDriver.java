/*
 Заменитель (stand-in) моста JDBC-ODBC (sun.jdbc.odbc.JdbcOdbcDriver, убран из Java начиная с 8), через который App.Transformer
 и App.Reestr обращаются к БД SQL Anywhere источника данных ODBC (адрес jdbc:odbc:DSN).
 Передает DSN БД MariaDB с тем же именем: адрес MariaDB - системное свойство odbc.url, в котором {DSN}
 заменяется именем источника данных, по умолчанию jdbc:mysql://127.0.0.1:3306/{DSN}?user=root (пользователь/пароль ASA,
 переданные в getConnection, не используются).
 Единственная команда SQL Anywhere, которую шлют эти программы, SET CHAINED OFF (каждая команда фиксируется, если не
 начата транзакция), уходит в MariaDB как ее аналог SET autocommit=1; все остальные команды уходят без изменений.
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

    // createStatement дает Statement, у которого текст SET CHAINED OFF уходит в MariaDB как SET autocommit=1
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
