/*
 * Collects a JDBC driver, URL, user, password and SQL query in a modal dialog and turns them into
 * a DatabaseSourceSpecification kept in dbSpec, which is null when there is no accepted source.
 * showSource builds the dialog on first use and shows the same instance on later calls. Because
 * the dialog is modal, setVisible blocks until OK, Cancel or a window close hides it, and
 * getDbSpec then returns the outcome. Field getters turn empty input into null. Preferences store
 * the last user, URL, driver and query, but not the password, so they can prefill the dialog. A
 * static list holds the driver classes found on the classpath and grows with any driver the user
 * adds in an accepted spec.
 */
package com.qualara.vis.graphboard.jdbc;

import com.qualara.pes.help.HelpUtil;
import com.qualara.pes.util.VizUtils;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.implementation.CredentialsImpl;
import com.qualara.vis.specification.data.DatabaseSourceSpecification;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class DatabaseSourceBuilder{

    private final static String HELP_ID = "visworkbench_creating_databasesource";

    /**
     * Package-private so the inner dialog can clear it when the window is closed.
     */
    DatabaseSourceSpecification dbSpec;
    private final Graphboard graphboard;
    
    private JDialog dialog;
    private JComboBox driverCombo;
    private JTextField urlField;
    private JTextField userField;
    private JPasswordField pwdField;
    private JTextArea sqlArea;

    /**
     * Static, so every builder shares it; a driver added by setDbSpec also appears in combo boxes
     * built later.
     */
    private static List<String> jdbcDrivers = new ArrayList<String>();
    static{
        String driverClasses[] =
        {
            "spssoem.jdbc.oracle.OracleDriver",
            "spssoem.jdbc.sybase.SybaseDriver",
            "spssoem.jdbc.db2.DB2Driver",
            "spssoem.jdbc.sqlserver.SQLServerDriver",
            "org.postgresql.Driver",
        };
        // Sorting before the availability check means the combo box lists the loadable drivers
        // alphabetically.
        Arrays.sort(driverClasses);
        for (String driverClass : driverClasses)
        {
            try
            {
                // Loading the class is the availability test; only classes that load are added to
                // the list.
                Class.forName(driverClass);
            }
            catch (ClassNotFoundException e)
            {
                continue;   // the driver class is not on the classpath
            }
            jdbcDrivers.add(driverClass);
        }
    }

    public DatabaseSourceBuilder(Graphboard graphBoard)
    {
        this.graphboard = graphBoard;
    }

    public void showSource(){
        try{
        Frame root = JOptionPane.getFrameForComponent(graphboard);
        // The dialog is built once; later calls show it again with whatever the fields last held.
        if(null==dialog)
            dialog = makeDialog(root);
        dialog.setVisible(true);
        }catch(Exception e){
            graphboard.getErrorHandler().handleThrowable(e);
        }
    }
    
    private JDialog makeDialog(Frame owner) throws VisualizationException
    {
        JDialog d = new JDBCDialog(this, owner, true);
        // Hiding rather than disposing keeps the dialog and its field values for reuse.
        d.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

        JPanel basePanel = new JPanel();
        basePanel.setLayout(new BorderLayout());
        driverCombo = new JComboBox(jdbcDrivers.toArray(new String[jdbcDrivers.size()]));
        // Editable so a driver class that is not in the list can be typed in.
        driverCombo.setEditable(true);
        urlField = new JTextField();
        userField = new JTextField();
        pwdField = new JPasswordField();
        JLabel driverLabel = new JLabel( JDBCInternationalization.UiBundle.getString(
                JDBCInternationalization.DRIVER) + ':'  );
        driverLabel.setLabelFor(driverCombo);
        JLabel urlLabel = new JLabel(JDBCInternationalization.UiBundle.getString(
                JDBCInternationalization.URL) + ':' );
        urlLabel.setLabelFor(urlField);
        JLabel userLabel = new JLabel(JDBCInternationalization.UiBundle.getString(
                JDBCInternationalization.USER) + ':');
        userLabel.setLabelFor(userField);
        JLabel pwdLabel = new JLabel(JDBCInternationalization.UiBundle.getString(
                JDBCInternationalization.PASSWORD) + ':');
        pwdLabel.setLabelFor(pwdField);
        
        JPanel upperPanel = new JPanel();
        GridBagLayout l = new GridBagLayout();
        upperPanel.setBorder(new TitledBorder(JDBCInternationalization.UiBundle.getString(
        JDBCInternationalization.DATABASETITLE)));
        upperPanel.setLayout(l);

        // The three arrays are parallel by index and give one row each for driver, URL, user and
        // password.
        addLabelTextRows( new JLabel[]{driverLabel,urlLabel,userLabel,pwdLabel},
                new JComponent[]{ driverCombo, urlField, userField, pwdField},
                new String[]{JDBCInternationalization.UiBundle.getString(JDBCInternationalization.TOOLTIP_DRIVER),
                JDBCInternationalization.UiBundle.getString(JDBCInternationalization.TOOLTIP_URL),
                JDBCInternationalization.UiBundle.getString(JDBCInternationalization.TOOLTIP_USER),
                JDBCInternationalization.UiBundle.getString(JDBCInternationalization.TOOLTIP_PASSWORD)},
                upperPanel);
        
        basePanel.add(upperPanel, BorderLayout.NORTH);
        
        sqlArea = new JTextArea();
        sqlArea.setRows(5);
        sqlArea.setToolTipText(JDBCInternationalization.UiBundle.getString(JDBCInternationalization.TOOLTIP_SQL));
        JScrollPane lowerPanel = new JScrollPane(sqlArea);
        lowerPanel.setBorder(new TitledBorder(JDBCInternationalization.UiBundle.getString(
        JDBCInternationalization.SQLTITLE)));

        basePanel.add(lowerPanel, BorderLayout.CENTER);
        
        ButtonPanel buttonPanel = new ButtonPanel(this, graphboard.getHelpHander(), HELP_ID ); 
        basePanel.add(buttonPanel,BorderLayout.SOUTH);
        
        d.setContentPane(basePanel);
        
        d.setTitle(JDBCInternationalization.UiBundle.getString(JDBCInternationalization.DIALOGTITLE));
        // Packing first gives the dialog its size, so setLocationRelativeTo can center it on the
        // owner.
        d.pack();
        
        d.setLocationRelativeTo(owner);
        d.getRootPane().setDefaultButton( buttonPanel.getOKButton() );
        VizUtils.registerEscapeStorke(d, buttonPanel.getCancelAction());
        // Runs once, when the dialog is built, so later showings keep the user's edits rather than
        // reloading preferences.
        loadPreferences();
        HelpUtil.addHelpKeyListener(d, graphboard.getHelpHander() , HELP_ID );
        
        Vector<Component> components = new Vector<Component>();
        components.add( driverCombo.getEditor().getEditorComponent() );
        components.add( urlField );
        components.add( userField );
        components.add( pwdField );
        components.add( sqlArea );
        Component[] buts = buttonPanel.getComponents() ;
        for ( Component c : buts ) {
        	if ( c instanceof JButton ) {
        		components.add( c );
        	}
        }
        
        return d;
    }
    
    /**
     * Every array must be at least as long as labels, since all are read by the same index. In
     * each row the label is placed with RELATIVE width at its natural size, and its component ends
     * the row with REMAINDER width and stretches horizontally with weight 1.
     */
    private void addLabelTextRows(JLabel[] labels, JComponent[] comps, String[] tooltips, Container container ) {
    	GridBagConstraints gbc = new GridBagConstraints();
    	gbc.anchor = GridBagConstraints.EAST;
        gbc.insets = new Insets(5,5,5,5);
    	
    	for ( int i = 0, size = labels.length; i < size; i++ ) {
    		labels[i].setToolTipText( tooltips[i] );
    		comps[i].setToolTipText( tooltips[i] );
    		gbc.gridwidth = GridBagConstraints.RELATIVE;
            gbc.fill = GridBagConstraints.NONE;
            gbc.weightx = 0;
        	container.add( labels[i] , gbc);
        	gbc.gridwidth = GridBagConstraints.REMAINDER;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.weightx = 1;
        	container.add( comps[i] , gbc);
    	}
    }
    
    /**
     * Both OK and Cancel call this, so cancelling also records credentials and saves preferences.
     * It uses the dialog, so it requires that showSource has already built it.
     */
    public void finish(){
        getGraphboard().getCredentials().addCredentials(getUrl(), getUser(), getPwd());
        savePreferences();
        dialog.setVisible(false);
    }
    
    private void savePreferences()
    {
        GraphboardPreferences.setString("database-user",getUser());
        GraphboardPreferences.setString("database-url",getUrl());
        GraphboardPreferences.setString("database-driver",getDriver());
        GraphboardPreferences.setString("database-sql",getSql());
    }
    
    /**
     * Without saved preferences, the user and driver start empty, the URL starts with "jdbc:" and
     * the query area holds a SELECT template.
     */
    private void loadPreferences()
    {
        String user = GraphboardPreferences.getString("database-user","");
        String url = GraphboardPreferences.getString("database-url","jdbc:");
        String driver = GraphboardPreferences.getString("database-driver","");
        String sql = GraphboardPreferences.getString("database-sql","SELECT * FROM ????");
        userField.setText(user);
        urlField.setText(url);
        driverCombo.setSelectedItem(driver);
        sqlArea.setText(sql);
    }
    
    /**
     * Reopens the existing dialog with its current field values, as ButtonPanel does after a
     * failed test.
     */
    public void showDialog() {
        dialog.setVisible(true);
    }
    
    public DatabaseSourceSpecification getDbSpec()
    {
        return dbSpec;
    }

    /**
     * Stores the spec; a null spec just clears it. For a non-null spec, credentials go under the
     * spec's id when a user is given, and a driver not yet in the shared list is appended both to
     * the list and to this combo box, so it is offered again later.
     */
    public void setDbSpec(DatabaseSourceSpecification dbSpec, String user, String pwd)
    {
        this.dbSpec = dbSpec;
        if(dbSpec != null) {
            CredentialsImpl credentialsImpl = (CredentialsImpl)graphboard.getCredentials();
            if(user != null)
                credentialsImpl.addCredentials(dbSpec.getId(), user, pwd);
            String driver = dbSpec.getDriver();
            if (driver != null && !jdbcDrivers.contains(driver))
            {
                jdbcDrivers.add(driver);
                driverCombo.addItem(driver);
            }
        }
    }
    
    /**
     * Replaces the result without touching credentials or the driver list.
     */
    public void setDbSpec(DatabaseSourceSpecification dbSpec)
    {
        this.dbSpec = dbSpec;
    }

    /**
     * Empty text becomes null so callers need only one null check per field; the same rule holds
     * in the getters below.
     */
    String getDriver(){
        String driver = driverCombo.getSelectedItem().toString();
        if(driver!=null&&driver.length()==0)
            driver = null;
        return driver;
    }
    
    String getUrl(){
        String url = urlField.getText();
        if(url!=null&&url.length()==0)
            url = null;
        return url;
    }
    
    String getUser(){
        String user = userField.getText();
        if(user!=null&&user.length()==0)
            user = null;
        return user;
    }

    /**
     * An empty password field gives null, not an empty string.
     */
    String getPwd(){
        char[] pwdChars = pwdField.getPassword();
        return (pwdChars==null||pwdChars.length==0)?null:new String(pwdChars);
    }

    String getSql(){
        String s = sqlArea.getText();
        if(s!=null&&s.length()==0)
            s = null;
        return s;
    }

    List<String> getJdbcDrivers()
    {
        return jdbcDrivers;
    }

    /**
     * A window close counts as cancelling: after the default handling hides the dialog, the
     * builder's result is cleared.
     */
    class JDBCDialog extends JDialog {

        DatabaseSourceBuilder builder;
        JDBCDialog( DatabaseSourceBuilder dsb, Frame owner, boolean modal ) {
            super( owner, modal );
            builder = dsb;
        }
        
        protected void processWindowEvent(WindowEvent e) {
            super.processWindowEvent(e);
            if ( e.getID() == WindowEvent.WINDOW_CLOSING ) {
                builder.dbSpec = null ;
            }
         }
    }
    public Graphboard getGraphboard() {
        return graphboard;
    }

    
}
