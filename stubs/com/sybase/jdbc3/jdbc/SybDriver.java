/*
 Stand-in for the Sybase jConnect JDBC driver (com.sybase.jdbc3.jdbc.SybDriver, jconn3.jar), which tool.MigrateBuilder
 reads its SQL Anywhere source database with; jConnect is not served by any registry.
 It accepts the code's URLs jdbc:sybase:Tds:host:port and hands them on to a MariaDB database holding the source tables:
 the MariaDB URL is system property sybase.url, default jdbc:mysql://127.0.0.1:3306/asa?user=root
 (host:port of the Tds URL and the ASA user/password given to getConnection are not used).
 MigrateBuilder reads the catalog only through DatabaseMetaData and sends no ASA catalog query, so no query is translated.
 Where Connector/J answers otherwise than jConnect, the connection answers as jConnect does:
 - metadata calls with a null catalog see this one database, as an ASA connection does (nullDatabaseMeansCurrent);
 - getObject of a DATETIME column gives java.sql.Timestamp (Connector/J 8 gives java.time.LocalDateTime).
*/
package com.sybase.jdbc3.jdbc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.Properties;
import java.util.logging.Logger;

public class SybDriver implements Driver {

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) return null;
        Properties p = new Properties();
        p.put("nullDatabaseMeansCurrent", "true");
        return (Connection) jConnect(DriverManager.getConnection(System.getProperty("sybase.url", "jdbc:mysql://127.0.0.1:3306/asa?user=root"), p));
    }

    // the connection, its statements and their result sets, with DATETIME values as Timestamp
    private static Object jConnect(Object o) {
        for (Class<?> type : new Class<?>[] { Connection.class, CallableStatement.class, PreparedStatement.class, Statement.class, ResultSet.class })
            if (type.isInstance(o))
                return Proxy.newProxyInstance(SybDriver.class.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
                    Object r;
                    try {
                        r = method.invoke(o, args);
                    } catch (InvocationTargetException ex) {
                        throw ex.getCause();
                    }
                    return r instanceof LocalDateTime ? Timestamp.valueOf((LocalDateTime) r) : jConnect(r);
                });
        return o;
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith("jdbc:sybase:Tds:");
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() { return 6; }

    public int getMinorVersion() { return 0; }

    public boolean jdbcCompliant() { return false; }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
