/*
 * Shows the model's base style sheet as editable text and writes the edited text back to the model
 * when the Apply button is pressed. The tool bar registers itself as a model listener and reloads
 * the text on every specification change. The constructor calls that same handler once with a
 * locally created event, so the pane is filled before any real change arrives. Failures when
 * applying go to the graphboard's error handler, while failures to read the style sheet are
 * written into the text pane itself.
 */
package com.qualara.vis.graphboard.editor;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.palette.PaletteInternationalization;
import com.qualara.vis.graphboard.palette.TextToolBar;
import com.qualara.vis.graphboard.vismodel.NviznModel;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.graphboard.vismodel.NviznModelException;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class StyleSheetToolBar extends TextToolBar implements NviznModelEventListener {

    private static final String HELP_ID = "graphboard_editstylesheet";
    private final JTextPane text;
    private Graphboard graphboard;
    private final NviznModel model;

    public StyleSheetToolBar(Graphboard graphboard) {
        super(graphboard, "stylesheet");
        this.graphboard = graphboard;

        model = graphboard.getModel();

        text = new JTextPane();
        text.setEditable(true);

        JScrollPane sc = new JScrollPane(text);
        sc.setPreferredSize(new Dimension(200, 200));
        this.setInteriorComponent(sc);

        addButton(new ApplyAction(), "apply.gif", PaletteInternationalization.UiBundle.getString("applyToolTip"));

        setName(PaletteInternationalization.UiBundle.getString("stylesheetPalette"));
        setMnemonic(KeyEvent.VK_Y);
        setToolTipText(PaletteInternationalization.UiBundle.getString("styleSheetToolTip"));

        model.addListener(this);
        // Reuses the reload logic for the initial fill; it must come after the text pane exists
        // and the listener is registered.
        modelChanged(new NviznModelEvent(NviznModelEvent.SPECIFICATION_CHANGED));
        setHelpId(HELP_ID);
    }

    protected int getFontSize() {
        return text.getFont().getSize();
    }
    
    protected void setFontSize(int newSize) {
        // The float cast matters: deriveFont(float) sets a point size, whereas deriveFont(int)
        // would set the font style instead.
        text.setFont(text.getFont().deriveFont((float)newSize));
    }
    
    /**
     * Only SPECIFICATION_CHANGED reloads the text, replacing any unapplied edits; a null style
     * sheet shows the placeholder "<empty>".
     */
    public void modelChanged(NviznModelEvent e) {
        if (e.getType() == NviznModelEvent.SPECIFICATION_CHANGED) {
            try {
                String s = model.getBaseStyleSheet();
                if (s != null) {
                    text.setText(s);
                }
                else {
                    text.setText("<empty>");
                }
            }
            catch (Exception x) {
                text.setText("Error getting style sheet: " + x);
            }
        }
    }

    private class ApplyAction extends AbstractAction {

        public ApplyAction() {
            super("Apply");
        }

        public void actionPerformed(ActionEvent e) {
            try {
                // Sends the full pane text as the new base style sheet; a model exception is
                // reported rather than propagated, and the text stays as typed.
                model.setBaseStyleSheet(text.getText(), false);
            }
            catch (NviznModelException ex) {
                graphboard.getErrorHandler().handleThrowable(ex);
            }
        }
    }
}
