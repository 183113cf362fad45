/*
 * Shows each local template as a toggle button in a wrapped grid inside a vertical scroll pane,
 * and tracks which buttons are selected for the resource manager's import, export, rename and
 * delete actions. Buttons are rebuilt from the resource manager on each refresh. The grid is laid
 * out again on every resize, based on how many 128-pixel tiles fit across. selectedButtons is
 * filled by clicks and by Ctrl+A, and getSelectedItems reports only the buttons still toggled on.
 * A plain click makes a single selection, and a Ctrl-click adds or removes one button.
 */
package com.qualara.vis.graphboard.vizResourceManager;

import com.qualara.pes.help.Helper;
import com.qualara.vis.template.Template;
import com.qualara.vis.template.VisualizationTemplateException;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

public class LocalVizTemplatePane extends JScrollPane implements LocalVizImportExportPane {
    private static final String HELP_ID = "graphboard_viztemplatemanager";

    public LocalVizTemplatePane(LocalVizResourceManager vizResourceManager, LocalVizImportExportManager vizImportExportManager, Helper helper) throws VisualizationTemplateException {
        // The scroll pane wraps the GridBagLayout panel that refreshPane fills. Horizontal
        // scrolling is off because refreshPane wraps the tiles to the available width.
        super(new JPanel(new GridBagLayout()), VERTICAL_SCROLLBAR_AS_NEEDED, HORIZONTAL_SCROLLBAR_NEVER);
        this.vizResourceManager = vizResourceManager;
        this.vizImportExportManager = vizImportExportManager;
        this.helper = helper;
        this.buttons = new ArrayList<VizTemplateButton>();
        this.selectedButtons = new ArrayList<VizTemplateButton>();

        // The column count depends on the width, so each resize rebuilds the grid.
        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                refreshPane();
            }
        });
         // Ctrl+A fires whenever the window containing this pane has focus, not only when this
         // pane itself has it.
         InputMap inputMap = getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
         inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK), "selectAll");


        // Selects every current button, in order. It does not call handleSelection, so the
        // resource manager's listeners are not notified.
        getActionMap().put("selectAll", new AbstractAction(){
            public void actionPerformed(ActionEvent e)
            {
                selectedButtons.clear();
                for(VizTemplateButton button: buttons){
                    button.setSelected(true);
                    selectedButtons.add(button);
                }
            }
        });
        refreshAndClearSelections();
    }

    /**
     * Only buttons that are still toggled on are reported, in the order they were added to
     * selectedButtons.
     */
    public List getSelectedItems() {
        List<Template> templates = new ArrayList<Template>();
        for (VizTemplateButton button : selectedButtons){
           if (button.isSelected())
              templates.add(button.getTemplate());
        }
        return templates;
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
        refreshAndSelectChanged();
    }

    /**
     * newName is unused. The selection comes from comparing the old and new buttons in
     * refreshAndSelectChanged.
     */
    public void renameRefresh(String newName) throws VisualizationTemplateException {
        refreshAndSelectChanged();
    }

    public void deleteRefresh() throws VisualizationTemplateException {
        refreshAndClearSelections();
    }

    /**
     * Selects each new button that matches no old one under VizTemplateButton.equals, which
     * compares template names. For example, old {A, B} and new {A, B, C} selects only C. buttons
     * must still hold the old list while contains runs, so it is replaced only afterwards.
     */
    private void refreshAndSelectChanged() throws VisualizationTemplateException{
        selectedButtons.clear();
        List<VizTemplateButton> newButtons = getCurrentTemplateButtons();
        for (VizTemplateButton button : newButtons) {
            if (buttons.contains(button)){
                button.setSelected(false);
            }
            else{
                button.setSelected(true);
                selectedButtons.add(button);
            }
        }
        buttons = newButtons;
        refreshPane();
    }

    private void refreshAndClearSelections() throws VisualizationTemplateException{
        selectedButtons.clear();
        buttons = getCurrentTemplateButtons();
        refreshPane();
    }

    /**
     * Each template gets a fresh button whose click handler works on the shared selectedButtons.
     * By the time the handler runs, the toggle button has already flipped its own selected state.
     */
    private List<VizTemplateButton> getCurrentTemplateButtons() throws VisualizationTemplateException {
        List<VizTemplateButton> result = new ArrayList<VizTemplateButton>();
        List<Template> templates = vizResourceManager.getVizTemplates();
        for (Template template : templates) {
            VizTemplateButton button = new VizTemplateButton(template);
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    VizTemplateButton selectedButton = (VizTemplateButton) e.getSource();
                    if (selectedButton.isSelected())
                    {
                        // A click counts as a Ctrl-click only when the modifiers equal exactly
                        // CTRL_MASK + BUTTON1_MASK. Any other combination, such as Ctrl with
                        // Shift, takes the plain-click branch.
                        if (e.getModifiers() == InputEvent.CTRL_MASK + InputEvent.BUTTON1_MASK){
                            selectedButtons.add(selectedButton);
                        }else{
                            // A plain click on a button that was off turns every previously
                            // selected button off and keeps only this one.
                            for (Iterator iterator = selectedButtons.iterator(); iterator.hasNext();) {
                                VizTemplateButton openedButton = (VizTemplateButton)iterator.next();
                                openedButton.setSelected(false);
                            }
                            selectedButtons.clear();
                            selectedButtons.add(selectedButton);
                        }
                    }else{
                        // The button has just been toggled off. A Ctrl-click drops it from the
                        // selection. A plain click switches the others off and turns this button
                        // back on as the only selection, so a plain click never leaves the
                        // selection empty.
                        if (e.getModifiers() == InputEvent.CTRL_MASK + InputEvent.BUTTON1_MASK)
                            selectedButtons.remove(selectedButton);
                        else{
                            for (Iterator iterator = selectedButtons.iterator(); iterator.hasNext();) {
                                VizTemplateButton openedButton = (VizTemplateButton)iterator.next();
                                openedButton.setSelected(false);
                            }
                            selectedButton.setSelected(true);
                            selectedButtons.clear();
                            selectedButtons.add(selectedButton);
                        }
                    }
                    // Any click, in any branch, makes this the resource manager's current pane.
                    handleSelection();
                }
            });
            result.add(button);
        }
        return result;
    }

    /**
     * Tiles per row are (width − 15) / 128, with a minimum of 1. For example, a width of 543 gives
     * 528 / 128 = 4 columns, so the ninth button (index 8) lands at gridx 0, gridy 2. Before the
     * pane has a size its width is 0, and (0 − 15) / 128 truncates to 0, so it gets one column.
     */
    private void refreshPane() {
        int w = 128;

        GridBagConstraints c = new GridBagConstraints(
                GridBagConstraints.RELATIVE,
                1,
                1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE,
                new Insets(2, 2, 2, 2),
                2, 2);

        // Reuses the panel passed to the JScrollPane constructor. It is emptied first so the
        // buttons are added again in their current order.
        JPanel pane = (JPanel) getViewport().getView();
        pane.removeAll();
        int tilesWide = Math.max(1, ((this.getSize().width) - 15) / w);
        int index = 0;
        for (VizTemplateButton button : buttons) {
            c.gridx = index % tilesWide;
            c.gridy = index / tilesWide;
            pane.add(button, c);
            ++index;
        }
        invalidate();
        revalidate();
        repaint();
    }

    private void handleSelection() {
        vizResourceManager.setSelectedVizPane(this);
    }

    private Helper helper;
    /**
     * Replaced as a whole on each refresh, and used as the baseline for spotting new templates.
     */
    private List<VizTemplateButton> buttons;
    /**
     * Final, so the per-button click handlers and the Ctrl+A action all share one list. It is
     * cleared, never replaced.
     */
    private final List<VizTemplateButton> selectedButtons;
    private LocalVizResourceManager vizResourceManager;
    private LocalVizImportExportManager vizImportExportManager;
}
