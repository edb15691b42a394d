/*
 * Runs one Python script through a Jython interpreter, then reads the script's global `result` as
 * a Hashtable and prints each of its values. Unless exactly one argument is given, it prints the
 * usage text and runs nothing. Any exception during execution or retrieval prints its stack trace
 * and ends the process with status 1.
 */
package App;

import java.util.Enumeration;
import java.util.Hashtable;

import org.python.util.PythonInterpreter;

public class Jython {
    
    public static void main(String[] args) throws Exception{
        try {
            System.out.print("UFR Studio PYTHON Utility Version 9.62.0\r\n");
            if (args.length != 1) {
                System.out.print("\r\nUsage: Jython [File]");
                System.out.print("\r\n[File] : Execute file name");
                System.out.print("\r\nExample: Jython  \"X:\\UFR_TEST9\\update\\Jython\\test_java.py\"\r\n");
                return;
            } else {
                String FileName = args[0];
                System.out.print("executing "+FileName+"...");
                PythonInterpreter interp = new PythonInterpreter();
                interp.execfile(FileName);
                Class l_class = Class.forName("java.util.Hashtable");
                Hashtable Result = (Hashtable)interp.get("result",l_class);  
                System.out.print("\r\nRETURNED IN JAVA: ");
                // Only the values are printed, in the Hashtable's own key enumeration order, which
                // is not sorted.
                Enumeration enumeration = Result.keys();
                while(enumeration.hasMoreElements()){
                    Object key = enumeration.nextElement();
                    System.out.print("\r\n"+ Result.get(key));
                }                
            }
        }catch (Exception ex) {    
        ex.printStackTrace();    
        System.exit(1);
    }
    }
}
