/*
 * Starts the server once for the class and checks login, logoff and file download over HTTP. The
 * login test logs in as admin and checks the session id's shape and its entry in SUsers. It then
 * tries a wrong password, logs off and checks the entry is gone. The file test writes into the
 * server's files folder and fetches the file by URL.
 */
package App;

import static org.junit.Assert.*;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

// S1-S4: the start, login/logoff, getFile
public class ServerStartTest {

    @BeforeClass
    public static void start() throws Exception {
        UfrServer.start();
    }

    @Test
    public void loginWrongPasswordLogoff() throws Exception {
        HashMap r = UfrServer.reply(UfrServer.cmd("Cmd", "Login", "UserName", "admin", "Password", "admin", "SysVersion", "952", "SubVersion", "0"));
        assertEquals("Ok", r.get("ResultCode"));
        assertEquals("0", r.get("NeedUpdate"));
        String sid = (String) r.get("SessionID");
        assertTrue(sid, sid.matches("[1-9][0-9]{18}")); // a number of 19 digits: not one of 9000 to guess or to collide
        assertEquals("admin", SUsers.get(sid).loginName);

        // This password differs from the right one only in letter case and must be refused.
        String err = UfrServer.cmd("Cmd", "Login", "UserName", "admin", "Password", "Admin", "SysVersion", "952", "SubVersion", "0");
        assertTrue(err, err.startsWith("ResultCode = Err | ErrText = Забыли пароль?"));

        assertEquals("ResultCode = Ok", UfrServer.cmd("Cmd", "LoginOff", "SessionID", sid));
        assertNull(SUsers.get(sid));
    }

    @Test
    public void getFileServesOnlyTheFilesFolder() throws Exception {
        Files.write(UfrServer.DIR.toPath().resolve("files/отчет.txt"), "строка".getBytes(StandardCharsets.UTF_8));
        String base = "http://127.0.0.1:" + UfrServer.PORT + "/getFile?filename=";
        // The file name is sent percent-encoded, and the body must come back as the UTF-8 bytes
        // written above.
        assertEquals("строка", new String(new URL(base + "%D0%BE%D1%82%D1%87%D0%B5%D1%82.txt").openStream().readAllBytes(), StandardCharsets.UTF_8));
        try {
            // A name that climbs out of the files folder must end in an IOException; reading any
            // bytes fails the test.
            new URL(base + "../ufr.properties").openStream().readAllBytes();
            fail("a file outside the files folder was served");
        } catch (IOException refused) {
        }
    }
}
