/*
 * Builds the first page of the map import wizard: a source field for a shapefile or SMZ file, a
 * target field for the SMZ output, browse buttons, and a checkbox for copying the result to the
 * template chooser. Paths go into the model either from the browse dialogs or from the focus-lost
 * check on each field, and updateFromModel and handleActionCode push model state back into the
 * fields. Paths that need bidi handling carry U+200E left-to-right marks while shown, added
 * through NextAction helpers. These marks are removed before a path is stored, copied or returned
 * from the file chooser. Every method expects the Swing event thread.
 */
package com.qualara.vis.map.wizard;

import com.qualara.uitools.controls.FocusableLabel;
import com.qualara.vis.map.MapConstants;
import com.qualara.vis.map.action.ExtFileFilter;
import com.qualara.vis.map.action.SmzFileFilter;
import com.qualara.vis.util.NotThreadSafe;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileSystemView;
import javax.swing.text.JTextComponent;

/**
 * Display of Step One of the map import wizard which is the description and content of the first
 * card panel.
 */
@NotThreadSafe
final class StepOne extends ViewPanel {

    /**
     * Source path field; its text may hold left-to-right marks, so readers strip them before use.
     */
    private JTextField inputField;
    /**
     * Target SMZ path field, shown with marks the same way as the source field.
     */
    private JTextField smzField;

    /**
     * Replaces the default Ctrl+V paste on the fields it is bound to, so pasted paths get their
     * marks added before they go into the field.
     */
    private Action processFileTextFieldPasteEvent =
        new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                JComponent origFld = (JComponent)e.getSource();
                Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            	
            	try {
            		// Reading the clipboard as a string throws if the contents have no text
            		// flavor; the catch below then drops the paste.
            		String clipBrdTxt = (String)clipboard
            																.getContents(this)
            																.getTransferData(DataFlavor.stringFlavor);
            		
            		// A path that needs bidi handling is rewritten with marks and placed through
            		// NextAction's own replace helper; any other text is pasted as it is.
            		if(NextAction.isPathBidiProcessingNeeded(clipBrdTxt)) {
            			String formattedPath = NextAction.insertLRM(clipBrdTxt);
   							NextAction.doReplaceSelection((JTextField)origFld, formattedPath);
            		}
            		else {
            			// just replace the current selection with the clipboard text
            			((JTextField)origFld).replaceSelection(clipBrdTxt);
            		}
            	}
            	catch (Exception ex) {
            		// A failed paste only prints the trace; the field is left unchanged.
            		ex.printStackTrace();
            	}
            }
        };

        /**
         * Set by a Ctrl+C press that stripped the marks, and cleared when Ctrl is released and the
         * marks are put back; the two key handlers share it.
         */
        private boolean isCopyEvt = false;
		/**
		 * Caret and selection bounds from before stripping, measured in the marked text; -1 means
		 * nothing is saved.
		 */
		private int caretPosBkp = -1;
		private int selectionStartBkp = -1;
		private int selectionEndBkp = -1;
		/**
		 * Makes Ctrl+C copy a marked path without its marks: the press strips them and reselects
		 * the same characters, and the Ctrl release restores the marked text. It is attached only
		 * to the text field found inside MapUtilFIleChooser.
		 */
		private KeyListener processKeyEvent =
        new KeyListener () {
			public void keyPressed(KeyEvent keyEvt) {
				JTextField fld = (JTextField)keyEvt.getSource();
				if (fld == null) { return; }
				String fldText = fld.getText();
				String fldSelectedText = null;

				// Key listeners run before the field's key bindings, so the copy binding that
				// follows sees the stripped text and selection.
				if((keyEvt.getModifiersEx()&keyEvt.CTRL_DOWN_MASK) == keyEvt.CTRL_DOWN_MASK &&
						keyEvt.getKeyCode() == keyEvt.VK_C &&
						NextAction.isPathBidiProcessingNeeded(fldText)) {
					fldSelectedText = fld.getSelectedText();
					// With no selection, nothing is saved and the text is left as it is.
					if(fldSelectedText != null && fldSelectedText.length() > 0) {
						// The flag and backups are set before the text changes so the Ctrl release
						// can undo exactly this press.
						isCopyEvt = true;
						int selectionStart = fld.getSelectionStart();
						int selectionEnd   = fld.getSelectionEnd();
						int formattingCharCountBeforeSelStart = 0;
						int formattingCharCountBeforeSelEnd = 0;

						// Keep a copy of selection bounds
						selectionStartBkp = selectionStart;
						selectionEndBkp = selectionEnd;
						caretPosBkp = fld.getCaretPosition();

						// Marks before the selection shift its start to the left once they are
						// removed, so they are counted here.
						for (int i=0; i<selectionStart; i=i+1) {
							char charToExamine = fldText.charAt(i);
							if(charToExamine == '\u200e') {
								formattingCharCountBeforeSelStart += 1;
							}
						}

						// The end shifts by the marks before the start plus those inside the
						// selection. Example: text a,LRM,/,b,LRM,/,c with selection 3..7 gives 1
						// before the start and 2 before the end, so after stripping to "a/b/c" the
						// selection is 2..5, which is "b/c".
						formattingCharCountBeforeSelEnd = formattingCharCountBeforeSelStart;
						for (int i=selectionStart; i<selectionEnd; i=i+1) {
							char charToExamine = fldText.charAt(i);
							if(charToExamine == '\u200e') {
								formattingCharCountBeforeSelEnd += 1;
							}
						}

						fld.setText(NextAction.removeLRM(fldText));

						// Now confgiure the selection and caret positions
						fld.setCaretPosition(selectionEnd - formattingCharCountBeforeSelEnd);
						fld.setSelectionStart(selectionStart - formattingCharCountBeforeSelStart);
						fld.setSelectionStart(selectionEnd  - formattingCharCountBeforeSelEnd);
						// select sets both bounds together and leaves the caret at the end of the
						// new selection.
						fld.select(selectionStart - formattingCharCountBeforeSelStart, selectionEnd - formattingCharCountBeforeSelEnd);
					}
				}
			}

			// Handles key releases in two ways: releasing Ctrl after a stripped copy restores the
			// marks, and typing the platform file separator inserts a mark before it.
			public void keyReleased(KeyEvent keyEvt) {
				JTextField fld = (JTextField)keyEvt.getSource();
				String fldText = fld.getText();
				int fldCaretPos = fld.getCaretPosition();

				if (fldText == null) { return; }
				if(keyEvt.getKeyCode() == KeyEvent.VK_CONTROL ||
					keyEvt.getKeyCode() == KeyEvent.VK_LEFT ||
					keyEvt.getKeyCode() == KeyEvent.VK_RIGHT) {

					if (keyEvt.getKeyCode() == KeyEvent.VK_DELETE || keyEvt.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
						if(fldCaretPos > 0 && Character.toString(fldText.charAt(fldCaretPos-1)).equals('\u200e')) {
							if(fldCaretPos+1 < fldText.length()) {
								fld.setText(fldText.substring(0, fldCaretPos) + fldText.substring(fldCaretPos+1));
							}
							else {
								fld.setText(fldText.substring(0, fldCaretPos));
							}
							fld.setCaretPosition(fldCaretPos - 1);
						}

					}
					else if (keyEvt.getKeyCode()==KeyEvent.VK_CONTROL && isCopyEvt) {
						// Restores the marks on the current text, which is still the stripped
						// copy, and then puts back the saved bounds; those bounds match the marked
						// text again.
						isCopyEvt = false;
						fld.setText(NextAction.insertLRM(fldText));

						// Now confgiure the selection and caret positions
						fld.setCaretPosition(caretPosBkp);
						caretPosBkp = -1;
						fld.setSelectionStart(selectionStartBkp);
						fld.setSelectionEnd(selectionEndBkp);
						fld.select(selectionStartBkp, selectionEndBkp);
						selectionStartBkp = -1;
						selectionEndBkp = -1;
					}
				}
				else if (Character.toString(keyEvt.getKeyChar()).equals(System.getProperty("file.separator"))) {
					// Only acts when the character just before the caret is the separator that was
					// typed and the text is longer than two characters.
					if((fldText.length()>2) && (Character.toString(fldText.charAt(fldCaretPos-1)).equals(System.getProperty("file.separator")))) {
						// If an LRM char already precedes the separator, don't add another one
						if(fldCaretPos>1 && (fldText.charAt(fldCaretPos-2)=='\u200e')) {
							//do nothing
						} else {
							// The mark is inserted right before the separator. Example: "/home/"
							// with caret 6 becomes "/home" + LRM + "/", and the caret moves to 7
							// so it stays after the separator.
							fld.setText(fldCaretPos==1?'\u200e'+fldText.substring(0):fldText.substring(0, fldCaretPos-1)+'\u200e'+fldText.substring(fldCaretPos-1));
							fld.setCaretPosition(fldCaretPos+1);
						}
					}
				}
			}

			public void keyTyped(KeyEvent keyEvt) {}
		};

    /** Constructor for the panel for the first section of the wizard. */
    StepOne(final WizardModel model, NextAction nextAction) {
        // The help ID is passed to the shared panel base, which supplies the cons and layout used
        // below.
        super(model, "idh_mapconversion_source");

        assert SwingUtilities.isEventDispatchThread();

        // Input Group
        JLabel inputGroupLabel =
            addFileLabel(MapLocalization.getLocalizedMessage("shpFileLabel"));

        // Each row moves gridy down one; the same cons object is changed and reused because
        // GridBagLayout keeps its own copy on every add or setConstraints.
        cons.gridy += 1;
        cons.gridwidth = 1;
        cons.gridx = 0;
        cons.insets = new Insets(4, 16, 2, 2);
        cons.anchor = GridBagConstraints.WEST;
        add(new JLabel(MapLocalization.getLocalizedMessage("file")), cons);
        // file field
        cons.gridx += 1;
        cons.insets = new Insets(4, 3, 2, 2);
        cons.weightx = 1;
        cons.fill = GridBagConstraints.HORIZONTAL;
        // The tooltip starts empty and is later set to the resolved absolute path by updateField
        // or the focus listener.
        JTextField shpTextField = new JTextField(32);
        shpTextField.setToolTipText(null);
        MapLocalization.setMnemonicOnLabelForComponent(inputGroupLabel,
                                                       shpTextField,
                                                       "inputFileMnemonic",
                                                       'e');
        add(shpTextField, cons);
        // browse button
        cons.weightx = 0;
        cons.fill = GridBagConstraints.NONE;
        cons.gridx += 1;
        cons.insets = new Insets(4, 2, 2, 10);
        String browseString = MapLocalization.getLocalizedMessage("browse");
        // The browse action writes its result both into this field and into the model.
        JButton shpBrowseButton = new JButton(new GetInputFileAction(browseString, shpTextField));
        shpBrowseButton.setMnemonic(MapLocalization.getMnemonic("inputBrowseMnemonic", 'r'));
        add(shpBrowseButton, cons);
        this.inputField = shpTextField;
        // tooltips
        inputField.addFocusListener(new FieldFocusListener(inputField, false));
        cons.gridy += 1;
        cons.gridwidth = 2;
        cons.gridx = 0;
        cons.insets = new Insets(4, 16, 15, 2);
        add(new FocusableLabel(MapLocalization.getLocalizedMessage("dbfMsg")), cons);

        // Output Group
        JLabel smzGroupLabel =
            addFileLabel(MapLocalization.getLocalizedMessage("smzSaveLabel"));

        cons.gridy += 1;
        cons.gridwidth = 1;
        cons.gridx = 0;
        cons.insets = new Insets(4, 16, 4, 2);
        add(new JLabel(MapLocalization.getLocalizedMessage("file")), cons);
        // file field
        cons.gridx += 1;
        cons.insets = new Insets(4, 3, 4, 2);
        cons.weightx = 1;
        cons.fill = GridBagConstraints.HORIZONTAL;
        JTextField smzTextField = new JTextField(32);
        smzTextField.setToolTipText(null);
        MapLocalization.setMnemonicOnLabelForComponent(smzGroupLabel,
                                                       smzTextField,
                                                       "outputFileMnemonic",
                                                       'l');
        // setConstraints followed by add has the same effect as add with constraints; the layout
        // keeps a copy of cons as it is at this point.
        layout.setConstraints(smzTextField, cons);
        add(smzTextField);
        // browse button
        cons.weightx = 0;
        cons.fill = GridBagConstraints.NONE;
        cons.gridx += 1;
        cons.insets = new Insets(4, 2, 4, 10);
        String smzbrowseString = MapLocalization.getLocalizedMessage("browse");
        JButton smzBrowseButton = new JButton(new GetOutputFileAction(smzbrowseString, smzTextField));
        smzBrowseButton.setMnemonic(MapLocalization.getMnemonic("outputBrowseMnemonic", 'w'));
        add(smzBrowseButton, cons);
        this.smzField = smzTextField;
        // tooltips
        smzField.addFocusListener(new FieldFocusListener(smzField, true));

        // Checkbox to copy the imported map to the template chooser
        cons.gridx = 1;
        cons.gridy += 1;
        cons.insets = new Insets(0, 2, 0, 10);
        // The checkbox writes to the model on every click, and its first state is read from the
        // model below.
        final JCheckBox importChooser =
            new JCheckBox(MapLocalization.getLocalizedMessage("importTemplateChooser"));
        importChooser.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent ignored) {
                   model.setImportToTemplateChooser(importChooser.isSelected());
                }
            }
        );
        importChooser.setMnemonic(MapLocalization.getMnemonic("importTemplateChooserMnemonic", 'm'));
        importChooser.setSelected(model.isImportToTemplateChooser());
        add(importChooser, cons);
        // Complete initialization
        addSpacer();
        // NextAction's key listeners react to typing in the two fields; they come from NextAction,
        // not from this class.
        inputField.addKeyListener(nextAction.getInputFileKeyListener());
        smzField.addKeyListener(nextAction.getOutputFileKeyListener());

        // Ctrl+V on both fields goes through the mark-aware paste action, not the default paste.
        registerPasteAction(inputField);
        registerPasteAction(smzField);
    }

    /** Add a group label to the page. */
    private JLabel addFileLabel(String text) {
        // Each group label takes its own full-width row (three columns) with a larger top inset to
        // separate the groups.
        assert SwingUtilities.isEventDispatchThread();
        JLabel fileLabel = new JLabel(text);
        cons.insets = new Insets(10, 10, 0, 10);
        cons.gridy += 1;
        cons.gridwidth = 3;
        cons.gridx = 0;
        layout.setConstraints(fileLabel, cons);
        add(fileLabel);
        return fileLabel;
    }

    /** Gets the selection from the wizard model and displays it.  */
    void updateFromModel() {
        assert SwingUtilities.isEventDispatchThread();
        // The input path comes from the first step's state, and the output path comes from the
        // model itself.
        updateField(model
                    .<WizardModel.One>getStep()
                    .getInputFile(),
                    inputField);
        updateField(model.getOutputFileName(), smzField);
    }

    /** Updates a field on the page with the value returned by the model.
     *
     *  @param value the String returned by the model
     *  @param field the field to update
     */
    public void updateField(String value, JTextField field) {
        assert SwingUtilities.isEventDispatchThread();
        // The tooltip mirrors the text, so a null value clears both.
        field.setText(value);
        field.setToolTipText(value == null ? null : value);
    }

    /** Does whatever the action code linked to the step requires. */
    public void handleActionCode() {
        assert SwingUtilities.isEventDispatchThread();
        MapConstants.ActionCode code = model.getActionCode();
        // With no pending code the page is left as it is.
        if (code == null) {
            return;
        }
        switch (code) {
            case FOCUS_INPUT_FILE:
                inputField.requestFocus();
                break;

            case FOCUS_OUTPUT_FILE:
                smzField.requestFocus();
                break;

            case RESET_INPUT_FILE:
                // Resets the step's state first, so the field shows the input file that is left
                // after the reset, and then takes focus.
                WizardModel.One wizardStep = model.<WizardModel.One>getStep();
                wizardStep.reset();
                updateField(wizardStep.getInputFile(), inputField);
                inputField.requestFocus();
                break;

            default:
                // Do nothing
        }
    }

    /**
     * WHEN_FOCUSED means the binding fires only while this field has focus; it replaces the
     * field's default Ctrl+V binding.
     */
    private void registerPasteAction(JTextField fld) {
    	fld.registerKeyboardAction(processFileTextFieldPasteEvent,
				  													 KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_MASK),
				  													 JComponent.WHEN_FOCUSED);
    }

    /**
     * Used only for the chooser's text field, so the copy handling applies inside the dialog
     * alone.
     */
    private void registerMapUtilFIleChooserKeyListener(JTextField fld) {
    	fld.addKeyListener(processKeyEvent);
    }

    /**
     * File chooser whose name field gets the same paste and copy handling as the page fields, and
     * whose selected file has its marks removed.
     */
    public class MapUtilFIleChooser extends AdaptableFileChooser {
    	protected JTextField mPrompterTextField;

    	public MapUtilFIleChooser() {
    		super();
    		// Placeholder until scan finds the chooser's own text field; if none is found, the
    		// listeners go onto this unused field.
    		mPrompterTextField = new JTextField();
    		// The scan must run before the listeners are attached, so they land on the field the
    		// user types into.
    		scan(this);
    		registerMapUtilFIleChooserKeyListener(mPrompterTextField);
    		registerPasteAction(mPrompterTextField);
    		// The custom file view is set after the scan; it belongs to the chooser and not to the
    		// text field.
    		super.setFileView(new FileViewBidi());
    	}

    	public File getSelectedFile() {
    		File selFile = super.getSelectedFile();

    		// Only a path that actually contains a mark is rebuilt; any other file, and null, is
    		// returned as it is.
    		if(selFile!=null &&
    				selFile.getPath()!=null &&
    				selFile.getPath().length()>0 &&
    				selFile.getPath().indexOf('\u200e')!=-1) {

    			String logicalFilepath = NextAction.removeLRM (selFile.getPath());
    			selFile = new File (logicalFilepath);
    		}

    		return selFile;
    	}

    	private void scan(Container cont) {
			// Walks the component tree depth first; if there are several text fields, the last one
			// visited wins.
			for(int i=0; i<cont.getComponentCount(); i++) {
				Component comp = cont.getComponent(i);

				if(comp instanceof JTextField) {
					mPrompterTextField = (JTextField)comp;
				}

				// A JTextField is itself a Container, so it is also walked, although normally it
				// has no children.
				if(comp instanceof Container) {
					scan((Container) comp);
				}
			}
		}
    }

    /**
     * Listener that validates what is typed in each of the upper two fields:
     * the shapefile name and the SMZ name.
     */
    @NotThreadSafe
    private class FieldFocusListener implements FocusListener {

        /**
         * The field this listener checks and the kind of path it holds; isSMZ selects the output
         * rules in focusLost.
         */
        private JTextField field;
        private boolean isSMZ;

        /** Create a focus listener for a field.
         *
         * @param field the field
         * @param isSMZ true if it is the SMZ field, false if it is the shapefile field
         */
        FieldFocusListener(JTextField field, boolean isSMZ) {
            assert SwingUtilities.isEventDispatchThread();
            this.field = field;
            this.isSMZ = isSMZ;
        }

        /** Ignored. */
        public void focusGained(FocusEvent e) {
            assert SwingUtilities.isEventDispatchThread();
        }

        /** Validates what was typed and if it is a path in a valid directory
         * uses it. */
        public void focusLost(FocusEvent e) {
            // Runs when a field loses focus: it strips marks and spaces, resolves the path, stores
            // it in the model and sets the tooltip to the resolved path. The field text itself is
            // not rewritten.
            assert SwingUtilities.isEventDispatchThread();
            WizardModel.One step = model.<WizardModel.One>getStep();
            // Reflect the absolute path
            String fixed = null;
            String fixedTT = null;

            // work with trimmed text
            String filepath = null;
            // Marks are removed before trimming so the checks below see the plain path.
            if(field!=null && field.getText()!=null && field.getText().length()>0 &&
               field.getText().indexOf('\u200e')!=-1) {
               filepath = NextAction.removeLRM (field.getText()).trim();
            }
            else {
               filepath = field.getText().trim();
            }
            // An empty field only clears the tooltip; the model keeps its previous value.
            if (filepath.length() == 0) {
                fixedTT = null;
            }
            else {
                if (isSMZ) {
                    // A missing ".smz" is added, ignoring case, so "out" becomes "out.smz", while
                    // "OUT.SMZ" is kept as it is.
                    String fixedFilepath = filepath;
                    // check if they forgot the ".smz"
                    if (!fixedFilepath.toLowerCase().endsWith(".smz")) {
                        fixedFilepath += ".smz";
                    }
                    // test for valid directory
                    File test = new File(fixedFilepath);
                    // The parent is checked on the path as typed, so a bare name like "out.smz"
                    // has no parent and ends in the early return. When that return is taken,
                    // neither the model nor the tooltip changes.
                    if (test.getParentFile() != null && test.getParentFile().exists()) {
                        // A relative path is resolved against the FileSystemView default directory
                        // before the existence and write tests.
                        if (!test.isAbsolute()) {
                            FileSystemView fsv = FileSystemView.getFileSystemView();
                            test = new File(fsv.getDefaultDirectory(), fixedFilepath);
                        }
                        // test for valid file
                        if (!test.exists()) {
                            // Creating and then deleting the file checks that it can be written;
                            // if creation fails with IOException, the model gets null.
                            try {
                                test.createNewFile();
                                test.delete();
                                fixed = test.getAbsolutePath();
                            }
                            catch (IOException ex) {
                                fixed = null;
                            }
                        }
                        else {
                            // exists...
                            fixed = test.getAbsolutePath();
                        }
                        // The tooltip shows whatever the model holds after the set, not the local
                        // value.
                        model.setOutputFileName(fixed);
                        fixedTT = model.getOutputFileName();
                    }
                    else {
                        // invalid directory: leave the tooltip unchanged
                        return;
                    }
                }
                else {
                    if (filepath.length() > 0) {
                        File test = new File (filepath);
                        // Input paths are resolved against the default directory the same way, but
                        // no directory or existence check is made here.
                        if (!test.isAbsolute()) {
                            FileSystemView fsv = FileSystemView.getFileSystemView();
                            test = new File(fsv.getDefaultDirectory(), filepath);
                        }
                        fixedTT = test.getAbsolutePath();
                        step.setInputFile(fixedTT);
                    }
                }
            }
            // For the output field this point is reached only when the parent directory exists or
            // the text is empty.
            field.setToolTipText(fixedTT == null ? null : fixedTT);
        }
    }

    /** Displays a dialog for choosing the SMZ file to save. */
    @NotThreadSafe
    private class GetOutputFileAction extends AbstractAction {

        /**
         * The field that receives the chosen path, and the parent for the dialog.
         */
        private JTextComponent textField;

        /** Construct an action to display the dialog. */
        GetOutputFileAction(String text, JTextComponent textField) {
            super(text);
            assert SwingUtilities.isEventDispatchThread();
            this.textField = textField;
        }

        /** Displays the file chooser dialog. */
        public void actionPerformed(ActionEvent event) {
            assert SwingUtilities.isEventDispatchThread();
            // Use the current output file as a starting point.
            String smzName = model.getOutputFileName();
            // MapUtilFIleChooser already strips marks from getSelectedFile, so the path below is
            // plain.
            AdaptableFileChooser chooser = new MapUtilFIleChooser();
            String outputSmzName = smzName;
            if (outputSmzName != null) {
            	// Remember the current SMZ file that is selected
            	chooser.setSelectedFile(new File(outputSmzName));
            }
            // Set to a save dialog so the chooser shows a save button and the SMZ filter below.
            chooser.setDialogType(JFileChooser.SAVE_DIALOG);
            chooser.setFileFilter(new SmzFileFilter());
            if (chooser.showSaveDialog(textField) == JFileChooser.APPROVE_OPTION) {
                File selected = chooser.getSelectedFile();
                // Nothing selected
                if (selected == null) {
                    return;
                }
                // A bare ".smz" name is rejected; otherwise add the extension if missing
                if (selected.getName().toLowerCase().equals(".smz")) {
                    // A file named only ".smz", in any case, is ignored, and the field and model
                    // stay unchanged.
                    return;
                } else if(!selected.getName().toLowerCase().endsWith(".smz")) {
                    // The extension is added in the chosen folder. Example: "report" in /data
                    // becomes /data/report.smz.
                    selected = new File(selected.getParentFile(), selected.getName() + ".smz");
                }

                String fixedFilepath = null;

                fixedFilepath = selected.getAbsolutePath();
                // The field and tooltip show the marked form when bidi handling is needed, but the
                // model always gets the plain absolute path.
                if(fixedFilepath!= null &&
                   fixedFilepath.length() > 0 &&
                   NextAction.isPathBidiProcessingNeeded(fixedFilepath)) {
                   textField.setText(NextAction.preparePathForBidiDisplay (fixedFilepath));
                   textField.setToolTipText(fixedFilepath == null ? null : NextAction.preparePathForBidiDisplay (fixedFilepath));
                }
                else {
                   textField.setText(fixedFilepath);
                   textField.setToolTipText(fixedFilepath == null ? null : fixedFilepath);
                }
                // Now save the selection for later
                model.setOutputFileName(fixedFilepath);
            }
        }
    }

    /** Displays a dialog for choosing a shapefile to input. */
    @NotThreadSafe
    private class GetInputFileAction extends AbstractAction {

        private JTextComponent textField;

        /** Construct an action to display the dialog. */
        GetInputFileAction(String text, JTextComponent textField) {
            super(text);
            assert SwingUtilities.isEventDispatchThread();
            this.textField = textField;
        }

        /** Displays the file chooser dialog. */
        public void actionPerformed(ActionEvent event) {
            assert SwingUtilities.isEventDispatchThread();
            // Use the current input file as a starting point.
            String shapeName = model.getInputFileName();
            // Opens from the model's input file name and stores the result on the step below; the
            // two are read and written through different calls.
            MapUtilFIleChooser chooser = new MapUtilFIleChooser();
            String inputShapeName = shapeName;
            if (shapeName != null) {
            	// Remember the current shapefile that is selected
            	chooser.setSelectedFile(new File(inputShapeName));
            }
            // The filter accepts both shapefiles and SMZ files as source input.
            String[] exts = { ".shp", ".smz" };
            chooser.setFileFilter(new ExtFileFilter(exts));
            chooser.setDialogTitle(MapLocalization.getLocalizedMessage("importShpFile"));
            if (chooser.showOpenDialog(textField) == JFileChooser.APPROVE_OPTION) {
                File selected = chooser.getSelectedFile();
                // Nothing selected
                if (selected == null) {
                    return;
                }
                String fixedFilepath = null;
                // The absolute path is shown with marks when needed, while the step stores the
                // plain path.
                fixedFilepath = selected.getAbsolutePath();
                if(fixedFilepath!=null &&
                   fixedFilepath.length()>0 &&
                   NextAction.isPathBidiProcessingNeeded(fixedFilepath)) {
                   textField.setText(NextAction.preparePathForBidiDisplay (fixedFilepath));
                   textField.setToolTipText(fixedFilepath == null ? null : NextAction.preparePathForBidiDisplay (fixedFilepath));
                }
                else {
                   textField.setText(fixedFilepath);
                   textField.setToolTipText(fixedFilepath == null ? null : fixedFilepath);
                }
                // Now save the selection for later
                model
                .<WizardModel.One>getStep()
                .setInputFile(fixedFilepath);
            }
        }
    }
}
