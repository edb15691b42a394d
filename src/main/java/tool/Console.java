/*
 * Writes strings to standard error, re-encoded for a console code page picked by one shared static
 * mode, and writes longs unchanged to standard output. Call setOnCurrentVM or setOutType before
 * print to change the mode from its cp1251 default.
 */
package tool;

import java.io.PrintStream;

public class Console {
	public static int out_cp866_for_text = 1;
	public static int out_cp866 = 2;
	public static int out_cp1251 = 3;

	private static int outType = out_cp1251;


	public static void print(long L) {
		System.out.print(L);
	}
	public static void print(String str) {
		PrintStream printer = System.err;
		try
		{
			// Text mode maps each char separately through Convert.cp866.
			if( outType == out_cp866_for_text ){
				int lenStr = str.length();
				char[] OutChars = new char[lenStr];
				for(int i=0; i<lenStr; i++) {
					char q = str.charAt(i);
					OutChars[i] = Convert.cp866.u1251_u866(q);
				}
				printer.print(new String(OutChars));
			}else{
			   // Byte modes encode with the console.encoding property if it is set, else with the
			   // named code page, then decode with the platform default charset.
			   if( outType == out_cp866 )
			      printer.print(new String(str.getBytes(System.getProperty("console.encoding", "Cp866"))));
			   else if( outType == out_cp1251 )
			      printer.print(new String(str.getBytes(System.getProperty("console.encoding", "Cp1251"))));
			   else
			      printer.print(str);
			}
		}
		catch (Exception ex)
		{
			// An unsupported encoding falls back to the original string.
			printer.print(str);
		}
	};

	public static void setOnCurrentVM(){
		// A vendor that matches none of these keeps the current mode.
		if( System.getProperty("java.vendor").equals("IBM") )
            setOutType(out_cp1251);
		else if( System.getProperty("java.vendor").equals("Microsoft Corp.") )
            setOutType(out_cp866_for_text);
		else if( System.getProperty("java.vendor").equals("Sun Microsystems Inc.") )
			setOutType(out_cp866);
	};

	public static void setOutType(int in_outType) {
		outType = in_outType;
	};

}
