/*
 * Applies the View menu's refresh-speed choices: each speed command unchecks the previously active
 * item, makes the chosen one UFRLogicalCentral.JCheckboxActive and sets App_2.app.period to 1000,
 * 3000 or 6000 with not_refresh cleared. Pause only sets not_refresh and leaves period as it was.
 */
package Visual;

import App.App_2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class UFRMenuHandler implements ActionListener {


/**
 * Invoked when an action occurs.
 */
public void actionPerformed(ActionEvent e) {
    // The action command is the menu item's label, so renaming an item here or in the menu breaks
    // the match; Refresh matches no branch.
    String arg = e.getActionCommand();
     if (arg.equals("Высокая")) {
    	 UFRLogicalCentral.JCheckboxActive.setState(false);
    	 UFRLogicalCentral.JCheckboxActive = UFRLogicalCentral.JCheckboxHigh;
    	 App_2.app.period = 1000;
    	 App_2.app.not_refresh = false;
     }
     else if (arg.equals("Обычная")) {
    	 UFRLogicalCentral.JCheckboxActive.setState(false);
    	 UFRLogicalCentral.JCheckboxActive = UFRLogicalCentral.JCheckboxNormal;
    	 App_2.app.period = 3000;
    	 App_2.app.not_refresh = false;
     }
     else if (arg.equals("Низкая")) {
    	 UFRLogicalCentral.JCheckboxActive.setState(false);
    	 UFRLogicalCentral.JCheckboxActive = UFRLogicalCentral.JCheckboxLow;
    	 App_2.app.period = 6000;
    	 App_2.app.not_refresh = false;
     }
     else if (arg.equals("Приостановить")) {
    	 UFRLogicalCentral.JCheckboxActive.setState(false);
    	 UFRLogicalCentral.JCheckboxActive = UFRLogicalCentral.JCheckboxPause;
    	 App_2.app.not_refresh = true;
     }
    
}

}
