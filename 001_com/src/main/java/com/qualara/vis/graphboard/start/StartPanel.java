/*
 * Builds the start screen shown in the application frame before a visualization is loaded: a
 * fixed-size inner panel with three toggle buttons for creating a visualization, and a list
 * offering a local open, a PES entry and up to five recent files read from preferences. The
 * constructor builds the inner panel, places it in this panel's single GridBagLayout cell, then
 * listens to the model and to frame resizes. Each resize, and each setVisible(true), recomputes
 * the insets so the inner panel sits horizontally centered and a third of the way down the free
 * height. When the model first reports a visualization specification, the panel drops both
 * listeners, stops painting its gradients and asks the frame to show the graphboard.
 */
package com.qualara.vis.graphboard.start;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.VizDesignerFrame;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.actions.file.ChooseTemplateForSampleData;
import com.qualara.vis.graphboard.actions.file.OpenAction;
import com.qualara.vis.graphboard.actions.file.OpenForDatabaseAction;
import com.qualara.vis.graphboard.actions.file.OpenForTemplateAction;
import com.qualara.vis.graphboard.permission.PermissionModelListener;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.util.GraphboardTool;
import com.qualara.vis.graphboard.util.UISkin;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.StringUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * StartPanel is the Panel for Start Window.
 *
 */
public class StartPanel extends JPanel implements NviznModelEventListener {
    /**
     * Preference key whose value is a comma-separated list of recent file paths, read by
     * getRectFileNames with an empty default.
     */
    private static final String RECENT_MENU_FILES_BY_ACCESS = "recentMenu";

    /**
     * Caps how many preference entries are examined, and with the two fixed list entries sizes the
     * list's initial vector capacity (1 + 1 + 5 = 7).
     */
    private static final int MAX_RECENT= 5;

    /**
     * ForePanel reports this size for every size query, and handleSize uses it as the smallest
     * content area the frame may have.
     */
    private static final Dimension FORE_SIZE = new Dimension(766, 550);

    /**
     * Mutable static insets. handleSize overwrites them in place, and buildStartPanel reads them
     * when it re-adds the fore panel. The starting values apply only until the first resize.
     */
    private static final Insets INSETS = new Insets(50, 50, 100, 50);

    /**
     * Set once the model holds a visualization specification; both gradient painters skip their
     * fill while it is true.
     */
    private boolean isChanged = false;

    /**
     * Kept in a field so modelChanged can detach the same instance from the frame.
     */
    private ComponentAdapter componentListener = null;

    private final Graphboard graphboard;

    private final VizDesignerFrame appFrame;

    private JPanel forePanel =  null;

    /**
     * Order matters: the three toggle buttons come first and the list comes last, because
     * ToggleButtonAction treats every element except the last as a button.
     */
    private Vector<Component> componentVec = new Vector<Component>();

    /**
     * Constructor
     *
     * @param graphboard
     * @param frame
     */
    public StartPanel(Graphboard graphboard, VizDesignerFrame frame ) {
    	// The fore panel must exist before buildStartPanel adds it, and componentListener must
    	// exist before addListeners registers it.
    	super( new GridBagLayout() );
    	super.setOpaque(true);
        this.graphboard = graphboard;
        this.appFrame = frame;
        componentListener = new StartPanelComponentAdapter();
        forePanel = buildForePanel();
        buildStartPanel();
        addListeners();
    }

    /**
     * Adds listeners to the Graphboard object and window
     */
    private void addListeners(){
        graphboard.getModel().addListener(this);
        appFrame.addComponentListener(componentListener);
    }

    /**
     * Create top large panel that has "Create Visualization" and "Open Visualization"
     * panel.
     *
     * @return JPanel
     */
    private JPanel buildForePanel(){

    	// Assigns the field as well; the constructor stores the same object again from the return
    	// value.
    	forePanel = new ForePanel(new GridBagLayout());

        JToggleButton dataFileButton = new JToggleButton( new OpenForTemplateAction(graphboard, appFrame.getTemplateBuilder()) );
        dataFileButton.setToolTipText( ActionInternationalization.getLocalizedMessage("openForTemplate") );

        JToggleButton databaseButton = new JToggleButton( new OpenForDatabaseAction(graphboard, appFrame.getTemplateBuilder()) );
        databaseButton.setToolTipText( ActionInternationalization.getLocalizedMessage("openForDatabase") );

        JToggleButton sampleDataButton = new JToggleButton( new ChooseTemplateForSampleData(graphboard, appFrame.getTemplateBuilder()) );
        sampleDataButton.setToolTipText( ActionInternationalization.getLocalizedMessage("openForSampleData") );

        JLabel banner = makeIconLabel("resource/icons/banner.png");


        // Rows: 0 holds the spanning banner, 1 the create label, 2 the three buttons, 3 the open
        // label, and 4 the folder icon in column 0 with the list from column 1.
        GridBagConstraints c = new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0);
    	c.anchor = GridBagConstraints.NORTH;
    	c.gridx = 0;
    	c.gridy = 0;
    	c.gridwidth = GridBagConstraints.REMAINDER;
    	c.insets = new Insets(0, 0, 0, 0);
    	c.fill = GridBagConstraints.NONE;
		forePanel.add(banner ,c);

        JLabel l1 = makeTextLabel(StartUiBundle.getString("Create.Viz"));
    	c.gridx = 0;
    	c.gridy++;
    	c.gridwidth = 3;
    	c.insets = new java.awt.Insets(10, 40, 0, 0);
    	c.fill = GridBagConstraints.HORIZONTAL;
        forePanel.add(l1,c);

    	c.gridy++;
    	c.gridx = 0;
    	c.gridwidth = 1;
    	c.fill = GridBagConstraints.NONE;
    	forePanel.add(dataFileButton,c);

    	c.gridx++;
    	c.insets = new java.awt.Insets(10, 5, 0, 0);
    	forePanel.add(databaseButton,c);

    	c.gridx++;
    	// The extra 40-pixel right inset on the last button mirrors the 40-pixel left inset on the
    	// labels.
    	c.insets = new java.awt.Insets(10, 5, 0, 40);
    	forePanel.add(sampleDataButton,c);

        JLabel l2 = makeTextLabel(StartUiBundle.getString("Open.Viz"));
    	c.gridx = 0;
    	c.gridy++;
    	c.gridwidth = 3;
    	c.fill = GridBagConstraints.HORIZONTAL;
    	c.insets = new java.awt.Insets(10, 40, 0, 0);
        forePanel.add(l2,c);

    	c.anchor = GridBagConstraints.NORTHEAST;
    	c.gridx = 0;
    	c.gridy++;
    	c.gridwidth = 1;
    	c.weightx = 0;
    	c.fill = GridBagConstraints.NONE;
    	// Class.getResource resolves the banner's relative path against this class's package, so
    	// it lands in the same icons directory as this absolute path.
    	JLabel l_icon = makeIconLabel("/com/qualara/vis/graphboard/start/resource/icons/folder.gif");
    	forePanel.add(l_icon,c);

    	JList list = createList();
    	JScrollPane jsp = new JScrollPane(list);
    	jsp.setOpaque(true);
    	jsp.setBorder(BorderFactory.createLineBorder(new Color(0x1233B6), 1));
    	// The list of recent files gets all the extra space
    	c.anchor = GridBagConstraints.NORTH;
    	c.gridx = 1;
    	// Row 4 matches the four increments of gridy above (0 to 1 to 2 to 3 to 4), so the list
    	// sits beside the folder icon.
    	c.gridy = 4;
    	c.weightx = 1.0;
    	c.weighty = 1.0;
        c.gridwidth = 10;
        c.insets = new java.awt.Insets(10, 10, 10, 100);
        c.fill = GridBagConstraints.BOTH;
    	forePanel.add(jsp,c);
    	forePanel.setBorder(BorderFactory.createLineBorder(new Color(0x1233B6), 1 ));
    	// Sets the outer panel's background, not the fore panel's.
    	setBackground(UISkin.back2);

        // Text and icons are applied after the buttons are added; layout picks up their sizes on
        // the next validate.
        customize( databaseButton,
	        StartUiBundle.getString("DataBase"),
	        "/com/qualara/vis/graphboard/start/resource/icons/database.gif");

        customize( sampleDataButton,
        	    StartUiBundle.getString("SampleData"),
        	    "/com/qualara/vis/graphboard/start/resource/icons/sampledata.gif");

        customize(dataFileButton,StartUiBundle.getString("DataFile"),
        	    "/com/qualara/vis/graphboard/start/resource/icons/datafile.gif" );

        componentVec.add(dataFileButton);
        componentVec.add(databaseButton);
        componentVec.add(sampleDataButton);
        componentVec.add(list);

        // The instance is not stored; it stays reachable as a listener on each button.
        new ToggleButtonAction(componentVec);
        appFrame.getComponentVector().addAll(componentVec);

        return forePanel;
    }

    /**
     * Create JList for Recent Files
     *
     * @return JList
     */
	private JList createList() {
	    //Copy the recent files to a vector
	    Vector listData = new Vector(1 + 1 + MAX_RECENT);
	    // Index 0 and index 1 are fixed entries, so recent files start at index 2. doListAction
	    // and the cell renderer both depend on this numbering.
	    listData.add(StartUiBundle.getString("List.Computer"));
	    listData.add(StartUiBundle.getString("List.PES"));
	    listData.addAll(getRectFileNames());

		JList list = new JList(listData) {
            public String getToolTipText(MouseEvent e) {
                // The full entry text is shown as a tooltip
                int index = locationToIndex(e.getPoint());
                Object dataObj = getModel().getElementAt(index);
                return dataObj.toString();
            }
        };

        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		list.addMouseListener(new MouseAdapter() {
	        public void mouseClicked(MouseEvent e) {
	            // Only double clicks act; a single click just selects.
	            if (e.getClickCount() < 2 ) {
	                return;
	            }

            	doListAction(list);
	        }
	    });

	    list.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent e) {
	            // KeyEvent.VK_ENTER and VK_SPACE have the same numeric values as the newline and
	            // space characters, so comparing them with the typed char works.
	            if (e.getKeyChar() == KeyEvent.VK_ENTER || e.getKeyChar() == KeyEvent.VK_SPACE) {
	            	doListAction(list);
	            }
	        }
	    });

		list.setCellRenderer(new RecentFileListCellRenderer(graphboard));

		list.addFocusListener( new FocusListener(){
			public void focusGained(FocusEvent e) {
				int selItem = list.getSelectedIndex();
				// With no selection on focus, the first entry is selected so Enter or Space has
				// something to act on.
				if ( selItem < 0 || selItem >= list.getModel().getSize() ) {
				    selItem = 0;
				}

            	list.setSelectedIndex(selItem);
            }
			public void focusLost(FocusEvent e){}
		});

		list.setOpaque(true);
		list.setBorder( BorderFactory.createEmptyBorder(2, 2, 2, 2) );
		list.setFocusable(true);
	    return list;
	}

    /**
     * Handle an event for the list of recent files
     * @param list
     */
    private void doListAction(JList list){
        // Index 0 opens from the computer, and index 1 acts only when the permission model allows
        // PES; otherwise nothing happens. Index 2 and above are recent paths; with no selection
        // (-1) getSelectedValue is null, so nothing happens.
        int index = list.getSelectedIndex();

        if(0== index) {
            openFileOneComputer();
        } else if (1 == index) {
            if (graphboard.getPermissionModel().isPESEnabled()) {
                retrieveFromPES();
            }
        } else {
            // The entry's text is the path string stored by getRectFileNames, passed straight to
            // the open action as a File.
            Object dataObj = list.getSelectedValue();
            if (dataObj != null) {
                ((OpenAction)graphboard.getSwingActions().OPEN_FILE).openFile(new File(dataObj.toString()));
                graphboard.requestFocus();
            }
        }
    }

    /**
     * Open a file on local computer
     */
    private void openFileOneComputer() {
    	// The shared open action is invoked directly with a null event rather than through a
    	// button.
    	graphboard.getSwingActions().OPEN_FILE.actionPerformed(null);
        graphboard.requestFocus();
    }

    /**
     * Open a file on PES repository
     */
    private void retrieveFromPES() {
        graphboard.getSwingActions().RETRIEVE_VISUALIZATION.actionPerformed(null);
        graphboard.requestFocus();
    }

    /**
     * Adds the fore panel to this panel, centered within the current insets
     */
    private void buildStartPanel(){
    	// One cell with full weights, centered and unfilled, so the fore panel keeps its fixed
    	// size and the insets alone decide its position. Re-adding the same component from
    	// handleSize moves it rather than duplicating it.
    	GridBagConstraints bagC = new GridBagConstraints();
        bagC.gridx = 0;
        bagC.gridy = 0;
        bagC.gridwidth = 1;
        bagC.gridheight = 1;
        bagC.weightx = 1;
        bagC.weighty = 1;
        bagC.anchor = GridBagConstraints.CENTER;
        bagC.fill = GridBagConstraints.NONE;
        bagC.insets = INSETS;
        add(forePanel,bagC);

    }

    private JLabel makeTextLabel( String text )
    {
        JLabel l = new JLabel(text);
        l.setFocusable(false);
        l.setForeground(new Color(0x1335B0));
        // Font.decode parses family, style and point size from the hyphenated string.
        l.setFont(Font.decode("Arial-PLAIN-24"));
        return l;
    }

    private JLabel makeIconLabel( String name ) {
        JLabel l = new JLabel();
        l.setFocusable(false);
        // Any failure while loading is logged, and a label without an icon is returned.
        try {
            URL url = this.getClass().getResource(name);
            ImageIcon icon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(url));
            l.setIcon( icon );
            // The preferred size is taken from the icon's dimensions so layout reserves exactly
            // the image's area.
            l.setPreferredSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()));
        } catch( Exception e ) {
            Log.severe("Error getting icon: " + e.toString());
        }

        return l;
    }

    /**
     * Customize button. Set label, image, etc.
     *
     * @param button
     * @param text
     * @param image
     */
    private void customize( JToggleButton button, String text, String image ) {
        button.setText(text);
        // Without content-area filling, the fore panel's gradient shows behind the buttons; the
        // text sits under the icon.
        button.setContentAreaFilled(false);
        button.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        button.setFocusable(true);
        button.setVerticalTextPosition(SwingConstants.BOTTOM);
        button.setForeground(new Color(0x1335B0));
        button.setFont(Font.decode("Arial-PLAIN-18"));
        try {
            URL url = this.getClass().getResource(image);
            button.setIcon(new ImageIcon(Toolkit.getDefaultToolkit().getImage(url)));
        } catch( Exception e ) {
            Log.severe("Error getting icon: " + e.toString());
        }
    }

    /**
     * Called when the model is modified.
     * This code forces the graphboard to be displayed upon changes to the model.
     * Only done once since this listener is removed afterwards.
     *
     * @see com.qualara.vis.graphboard.vismodel.NviznModelEventListener#modelChanged(
     * com.qualara.vis.graphboard.vismodel.NviznModelEvent)
     */
    public void modelChanged(NviznModelEvent e) {

        try {
            // Fetching the specification can throw NviznModelException; then the panel stays up
            // and keeps listening.
            if( graphboard.getModel().getVisualizationSpecification() != null ) {
                isChanged = true;

                // Both listeners are removed inside the callback, so this switch to the graphboard
                // happens at most once.
                graphboard.getModel().removeListener(this);
                appFrame.removeComponentListener(componentListener);

                appFrame.showGraphboard();
            }
        } catch( NviznModelException ex ) {
            isChanged = false;
        }
    }

    public void setVisible( boolean visible ) {
        // Sizing is done before showing so the frame and insets are correct on first display.
        if( visible ) {
            handleSize();
        }
        super.setVisible(visible);
    }

    /**
     * Paints the gradient background
     */
    protected void paintComponent(Graphics g ) {
        super.paintComponent(g);

        if( isChanged ) {
            return;
        }

        Graphics2D g2 = (Graphics2D) g;
        // A vertical gradient from a light blue at the top to a deeper blue at the panel's height.
        g2.setPaint(new GradientPaint( 0, 0, new Color(0xD2E3F1), 0, getSize().height, new Color( 0x4A8AEE ), false));
        g2.fill(getBounds());
    }

    //----------BELOW ARE RECENT FILES CODE-------------//

    /**
     * Get the recent file names in an order that matches the order
     * within the GB prefs.
     *
     * Must also make sure the file exists before returning it in the
     * list of recent files.
     *
     * @return LinkedList The list of file names.
     */
    private LinkedList<String> getRectFileNames(){

        LinkedList<String> recentAccessed = new LinkedList<String>();
        // An empty preference yields an empty array here, so only the two fixed entries are
        // listed.
        String list = GraphboardPreferences.getString(RECENT_MENU_FILES_BY_ACCESS, "");

        String[] fileNames = StringUtilities.toArray(list, ',', true);

        // Only the first five entries are examined; a skipped one is not replaced by a sixth. For
        // example, with "a,b,c,d,e,f" where b is unreadable, the list shows a, c, d, e.
        for(int i = 0; i < MAX_RECENT && i < fileNames.length; i++) {
            if (fileNames[i] != null && fileNames[i].length() > 0) {
                try {
                    File file = new File(fileNames[i]);
                    // Canonical resolution can throw IOException. The original string, not the
                    // canonical path, is what gets listed.
                    file = file.getCanonicalFile();

                    // only readable files are listed
                    if(file.canRead()) {
                        recentAccessed.add(fileNames[i]);
                    }
                } catch (IOException e) {
                    // skip files that cannot be resolved
                    continue;
                }
            }
        }

        return recentAccessed;
    }


    /**
     * Example: a 800x600 frame whose content pane is 570 high gives h_jframe 30; neither bound
     * grows, x = (800-766)/2 = 17, y = (600-550-30)/3 = 6, and the insets become 6, 17, 12, 17. A
     * 700x500 frame is grown to 766x580, giving zero insets.
     */
    private void handleSize(){
        int h = appFrame.getHeight();

        int h_jframe = h - appFrame.getContentPane().getHeight();
	    int w = appFrame.getWidth();
	    if(w < FORE_SIZE.getWidth()) {
	        w = FORE_SIZE.width;
	    }
        if(h < FORE_SIZE.height + h_jframe) {
            h = FORE_SIZE.height + h_jframe;
        }
	    // setSize can fire componentResized and re-enter here; the second pass sees the enlarged
	    // size and does not grow it again.
	    appFrame.setSize(w,h);
	    int x = (int)(w - FORE_SIZE.getWidth()) / 2;
	    int y = (int)(h - FORE_SIZE.getHeight() - h_jframe) / 3;

	    // A bottom inset of twice the top one leaves a third of the free height above the panel.
	    INSETS.set(y, x, 2*y, x);
	    buildStartPanel();
	    // invalidate followed by validate forces the layout to apply the new constraints
	    // immediately.
	    appFrame.invalidate();
	    appFrame.validate();
    }

    /**
     * Attached to the frame, not to this panel, and removed in modelChanged.
     */
    private class StartPanelComponentAdapter extends java.awt.event.ComponentAdapter {
        public void componentResized( ComponentEvent e ) {
            handleSize();
        }
    }

    /**
     * Class to implement the cell renderer for the list of recent files.
     */
    private final class RecentFileListCellRenderer extends DefaultListCellRenderer implements PermissionModelListener {
        private Graphboard graphboard;
        /**
         * Starts false, so the PES row renders disabled until the permission model reports a
         * change.
         */
        private boolean enablePESAccess = false;

         /**
         * Constructor.
         */
        public RecentFileListCellRenderer(Graphboard graphboard) {
            this.graphboard = graphboard;
            this.graphboard.getPermissionModel().addListener(this);
        }

        /**
         * Called by Swing when it creates the cell renderer.
         */
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            JLabel comp = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            // Greying the PES row is visual only; it stays selectable, and doListAction checks the
            // permission again.
            if (index == 1) {
                comp.setEnabled(enablePESAccess);
            }

            if (index >= 2) {
                // A new image is made on every render of a recent-file row.
                comp.setIcon(new ImageIcon(GraphboardTool.makeImage("viz.gif")));
            }

            if (isSelected) {
                // Selection colors come from the look-and-feel defaults rather than from the
                // list's own settings.
                comp.setBackground(UIManager.getColor("List.selectionBackground"));
                comp.setForeground(UIManager.getColor("List.selectionForeground"));
            }
            return comp;
        }

        public void permissionModelChanged() {
            // Only the cached flag changes; the row picks it up the next time the list repaints.
            this.enablePESAccess = graphboard.getPermissionModel().isPESEnabled();
        }
    }


    /**
     * Makes the toggle buttons act as a group: a click leaves only that button selected, and a
     * button gaining focus clears the last clicked one.
     */
    private static class ToggleButtonAction implements ActionListener,FocusListener{

    	Vector<JToggleButton> btnVec;
    	JToggleButton clickBtn;
    	ToggleButtonAction( Vector<Component> vec ){
    		// Every element but the last is cast to JToggleButton, so the vector must end with the
    		// non-button list.
    		btnVec = new Vector<JToggleButton>( vec.size() - 1 );
    		for ( int i = 0; i < vec.size() - 1; i++ ){
    			btnVec.add((JToggleButton)vec.get(i));
    			((JToggleButton)vec.get(i)).addActionListener(this);
    			((JToggleButton)vec.get(i)).addFocusListener(this);
    		}
    	}

		/**
		 * Forcing selection keeps a second click on an already selected toggle from deselecting
		 * it.
		 */
		public void actionPerformed(ActionEvent e) {
			((JToggleButton)e.getSource()).setSelected(true);
			clickBtn = (JToggleButton)e.getSource();
			for ( int i = 0; i < btnVec.size(); i ++ ){
				if ( btnVec.elementAt(i) != e.getSource() ){
					btnVec.elementAt(i).setSelected(false);
				}
			}
		}

		/**
		 * Focus arrives before the click's action, so clicking clears the old choice and
		 * actionPerformed then selects the new one.
		 */
		public void focusGained(FocusEvent e) {
			if ( clickBtn != null ){
				clickBtn.setSelected(false);
			}
		}

		public void focusLost(FocusEvent e) {

		}

    }

    /**
     * Reports FORE_SIZE for every size query, so the outer layout never stretches or shrinks it.
     */
    private class ForePanel extends JPanel {
    	public ForePanel( LayoutManager mgr ) {
    		super( mgr );
    		super.setOpaque(true);
    	}


        /**
         * Paints the gradient background
         */
        protected void paintComponent(Graphics g ) {
            super.paintComponent(g);

            // Reads the outer panel's flag, so both gradients stop together.
            if( isChanged ) {
                return;
            }

            Graphics2D g2 = (Graphics2D) g;
            g2.setPaint(new GradientPaint( 0, 0, new Color(0xF5F5F5 ), 0, getSize().height, new Color(0xE9E9E9), false));
            // The rectangle uses the overridden getSize, so it always covers FORE_SIZE.
            g2.fill(new Rectangle(0,0,getSize().width,getSize().height) );
        }

    	public Dimension getSize(){
    		return FORE_SIZE;
    	}
		public Dimension getPreferredSize(){
    		return FORE_SIZE;
    	}
    	public Dimension getMaximumSize(){
    		return FORE_SIZE;
    	}
    	public Dimension getMinimumSize(){
    		return FORE_SIZE;
    	}

    	/**
    	 * The argument is ignored and the shared constant is returned.
    	 */
    	public Dimension getSize(Dimension newSize){
    		return FORE_SIZE;
    	}

    }

}
