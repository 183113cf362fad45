/*
 * Modal Swing dialog that turns the graphboard model's base and working stylesheet text into one
 * named stylesheet. It saves that stylesheet either as a .vizstyle file in the stylesheet
 * directory or, through a temporary file, to a repository folder. The constructor loads the text
 * and the list of existing stylesheets, then build() lays out the name and description fields, the
 * selectable list and the location and OK/Cancel/Help controls. OKAction chooses local or remote
 * saving from the graphboard's shared RepositoryPathInfo. The dialog listens to that object so the
 * location label follows changes, and dispose() stops listening.
 */
package com.qualara.vis.graphboard.styleSheet;

import com.qualara.pes.help.HelpUtil;
import com.qualara.pes.jaxws.PESBrowser;
import com.qualara.pes.ui.dialog.RepositoryPathInfoListener;
import com.qualara.pes.ui.dialog.jaxws.RepositoryPathInfo;
import com.qualara.pes.util.VisualizationType;
import com.qualara.pes.util.VizUtils;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.GraphboardInternationalization;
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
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
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

public class MakeStyleDialog extends JDialog implements
        RepositoryPathInfoListener {

	/**
	 * Help topic id; the Help button and the help keystroke both use it.
	 */
	private static final String HELP_ID = "visworkbench_saving_makestylesheet";

	/**
	 * Starts as the combined base and working text with an empty name; OKAction replaces it with a
	 * named, dated copy whose text ends with the description line.
	 */
	private StyleSheet styleSheet;
	private Graphboard graphboard;
	/**
	 * Shared with the graphboard; this dialog adds itself as a listener in the constructor and
	 * removes itself in dispose().
	 */
	private RepositoryPathInfo rpi;

	/**
	 * Chooses the title, the taller preferred height (40% of the screen instead of 30%) and
	 * whether the south panel shows the location chooser.
	 */
	private boolean isMakeStyleDialog;
	private StylesheetLoader loader;

	private JTextField styleNameTextField;
	private JTextField descriptionTextField;
	private StyleSheetListPanel listPanel;

	/**
	 * Created at declaration, so repositoryInfoChanged can update it even if it fires before
	 * build() places the label in the south panel.
	 */
	private JLabel pathLabel = new JLabel();

	/**
	 * The listener is registered before loading, so each failure path below calls dispose() to
	 * remove it again. On success, build() ends with setVisible(true), which blocks here until the
	 * modal dialog is hidden.
	 */
	public MakeStyleDialog(Graphboard graphboard, boolean isMakeStyleDialog) {
		super(JOptionPane.getFrameForComponent(graphboard
				.getVisualizationComponent().getJComponent()), true);

		this.isMakeStyleDialog = isMakeStyleDialog;
		this.graphboard = graphboard;
		this.rpi = this.graphboard.getRepositoryPathInfo();
		this.rpi.addListener(this);

		if (isMakeStyleDialog)
			setTitle(GraphboardInternationalization
					.getLocalizedMessage("makeStylesheet"));

		try {
			this.loader = new StylesheetLoader(
					this.graphboard.getStylesheetDirectory());

			String workingStyleSheet = graphboard.getModel()
					.getWorkingStyleSheet(); // can be null
			// Without this, concatenation would insert the literal text "null" after the base
			// stylesheet.
			if (workingStyleSheet == null) {
				workingStyleSheet = "";
			}
			// Example: base "A" and no working stylesheet give the style text "A\n".
			this.styleSheet = new StyleSheet("", this.graphboard.getModel()
					.getBaseStyleSheet() + "\n" + workingStyleSheet);
		} catch (NviznModelException ex) {
			// The error is reported and the dialog is disposed without being built or shown.
			this.graphboard.getErrorHandler().handleThrowable(ex);
			dispose();
			return;
		} catch (StyleSheetLoaderException ex) {
			this.graphboard.getErrorHandler().handleThrowable(ex);
			dispose();
			return;
		}

		build();
	}

	private void build() {
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		// Must run before the panels are built, because the north and south panels take their
		// width from the dialog's preferred size.
		setProperLocationAndSize();
		setResizable(true);

		JPanel northPanel = buildNorthPanel();

		buildListPanel();

		JPanel southPanel = buildSouthPanel();

		getContentPane().setLayout(new BorderLayout(5, 5));
		getContentPane().add(northPanel, BorderLayout.NORTH);
		// listPanel stays null when loading the stylesheet list failed, and the center area is
		// then left empty.
		if (this.listPanel != null)
			getContentPane().add(this.listPanel, BorderLayout.CENTER);
		getContentPane().add(southPanel, BorderLayout.SOUTH);

		pack();
		setVisible(true);
	}

	private JPanel buildNorthPanel() {
		JPanel panel = new JPanel();

		JLabel styleNameLabel = new JLabel(
				GraphboardInternationalization
						.getLocalizedMessage("stylesheetName"));
		styleNameTextField = new JTextField();
		styleNameTextField
				.setToolTipText(GraphboardInternationalization
						.getLocalizedMessage("stylesheetNameTooltip"));

		JLabel label2 = new JLabel(
				GraphboardInternationalization
						.getLocalizedMessage("colorsWithColon"));
		this.styleSheet.getColorSwatch();
		ColorSwatchPanel swatchPanel = new ColorSwatchPanel();
		swatchPanel
				.setToolTipText(GraphboardInternationalization
						.getLocalizedMessage("colorsWithColonTooltip"));

		JLabel descLabel = new JLabel(
				GraphboardInternationalization.getLocalizedMessage("description"),
				SwingConstants.LEFT);
		descriptionTextField = new JTextField();

		descriptionTextField
				.setToolTipText(GraphboardInternationalization
						.getLocalizedMessage("descriptionTooltip"));

		JPanel labPanel = new JPanel();
		labPanel.setLayout(new GridLayout(2, 1, 5, 5));
		labPanel.add(styleNameLabel);
		labPanel.add(descLabel);

		JPanel fieldPanel = new JPanel();
		fieldPanel.setLayout(new GridLayout(2, 1, 5, 5));
		fieldPanel.add(styleNameTextField);
		fieldPanel.add(this.descriptionTextField);

		// The height is fixed at 60 and the width follows the dialog's preferred width set in
		// setProperLocationAndSize.
		panel.setPreferredSize(new Dimension(
				getPreferredSize().width, 60));
		panel.setLayout(new BorderLayout(5, 5));
		panel.add(labPanel, BorderLayout.WEST);
		panel.add(fieldPanel, BorderLayout.CENTER);
		panel.setBorder(new EmptyBorder(4, 4, 4, 4));

		return panel;
	}

	private void buildListPanel() {
		// A double click first delivers a one-click event, so clickStylesheet fills the fields
		// before the two-click event saves through OKAction.
		MouseAdapter mouseAdapter = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() >= 2) {
					OKAction();
				}else{
					clickStylesheet();
				}
			}
		};

		// Enter saves. Up and Down are handled on release, so the fields are read after the key
		// press has been processed.
		KeyAdapter keyAdapter = new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					OKAction();
				}
			}
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN) {
					clickStylesheet();
				}
			}
		};
		List<EventListener> listeners = new ArrayList<EventListener>();
		listeners.add(mouseAdapter);
		listeners.add(keyAdapter);
		try {
			// The loader's stylesheets and both adapters go to the list panel; if loading fails,
			// the error is only reported.
			this.listPanel = new StyleSheetListPanel(
					this.loader.getAllStyleSheets(), listeners);
		} catch (StyleSheetLoaderException ex) {
			this.graphboard.getErrorHandler().handleThrowable(ex);
		}
	}

	private JPanel buildSouthPanel() {
		JPanel panel = new JPanel();

		JPanel locChooserPanel = new JPanel();

		JPanel dummyCenterPanel = new JPanel(); // to fill area under LOC panel

		JPanel butPanel = new JPanel();

		// fill the loc chooser panel
		locChooserPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		JButton pathButton = new JButton(GraphboardInternationalization
				.getLocalizedMessage("location", new Object[] { "..." }));
		// Runs the graphboard's STORE_STYLESHEET action; any resulting repository path change
		// returns here through repositoryInfoChanged and refreshes pathLabel.
		pathButton.addActionListener(graphboard.getSwingActions().STORE_STYLESHEET);
		locChooserPanel.add(pathButton);
		locChooserPanel.add(pathLabel);
		setPathLabel();
		// fill the ok cancel help panel
		butPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		JButton ok = new JButton(GraphboardInternationalization
				.getLocalizedMessage("ok"));
		JButton cancel = new JButton(GraphboardInternationalization
				.getLocalizedMessage("cancel"));
		AbstractAction helpAction = HelpUtil.getHelpButtonAction(graphboard.getHelpHander(),
				HELP_ID);
		JButton help = new JButton(helpAction);
		HelpUtil.addHelpKeyStroke(this.getRootPane(), helpAction);
		help.setToolTipText(GraphboardInternationalization
						.getLocalizedMessage("help"));
		butPanel.add(ok);
		butPanel.add(cancel);
		butPanel.add(help);

		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				OKAction();
			}
		});
		// Enter anywhere in the dialog triggers OK.
		this.getRootPane().setDefaultButton(ok);

		AbstractAction cancelAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				cancelAction();
			}
		};
		cancel.addActionListener(cancelAction);

		VizUtils.registerEscapeStorke(this, cancelAction); // escape cancels the dialog

		// Make mode uses a 2x2 grid: location top-left, blank top-right, filler bottom-left,
		// buttons bottom-right. Otherwise only the buttons show, and the save target is whatever
		// rpi already holds.
		if (isMakeStyleDialog) {
			panel.setPreferredSize(new Dimension(
					this.getPreferredSize().width, 80));
			panel.setLayout(new GridLayout(2, 2));
			panel.setBorder(new EmptyBorder(5, 5, 5, 5));
			panel.add(locChooserPanel);
			panel.add(new JPanel());
			panel.add(dummyCenterPanel);
			panel.add(butPanel);
		} else {
			panel.setPreferredSize(new Dimension(
					this.getPreferredSize().width, 60));
			panel.add(butPanel);
		}

		return panel;
	}

	/**
	 * A blank name returns with the dialog still open, and a name containing a backslash shows an
	 * error instead. Example: name "dark" and description "night" give the file "dark.vizstyle",
	 * with "\n// description: night" appended to the style. A declined overwrite or a
	 * FileNotFoundException keeps the dialog open. Other IOExceptions are reported and the dialog
	 * still closes.
	 */
	private void OKAction() {
		try {

			if (this.styleNameTextField.getText().trim().equals(""))
				return;

			if(this.styleNameTextField.getText().trim().contains("\\")){
				showInvalidStylesheetNameMessageDialog();
				return;
			}

			this.styleSheet = new StyleSheet(getStylesheetFileName(),
					new Date(), styleSheet.getStyle()
							+ getFormattedDescription());

			// Local locations are written into the stylesheet directory. Other locations are
			// stored in the selected repository folder.
			if (rpi.isLocal()) {
				if (!this.saveFile(this.styleSheet, false))
					return;
			} else {
				saveRemoteFile(this.styleSheet.serialize(),
						rpi.getSelectFolderPath(),
						this.descriptionTextField.getText());
			}

		} catch (FileNotFoundException ex) {
			showInvalidStylesheetNameMessageDialog();
			return;
		} catch (IOException ex) {
			this.graphboard.getErrorHandler().handleThrowable(ex);
		}
		this.setVisible(false);
		this.dispose();
	}

	/**
	 * The target is the stylesheet directory plus getStylesheetFileName(); the passed stylesheet's
	 * own name is not used. Missing parent directories are created. doNotShowDialog=true skips the
	 * overwrite prompt. Returns false only when the user declines to overwrite.
	 */
	protected boolean saveFile(StyleSheet styleSheet, boolean doNotShowDialog)
			throws FileNotFoundException, IOException {

		File destFile = new File(this.graphboard.getStylesheetDirectory(),
				getStylesheetFileName());

		if (!destFile.getParentFile().exists()) {
			destFile.getParentFile().mkdirs();
		}

		if (destFile.exists() && !doNotShowDialog) {
			String[] options = new String[] {
					GraphboardInternationalization.getLocalizedMessage("ok"),
					GraphboardInternationalization.getLocalizedMessage("cancel") };
			int result = JOptionPane
					.showOptionDialog(
							this.graphboard,
							GraphboardInternationalization
									.getLocalizedMessage(
											"saveStylesheetAlertMessage",
											new Object[] { getStylesheetFileName() }),
							GraphboardInternationalization
									.getLocalizedMessage("stylesheetExist"),
							JOptionPane.OK_CANCEL_OPTION,
							JOptionPane.WARNING_MESSAGE, null, options,
							options[1]);
			// OK_OPTION is 0, which is the index of the "ok" option, so only that choice overwrites
			// the existing file. Any other result, including closing the prompt, keeps it.
			if (result != JOptionPane.OK_OPTION) {
				return false;
			}
		}

		// FileWriter uses the platform default charset, while the remote path in getContentFile
		// writes UTF-8.
		FileWriter w = new FileWriter(destFile);

		w.write(styleSheet.serialize());
		w.flush();
		w.close();

		// The preference stays true until showInfoMessage returns true; it is then set false and
		// later saves skip the message.
		if (GraphboardPreferences.getBoolean("showInfoForExtractingStylesheet",
				true)
				&& Utilities
						.showInfoMessage(this.graphboard,
								"showInfoForExtractingStylesheet",
								new Object[] { destFile.getName() })) {
			GraphboardPreferences.setBoolean(
					"showInfoForExtractingStylesheet", false);
		}

		return true;
	}

	private void showInvalidStylesheetNameMessageDialog() {
		JOptionPane
				.showMessageDialog(
						this.graphboard,
						GraphboardInternationalization
								.getLocalizedMessage("invalidStylesheetNameAlertMessage"),
						GraphboardInternationalization
								.getLocalizedMessage("invalidStylesheetName"),
						JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Example: "night" gives "\n// description: night". An empty description still adds the prefix
	 * line.
	 */
	private String getFormattedDescription() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("\n// description: ");
		buffer.append(descriptionTextField.getText());
		return buffer.toString();
	}

	private void cancelAction() {
		this.setVisible(false);
		this.dispose();
	}

	/**
	 * Copies the selected list entry's name and description into the editable fields, so saving
	 * under that name targets the same file.
	 */
	private void clickStylesheet() {
		StyleSheet selectedSs = this.listPanel.getSelected();
		this.styleNameTextField.setText(selectedSs.getName());
		this.descriptionTextField.setText(selectedSs.getDescription());
	}

	/**
	 * Example: "dark" becomes "dark.vizstyle" and "dark.vizstyle" is unchanged. The check is
	 * case-sensitive, so "dark.VIZSTYLE" becomes "dark.VIZSTYLE.vizstyle".
	 */
	protected String getStylesheetFileName() {
		if (this.styleNameTextField.getText().endsWith(".vizstyle")) {
			return this.styleNameTextField.getText();
		} else {
			StringBuilder buf = new StringBuilder();
			buf.append(this.styleNameTextField.getText());
			buf.append(".");
			buf.append("vizstyle");

			return buf.toString();
		}
	}

	/**
	 * The temporary file is named from the raw name text without the .vizstyle suffix, then stored
	 * at url as a STYLE. Every exception is reported here, so OKAction closes the dialog whatever
	 * the outcome.
	 */
	private void saveRemoteFile(String curContent, String url,
			String fileDescription) {

		try {
			File f = getContentFile(styleNameTextField.getText(), curContent);

			PESBrowser.doStoreObject(url, f, VisualizationType.STYLE,
					fileDescription);

			if (GraphboardPreferences.getBoolean(
					"showInfoForExtractingStylesheet", true)
					&& Utilities.showInfoMessage(this.graphboard,
							"showInfoForExtractingStylesheet",
							new Object[] { f.getName() })) {
				GraphboardPreferences.setBoolean(
						"showInfoForExtractingStylesheet", false);
			}

		} catch (Exception e) {
			this.graphboard.getErrorHandler().handleThrowable(e);
		}
	}

	/**
	 * Writes UTF-8 text to a file of that name in java.io.tmpdir, replacing any file already
	 * there, and returns that file for upload.
	 */
	private File getContentFile(String filename, String curContent)
			throws Exception {
		String tmpDir = System.getProperty("java.io.tmpdir");
		File temp = new File(tmpDir, filename);
		FileOutputStream fos = new FileOutputStream(temp);
		OutputStreamWriter osw = new OutputStreamWriter(fos, "utf-8");
		osw.write(curContent);
		osw.close();
		fos.close();
		return temp;
	}

	/**
	 * Shows the localized local-repository text when rpi is local or its folder path is null or
	 * empty; otherwise it shows the folder path.
	 */
	private void setPathLabel() {
		if (rpi.isLocal() || rpi.getSelectFolderPath() == null
				|| rpi.getSelectFolderPath().length() == 0) {
			pathLabel.setText(GraphboardInternationalization
					.getLocalizedMessage("localRepository"));
		} else {
			pathLabel.setText(rpi.getSelectFolderPath());
		}
	}

	/**
	 * Example: on a 1920x1080 screen the dialog sits at (480,270) and prefers 1152x432 in make
	 * mode, otherwise 1152x324.
	 */
	private void setProperLocationAndSize() {
		Dimension nScreenSize = Toolkit.getDefaultToolkit().getScreenSize();
		this.setLocation(nScreenSize.width / 4, nScreenSize.height / 4);

		if (this.isMakeStyleDialog)
			this.setPreferredSize(new Dimension((int) (nScreenSize.width * .6),
					(int) (nScreenSize.height * .4)));
		else
			this.setPreferredSize(new Dimension((int) (nScreenSize.width * .6),
					(int) (nScreenSize.height * .3)));
	}

	public void repositoryInfoChanged() {
		setPathLabel();
	}

	/**
	 * Removes the listener first, so rpi stops calling setPathLabel on a dead dialog. Closing from
	 * the title bar only hides the dialog (HIDE_ON_CLOSE) and does not come here.
	 */
	@Override
	public void dispose() {
		this.rpi.removeListener(this);
		super.dispose();
	}

	/**
	 * Rebuilds the swatch label at the panel's current size on each resize and show. The first
	 * build runs before layout, when getSize() is still 0x0.
	 */
	class ColorSwatchPanel extends JPanel implements ComponentListener {
		public ColorSwatchPanel() {
			build();
			this.addComponentListener(this);
		}

		private void build() {
			Dimension size = this.getSize();
			this.add(styleSheet.getColorSwatch().getColorSwatchesLabel(
					size.width, size.height));
		}

		private void reBuild() {
			this.removeAll();
			this.build();
			this.revalidate();
		}

		public void componentResized(ComponentEvent arg0) {
			reBuild();
		}

		public void componentMoved(ComponentEvent arg0) {
		}

		public void componentShown(ComponentEvent arg0) {
			reBuild();
		}

		public void componentHidden(ComponentEvent arg0) {
		}
	}
}
