/*
 * Builds the server's monitoring window and keeps its widgets in static fields so that
 * UFRMenuHandler, Sys and the refresh methods can reach them. createUfrWindow has to run before
 * anything else here: it creates the table adapters, the status label and the console area, then
 * redirects System.out and System.err into that console. refreshProcess and refreshUser rebuild
 * whole tables from the live thread group and the user map, and each call replaces all rows. When
 * the tray is supported, minimizing hides the frame behind a tray icon, and the icon or its Open
 * item brings the frame back.
 */
package Visual;

import App.App_2;
import App.SUser;
import App.SUsers;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;

public class UFRLogicalCentral {

public static JFrame frame;
/**
 * Set in createUfrWindow before System.out and System.err are pointed at Sys, which inserts every
 * printed string into it.
 */
static JTextArea consoleTextArea;
static UFRTableAdapter UsersTableAdapter;
static JTable UserstableView;
static JScrollPane UsersTableAggregate;
/**
 * Filled by createTableProcess and read by refreshProcess, which skips the table update while it
 * is still null.
 */
static UFRTableAdapter ProcessTableAdapter;
static JScrollPane ProcessTableAggregate;
static JLabel label_status;
static JCheckBoxMenuItem JCheckboxHigh;
static JCheckBoxMenuItem JCheckboxNormal;
static JCheckBoxMenuItem JCheckboxLow;
static JCheckBoxMenuItem JCheckboxPause;
/**
 * Whichever speed item is currently checked; UFRMenuHandler unchecks it before pointing it at the
 * newly chosen item.
 */
static JCheckBoxMenuItem JCheckboxActive;
static MemoryMonitor MMonitor;

/**
 * Null when the platform has no system tray; the tray methods below are only wired to events
 * inside the isSupported block of createUfrWindow.
 */
private static SystemTray systemTray = SystemTray.isSupported() ? SystemTray.getSystemTray() : null;
private static TrayIcon trayIcon;



/**
 * Wraps a fresh UFRTableAdapter in a TableSorter so the view shows the adapter's rows through the
 * sorter; the adapter is kept in ProcessTableAdapter so refreshProcess can replace its data later.
 */
public static JTable createTableProcess() {

    TableSorter sorter = new TableSorter();    
    ProcessTableAdapter = new UFRTableAdapter();
    sorter.setModel(ProcessTableAdapter);
    JTable tableView = new JTable(sorter);

    int INITIAL_ROWHEIGHT = 18;
    tableView.setRowHeight(INITIAL_ROWHEIGHT);
    
    return tableView;
}
		



/**
 * Same construction as the process table, but the view is also kept in UserstableView, and this
 * adapter is the one refreshUser feeds.
 */
public static JTable createTableUsers() {

    TableSorter sorter = new TableSorter();    
    UsersTableAdapter = new UFRTableAdapter();
    sorter.setModel(UsersTableAdapter);
    UserstableView = new JTable(sorter);

    int INITIAL_ROWHEIGHT = 18;
    UserstableView.setRowHeight(INITIAL_ROWHEIGHT);

    return UserstableView;

}
		

public static void createUfrWindow() throws IOException {
	frame = new JFrame("UFR logical central");
	// Closing the window ends the whole application through App_2.app.exit rather than just hiding
	// the frame.
	frame.addWindowListener(new WindowAdapter() {
		  @Override
		  public void windowClosing(WindowEvent e) {
		  App_2.app.exit("");
		};
	});
	
	UFRMenuHandler MenuHandler = new UFRMenuHandler();
    JMenuBar mb = new JMenuBar();
    JMenu mFile = new JMenu("Файл");
    mb.add(mFile);
    JMenuItem JMIClose = new JMenuItem("Завершение диспетчера расчета");
    mFile.add(new JMenuItem(""));
    JMIClose.addActionListener(new ActionListener()
	{
	public void actionPerformed(ActionEvent e)
	    {
		// Choosing Yes exits, because YES_OPTION and OK_OPTION share the value 0; No or Cancel
		// leave the server running.
		int result = JOptionPane.showConfirmDialog(frame,"Завершить работу?");
		if (result == JOptionPane.OK_OPTION) {
		App_2.app.exit("");
        }
    } });
	mFile.add(JMIClose);
	
	JMenu mView = new JMenu("Вид");
	mb.add(mView);
    JMenuItem JMIRefresh = new JMenuItem("Обновить");
    JMIRefresh.addActionListener(MenuHandler);
	mView.add(JMIRefresh);
	JMenu mSpeed = new JMenu("Скорость обновления");
	mView.add(mSpeed);
	JCheckboxHigh = new JCheckBoxMenuItem("Высокая");
	JCheckboxHigh.addActionListener(MenuHandler);
	mSpeed.add(JCheckboxHigh);
	JCheckboxNormal = new JCheckBoxMenuItem("Обычная",true);
	// Normal starts checked, so it is the active item the menu handler unchecks on the first speed
	// change.
	JCheckboxActive = JCheckboxNormal;
	JCheckboxNormal.addActionListener(MenuHandler);
	mSpeed.add(JCheckboxNormal);
	JCheckboxLow = new JCheckBoxMenuItem("Низкая");
	JCheckboxLow.addActionListener(MenuHandler);
	mSpeed.add(JCheckboxLow);
	JCheckboxPause = new JCheckBoxMenuItem("Приостановить");
	JCheckboxPause.addActionListener(MenuHandler);
	mSpeed.add(JCheckboxPause);

	 JMenu mHelp = new JMenu("Справка");
	    mb.add(mHelp);
	    JMenuItem JMIAbout= new JMenuItem("О программе");
	    JMIAbout.addActionListener(new ActionListener()
		{
		public void actionPerformed(ActionEvent e)
		    {
			String imagesrc = "";
			
			// The version shown is App_2.version and App_2.SubVersion joined by a dot, and the
			// dialog renders the whole text as HTML.
			String message = "Сервер расчета 'UFR Квартплата', ver" + 
			App_2.version + "." + App_2.SubVersion +
			"<br><b>© Example Soft 2002 - 2025 г.</b>";
			
		    JOptionPane.showMessageDialog(frame,"<html>"+imagesrc+"<center>"+message+"</center></html>");
	    } });
		mHelp.add(JMIAbout);
	    
		frame.setJMenuBar(mb);
    JPanel panel1 = new JPanel();
	JPanel panel2 = new JPanel();
	JPanel panel3 = new JPanel();
	JPanel panel4 = new JPanel();
	
	consoleTextArea = new JTextArea();
	JComponent consoleAggregate = new JScrollPane(consoleTextArea);
	consoleAggregate.setBorder(new BevelBorder(BevelBorder.LOWERED));
	panel1.setLayout(new GridLayout(1, 1));
	panel1.add(consoleAggregate);
	
	// Building the users table here is what sets UsersTableAdapter, which refreshUser checks
	// before updating.
	UsersTableAggregate = new JScrollPane(createTableUsers());
	UsersTableAggregate.setBorder(new BevelBorder(BevelBorder.LOWERED));
	panel2.setLayout(new GridLayout(1, 1));
    panel2.add(UsersTableAggregate);
    
	
	ProcessTableAggregate = new JScrollPane(createTableProcess());
	ProcessTableAggregate.setBorder(new BevelBorder(BevelBorder.LOWERED));
	
	panel3.setLayout(new BorderLayout());
    panel3.add(ProcessTableAggregate, BorderLayout.CENTER);
    
    MMonitor = new MemoryMonitor();
    MMonitor.surf.start();
    panel4.setLayout(new BorderLayout());
    panel4.add(MMonitor, BorderLayout.CENTER);
    

	JTabbedPane jtp = new JTabbedPane();
	
    jtp.add(" Консоль ", panel1);
    jtp.add("Пользователи", panel2);
    jtp.add(" Процессы ", panel3);
    jtp.add(" Память ", panel4);

    JPanel panel_status = new JPanel();
    panel_status.setLayout(new BorderLayout());
    // Initial text only; refreshProcess overwrites it with the start date and listen port.
    label_status = new JLabel("Подготовка сервера к работе...");
    panel_status.add(label_status, BorderLayout.NORTH);

    JPanel main_panel = new JPanel();
    main_panel.setLayout(new BorderLayout());
    main_panel.add(jtp, BorderLayout.CENTER);
    
    main_panel.add(panel_status, BorderLayout.SOUTH);



    
    frame.getContentPane().add(main_panel);
    frame.pack();
    frame.setVisible(false);
    // setBounds after pack replaces the packed size with a fixed 380 by 450 window placed at (100,
    // 100).
    frame.setBounds(100, 100, 380, 450);
    frame.setVisible(true);
   
    // All tray wiring happens only here, so without a tray, minimizing just iconifies the frame as
    // usual.
    if (SystemTray.isSupported()) {
    	PopupMenu popup = new PopupMenu();
    	trayIcon = new TrayIcon(CreateIcon("/Visual/resources/database_refresh_9538.png",
    			"Сервер расчета 'UFR Квартплата'"));
    	trayIcon.setToolTip("Сервер расчета 'UFR Квартплата'"+"\n"+ " версия " + 
                App_2.version + "." + App_2.SubVersion );
    	trayIcon.setPopupMenu(popup);  // добавляем попап к иконке
    	MenuItem OpenItem = new MenuItem("Открыть");
    	MenuItem ExitItem = new MenuItem("Выход");

    	// Open and activating the icon both show the frame, restore it from the minimized state
    	// and take the icon out of the tray, reversing the minimize listener below.
    	ActionListener listener = new ActionListener() {
    	  @Override
    	  public void actionPerformed(ActionEvent e) {
    	    frame.setVisible(true);
    	    frame.setState(JFrame.NORMAL);
    	    removeTrayIcon();
    	  }
    	};
    	OpenItem.addActionListener(listener);
        listener = new ActionListener() {
    	  @Override
    	  public void actionPerformed(ActionEvent e) {
    	    App_2.app.exit("");
    	  }
    	};
    	ExitItem.addActionListener(listener);
    	popup.add(OpenItem);
    	popup.addSeparator();
    	popup.add(ExitItem);
    	trayIcon.addActionListener(new ActionListener() {
    	  @Override
    	  public void actionPerformed(ActionEvent e) {
    	    frame.setVisible(true);
    	    frame.setState(JFrame.NORMAL);
    	    removeTrayIcon();
    	  }
    	});
    	frame.addWindowStateListener(new WindowStateListener() {
    	  @Override
    	  public void windowStateChanged(WindowEvent e) {
    	    // Only a change to ICONIFIED hides the frame and adds the tray icon; other state
    	    // changes are ignored.
    	    if (e.getNewState() == JFrame.ICONIFIED) {
    	      frame.setVisible(false);
    	      addTrayIcon();
    	    }
    	  }
    	});
    	}
    // Redirection is the last step, so output produced while building the window still goes to the
    // original streams; afterwards strings passed to print(String) land in the console area, not
    // in the ByteArrayOutputStream.
    Sys con = new Sys(new ByteArrayOutputStream());
    System.setOut(con);
    System.setErr(con);
}

/**
 * The path goes through Class.getResource, so the leading slash makes it resolve from the
 * classpath root.
 */
private static Image CreateIcon(String path, String desc) {
	URL ImageURL = UFRLogicalCentral.class.getResource(path);
	return (new ImageIcon(ImageURL, desc)).getImage();
}


/**
 * The window is built before App_2.main runs, so the adapters, status label and console
 * redirection are in place when the server starts.
 */
public static void main(String args[]) throws Exception {
	
	createUfrWindow();
	App_2.main(args);
}
/**
 * Rebuilds the process table from App_2.sysThGp, one row per thread with group, name and priority,
 * then rewrites the status line; label_status must already exist, so createUfrWindow has to have
 * run.
 */
public static void refreshProcess() {
	Vector vColName = new Vector();
	vColName.addElement("Group");
	vColName.addElement("Process");
	vColName.addElement("Prioritet");
	Vector Vec = new Vector();
	// activeCount is only an estimate, so the array is sized from it and the loop uses n, the
	// count enumerate actually filled; with 5 estimated and 4 live threads, n is 4 and the last
	// slot is never read.
	Thread[] ThAll = new Thread[App_2.sysThGp.activeCount()];
	int n = App_2.sysThGp.enumerate(ThAll);
	for (int i=0; i<n; i++) {
		ThreadGroup Gp = ThAll[i].getThreadGroup();
		// A thread that has terminated reports a null group and is skipped.
		if (Gp == null) continue;
		String ThrGroup = Gp.getName();
		// Threads whose group is named main are left out of the table.
		if (!ThrGroup.equals("main")) {
		Vector vRow = new Vector();
		vRow.addElement(ThrGroup);
		vRow.addElement(ThAll[i].getName());
		// Priority is turned into a String so every cell in the row is text.
		vRow.addElement(ThAll[i].getPriority() + "");
		Vec.addElement(vRow);
		}
	}
	// The table is only updated once createTableProcess has set the adapter.
	if (ProcessTableAdapter!=null) {
		ProcessTableAdapter.refresh(Vec, vColName);
	}
	label_status.setText("Старт ("+App_2.app.StrStartDate+", порт:"+App_2.app.ListenPort+") Прием запросов...");
}

/**
 * Rebuilds the users table from SUsers.Пользователи, one row per entry in the map's iteration
 * order.
 */
public static void refreshUser() {
	Vector vColName = new Vector();
	vColName.addElement("N");
	vColName.addElement("User");
	vColName.addElement("ID");
	vColName.addElement("Last request");
	vColName.addElement("Adress");
	Vector Vec = new Vector();
	int num=0;
	for (Map.Entry<String, SUser> pair : SUsers.Пользователи.entrySet()) {
		SUser U = pair.getValue();
		Vector vRow = new Vector();
		num++;
		// N is a running row number starting at 1, not a stored user field; the third user listed
		// gets "3".
		vRow.addElement(num+"");
		vRow.addElement(U.loginName);
		vRow.addElement(U.getSessionId());
		vRow.addElement(U.LastRequest);
		vRow.addElement(U.ipAddress);
		Vec.addElement(vRow);
	}
	if (UsersTableAdapter!=null) {
		UsersTableAdapter.refresh(Vec, vColName);
	}
	
}

/**
 * Takes the icon out of the system tray; called when the frame is reopened from the tray.
 */
public static void removeTrayIcon() {
	systemTray.remove(trayIcon);
	}

/**
 * Puts the icon in the tray and shows an info balloon telling the user to double-click to reopen;
 * if the add fails, the stack trace is printed and the frame stays hidden.
 */
public static void addTrayIcon() {

	try {

	systemTray.add(trayIcon);
	trayIcon.displayMessage("Сервер расчета 'UFR Квартплата'", "Раскрытие окна по двойному щелчку мыши", TrayIcon.MessageType.INFO);
	} catch (AWTException ex) {
	ex.printStackTrace();
	}
	}
}
