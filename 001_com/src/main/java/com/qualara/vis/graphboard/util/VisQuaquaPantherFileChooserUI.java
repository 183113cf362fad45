/*
 * Rebuilds the south control area of a Panther-style file chooser. It stacks an accessory panel, a
 * format row with the filter combo box, a row of caller-supplied components, and a button row with
 * New Folder, Cancel and the approve button. installStrings loads the localized labels,
 * installComponents builds the panels and wires actions and drop targets, and the listener added
 * in installListeners keeps the accessory, approve button and filter row in step with the
 * JFileChooser. Selected paths that are not absolute are resolved against the user home directory
 * before the approve button's enabled state is chosen.
 */
package com.qualara.vis.graphboard.util;

import com.qualara.vis.graphboard.util.quaqua.FileTransferHandler;
import com.qualara.vis.graphboard.util.quaqua.QuaquaManager;
import com.qualara.vis.graphboard.util.quaqua.QuaquaPantherFileChooserUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.IllegalComponentStateException;
import java.awt.Insets;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.ComponentUI;

public class VisQuaquaPantherFileChooserUI extends QuaquaPantherFileChooserUI
{

	/**
	 * Model placed on filterComboBox by installComponents.
	 */
	private QuaquaPantherFileChooserUI.FilterComboBoxModel filterComboBoxModel;

	/**
	 * These strings are filled by installStrings and stay null until then, which is why
	 * installComponents falls back to an English label when filesOfTypeText is null.
	 */
	private String newFolderText = null;
	private String newFolderToolTipText = null;
	private String filesOfTypeText = null;
	protected String chooseButtonText = null;

	/**
	 * Swing UI factory entry point; the component must be a JFileChooser or the cast throws
	 * ClassCastException.
	 */
	public static ComponentUI createUI(JComponent c)
	{
		return new VisQuaquaPantherFileChooserUI((JFileChooser) c);
	}

	public VisQuaquaPantherFileChooserUI(JFileChooser b)
	{
		super(b);
	}
	
	/**
	 * addComponents runs only after this(fc) has completed, and that includes the field
	 * initializer that creates addtionalPanel, so the panel exists when the extra components are
	 * added to it.
	 */
	public VisQuaquaPantherFileChooserUI(JFileChooser fc, JComponent[] addition)
	{
		this(fc);
		addComponents(addition);
	}

	/**
	 * Calls the superclass first, then creates fresh controls and stacks four rows vertically in
	 * controlsPanel, which goes on the chooser's south side. The later steps set texts, actions,
	 * the filter model and drop targets on those new controls, so they must follow the creation
	 * steps.
	 */
	public void installComponents(JFileChooser fc)
	{
		super.installComponents(fc);
		separator = new JSeparator();
		controlsPanel = new JPanel();
		accessoryPanel = new JPanel();
		formatPanel = new JPanel();
		filesOfTypeLabel = new JLabel();
		filterComboBox = new JComboBox();
		formatSpringPanel = new JPanel();
		buttonsPanel = new JPanel();
		cancelOpenPanel = new JPanel();
		newFolderButton = new JButton();
		cancelButton = new JButton();
		approveButton = new JButton();
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.ipadx = 250;
		constraints.insets = new Insets(1, 0, 0, 0);
		GridBagConstraints gridbagconstraints5 = new GridBagConstraints();
		gridbagconstraints5.fill = GridBagConstraints.BOTH;
		gridbagconstraints5.weightx = 0.5D;
		controlsPanel.setLayout(new BoxLayout(controlsPanel, BoxLayout.Y_AXIS));
		accessoryPanel.setLayout(new BorderLayout());
        accessoryPanel.setBorder(new EmptyBorder(new Insets(6, 8, 0, 8)));
		controlsPanel.add(accessoryPanel);
		formatPanel.setLayout(new GridBagLayout());
		formatPanel.setBorder(new EmptyBorder(new Insets(6, 0, 0, 0)));
		filesOfTypeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		// filesOfTypeText is null when no UIManager entry exists, and then the English label is
		// used.
		filesOfTypeLabel.setText(filesOfTypeText == null ? "Format:" : filesOfTypeText);
		// The format row is a three-cell GridBag: the right-aligned label and the empty spring
		// panel each take weightx 0.5 of the spare width, so the combo box in the middle stays
		// centered.
		GridBagConstraints constraints2 = new GridBagConstraints();
		constraints2.fill = GridBagConstraints.HORIZONTAL;
		constraints2.anchor = GridBagConstraints.EAST;
		constraints2.weightx = 0.5D;
		constraints2.insets = new Insets(0, 0, 0, 6);
		formatPanel.add(filesOfTypeLabel, constraints2);
		GridBagConstraints constraints3 = new GridBagConstraints();
		// setSizeForComponent (called below, before layout) sets the combo box's preferred width
		// to 0, so its cell width comes from this padding alone: 0 + 250 = 250 pixels.
		constraints3.ipadx = 250;
		formatPanel.add(filterComboBox, constraints3);
		// A null layout with no children leaves this panel as pure filler that balances the
		// label's cell.
		formatSpringPanel.setLayout(null);
		GridBagConstraints constraints4 = new GridBagConstraints();
		constraints4.fill = GridBagConstraints.BOTH;
		constraints4.weightx = 0.5D;
		constraints4.insets = new Insets(0, 6, 0, 0);
		formatPanel.add(formatSpringPanel, constraints4);
		controlsPanel.add(formatPanel);
		// addtionalPanel already holds whatever addComponents placed in it; here it only gets a
		// top gap and its slot in the stack.
		addtionalPanel.setBorder(new EmptyBorder(new Insets(6, 0, 0, 0)));
		controlsPanel.add(addtionalPanel);
		buttonsPanel.setLayout(new GridBagLayout());
		buttonsPanel.setBorder(new EmptyBorder(new Insets(6, 20, 0, 20)));
		newFolderButton.setText("New Folder");
		// weightx 1.0 with a west anchor lets New Folder absorb all spare width, which pushes the
		// Cancel/Open group to the right edge.
		GridBagConstraints constraints6 = new GridBagConstraints();
		constraints6.anchor = GridBagConstraints.WEST;
		constraints6.weightx = 1.0D;
		buttonsPanel.add(newFolderButton, constraints6);
		// One row with any number of columns: Cancel and Open get equal widths with an 8-pixel gap
		// between them.
		cancelOpenPanel.setLayout(new GridLayout(1, 0, 8, 0));
		cancelButton.setText("Cancel");
		cancelOpenPanel.add(cancelButton);
		// These English texts are temporary; lines below replace them with the localized or
		// chooser-supplied strings.
		approveButton.setText("Open");
		cancelOpenPanel.add(approveButton);
		buttonsPanel.add(cancelOpenPanel, new GridBagConstraints());
		controlsPanel.add(buttonsPanel);
		fc.add(controlsPanel, "South");
		// Zeroing the preferred widths makes the GridBag weights and padding, not the text length,
		// decide the widths in the format row.
		setSizeForComponent(filesOfTypeLabel);
		setSizeForComponent(filterComboBox);
		// The format row is shown only when the chooser has at least one choosable filter;
		// doChoosableFilterChanged keeps this up to date.
		formatPanel.setVisible(fc.getChoosableFileFilters().length >= 1);
		JComponent accessory = fc.getAccessory();
		if(accessory != null)
			getAccessoryPanel().add(accessory);
		else
			accessoryPanel.setVisible(false);
		separator.putClientProperty("Quaqua.Component.visualMargin", new Insets(3, 0, 3, 0));
		newFolderButton.setText(newFolderText);
		newFolderButton.setToolTipText(newFolderToolTipText);
		approveButton.setText(getApproveButtonText(fc));
		approveButton.addActionListener(getApproveSelectionAction());
		approveButton.setToolTipText(getApproveButtonToolTipText(fc));
		cancelButton.setText(cancelButtonText);
		cancelButton.setToolTipText(cancelButtonToolTipText);
		cancelButton.addActionListener(getCancelSelectionAction());
		// Only Cancel and the approve button are hidden; New Folder stays visible.
		if(!fc.getControlButtonsAreShown())
		{
			cancelButton.setVisible(false);
			approveButton.setVisible(false);
		}
		filterComboBoxModel = createFilterComboBoxModel();
		filterComboBox.setModel(filterComboBoxModel);
		filterComboBox.setRenderer(createFilterComboBoxRenderer());
		newFolderButton.addActionListener(getNewFolderAction());
		// A new transfer handler is created on each install and is shared by all the drop targets
		// below.
		fileTransferHandler = new FileTransferHandler(fc);
		// Each of these gets its own DropTarget with the copy action, so a file dropped anywhere
		// on the chooser's own controls reaches fileTransferHandler.
		Component components[] = {
			fc, accessoryPanel, approveButton, buttonsPanel, cancelButton, controlsPanel, filesOfTypeLabel, 
			filterComboBox, formatPanel, formatSpringPanel, newFolderButton
		};
		for(int j = 0; j < components.length; j++)
			new DropTarget(components[j], DnDConstants.ACTION_COPY, fileTransferHandler);
	}

	/**
	 * fc.removeAll() drops every child of the chooser, including controlsPanel.
	 */
	public void uninstallComponents(JFileChooser fc)
	{
		fc.removeAll();
		cancelButton.removeActionListener(getCancelSelectionAction());
		approveButton.removeActionListener(getApproveSelectionAction());
	}

	/**
	 * createMacPropertyChangeListener also stores the listener in propChangeListener, and
	 * uninstallListeners removes it through that field.
	 */
	protected void installListeners(JFileChooser fc)
	{
		super.installListeners(fc);
		fc.addPropertyChangeListener(createMacPropertyChangeListener(fc));
	}

	protected void uninstallListeners(JFileChooser fc)
	{
		super.uninstallListeners(fc);
		fc.removePropertyChangeListener(propChangeListener);
	}

	/**
	 * Component.getLocale throws IllegalComponentStateException when neither the chooser nor any
	 * parent has a locale yet, so the JVM default is used instead.
	 */
	private Locale getLocale()
	{
		try
		{
			return getFileChooser().getLocale();
		}
		catch(IllegalComponentStateException exception)
		{
			return Locale.getDefault();
		}
	}

	/**
	 * Superclass strings are installed first, then this class's labels are read from UIManager for
	 * the chooser's locale. The files-of-type label is looked up without a locale. Only
	 * newFolderText has a fallback ("New Folder"); the other values stay null when their entry is
	 * missing.
	 */
	protected void installStrings(JFileChooser fc)
	{
		super.installStrings(fc);
		Locale locale;
		try
		{
			locale = getLocale();
		}
		catch(IllegalComponentStateException icsexception)
		{
			locale = Locale.getDefault();
		}
		filesOfTypeText = UIManager.getString("FileChooser.filesOfTypeLabelText");
		chooseButtonText = UIManager.getString("FileChooser.chooseButtonText", locale);
		newFolderToolTipText = UIManager.getString("FileChooser.newFolderText", locale);
		newFolderToolTipText = UIManager.getString("FileChooser.newFolderToolTipText", locale);
		newFolderText = getString("FileChooser.newFolderTitleText", locale, "New Folder");
		newFolderToolTipText = UIManager.getString("FileChooser.newFolderToolTipText", locale);
	}

	public JPanel getAccessoryPanel()
	{
		return accessoryPanel;
	}

	/**
	 * Returns def only when UIManager has no entry for the key in that locale.
	 */
	private String getString(String s, Locale locale, String def) 
	{
		String str;
		return (str = UIManager.getString(s, locale)) == null ? def : str;
	}

	/**
	 * Never returns null: an empty selection gives an empty array, and null entries in a
	 * multi-selection are skipped. A relative file is replaced by one with the same name in
	 * user.home, and only getName is kept, so a relative "docs/a.txt" becomes <home>/a.txt.
	 */
	private File[] getSelectedFiles()
	{
		JFileChooser fc = getFileChooser();
		if(fc.isMultiSelectionEnabled())
		{
			File files[] = fc.getSelectedFiles();
			ArrayList list = new ArrayList(files.length);
			for(int i = 0; i < files.length; i++)
				if(files[i] != null)
					if(files[i].isAbsolute())
						list.add(files[i]);
					else
						list.add(new File(QuaquaManager.getProperty("user.home"), files[i].getName()));

			return (File[])list.toArray(new File[list.size()]);
		}
		File file = fc.getSelectedFile();
		if(file == null)
			return new File[0];
		if(file.isAbsolute())
			return (new File[] { file });
		else
			return (new File[] {
				new File(QuaquaManager.getProperty("user.home"), file.getName())
			});
	}

	/**
	 * getFileName comes from the superclass; null and the empty string both count as no name.
	 */
	private boolean isFileNameFieldValid()
	{
		String s = getFileName();
		return s != null && !s.equals("");
	}

	private boolean isFileNameFieldVisible()
	{
		JFileChooser fc = getFileChooser();
		// An open dialog does not count.
		return fc.getDialogType() == JFileChooser.SAVE_DIALOG || fc.getDialogType() == JFileChooser.CUSTOM_DIALOG;
	}

	/**
	 * Does nothing while the control buttons are hidden. In FILES_ONLY mode, approve is enabled by
	 * an existing plain file or untraversable folder, or by a typed name in a save or custom
	 * dialog. In DIRECTORIES_ONLY mode, an existing file a.txt sets fileSelected and keeps approve
	 * disabled. A traversable folder, an empty selection or a single non-existent path enables it.
	 * Any other mode leaves approve disabled.
	 */
	private void updateApproveButtonState()
	{
		JFileChooser fc = getFileChooser();
		if(fc.getControlButtonsAreShown())
		{
			File files[] = getSelectedFiles();
			boolean fileSelected = false;
			for(int i = 0; i < files.length; i++)
			{
				// Missing files are skipped here. fileSelected then means at least one existing
				// selection is a plain file or a folder the chooser will not enter.
				if(!files[i].exists())
					continue;
				if(!files[i].isDirectory() || !fc.isTraversable(files[i]))
					fileSelected = true;
			}

			boolean approveEnabled = false;
			switch(fc.getFileSelectionMode())
			{
			case JFileChooser.FILES_ONLY: 
				approveEnabled = fileSelected || isFileNameFieldVisible() && isFileNameFieldValid();
				break;

			case JFileChooser.DIRECTORIES_ONLY: 
				approveEnabled = !fileSelected || files.length == 1 && !files[0].exists();
				break;

			case JFileChooser.FILES_AND_DIRECTORIES: 
				approveEnabled = true;
				break;

			default:
				break;
			}
			setApproveButtonEnabled(approveEnabled);
		}
	}

	/**
	 * Enabling also makes the button the root pane's default, so Enter triggers it. Disabling
	 * leaves the default button unchanged. The root pane is null while the chooser is not yet in a
	 * window.
	 */
	private void setApproveButtonEnabled(boolean state)
	{
		if(getFileChooser().getControlButtonsAreShown())
		{
			approveButton.setEnabled(state);
			if(state)
			{
				JRootPane rp = approveButton.getRootPane();
				if(rp != null)
					rp.setDefaultButton(approveButton);
			}
		}
	}

	/**
	 * Unlike doApproveButtonTextChanged, this also refreshes the mnemonic.
	 */
	private void updateApproveButtonText()
	{
		JFileChooser fc = getFileChooser();
		approveButton.setText(getApproveButtonText(fc));
		approveButton.setToolTipText(getApproveButtonToolTipText(fc));
		approveButton.setMnemonic(getApproveButtonMnemonic(fc));
	}

	protected TreeSelectionListener createBrowserSelectionListener(JFileChooser fc)
	{
		return super.createBrowserSelectionListener(fc);
	}

	/**
	 * The old accessory is removed and the new one goes in the centre. The panel is shown only
	 * while an accessory exists. The null check covers events that arrive before installComponents
	 * has built the panel.
	 */
	private void doAccessoryChanged(PropertyChangeEvent propertychangeevent)
	{
		if(getAccessoryPanel() != null)
		{
			if(propertychangeevent.getOldValue() != null)
				getAccessoryPanel().remove((JComponent)propertychangeevent.getOldValue());
			JComponent accessory = (JComponent)propertychangeevent.getNewValue();
			if(accessory != null)
				getAccessoryPanel().add(accessory, "Center");
			accessoryPanel.setVisible(accessory != null);
		}
	}

	private void doApproveButtonTextChanged(PropertyChangeEvent propertychangeevent)
	{
		JFileChooser fc = getFileChooser();
		approveButton.setText(getApproveButtonText(fc));
		approveButton.setToolTipText(getApproveButtonToolTipText(fc));
	}

	/**
	 * The property names match the JFileChooser change constants, and "fileSelectionChanged" is
	 * the file selection mode property. Names that match none of them are ignored. Each call
	 * replaces the stored propChangeListener.
	 */
	private PropertyChangeListener createMacPropertyChangeListener(final JFileChooser fc)
	{
		propChangeListener =  new PropertyChangeListener(){
			public void propertyChange(PropertyChangeEvent evt)
			{
				String s = evt.getPropertyName();
				if(s.equals("AccessoryChangedProperty"))
					doAccessoryChanged(evt);
				else
				if(s.equals("fileSelectionChanged"))
					doFileSelectionModeChanged(evt);
				else
				if(s.equals("ApproveButtonTextChangedProperty") || s.equals("ApproveButtonToolTipTextChangedProperty"))
					doApproveButtonTextChanged(evt);
				else
				if(s.equals("DialogTypeChangedProperty"))
					doDialogTypeChanged(evt);
				else
				if(s.equals("ChoosableFileFilterChangedProperty"))
					doChoosableFilterChanged(evt);
			}
		};
		return propChangeListener;
	}

	public String getApproveButtonText(JFileChooser fc)
	{
		String approveButtonText = fc.getApproveButtonText();
		if(approveButtonText != null)
			return approveButtonText;
		// An explicit approve text wins. Otherwise, if directories can be selected, the localized
		// choose text is used, then open text for an open dialog and save text for a save dialog; a
		// custom dialog with no text gets null.
		if(fc.isDirectorySelectionEnabled() && chooseButtonText != null)
			return chooseButtonText;
		if(fc.getDialogType() == JFileChooser.OPEN_DIALOG)
			return openButtonText;
		return fc.getDialogType() == JFileChooser.SAVE_DIALOG ? saveButtonText : null;
	}

	/**
	 * A dialog type change can switch the fallback between open, save and null text in
	 * getApproveButtonText, so both the text and the tooltip are reapplied.
	 */
	private void doDialogTypeChanged(PropertyChangeEvent propertychangeevent)
	{
		JFileChooser fc = getFileChooser();
		approveButton.setText(getApproveButtonText(fc));
		approveButton.setToolTipText(getApproveButtonToolTipText(fc));
	}
	
	/**
	 * A null or empty array is ignored. A leading JLabel is laid out like the Format label:
	 * right-aligned, with weightx 0.5. Every other component gets a 250-pixel padded cell. For
	 * [label, field] the row becomes label, field and spring, mirroring the format row. For a
	 * single non-label [field] no spring is added.
	 */
	public void addComponents(JComponent[] addition)
	{
		if(addition == null  || addition.length == 0)
			return;
		GridBagConstraints constraints = new GridBagConstraints();
		boolean isHaveLabel = false;
		int pos = 0;
		if(addition[0] instanceof JLabel)
		{
			isHaveLabel = true;
			JLabel label = (JLabel)addition[0];
			setSizeForComponent(label);
			label.setHorizontalAlignment(SwingConstants.RIGHT);
			constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.anchor = GridBagConstraints.EAST;
			constraints.weightx = 0.5D;
			constraints.insets = new Insets(0, 0, 0, 6);
			addtionalPanel.add(label, constraints);
			++pos;
		}
		for(int i = pos; i < addition.length; i++)
		{
			if(i == 0 && isHaveLabel)
				continue;
			setSizeForComponent(addition[i]);
			GridBagConstraints constraints2 = new GridBagConstraints();
			constraints2.ipadx = 250;
			addtionalPanel.add(addition[i], constraints2);
		}
		if(addition.length > 1)
		{
			JPanel springPanel = new JPanel();
			springPanel.setLayout(null);
			GridBagConstraints springConstraints = new GridBagConstraints();
			springConstraints.fill = GridBagConstraints.BOTH;
			springConstraints.weightx = 0.5D;
			springConstraints.insets = new Insets(0, 6, 0, 0);
			addtionalPanel.add(springPanel, springConstraints);
		}
	}
	
	/**
	 * Returns the first child, which is the label when addComponents received one first, or null
	 * when nothing was added.
	 */
	public JComponent getAdditionalComponent()
	{
		if(addtionalPanel.getComponentCount() <= 0)
			return null;
		return (JComponent)addtionalPanel.getComponent(0);
	}
	
	private void doFileSelectionModeChanged(PropertyChangeEvent propertychangeevent)
	{
		updateApproveButtonText();
		updateApproveButtonState();
	}

	/**
	 * The new value is the chooser's filter array. Its length decides visibility, and a fresh
	 * model is built so the combo box lists the current filters.
	 */
	private void doChoosableFilterChanged(PropertyChangeEvent propertychangeevent)
	{
		boolean hasFilters = ((FileFilter[])propertychangeevent.getNewValue()).length >= 1;
		filterComboBox.setModel(createFilterComboBoxModel());
		formatPanel.setVisible(hasFilters);
	}

	/**
	 * A component 22 pixels tall gets minimum and preferred sizes of 0x22 and a maximum of
	 * 32767x22.
	 */
	private void setSizeForComponent(JComponent jcomponent)
	{
		int i = jcomponent.getPreferredSize().height;
		jcomponent.setMinimumSize(new Dimension(0, i));
		jcomponent.setPreferredSize(new Dimension(0, i));
		// Short.MAX_VALUE is the usual Swing "unbounded" size, so the component may widen but keeps
		// its original height.
		jcomponent.setMaximumSize(new Dimension(Short.MAX_VALUE, i));
	}

	private JPanel accessoryPanel;
	private JButton approveButton;
	private JPanel cancelOpenPanel;
	private JPanel buttonsPanel;
	private JButton cancelButton;
	private JPanel controlsPanel;
	private JLabel filesOfTypeLabel;
	private JComboBox filterComboBox;
	private JPanel formatPanel;
	private JPanel formatSpringPanel;
	private JButton newFolderButton;
	private JSeparator separator;
	/**
	 * This panel is created with the object, not in installComponents, so its children persist
	 * across uninstall and reinstall.
	 */
	private JPanel addtionalPanel = new JPanel(new GridBagLayout());
	private PropertyChangeListener propChangeListener;
	private FileTransferHandler fileTransferHandler;
	
	/**
	 * Recomputes the approve state whenever the watched field gains focus; losing focus changes
	 * nothing.
	 */
	protected class SaveTextFocusListener implements FocusListener 
	{
		public void focusGained(FocusEvent e)
		{
			updateApproveButtonState();
		}

		public void focusLost(FocusEvent focusevent)
		{
		}
	}
}
