/*
 * Runs a fixed script path in a new Jython interpreter after binding the Python name DOC to a
 * one-entry Hashtable, then prints Ok.
 */
package App;

import java.util.Hashtable;

import org.python.util.PythonInterpreter;

public class JythonTest {
    public static void main(String[] args) throws Exception{
        PythonInterpreter interp = new PythonInterpreter();
        
        Hashtable hash = new Hashtable();
        hash.put("key1", "HELOW WORKBENCH");
        interp.set("DOC",hash);

        interp.execfile("X:\\UFR_TEST9\\update\\Jython\\test_java.py");
        System.out.println("Ok");
    }
}
