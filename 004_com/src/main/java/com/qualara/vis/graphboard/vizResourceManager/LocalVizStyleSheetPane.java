/*
 * Shows the user's style sheets in a multi-select list above a scrolling preview, which renders
 * the demo specifications in the highlighted style. Every refresh rebuilds both panels from
 * scratch, asking the resource manager for the current style sheets and demo specs, and then
 * registers this pane as the current pane. After an import or rename, style sheets that were not
 * in the previous list are preselected. After a delete, the selection is cleared. A left click or
 * an up/down arrow key in the list re-applies the preview.
 */
package com.qualara.vis.graphboard.vizResourceManager;

import com.qualara.pes.help.Helper;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.styleSheet.BadStyleSheetFileException;
import com.qualara.vis.graphboard.styleSheet.StyleSheet;
import com.qualara.vis.graphboard.styleSheet.component.StyleSheetListPanel;
import com.qualara.vis.graphboard.styleSheet.component.StyleSheetPreviewPanel;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.template.VisualizationTemplateException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class LocalVizStyleSheetPane extends JPanel implements LocalVizImportExportPane {

    /**
     * The same help ID as the template pane.
     */
    private static final String HELP_ID = "graphboard_viztemplatemanager";

    /**
     * The first refresh runs inside the constructor, so the resource manager's style sheet loader
     * must already exist. selected is still null at this point, and refreshAndClearSelections
     * allows for that.
     */
    public LocalVizStyleSheetPane(LocalVizResourceManager vizResourceManager, LocalVizImportExportManager vizImportExportManager , Helper helper) {
        this.vizResourceManager = vizResourceManager;
        this.vizImportExportManager = vizImportExportManager;
        this.helper = helper;
        setLayout(new BorderLayout());
        refreshAndClearSelections();
    }

    /**
     * Always returns a new mutable list. It is empty when the list panel reports null or no
     * selection.
     */
    public List getSelectedItems() {
        List<StyleSheet> styleSheets = new ArrayList<StyleSheet>();
        StyleSheet[] styles = listPanel.getMultiSelected();
        if (styles != null && styles.length > 0)
            Collections.addAll(styleSheets, styles);
        return styleSheets;
    }

    public String getHelpID() {
        return HELP_ID;
    }

    public LocalVizImportExportManager getImportExportManager() {
        return vizImportExportManager;
    }

    public boolean canExportMapKey() {
         return false;
    }

    public void setImportExportManager(LocalVizImportExportManager vizImportExportManager) {
        this.vizImportExportManager = vizImportExportManager;
    }

    public void importRefresh() throws VisualizationTemplateException {
        // Newly imported sheets become the selection, and the preview then shows the list's
        // selected style.
        refreshAndSelectChanged();
        preview();
    }

    /**
     * newName is unused. The selection comes from comparing the old and new lists in
     * refreshAndSelectChanged.
     */
    public void renameRefresh(String newName) throws VisualizationTemplateException {
        refreshAndSelectChanged();
    }

    public void deleteRefresh() throws VisualizationTemplateException {
        refreshAndClearSelections();
        preview();
    }

    /**
     * Selects every sheet in the new list that StyleSheetListPanel.isStyleIn does not find in the
     * previous list. For example, old {A, B} and new {A, B, C} selects only C. The comparison must
     * run before vizStyleSheets is overwritten, because the old list is the baseline.
     */
    private void refreshAndSelectChanged() {
        Collection<StyleSheet> newStyleSheets = vizResourceManager.getVizStyleSheets();
        selected = new ArrayList<StyleSheet>();
        if(null != newStyleSheets && newStyleSheets.size() != 0){
            for (StyleSheet styleSheet : newStyleSheets){
                if (!StyleSheetListPanel.isStyleIn(vizStyleSheets, styleSheet))
                    selected.add(styleSheet);
            }
        }
        vizStyleSheets = newStyleSheets;
        refreshPane();
    }

    /**
     * selected is null until refreshAndSelectChanged first runs, so clearing it is guarded.
     * Afterwards it is an empty list, which refreshPane still passes to setSelectedStyles.
     */
    private void refreshAndClearSelections() {
        vizStyleSheets = vizResourceManager.getVizStyleSheets();
        if (selected != null)
            selected.clear();
        refreshPane();
    }

    /**
     * Throws away and recreates the list and preview panels, so the listeners and the list
     * selection last only until the next refresh. A VisualizationException while building goes to
     * the resource manager's error handler. Because removeAll has already run, the pane may then
     * be left empty.
     */
    private void refreshPane() {
        removeAll();
        try {
            MouseAdapter mouseListener = new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    if (e.getButton() == MouseEvent.BUTTON1) {
                        preview(); // preview only on left clicks
                    }
                }
            };
            KeyAdapter keyAdapter = new KeyAdapter() {
                public void keyReleased(KeyEvent e) {
                    // Only the up and down arrows trigger a preview, and only when the key is
                    // released.
                    if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN) {
                        preview();
                    }
                }
            };

            List listeners = new ArrayList();
            listeners.add(mouseListener);
            listeners.add(keyAdapter);
            listPanel = new StyleSheetListPanel(vizStyleSheets, listeners);
             listPanel.setTableSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            // Demo specs are fetched again on every refresh and fed to a new preview panel.
            vizDemoSpecs = vizResourceManager.getVizDemoSpecs();
            previewPanel = StyleSheetPreviewPanel.makePanel(vizDemoSpecs, false);

            if (null != selected){
                // Restores the computed selection in the list, then shows the list's selected
                // style in the preview.
                listPanel.setSelectedStyles(selected);
                previewPanel.setSelectedStyle(listPanel.getSelected());
            }

            listPanel.setPreferredSize(new Dimension(800, 210));
            previewPanel.setPreferredSize(new Dimension(800, 270));

            add(listPanel, BorderLayout.CENTER);
            add(new JScrollPane(previewPanel), BorderLayout.SOUTH);
            // Every successful refresh, including the one in the constructor, makes this the
            // current pane and fires the resource manager's listeners.
            vizResourceManager.setSelectedVizPane(this);
            invalidate();
            revalidate();
            repaint();
        } catch ( VisualizationException e) {
            vizResourceManager.handleThrowable(e);
        }
    }

    /**
     * A bad style sheet file is reported through the resource manager instead of being thrown. On
     * success the pane registers itself as current, which notifies the listeners again.
     */
    private void preview() {
        try {
            previewPanel.applyStyle(listPanel.getSelected());
            vizResourceManager.setSelectedVizPane(this);
        } catch (BadStyleSheetFileException e) {
            vizResourceManager.handleThrowable(e);
        }
    }

    private Helper helper;
    private LocalVizResourceManager vizResourceManager;
    private LocalVizImportExportManager vizImportExportManager;
    private StyleSheetListPanel listPanel;
    private StyleSheetPreviewPanel previewPanel;
    /**
     * The last loaded list, kept as the baseline for spotting newly added style sheets.
     */
    private Collection<StyleSheet> vizStyleSheets;
    /**
     * Null until the first refreshAndSelectChanged. Afterwards it is a list of sheets for
     * refreshPane to select.
     */
    private List<StyleSheet> selected;
    private Collection<VisualizationSpecification> vizDemoSpecs;

}
