/*
 * Keeps an in-memory copy of a settings registry stored in two database tables: reg_node rows form
 * a tree of named nodes, and reg_value rows hold typed string variables attached to a node.
 * загрузить rebuilds the whole tree recursively from the root and fills four static maps keyed by
 * a backslash-joined full path, so lookups by path or node id need no query. установить, импорт
 * and создатьУзел write to the database through the caller's Statement and then update the same
 * maps, while получитьСтроку and экспорт only read them. загрузить must run before any other call,
 * since these four maps stay null until then.
 */
package App;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import nanoxml.XMLElement;

/**
 * Класс, хранящий в памяти реестр настроек, загруженный из БД
 */
public class Reestr implements Dialog {

	/**
	 * Root NODE element; every NODE and VAR element built by загрузитьУзел hangs below it, so its
	 * text form is the whole registry.
	 */
	private static XMLElement XML;

	//* Имена узлов
	private static HashMap ИменаУзлов;	 // string - ID, FullIDPath
	/**
	 * Inverse of ИменаУзлов; загрузитьУзел reads it to turn a path back into the id that the child
	 * queries filter on.
	 */
	private static HashMap IDУзлов;		 // string - FullIDPath, ID
    //* Узлы
    private static HashMap Узлы; 		 // string - FullIDPath, XMLElement
	//* Переменные узла
	private static HashMap ПеременныеУзлов; // FullIDPath - HashMap (имя переменной, XMLElement)

	private static HashMap Таблица = new HashMap();
	private static HashMap Индекс = new HashMap();

    /**
     * Well-known paths join node names with a backslash under the root name, the same format
     * загрузитьУзел gives the "path" property, so these constants can be passed straight to
     * получитьСтроку or установить.
     */
    public static final String КОРЕНЬ = "UFR Квартплата";
    public static final String НАСТРОЙКИ_ПОЛЬЗОВАТЕЛЯ = КОРЕНЬ + "\\Настройки пользователя системы";

    public static final String НАСТРОЙКИ_ОРГАНИЗАЦИИ = НАСТРОЙКИ_ПОЛЬЗОВАТЕЛЯ + "\\Сведения об организации";
    public static final String КОНСТАНТЫ_СИСТЕМЫ = НАСТРОЙКИ_ПОЛЬЗОВАТЕЛЯ + "\\Константы системы";
    public static final String СЧЕТ_КВИТАНЦИЯ = НАСТРОЙКИ_ПОЛЬЗОВАТЕЛЯ + "\\Счет квитанция";

    public static final String НАСТРОЙКИ_СИСТЕМЫ = КОРЕНЬ + "\\Настройки системы";
    public static final String НАСТРОЙКИ_АДМИНИСТРАТОРА = КОРЕНЬ + "\\Настройки администратора";
    public static final String ГЛОБАЛЬНЫЕ_ПРЕРЕМЕННЫЕ = НАСТРОЙКИ_АДМИНИСТРАТОРА + "\\Глобальные преременные";

	/**
	 * Standalone entry that loads the registry once from a named connection and closes it again;
	 * any error is only printed.
	 */
	public static void main(String[] args) {
        Connection Соединение = null;
        try {
            Соединение = Transformer.connect_to_db("UFR9_local");
            загрузить(Соединение);
        } catch (Exception ex) {
            System.out.print(ex.getMessage());
        } finally {
            try { if (Соединение != null) Соединение.close(); }catch(Exception ex){}
        }
	} // main

    /**
     * Recreates the root element and all four maps, so a second call discards every earlier node,
     * including ones added by создатьУзел. The root is registered under the fixed id "500", which
     * is the parent_node value the first child query searches for.
     */
    public static void загрузить(Connection Соединение) throws Exception {

		XML = new XMLElement();

		ИменаУзлов = new HashMap();
		IDУзлов = new HashMap();
        Узлы = new HashMap();
		ПеременныеУзлов = new HashMap();

        XML.setTagName("NODE");
        XML.addProperty("nam", КОРЕНЬ);
        XML.addProperty("path", КОРЕНЬ);

		ИменаУзлов.put("500", КОРЕНЬ);
		IDУзлов.put(КОРЕНЬ, "500");
		Узлы.put(КОРЕНЬ, XML);

        // Fills the maps depth-first from the root; a database error propagates and leaves the
        // maps partly filled.
        загрузитьУзел(XML, Соединение);

	} // загрузить

    /**
     * Loads the variables and child nodes of one node whose "path" property is already registered
     * in IDУзлов; that id is inserted into both queries as text.
     */
    private static void загрузитьУзел(XMLElement xmlelement, Connection Соединение) throws Exception {

		String path = xmlelement.getProperty("path");
		String parent_node = (String) IDУзлов.get(path);

        Statement Транзакция = null;
		ResultSet Результат=null;

		try {

			Транзакция = Соединение.createStatement();
		    // Variables are read before child nodes, so each node's VAR children come before its
		    // NODE children in the XML.
		    String Запрос = "SELECT nam, val, tip  FROM reg_value WHERE reg_value.addr_reg_node =  " + parent_node;
		    Результат = Транзакция.executeQuery(Запрос);

			//* считаем переменные
			HashMap ПеременныеУзла = new HashMap(10);
			// The map is registered before any row is read, so a node with no variables still has
			// an empty map and получитьСтроку reports a missing variable rather than a missing
			// node.
			ПеременныеУзлов.put(path, ПеременныеУзла);

		    while ( Результат.next() ) {
                String nam = Результат.getString("nam");
        		String val = Результат.getString("val");
        	    String tip = Результат.getString("tip");

        		XMLElement ChildElement = new XMLElement();

                ChildElement.setTagName("VAR");
                ChildElement.addProperty("nam", nam);
                ChildElement.addProperty("tip", tip);
        		ChildElement.setContent(val);

        		xmlelement.addChild(ChildElement);

                // If the same nam occurs twice in one node, both VAR children stay in the XML but
                // only the last one is kept in the map.
                ПеременныеУзла.put(nam, ChildElement);
            };

			//* считаем узлы
			Запрос = "SELECT id, nam  FROM reg_node WHERE parent_node =  " + parent_node;
			// Executing a new query on the same Statement closes the variable result set first, as
			// JDBC requires.
			Результат = Транзакция.executeQuery(Запрос);

			while ( Результат.next() ) {
				String id = Результат.getString("id");
				String nam = Результат.getString("nam");

				XMLElement ChildElement = new XMLElement();

				ChildElement.setTagName("NODE");
				ChildElement.addProperty("nam", nam);
				// The child path is the parent path plus a backslash and the child name; a node
				// named "Константы системы" under НАСТРОЙКИ_ПОЛЬЗОВАТЕЛЯ gets exactly the path
				// КОНСТАНТЫ_СИСТЕМЫ.
				ChildElement.addProperty("path", path + "\\" + nam);

				xmlelement.addChild(ChildElement);

				ИменаУзлов.put(id, path + "\\" + nam);
				IDУзлов.put(path + "\\" + nam, id);
                Узлы.put(path + "\\" + nam, ChildElement);

                // The recursive call opens its own Statement on the same connection, so this
                // node's result set stays open while the whole subtree is loaded.
                загрузитьУзел(ChildElement, Соединение);

            };

        }  finally {
         	// Closing the Statement also closes its current result set; errors during closing are
         	// ignored.
         	try {if (Транзакция!=null) Транзакция.close();
                 if (Результат!=null) Результат.close();
            }catch(Exception ex){}
         }

     } // загрузитьУзел

     /**
      * Parses XML text whose root must be a NODE element and merges it into the registry; the
      * Statement supplies the connection and is handed to the transaction calls of App_2.app.
      */
     public static void импорт(String XMLText, Statement Транзакция) throws Exception {
         XMLElement xmlelement = new XMLElement();
         xmlelement.parseString(XMLText, 0);
         импортУзла(xmlelement, Транзакция);
     }

     /**
       * импортирует данные XML в реестр
       * если переменной не существует, то она создается
       * если узла не существует, то он также добавляется
      */
     public static void импортУзла(XMLElement newxmlelement, Statement Транзакция) throws Exception {

       	   // Each NODE element needs its full path in the "path" property. VAR children are
       	   // matched by name against the in-memory map for that path: an absent one is inserted,
       	   // and an existing one is passed to установить, which writes only when the content
       	   // differs.
       	   try {
                  if (!newxmlelement.getTagName().equals("NODE")) {
                      throw new UFRException("не найдено имя узла <NODE> неизвестный узел ["+newxmlelement.getTagName()+"]" );
                  }

                  String path = newxmlelement.getProperty("path");
                  XMLElement oldxmlelement = (XMLElement) Узлы.get(path);

                  //* если такого узла нет, то создаем его
                  if (oldxmlelement==null) {
                      // создатьУзел creates and registers every missing node along the path, each
                      // with an empty variable map, so the variable lookup below finds a map for
                      // this path.
                      oldxmlelement = создатьУзел(newxmlelement, Транзакция);
                  }

                  Vector ChildElements = newxmlelement.getChildren();

                  for (int i=0; i < ChildElements.size(); i++) {

                     XMLElement ChildElement = (XMLElement)ChildElements.elementAt(i);
                     String ElementName = ChildElement.getTagName();

                     if (ElementName.equals("VAR")) {
                        String valueName = ChildElement.getProperty("NAM");
                        String valuetip = ChildElement.getProperty("TIP");

                        //* если такое значение существует
                        HashMap ПеременныеУзла = (HashMap) ПеременныеУзлов.get(path);
                        XMLElement ValueElement = (XMLElement) ПеременныеУзла.get(valueName);
                        if (ValueElement==null) {
                           // The node id for the insert comes from the registry by path; it may
                           // have been registered by создатьУзел just above.
                           String addr_reg_node = (String) IDУзлов.get(oldxmlelement.getProperty("path"));

                           // Each inserted variable gets its own transaction and is committed
                           // before the next child is handled, so a failed insert is rolled back
                           // and ends the import while earlier rows stay committed.
                           App_2.app.begin_transaction(Транзакция);
                           String Запрос = "INSERT INTO reg_value "+
                                            " ( addr_reg_node, nam,  tip, sort, val ) "+
                                            " VALUES ( "+ addr_reg_node + ", ?, ?, 0, ?)";
                           PreparedStatement Команда = null;
                           try {
                               Команда = Транзакция.getConnection().prepareStatement(Запрос);
                               Команда.setString(1, String.valueOf(valueName));
                               Команда.setString(2, String.valueOf(valuetip));
                               // String.valueOf stores a null name, type or content as the text
                               // "null".
                               Команда.setString(3, String.valueOf(ChildElement.getContents()));
                               Команда.executeUpdate();
                           } catch (Exception ex) {
                               if (Транзакция!=null) App_2.app.rollback_transaction(Транзакция);
                               throw ex;
                           } finally {
                               if (Команда != null) Команда.close();
                           }
                           App_2.app.commit_transaction(Транзакция);

                           ValueElement = new XMLElement();

                           ValueElement.setTagName("VAR");
                           ValueElement.addProperty("nam", valueName);
                           ValueElement.setContent(ChildElement.getContents());

                           oldxmlelement.addChild(ChildElement);

                           ПеременныеУзла.put(valueName, ChildElement);
                        } else {

                           //* если значение изменилось
                           //*   изменяем его
                           установить(path, "", valueName, ChildElement.getContents(), ChildElement.getProperty("TIP"), Транзакция);

                        }
                     }

         //* и рекурсивно проходим по всем узлам
         if (ElementName.equals("NODE")) импортУзла(ChildElement, Транзакция);
      }
     } catch (UFRException ex) {
        // UFRException passes through unchanged; any other exception is rethrown as a plain
        // Exception whose message starts with the node path.
        throw ex;
     } catch (Exception ex) {
         String nodePath = "null";
         if (newxmlelement!=null) nodePath = newxmlelement.getProperty("path");
         throw new Exception("импортУзла ["+nodePath+"], "+ex.getMessage());
     }
  } // импортУзел


/**
 * Reloads the whole registry over a fresh connection from App_2.app. A failure is only printed,
 * and because загрузить clears the maps first, the registry can be left partly loaded.
 */
public static void перегрузить()
{
  Connection Соединение = null;

  try {
    Соединение = App_2.app.connect_to_DB();
    загрузить(Соединение);
    System.out.print("\r\nПерезагрузка реестра..Ok.");

  } catch (Exception ex) {
    System.out.print(ex.getMessage());
  }
  finally{
    try { if (Соединение != null) Соединение.close(); }catch(Exception ex){}
  }

}


  /**
   * Returns a variable's text by path or, when path is empty, by node id. For example, ("", "500",
   * name) resolves to the root path. path itself must not be null.
   */
  public static String получитьСтроку(String path, String addr_reg_node, String valueName) throws Exception {

	   if (path.equals("")) path = (String) ИменаУзлов.get(addr_reg_node);
       if (path==null) {
          throw new UFRException("не найдено имя узла ["+ addr_reg_node + "]");
	   }

	   HashMap ПеременныеУзла = (HashMap) ПеременныеУзлов.get(path);
	   if (ПеременныеУзла==null) {
		  throw new UFRException("узел ["+ path +"]не найден");
	   }

	   XMLElement xmlelement = (XMLElement) ПеременныеУзла.get(valueName);
	   if (xmlelement==null) {
		  throw new UFRException("переменная " + valueName +"в узле  ["+ path +"]не найдена.");
	   }

	   return xmlelement.getContents();

  } // получитьСтроку

  /**
    * Создает узел и его дочерние, если их не существует
    */
  private static XMLElement создатьУзел(XMLElement newxmlelement, Statement Транзакция) throws Exception {

                   // Ends as the deepest node on the path, whether it existed or was created; it
                   // stays null only when the path holds a single name.
                   XMLElement currentElement = null;

            	   try {

         	           String path = newxmlelement.getProperty("path");

         	   		   XMLElement parentElement; // искать надо всегда среди корневых узлов
                   	   // The path is split on backslashes and each name trimmed; the first name
                   	   // must already be in Узлы. For "A\\B\\C" the loop checks "A", then "A\\B",
                   	   // then "A\\B\\C", creating each missing level.
                   	   StringTokenizer T = new StringTokenizer(path, "\\");

                   	   try {

                         String NodeName;
          				 NodeName = T.nextToken().trim();
          				 path = NodeName;

          				 parentElement = (XMLElement) Узлы.get(NodeName);
          			 	 if (parentElement==null) {
                			throw new UFRException("Корневой узел ["+ NodeName + "]не найден");
          			 	 }

                   	     // цикл завершается исключением NoSuchElementException, когда токены кончаются
                   	     while (true) {

                    	      NodeName = T.nextToken().trim();

                   	          path = path+"\\"+NodeName;

		                      currentElement = (XMLElement) Узлы.get(path);
		                      if (currentElement==null) {

		                         //* добавляем его в Reestr
   		                         String parent_node_id = (String) IDУзлов.get(parentElement.getProperty("PATH"));

		                         // Each missing level is inserted in its own committed
		                         // transaction. The new id is read with App_2.getLastID on the
		                         // same Statement before the commit.
		                         App_2.app.begin_transaction(Транзакция);
		                         String Запрос = "INSERT INTO reg_node "+
		                   		                 "( nam, parent_node ) "+
		                   			             " VALUES ( ?, "+ parent_node_id + ")";
		                         PreparedStatement Команда = Транзакция.getConnection().prepareStatement(Запрос);
		                         try {
		                             Команда.setString(1, NodeName);
		                             Команда.executeUpdate();
		                         } finally {
		                             Команда.close();
		                         }
		                   	     String node_id = ""+App_2.getLastID(Транзакция);

                   		         App_2.app.commit_transaction(Транзакция);

                   		   		    //* создаем локальную версию узла и добавляем его
                			        currentElement = new XMLElement();
                                    currentElement.setTagName("NODE");
                				    currentElement.addProperty("nam", NodeName);
                				    currentElement.addProperty("path", path);

                				    parentElement.addChild(currentElement);

				                    //* регистрируем узел в реестре
 		                            ИменаУзлов.put(node_id, path);
 					                IDУзлов.put(path, node_id);
                                    Узлы.put(path, currentElement);

                                    //* регистрируем переменные нового узла в пустом списке переменных
                                    ПеременныеУзлов.put(path, new HashMap(10));
		                      } // if currentElement==null
							  // The element of this level becomes the parent of the next one.
							  parentElement = currentElement;
              		         } // while
				         } catch (NoSuchElementException ex) {
                   	   	 }
					   return currentElement;

            	   } catch (Exception ex) {
            		   // Any failure is rolled back and rethrown. Levels committed before it stay
            		   // in both the database and the maps.
            		   if (Транзакция!=null) App_2.app.rollback_transaction(Транзакция);
            		   throw ex;
                   }
  } // создатьУзел


  /**
    * Устанавливает значение переменной узла и сохраняет его в БД,
    * если значение изменилось
  	*/
  public static void установить(String path, String addr_reg_node, String ValueName, String Value, String valuetype, Statement Транзакция) throws Exception {

        try {

		// A null value is treated as an empty string, so setting null on an empty variable writes
		// nothing.
		if (Value==null) Value = "";

		// An empty path selects the node by id; otherwise the id is recomputed from the path,
		// overriding the passed addr_reg_node.
		if (path.equals("")) {
	         path = (String) ИменаУзлов.get(addr_reg_node);
		} else {
	         addr_reg_node = (String) IDУзлов.get(path);
		}

    	if (path==null) {
	        throw new UFRException("не найдено имя узла ["+ addr_reg_node + "]");
		}

	    HashMap ПеременныеУзла = (HashMap) ПеременныеУзлов.get(path);
	    if (ПеременныеУзла==null) {
		    throw new UFRException("узел ["+ path +"]не найден");
	    }

		XMLElement xmlelement = (XMLElement) ПеременныеУзла.get(ValueName);
		if (xmlelement==null) {
	        throw new UFRException("переменная " + ValueName +"в узле  ["+ path +"]не найдена.");
		}

        // When the content is unchanged, nothing is written and no transaction starts, so a
        // changed type alone is not saved.
        if (Value.equals(xmlelement.getContents())) return;

		App_2.app.begin_transaction(Транзакция);
        String Запрос = "UPDATE reg_value SET val = ?, "+
 				                             "tip = ?"+
                                           " WHERE reg_value.addr_reg_node = " + addr_reg_node +
                                           " and  reg_value.nam = ?";

		PreparedStatement Команда = Транзакция.getConnection().prepareStatement(Запрос);
		try {
			Команда.setString(1, Value);
			// A null type is stored as the text "null".
			Команда.setString(2, String.valueOf(valuetype));
			Команда.setString(3, String.valueOf(ValueName));
			Команда.executeUpdate();
		} finally {
			Команда.close();
		}
		// The in-memory content changes only after the commit, so a failed update leaves the old
		// value in the map.
		App_2.app.commit_transaction(Транзакция);
		xmlelement.setContent(Value);

	} catch (UFRException ex) {
		// Lookup failures are thrown before any transaction has begun, so they need no rollback.
		throw ex;
    } catch (Exception ex) {
	    // Other failures are rolled back and rethrown with the path and variable name added to the
	    // message.
	    if (Транзакция!=null) App_2.app.rollback_transaction(Транзакция);
	    throw new Exception( "установить ["+path + ",  "+ValueName+ "], " + ex.getMessage());
	}

  } // установить


 	/**
      * Возвращает узел реестра в виде XML
 	  * @args[addr_reg_node]
 	  * @args[path]
   	 */
  	public static String экспорт(String addr_reg_node, String path) throws Exception {

	  // Returns the text form of the node's XML element, including every VAR and NODE below it.
	  // The node is found by path or, when path is empty, by node id.
	  String Result = "";

      if (path.equals("")) path = (String) ИменаУзлов.get(addr_reg_node);

   	  if (path==null) {
          throw new UFRException("не найдено имя узла ["+ addr_reg_node + "]");
	  }

    	  // Concatenating a missing element gives the text "null", so the map is checked again and
    	  // a missing node is thrown instead of returned.
    	  Result = ""+ Узлы.get(path);
          if (Узлы.get(path)==null) {
      	      throw new UFRException("узел ["+ path +"]не найден");
   	      }
	return Result;

  } // экспорт

} // class
