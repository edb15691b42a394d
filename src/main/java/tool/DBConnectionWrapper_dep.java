/*
 * Wraps one JDBC connection opened through a JDBC:ODBC URL with auto-commit off. Each wrapper that
 * connect opens successfully goes into a static list, so disconnect_all can close them together.
 * ServerType decides how transactions are begun and committed: HSQL uses Connection.commit, and
 * every other type sends begin or commit transaction statements. connect1 only builds a wrapper
 * with a type and no connection.
 */
package tool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class DBConnectionWrapper_dep {

	/**
	 * Set by connect; stays null for wrappers from connect1.
	 */
	public Connection con;
	public int ServerType;
	public String Owner, Catalog;

	/**
	 * Codes stored in ServerType; connect always sets ODBC.
	 */
	public static final int ASE = 1;
	public static final int ASA = 0;
	public static final int ODBC = 2;
	public static final int HSQL = 3;

	/**
	 * Shared by all instances and filled by connect; disconnect_all empties it.
	 */
	private static Vector connections = new Vector();

    public void begin_transaction(Statement stm) throws SQLException {
   	  // For HSQL, commit ends the current work so later statements start a new transaction.
   	  if (ServerType == HSQL)
   		con.commit();
   	  else
		  stm.execute("begin transaction");
	};
	public void close() throws Exception {
	  try{
		// A null connection is only reported, not treated as an error.
		if(con!=null){
			con.close();
		}
		else
			System.out.print("Connection allready closed..");
	  }catch(Exception ex){
		System.out.print("Dbcon.close:"+ex.getMessage());
		throw(ex);
	  }
	}
	public void commit() throws Exception{
		con.commit();
	};
	public void commit_transaction(Statement stm) throws SQLException {
   	  if (ServerType == HSQL)
   		con.commit();
   	  else
		  stm.execute("commit transaction");
	};
	public static DBConnectionWrapper_dep connect(String SQLServerName, String User, String Password, String JDBCDriverName) throws Exception {

		DBConnectionWrapper_dep dbcw = new DBConnectionWrapper_dep();
		String Driver = null;
		long StartTime = System.currentTimeMillis();
		dbcw.ServerType = ODBC;
		try {
			dbcw.Catalog = "";
			dbcw.Owner = "DBA";
			String url = "JDBC:ODBC:" + SQLServerName;
			String Vendor = System.getProperty("java.vendor");
			System.out.print("\r\nVendor : " + Vendor);
			Driver = JDBCDriverName;
			// A null driver name fails before any connection is opened, so the catch only
			// rethrows.
			if(Driver==null) throw new Exception("unknow vendor");
			System.out.print("\r\nLoad Driver : " + Driver);
			System.out.print("\r\n" + SQLServerName);
			Class.forName(Driver);
			dbcw.con = DriverManager.getConnection(url, User, Password);
			// With auto-commit off, work is saved only through commit or commit_transaction.
			dbcw.con.setAutoCommit(false);

			Statement stm = dbcw.con.createStatement();
            // This runs before the wrapper is registered; if it fails, the catch closes the
            // connection and nothing is added to connections.
            stm.executeUpdate("SET CHAINED OFF");
			stm.close();
			long EndTime = System.currentTimeMillis();
			System.out.print("\r\nTime сonnecting2: " + (EndTime - StartTime));
			connections.addElement(dbcw);
			return dbcw;

		} catch (Exception ex) {
			// Closes a connection that opened but failed to set up, then rethrows.
			if (dbcw.con != null) dbcw.con.close();
			throw (ex);
		}
	}

	public static DBConnectionWrapper_dep connect1(int SQLServerType, String SQLServerName, String User,
			String Password) throws Exception {

		DBConnectionWrapper_dep dbcw = new DBConnectionWrapper_dep();
		dbcw.ServerType = SQLServerType;
		try {
			// Returns without connecting: con stays null and the wrapper is not added to
			// connections.
			return dbcw;
		} catch (Exception ex) {
			throw (ex);
		}

	}

	public static void disconnect_all() {

		for (int i = 0; i < connections.size(); i++) {
			System.out.print("\r\n DBClose ...");
		    DBConnectionWrapper_dep dbcw = (DBConnectionWrapper_dep) connections
					.elementAt(i);
			try {
				// A failed close prints Fail and the loop goes on to the next wrapper.
				dbcw.close();
				System.out.print("Ok");
			} catch (Exception ex) {
				System.out.print("Fail");
			}
		}
		// The list is replaced after the pass, dropping wrappers whose close failed as well.
		connections = new Vector();
	}
}
