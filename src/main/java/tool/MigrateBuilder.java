/*
 * Copies a Sybase database into a newly recreated MySQL database over JDBC. For each source table
 * it creates a MySQL table with translated column types and primary key, then copies every row as
 * a literal INSERT statement; foreign keys and indexes are added in a second pass, after all
 * tables exist. main picks one of two modes, which differ in the target database name (ufr or kd)
 * and, for KD, the default MySQL port. Connections, statements and source metadata sit in static
 * fields that the mode method sets, so the helper methods work only after that method has opened
 * both connections.
 */
package tool;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Properties;
import java.util.Vector;

public class MigrateBuilder
{
  //************ Properties *******************

  protected static Connection ConSrc = null,				   //Соединение с источником
                                ConDest = null; 				   //Соединение с приемником
  protected static Statement StmtSrc = null,				   //Обработчик источника
                                StmtDest = null; 				   //Обработчик приемника
  /**
   * Set from ConSrc by the mode method; MySQL_CreateTable, MySQL_ForeignKeys and MySQL_Indexes
   * read it, so they need that method to have run first.
   */
  protected static DatabaseMetaData DBmetaData; 			  //Мета данные источника


  /**
   * Static and never cleared: names of the tables already copied, in copy order, which the
   * key-and-index pass walks.
   */
  protected static Vector<String> Таблицы = new Vector<String>();

  private static String Mode			 ;

  /**
   * Mode flags are matched exactly with compareTo, so case and the leading dash must match.
   */
  public static final String KV_ASAToMySQL = "-KVASAToMySQL";
  public static final String KD_ASAToMySQL = "-KDASAToMySQL";

  /**
   * Defaults that main overrides by argument position; the Sybase user and password come only from
   * the sybase.user and sybase.password system properties.
   */
  public static String url_Sybase="jdbc:sybase:Tds:localhost:2638";
  public static String url_MySQL="jdbc:mysql://localhost:3306";
  public static String user_MySQL="root";
  public static String password_MySQL="mysql_password";
  public static String user_Sybase=System.getProperty("sybase.user","dba");
  public static String password_Sybase=System.getProperty("sybase.password","sybase_password");

  /** Перенос базы данных Sybase в MySQL.
   * Параметры: режим, URL Sybase, URL MySQL, пользователь MySQL, пароль MySQL
   * (пользователь и пароль Sybase - системные свойства sybase.user, sybase.password).
   */

  public static void main(String[] args)  throws Exception
  {

      // args must hold at least the mode; an empty array throws ArrayIndexOutOfBoundsException
      // before anything is printed.
      String режим = args[0];
      //Прочитаем настройки
      if((режим.compareTo(KV_ASAToMySQL) != 0) && (режим.compareTo(KD_ASAToMySQL)!=0))
      {
         // An unknown mode prints usage and returns without opening any connection.
         System.out.print("\r\nНеизвестный параметр(Unknown parameter):"+режим);
         System.out.print("\r\n:Доступные параметры (Use parameter):");
         System.out.print("\r\n:"+KV_ASAToMySQL+" Sybase migrate to MySQL");
         System.out.print("\r\n:"+KD_ASAToMySQL+" Sybase migrate to MySQL");
         System.out.print("\r\n: URL DB Sybase");
         System.out.print("\r\n: URL DB MySQL");
         System.out.print("\r\n: user DB MySQL");
         System.out.print("\r\n: password DB MySQL");
         System.out.print("\r\n examples: tool.MigrateBuilder "+KV_ASAToMySQL+" jdbc:sybase:Tds:localhost:2638 jdbc:mysql://localhost:3307 root mysql_password");
         return;
      }
      else
      {
        if(режим.compareTo(KD_ASAToMySQL)==0) url_MySQL="jdbc:mysql://localhost:3307";
        // Arguments are positional and each is optional: with three arguments the Sybase and MySQL
        // URLs are replaced while the user stays root and the default password is kept.
        if(args.length>= 2)
        {
         url_Sybase= args[1];
          System.out.print("\r\n: Sybse URL: "+url_Sybase);
        }
        if(args.length>=3)
        {
         url_MySQL= args[2];
          System.out.print("\r\n: MySQL URL: "+url_MySQL);
        }
        if(args.length>=4)
        {
         user_MySQL= args[3];
          System.out.print("\r\n: MySQL user: "+user_MySQL);
        }
        if(args.length>=5)
        {
         password_MySQL= args[4];
          // The password is echoed only as a mask.
          System.out.print("\r\n: MySQL password: ******");
        }
      }
      //Выполним импорт
      if(режим!=null && режим.compareTo(KV_ASAToMySQL)==0)
      {
        Mode=KV_ASAToMySQL;
        KVASAToMySQL();
      }
      if(режим!=null && режим.compareTo(KD_ASAToMySQL)==0)
      {
        Mode = KD_ASAToMySQL;
        KDASAToMySQL();
      }
  }

  /**
   * Same flow as KVASAToMySQL but targets database kd; a failed DROP is ignored silently, while a
   * failed CREATE propagates and ends the run.
   */
  private static void KDASAToMySQL() throws Exception
  {
     try {
           String Driver = "com.sybase.jdbc3.jdbc.SybDriver";
           // The Sybase driver is instantiated and registered explicitly; the MySQL driver further
           // down is only loaded with Class.forName.
           DriverManager.registerDriver((Driver)Class.forName(Driver).newInstance());
           ConSrc=DriverManager.getConnection(url_Sybase,user_Sybase,password_Sybase);
           ConSrc.setAutoCommit(false);
           StmtSrc = ConSrc.createStatement();
           System.out.print("Ok");
           /**
            * MySQL
            */
           Driver = "com.mysql.jdbc.Driver";
           String url=url_MySQL;
           System.out.print("\r\nConnecting to destination ..."+Driver);
           System.out.print("\r\nLoad Driver : "+Driver);
           Class.forName(Driver);
           Properties props = new Properties();
           props.put("user", user_MySQL);
           props.put("password", password_MySQL);

           // This first MySQL connection has no catalog and serves only the DROP and CREATE
           // DATABASE statements.
           ConDest = DriverManager.getConnection(url, props);
           ConDest.setAutoCommit(false);
           StmtDest = ConDest.createStatement();
           try{
                      StmtDest.executeUpdate("DROP DATABASE kd");
              		System.out.print("\r\nБАЗА ДАННЫХ kd УДАЛЕНА в MySQL.");
           }
           catch(Exception e)
           {

           }
           StmtDest.executeUpdate("CREATE DATABASE kd");
           System.out.print("\r\nБАЗА ДАННЫХ kd СОЗДАНА в MySQL.");

           // Reconnecting and selecting catalog kd makes every later unqualified table name in
           // CREATE, INSERT, ALTER and INDEX statements resolve inside the new database.
           ConDest = DriverManager.getConnection(url, props);
           ConDest.setCatalog("kd");
           ConDest.setAutoCommit(false);
           StmtDest = ConDest.createStatement();

           System.out.print("Ok");
           System.out.print("\r\nload metadata...");
           DBmetaData = ConSrc.getMetaData();
           //Список таблиц
           ResultSet RstTables = DBmetaData.getTables(null,null,"%",new String[] {"TABLE"});
           // Every base table (type TABLE, any schema, name pattern %) is created and filled in
           // turn; an exception from any table aborts the whole run through the outer catch.
           while(RstTables.next())
           {
               String TableName = RstTables.getString("TABLE_NAME");
               System.out.print("\r\nCreate Table: "+TableName+"...");
               migrateTable(TableName);
               Таблицы.addElement(TableName);
               System.out.print("Ok");
           }
           //Ключи
           for(int i=0; i<Таблицы.size(); i++)
           {
             // Keys and indexes wait for this second pass because a foreign key may reference a
             // table that was copied later in the first pass.
             String TableName = Таблицы.elementAt(i);
             MySQL_ForeignKeys(TableName);
             MySQL_Indexes(TableName);
           }
           RstTables.close();

           System.out.print("Ok");
           System.out.print("\r\nProcess successfully finished...");

       } catch(Exception ex) { System.out.print(ex); throw ex; } finally {
             // Runs on success and failure alike: statements are closed before their connections,
             // and the exception printed in the catch is still rethrown to main.
             if (StmtSrc != null) StmtSrc.close();
             if (StmtDest != null) StmtDest.close();
             if (ConSrc != null) ConSrc.close();
             if (ConDest != null) ConDest.close();
             System.out.print("\r\nConnection closed...Ok\r\n");
        }
  }

  /**
   * Recreates MySQL database ufr and copies into it; unlike the KD mode, failures of both DROP and
   * CREATE are only printed and the run continues.
   */
  private static void KVASAToMySQL() throws Exception
  {
     try {

           String Driver = "com.sybase.jdbc3.jdbc.SybDriver";
           System.out.print("\r\nConnecting to sourse ..."+Driver);
           System.out.print("\r\nLoad Driver : "+Driver);
           DriverManager.registerDriver((Driver)Class.forName(Driver).newInstance());
           ConSrc=DriverManager.getConnection(url_Sybase,user_Sybase,password_Sybase);
           ConSrc.setAutoCommit(false);
           StmtSrc = ConSrc.createStatement();
           System.out.print("Ok");
           /**
            * MySQL
            */
           Driver = "com.mysql.jdbc.Driver";
           System.out.print("\r\nConnecting to destination ..."+Driver);
           System.out.print("\r\nLoad Driver : "+Driver);
           System.out.print("\r\nOk");
           Class.forName(Driver);
           Properties props = new Properties();
           props.put("user", user_MySQL);
           props.put("password", password_MySQL);
           ConDest = DriverManager.getConnection(url_MySQL, props);
           ConDest.setAutoCommit(false);
           StmtDest = ConDest.createStatement();
           try{
              StmtDest.executeUpdate("DROP DATABASE ufr");
              System.out.print("\r\nБАЗА ДАННЫХ MySQL УДАЛЕНА.");
           }catch(Exception ex)
           {
              // Reached, for example, when ufr does not exist yet on first use.
              System.out.print("\r\nкоманда DROP DATABASE ufr не выполнена.");
           }

           try{
             StmtDest.executeUpdate("CREATE DATABASE ufr");
             System.out.print("\r\nБАЗА ДАННЫХ СОЗДАНА.");
           }catch(Exception ex)
           {
             // If CREATE fails, the run still goes on and builds tables in whatever ufr already
             // holds.
             System.out.print("\r\nкоманда CREATE DATABASE ufr не выполнена.");
           }
           ConDest = DriverManager.getConnection(url_MySQL, props);
           ConDest.setCatalog("ufr");
           ConDest.setAutoCommit(false);
           StmtDest = ConDest.createStatement();

           System.out.print("Ok");
           System.out.print("\r\nload metadata...");
           DBmetaData = ConSrc.getMetaData();
           //Список таблиц
           ResultSet RstTables = DBmetaData.getTables(null,null,"%",new String[] {"TABLE"});
           while(RstTables.next())
           {
               String TableName = RstTables.getString("TABLE_NAME");
               System.out.print("\r\nCreate Table: "+TableName+"...");
               migrateTable(TableName);
               Таблицы.addElement(TableName);
               System.out.print("Ok");
           }
           //Ключи
           for(int i=0; i<Таблицы.size(); i++)
           {
             String TableName = Таблицы.elementAt(i);
             MySQL_ForeignKeys(TableName);
             MySQL_Indexes(TableName);
           }
           RstTables.close();

           System.out.print("Ok");
           System.out.print("\r\nProcess successfully finished...");

       } catch(Exception ex) { System.out.print(ex); throw ex; } finally {
             if (StmtSrc != null) StmtSrc.close();
             if (StmtDest != null) StmtDest.close();
             if (ConSrc != null) ConSrc.close();
             if (ConDest != null) ConDest.close();
             System.out.print("\r\nConnection closed...Ok\r\n");
        }
  }


  /**
   * Builds and runs one CREATE TABLE statement from the column metadata of the source table,
   * adding its primary key and MySQL table options; column and table names are used unquoted.
   */
  private static void MySQL_CreateTable(String TableName) throws Exception
  {
    ResultSet RstPK = null;

    try {
        // The always-false condition returns no rows yet still yields full column metadata.
        String Запрос = "select * from "+TableName+" where 1 = 0";
        RstPK = StmtSrc.executeQuery(Запрос);
        ResultSetMetaData RSmeta = RstPK.getMetaData();
        // A table with no columns is left uncreated and the method returns quietly.
        if(RSmeta.getColumnCount() == 0) return;
        String QueryCreate = "CREATE TABLE "+TableName+" \r\n( ";
        for (int i=1; i<=RSmeta.getColumnCount(); i++)
        {
           if(i>1) QueryCreate += ",\r\n";
           String Str = RSmeta.getColumnName(i);
           if(Str.compareTo("dat\u0430_object") == 0)
              Str+="";

           QueryCreate += RSmeta.getColumnName(i);
           int sqlType = RSmeta.getColumnType(i);
           // BIT, BIGINT, DOUBLE, FLOAT, REAL, SMALLINT, TIME and NULL reuse the source type name
           // as is; the other listed types are mapped to MySQL names.
           switch(sqlType)
           {
             case Types.BIT    :
             case Types.BIGINT : QueryCreate += " "+RSmeta.getColumnTypeName(i); break;
             case Types.LONGVARBINARY : QueryCreate += " BLOB"; break;
             case Types.CHAR   :
             case Types.VARCHAR:
             {
                // Character columns under 256 wide become fixed CHAR, wider ones VARCHAR: a
                // VARCHAR of 40 gives CHAR (40), one of 300 gives VARCHAR (300).
                if(RSmeta.getColumnDisplaySize(i)<256) QueryCreate += " CHAR ("+RSmeta.getColumnDisplaySize(i)+")";
                else QueryCreate += " VARCHAR ("+RSmeta.getColumnDisplaySize(i)+")";
                break;
             }
             case Types.DATE	 : QueryCreate += " DATE"; break;
             case Types.DOUBLE : QueryCreate += " "+RSmeta.getColumnTypeName(i); break;
             case Types.FLOAT  : QueryCreate += " "+RSmeta.getColumnTypeName(i); break;
             case Types.INTEGER: QueryCreate += " INT"; break;
             case Types.LONGVARCHAR:
             {
                 // Long text up to 65532 characters stays a varchar of that size; anything larger
                 // becomes text.
                 int size = RSmeta.getColumnDisplaySize(i);
                 if(size<=65532) QueryCreate += " varchar ("+RSmeta.getColumnDisplaySize(i)+")";
                 else QueryCreate += " text";
                 break;
             }
             case Types.DECIMAL:
             // Whole numbers are narrowed by precision: NUMERIC(9,0) gives INT (9), NUMERIC(12,0)
             // gives BIGINT (12), and NUMERIC(10,2) keeps NUMERIC (10,2).
             case Types.NUMERIC: if(RSmeta.getScale(i) == 0 && RSmeta.getPrecision(i) < 10) QueryCreate += " INT ("+RSmeta.getPrecision(i)+")";
                                 else if(RSmeta.getScale(i) == 0 && RSmeta.getPrecision(i) < 19) QueryCreate += " BIGINT ("+RSmeta.getPrecision(i)+")";
                                 else QueryCreate += " NUMERIC ("+RSmeta.getPrecision(i)+","+RSmeta.getScale(i)+")"; break;
             case Types.VARBINARY:
             // Binary columns take the source type name with the precision as length.
             case Types.BINARY : QueryCreate += " "+RSmeta.getColumnTypeName(i)+" ("+RSmeta.getPrecision(i)+")"; break;
             case Types.NULL   :
             case Types.TIME	:  QueryCreate += " "+RSmeta.getColumnTypeName(i); break;
             case Types.REAL	:
             case Types.SMALLINT: QueryCreate += " "+RSmeta.getColumnTypeName(i); break;
             case Types.TIMESTAMP	: QueryCreate += " DATETIME"; break;
             case Types.TINYINT:	   QueryCreate += " TINYINT"; break;
           }
           // Only columnNullable gives null; columnNullableUnknown is treated as not null.
           if( RSmeta.isNullable(i) == ResultSetMetaData.columnNullable) QueryCreate += " null";
           else QueryCreate += " not null";
           if(RSmeta.isAutoIncrement(i)) QueryCreate += " AUTO_INCREMENT";
        }

//PK
       RstPK = DBmetaData.getPrimaryKeys(null,null,TableName);
       // Primary-key columns are joined with ", " in the order the metadata returns them; no rows
       // means no PRIMARY KEY clause.
       String col_nam="";
      while(RstPK.next())
      {
        if(col_nam.compareTo("")!=0) col_nam+=", ";
        col_nam+=RstPK.getString("COLUMN_NAME");
      }
      if(col_nam.compareTo("")!=0) QueryCreate += ",\r\nPRIMARY KEY ("+col_nam+")";
      QueryCreate += "\r\n) ";

      //Запросы для MySQL
      //устанавливаем тип кодированных символов
      QueryCreate += "\r\nENGINE = INNODB";
      // InnoDB is the MySQL engine that enforces the foreign keys added later; cp1251 sets the
      // table character set and collation.
      QueryCreate += "\r\nCHARACTER SET cp1251";
      QueryCreate += "\r\nCOLLATE cp1251_general_ci";

       StmtDest.executeUpdate(QueryCreate);

    }
    catch(Exception ex)
    {
          // Wraps the failure with the table name; only the original message text is kept, not the
          // cause chain.
          throw new Exception("Ошибка MySQL_CreateTable ("+TableName+")"+ex);
    }
    finally
    {
     if(RstPK != null) RstPK.close();
    }
 }

 /**
  * Creates the table, then streams every source row into it with one INSERT per row, committing in
  * batches.
  */
 private static void migrateTable(String TableName) throws Exception
 {

    ResultSet РезультатЗапроса = null;
    try {
         MySQL_CreateTable(TableName);
         //По записям
         System.out.print("\r\nbegin transfer data...");
         // RowNumber counts all rows, count only those since the last commit; 250 rows commit at
         // 100 and 200, and the final commit below covers the last 50.
         int RowNumber = 0;  int count = 0;
         String Query = "";
         String Запрос = "select * from "+TableName;

         РезультатЗапроса = StmtSrc.executeQuery(Запрос);
         ResultSetMetaData RSmeta = РезультатЗапроса.getMetaData();
         while(РезультатЗапроса.next())
         {
            Query = getSQL_Insert(RSmeta,РезультатЗапроса,TableName);

            try{
                 StmtDest.executeUpdate(Query);
               }
             catch(SQLException ex)
              {
                  // The failing statement is printed before rethrowing; batches already committed
                  // stay in MySQL.
                  System.out.print("Ошибка добавления записи в "+TableName+"("+Query+")"+ex);
                  throw ex;
               }
             RowNumber++;
             count++;
             if(count >= 100)
             {
               count = 0;
               ConDest.commit();
               System.out.print("\r\n"+TableName+": "+RowNumber+" records transfered...Ok");
             }
           }
          // Commits the last partial batch, including an empty one when the table has no rows.
          ConDest.commit();
          System.out.print("\r\n "+TableName+" data transfered :  "+RowNumber);
        }

    catch(Exception ex)		  { throw new Exception("Ошибка migrateTable ("+TableName+")"+ex); }
    finally
    {
     if(РезультатЗапроса != null) РезультатЗапроса.close();
    }
 }

  /**
   * Renders the current row as INSERT INTO table VALUES(...) with no column list, which works
   * because MySQL_CreateTable built the target columns from the same metadata in the same order.
   */
  private static String getSQL_Insert(ResultSetMetaData RSmeta, ResultSet РезультатЗапроса, String TableName) throws Exception
  {
   String Query = "INSERT INTO "+TableName+" VALUES(\r\n ";
    //По полям
    for (int i=1; i<=RSmeta.getColumnCount(); i++)
     {
      if(i>1) Query+=",\r\n";
      Object Field = РезультатЗапроса.getObject(i);
      // A null becomes SQL null only in a nullable column; otherwise it falls through to its type
      // branch, where a string column writes an empty string.
      if(Field == null && RSmeta.isNullable(i)== ResultSetMetaData.columnNullable) Query+="null";// нулл если может принимать нулл
      else
      {
        String Value;
        int sqlType = RSmeta.getColumnType(i);
        switch(sqlType)
         {
          case Types.BIT:
          case Types.TINYINT:
          case Types.BIGINT:
          case Types.INTEGER:
          case Types.SMALLINT:
          case Types.FLOAT:
          case Types.REAL:
          // A zero in an auto-increment column is written as 1000, since MySQL would replace an
          // inserted 0 with the next generated value; MySQL_ForeignKeys rewrites matching
          // single-column foreign key zeros to 1000 as well.
          case Types.DOUBLE:	if(RSmeta.isAutoIncrement(i) && Field.toString().compareTo("0")==0) Query +="1000";
                                else Query +=Field.toString();
                                break;
          case Types.LONGVARCHAR:
          case Types.VARCHAR:
          case Types.CHAR:   {
                              if(Field!=null)  Value = (String)Field;
                              else             Value = "";
                              // Backslashes are doubled before quotes are escaped, so the
                              // backslash added before each quote is not doubled again: a'b\c
                              // becomes a\'b\\c.
                              Value = Value.replace("\\", "\\\\");
                              if(Value.indexOf("'") != -1) Value = Value.replaceAll("'","\\\\'");
                              Query += "'"+Value+"'";
                              break;
                             }
          case Types.DATE:    {
                                java.util.Date Dd = (java.util.Date)Field;
                                Date tool_Date = new Date(Dd);
                                // A value equal to Date.getMinDate() is replaced by new Date(1, 1,
                                // 1970) before toSQL renders it.
                                if(tool_Date.equals(Date.getMinDate())) tool_Date = new Date(1, 1, 1970);
                                Query += tool_Date.toSQL();
                                break;
                              }
          case Types.DECIMAL:
          case Types.NUMERIC: if(RSmeta.isAutoIncrement(i) && Field.toString().compareTo("0")==0) Query +="1000";
                                else Query +=Field.toString();
                                break;
          case Types.VARBINARY:
          // Bytes are written as a hex literal, for example the bytes 0x0A and 0xFF become
          // X'0aff'.
          case Types.BINARY :   Query +="X'"+java.util.HexFormat.of().formatHex((byte[])Field)+"'"; break;
          case Types.NULL:
          // TIME values are quoted in their toString form.
          case Types.TIME:      Query +="'"+Field.toString()+"'"; break;
          // Timestamps go through the same Date conversion and minimum-date substitution as DATE
          // columns.
          case Types.TIMESTAMP: Timestamp tmpDateTime = (Timestamp)Field;
                                Date tool_Date = new Date(tmpDateTime);
                                if(tool_Date.equals(Date.getMinDate())) tool_Date = new Date(1, 1, 1970);
                                Query += tool_Date.toSQL();
                                break;
         case Types.LONGVARBINARY:
                                 Query += "X'"+java.util.HexFormat.of().formatHex((byte[])Field)+"'";
                                break;
        }
      }
    }
    Query+="\r\n) ";
    return Query;
  }

  /**
   * Adds the source table's foreign keys to its MySQL copy, grouping getImportedKeys rows by
   * FK_NAME so that composite keys become one constraint.
   */
  private static void MySQL_ForeignKeys(String TableName) throws Exception
  {
    ResultSet ForeignKeysInformation = null;
    try
    {
       ForeignKeysInformation = DBmetaData.getImportedKeys(null, null, TableName);

       java.util.Hashtable<String , java.util.Hashtable <String , String>> Ключи
       = new java.util.Hashtable<String , java.util.Hashtable <String , String>>();
       if(TableName.compareTo("d_organization") == 0)
       TableName +="";
       while(ForeignKeysInformation.next())
       {
        String FK_NAME=ForeignKeysInformation.getString("FK_NAME");
        // Rows of one key append to the same entry, so foreign and referenced column lists grow in
        // the same row order and stay aligned pairwise.
        java.util.Hashtable <String , String> Ключ = Ключи.get(FK_NAME);
        if(Ключ == null)
        {
          Ключ = new java.util.Hashtable <String , String>();
          Ключи.put(FK_NAME,Ключ);
        }
        Ключ.put("FK_NAME",FK_NAME);
        String Str =Ключ.get("FKCOLUMN_NAME");
        if(Str != null) Str+=", ";
        else Str="";
        Str+=ForeignKeysInformation.getString("FKCOLUMN_NAME");
        Ключ.put("FKCOLUMN_NAME",Str);

        Ключ.put("PKTABLE_NAME" ,ForeignKeysInformation.getString("PKTABLE_NAME"));
        Str =Ключ.get("PKCOLUMN_NAME");
        if(Str != null) Str+=", ";
        else Str="";
        Str+=ForeignKeysInformation.getString("PKCOLUMN_NAME");
        Ключ.put("PKCOLUMN_NAME",Str);

       }

       String Query = "";
       int i = 0;
       // Hashtable enumeration order is unspecified, so constraints may be added in any order.
       java.util.Enumeration<String> enumeration = Ключи.keys();
    while(enumeration.hasMoreElements())
    {
      Object key = enumeration.nextElement();
       java.util.Hashtable <String , String> Ключ = Ключи.get(key);
      i++;
      String FK_NAME= Ключ.get("FK_NAME");
      System.out.print("\r\nCreate Foreign Keys: "+FK_NAME+" on "+TableName+"...");

      String FKColumns = Ключ.get("FKCOLUMN_NAME");
      // Only single-column keys get the 0 to 1000 rewrite, matching what getSQL_Insert did to
      // auto-increment zeros; it is committed before the constraint is checked against the data.
      if(FKColumns.indexOf(",") == -1)
      {
        Query ="update "+TableName+" set "+Ключ.get("FKCOLUMN_NAME");
        Query +=" = 1000 where "+Ключ.get("FKCOLUMN_NAME")+" = 0";
        StmtDest.executeUpdate(Query);
        ConDest.commit();
      }
      // A failing ALTER TABLE propagates and ends the whole run, unlike a failing index.
      Query = "alter table "+TableName;
      Query += "\r\n add constraint "+FK_NAME;
      Query += "\r\n foreign key ("+Ключ.get("FKCOLUMN_NAME")+")";
      Query += "\r\n references "+Ключ.get("PKTABLE_NAME")+"("+Ключ.get("PKCOLUMN_NAME")+")";
      StmtDest.executeUpdate(Query);
      System.out.print("Ok");
    }
  }
  catch(Exception ex) { throw ex;} finally { if(ForeignKeysInformation != null) ForeignKeysInformation.close();  }
  }

  /**
   * Recreates the source table's indexes in MySQL, grouping getIndexInfo rows by index name and
   * joining their column names in row order.
   */
  private static void MySQL_Indexes(String TableName) throws Exception
  {
    ResultSet indexInformation = null;
    try
    {
       // unique=false asks for all indexes, not only unique ones; approximate=true allows cached
       // statistics.
       indexInformation = DBmetaData.getIndexInfo(null, null, TableName,false,true);

       java.util.Hashtable<String , java.util.Hashtable <String , String> > Ключи
       = new  java.util.Hashtable<String , java.util.Hashtable <String , String> >();
       int i = 0;
       while(indexInformation.next())
       {
        i++;
        String INDEX_NAME=indexInformation.getString("INDEX_NAME");
        // Rows without an index name, such as table statistics rows, are skipped.
        if(INDEX_NAME == null) continue;

        java.util.Hashtable <String , String> Ключ = Ключи.get(INDEX_NAME);
        if(Ключ == null)
        {
          Ключ = new java.util.Hashtable <String , String>();
          Ключи.put(INDEX_NAME,Ключ);
        }
        Ключ.put("INDEX_NAME",INDEX_NAME);
        String Str =Ключ.get("COLUMN_NAME");
        if(Str != null) Str+=", ";
        else Str="";
        Str+=indexInformation.getString("COLUMN_NAME");
        Ключ.put("COLUMN_NAME",Str);
        // Uniqueness is taken from the last row of each index; all rows of one index carry the
        // same value.
        Ключ.put("NON_UNIQUE",""+indexInformation.getBoolean("NON_UNIQUE"));
       }

       String Query = "";
       i = 0;
       java.util.Enumeration<String> enumeration = Ключи.keys();
    while(enumeration.hasMoreElements())
    {
      Object key = enumeration.nextElement();
       java.util.Hashtable <String , String> Ключ = Ключи.get(key);

      i++;
      // Source index names are not reused: indexes are numbered per table in enumeration order, so
      // the third one on orders becomes i_3_orders.
      String INDEX_NAME= "i_"+i+"_"+TableName;
      Query = "CREATE ";
      String Str = Ключ.get("NON_UNIQUE");
      // NON_UNIQUE was stored as the text of a boolean, so "false" marks a unique index.
      if(Str.compareTo("false")==0) Query += "UNIQUE ";
      Query += " INDEX "+INDEX_NAME+" ON "+TableName+" ("+Ключ.get("COLUMN_NAME")+")";
      System.out.print("\r\nCreate Index: "+TableName+"...");
      // A failing index is reported and skipped, and the remaining indexes are still created.
      try {
            StmtDest.executeUpdate(Query);
           }
           catch(Exception ex)
          {
            System.out.print("\r\nFAIL INDEX ON"+TableName+" ("+Query+")");
          }
    }

  }
  catch(Exception ex) { throw ex;} finally { if(indexInformation != null) indexInformation.close();  }
  }
}
