/*
 * print(String) puts each string at the top of the console area, first resetting it to ".." once
 * it holds 1000 lines.
 */
package Visual;

import java.io.OutputStream;
import java.io.PrintStream;

public class Sys extends PrintStream {

	public Sys(OutputStream out) {
		super(out);
	     }

	public Sys(OutputStream out, boolean autoFlush) {
		super(out, autoFlush);
	     }

@Override
public void print(String s){
	if (UFRLogicalCentral.consoleTextArea.getLineCount() >= 1000) {
		 UFRLogicalCentral.consoleTextArea.setText("..\r\n");
		 };
	UFRLogicalCentral.consoleTextArea.insert(s, 0);
}
}
