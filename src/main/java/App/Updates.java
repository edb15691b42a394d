/*
 * Brings the application database up to the schema version the program needs by applying numbered
 * update files in ascending order. check_version stamps a checkpoint time, then reads the stored
 * version and start time from sysproperty. When the stored version is lower, it makes a backup
 * unless backups are switched off, then calls execute once per missing version. execute marks the
 * version as in progress, decompresses its update file and passes the XML to execute_update_file,
 * which runs message, reestr and query elements one by one. All of them share the static
 * Транзакция statement, which check_version opens and closes, so the update methods work only
 * while it is open.
 */
package App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Vector;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import nanoxml.XMLElement;

import tool.Arh;
import tool.Date;
import tool.Util;

public class Updates
 {   
    /**
     * Used when building update file paths in compress and execute.
     */
    public static String separator = File.separator ;

     /**
      * Created by check_version and closed in its finally block; execute and execute_update_file
      * run every update through this one statement.
      */
     private static Statement Транзакция;
     
     
        /**
         * Copies ufr.db into a Database subfolder named from Date.getToday(); any failure is
         * rethrown with a prefix in front of the original message.
         */
        private static void  backup_db1() throws Exception
     {
      try
       { // Создаем резервную копию БД
          File directory = new File(App_2.app.path+File.separator+"Database"+File.separator+Date.getToday());
          directory.mkdir();
          System.out.print("\r\nСоздание резервной копии БД .. ");
          Util.file_copy(App_2.app.path+File.separator+"Database"+File.separator+"ufr.db",directory.getAbsolutePath()+File.separator+"ufr.db");
          System.out.print(" Ok");
       }
        catch (Exception ex)
       {
         throw new Exception("Создание копии БД:"+ex.getMessage());
       }
     }
     
   /**
    * Returns at once when the stored version equals version, and throws when the stored value is
    * above 1000 or above version. For example, stored 340 and version 344 run execute for 341,
    * 342, 343 and 344. Every failure is rewrapped with the "Обновление БД" prefix.
    */
   public static void  check_version(int version) throws Exception
    {  // Проверяем версию БД и вызываем обновления если нужно

       int версияБазы=0;

       try
        { // Фиксированная точка БД

          // Kept in the static field so execute and execute_update_file reuse this statement.
          Транзакция = App_2.app.MainDBConnection.createStatement();
          try
           {
             // The checkpoint is written before the read below, so the time read back is the time
             // of this start.
             String Запрос =  "UPDATE sysproperty SET time_checkpoint = now()";
             App_2.app.begin_transaction(Транзакция);
             Транзакция.executeUpdate(Запрос);
             App_2.app.commit_transaction(Транзакция);
           }
          catch(Exception ex)
           {
             // Undoes only the checkpoint update; the cause is replaced by a fixed message.
             App_2.app.rollback_transaction(Транзакция);
             throw new Exception("Неудалось установить точку checkpoint");
           }

          String Запрос = "SELECT sysproperty.sysversion, sysproperty.time_checkpoint FROM sysproperty";
          // Only the first row is used; an empty sysproperty table stops the check.
          ResultSet РезультатЗапроса = Транзакция.executeQuery(Запрос);
          if(!РезультатЗапроса.next())
           { throw new Exception("Версия базы данных не определена.");
           }
          версияБазы = РезультатЗапроса.getInt(1);
          App_2.app.StartDate = РезультатЗапроса.getTimestamp(2);
          SimpleDateFormat formatter = new SimpleDateFormat ("dd.MM.yyyy HH:mm:ss" );
          // StrStartDate holds the start time as two-digit day and month, four-digit year and
          // 24-hour time.
          App_2.app.StrStartDate = formatter.format(App_2.app.StartDate);

          // Версия больше 1000 означает прерванное обновление
          if(версияБазы>1000)
           {
              // execute writes 1000 plus the version before applying a file and the plain number
              // only after success, so a value above 1000 means an update did not finish.
              throw new Exception(" завершено неудачно, восстановите резервную копию бд.");
           }

          if(version == версияБазы)
           {  // проверка  версии завершена
             return;
           }

          if(version < версияБазы)
           {
             // The database is newer than the program; the message names the stored version as the
             // one to install.
             throw new Exception("Текущая версия БД: "+версияБазы+", установите обновление для версии - "+версияБазы);
           }

           if(version > версияБазы)
            {
              /* Делаем резервную копию */
             if(!App_2.BackUp.equals("No"))
              {
                // Any BackUp value other than "No" makes a backup. For MySQL a nonzero exit code
                // from the batch aborts the update; other dialects use dbbackup_sql, which throws
                // on failure.
                if(App_2.app.SyntaxSQL.equals("MySQL"))
                {
                  if(dbbackupMysql()!=0) throw new Exception("Создание копии БД завершено с ошибкой, обновление не выполнено.");
                }
                else
                dbbackup_sql(Транзакция);
              }


             // A failure stops the loop, so later versions are not applied and the stored value
             // stays at 1000 plus the failed version.
             for(int i=версияБазы+1; i<=version; i++)
              {
                execute(i);
              }
            }
           {
             System.out.print("\r\nОбновление БД: Ok");
           }
        }
        catch(Exception ex)
         {
          throw new Exception("Обновление БД : "+ex.getMessage());
         }
       finally
        {
         try
          {
            // Also runs after the early return, so the equal-version path releases the statement
            // too.
            if(Транзакция != null) Транзакция.close();
          }
         catch(Exception e){}
        }
     }

    /**
     * Reads update/src/update.uNNN under path and writes a deflate-compressed copy as
     * update/update.NNN, the name execute opens. It uses compression level 2 and a buffer the size
     * of the file. Exceptions are printed, and the method returns true in every case.
     */
    private static boolean compress(String NumVer,String path)
      {
        try
         {
           FileInputStream FIS = new FileInputStream(path+"update"+separator+"src"+separator+"update.u"+NumVer);

           // available() is taken as the file size, and the whole file is read with a single read
           // call.
           int SizeFile =  FIS.available();
           byte[] buffer = new byte[SizeFile];
           FIS.read(buffer);
           FIS.close();

           long StartTime = System.currentTimeMillis();
           Deflater DF = new Deflater(2);

           FileOutputStream FOS = new FileOutputStream(path+"update"+separator+"update."+NumVer);
           DeflaterOutputStream dos = new DeflaterOutputStream(FOS, DF, SizeFile);

           dos.write(buffer, 0, SizeFile);

           dos.finish();
           dos.close();
           FOS.close();

           long StopTime = System.currentTimeMillis();
           System.out.print("\r\ncompress and write time: "+(StopTime-StartTime)+" ms");
         }
        catch(Exception ex)
         {
           ex.printStackTrace();
         }
        return true;
      }

    private static  int  dbbackup_sql(Statement Транзакция) throws Exception
    {
        try
         {
           Date tmpDate = Date.getToday();
           String tmpStr = DateFormat.getTimeInstance().format(new java.util.Date(System.currentTimeMillis()));
           // Colons are not allowed in Windows folder names, so the time part uses hyphens.
           tmpStr = tmpStr.replace ( ':' , '-' );

           // The folder name is the date from toNormal, a hyphen, then the local time with
           // hyphens.
           String DBCopyDir = App_2.app.path+File.separator+"Database"+File.separator+tmpDate.toNormal()+"-"+tmpStr;
           // The target path is embedded in single quotes inside the SQL text.
           String Запрос = "BACKUP DATABASE DIRECTORY '"+DBCopyDir+"';";

           System.out.print("\r\nСоздание резервной копии БД:\r\n("+DBCopyDir+")");

           Транзакция.execute(Запрос);

           System.out.print("\r\nOk");
           return 0;
         }
        catch (Exception ex)
         {
           throw new Exception("Ошибка при создании копии БД:"+ex.getMessage());
         }
     }

    /**
     * Runs dbbackup.exe from bin against ufr.db into a new folder named like the one in
     * dbbackup_sql, waits for it and returns its exit code.
     */
    private static final int dbbackup_old() throws Exception
     {
          try
           {
             Date tmpDate = Date.getToday();
             String tmpStr = DateFormat.getTimeInstance().format(new java.util.Date(System.currentTimeMillis()));
             tmpStr = tmpStr.replace ( ':' , '-' );

             File directory = new File(App_2.app.path+File.separator+"Database"+File.separator+tmpDate.toNormal()+"-"+tmpStr);
             directory.mkdir();

             Runtime r = Runtime.getRuntime();
             Process p = null;
             tmpStr = "\""+App_2.app.path+File.separator+"bin"+File.separator+"dbbackup.exe\""+
                               " -d -t -c \"dbf="+App_2.app.path+File.separator+"Database"+File.separator+"ufr.db;dbn=ufr;uid=dba;pwd=DB_PASSWORD\""+
                               " "+directory.getAbsolutePath();

             System.out.print("\r\nСоздание резервной копии БД: "+directory.getAbsolutePath());
             p = r.exec(tmpStr);
             p.waitFor();

             System.out.print("\r\nOk ["+p.exitValue()+"]");
             return p.exitValue();
           }
          catch (Exception ex)
           {
             throw new Exception("Создание копии БД:"+ex.getMessage());
           }
     }

    /**
     * Runs mydbbackup.bat from bin through cmd.exe, waits for it to end and returns its exit code;
     * check_version treats anything but 0 as failure.
     */
    public static final int dbbackupMysql() throws Exception
     {
          try
           {
             System.out.print("\r\nСоздание резервной копии БД (MySQL).. ");

             Runtime r = Runtime.getRuntime();
             Process p = null;
             String strfile = "cmd.exe /c "+App_2.app.path+File.separator+"bin"+File.separator +"mydbbackup.bat";
             p = r.exec(strfile);
             p.waitFor();
             System.out.print("\r\nOk ["+p.exitValue()+"]");

             return p.exitValue();

           }
          catch (Exception ex)
           {
             throw new Exception("Создание копии БД:"+ex.getMessage());
           }
     }



    private static void execute(int version) throws Exception
     {  // Применяет файл обновления указанной версии
        try
         {
          System.out.print("\r\nОбновление версии  -  "+version);
          // Version 1 gets no in-progress marker.
          if(version > 1)
           {
             App_2.app.begin_transaction(Транзакция);
             // For example, while 342 is applied the stored value is 1342. If it stays there,
             // check_version refuses to run on the next start.
             String Запрос =  "UPDATE sysproperty SET sysversion = "+(1000+version);
             Транзакция.executeUpdate(Запрос);
             App_2.app.commit_transaction(Транзакция);
          }

          String ver_a = ""+version;
          // Left-pads to three digits: 7 becomes "007" and 42 becomes "042"; this holds for one-
          // to three-digit versions.
          ver_a = "000".substring(ver_a.length())+ver_a;

          String FileName = App_2.app.path+separator+"update"+separator+"update."+ver_a;

           // The decompressed text is passed on as the XML of the update.
           String src = Arh.decompress_File(FileName);

           execute_update_file(src);

           App_2.app.begin_transaction(Транзакция);
           // Written only after every instruction in the file succeeded, which clears the
           // in-progress marker.
           String Запрос =  "UPDATE sysproperty SET sysversion = "+(version);
           Транзакция.executeUpdate(Запрос);
           App_2.app.commit_transaction(Транзакция);

         }
        catch(Exception ex)
         {
           // Puts the version number in the message so the outer error names the update that
           // failed.
           throw new Exception("\r\nверсия : "+version+" : "+ex.getMessage());
         }
     }
    private static void  execute_update_file(String BuffStr) throws Exception
     {  // Выполняет инструкции из XML файла обновления
        String Block = null;
        try
         { XMLElement RootElement = new XMLElement();
           RootElement.parseString(BuffStr,0);

           if(!RootElement.getTagName().equals("update"))
            {
              throw new UFRException("Не найден элемент : update.");
            }

           Vector ChildElements = RootElement.getChildren();

           for(int i=0; i<ChildElements.size(); i++)
            {
              // Reset for each element so one element's text is not carried into the next
              // element's error message.
              Block = null;
              XMLElement ChildElement = (XMLElement)ChildElements.elementAt(i);
              String Message_info = "\r\n"+i+" обновление ";

              String ElementName = ChildElement.getTagName();

              if(ElementName.equals("message"))
               {
                 Block = ChildElement.getContents();
                 Message_info = Message_info+Block;
               }
              if(ElementName.equals("reestr"))
               { // Разбираем узел для импорта реестра
                 // Only the exact value "Yes" turns a failure into a printed skip; a missing or
                 // different value aborts the file.
                 String IgnoreError = ChildElement.getProperty("IGNOREERROR");
                 try
                  {
                    Message_info = Message_info+"import reestr data...";
                    // Only the first child of reestr is imported, after Reestr.загрузить reloads
                    // from the main connection for each reestr element.
                    XMLElement nodeElement = (XMLElement)ChildElement.getChildren().elementAt(0);

                    Reestr.загрузить(App_2.app.MainDBConnection);
                    Reestr.импортУзла(nodeElement,Транзакция);

                  } // end try
                 catch(Exception ex)
                  {
                    if(IgnoreError == null || !IgnoreError.equals("Yes"))
                     {
                       throw new UFRException("Инструкция: "+Block+"\r\n Проблема: "+ex.getMessage());
                     }
                    else
                       System.out.print(" Skip error - "+ex.getMessage());
                  } // end catch

               }
              if(ElementName.equals("query"))
               {  // Ищем корректный запрос
                 Block = null;
                 String IgnoreError = ChildElement.getProperty("IGNOREERROR");

                 // A query without children uses its own text as SQL. Otherwise the child whose
                 // tag equals SyntaxSQL, such as a MySQL element, is used, and the last match wins
                 // when several match. If none matches, Block stays null and the query is skipped.
                 Vector Child_query = ChildElement.getChildren();
                 if(Child_query.size() == 0)
                  {
                    Block = ChildElement.getContents();
                  }
                 else
                  {
                    for (int k=0; k<Child_query.size(); k++)
                     {
                       XMLElement Another_Dialect = (XMLElement)Child_query.elementAt(k);
                       if(Another_Dialect.getTagName().equals(App_2.app.SyntaxSQL))
                        { Block = Another_Dialect.getContents();
                          Message_info = Message_info+ "для "+App_2.app.SyntaxSQL;
                        }
                     }
                  }

                 try
                  {
                    // An empty or whitespace-only statement is skipped, so a query with no text
                    // for the current dialect still counts as done.
                    if(Block==null) Block = "";
                    Block = Block.trim();

                    if(Block.equals(""))
                     {
                       Message_info = Message_info+" skip "+App_2.app.SyntaxSQL;
                     }
                    else
                     {
                          // Each statement commits on its own, so statements that ran earlier in
                          // the same file stay committed if a later one fails.
                          App_2.app.begin_transaction(Транзакция);
                          Транзакция.executeUpdate(Block);
                          App_2.app.commit_transaction(Транзакция);
                     }
                  } // end try
                 catch(Exception ex)
                  {
                    if(IgnoreError == null || !IgnoreError.equals("Yes"))
                     {
                       // Rolls back only when the error is not ignored.
                       App_2.app.rollback_transaction(Транзакция);
                       throw new UFRException("Инструкция: "+Block+"\r\n Проблема: "+ex.getMessage());
                     }
                    else
                       System.out.print(" Skip error - "+ex.getMessage());
                  } // end catch

               } // end if query
              Message_info = Message_info+"...Ok";
              System.out.print(Message_info);
            } // end for

         }
        catch(Exception ex)
         {
           // Rethrows unchanged; execute adds the version prefix.
           throw ex;
         }
     }
    public static void main(String[] args) throws Exception
     {
       // Compresses update 344 from a fixed directory; the path must end with a separator because
       // compress appends "update" directly.
       compress("344","X:\\UFR_TEST9\\");
     }
 }
