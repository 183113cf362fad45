/*
 * Lets the user pick one feature and move it, either through a move controller installed on the
 * map view or by typing a new center X or Y coordinate. Selecting an entry in the feature list
 * sets the shared key, fills the coordinate fields from that node's bounds and marks the feature
 * as selected in the controller. prepare installs the controller once and rebuilds the combo and
 * list, and finish removes it again. Typed values are parsed with the locale's number format and
 * sent to the edit model's moveFeature, with the other axis kept at the current center. Each
 * method asserts that it runs on the event dispatch thread.
 */
package com.qualara.vis.map.wizard;

import com.qualara.vis.Visualization;
import com.qualara.vis.util.NotThreadSafe;

import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel for moving features.
 *
 */
@NotThreadSafe
class MovePanel extends ControlPanel {

    /**
     * Last non-null bounds of the selected node, cached by updateXyFields; moveFromTextBoxInput
     * reads its center for the axis that is not being edited.
     */
    private Rectangle2D bounds;
    /**
     * Last accepted text of each field, written on focus gain and by non-letter keystrokes, and
     * put back into the field when a letter is typed.
     */
    private String xCoord;
    private String yCoord;

    public MovePanel(WizardModel model, StepThreeView view, Visualization visualization) {
        super(model, view, visualization, "idh_mapconversion_edit_move", Task.getMoveFeaturesTask());
        assert SwingUtilities.isEventDispatchThread();
        view.getVisualizationComponent().addListener(new MapMoveControllerResize());
    }

    @Override
    void build() {
        assert SwingUtilities.isEventDispatchThread();
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        keysComboBox = addKeysCombo();
        keysComboBox.addActionListener(new KeyComboListener());
        featureList = addFeatureList("features", "featuresMnemonic");
        // Single selection keeps one shared key, which is what updateXyFields reads and what the
        // controller receives.
        featureList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        xField = addCoordinatePanel("xLabel", "xMnemonic", 'X', new Insets(5, 2, 0, 5));
        yField = addCoordinatePanel("yLabel", "yMnemonic", 'Y', new Insets(0, 2, 5, 5));

        // One listener per field, where true means X; each listener handles both focus and key
        // events, so leaving the field and pressing Enter both go through moveFromTextBoxInput.
        TextKeyListener xTextKeyListener = new TextKeyListener(true);
        TextKeyListener yTextKeyListener = new TextKeyListener(false);

        xField.addFocusListener(xTextKeyListener);
        yField.addFocusListener(yTextKeyListener);
        xField.addKeyListener(xTextKeyListener);
        yField.addKeyListener(yTextKeyListener);

        featureList.addListSelectionListener(new ListListener());

        add(Box.createVerticalGlue());
        addUndoControls();        
    }

    @Override
    public void setSelectedInList(String key) {
        assert SwingUtilities.isEventDispatchThread();
        this.key = key;
        if (key != null) {
            // List entries are stored padded, so the key is padded to match; the true argument
            // scrolls the entry into view.
            featureList.setSelectedValue(padString(key), true);
        }
    }

    @Override
    public void updateXyFields() {
        assert SwingUtilities.isEventDispatchThread();
        Rectangle2D nodeBounds = model.getSourceInfo().getMapModel().getSmzModel().getBoundsForNode(key);
        // An unknown key leaves both the fields and the cached bounds unchanged.
        if (nodeBounds == null) {
            return;
        }
        bounds = nodeBounds;
        // Fields show the center, so bounds at x=10 with width 4 display an X of 12.
        String cx = format(bounds.getCenterX());
        String cy = format(bounds.getCenterY());
        xField.setText(cx);
        yField.setText(cy);
    }

    @Override
    void prepare() {
        assert SwingUtilities.isEventDispatchThread();
        // isUpdating stays true while the combo and the list are rebuilt and is cleared only at
        // the end.
        isUpdating = true;
        if (controller == null) {
            controller = new MapMoveController2(this.
                    getVisualizationComponent(), false, this);
            visualization.addUserController(controller);
        }
        // Kept in a local because repopulating the list can fire ListListener, which overwrites
        // this.key with the unpadded selection or with null; the copy restores the previous
        // selection.
        String key = this.key;
        updateKeysCombo();
        populateFeatureList();
        if (key != null) {
            featureList.setSelectedValue(padString(key), true);
        }
        // Cleared here so that a typed value can move the feature again after the step is
        // re-entered.
        isMoveByTextBox = false;
        isUpdating = false;
    }

    @Override
    void finish() {
        assert SwingUtilities.isEventDispatchThread();
        super.finish();
        // Nulled so that the next prepare builds and registers a fresh controller.
        visualization.removeUserController(controller);
        controller = null;
    }

    private void setXCoord(String xvalue) {
        assert SwingUtilities.isEventDispatchThread();
        xCoord = xvalue;
    }

    private void setYCoord(String yvalue) {
        assert SwingUtilities.isEventDispatchThread();
        yCoord = yvalue;

    }

    private String getXCoord() {
        assert SwingUtilities.isEventDispatchThread();
        return xCoord;
    }

    private String getYCoord() {
        assert SwingUtilities.isEventDispatchThread();
        return yCoord;
    }

    @NotThreadSafe
    private class TextKeyListener extends KeyAdapter implements FocusListener {

        boolean isX;
        String originalText;
        boolean isAlreadySubmittedByKeyReleased;

        public TextKeyListener(boolean isX) {
            assert SwingUtilities.isEventDispatchThread();
            this.isX = isX;
        }

        @Override
        public void focusGained(FocusEvent fe) {
            assert SwingUtilities.isEventDispatchThread();
            // Text at focus gain, used as the restore value in the parse error dialog and as the
            // baseline in keyTyped.
            originalText = isX ? xField.getText() : yField.getText();
            if (isX) {
                setXCoord(originalText);
            } else {
                setYCoord(originalText);
            }
            isAlreadySubmittedByKeyReleased = false;
        }

        @Override
        public void focusLost(FocusEvent fe) {
            assert SwingUtilities.isEventDispatchThread();
            moveFromTextBoxInput();
        }

        protected void moveFromTextBoxInput() {
            assert SwingUtilities.isEventDispatchThread();
            // Skips when no feature is selected, when Enter already submitted this value so the
            // later focus loss does not move it twice, or when isMoveByTextBox is already set.
            if (key == null
                    || isAlreadySubmittedByKeyReleased
                    || isMoveByTextBox) {
                return;
            }
            try {
                String value = isX ? xField.getText() : yField.getText();
                NumberFormat format = NumberFormat.getNumberInstance(getLocale());
                // Parsing follows the locale, so "3,5" under a comma-decimal locale gives 3.5;
                // NumberFormat.parse reads a leading number and throws ParseException only when
                // the text does not start with one.
                double d = format.parse(value).doubleValue();
                // Only the edited axis changes: with the center at (12, 20), entering 7 in X moves
                // the feature to (7, 20).
                double x = isX ? d : bounds.getCenterX();
                double y = isX ? bounds.getCenterY() : d;
                // Set before moveFeature, so further text submissions are skipped until the flag
                // is cleared.
                isMoveByTextBox = true;
                model.getEditModel().moveFeature(key, x, y);
            } catch (ParseException e) {
                JTextField field = isX ? xField : yField;
                showNumberParseErrorDialog(field, originalText);
            }
        }

        @Override
        public void keyReleased(KeyEvent ke) {
            assert SwingUtilities.isEventDispatchThread();
            // Clearing the flag first lets Enter submit even after an earlier Enter; setting it
            // afterwards blocks the resubmission from focusLost until focusGained resets it.
            if (ke.getKeyChar() == '\n') {
                isAlreadySubmittedByKeyReleased = false;
                moveFromTextBoxInput();
                isAlreadySubmittedByKeyReleased = true;
            }
        }

        @Override
        public void keyTyped(KeyEvent ke) {
            assert SwingUtilities.isEventDispatchThread();
            JTextField field = isX ? xField : yField;
            // Applies only to non-digit keys, and only when the text differs from the focus-gain
            // text or that text is null; a letter beeps and restores the last accepted text, and
            // any other character records the current text as accepted.
            if (!Character.isDigit(ke.getKeyChar())
                    && (!(originalText != null) || !originalText.equals(field.getText()))) {
                if (Character.isLetter(ke.getKeyChar())) {
                    Toolkit.getDefaultToolkit().beep();
                    if (isX) {
                        field.setText(getXCoord());
                    } else {
                        field.setText(getYCoord());
                    }
                } else {
                    if (isX) {
                        setXCoord(field.getText());
                    } else {
                        setYCoord(field.getText());
                    }
                }
            }
        }
    }

    @NotThreadSafe
    private class ListListener implements ListSelectionListener {

        @Override
        public void valueChanged(ListSelectionEvent le) {
            assert SwingUtilities.isEventDispatchThread();
            // Intermediate events fired while the selection is still adjusting are ignored, so
            // only the final choice updates the fields.
            if (le.getValueIsAdjusting()) {
                return;
            }
            // A cleared selection yields a null key, which stops here and also makes typed moves
            // return early.
            key = unpadString((String) featureList.getSelectedValue());
            if (key == null) {
                return;
            }
            // Set text fields to the center of the bounds of the selected
            // feature.
            updateXyFields();
            ((MapMoveController2) controller).setSelected(new String[]{key});
        }
    }
}
