/*
 * Drives the server's Swing window from tests: two run against the shared server in this JVM and
 * one starts a second server in a child JVM. The first logs in, waits for its session to appear in
 * UserstableView, then feeds menu actions to a new UFRMenuHandler and checks App_2.app.period and
 * not_refresh after each one. The second starts Xvfb, points a child's DISPLAY at it and only
 * checks that the child answers an HTTP probe. The third calls refreshProcess over and over while
 * short threads in App_2.reportThGp end.
 */
package Visual;

import static org.junit.Assert.*;

import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import App.App_2;
import App.UfrServer;

// S2: the Пользователи tab lists a logged-in user; Вид -> Скорость обновления steers the refresh loop
public class WindowTest {

    @BeforeClass
    public static void start() throws Exception {
        UfrServer.start();
    }

    @Test
    public void usersTabAndRefreshSpeed() throws Exception {
        String sid = UfrServer.login();
        boolean listed = false;
        // Polls up to 40 times at 250 ms, about 10 s, checking column 2 of every row for the
        // session id; |= keeps the flag once it is set.
        for (int i = 0; i < 40 && !listed; i++) {
            Thread.sleep(250);
            for (int r = 0; r < UFRLogicalCentral.UserstableView.getRowCount(); r++)
                listed |= sid.equals(UFRLogicalCentral.UserstableView.getValueAt(r, 2));
        }
        assertTrue("user not listed", listed);

        UFRMenuHandler menu = new UFRMenuHandler();
        // The handler acts on the action command text; Высокая sets period to 1000.
        menu.actionPerformed(new ActionEvent(this, 0, "Высокая"));
        assertEquals(1000, App_2.app.period);
        // Приостановить sets not_refresh, and Обычная then sets period to 3000 and clears
        // not_refresh.
        menu.actionPerformed(new ActionEvent(this, 0, "Приостановить"));
        assertTrue(App_2.app.not_refresh);
        menu.actionPerformed(new ActionEvent(this, 0, "Обычная"));
        assertEquals(3000, App_2.app.period);
        assertFalse(App_2.app.not_refresh);
    }

    // S1: on a display without a tray host (an own Xvfb) the window still opens and a second server starts, on its own database
    @Test
    public void startWithoutTray() throws Exception {
        // With -displayfd 1, Xvfb picks a free display and prints its number on stdout, which is
        // read as the first line.
        Process x = new ProcessBuilder("Xvfb", "-displayfd", "1").start();
        String display = new BufferedReader(new InputStreamReader(x.getInputStream())).readLine();
        int port;
        // A free port from the OS, released before the child binds it.
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        UfrServer.loadSchema(UfrServer.NAME + "_notray");   // a database of its own: the start writes sysproperty
        File settings = new File(UfrServer.DIR, "notray.properties");
        // The settings file and the log go into the shared server's DIR, but the database and port
        // belong to the child alone.
        Files.writeString(settings.toPath(), "URL=" + UfrServer.DB + UfrServer.NAME + "_notray?useUnicode=true&characterEncoding=UTF-8\nUser=root\nPassword=\n"
                + "ListenPort=" + port + "\npath=" + UfrServer.DIR.getAbsolutePath() + "\nfileDir=files\nBackUp=No\n");
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "Visual.UFRLogicalCentral", settings.getPath()).redirectErrorStream(true).redirectOutput(new File(UfrServer.DIR, "notray.log"));
        // Only the child sees the Xvfb display; this JVM's DISPLAY is untouched.
        pb.environment().put("DISPLAY", ":" + display);
        Process p = pb.start();
        try {
            boolean up = false;
            // Up to 120 probes at 500 ms, ending early if the child exits.
            for (int i = 0; i < 120 && !up && p.isAlive(); i++) {
                Thread.sleep(500);
                try {
                    new URL("http://127.0.0.1:" + port + "/?Cmd=none").openStream().close();
                    up = true;
                } catch (Exception notYet) { }
            }
            assertTrue("the server did not start without a tray", up);
        } finally {
            // The child is killed and awaited before Xvfb is stopped.
            p.destroyForcibly().waitFor();
            x.destroy();
        }
    }

    // Процессы: the refresh while threads of the UFR group end (as report threads do)
    @Test
    public void processRefreshWhileThreadsEnd() throws Exception {
        // 2000 rounds, each starting an empty thread in reportThGp and refreshing at once, so
        // refreshProcess runs while threads of that group are ending; the test passes if nothing
        // throws.
        for (int i = 0; i < 2000; i++) {
            new Thread(App_2.reportThGp, () -> { }).start();
            UFRLogicalCentral.refreshProcess();
        }
    }
}
