/*
 * Fills a database with randomly generated test data through ODBC, run from the command line in
 * one of two modes. In "Base" mode it first inserts houses into d_home, then inserts accounts into
 * b_accounts. Each account points to a random house from the ids collected in the first pass and
 * gets a tenant plus up to four more occupants, written to b_fio and b_residents. In "Kvit" mode
 * it creates paypackage rows and then tries one paypackageticket row per existing b_accounts row,
 * each tied to a random package. main opens the connection through connect_to_db, which turns
 * auto-commit off, so each generated record is wrapped in its own begin/commit on App_2.app and is
 * rolled back on failure.
 */
package App;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import tool.Date;

/**
 * Holds only static members, so the class is never instantiated; the only state kept between calls
 * is the three timing fields.
 */
public class Transformer {
    
    /**
     * Milliseconds spent inserting the tenant's b_fio row for the latest account; every
     * get_new_b_accounts call overwrites it, so build_data's progress line shows the most recent
     * account's values rather than a running mean.
     */
    static public long T_b_fio = 0;
    /**
     * Milliseconds for the latest b_accounts insert together with its id lookup.
     */
    static public long T_b_accounts = 0;
    /**
     * Milliseconds for inserting the tenant's own b_residents row; the extra occupants added
     * afterwards are not timed.
     */
    static public long T_residents = 0;
    
    // Импорт в таблицы d_home и b_accounts
    static private void build_data(Connection connection, int All_accounts, int All_homes) throws Exception {
        Statement Соединение = null;
        int i = 0;
        try{
            // One Statement serves every insert of both passes and is closed in the finally block;
            // the Connection itself stays open for main to close.
            Соединение = connection.createStatement();

            Vector Дома;

            // Collects the ids of committed houses as strings; a house whose transaction failed
            // never enters it, so accounts only reference committed houses.
            Дома = new Vector();
            
            System.out.print("\r\n Import in d_home table..");

            int x = 0;

            long StartTime;
            long EndTime;
            
            // Each house is its own transaction, so a failure rolls back just that house and the
            // loop moves on to the next index.
            for(i=0; i < All_homes; i++){
                try{
                    App_2.app.begin_transaction(Соединение);
                    long new_home = get_new_home(Соединение);
                    App_2.app.commit_transaction(Соединение);

                    // Добавляем в вектор домов
                    Дома.addElement("" + new_home);

                    // x counts passes since the last report; because it is reset to 0 and then
                    // incremented, reports appear at i = 100, 200, 300 and so on.
                    if( x == 100 ){
                        System.out.print("\r\n Inserted ... " + i + " records");
                        x = 0;
                    }

                    x++;
                }catch( Exception ex){
                    System.out.print("\r\n" + i + " Failed......");
                    ex.printStackTrace();
                    // The failure is printed and rolled back, and the pass does not stop.
                    App_2.app.rollback_transaction(Соединение);
                }
            }

            System.out.print("\r\n Inserted ... " + All_homes + " records. \r\nOk");
            System.out.print("\r\n Import in b_accounts table..");

            x = 0;

            // Account-pass timing covers one block of 100 accounts and restarts after each report.
            StartTime = System.currentTimeMillis();

            // Counts down from All_accounts, so All_accounts - i is the number of passes done. The
            // size check skips the pass entirely when no house was inserted, since the random pick
            // in get_new_b_accounts would otherwise have no element to read.
            for(i=All_accounts; i>0 && Дома.size() > 0; i--){
                try{
                    App_2.app.begin_transaction(Соединение);
                    // Writes the account, its tenant and its extra occupants, which then commit or
                    // roll back together.
                    get_new_b_accounts(Соединение, Дома);

                    App_2.app.commit_transaction(Соединение);
                    
                    if( x == 100 ){
                        EndTime = System.currentTimeMillis();
                        
                        System.out.print("\r\n" + i + ". Inserted ... " + (All_accounts - i) + " records, ( time :" + ((EndTime - StartTime)/1000) + " sec. (average: Tac = " + T_b_accounts + " ms, Tfio = " + T_b_fio + " ms, Tres = " + T_residents + " ms ))");

                        StartTime = System.currentTimeMillis();
                        
                        x = 0;
                    }

                    x++;       
                }catch( Exception ex){
                    System.out.print("\r\n" + i + " Failed......");
                    ex.printStackTrace();
                    App_2.app.rollback_transaction(Соединение);
                }
            }
            
            // When the loop runs to the end, i is 0 and the figure equals All_accounts; with an
            // empty house vector the loop never runs and it prints 0.
            System.out.print("Inserted ... " + (All_accounts-i) + " records. \r\nOk");
        }catch( Exception ex){
            ex.printStackTrace();
        }finally{
            try{
                if( Соединение != null ){
                    Соединение.close();
                }
            }catch( Exception ex ){
                ex.printStackTrace();
            }
        }
    }
    
    //----------------------------------------------------------------------------------------------------
    
    
    // Импорт в таблицы paypackage и paypackageticket
    static private void build_paypackage(Connection connection, Date DB, int AllPackage) throws Exception {
        Statement Соединение = null;
        Statement СоединениеA = null;
        ResultSet Результат;
        int i = 0;
        try{
            Соединение = connection.createStatement();

            // A second Statement keeps the b_accounts result set open while the first one runs the
            // inserts; under JDBC rules, executing on the query's own Statement would close its
            // ResultSet.
            СоединениеA = connection.createStatement();
            
            Vector Пачки;

            // Ids of committed packages, kept as strings and parsed back whenever a ticket picks
            // one.
            Пачки = new Vector();
            
            System.out.print("\r\n Import in d_package table..");

            int x = 0;

            long StartTime;
            long EndTime;
            
            // Uses the same per-record transactions and 100-step reporting as the house pass in
            // build_data.
            for(i=0; i < AllPackage; i++){
                try{
                    App_2.app.begin_transaction(Соединение);
                    int new_package = get_new_package(Соединение, DB);
                    App_2.app.commit_transaction(Соединение);

                    // Добавляем в вектор пачек
                    Пачки.addElement("" + new_package);

                    if( x == 100 ){
                        System.out.print("\r\n Inserted ... " + i + " records");
                        x = 0;
                    }

                    x++;
                }catch( Exception ex){
                    System.out.print("\r\n" + i + " Failed......");
                    ex.printStackTrace();
                    App_2.app.rollback_transaction(Соединение);
                }
            }

            System.out.print("\r\n Inserted ... " + AllPackage + " records. \r\nOk");
            System.out.print("\r\n Import in paypackageticket table..");

            x = 0;

            // Counts tickets that were actually committed, unlike x, which counts every account
            // row read.
            int AllRecords = 0;
            
            StartTime = System.currentTimeMillis();
            
            String num_account;
            int new_package;

            // Each existing account gets one ticket attempt. Because the size check comes first in
            // the loop condition, no row is read at all when no package was created.
            String Запрос = "SELECT id, num_account FROM b_accounts";

            Результат = СоединениеA.executeQuery(Запрос);            
            
            while( Пачки.size() > 0 && Результат.next() ){
                
                int ID = Результат.getInt("id");
                num_account = Результат.getString( "num_account" );
                // Picks a random index from 0 to size-1, then reads and parses the stored id; e.g.
                // with 3 packages, getRandomInt(0, 2) yields 0, 1 or 2.
                new_package = getRandomInt(0, Пачки.size()-1);                
                new_package = new Integer( Пачки.elementAt(new_package) + "" );
                
                try{
                    App_2.app.begin_transaction(Соединение);

                    // summa is a random whole amount from 1 to 250, number repeats the account's
                    // num_account, and dbid and sort_kv are fixed values.
                    Запрос = "INSERT INTO paypackageticket ( addr_b_accounts, datepayd, summa,  addr_paypackage, number, dbid, sort_kv ) VALUES ( " + 
                            ID + ", " + 
                            DB.toSQL() + ", " + 
                            getRandomInt(1, 250) + ", " + 
                            new_package + ", '" + 
                            num_account + "', '01', 1)";
                    
                    Соединение.executeUpdate(Запрос);
                    
                    App_2.app.commit_transaction(Соединение);

                    AllRecords++;
                }catch( Exception ex){
                    System.out.print("\r\n" + ID + " Failed......");
                    ex.printStackTrace();
                    App_2.app.rollback_transaction(Соединение);
                }
                
                // Reports once per 1000 account rows read, whether or not their insert succeeded,
                // and then restarts the timer.
                if( x == 1000 ){
                    EndTime = System.currentTimeMillis();
                    System.out.print("\r\n" + i + ". Inserted ... " + AllRecords + " records, time :(" + ((EndTime - StartTime)/1000) + ") sec.");
                    StartTime = System.currentTimeMillis();
                    x = 0;
                }                

                x++;                                    
            }
            
            System.out.print("Inserted ... " + AllRecords + " records. \r\nOk");
        }catch( Exception ex){
            ex.printStackTrace();
        }finally{
            // Closing both statements here also closes the open ResultSet, as JDBC ties a
            // ResultSet to its Statement.
            try{
                if( Соединение != null ){
                    Соединение.close();
                }
                if( СоединениеA != null ){
                    СоединениеA.close();
                }
                
            }catch( Exception ex ){
                ex.printStackTrace();
            }
        }
    }
    
    //----------------------------------------------------------------------------------------------------
    
    public static Connection connect_to_db( String DSN ) throws Exception {
        Connection connection = null;
        
        Statement Соединение = null;
        
        try{       
            String url = "JDBC:ODBC:" + DSN; // Подключение к ODBC
            String Driver = "sun.jdbc.odbc.JdbcOdbcDriver"; // Драйвер для подключения через ODBC
                
            System.out.print("\r\nUse Driver: " + Driver);
            System.out.print("\r\nDb url: " + url);
  
            // Loads the JDBC-ODBC bridge driver class so that DriverManager can resolve the
            // JDBC:ODBC url.
            Class.forName( Driver );
            // User and password come from the odbc.user and odbc.password system properties, with
            // built-in defaults used when those are unset.
            connection = DriverManager.getConnection(url, System.getProperty("odbc.user", "dba"), System.getProperty("odbc.password", "<db-password>")); // подключение
            // With auto-commit off, nothing is saved until the callers commit explicitly, which is
            // what lets build_data and build_paypackage roll back a single record.
            connection.setAutoCommit(false); 

            Соединение = connection.createStatement();
            
            // Sent once through a temporary Statement that the finally block closes; the returned
            // Connection stays open.
            Соединение.executeUpdate( "SET CHAINED OFF" );
             

            return connection;
        }catch( Exception ex){
            // On any failure the half-opened connection is closed and the error is rethrown with
            // the method name prefixed, so the caller receives either an open connection or an
            // exception.
            try{
                if( connection != null ){
                    connection.close();
                }
            }catch( Exception e ){
            }
            throw new Exception("connect_to_db ()...\r\n" + ex.getMessage());
        }finally{
            try{
                if( Соединение != null ){
                    Соединение.close();
                }
            }catch( Exception ex ){
                ex.printStackTrace();
            }
        }
    }
    
    //----------------------------------------------------------------------------------------------------
        
    
    // Добавление нового лицевого и его нанимателя
    static private int get_new_b_accounts( Statement Соединение, Vector Дома ) throws Exception {
        String Запрос;
        try{
            int ID;            
            Resident Наниматель;
            // Fixed date reused for date_modify, date_recalc and date_rec_reg.
            Date date_modify = new Date( 1, 1, 1900 );

            long StartTime = System.currentTimeMillis();
            
            // Вставка нанимателя
            Наниматель = get_new_b_fio( Соединение );
            
            // The timing fields are overwritten on every call and read by build_data's progress
            // line.
            T_b_fio = System.currentTimeMillis() - StartTime;

            StartTime = System.currentTimeMillis();

            // A value of 1 is kept by get_new_b_residents, which replaces any other value with a
            // random code from 2 to 21, so this marks the tenant.
            Наниматель.addr_d_relatives = 1;

            // Random index into the house-id vector; the stored string is then parsed back to a
            // house id. The caller only gets here while the vector is non-empty.
            int addr_home = getRandomInt(0, Дома.size() - 1);                

            addr_home = new Integer( Дома.elementAt(addr_home) + "" );
                        
            // Запись
            Запрос = "INSERT INTO b_accounts ( num_account, date_modify, addr_home, block_num, flat, addr_tenant, f, i, o, birthday, space, space_extend, subs_sdd, date_recalc, date_rec_reg, sum_charge, not_present, present, all_facility, juridical, second_home, peni, addr_reason, telefon ) VALUES ( '" 
                    + addr_home + "/" + Наниматель.addr_resident + "', " 
                    + date_modify.toSQL() + ", " 
                    + addr_home + ", 'кв.','" 
                    + getRandomInt(1, 150) + "', " 
                    + Наниматель.addr_resident + ", '" 
                    + Наниматель.f + "', '" 
                    + Наниматель.i + "', '" 
                    + Наниматель.o + "', " 
                    + Наниматель.birthday.toSQL() + ", "
                     + getRandomInt(20, 100) + "." + getRandomInt(1, 100) + ", "  + " 0, 0, "
                    + date_modify.toSQL() + ", "
                    + date_modify.toSQL() + ", 0, 0,0,0,0,0,0,40, '')";
                    
            // num_account joins the house and tenant ids, e.g. house 17 and b_fio id 305 give
            // '17/305'. flat is 1 to 150, and space is two random integers joined by a dot, e.g.
            // 57 and 8 give 57.8.
            Соединение.executeUpdate(Запрос);

            // The new account id links the resident rows below to this account and is returned to
            // the caller.
            ID = App_2.getLastID(Соединение);

            T_b_accounts = System.currentTimeMillis() - StartTime;
            
            StartTime = System.currentTimeMillis();

            // Вставка жильца
            get_new_b_residents(Соединение, Наниматель, ID);

            T_residents = System.currentTimeMillis() - StartTime;

            // Вставка остальных проживающих
            int count_residents = getRandomInt(0, 4);

            // Between zero and four extra occupants, each written to b_fio first and then linked
            // to the same account; an exception from any of them aborts the whole account.
            for( int i = 0; i < count_residents; i++ ){
                Resident Person = get_new_b_fio( Соединение );
                get_new_b_residents(Соединение, Person, ID);
            }

            return ID;   
        }catch( Exception ex){
            // Keeps the underlying message and adds which insert failed; build_data catches it and
            // rolls back the account's whole transaction.
            throw new Exception("\r\nВставка в b_accounts. (get_new_b_accounts) : " + ex.getMessage());
        }
    }
    
    /**
     * Inserts one random person into b_fio and returns a Resident holding the generated names, the
     * birthday and the new b_fio id in addr_resident, which the resident and account rows then
     * reference.
     */
    static private Resident get_new_b_fio( Statement Соединение ) throws Exception {
        try{        
            int ID;

            Resident Person = new Resident();

            // Names are lowercase strings of fixed lengths 10, 7 and 12.
            Person.f = getRandomString(10);
            Person.i = getRandomString(7);
            Person.o = getRandomString(12);
            Person.birthday = getRandomDate(1950, 1995);

            // Also stores a random 7-letter document number, sex 0 or 1, a fixed addr_distribute
            // of 9 and a random date_out.
            String Запрос = "INSERT INTO b_fio ( f, i, o, birthday, numdoc, sex, addr_distribute, date_out )  VALUES ( '" 
                    + Person.f + "', '" 
                    +  Person.i + "', '" 
                    +  Person.o + "', " 
                    +  Person.birthday.toSQL() + ", '" 
                    + getRandomString(7) + "', " 
                    + getRandomInt(0, 1) + ", 9,  "
                    + getRandomDate(1990, 2001).toSQL() + " )";
            
            Соединение.executeUpdate(Запрос);

            ID = App_2.getLastID(Соединение);

            Person.addr_resident = ID;

            return Person;            
        }catch( Exception ex){
            throw new Exception("\r\nВставка b_fio. (loadFromDb) : " + ex.getMessage());
        }        
    }

    //----------------------------------------------------------------------------------------------------
    
    // Вставка ячейки проживающего в БД
    static private Resident get_new_b_residents(Statement Соединение, Resident Person, int AccountID) throws Exception {
        try{        
            String Запрос;

            // Defaults applied to every occupant before the random overrides below; the Person
            // object is changed in place and also returned.
            Person.addr_category = 0;
            Person.doc_attributs = "";
            Person.in_family = 1;

            // Категории
            int intVal = getRandomInt(1, 8);
                
            // Only a draw of exactly 6 out of 1..8, about one occupant in eight, gets a category
            // from 0 to 50 and a 15-letter document attribute.
            if( intVal == 6 ){ 
                Person.addr_category = getRandomInt(0, 50);              
                Person.doc_attributs = getRandomString(15);                
            }   

            // A tenant arrives with 1 from get_new_b_accounts and keeps it; any other occupant
            // gets a random relation code from 2 to 21.
            if( Person.addr_d_relatives != 1 ){
                Person.addr_d_relatives = getRandomInt(2, 21);
            }
            
            // Механизм присвоения не проживающего жильца
            intVal = getRandomInt(1, 100);

            // Only a draw of exactly 50 out of 1..100 flags the occupant as not present.
            if( intVal == 50 ){
                Person.not_present = 1;
            }
            else{
                Person.not_present = 0;
            }

            // residents_begin, residents_end and lgota_end all receive Date.getMinDate().
            Запрос = "INSERT INTO b_residents ( addr_account, addr_resident, f, i, o, birthday, addr_category, addr_d_relatives, not_present, residents_begin, residents_end, doc_attributs, in_family, lgota_end ) VALUES ( " +
                    AccountID + ", " +
                    Person.addr_resident + ", '" +
                    Person.f + "', '" + 
                    Person.i + "', '" + 
                    Person.o + "', " + 
                    Person.birthday.toSQL() + ", " + 
                    Person.addr_category + ", " + 
                    Person.addr_d_relatives + ", " +
                    Person.not_present + ", " +

                    Date.getMinDate().toSQL() + ", " +
                    Date.getMinDate().toSQL() + ", '" +

                    Person.doc_attributs + "', " +
                    Person.in_family + ", " +
                    Date.getMinDate().toSQL() + 
                    ")";

                Соединение.executeUpdate(Запрос);

            return Person;   
        }catch( Exception ex){
            throw new Exception("\r\nВставка  в b_residents. (get_new_b_residents) : " + ex.getMessage());
        }
    }
    
    //----------------------------------------------------------------------------------------------------
    
    
    // Добавление нового дома
    static private long get_new_home(Statement Соединение) throws Exception {                
        String Запрос;
        ResultSet Результат;

        try{
            // Every generated house gets the same addr_tsj value.
            int addr_tsj = 38;
            String street = "";
            String settlement = "";

            // Random street id from 730 to 3630 inclusive; the query below fetches that street's
            // name and its settlement's name.
            String addr_d_street = "" + getRandomInt(730, 3630);

            Запрос = "SELECT d_street.name, d_settlement.name FROM d_street, d_settlement WHERE d_settlement.id = d_street.addr_d_settlement and  d_street.id = " + addr_d_street;

            Результат = Соединение.executeQuery(Запрос);

            // Название улицы и населённого пункта
            if( Результат.next() ){
                street = Результат.getString(1);
                settlement = Результат.getString(2);
            }

            // House number as text from 1 to 500. This line is reached whether or not the lookup
            // found a row; when it found none, street and settlement stay empty strings and the
            // house is still inserted with the chosen street id.
            String name = "" + getRandomInt(1, 500);

            // The two kvit columns receive fixed text values; region is empty, and del and
            // space_not_living are 0.
            Запрос = "INSERT INTO d_home ( name, addr_d_street, addr_d_properties, street, settlement, region, del, space_not_living, addr_tsj, d_home.kvit_fiz, d_home.kvit_urid ) VALUES ( '" + 
                    name + "', " + 
                    addr_d_street + " ,1, '" +
                    street + "', '" +
                    settlement + "', '', 0, 0, " +                            
                    addr_tsj + ", 'd_квитанция_об_оплате_физ_лица', 'd_квитанция_об_оплате_юрид_лица')";

            Соединение.executeUpdate(Запрос);

            // Returns the id of the new d_home row, which build_data stores for the account pass.
            return App_2.getLastID(Соединение);
        }catch( Exception ex){
            throw new Exception("\r\nВставка b_fio. (loadFromDb) : " + ex.getMessage());
        }
    }
    
    //----------------------------------------------------------------------------------------------------
     
    // Добавление пачки
    static private int get_new_package(Statement Соединение, Date DB) throws Exception {
        try{          
            // Uses a fixed paymode 44 and organization 22. num joins the date's text form, a slash
            // and a random number from 1 to 1000, so two packages on the same date can share a
            // num.
            String Запрос = "INSERT INTO paypackage ( addr_d_paymode, addr_d_organization, dateregistred,  num )  VALUES ( 44,22," + DB.toSQL() + ", '" + DB + "/" + getRandomInt(1, 1000) + "')";

            Соединение.executeUpdate(Запрос);

            return App_2.getLastID(Соединение);
        }catch( Exception ex){
            throw new Exception("\r\nВставка paypackage. (get_new_package) : " + ex.getMessage());
        }
    }
           
    //-----------------------------------------------------------------------------------------------         
    // Случайная дата
    static private Date getRandomDate(int minYear, int maxYear){
        Date ResultDate;
        // Pre-incrementing maxYear means only a minYear above the original maxYear counts as an
        // empty range, and that case returns the fixed date built from 1, 1, 1900.
        if( minYear >= ++maxYear ){
            return new Date(1, 1, 1900);
        }else{
            // The first argument is drawn from 1 to 28, so the value is a valid day in every
            // month, February included.
            ResultDate = new Date( getRandomInt(1, 28), getRandomInt(1, 12), getRandomInt( minYear, maxYear ) );            
        }       
        
        return ResultDate;
    }
    
    //-----------------------------------------------------------------------------------------------    
    // Случайное число
    static public int getRandomInt( int minInt, int maxInt ){
        double doubleVal;
        int ResultInt;
        // maxInt is incremented first to make the upper bound inclusive. If minInt exceeds the
        // original maxInt the result is 0; e.g. getRandomInt(0, -1) for an empty vector returns 0.
        if( minInt >= ++maxInt ){
            return 0;
        }else{
            doubleVal = Math.random();
            // Math.random() lies in [0, 1), so truncation yields minInt up to maxInt. For
            // getRandomInt(1, 8), maxInt becomes 9, the span is 8 and results run from 1 to 8.
            ResultInt = (int)(doubleVal * ( maxInt - minInt )) + minInt;            
        }       
        
        return ResultInt;
    }
    
    //-----------------------------------------------------------------------------------------------       
    // Случайная строка
    static public String getRandomString( int Len ){
        String ResultString = "";
        if( Len <= 0 ){
            return "";
        }else{
            for( int i = 0; i < Len; i++ ){
                // Codes 97 to 122 are the ASCII letters a to z, so the result holds only lowercase
                // letters.
                ResultString += ""+(char)getRandomInt(97, 122);
            }
        } 
        
        return ResultString;
    }
    
    //-----------------------------------------------------------------------------------------------    
    
    static public void main( String[] args ) throws Exception {
        Connection connection = null;
        try{
            System.out.print("UFR Studio Import Data Utility Version 9.52.0");
            
            // Exactly four arguments are required; with any other count the usage text is printed
            // and no connection is made.
            if( args.length != 4 ){
                System.out.print("\r\nUsage: Transformer [ODBC DSN] [Mode] [param 1] [param 2]");
                System.out.print("\r\n[Mode] : Base [All records in b_accounts] [All records in d_home]");
                System.out.print("\r\n[Mode] : Kvit [Date{dd.MM.yyyy}] [All_pakage]");
                
                return;
            }  
            
            // Modes are matched case-sensitively; a value other than Base or Kvit opens no
            // connection and the program just ends.
            String DSN = args[0];
            
            // Работа с базой
            if( args[1].equals("Base")){
                // A non-numeric count makes new Integer throw before any connection is opened, and
                // the catch below prints the error.
                int AllAccounts = new Integer( args[2] );
                int AllHomes = new Integer( args[3] );
                
                connection = connect_to_db( DSN );
                
                build_data(connection, AllAccounts, AllHomes);
            }
            
            // Работа с квитанциями
            if( args[1].equals("Kvit")){
                // In this mode the connection opens before the date and count are parsed, so a bad
                // argument fails after connecting and the finally block closes the connection.
                connection = connect_to_db( DSN );
                
                Date DB = new Date(args[2]);
                int AllPackage = new Integer( args[3] );
                
                // Загрузка пачек и квитанций
                build_paypackage(connection, DB, AllPackage);
            }     
                
        }catch( Exception ex){
            ex.printStackTrace();
        }finally{
            try{
                // The connection is closed once here for both modes, since build_data and
                // build_paypackage close only their own Statements.
                if( connection != null ){
                    connection.close();
                }
            }catch( Exception ex ){
                ex.printStackTrace();
            }
        
        }
    }
}
