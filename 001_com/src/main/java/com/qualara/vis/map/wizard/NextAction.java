package com.qualara.vis.map.wizard;

import com.qualara.vis.util.NotThreadSafe;

import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.font.TextAttribute;
import java.io.File;
import java.text.Bidi;
import java.util.ArrayList;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Action for the Next button.
 *
 */
@NotThreadSafe
class NextAction extends WizardAction { 
    private static int bidiBTD = -1;
    public static final int CONTEXTUAL_BTD = 0;
    public static final int RTL_BTD = 1;
    public static final int LTR_BTD = 2;
    public static final char Bidi_RLM = '\u200f';
    public static final char Bidi_LRM = '\u200e';
    public static final char singleQuote_neutral = '\'';
    public static final char doubleQuote = '"';
    public static final char leftDoubleQuote = '\u201c';
    public static final char rightDoubleQuote = '\u201d';
    public static final char dot = '.';
    public static final String[] BIDI_LANGS_ENCODINGS = {"ar", "fa", "iw", "ur"};

    /**
     * Constructor for NextAction.
     *
     * @param wizard outer wizard
     * @param model wizard model
     */
    NextAction(MapConversionWizard wizard, WizardModel model) {
        super(wizard, model, MapLocalization.getLocalizedMessage("next"));
        // Every entry point in this class asserts the event dispatch thread, because the action
        // and its listeners read and write the wizard model and Swing components without locking.
        assert SwingUtilities.isEventDispatchThread();
        putValue(MNEMONIC_KEY, (int) MapLocalization.getMnemonic("nextMnemonic", 'N'));
        // Next starts disabled; setEnabledState later turns it on through shouldEnable.
        setEnabled(false);
    }
    
    /**
     * Get a key listener for the input file name.
     *
     * @return a key listener.
     */
   
    KeyListener getInputFileKeyListener() {
        assert SwingUtilities.isEventDispatchThread();
        return new TextKeyListener(true);
    }

    /**
     * Get a key listener to enable Next button when the output directory or file is entered.
     *
     * @return a key listener.
     */
   
    KeyListener getOutputFileKeyListener() {
        assert SwingUtilities.isEventDispatchThread();
        return new TextKeyListener(false);
    }

    /**
     * In response to the action, advance the wizard or tell the view panel to do something.
     *
     * @param evt the action event.
     */
    
    public void actionPerformed(final ActionEvent evt) {
        assert SwingUtilities.isEventDispatchThread();
        final ViewPanel viewPanel = wizard.getViewPanel();
        // When the model refuses to advance, the view panel gets the press instead, so Next can
        // mean "do the panel's pending action" before it means "go to the next step".
        if (wizardModel.canNext(viewPanel)) {
            wizardModel.next();
        } else {
            viewPanel.handleActionCode();
        }
    }

    /**
     * Should the action be enabled?
     *
     * @return true if the onus in on the wizard to enable the action; otherwise false,
     * indicating that something in the view panel will enable the action.
     */
    @Override
    protected boolean shouldEnable() {
        assert SwingUtilities.isEventDispatchThread();
        final int index = wizardModel.getStepIndex();
        final WizardModel.Step step = wizardModel.getCurrentStep();
        // Step one is judged by its text fields. The input must be non-empty, but the output only
        // needs to be non-null, so an empty output name still enables Next.
        if (step instanceof WizardModel.One) {
            final String inputFileText = ((WizardModel.One)step).getInputFile();
            final String outputFileText = wizardModel.getOutputFileName();
            return inputFileText != null && inputFileText.length() > 0 && outputFileText != null;
        } else {
            // Steps at index 3 or later never enable Next from here. Earlier steps rely on the
            // step's own readiness flag.
            return index < 3 && wizardModel.getCurrentStep().isReadyForNext;
        }
    }
    
    /**
     * Set text to a text field, while processing for possible Bidi text and inserting Bidi characters if needed.
     * @param fld A text field
     * @param text Text to be set
     */
    
    public void setText(JTextField fld, String text) {        
        // Paths and plain text are marked differently. Paths get LRMs before separators and leave
        // the run direction alone. Other text gets one leading mark and may also set the
        // document's run direction.
        if (isDirOrFilePath(text)) {
            if (isPathBidiProcessingNeeded(text)) {
                // insert LRMs when consecutive path elements are right-to-left and none are present yet
                if (text.indexOf(Bidi_LRM) == -1) {
                    text = insertLRM(text);
                }
            }
        } else {
            text = prepareStringForBidiRendering(text);
            if (fld.getDocument() != null) {
                if (text != null && text.length() > 0) {
                    // The run direction is only set when a mark actually leads the text. It
                    // follows the BTD setting and is RTL only for RTL_BTD, LTR for every other
                    // value.
                    if (text.charAt(0) == Bidi_LRM || text.charAt(0) == Bidi_RLM) {
                        if (getBTD() == RTL_BTD) {
                            fld.getDocument().putProperty(TextAttribute.RUN_DIRECTION, TextAttribute.RUN_DIRECTION_RTL);
                        } else {                        
                            fld.getDocument().putProperty(TextAttribute.RUN_DIRECTION, TextAttribute.RUN_DIRECTION_LTR);
                        }
                    }
                }
            }            
        }
        fld.setText(text);
    }
    
    /**
     * Get text from a text field, while stripping it of Bidi characters.
     * @param fld A text field
     */
    
    public String getText(JTextField fld) {
        String text = fld.getText();
        // This mirrors setText: paths lose only LRMs, while other text loses both LRM and RLM, so
        // the model never sees the display marks.
        if (isDirOrFilePath(text)) {
            if (text.indexOf(Bidi_LRM) != -1) {
                text = removeLRM(text);
            }
        } else {        
            text = removeBidiDirectionMarks(text);
        }            
        return text;
    }
    
    /**
     * Return the value of BTD (Bidi text direction), as set by a user. Can be 0, 1 or 2.
     *
     **/
     
    public static int getBTD() {
        // Possible values for SPSS_BIDI_BTD property are 0, 1 and 2.
        //     0 - Contextual,
        //     1 - RTL,
        //     2 - LTR
        if (System.getProperty("SPSS_BIDI_BTD") != null) {
            // Integer.parseInt throws NumberFormatException if the property is set but is not an
            // integer. Values outside 0..2 are returned unchanged and then match none of the
            // constants.
            return Integer.parseInt(System.getProperty("SPSS_BIDI_BTD"));
        }
        return CONTEXTUAL_BTD;
    }
    
    /**
     * Check if the value of BTD (Bidi text direction) is set to RTL or LTR.
     *
     **/
     
    public static boolean isBtdRtlOrLtr() {
        if (getBTD() == RTL_BTD || getBTD() == LTR_BTD) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Check if the string represents a Windows drive or UNC path.
     *
     **/
     
    public static boolean isDirOrFilePath(String str) {
        boolean isPath = false;
        // Three characters at minimum: "C:x" or a separator pair plus one more character. "C:"
        // alone is not treated as a path. The first form uses File.separatorChar, so on Windows it
        // means a UNC prefix.
        if (str != null && str.length() > 2) {
            if ((str.charAt(0) == File.separatorChar && 
                str.charAt(1) == File.separatorChar) ||
                (Character.isLetter(str.charAt(0)) && 
                 isColon(str.charAt(1)))
               ) {
                isPath = true;
            }
        }
        return isPath;
    }
    
    /**
     * Determines whether Bidi direction marks should be inserted into a file path.
     *
     * @param filepath the path to be checked
     **/
     
    public static boolean isPathBidiProcessingNeeded(String filepath) {
        boolean result = false;
        int curr = -1;
        int next = -1;
        
        if (filepath != null && filepath.length() > 0) {
            // Paths with no separator hold at most one element and can never have an adjacent RTL
            // pair.
            if (filepath.indexOf(System.getProperty("file.separator")) != -1) {
                ArrayList<String> at = new ArrayList<String>();                
                // get a list of folders in a path
                curr = filepath.indexOf(System.getProperty("file.separator"));
                while (curr != -1) {
                    // Two leading separators mean a UNC path. The server name is taken from index
                    // 2 up to the next separator, e.g. "\\srv\a" gives "srv" and then continues
                    // from "a".
                    if (curr == 0 && filepath.length() > 1 && Character.toString(filepath.charAt(curr+1)).equals(System.getProperty("file.separator"))) {
                        // UNC path: the first element follows the double separator
                        if (filepath.length() <= 2) {
                            break;
                        }
                        curr = filepath.indexOf(System.getProperty("file.separator"), 2);
                        if (curr != -1) {
                            at.add(filepath.substring(2, curr));
                            if ((curr + 1) < filepath.length() - 1) {
                                curr = filepath.indexOf(System.getProperty("file.separator"), curr + 1);
                            } else {
                                curr = -1;
                            }
                        }
                    } else {
                        // Ordinary case: collect the element between this separator and the next.
                        // If nothing follows the last separator, no trailing element is added.
                        if (curr + 1 < filepath.length()) {
                            next = filepath.indexOf(System.getProperty("file.separator"), curr + 1);
                            if (next != -1) {
                                if (next > curr + 1) {
                                    at.add(filepath.substring(curr + 1, next));
                                }
                                if ((next + 1) < filepath.length()) {
                                    curr = next;                        
                                } else {
                                    at.add(filepath.substring(curr + 1, filepath.length()));
                                    curr = -1;                          
                                }
                            } else {
                                at.add(filepath.substring(curr + 1, filepath.length()));
                                curr = -1;                          
                            }
                        } else {
                            curr = -1;                          
                        }
                    }  
                }    
               
                // run through a list of folders and find if there is a pair of consecutive RTL folders
                if (at.size() > 0) {
                    int i = 0;
                    while (i < at.size() && (i + 1) < at.size()) {
                        // Only the first character of each element is tested, and it is resolved
                        // under a right-to-left paragraph direction. The search stops at the first
                        // pair of adjacent elements that both resolve right-to-left.
                        Bidi bidi = new Bidi(Character.toString(at.get(i).charAt(0)), Bidi.DIRECTION_RIGHT_TO_LEFT);            
                        if (bidi.isRightToLeft()) {
                            Bidi bidi1 = new Bidi(Character.toString(at.get(i + 1).charAt(0)), Bidi.DIRECTION_RIGHT_TO_LEFT);            
                            if (bidi1.isRightToLeft()) {
                                result = true;
                                i = at.size();
                            }
                        }
                        i++;
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Returns a string where LRM precedes each file separator.
     *
     * @param filepath the path to be processed
     **/
     
    public static String insertLRM(String filepath) {
        String res = new String();
        int curr = 0;
        int next = 0;
        // Input that already has any LRM is returned untouched, so this method never inserts marks
        // twice.
        if (filepath == null || filepath.length() == 0 || filepath.indexOf(Bidi_LRM) != -1) {
            return filepath;
        } 
        // curr walks the separators and next marks the start of text not yet copied. For "C:\a\b"
        // with "\" the result is "C:" LRM "\a" LRM "\b".
        while (curr < filepath.length() && (curr = filepath.indexOf(System.getProperty("file.separator"), curr)) != -1) {
            if (curr == 0) {            
                // filepath starts with a separator
                if (filepath.length() > 1 && Character.toString(filepath.charAt(curr+1)).equals(System.getProperty("file.separator"))) {
                    // UNC path name                
                    curr++;
                    continue;
                } else {
                    // a path like /rtl_server/
                    res = Bidi_LRM + System.getProperty("file.separator");
                }
            } else {
                // In a doubled separator inside the path, the first one is skipped so the LRM
                // lands before the second one only.
                if (curr + 1 < filepath.length() - 1 && Character.toString(filepath.charAt(curr+1)).equals(System.getProperty("file.separator"))) {
                    // double separator within the path
                    curr++;
                    continue;
                } else {
                    // a path like C:\\server\rtl_folder\file, add LRM only before each separator in a pair
                    if (filepath.charAt(curr - 1) != Bidi_LRM) {
                        res += filepath.substring(next, curr) + Bidi_LRM + System.getProperty("file.separator");
                    } 
                }                    
            } 
            curr++;
            next = curr;
        }      
        
        // The text after the last separator, usually the file name, is copied without a mark.
        if (next < filepath.length()) {
            res += filepath.substring(next);
        }
        
        return res;
    }

    /**
     * Returns a string where LRM precedes each file separator, or, for a name without
     * separators that contains a dot, the name with LRM inserted at the beginning.
     *
     * @param filepath the path to be processed
     **/
     
    public static String preparePathForBidiDisplay(String filepath) {
        String res = new String();
        int curr = 0;
        int next = 0;
        if (filepath == null || filepath.length() == 0 || filepath.indexOf(Bidi_LRM) != -1) {
            return filepath;
        } 
        // A bare name with a dot, such as a file name with an extension, is prefixed with one LRM
        // so the extension stays on the right. A bare name without a dot falls through and comes
        // back unchanged.
        if (filepath.indexOf(System.getProperty("file.separator")) == -1) {
            if(filepath.indexOf(dot) != -1) {
                return Bidi_LRM + filepath;
            }
        }
        while (curr < filepath.length() && (curr = filepath.indexOf(System.getProperty("file.separator"), curr)) != -1) {
            if (curr == 0) {            
                // filepath starts with a separator
                if (filepath.length() > 1 && Character.toString(filepath.charAt(curr+1)).equals(System.getProperty("file.separator"))) {
                    // UNC path name
                    curr++;
                    continue;
                } else {
                    // a path like /rtl_server/
                    res = Bidi_LRM + System.getProperty("file.separator");
                }
            } else {
                if (curr + 1 < filepath.length() - 1 && Character.toString(filepath.charAt(curr+1)).equals(System.getProperty("file.separator"))) {
                    // double separator within the path
                    curr++;
                    continue;
                } else {
                    // a path like C:\\server\rtl_folder\file, add LRM only before each separator
                    if (filepath.charAt(curr - 1) != Bidi_LRM) {
                        res += filepath.substring(next, curr) + Bidi_LRM + System.getProperty("file.separator");
                    } 
                }                    
            } 
            curr++;
            next = curr;
        }
        if (next < filepath.length()) {
            res += filepath.substring(next);
        } 
        return res;
    }

    /**
     * Inserts a direction mark before a value set into a text component.
     *
     * @param currVal the string to be processed
     **/
     
    public static String prepareStringForBidiRendering(String currVal) {              
        boolean leftToRight;
        String str = null;
        
        if (currVal == null || currVal.length() == 0) {
            // empty value
            return currVal;
        }
        // A string that already starts with LRM or RLM is left alone, which keeps repeated calls
        // stable.
        if (currVal.charAt(0) == Bidi_LRM || currVal.charAt(0) == Bidi_RLM) { // Bidi char is set already
            return currVal;
        }
        // A leading digit needs no mark, and any dot forces a leading LRM whatever the BTD
        // setting, so dotted names and numbers keep left-to-right order.
        if (Character.isDigit(currVal.charAt(0))) {
            return currVal;
        }
        if (currVal.indexOf(dot) != -1) {
            return Bidi_LRM + currVal;
        }
        str = Character.toString(currVal.charAt(0));
        Bidi bidi = new Bidi(str, Bidi.DIRECTION_RIGHT_TO_LEFT);            
        leftToRight = !bidi.isRightToLeft();
        if (getBTD() == RTL_BTD) { // set to RTL
            // Under RTL, a text that opens with a straight quote, a straight double quote or a
            // left double quote gets a leading RLM, and so does one whose first character is
            // left-to-right.
            if (currVal.charAt(0) == singleQuote_neutral || currVal.charAt(0) == doubleQuote || currVal.charAt(0) == leftDoubleQuote) {
                currVal = Bidi_RLM + currVal;
            } else if (leftToRight) {
                currVal = Bidi_RLM + currVal;
            } else if (isDoubleQuoteChar(currVal.charAt(0))) {
                currVal = currVal.substring(0, 1) + Bidi_RLM + currVal.substring(1);
            }                
        } else if (getBTD() == LTR_BTD) { // set to LTR        
            // Under LTR, only text whose first character resolves right-to-left gets an LRM.
            // Contextual BTD adds no mark at all.
            if (!leftToRight) {
                if (isDoubleQuoteChar(currVal.charAt(0))) {
                    currVal = currVal.substring(0, 1) + Bidi_LRM + currVal.substring(1);
                } else {
                    currVal = Bidi_LRM + currVal;
                } 
            }
        }
        return currVal;
    }
    
    /**
     * Remove LRM and RLM from a String.
     *
     * @param currVal the string to be processed
     **/     
     
    public static String removeBidiDirectionMarks(String currVal) {              
        if (currVal == null || currVal.length() == 0) {
            return currVal;
        }
        // RLMs are removed first and then LRMs. The order does not change the result, because each
        // pass removes one kind of mark independently.
        currVal = removeBidiDirectionMark(currVal, Bidi_RLM);
        currVal = removeBidiDirectionMark(currVal, Bidi_LRM);
        return currVal;
    }
    
    /**
     * Remove a single kind of Bidi char (direction mark) from a string.
     *
     * @param currVal the string to be processed
     * @param c the char to remove
     **/     
     
    public static String removeBidiDirectionMark(String currVal, char c) {     
        String res = new String();  
        int cnt = 0;
        int curr = -1;        
        if (currVal == null || currVal.length() == 0) {
            return currVal;
        } else if (c != Bidi_LRM && c != Bidi_RLM) {        
            return currVal; // should be Bidi char
        } else if (currVal.indexOf(c) == -1) {
            return currVal;
        }
        
        curr = 0;
        // cnt is the start of the text not yet copied, and each mark found is skipped. For
        // example, "x" LRM "y" becomes "xy".
        while ((curr = currVal.indexOf(c, curr)) != -1) {
            if (curr > cnt) {
                res += currVal.substring(cnt, curr);
            }
            curr = curr + 1;
            cnt = curr;
        }
        if (cnt < currVal.length()) {
            res += currVal.substring(cnt);
        }
        return res;
    }

    /**
     * Remove LRM from a String.
     *
     * @param currVal the string to be processed
     **/     
     
    public static String removeLRM(String currVal) {              
        String res = new String();  
        int cnt = 0;
        int curr = -1;
        // Unlike removeBidiDirectionMarks, a null argument throws here, and only LRM is removed,
        // so any RLM survives.
        if (currVal.indexOf(Bidi_LRM) == -1) {
            return currVal;
        }
        // The loop starts from cnt each time and then sets cnt just past the mark. A mark at index
        // 0 therefore contributes no text before it.
        for (curr = 0; curr < currVal.length() && (curr = currVal.indexOf(Bidi_LRM, cnt)) != -1; curr++, cnt = curr) {
            if (curr != 0) {
                res += currVal.substring(cnt, curr);
            }
        }
        if (cnt < currVal.length()) {
            res += currVal.substring(cnt);
        }
        return res;
    }
    
    /**
     * Replace the selection, or insert at the caret, joining path elements.
     *
     * @param field a text component
     * @param newString the new string
     **/     
    
    public static void doReplaceSelection(JTextField field, String newString) {          
        String oldVal;
        if (field != null && newString != null && newString.length() != 0) {
            oldVal = field.getText(); // value of the field before the replacement
            if (field.getSelectedText() != null) {   
                final int selStart = field.getSelectionStart();
                final int selEnd = field.getSelectionEnd();
                // When the text is replaced around the selection, selectAll comes before
                // replaceSelection so that the joined string takes the place of the whole field
                // rather than just the old selection.
                if (selStart == 0 && selEnd == oldVal.length()) {
                    field.replaceSelection(newString);
                } else {
                    if (selStart > 0 && selEnd == oldVal.length()) {
                        // selection to the end of string, prepend the beginning of the old value first 
                        newString = concatPathElems(oldVal.substring(0, selStart), newString);
                    } else if (selStart == 0 && selEnd < oldVal.length()) {
                        // selection from the beginning of string, append the rest of the old value
                        newString = concatPathElems(newString, oldVal.substring(selEnd));
                    }  else if (selStart > 0 && selEnd < oldVal.length()) {
                        // selection somewhere within the string, concat parts
                        newString = concatPathElems(concatPathElems(oldVal.substring(0, selStart), newString), oldVal.substring(selEnd));
                    } 
                    field.selectAll();
                    field.replaceSelection(newString);
                }
            } else {
                if (field.getText() != null && field.getText().length() != 0) {
                    final int cursorPos = field.getCaretPosition();
                    if (cursorPos == 0) {
                        // With no selection, the new text is joined in at the caret, and an LRM is
                        // added where the second part starts with a separator.
                        newString = concatPathElems(newString, oldVal);
                    } else if (cursorPos == oldVal.length()) {
                        newString = concatPathElems(oldVal, newString);
                    } else {
                        newString = concatPathElems(concatPathElems(oldVal.substring(0, cursorPos), newString), oldVal.substring(cursorPos));
                    }
                    field.selectAll();
                }                
                field.replaceSelection(newString);
            }
        }        
    }

    /**
     * Concatenate parts of a string that represent path elements.
     *
     * @param str1 first part
     * @param str2 second part
     **/     
    
    public static String concatPathElems(String str1, String str2) {              
        String res = null;
        if (str1 == null && str2 != null) {
            return str2;
        }
        if (str2 == null && str1 != null) {
            return str1;
        }
        if (str1 == null && str2 == null) {
            return null;
        }
        // Joining rules: a trailing LRM on the first part is dropped, and one LRM is added before
        // a leading separator of the second part. For example, "C:\a" LRM and "\b" give "C:\a" LRM
        // "\b", with a single mark. Two empty parts give null.
        if (str1.length() == 0) {
            if (str2.length() == 0) {
                return res;
            }
            if (Character.toString(str2.charAt(0)).equals(System.getProperty("file.separator"))) {
                res = Bidi_LRM + str2;
            } else {
                res = str2;
            }
        } else if (str2.length() == 0) {
            if (str1.length() == 0) {
                return res;
            }
            if (str1.charAt(str1.length()-1) == Bidi_LRM) {
                res = str1.substring(0, str1.length()-1);
            } else {
                res = str1;
            }
        } else {
            String tmp = null;
            if (str1.charAt(str1.length()-1) == Bidi_LRM) {
                tmp = str1.substring(0, str1.length()-1);
            } else {
                tmp = str1;
            }
            if (Character.toString(str2.charAt(0)).equals(System.getProperty("file.separator"))) {
                res = tmp + Bidi_LRM + str2;
            } else {
                res = tmp + str2;
            }
        }
        return res;
    }

    /**
     * Check if the char represents a colon.
     *
     **/     
     
    public static boolean isColon(char c) {
        return c == ':';
    }

    /**
     * Check if the char represents a double quote character.
     *
     **/     
     
    public static boolean isDoubleQuoteChar(char c) {
        return c == doubleQuote || c == leftDoubleQuote || c == rightDoubleQuote;
    }
    
    @NotThreadSafe
    private class TextKeyListener extends KeyAdapter {
        private boolean isInput;

        /**
         * Store a flag indicating whether the file belongs to the input or to the output text field.
         *
         * @param set the flag
         **/
         
        TextKeyListener(final boolean set) {
            assert SwingUtilities.isEventDispatchThread();
            isInput = set;
        }

        
        /**
         * Handle key release.
         **/
        @Override
        public void keyReleased(KeyEvent evt) {
            assert SwingUtilities.isEventDispatchThread();
            String fieldText;
            boolean fieldTextSet;
            String currValue = null;
            int cursorPos;

            // Only JTextFields get mark handling. Other text components store their text as typed.
            if (evt.getSource() instanceof JTextField) {
                fieldText = ((JTextComponent)evt.getSource()).getText();
                // Whitespace-only text counts as unset. The input file is then stored as "", but
                // the output name is stored as null, which keeps shouldEnable false for step one.
                fieldTextSet = fieldText != null && fieldText.trim().length() > 0;

                JTextField fld = (JTextField)evt.getSource();
                cursorPos = fld.getCaretPosition();
                if (evt.getKeyCode() == KeyEvent.VK_DELETE || evt.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
                    if (cursorPos > 0 && Character.toString(fieldText.charAt(cursorPos - 1)).equals(Bidi_LRM)) {
                        // if previous char is Bidi direction mark, after pressing the DEL/BKSP key it should be removed as well
                        if (cursorPos + 1 < fieldText.length()) {
                            currValue =  fieldText.substring(0, cursorPos) + fieldText.substring(cursorPos + 1);
                        } else {
                            currValue =  fieldText.substring(0, cursorPos);
                        }
                        fld.setText(currValue);
                        // One character was removed before the caret, so the caret moves back by
                        // one.
                        fld.setCaretPosition(cursorPos - 1);
                        if (isInput) {
                            final WizardModel.Step step = wizardModel.getCurrentStep();
                            if (step instanceof WizardModel.One) {
                                currValue = fieldTextSet ? removeLRM(currValue) : "";
                                ((WizardModel.One)step).setInputFile(currValue);
                            }
                        } else {
                            currValue = fieldTextSet ? removeLRM(currValue) : null;
                            wizardModel.setOutputFileName(currValue);
                        }
                    } else {
                         if (isInput) {
                            final WizardModel.Step step = wizardModel.getCurrentStep();
                            if (step instanceof WizardModel.One) {
                                currValue = fieldTextSet ? fieldText : "";
                                ((WizardModel.One)step).setInputFile(currValue);
                            }
                         } else {
                             currValue = fieldTextSet ? fieldText : null;
                             wizardModel.setOutputFileName(currValue);
                         }                    
                    }
                 } else if (fieldText == null || evt.getKeyCode() == KeyEvent.VK_CONTROL || evt.getKeyCode() == KeyEvent.VK_SHIFT ||
                     evt.getKeyCode() == KeyEvent.VK_LEFT || evt.getKeyCode() == KeyEvent.VK_RIGHT) 
                {
                } else {
                    // Typing a separator inserts an LRM before it, as long as the field already
                    // holds more than two characters. The caret then moves one further to account
                    // for the added mark.
                    if (Character.toString(evt.getKeyChar()).equals(System.getProperty("file.separator"))) {
                        if (fieldText.length() > 2 && Character.toString(fieldText.charAt(cursorPos - 1)).equals(System.getProperty("file.separator"))) {
                            // a separator was typed; put LRM before it
                            if (cursorPos == 1) {   // separator before cursor
                                currValue = Bidi_LRM + fieldText.substring(0);
                            } else {
                                currValue = fieldText.substring(0, cursorPos - 1) + Bidi_LRM + fieldText.substring(cursorPos - 1);
                            }
                            fld.setText(currValue);
                            fld.setCaretPosition(cursorPos + 1);
                            fieldText = fld.getText();
                        }
                        if (isInput) {
                            final WizardModel.Step step = wizardModel.getCurrentStep();
                            if (step instanceof WizardModel.One) {
                                currValue = fieldTextSet ? (fieldText.length() > 2 ? removeLRM(currValue) : fieldText) : "";
                                ((WizardModel.One)step).setInputFile(currValue);
                            }
                        } else {
                            currValue = fieldTextSet ? (fieldText.length() > 2 ? removeLRM(currValue) : fieldText) : null;
                            wizardModel.setOutputFileName(currValue);
                        }
                        
                        
                    } else {
                         if (isInput) {
                            final WizardModel.Step step = wizardModel.getCurrentStep();
                            if (step instanceof WizardModel.One) {
                                // Any other key stores the text with its LRMs stripped, so the
                                // model holds the plain path.
                                currValue = fieldTextSet ? removeLRM(fieldText) : "";
                                ((WizardModel.One)step).setInputFile(currValue);
                            }
                        } else {
                            currValue = fieldTextSet ? removeLRM(fieldText) : null;
                            wizardModel.setOutputFileName(currValue);
                        }                    
                    }
               }
            } else {
                fieldText = ((JTextComponent)evt.getSource()).getText();
                fieldTextSet = fieldText != null && fieldText.trim().length() > 0;

                if (isInput) {
                    final WizardModel.Step step = wizardModel.getCurrentStep();
                    if (step instanceof WizardModel.One) {
                        String value = fieldTextSet ? fieldText : "";
                        ((WizardModel.One)step).setInputFile(value);
                    }
                } else {
                    String value = fieldTextSet ? fieldText : null;
                    wizardModel.setOutputFileName(value);
                }
            }
            // The Next button state is recomputed after every key release, including keys that
            // changed nothing.
            setEnabledState();
        }
        
        
    }

}
