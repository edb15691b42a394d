/*
 * Keeps the open sessions in a static map from session id to SUser. login checks name and password
 * against the users table, ends earlier sessions of the same login from the same address, then
 * creates and registers a new session. loginOff removes one session, and loginOffForAll removes
 * each one.
 */
package App;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SUsers {

    // sessionID, Пользователи
    public static HashMap<String, SUser> Пользователи = new HashMap();

    public static SUser get(String _sessionID) { return Пользователи.get(_sessionID); };

    public static SUser login(HashMap param, String _address) throws Exception
    {

        PreparedStatement ExStatement = null;
        try {

            String Login = (String)param.get("UserName");
            String Password = (String)param.get("Password");
            // A missing or non-numeric version parameter throws here, before the database is
            // queried.
            int SysVersion = new Integer( (String)param.get("SysVersion"));
            int SubVersion = new Integer( (String)param.get("SubVersion"));

            int НуженАпдейт = 0;
            // The update flag is 1 when either client version number differs; for example, client
            // 5/2 against server 5/3 gives 1.
            boolean ВерсииСовпадают = (SysVersion==App_2.version) && (SubVersion==App_2.SubVersion);
            if (ВерсииСовпадают!=true) НуженАпдейт = 1;

            int UserID;
            String Name = "";

            String Запрос = "SELECT ID, fullname FROM users WHERE password = ? and username = ? and del =0";
            ExStatement = App_2.app.MainDBConnection.prepareStatement(Запрос);
            ExStatement.setString(1, Password);
            ExStatement.setString(2, Login);
            ResultSet РезультатЗапроса = ExStatement.executeQuery();
            // A wrong name, a wrong password and a deleted user (del not 0) all produce the same
            // message.
            if (!РезультатЗапроса.next()) {
                throw new Exception("Забыли пароль? \r\n Введите пароль заново, с учетом регистра и раскладки клавиатуры..");
            }
            UserID = РезультатЗапроса.getInt(1);
            Name   = РезультатЗапроса.getString(2);

            // закрываем прежние сеансы этого пользователя с того же адреса
            for (Map.Entry<String, SUser> pair : new ArrayList<>(Пользователи.entrySet())) {
                  SUser U = pair.getValue();
                  if ((U.loginName.equals(Login)) && (U.ipAddress.equals(_address))) {
                        loginOff( U.getSessionId() );
                  }
            }

            SUser U = new SUser(UserID, Login, Name, _address, НуженАпдейт);
            Пользователи.put(U.getSessionId(), U);

            System.out.print("Вход в систему: " + Login + " ( " + U.ipAddress + ", " + U.LastRequest + ")" );
            return U;

        } finally {
            // Closing the statement also closes its result set.
            if (ExStatement != null) ExStatement.close();
        }
    } // login


    public static void loginOff(String _sessionID) throws Exception {
      try {

            SUser u = get(_sessionID);
            // An unknown session id is ignored, so calling twice for the same session does nothing
            // the second time.
            if (u != null) {
                Пользователи.remove(_sessionID);
                System.out.print("Выход из системы: " + u.loginName + ",  " + new Date(System.currentTimeMillis())+"");
                u.loginOff();
            }

        } catch (Exception ex) {
            System.out.print("Users:" + ex.getMessage());
            throw ex;
        }

    } // loginOff


    public static void loginOffForAll() throws Exception {
      try {

          // Keys are copied first because each loginOff call removes an entry from the map.
          for (Map.Entry<String, SUser> pair : new ArrayList<>(Пользователи.entrySet())) {
                Object key = pair.getKey();
                loginOff("" + key);
          }

        } catch (Exception ex) {
          System.out.print("Users.loginOffForAll:"+ex.getMessage());
          throw ex;
        }

    } // loginOffForAll


}
