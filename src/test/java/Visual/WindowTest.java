package Visual;

import static org.junit.Assert.*;

import java.awt.event.ActionEvent;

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
        for (int i = 0; i < 40 && !listed; i++) {
            Thread.sleep(250);
            for (int r = 0; r < UFRLogicalCentral.UserstableView.getRowCount(); r++)
                listed |= sid.equals(UFRLogicalCentral.UserstableView.getValueAt(r, 2));
        }
        assertTrue("user not listed", listed);

        UFRMenuHandler menu = new UFRMenuHandler();
        menu.actionPerformed(new ActionEvent(this, 0, "Высокая"));
        assertEquals(1000, App_2.app.period);
        menu.actionPerformed(new ActionEvent(this, 0, "Приостановить"));
        assertTrue(App_2.app.not_refresh);
        menu.actionPerformed(new ActionEvent(this, 0, "Обычная"));
        assertEquals(3000, App_2.app.period);
        assertFalse(App_2.app.not_refresh);
    }
}
