/*
 * Checked exception, optionally carrying a message, that callers must catch or declare.
 */
package App;

public class UFRException extends Exception {
    
    /**
     * Leaves getMessage() returning null.
     */
    public UFRException(){
    }
    
    public UFRException(String msg){
        super(msg);
    }
}
