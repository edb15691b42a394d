/*
 Заменитель (stand-in) JDBC-драйвера Sybase jConnect (com.sybase.jdbc3.jdbc.SybDriver, jconn3.jar), которым tool.MigrateBuilder
 читает исходную БД SQL Anywhere; jConnect не раздается ни одним репозиторием.
 Принимает адреса кода jdbc:sybase:Tds:хост:порт и передает их БД MariaDB, в которой лежат исходные таблицы:
 адрес MariaDB - системное свойство sybase.url, по умолчанию jdbc:mysql://127.0.0.1:3306/asa?user=root
 (хост:порт адреса Tds и пользователь/пароль ASA, переданные в getConnection, не используются).
 MigrateBuilder читает каталог только через DatabaseMetaData и не шлет запросов к каталогу ASA, поэтому запросы не переводятся.
 Где Connector/J отвечает не так, как jConnect, соединение отвечает как jConnect:
 - вызовы метаданных с каталогом null видят эту одну БД, как соединение ASA (nullDatabaseMeansCurrent);
 - getObject колонки DATETIME дает java.sql.Timestamp (Connector/J 8 дает java.time.LocalDateTime).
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
        // Host and port of the URL and the user and password in info are ignored in this stub;
        // jConnect connects with them to the server named in the URL.
        return (Connection) jConnect(DriverManager.getConnection(System.getProperty("sybase.url", "jdbc:mysql://127.0.0.1:3306/asa?user=root"), p));
    }

    // соединение, его команды и их результаты, значения DATETIME - как Timestamp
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
