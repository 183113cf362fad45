package com.qualara.vis.graphboard.styleSheet;

import com.qualara.pes.PESBrowser;
import com.qualara.pes.help.HelpUtil;
import com.qualara.pes.ui.dialog.RepositoryPathInfo;
import com.qualara.pes.ui.dialog.RepositoryPathInfoListener;
import com.qualara.pes.util.VisualizationType;
import com.qualara.pes.util.VizUtils;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.GraphboardInternationalization;
import com.qualara.vis.graphboard.styleSheet.component.ColorSwatch;
import com.qualara.vis.graphboard.styleSheet.component.StyleSheetListPanel;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * A modal dialog to save the current style as a style sheet.
 * <P>
 * Extending from JDialog. The dialog is shown as soon as it is constructed.
 */
public class MakeStyleDialog extends JDialog implements RepositoryPathInfoListener {
	
	private static final String HELP_ID = "visworkbench_saving_makestylesheet";
	
	/** Style sheet made. */
	private StyleSheet styleSheet;
	
	/** Graphboard */
	private Graphboard graphboard;
	
	private RepositoryPathInfo rpi;
	
	/** Use make style dialog UI */
	private boolean isMakeStyleDialog;

	/** Stylesheet loader */
	private StylesheetLoader loader;
	
	/** Style name text field of the north panel. */
	private JTextField styleNameTextField;
	
	/**Description of style sheet. */
	private JTextField descriptionTextField;

	/** List panel for style sheet. */
	private StyleSheetListPanel listPanel;
	
	private JLabel pathLabel = new JLabel();
	
	/**
	 * Make style dialog. 
	 * @param graphboard Graphboard
	 * @param isMakeStyleDialog Uses the make style dialog UI.
	 */
	public MakeStyleDialog(Graphboard graphboard, boolean  isMakeStyleDialog) {
		// The dialog is modal, and its owner frame is the one holding the visualization component.
		super(JOptionPane.getFrameForComponent(graphboard.getVisualizationComponent().getJComponent()), true); 
		this.isMakeStyleDialog = isMakeStyleDialog;
		
		this.graphboard = graphboard;
		this.rpi = this.graphboard.getRepositoryPathInfo(); 
		// The listener keeps the path label current. It is removed only in dispose(), so every
		// closing path must go through dispose().
		rpi.addListener(this);

		if(isMakeStyleDialog) setTitle(GraphboardInternationalization.UiBundle.getString("makeStylesheet"));
		
		// A failure here is only reported; construction still continues into build().
		try {
			String styleDirectory = graphboard.getStylesheetDirectory();

			loader = new StylesheetLoader(styleDirectory);
			String applicationStyle = this.graphboard.getModel().getWorkingStyleSheet();
			if(applicationStyle==null) applicationStyle="";
			// The base sheet comes first and the working sheet after it. A null working sheet
			// becomes "", so only the base remains.
			styleSheet = new StyleSheet("", this.graphboard.getModel().getBaseStyleSheet() + "\n" + applicationStyle);
			
		} catch (NviznModelException e) {
			this.graphboard.getErrorHandler().handleThrowable(e);
		} catch (StyleSheetLoaderException e) {
			this.graphboard.getErrorHandler().handleThrowable(e);
		}
		
		// build() ends with setVisible(true). Because the dialog is modal, the constructor does
		// not return until the dialog is hidden.
		build();
	}
		
	private void build() {
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		// This must run before the panels are built, since the north and south panels read
		// getPreferredSize().width for their own width.
		setProperLocationAndSize();
		setResizable(true);
		
		JPanel northPanel = buildNorthPanel();
		
		buildListPanel();
		
		JPanel southPanel = buildSouthPanel();
		
		getContentPane().setLayout(new BorderLayout(5,5));
		getContentPane().add(northPanel, BorderLayout.NORTH);
		getContentPane().add(listPanel, BorderLayout.CENTER);
		getContentPane().add(southPanel, BorderLayout.SOUTH);
		
		pack();
		setVisible(true);
	}

	/**
	 * Build the top panel of the dialog 
	 * which contains Name: |_________________| and
	 * Description |_______|
	 * @return top of the panel
	 */
	private JPanel buildNorthPanel(){
		JPanel northPanel = new JPanel();
		
		//build first column contents
		JLabel styleNameLabel = new JLabel(GraphboardInternationalization.UiBundle.getString("stylesheetName"));
		styleNameTextField = new JTextField();
		styleNameTextField.setToolTipText(
			GraphboardInternationalization.UiBundle.getString("stylesheetNameTooltip"));
		
		JLabel colorLabel = new JLabel(GraphboardInternationalization.UiBundle.getString("colorsWithColon"));
		ColorSwatch colorSwatch = styleSheet.getColorSwatch();
		ColorSwatchPanel colorSwatchesPanel = new ColorSwatchPanel();
		colorSwatchesPanel.setToolTipText(
			GraphboardInternationalization.UiBundle.getString("colorsWithColonTooltip"));
		
		JLabel descriptionLabel = new JLabel(GraphboardInternationalization.UiBundle.getString("description"), SwingConstants.LEFT);
		descriptionTextField = new JTextField();
		descriptionTextField.setToolTipText(
			GraphboardInternationalization.UiBundle.getString("descriptionTooltip"));

		//put all labels in one panel
		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new GridLayout(2,1,5,5));
		labelPanel.add(styleNameLabel);
		labelPanel.add(descriptionLabel);

		JPanel info = new JPanel();
		info.setLayout(new GridLayout(2,1,5,5));
		info.add(styleNameTextField);
		info.add(descriptionTextField);

		// The north panel takes the full dialog width at a fixed 60 pixels, enough for the two
		// rows of the grid.
		northPanel.setPreferredSize(new Dimension(getPreferredSize().width, 60));
		northPanel.setLayout(new BorderLayout(5,5));
		northPanel.add(labelPanel, BorderLayout.WEST);
		northPanel.add(info, BorderLayout.CENTER);
		
		northPanel.setBorder(new EmptyBorder(4, 4, 4, 4));
		
		return northPanel;
	}
	
	private void buildListPanel() {
		MouseListener styleSheetListActionListener = new MouseAdapter(){
			@Override 
			public void mouseClicked(MouseEvent e) {
				// A double click saves at once under whatever name the click filled in. A single
				// click only copies the selected sheet's name and description into the fields.
				if(e.getClickCount()>=2) OKAction();
				else clickStylesheet();
			}
		};
		KeyListener keyAdapter = new KeyAdapter(){
			@Override 
			public void keyPressed(KeyEvent e){
				// Enter in the list saves immediately, like a double click.
				if(e.getKeyCode()==KeyEvent.VK_ENTER) OKAction(); 
			}
			@Override 
			public void keyReleased(KeyEvent e){
				// This is handled on release so the list selection has already moved before the
				// fields are copied.
				if(e.getKeyCode()==KeyEvent.VK_UP ||
						e.getKeyCode()==KeyEvent.VK_DOWN){
					clickStylesheet();
				}
			}
		};

		List<EventListener> listeners = new ArrayList<EventListener>();
		listeners.add(styleSheetListActionListener);
		listeners.add(keyAdapter);
		try {
			listPanel = new StyleSheetListPanel(loader.getAllStyleSheets(), listeners);
		} catch (StyleSheetLoaderException e) {
			graphboard.getErrorHandler().handleThrowable(e);
		}
	}
	
	/**
	 * Build bottom panel of style sheet maker  
	 * which contains the location and the buttons OK, Cancel, Help 
	 * @return bottom panel
	 */
	private JPanel buildSouthPanel() {
		JPanel southPanel = new JPanel();
		JPanel locationPanel = new JPanel();
		JPanel messagePanel = new JPanel();
		JPanel buttonPanel = new JPanel();
		
		locationPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		
		JButton locationButton = new JButton(
				GraphboardInternationalization.getLocalizedMessage("location", 
				new Object[]{"..."},
				graphboard.getLocale()));
		
		// The location button only triggers the shared store action. The path label follows
		// through repositoryInfoChanged().
		locationButton.addActionListener(graphboard.getSwingActions().STORE_STYLESHEET);
		
		locationPanel.add(locationButton);
		locationPanel.add(pathLabel);
		
		setPathLabel();

		//buttons
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		JButton okButton = new JButton(GraphboardInternationalization.UiBundle.getString("ok"));
		JButton cancelButton = new JButton(GraphboardInternationalization.UiBundle.getString("cancel"));
		AbstractAction helpAction = HelpUtil.getHelpButtonAction(graphboard.getHelpHander(), HELP_ID);
		JButton helpButton = new JButton(helpAction);
		HelpUtil.addHelpKeyStroke(getRootPane(), helpAction);
		helpButton.setToolTipText(GraphboardInternationalization.UiBundle.getString("help"));
		
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(helpButton);
		
		okButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				OKAction();
			}
		});
		// Enter anywhere in the dialog triggers OK unless a focused component consumes it.
		getRootPane().setDefaultButton(okButton);
		
		AbstractAction cancelAction = new AbstractAction(){
			public void actionPerformed(ActionEvent event) {
				cancelAction();
			}
		};
		cancelButton.addActionListener(cancelAction);
		// Escape cancels the same way the Cancel button does.
		VizUtils.registerEscapeStorke(this, cancelAction);

		if(isMakeStyleDialog){
			southPanel.setPreferredSize(new Dimension(getPreferredSize().width, 80));
			// This is a 2x2 grid: location, empty filler, message, buttons. The filler keeps the
			// buttons in the lower right cell.
			southPanel.setLayout(new GridLayout(2,2));
			southPanel.setBorder(new EmptyBorder(5,5,5,5));
			
			southPanel.add(locationPanel);
			southPanel.add(new JPanel());	
			southPanel.add(messagePanel);
			southPanel.add(buttonPanel);			
		}else{
			southPanel.setPreferredSize(new Dimension(getPreferredSize().width,60));
			southPanel.add(buttonPanel);			
		}
		
		
		return southPanel;
	}
	
	/**
	 * Actions when press OK button.
	 */
	private void OKAction(){
		try{
			// A blank name returns silently and leaves the dialog open. A name containing a
			// backslash is rejected with a message.
			if(styleNameTextField.getText().trim().equals("")) {
				return;
			}else if( styleNameTextField.getText().trim().contains("\\")){
				showInvalidStylesheetNameMessageDialog();
				return;
			}
			// The saved content is the stripped style plus one fresh description line. For
			// example, "dark" becomes "\n// description: dark". The file name is the typed name
			// with ".vizstyle" ensured, and the date is now.
			styleSheet = new StyleSheet( getStylesheetFileName(),
										 new Date(), 
										 styleSheet.getStyle() + getFormattedDescription());
			// For a remote save the selected repository folder is used as the path.
			if(!rpi.isLocal()) {
				saveRemoteFile(styleSheet.serialize(), rpi.getSelectFolderPath(), descriptionTextField.getText());
			} else {
				boolean saved = saveFile(styleSheet, false);
				// False means the user declined to overwrite, so the dialog stays open for another
				// name.
				if(!saved) {//save file return false, which means the user does not want to overwrite 
					return;
				}
			}
		}  catch (FileNotFoundException fnf){
			showInvalidStylesheetNameMessageDialog();
			return;
		} catch(IOException ioe){
			// Other I/O errors are reported, and the dialog still closes below.
			graphboard.getErrorHandler().handleThrowable(ioe);
		} 
		this.setVisible(false);
		this.dispose();
	}
	
	/**
	 * Save the file for the stylesheet to the stylesheet directory
	 * if file name exist, it will prompt a warning
	 * @param sheet Stylesheet
	 * @param force Save without prompt warning ?
	 * @return true if save is complete
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	protected boolean saveFile(StyleSheet sheet, boolean force)  throws FileNotFoundException, IOException {
		// The name comes from the text field, not from the sheet argument. Missing parent
		// directories are created first.
		File newFile = new File(graphboard.getStylesheetDirectory(), getStylesheetFileName());
		
		//if the parent of the new file directory not exist yet, create it
		if(!newFile.getParentFile().exists()) {
			newFile.getParentFile().mkdirs();
		}
		
		//if file already exist, ask is that ok to overwrite
		if(newFile.exists() && !force) {
			String[] options = {GraphboardInternationalization.UiBundle.getString("ok"), 
								GraphboardInternationalization.UiBundle.getString("cancel")};
			int resoluation =
				JOptionPane.showOptionDialog(graphboard,
							GraphboardInternationalization.getLocalizedMessage("saveStylesheetAlertMessage", 
									new Object[]{getStylesheetFileName()},
									graphboard.getLocale()),
							GraphboardInternationalization.UiBundle.getString("stylesheetExist"),
						    JOptionPane.OK_CANCEL_OPTION,
						    JOptionPane.WARNING_MESSAGE,					   
						    null, options, options[1]);
			//0 is the index of the ok option; cancel or closing the prompt keeps the file
			if(resoluation != 0) return false;
		}
		
		// The file is written with the platform default charset, while the remote path writes
		// UTF-8.
		FileWriter fw = new FileWriter(newFile);
		fw.write(sheet.serialize());
		fw.flush();
		fw.close();
		// The info message repeats on each save until the user opts out. The preference key is
		// shared with the remote save.
		if(GraphboardPreferences.getBoolean("showInfoForExtractingStylesheet", true)){
			boolean isContinue =Utilities.showInfoMessage(graphboard, "showInfoForExtractingStylesheet", new Object[]{newFile.getName()});
			if(isContinue) GraphboardPreferences.setBoolean("showInfoForExtractingStylesheet", false);
		}
		return true;
	}

	private void showInvalidStylesheetNameMessageDialog() {
		JOptionPane.showMessageDialog(graphboard, 
				GraphboardInternationalization.UiBundle.getString("invalidStylesheetNameAlertMessage"),
				GraphboardInternationalization.UiBundle.getString("invalidStylesheetName"),
				JOptionPane.ERROR_MESSAGE);
	}
	
	private String getFormattedDescription() {
		return "\n" + "// description: " +  descriptionTextField.getText();
	}

	/*
	 * Action for cancel 
	 */
	private void cancelAction(){
		this.setVisible(false);
		this.dispose();
	}
	
	/**
	 * Action for click a style sheet  
	 */
	private void clickStylesheet(){
		StyleSheet selectStyleSheet = listPanel.getSelected();

		styleNameTextField.setText(selectStyleSheet.getName());
		descriptionTextField.setText(selectStyleSheet.getDescription());
	}

	protected String getStylesheetFileName(){
		String fileNameValue = styleNameTextField.getText();

		// The suffix check is case sensitive. "dark" becomes "dark.vizstyle", and "dark.vizstyle"
		// is left unchanged.
		if (!fileNameValue.endsWith(".vizstyle")) {
			fileNameValue += ".vizstyle";
		}
		
		return fileNameValue;
	}

	/**
	 * Saves the stylesheet to remote repository.
	 *
	 *  @param serialize serialized stylesheet content.
	 *  @param path path to save file in repository.   
	 *  @param description description of the stylesheet. 
	 */
	private void saveRemoteFile(String serialize, String path, String description) {
		try {
			// The temp file takes the typed name without an extension. A file of the same name in
			// the temp directory is overwritten.
			File file = getContentFile(styleNameTextField.getText(), serialize);
			PESBrowser.doStoreObject(path, file, VisualizationType.STYLE, description);
			
			if(GraphboardPreferences.getBoolean("showInfoForExtractingStylesheet", true)){
				boolean isContinue =Utilities.showInfoMessage(graphboard, "showInfoForExtractingStylesheet", new Object[]{file.getName()});
				if(isContinue) GraphboardPreferences.setBoolean("showInfoForExtractingStylesheet", false);
			}			
		    
		} catch (Exception e) {
			graphboard.getErrorHandler().handleThrowable(e);
		}

	}
	
	/**
	 * Return the file which contains the actual content.
	 * It writes the content into a temporary file;
	 * 
	 * @param fileName File name for temporary file
	 * @param serializedContent Content to write
	 * 
	 * @return file File which contains the content
	 * @throws Exception
	 */
	private File  getContentFile(String fileName, String serializedContent) throws Exception {
		
		File tempFile = new File(System.getProperty("java.io.tmpdir"), fileName);
		FileOutputStream fos = new FileOutputStream(tempFile);
		OutputStreamWriter out = new OutputStreamWriter(fos,"utf-8");
		out.write(serializedContent);
		out.close();
		
		fos.close();
		
		return tempFile;
	}
	

	private void setPathLabel() {
		// The folder path is shown only for a remote repository with a non-empty folder. Otherwise
		// the local repository label is shown.
		if(!rpi.isLocal() && rpi.getSelectFolderPath() != null && rpi.getSelectFolderPath().length() != 0) {
			pathLabel.setText(rpi.getSelectFolderPath());
		} else {
			pathLabel.setText(GraphboardInternationalization.UiBundle.getString("localRepository"));
		}
	}

	private void setProperLocationAndSize()
	{
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// The top-left corner sits at a quarter of the screen. The size is 60% of the width and
		// 40% of the height, or 30% for the other variant. On a 1920x1080 screen that gives
		// location 480,270 and size 1152x432.
		setLocation(screenSize.width/4, screenSize.height/4);
		if(isMakeStyleDialog)
			setPreferredSize(new Dimension((int) (0.6 * screenSize.width), (int) (0.4 * screenSize.height)));
		else 
			setPreferredSize(new Dimension((int) (0.6 * screenSize.width), (int) (0.3 * screenSize.height)));
	}
	
	public void repositoryInfoChanged() {
		setPathLabel();
	}
	
	@Override 
	public void dispose() {
		rpi.removeListener(this);
		super.dispose();
	}
	
	
	/**
	 * Provide a color swatch panel for the style sheet maker.
	 * <p>
	 * Extend from JPanel.
	 * <P>
	 * Implementation:
	 * <p>
	 * <ul>
	 * <li>Implement ComponentListener for auto-resize
	 * </ul>
	 */
	class ColorSwatchPanel extends JPanel implements ComponentListener{
		
		/**
		 * When first built, the panel size is still 0x0. The swatch label is rebuilt on resize and
		 * show so it matches the real size.
		 */
		public ColorSwatchPanel(){
			build();
			addComponentListener(this);
		}
		
		private void build(){
			Dimension paneDims = getSize();
			add(styleSheet.getColorSwatch().getColorSwatchesLabel(paneDims.width, paneDims.height));			
		}
		
		private void reBuild(){
			removeAll();
			build();
			revalidate();
		}		
		public void componentHidden(ComponentEvent arg0){
		}
		public void componentMoved(ComponentEvent arg0){
		}
		public void componentResized(ComponentEvent arg0){
			reBuild();
		}
		public void componentShown(ComponentEvent arg0){
			reBuild();
			
		}
	}

}
