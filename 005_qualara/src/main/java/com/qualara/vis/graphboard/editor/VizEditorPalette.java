/*
 * Hosts two text editors for the current visualization, one for VizML and one for GPL, in tabs of
 * a palette whose content is built only when the palette is first shown. Both panes and the
 * palette listen to the model. On a specification change the palette selects the GPL tab when the
 * model has GPL and the VizML tab otherwise. Shared document listeners enable Apply and Prettify
 * as text is typed and disable them when the selected pane becomes empty. modifyAction and
 * denyStyleChange ask the selected pane whether its unsubmitted edits should be kept. Prettify
 * first submits the pane's text, then renames identifiers across the whole specification and drops
 * unreferenced domains and style cycles.
 */
package com.qualara.vis.graphboard.editor;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.palette.PaletteInternationalization;
import com.qualara.vis.graphboard.palette.TextToolBar;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.style.StyleCycleSpecification;
import com.qualara.vis.support.xml.StyledXMLDocument;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A palette for editing the visualization (or style) as an XML or GPL
 * specification.
 */
public class VizEditorPalette extends TextToolBar implements DocumentListener, NviznModelEventListener {

    private final Graphboard graphboard;

    /**
     * Null until build runs; several methods use this as their not-yet-built check.
     */
    private JTabbedPane tabPane;

    private AbstractAction prettify;
    private AbstractAction apply;
    private VizEditorPane vizXmlPane;

    public VizEditorPalette(Graphboard graphboard) {
        super(graphboard, "vizml_gpl");
        
        setName(PaletteInternationalization.UiBundle.getString("vizmlGplPalette"));
        setMnemonic(KeyEvent.VK_V);
        setToolTipText(PaletteInternationalization.UiBundle.getString("vizmlGplToolTip"));
        
        this.graphboard = graphboard;
    }

    /**
     * Get the current vizml doc (or an empty string).
     */
    public String getVizml(){
        // Before the palette has been shown there is no pane, so an empty string is returned.
        if (null == vizXmlPane) {
            return "";
        }
        String doc = vizXmlPane.getText();
        // The placeholder text of a pane that has not loaded yet counts as no document.
        if (doc.equals(VizEditorPane.empty)) {
            return "";
        } else {
            //there is a vizml doc...
            return doc;
        }
    }

    @Override
    public void setVisible(boolean aFlag) {
        // lazy creation of content: built the first time the palette is shown.
        if (aFlag && tabPane == null) {
            build();
        }
        super.setVisible(aFlag);
    }

    protected int getFontSize() {
        return getPane().getFontSize();
    }
    
    protected void setFontSize(int newSize) {
        getPane().setFontSize(newSize);
    }

    private void build() {
        tabPane = new JTabbedPane();
        
        
        // The VizML pane becomes tab index 0 and the GPL pane index 1, the indices that build and
        // modelChanged select by.
        GplPane gplXmlPane = new GplPane(graphboard);
        gplXmlPane.addDocumentListener(this);
        
        vizXmlPane = new VizmlPane(graphboard);
        graphboard.getModel().addListener(gplXmlPane);
        graphboard.getModel().addListener(vizXmlPane);
        graphboard.getModel().addListener(this);
        // The palette listens to both documents; insertUpdate and removeUpdate drop events that do
        // not match the selected pane's kind.
        vizXmlPane.addDocumentListener(this);

        
        tabPane.addTab(PaletteInternationalization.UiBundle.getString("vizmlPalette"), vizXmlPane);
        tabPane.addTab(PaletteInternationalization.UiBundle.getString("gplPalette"), gplXmlPane);
        tabPane.setPreferredSize(new Dimension(400, 200));
        
        // Opens on the GPL tab when the model already holds GPL, as modelChanged does later.
        if (null != graphboard.getModel().getGpl()){
            tabPane.setSelectedIndex(1);
        }
        setHelpId(vizXmlPane.getHelpId());
        setInteriorComponent(tabPane);
        
        prettify = new AbstractAction("prettify") {
            public void actionPerformed(ActionEvent e) {
                try {
                    // Submits pending text first so that prettify works on the edited
                    // specification rather than on the last applied one; a failure in either step
                    // goes to the error handler.
                    getPane().applyEdits();
                    graphboard.getModel().apply(new PrettifyAction());
                }
                catch (Exception x) {
                    graphboard.getErrorHandler().handleThrowable(x);
                }
            }
        };
        addButton(prettify, "prettify.gif", PaletteInternationalization.UiBundle.getString("prettifyToolTip"));

        apply = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                getPane().applyEdits();                
            }
        };
        addButton(apply, "apply.gif", PaletteInternationalization.UiBundle.getString("applyToolTip"));
        tabPane.addChangeListener(new ChangeListener() {
        public void stateChanged(ChangeEvent evt) {
                                // Pinning the preferred size to the current size keeps the palette
                                // from resizing when the user switches between tabs.
                                Dimension d = tabPane.getSize();
                                tabPane.setPreferredSize(d);

                                VizEditorPane p = (VizEditorPane) tabPane.getSelectedComponent();
                                setHelpId(p.getHelpId());

                                // The buttons follow the newly selected pane: they are enabled
                                // when it has text and disabled when it is empty, and Prettify is
                                // always off for a non-VizML pane.
                                boolean b = (p.getText() == null || p.getText().length() == 0);
                                setButtonState(!b);
                                if (!p.isVizml()) {
                                    prettify.setEnabled(false);
                                }
                            }
       });
    }

    private VizEditorPane getPane() {
        if (tabPane == null) return null;
        return (VizEditorPane)tabPane.getSelectedComponent();
    }

    private void setButtonState(boolean enabled) {
        prettify.setEnabled(enabled);
        apply.setEnabled(enabled);
    }
    
    /**
     * Returns null instead of the action when the selected pane has unsubmitted edits and the user
     * chooses to keep them; otherwise it returns the action unchanged. Before build there is no
     * pane, so the action always passes through.
     */
    public SpecificationAction modifyAction(SpecificationAction action) {
        VizEditorPane p = getPane();
        if (p != null && p.preserveEdits()) {
            return null;
        }
        else {
            return action;
        }
    }
    
    /**
     * Asks the same question as modifyAction but answers as a boolean; preserveEdits may show a
     * dialog, so a call can prompt the user.
     */
    public boolean denyStyleChange() {
        VizEditorPane p = getPane();
        return p != null && p.preserveEdits();
    }
    
    public void insertUpdate(DocumentEvent e) {
        VizEditorPane p = (VizEditorPane) tabPane.getSelectedComponent();
        // An event counts only when its document being a StyledXMLDocument agrees with the
        // selected pane's isVizml flag.
        if (p.isVizml() != (e.getDocument() instanceof StyledXMLDocument)) return; //only do update when appropriate type
        if (!apply.isEnabled()) {
            apply.setEnabled(true);
        }
        // Inserted text enables Apply, and also Prettify when the selected pane is VizML.
        if (!prettify.isEnabled() && p.isVizml()) {
            prettify.setEnabled(true);
        }
    }

    public void removeUpdate(DocumentEvent e) {
        VizEditorPane p = (VizEditorPane) tabPane.getSelectedComponent();
        if (p.isVizml() != (e.getDocument() instanceof StyledXMLDocument)) return; //only do update when appropriate type

        // Deletion disables both buttons only once the pane is empty; a partial delete leaves them
        // as they are.
        boolean b = (p.getText() == null || p.getText().length() == 0);
        if (b) {
            setButtonState(false);
        }
    }

    public void changedUpdate(DocumentEvent e) {}

    public void modelChanged(NviznModelEvent e) {
        if (tabPane != null && e.getType() == NviznModelEvent.SPECIFICATION_CHANGED) {
            if (graphboard.getModel().getGpl() != null)
                tabPane.setSelectedIndex(1);
            else
                tabPane.setSelectedIndex(0);
        }
    }

    private static final class PrettifyAction extends SpecificationAction {
        
        private boolean containsExpressions;
        
        PrettifyAction(){
            super (ACTS_ON_WHOLE);
        }
    
        /**
         * Checks referential integrity, records whether any expression variables exist, then
         * renames identifiers from the root down and returns the same, modified specification.
         */
        public Specification modifyWhole (VisualizationSpecification visSpec) throws VisualizationException  {
            visSpec.checkReferentialIntegrity();
            Specification[] rvSpecs;
            rvSpecs = visSpec.findDescendantsOfType(ExpressionVariableSpecification.class);
            containsExpressions = rvSpecs.length > 0;
            prettifyIdentifiers(visSpec, visSpec);
            return visSpec;
        }
        
        /**
         * Renames spec and then, depth first, its descendants, and afterwards removes spec from
         * its parent if it is a domain or style cycle that nothing referenced. When the
         * visualization has expressions, variable specs are left untouched together with their
         * subtrees.
         */
        private void prettifyIdentifiers(AbstractSpecification spec, VisualizationSpecification visSpec) {
            //don't prettify variable ids if the viz also contains expressions.
            if (spec instanceof VariableSpecification && containsExpressions){
                return;
            }

            // References are looked up under the old id before renaming, and the same list later
            // decides whether the spec is removed.
            Specification[] referencedBy = visSpec.getReferencesTo(spec.getId());
            String newId = ActionHelper.getGoodIDName(visSpec, spec, referencedBy);
            SpecificationConverter.setId(spec, newId);        
            Specification[] children = spec.getChildren();
            for(Specification childSpec: children) {
                prettifyIdentifiers((AbstractSpecification)childSpec, visSpec);
            }
            if (referencedBy.length == 0 && (spec instanceof DomainSpecification || spec instanceof StyleCycleSpecification)) {
                Specification parent = spec.getParent();
                parent.remove(spec);
            }
        }
    }
}
