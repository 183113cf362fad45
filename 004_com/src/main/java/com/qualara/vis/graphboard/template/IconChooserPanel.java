/*
 * Shows one button per buildable template in a scrollable grid whose column count follows the
 * panel width, and lets arrow keys move focus around that grid. Template model events drive it: a
 * reset, a change to the selectable templates or a variable type change rebuilds the buttons. A
 * new template set refills the button group first. A selected-template change from elsewhere marks
 * that template's button selected. setSelectedTemplate passes this panel as the source, so the
 * echo is ignored. layoutButtons records each button's row and column and the grid's largest row
 * and column, which the arrow-key helpers use to wrap around.
 */
package com.qualara.vis.graphboard.template;

import com.qualara.vis.graphboard.GraphboardInternationalization;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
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
import javax.swing.JTextPane;

/**
 * A panel containing a vertical array of buttons representing available templates. The icon, description, 
 * etc. are provided by the template itself, via the BuildableTemplate.getButton() method.
 */
@SuppressWarnings("serial")
class IconChooserPanel extends JPanel implements TemplateModelListener, TemplateSelection {

    private TemplateModel model;
    private JScrollPane pane;
    private ButtonGroup group;
    /**
     * True until the first rebuild finishes, and again after a reset or a template set change;
     * rebuild and a populated-template event clear it.
     */
    private boolean isInitial = true;
    static int WIDTH = 420;
    /**
     * Buttons of the buildable templates in layout order; null before the first build and whenever
     * the model has no templates.
     */
    private List<TemplateButton> buttons;
    /**
     * Largest zero-based row and column used by the last layout; for example, seven buttons in
     * three columns give maxRow 2 and maxColumn 2.
     */
    private int maxRow;
    private int maxColumn;


    public IconChooserPanel(TemplateModel templateModel) {

        this.model = templateModel;
        this.group = new ButtonGroup();
        templateModel.addTemplateModelListener((TemplateModelListener) this);
        buildFrame();
        rebuild();
        setMinimumSize(new Dimension(160,140));
        setPreferredSize(new Dimension(430,405));
        
        // Each resize lays the existing buttons out again, so the column count matches the new
        // width. Nothing happens before any buttons exist.
        addComponentListener(new ComponentAdapter(){
            @Override
            public void componentResized(ComponentEvent e) {
                if(buttons == null || buttons.isEmpty()){
                    return;
                }
                layoutButtons(buttons);
                updateView();
            }
            
        });
        
    }

    /**
     * Adds every template's button to the group, buildable or not, without laying anything out.
     */
    private void populateGroup(){
        List<BuildableTemplate> availableTemplates = model.getTemplates();
        Iterator<BuildableTemplate> iter = availableTemplates.iterator();
        while (iter.hasNext()) {
            BuildableTemplate template = iter.next();
            group.add(template.getButton(this,this.model));
        }
    }
    /**
     * The flags are checked one after another, so an event carrying several flags may rebuild more
     * than once. For example, a reset that also changes the selectable templates rebuilds twice.
     */
    public void templateModelChanged(TemplateModelEvent event) {

        if (event.isModelReset()) {
            isInitial = true;
            rebuild();
        }
        if (event.isTemplatePopulated()) {
            isInitial = false;
        }
        if(event.isSetOfTemplatesChanged()){
            isInitial = true;
            availableTemplateSetChanged();
        }
        if (event.isSelectableTemplatesChanged()||event.isVariableTypeChanged()) {
            rebuild();
        }
        if (event.isSelectedTemplateChanged() && event.getSource()!=this) {
            selectedTemplateChanged();
        }
    }

    /**
     * Buttons are collected first and removed afterwards, so the group is not changed while its
     * enumeration is being walked.
     */
    private void availableTemplateSetChanged(){
        // empty the existing group rather than replacing it, then refill it
        List<AbstractButton> availableButtons = new ArrayList<AbstractButton>();
        for(Enumeration<AbstractButton> enumeration = group.getElements();enumeration.hasMoreElements();){
            AbstractButton currentButton = enumeration.nextElement();
            availableButtons.add(currentButton);
        }
        for(AbstractButton currentButton:availableButtons){
            group.remove(currentButton);
        }
        populateGroup();
        rebuild();
    }

    private void buildFrame() {
        setLayout(new BorderLayout());
    }

    /**
     * Replaces the scroll pane with a new one whose view is the tips panel. If the model has
     * templates, it adds a button to the group for each buildable template and lays them into that
     * same panel in place of the tips.
     */
    private void rebuild() {
        if(pane != null) {
            remove(pane);
        }
        if(buttons!=null) {
            buttons = null;
        }
        pane = new JScrollPane(makeInitTipsPanel(), JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        pane.getVerticalScrollBar().setUnitIncrement(10);
        pane.getVerticalScrollBar().setFocusable(false);
        List<BuildableTemplate> availableTemplates = model.getTemplates();
        if (availableTemplates != null && !availableTemplates.isEmpty()) {
            buttons = new ArrayList<TemplateButton>();
            for (BuildableTemplate buildableTemplate : availableTemplates) {
                if (buildableTemplate.isBuildable()) {
                    TemplateButton button = buildableTemplate.getButton(this,this.model);
                    buttons.add(button);
                    group.add(button);
                }
            }
            // With templates present but none buildable, the first build keeps the tips text,
            // while later builds show the no-suitable-template label instead.
            if(!isInitial ||buttons != null && !buttons.isEmpty()){
                layoutButtons(buttons);
            }
        }

        add(pane);
        updateView();
        // Cleared after every rebuild, so only the first build after construction, a reset or a
        // template set change can keep the tips.
        isInitial = false;
    }

    /**
     * The returned panel also serves as the container that layoutButtons empties and refills,
     * since it is the scroll pane's view.
     */
    private static JComponent makeInitTipsPanel() {
        GridBagLayout svgGBag = new GridBagLayout();
        JPanel panel = new JPanel(svgGBag);
        JTextPane tips = new JTextPane();
        tips.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        tips.setText(GraphboardInternationalization.getLocalizedMessage("templateBuilderInitDirection"));
        tips.setFont(tips.getFont().deriveFont(16f));
        tips.setOpaque(false);
        tips.setEditable(false);
        svgGBag.setConstraints(tips, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(tips);
        panel.setOpaque(true);
        return panel;
    }

    private void layoutButtons(List<TemplateButton> buttons) {
        JPanel buttonsPanel = (JPanel)pane.getViewport().getView();
        buttonsPanel.removeAll();
        maxRow = 0;
        maxColumn = 0;
        if(buttons.size()>0){
            GridBagConstraints gc = new GridBagConstraints(-1, 1, 1, 1, 1, 1, GridBagConstraints.NORTH,
                    GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 2, 2);
            // Each column gets 128 pixels after 15 are subtracted, with at least one column. For
            // example, a width of 430 gives (430 - 15) / 128 = 3 columns.
            int column=Math.max(1,(this.getSize().width-15)/(128));
            int index=0;
            for (TemplateButton button : buttons) {
               // Null entries are skipped without using up an index, so the following buttons
               // close the gap.
               if(button==null){
                   continue;
               }
                // Buttons fill rows left to right; for example, index 4 with three columns lands
                // at row 1, column 1.
                int buttonRow=index/column;
                int buttonColumn=index%column;
    
                gc.gridx= buttonColumn ;
                gc.gridy = buttonRow;
                maxRow = Math.max(maxRow, gc.gridy);
                maxColumn = Math.max(maxColumn, gc.gridx);
                // The button keeps its own position, so findButton can locate it by coordinates
                // during keyboard moves.
                button.setRowAndColumn(gc.gridy,gc.gridx);
                buttonsPanel.add(button, gc);
                index++;
            }
        } else {
            GridBagConstraints gc = new GridBagConstraints(-1, 1, 1, 1, 1, 1, GridBagConstraints.NORTH,
                    GridBagConstraints.VERTICAL, new Insets(2, 2, 2, 2), 2, 2);
            buttonsPanel.add(new JLabel(TemplateInternationalization.getLocalizedString("noSuitableTemplate")), gc);
        }
    }

    public void setSelectedTemplate(BuildableTemplate selectedTemplate){
        model.setSelectedTemplate(selectedTemplate,this);
        updateView();
    }

    /**
     * Ctrl+Tab and Ctrl+Shift+Tab leave the grid. Arrow keys compute a target position and focus
     * the button there. The Dimension carries the row in width and the column in height.
     */
    @Override
    public void moveSelection(int componentRow, int componentColumn, Direction direction) {

        // examine Xor Ctrl+Tab and Ctrl+Shift+Tab focus transfers
        if( direction == Direction.NEXT_COMPONENT ||
            direction == Direction.PREVIOUS_COMPONENT ){
            moveFocusToOtherComponent(direction);
        } else {

            Dimension coords = new Dimension(componentRow, componentColumn);
            switch (direction) {
            case LEFT:
                coords = calculateDesiredDimensionShiftLeft(componentRow, componentColumn);
                break;
            case RIGHT:
                coords = calculateDesiredDimensionShiftRight(componentRow, componentColumn);
                break;
            case UP:
                coords = calculateDesiredDimensionShiftUp(componentRow, componentColumn);
                break;
            case DOWN:
                coords = calculateDesiredDimensionShiftDown(componentRow, componentColumn);
                break;
            case PREVIOUS_COMPONENT:
            case NEXT_COMPONENT:  // this case cannot happen as cases Ctrl+Tab or Ctrl+Shift+Tab were already handeled before.
                coords = new Dimension(-1,-1);
                break;
            }
            
            // When no button sits at the target, focus stays where it is.
            TemplateButton destButton = findButton(coords.width,coords.height);
            if(destButton!=null){
                destButton.requestFocus();
            }
        }
    }

    
    /**
     * The Template Buttons are constructed in the buildable template subclass so we can't use their instances for creating the loop to tab. 
     * 
     * @param direction Direction Ctrl+Tab or Ctrl+Shift+Tab
     */
    private void moveFocusToOtherComponent( Direction direction ) {
        
        // Focus moves on from the last button or back from the first, so the whole grid is a
        // single stop in the focus cycle.
        if (direction == Direction.NEXT_COMPONENT) {
            Component nextComponent = 
                getFocusCycleRootAncestor().getFocusTraversalPolicy().getComponentAfter(getFocusCycleRootAncestor(), buttons.get(buttons.size() - 1));
            nextComponent.requestFocus();
        }
        else { // it is a Ctrl+Shift+Tab
            Component prevComponent = 
                getFocusCycleRootAncestor().getFocusTraversalPolicy().getComponentBefore(getFocusCycleRootAncestor(), buttons.get(0));
            prevComponent.requestFocus();
        }
    }

    /**
     * If the last row does not reach this column, the column ends at maxRow - 1. For example, with
     * seven buttons in three columns, moving down from row 1, column 2 wraps to row 0, because the
     * last row holds only column 0.
     */
    private Dimension calculateDesiredDimensionShiftDown(int componentRow, int componentColumn) {
        Dimension coords;
        //if this is not the last component's row, go down, otherwise, move to first component.
        int pendingMaxRow = isLastRowContainColumn(componentColumn)?maxRow:maxRow -1;
        if(componentRow < pendingMaxRow){
            coords = new Dimension(componentRow + 1, componentColumn);
        } else {
            coords = new Dimension(0,componentColumn);
        }
        return coords;
    }

    /**
     * Moving up from row 0 wraps to the bottom of the same column, which is maxRow or maxRow - 1
     * by the same last-row test.
     */
    private Dimension calculateDesiredDimensionShiftUp(int componentRow, int componentColumn) {
        Dimension coords;
        if(componentRow == 0){
            if(isLastRowContainColumn(componentColumn)){
                coords = new Dimension(this.maxRow,componentColumn);
            } else {
                coords = new Dimension(this.maxRow -1,componentColumn);
            }
        } else {
            coords = new Dimension(componentRow -1,componentColumn);
        }
        return coords;
    }

    /**
     * The last row's length is the button count modulo the column count, and zero means that row
     * is full. For example, seven buttons in three columns give 1, so only column 0 reaches the
     * last row.
     */
    private boolean isLastRowContainColumn(int componentColumn){
        int lastRowComponentNum = this.buttons.size() % (maxColumn + 1);
        if(lastRowComponentNum == 0 || componentColumn < lastRowComponentNum){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Moving right wraps to column 0 at maxColumn or at the last filled cell of the last row. For
     * example, with five buttons in three columns, row 1, column 1 wraps to row 1, column 0.
     */
    private Dimension calculateDesiredDimensionShiftRight(int componentRow, int componentColumn) {
        Dimension coords;
        if(componentColumn == maxColumn){
            coords = new Dimension(componentRow,0);
        } else {
            if(componentRow == this.maxRow){
                int lastRowComponentNum = this.buttons.size() % (maxColumn + 1);
                if(componentColumn == lastRowComponentNum -1){
                    coords = new Dimension(componentRow,0);
                } else {
                    coords = new Dimension(componentRow,componentColumn+1);
                }
            } else {
                coords = new Dimension(componentRow,componentColumn+1);
            }
        }
        return coords;
    }

    /**
     * Moving left from column 0 wraps to the row's last cell: maxColumn for a full row, or the
     * last filled column of a partial last row.
     */
    private Dimension calculateDesiredDimensionShiftLeft(int componentRow, int componentColumn) {
        Dimension coords;
        if(componentColumn == 0){
            int lastRowComponentNum = this.buttons.size() % (maxColumn + 1);
            if(lastRowComponentNum == 0 || componentRow < this.maxRow){
                coords = new Dimension(componentRow,this.maxColumn);
            } else {
                coords = new Dimension(componentRow,lastRowComponentNum-1);
            }
        } else {
            coords = new Dimension(componentRow,componentColumn -1);
        }
        return coords;
    }


    /**
     * Returns the first button at that position, or null when none matches, such as for the (-1,
     * -1) target.
     */
    private TemplateButton findButton(int row,int column){
        for(TemplateButton button:buttons){
            if(button.isRowAndColumn(row, column)){
                return button;
            }
        }
        return null;
    }

    /**
     * A null selection leaves the buttons unchanged but still refreshes the view.
     */
    private void selectedTemplateChanged() {
        BuildableTemplate bt = model.getSelectedTemplate();
        if (bt!=null) {
            bt.getButton(this,model).setSelected(true);
        }
        updateView();
    }

    /**
     * invalidate and revalidate make the layout run again after buttons are added or removed, and
     * repaint redraws the result.
     */
    private void updateView(){
        invalidate();
        revalidate();
        repaint();
    }

}
