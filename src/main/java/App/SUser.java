/*
 * Holds one login session: user id, names, client address, an update flag and a random session id
 * that SUsers uses as its map key.
 */
package App;

import java.security.SecureRandom;
import java.text.DateFormat;
import java.util.Date;

public class SUser {
    private static final SecureRandom RANDOM = new SecureRandom();

    private String sessionID;
    private int ID;

    public String fullName;
    public String loginName;
    public String ipAddress;
    public String LastRequest;

    public int NeedUpdate;

    public long LastTimeCalled = 0;

    public SUser(int _ID, String _loginName, String _fullName, String  _ipAddress, int НуженАпдейт) throws Exception {
      ID = _ID;
      fullName = _fullName;
      loginName = _loginName;
      ipAddress = _ipAddress;

      NeedUpdate = НуженАпдейт;

      // The id is 10^18 plus a random value below 8·10^18, so it always has 19 digits and is at
      // most 8999999999999999999.
      sessionID = ""+ (1000000000000000000L + RANDOM.nextLong(8000000000000000000L));
      LastRequest = DateFormat.getTimeInstance().format(new java.util.Date(System.currentTimeMillis()));
    }
    public String getId() { return ""+ID; };
    public String getSessionId() { return sessionID; };

    protected void loginOff() throws Exception {
    }


}
