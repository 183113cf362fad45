package com.qualara.vis.graphboard.template;

import com.qualara.vis.graphboard.GraphboardInternationalization;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

/**
 * This panel presents a set of buttons, each representing a template group, and all buttons put into a scroll pane. The
 * panel gets updated, when model gets changed.
 */
class IconChooserPanel extends JPanel implements TemplateModelListener, TemplateSelection
{
    static int WIDTH = 420; // initial panel width, this value may change in runtime.

    private TemplateModel model;

    private JScrollPane pane;

    // This button group is used only for tracking the selection.
    private ButtonGroup group;

    /**
     * True until templates have been populated, and again after a reset or a change to the
     * template set.
     */
    private boolean isInitial = true;

    /**
     * Track the temporary list of icon buttons, that have been calculated buildable. This list will be used for layout.
     */
    private List<TemplateButton> buttons;

    private int maxRow;

    private int maxColumn;

    public IconChooserPanel(final TemplateModel model)
    {
        this.model = model;
        this.group = new ButtonGroup();

        model.addTemplateModelListener(this);
        buildFrame();
        rebuild();

        setMinimumSize(new Dimension(160, 140));
        setPreferredSize(new Dimension(430, 405));

        addComponentListener(new ComponentAdapter() {

            public void componentResized(ComponentEvent e)
            {
                // Relayout on resize, so the number of columns follows the new width.
                if (buttons != null && !buttons.isEmpty())
                {
                    layoutButtons(buttons);
                    updateView();
                }
            }

        });
    }

    /**
     * Populate the button group, the group is utilized for tracking selection.
     */
    private void populateGroup()
    {
        for (BuildableTemplate template : model.getTemplates())
        {
            group.add(template.getButton(this, model));
        }
    }

    /**
     * refresh the view when model reports changes.
     */
    public void templateModelChanged(TemplateModelEvent e)
    {
        if (e.isModelReset())
        {
            isInitial = true;
            rebuild();
        }

        if (e.isTemplatePopulated())
        {
            this.isInitial = false;
        }

        if (e.isSetOfTemplatesChanged())
        {
            this.isInitial = true;
            availableTemplateSetChanged();
        }

        if (e.isSelectableTemplatesChanged() || e.isVariableTypeChanged())
        {
            rebuild();
        }

        if (e.isSelectedTemplateChanged() && e.getSource() != this)
        {
            selectedTemplateChanged();
        }
    }

    private void availableTemplateSetChanged()
    {
        Enumeration<AbstractButton> en;
        List<AbstractButton> list = new ArrayList<AbstractButton>();

        // The elements are copied into a separate list first, so that removing them from the group
        // does not disturb the enumeration.
        for (en = group.getElements(); en.hasMoreElements();)
        {
            list.add(en.nextElement());
        }

        for (Iterator<AbstractButton> it = list.iterator(); it.hasNext();)
        {
            group.remove(it.next());
        }

        populateGroup();
        rebuild();
    }

    /**
     * Base layout attribute of the panel, no GUI elements added upon.
     */
    private void buildFrame()
    {
        setLayout(new BorderLayout());
    }

    /**
     * When model gets updated, rebuild the panel according to the updates.
     */
    private void rebuild()
    {
        // Every rebuild swaps in a new scroll pane that starts out showing the tips panel; the
        // layout step then replaces that content with buttons.
        if (pane != null)
        {
            this.remove(pane);
        }
        buttons = null;

        pane = new JScrollPane(makeInitTipsPanel(), ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        pane.getVerticalScrollBar().setUnitIncrement(10);
        pane.getVerticalScrollBar().setFocusable(false);
        final List<BuildableTemplate> tempList = model.getTemplates();
        if (tempList != null && !tempList.isEmpty())
        {
            buttons = new ArrayList<TemplateButton>();

            for (BuildableTemplate template : tempList)
            {
                if (template.isBuildable())
                {
                    final TemplateButton button = template.getButton(this, model);
                    buttons.add(button);
                    // Each button may be added to the group again on every rebuild.
                    group.add(button);
                }
            }

            if (!isInitial || buttons != null && !buttons.isEmpty())
            {
                layoutButtons(buttons);
            }
        }

        add(pane);
        updateView();
        isInitial = false;
    }

    private static JComponent makeInitTipsPanel()
    {
        GridBagLayout gbl = new GridBagLayout();
        JPanel panel = new JPanel(gbl);
        JTextArea area = new JTextArea();
        area.setLineWrap(true);
        area.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        area.setText(GraphboardInternationalization.getLocalizedMessage("templateBuilderInitDirection"));
        Font font = area.getFont().deriveFont(16.0f);
        area.setFont(font);
        area.setOpaque(false);

        area.setEditable(false);
        gbl.setConstraints(area, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(area);
        panel.setOpaque(true);
        return panel;
    }

    /**
     * layout the bunch of buttons.
     */
    private void layoutButtons(List<TemplateButton> bl)
    {
        JPanel panel = (JPanel)pane.getViewport().getView();
        panel.removeAll();
        maxRow = 0;
        maxColumn = 0;
        if (bl.size() > 0)
        {
            GridBagConstraints c = new GridBagConstraints(-1, 1, 1, 1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 2, 2);
            // Count the number of icon buttons that can be arranged in the current frame.
            // Every time, when a new button is required to be added into the panel, first
            // check how many buttons can be added on the same row. The reason why minus 15 is that,
            // there is a vertical scroller on the right hand side, which can not be ignored.
            // on the other hand, the graphical template button's width is 128.
            int centerNumber = Math.max(1, (this.getSize().width - 15) / (128));
            int index = 0;
            for (TemplateButton b : bl)
            {
                if (b == null)
                {
                    continue;
                }
                // Buttons fill the grid row by row: with 4 columns, index 5 goes to row 1, column
                // 1.
                c.gridx = index % centerNumber;
                c.gridy = index / centerNumber;
                maxRow = Math.max(maxRow, c.gridy);
                maxColumn = Math.max(maxColumn, c.gridx);
                b.setRowAndColumn(c.gridy, c.gridx);
                panel.add(b, c);
                index++;
            }
        }
        else
        {
            GridBagConstraints c = new GridBagConstraints(-1, 1, 1, 1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.VERTICAL, new Insets(2, 2, 2, 2), 2, 2);
            JLabel label = new JLabel(TemplateInternationalization.getLocalizedString("noSuitableTemplate"));
            panel.add(label, c);
        }
    }

    public void setSelectedTemplate(BuildableTemplate template)
    {
        model.setSelectedTemplate(template, this);
        updateView();
    }

    public void moveSelection(int gridy, int gridx, Direction direction)
    {
        if (direction == Direction.NEXT_COMPONENT || direction == Direction.PREVIOUS_COMPONENT)
        {
            moveFocusToOtherComponent(direction);
            return;
        }

        // Dimension is used as a (row, column) pair: width holds gridy and height holds gridx.
        Dimension desiredDimension = new Dimension(gridy, gridx);
        switch (direction)
        {
            case LEFT:
                desiredDimension = calculateDesiredDimensionShiftLeft(gridy, gridx);
                break;
            case RIGHT:
                desiredDimension = calculateDesiredDimensionShiftRight(gridy, gridx);
                break;
            case UP:
                desiredDimension = calculateDesiredDimensionShiftUp(gridy, gridx);
                break;
            case DOWN:
                desiredDimension = calculateDesiredDimensionShiftDown(gridy, gridx);
                break;
            // These cases are never reached, because the method returns early above; (-1, -1)
            // would match no button.
            case NEXT_COMPONENT:
            case PREVIOUS_COMPONENT:
                desiredDimension = new Dimension(-1, -1);
                break;
        }

        TemplateButton button = findButton(desiredDimension.width, desiredDimension.height);
        if (button != null)
        {
            button.requestFocus();
        }
    }

    private void moveFocusToOtherComponent(Direction direction)
    {
        if (direction == Direction.NEXT_COMPONENT)
        {
            // Moves focus past the last button or before the first, relative to the focus cycle
            // root.
            getFocusCycleRootAncestor().getFocusTraversalPolicy().getComponentAfter(getFocusCycleRootAncestor(),
                    buttons.get(buttons.size() - 1)).requestFocus();
        }
        else
        {
            getFocusCycleRootAncestor().getFocusTraversalPolicy().getComponentBefore(getFocusCycleRootAncestor(),
                    buttons.get(0)).requestFocus();
        }
    }

    private Dimension calculateDesiredDimensionShiftDown(int gridy, int gridx)
    {
        Dimension desiredDimension;
        // When the last row has no button in this column, wrapping happens one row earlier: moving
        // down from the last full row goes back to row 0.
        if (gridy < (isLastRowContainColumn(gridx) ? maxRow : (maxRow-1)))
        {
            desiredDimension = new Dimension(gridy + 1, gridx);
        }
        else
        {
            desiredDimension = new Dimension(0, gridx);
        }
        return desiredDimension;
    }

    private Dimension calculateDesiredDimensionShiftUp(int gridy, int gridx)
    {
        Dimension desiredDimension;
        if (gridy == 0)
        {
            desiredDimension = isLastRowContainColumn(gridx) ? new Dimension(maxRow, gridx) : new Dimension(maxRow-1, gridx);
        }
        else
        {
            desiredDimension = new Dimension(gridy - 1, gridx);
        }
        return desiredDimension;
    }

    /**
     * Check whether the last row of buttons has a button in the given column.
     * 
     * @param gridx the column
     * @return true if the last row reaches the column
     */
    private boolean isLastRowContainColumn(int gridx)
    {
        // Example: 10 buttons in 4 columns leave 2 in the last row, so only columns 0 and 1 reach
        // it; a remainder of 0 means the last row is full.
        int columnCount = buttons.size() % (maxColumn + 1);
        return columnCount == 0 || gridx < columnCount;
    }

    private Dimension calculateDesiredDimensionShiftRight(int gridy, int gridx)
    {
        Dimension desiredDimension;
        if (gridx == maxColumn)
        {
            desiredDimension = new Dimension(gridy, 0);
        }
        else
        {
            if (gridy == maxRow)
            {
                // On a partly filled last row, moving right from its last button wraps to column
                // 0.
                desiredDimension = gridx == (buttons.size() % (maxColumn + 1)) - 1 ? new Dimension(gridy, 0)
                                : new Dimension(gridy, gridx + 1);
            }
            else
            {
                desiredDimension = new Dimension(gridy, gridx + 1);
            }
        }
        return desiredDimension;
    }

    private Dimension calculateDesiredDimensionShiftLeft(int gridy, int gridx)
    {
        Dimension desiredDimension;
        if (gridx == 0)
        {
            int lastRowColumnCount = buttons.size() % (maxColumn+1);
            // Moving left from column 0 wraps to the last column, or to the last filled column
            // when on a partly filled last row.
            desiredDimension = lastRowColumnCount == 0 || gridy < maxRow ? new Dimension(gridy, maxColumn)
                            : new Dimension(gridy, lastRowColumnCount - 1);
        }
        else
        {
            desiredDimension = new Dimension(gridy, gridx - 1);
        }
        return desiredDimension;
    }

    /**
     * Find the button placed at the given row and column.
     * 
     * @param gridy the row
     * @param gridx the column
     * @return the button, or null if there is none
     */
    private TemplateButton findButton(int gridy, int gridx)
    {
        TemplateButton aimButton = null;
        for (TemplateButton button : buttons)
        {
            // Returns null when no button sits at that cell, and the focus then stays where it is.
            if (button.isRowAndColumn(gridy, gridx))
            {
                aimButton = button;
                break;
            }
        }
        return aimButton;
    }

    private void selectedTemplateChanged()
    {
        final BuildableTemplate template = model.getSelectedTemplate();
        if (template == null)
        {
            // Do nothing.
        }
        else
        {
            TemplateButton button = template.getButton(this, model);
            // Selecting the button in the group also deselects the previously selected one.
            button.setSelected(true);
        }
        updateView();
    }

    private void updateView()
    {
        invalidate();
        revalidate();
        repaint();
    }
}
