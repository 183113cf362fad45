/*
 * A scroll pane that shows either a help text or a grid of template toggle buttons, each in one
 * ButtonGroup. Model events decide when the grid is rebuilt, and isInitial decides whether an
 * empty result keeps the help text or shows a "no suitable template" label. Buttons are placed in
 * columns of 128 pixels each, and the grid is re-flowed whenever the panel is resized. Selection
 * is kept in step with the model in both directions, and events this panel caused are ignored.
 */
package com.qualara.vis.graphboard.template;

import com.qualara.vis.graphboard.GraphboardInternationalization;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;

/**
 * Panel containing a toggle button for each buildable template of the model.
 * Selecting a button makes its template the model's selected template.
 */
class IconChooserPanel extends JPanel implements TemplateModelListener, TemplateSelection {

    private TemplateModel model;
    private ButtonGroup group;
    private JScrollPane pane;
    /**
     * While true, a rebuild that finds templates but no buildable ones keeps the help text instead
     * of the no-template label. Every rebuild sets it back to false.
     */
    private boolean isInitial = true;

    static int WIDTH = 420;

    public IconChooserPanel(TemplateModel model) {

        this.model = model;
        this.group = new ButtonGroup();
        // The listener is registered before the first rebuild, so later model events reach the
        // panel.
        model.addTemplateModelListener(this);
        buildFrame();
        rebuild();
        
        setMinimumSize(new Dimension(160, 140));
        setPreferredSize(new Dimension(430, 405));
        
        // re-flow the buttons to the new width
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent event) {
                // buttons is null before any rebuild finds templates, and when the model has none.
                // In that case a resize leaves the view as it is.
                if (buttons != null && !buttons.isEmpty()) {
                    layoutButtons(buttons);
                    updateView();
                }
            }
        });
    }

    private void populateGroup() {
        // Adds every template's button to the group, including templates that are not buildable.
        for (BuildableTemplate template : model.getTemplates())
            group.add(template.getButton(this, model));
    }

    public void templateModelChanged(TemplateModelEvent tme) {
        
        // The checks run in this order, so one event can both reset isInitial and have a later
        // flag change it again.
        if (tme.isModelReset()) {
            isInitial = true;
            rebuild();
        }
        if (tme.isTemplatePopulated()) {
            isInitial = false;
        }

        if (tme.isSetOfTemplatesChanged()) {
            isInitial = true;
            availableTemplateSetChanged();
        }
        if (tme.isSelectableTemplatesChanged())  {
            rebuild();
        }
        
        // Events that carry this panel as their source come from setSelectedTemplate and are
        // skipped.
        if (tme.isSelectedTemplateChanged() && tme.getSource() != this) {
            selectedTemplateChanged();
        }
    }

    private void availableTemplateSetChanged() {
        List<AbstractButton> allButtons = new ArrayList<AbstractButton>();
        
        // The buttons are collected first, so the group is not changed while it is being
        // enumerated.
        for (Enumeration<AbstractButton> e = group.getElements(); e.hasMoreElements();
            allButtons.add(e.nextElement()));
        
        for (AbstractButton button : allButtons) {
            group.remove(button);
        }
        populateGroup();
        rebuild();
    }
    
    private void buildFrame() {
        setLayout(new BorderLayout());
    }
    
    private List<AbstractButton> buttons;

    private void rebuild() {

        if (pane != null) {
            remove(pane);
        }

        buttons = null;

        // Each rebuild starts a new pane showing the help text. layoutButtons may then reuse that
        // panel as the button grid.
        pane = new JScrollPane(makeInitTipsPanel(),
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        // A unit increment of 10 pixels gives smoother scrolling than the default.
        pane.getVerticalScrollBar().setUnitIncrement(10);

        List<BuildableTemplate> selectableTemplates = this.model.getTemplates();

        if (selectableTemplates != null && !selectableTemplates.isEmpty()) {

            buttons = new ArrayList<AbstractButton>();

            for (BuildableTemplate dialogTemplate : selectableTemplates) {

                // Only buildable templates get a place in the grid.
                if (dialogTemplate.isBuildable()) {
                    JToggleButton button = (JToggleButton) dialogTemplate
                            .getButton(this, this.model);

                    buttons.add(button);
                    group.add(button);
                }
            }

            // With templates but none buildable, an initial rebuild keeps the help text; a later
            // one shows the no-template label. With no templates at all, this step is never
            // reached.
            if (!isInitial || (buttons != null && !buttons.isEmpty())) {
                layoutButtons(buttons);
            }
            
        }

        add(pane);
        updateView();
        // Every rebuild clears isInitial, so a reset shows the help text only once.
        isInitial = false;
    }
    
    private static JComponent makeInitTipsPanel() {
        GridBagLayout layout = new GridBagLayout();
        
        JPanel pane = new JPanel(layout);
        
        JTextPane init = new JTextPane();
        init.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        init.setText(GraphboardInternationalization.UiBundle.getString("templateBuilderInitDirection"));
        init.setFont(init.getFont().deriveFont(16f));
        init.setOpaque(false);
        init.setEditable(false);

        layout.setConstraints(init, new GridBagConstraints(0, 0, 1, 1,
                0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, 
                new Insets(0, 0, 0, 0), 0, 0));

        pane.add(init);
        
        pane.setOpaque(true);
        
        return pane;
    }

    private void layoutButtons(List<AbstractButton> buttons) {

        // Reuses the help panel already in the viewport, including its GridBagLayout, by clearing
        // it and filling it with buttons.
        JPanel pane = (JPanel) this.pane.getViewport().getView();

        pane.removeAll();

        // determine max number that fits across,
        // each button taken to be 128 wide
        if (buttons.size() > 0) {
            GridBagConstraints buttonConstraints = new GridBagConstraints(
                    GridBagConstraints.RELATIVE, 1, 1, 1, 1, 1,
                    GridBagConstraints.NORTH, GridBagConstraints.NONE,
                    new Insets(2, 2, 2, 2), 2, 2);

            // For example, a width of 415 gives (415 - 15) / 128 = 3 columns. A width below 143,
            // including 0 before the panel is shown, gives 1.
            int maxNumberAcross = Math
                    .max(1, (getSize().width - 15) / 128);

            // j counts only non-null buttons, so a null button leaves no gap. The fifth placed
            // button (j = 4) with 3 columns goes to gridx 1, gridy 1.
            for (int j = 0, i = 0; i < buttons.size(); i++) {
                AbstractButton button = buttons.get(i);
                if (button == null) {
                    continue;
                }
                buttonConstraints.gridx = j % maxNumberAcross;
                buttonConstraints.gridy = j / maxNumberAcross;
                pane.add(button, buttonConstraints);
                j++;
            }
        } else {
            GridBagConstraints buttonConstraints = new GridBagConstraints(
                    GridBagConstraints.RELATIVE, 1, 1, 1, 1, 1,
                    GridBagConstraints.NORTH, GridBagConstraints.VERTICAL,
                    new Insets(2, 2, 2, 2), 2, 2);
            // Used only when layoutButtons gets an empty list.
            pane.add(new JLabel(
                    TemplateInternationalization.UiBundle.getString("noSuitableTemplate")), 
                    buttonConstraints);
        }

    }

    public void setSelectedTemplate(BuildableTemplate template) {
        // Passes this panel as the source, so the model event that follows is ignored by
        // templateModelChanged.
        this.model.setSelectedTemplate(template, this);
        updateView();
    }

    private void selectedTemplateChanged() {
        BuildableTemplate selectedTemplate = model.getSelectedTemplate();
        if (selectedTemplate != null) {
            ((AbstractButton)selectedTemplate.getButton(
                                                this, model)).setSelected(true);
        }
        updateView();
    }

    private void updateView() {
        // Forces a new layout and repaint after buttons or panes are swapped.
        invalidate();
        revalidate();
        repaint();
    }
}
