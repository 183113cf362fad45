/*
 * Builds the start screen: a gradient backdrop that centres a fixed-size inner panel holding three
 * toggle buttons bound to actions and a list. The list's first entry runs OPEN_FILE, its second
 * runs RETRIEVE_VISUALIZATION when PES is enabled, and the rest open up to five recent files. The
 * constructor builds the inner panel, places it, then registers for model events and frame resize
 * events. Resizes and setVisible(true) go through handleSize, which enforces a minimum frame size
 * and recomputes the shared insets that centre the inner panel. Once the model holds a
 * visualization specification, the panel stops painting its gradient, removes both listeners and
 * asks the frame to show the graphboard.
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

public class StartPanel extends JPanel implements NviznModelEventListener {
    /**
     * Preference key whose value is a comma-separated list of recent file paths, read by
     * getRectFileNames.
     */
    private static  final String RECENT_MENU_FILES_BY_ACCESS ="recentMenu";
    /**
     * Caps how many preference entries are examined, not how many are listed, so fewer appear when
     * some entries are empty or unreadable.
     */
    private static final int MAX_RECENT = 5;
    /**
     * Size that ForePanel reports for every size query, and the minimum frame content size that
     * handleSize enforces.
     */
    private static final Dimension FORE_SIZE = new Dimension(766, 550);
    /**
     * Margins around the inner panel. handleSize changes them in place, and because the field is
     * static every StartPanel instance shares them.
     */
    private static      final Insets      INSETS       = new Insets(50, 50, 100, 50);

    /**
     * Set once the model holds a visualization specification. Both paintComponent overrides stop
     * drawing their gradients while it is true.
     */
    private boolean isChanged = false ;
    /**
     * Kept in a field so that modelChanged can remove the same adapter that addListeners
     * registered on the frame.
     */
    private ComponentAdapter componentListener = null ;
    
    private final Graphboard graphboard;
    private final VizDesignerFrame appFrame ;
    private JPanel forePanel = null ;
    /**
     * Focusable start controls in a fixed order: the three toggle buttons, then the list.
     * ToggleButtonAction relies on the list being last.
     */
    private Vector<Component> componentVec = new Vector<Component>();
    public StartPanel(Graphboard graphboard , VizDesignerFrame appFrame) {
        super(new GridBagLayout());
        super.setOpaque(true);
        this.graphboard = graphboard;
        this.appFrame = appFrame ;
        componentListener = new StartPanelComponentAdapter();
        forePanel = buildForePanel();
        // Must follow buildForePanel, because it adds the forePanel field to this panel.
        buildStartPanel();
        addListeners();
    }

    private void addListeners() {
        graphboard.getModel().addListener(this);
        // Every frame resize re-centres the inner panel through handleSize, until modelChanged
        // removes this listener.
        appFrame.addComponentListener(componentListener);
    }

    private JPanel buildForePanel() {
        // Assigns the field directly as well as returning it, so the constructor's assignment
        // stores the same object.
        forePanel = new ForePanel(new GridBagLayout());
        JToggleButton templateBtn = new JToggleButton(new OpenForTemplateAction(graphboard, appFrame.getTemplateBuilder()));
        templateBtn.setToolTipText(ActionInternationalization.getLocalizedMessage("openForTemplate"));
        
        JToggleButton dbBtn = new JToggleButton(new OpenForDatabaseAction(graphboard, appFrame.getTemplateBuilder()));
        dbBtn.setToolTipText(ActionInternationalization.getLocalizedMessage("openForDatabase"));
        JToggleButton sdBtn = new JToggleButton(new ChooseTemplateForSampleData(graphboard, appFrame.getTemplateBuilder()));
        sdBtn.setToolTipText(ActionInternationalization.getLocalizedMessage("openForSampleData"));
        
        // The path is relative, so Class.getResource resolves it against this class's package. The
        // other icon paths are absolute.
        JLabel bannerLabel = makeIconLabel("resource/icons/banner.png");
        // Grid rows: 0 is the banner across all columns, 1 the create heading, 2 the three
        // buttons, 3 the open heading, and 4 the folder icon beside the list.
        GridBagConstraints constraints = new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0);
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.insets = new Insets(0, 0, 0, 0);
        constraints.fill = GridBagConstraints.NONE;
        forePanel.add(bannerLabel, constraints);
        
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.gridwidth = 3;
        constraints.insets = new Insets(10, 40, 0, 0);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        JLabel createVizLabel = makeTextLabel(StartUiBundle.getString(StartUiBundle.CREATEVIZ));
        forePanel.add(createVizLabel,constraints);
        
        constraints.gridx = 0;
        constraints.gridy = 2;
        constraints.gridwidth = 1;
        constraints.fill = GridBagConstraints.NONE;
        forePanel.add(templateBtn,constraints);
        constraints.gridx = 1;
        constraints.gridy = 2;
        constraints.insets = new Insets(10, 5, 0, 0);
        forePanel.add(dbBtn,constraints);
        constraints.gridx = 2;
        constraints.gridy = 2;
        constraints.insets = new Insets(10, 5, 0, 40);
        forePanel.add(sdBtn,constraints);
        
        constraints.gridx = 0;
        constraints.gridy = 3;
        constraints.gridwidth = 3;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(10, 40, 0, 0);
        JLabel openVizLabel = makeTextLabel(StartUiBundle.getString(StartUiBundle.OPENVIZ));
        forePanel.add(openVizLabel, constraints);
        constraints.anchor = GridBagConstraints.NORTHEAST;
        constraints.gridx = 0;
        constraints.gridy = 4;
        constraints.gridwidth = 1;
        constraints.weightx = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        String STR_FOLDER = "/com/qualara/vis/graphboard/start/resource/icons/folder.gif";
        JLabel folderLabel = makeIconLabel(STR_FOLDER);
        forePanel.add(folderLabel, constraints);
        
        final JList list = createList();
        JScrollPane scrollPane = new JScrollPane(list);
        scrollPane.setOpaque(true);
        scrollPane.setBorder(BorderFactory.createLineBorder(new Color(0x1233B6), 1));
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.gridx = 1;
        constraints.gridy = 4;
        // Only the list's scroll pane has non-zero weights, so it takes all spare space inside the
        // fixed-size panel.
        constraints.weightx = 1;
        constraints.weighty = 1;
        constraints.gridwidth = 10;
        constraints.insets = new Insets(10, 10, 10, 100);
        constraints.fill = GridBagConstraints.BOTH;
        forePanel.add(scrollPane, constraints);

        forePanel.setBorder(BorderFactory.createLineBorder(new Color(0x1233B6) , 1));
        this.setBackground(UISkin.back2);
        
        customize(dbBtn,StartUiBundle.getString(StartUiBundle.DATABASE),"/com/qualara/vis/graphboard/start/resource/icons/database.gif");
        customize(sdBtn,StartUiBundle.getString(StartUiBundle.SAMPLEDATA),"/com/qualara/vis/graphboard/start/resource/icons/sampledata.gif"); 
        customize(templateBtn,StartUiBundle.getString(StartUiBundle.DATAFILE),"/com/qualara/vis/graphboard/start/resource/icons/datafile.gif");

        // Order matters: ToggleButtonAction casts every element except the last to JToggleButton.
        componentVec.add(templateBtn);
        componentVec.add(dbBtn);
        componentVec.add(sdBtn);
        componentVec.add(list);
        
        // The listener registers itself on the buttons in its constructor, so no reference to it
        // is kept.
        new ToggleButtonAction(componentVec);
        appFrame.getComponentVector().addAll(componentVec);    
        
        return forePanel ;
    }

	private JList createList() {	
        // Entries 0 and 1 are fixed commands. doListAction and the renderer treat every index from
        // 2 on as a recent file path.
        final Vector<String> fileList = new Vector<String>(7);
        fileList.add(StartUiBundle.getString(StartUiBundle.LISTCOMPUTER));
        fileList.add(StartUiBundle.getString(StartUiBundle.LISTPES));
        fileList.addAll(getRectFileNames());
        
        final JList list = new JList(fileList){
			@Override
			public String getToolTipText(MouseEvent event) {
		         int itemIndex = this.locationToIndex(event.getPoint());
		         Object item = this.getModel().getElementAt(itemIndex);
		         return item.toString();
			}
        	
        };
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A single click only changes the selection. A double click runs the selected
                // entry.
                if (e.getClickCount() < 2) return;
                doListAction(list);
            }
        });
        list.addKeyListener(new KeyAdapter() {
           @Override
           public void keyTyped(final KeyEvent e) {
        	   // Enter or space runs the selected entry from the keyboard.
        	   if (e.getKeyChar() == '\n' || e.getKeyChar() == ' ') doListAction(list);
           }
        });
        list.setCellRenderer(new RecentFileListCellRenderer(graphboard));
        list.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
            	int selectedIndex = list.getSelectedIndex();
            	// If nothing valid is selected when the list gains focus, the first entry is
            	// selected, so a following Enter or space has something to run. A valid existing
            	// selection is kept.
            	if ((selectedIndex < 0) || (selectedIndex >=  list.getModel().getSize())) selectedIndex = 0;
            	list.setSelectedIndex(selectedIndex);
            }

            @Override
            public void focusLost(FocusEvent e) {
            }
        });
        list.setOpaque(true);
        list.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        list.setFocusable(true);
        return list;
    }

    private void doListAction(JList list) {
        int index = list.getSelectedIndex();
        // With no selection the index is -1, which falls into the last branch. There
        // getSelectedValue returns null and nothing happens.
        if (index == 0) {
            openFileOneComputer();
        } else if (index == 1) {
        	// When PES is disabled, the entry is drawn disabled and running it does nothing.
        	if (graphboard.getPermissionModel().isPESEnabled()) retrieveFromPES();
        } else {
            Object value = list.getSelectedValue();
            if (value!= null) {
               	// A recent entry passes its stored path straight to OpenAction.openFile, instead
               	// of invoking OPEN_FILE as entry 0 does.
               	final OpenAction openAct = (OpenAction) graphboard.getSwingActions().OPEN_FILE;
                openAct.openFile(new File(value.toString()));       
                graphboard.requestFocus();
            }
        }
    }

    private void openFileOneComputer() {
        // The action is invoked directly with a null event, not fired from a component.
        graphboard.getSwingActions().OPEN_FILE.actionPerformed(null);
        graphboard.requestFocus();
    }
    
    private void retrieveFromPES() {
    	graphboard.getSwingActions().RETRIEVE_VISUALIZATION.actionPerformed(null);
    	graphboard.requestFocus();
    }
    
    /**
     * Also called again by handleSize. GridBagLayout copies the constraints, insets included, when
     * a component is added, so changes to INSETS take effect only once forePanel is added anew.
     */
    private void buildStartPanel(){
        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 1;
        constraints.weighty = 1;
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets = INSETS;
        this.add(forePanel, constraints);
    }
    private JLabel makeTextLabel(final String string) {
        final JLabel rc = new JLabel(string);
        rc.setFocusable(false);
        rc.setForeground(new Color(0x1335B0));
        rc.setFont(Font.decode("Arial-PLAIN-24"));
        return rc;
    }

    private JLabel makeIconLabel(final String icon_path) {
        final JLabel rc = new JLabel();
        rc.setFocusable(false);
        // If loading throws, the error is logged and the label is still returned, possibly without
        // an icon.
        try {
            final URL u = getClass().getResource(icon_path);
            final ImageIcon ii =new ImageIcon(Toolkit.getDefaultToolkit().getImage(u));
            rc.setIcon(ii);
            rc.setPreferredSize(new Dimension(ii.getIconWidth(), ii.getIconHeight()));
            
        } catch (Exception e) {
            Log.severe("Error getting icon: " + e.toString());
        }
        return rc;
    }

    private void customize(final JToggleButton btn,final String text,final String iconsrc) {
        btn.setText(text);
        // The content area is not filled, so only the text and icon are drawn over the inner
        // panel's gradient.
        btn.setContentAreaFilled(false);
        btn.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        btn.setFocusable(true);
        btn.setVerticalTextPosition(SwingConstants.BOTTOM);
        btn.setForeground(new Color(0x1335B0));
        btn.setFont(Font.decode("Arial-PLAIN-18"));
        try {
            final URL u = getClass().getResource(iconsrc);
            btn.setIcon(new ImageIcon(Toolkit.getDefaultToolkit().getImage(u)));
        } catch (Exception e) {
            Log.severe("Error getting icon: " + e.toString());
        }
    }

    @Override
    public void modelChanged(NviznModelEvent e) {
        // getVisualizationSpecification may throw NviznModelException. In that case isChanged is
        // reset and the start panel stays in place.
        try {
            if(graphboard.getModel().getVisualizationSpecification()!=null) {
            		// The switch happens only once. Both listeners are removed before the
            		// graphboard is shown, so later model events and frame resizes no longer reach
            		// this panel.
            		isChanged = true ;
                    graphboard.getModel().removeListener(this);
                    appFrame.removeComponentListener(componentListener);
                    appFrame.showGraphboard();       
            }
        }
        catch (NviznModelException ex) {
           isChanged = false ;
        }
    }

    @Override
    public void setVisible(boolean v) {
        // Sizes the frame and centres the inner panel before the panel is shown.
        if (v==true)  handleSize();
        super.setVisible(v);
    }
    @Override
    protected void paintComponent(Graphics g) {
      super.paintComponent(g);
      if (isChanged) return ;
      Graphics2D g2D = (Graphics2D) g;
      // Draws a vertical gradient from the top edge down to the panel's height, filled over
      // getBounds().
      g2D.setPaint(new GradientPaint(0.0f, 0.0f, new Color(0xD2E3F1), 0.0f, getSize().height, new Color(0x4A8AEE), false));
      g2D.fill(getBounds());
    }

    private LinkedList<String> getRectFileNames(){
    	LinkedList<String> fileList = new LinkedList<String>();

        // Defaults to an empty string when the key is absent.
        String tempFileStr = GraphboardPreferences.getString(RECENT_MENU_FILES_BY_ACCESS,"");

        String[] tempFiles = StringUtilities.toArray(tempFileStr, ',', true);

        // The limit counts raw entries, not listed ones. With seven stored paths where the second
        // is unreadable, entries 0, 2, 3 and 4 are listed, and 5 and 6 are never checked.
        for (int f = 0; f < MAX_RECENT && f < tempFiles.length; ++f) {
            if (tempFiles[f] != null && tempFiles[f].length() > 0) {
                try {
                    // Only paths that resolve and are readable are listed. An IOException while
                    // resolving the canonical path silently drops that entry.
                    if (new File(tempFiles[f]).getCanonicalFile().canRead()){
                    	fileList.add(tempFiles[f]);
                    }
                }
                catch (IOException e) {
                }
            }
        }
        return fileList;
    }
    
    /**
     * Makes the toggle buttons act as one group: clicking one selects it and deselects the others.
     */
    private static class ToggleButtonAction implements ActionListener , FocusListener {
    	Vector<JToggleButton> btnVec ;
    	JToggleButton clickBtn;

    	ToggleButtonAction(Vector<Component> componentVec){
    		// Takes every element but the last and casts each to JToggleButton. With the four
    		// start controls, that is the three buttons.
    		btnVec = new Vector<JToggleButton>(componentVec.size()-1);
    		for(int i = 0 ; i < componentVec.size()-1 ; i++){
    			btnVec.add((JToggleButton) componentVec.get(i));
    			((JToggleButton)componentVec.get(i)).addActionListener(this);
    			((JToggleButton)componentVec.get(i)).addFocusListener(this);
    		}
    	}
		@Override
		public void actionPerformed(ActionEvent e) {
			((JToggleButton)e.getSource()).setSelected(true);
			clickBtn = (JToggleButton)e.getSource();
			for(int i=0 ; i< btnVec.size(); i++){
				if(btnVec.elementAt(i) == e.getSource()) continue ;
				btnVec.elementAt(i).setSelected(false);
			}
		}
		@Override
		public void focusGained(FocusEvent e) {
			// When any button gains focus, the last clicked button is deselected. The click that
			// follows then reselects through actionPerformed.
			if(clickBtn != null) clickBtn.setSelected(false);
		}
		@Override
		public void focusLost(FocusEvent e) {
		}
    }
    
    private final class RecentFileListCellRenderer extends DefaultListCellRenderer implements PermissionModelListener
    {
    	private Graphboard graphboard;
    	/**
    	 * Starts false, so the PES entry is drawn disabled until the permission model first
    	 * reports a change.
    	 */
    	private boolean enablePESAccess = false;
    	
    	public RecentFileListCellRenderer(Graphboard board)
    	{
    		super();
    		graphboard = board;
    		graphboard.getPermissionModel().addListener(this);
    	}
    	
    	@Override
		public Component getListCellRendererComponent(JList list, Object value,  int index, boolean isSelected, boolean cellHasFocus){
    		JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    		// Index 1 is the PES entry. It is enabled only while PES access is permitted.
    		if (index == 1)
    		{
    			label.setEnabled(enablePESAccess);
    		}
    		// Recent file entries, at index 2 and above, get the visualization icon.
    		if (index >= 2){
	    		label.setIcon(new ImageIcon(GraphboardTool.makeImage("viz.gif")));
    		}
            if (isSelected) {
            	label.setBackground(UIManager.getColor("List.selectionBackground"));
            	label.setForeground(UIManager.getColor("List.selectionForeground"));
            }
    		return label;
    	}

		@Override
		public void permissionModelChanged() {
			// Only the flag changes here. The list picks it up the next time it renders the cell.
			enablePESAccess = graphboard.getPermissionModel().isPESEnabled();
		}  	    	
    }
    /**
     * Inner panel fixed at FORE_SIZE. Every size getter returns it, so the layout managers and the
     * gradient paint use that size whatever bounds are set on the panel.
     */
    private class ForePanel extends JPanel {

        public ForePanel(LayoutManager manager) {
            super(manager);
            super.setOpaque(true);
        }

        @Override
        protected void paintComponent(Graphics g) {
          super.paintComponent(g);
          if (isChanged) return ;
          Graphics2D g2D = (Graphics2D) g;
          g2D.setPaint(new GradientPaint(0.0f, 0.0f,
                new Color(0xF5F5F5), 0.0f, getSize().height, new Color(
                      0xE9E9E9), false));
          g2D.fill(new Rectangle(0, 0, getSize().width, getSize().height));
        }

        @Override
        public Dimension getSize() {
            return FORE_SIZE;
        }
        
        @Override
        public Dimension getPreferredSize() {
            return FORE_SIZE;
        }
        
        @Override
        public Dimension getMaximumSize() {
            return FORE_SIZE;
        }
        
        @Override
        public Dimension getMinimumSize() {
            return FORE_SIZE;
        }

        @Override
        public Dimension getSize(final Dimension rv) {
            return FORE_SIZE;
        }
    }
    private class StartPanelComponentAdapter extends ComponentAdapter {
    	@Override
    	public void componentResized(ComponentEvent e) {
    		handleSize();
    	}
    }
    private void handleSize() {
    	// Height of the frame's decorations. For example, an 800-high frame with a 770-high
    	// content pane gives 30.
    	int titleHeight = appFrame.getHeight() - appFrame.getContentPane().getHeight();
    	int preferredWidth = appFrame.getWidth();
    	int preferredHeight = appFrame.getHeight();
    	// Frames smaller than the inner panel plus decorations are grown. A 700x500 frame with 30
    	// of decorations becomes 766x580, leaving zero padding.
    	if (preferredWidth < FORE_SIZE.getWidth()) preferredWidth = FORE_SIZE.width;
    	if (preferredHeight < FORE_SIZE.height + titleHeight) preferredHeight = FORE_SIZE.height + titleHeight;
    	appFrame.setSize(preferredWidth,preferredHeight);

    	double w = FORE_SIZE.getWidth();
    	// Spare width is split evenly. A 1000x800 frame with 30 of decorations gives (1000-766)/2
    	// = 117 on each side.
    	int padding = (int)((preferredWidth-w))/2;
    	
    	double h = FORE_SIZE.getHeight();
    	// Spare height goes one third above and two thirds below. Here (800-550-30)/3 = 73, so the
    	// insets become 73, 117, 146, 117.
    	int topBottom = (int)((preferredHeight - h - titleHeight))/3;
    	INSETS.set(topBottom, padding, topBottom*2, padding);
    	// Re-adding forePanel is what carries the new INSETS into the layout.
    	buildStartPanel();

    	// Makes the frame lay out again with the new constraints.
    	appFrame.invalidate();
    	appFrame.validate();

    }

}
