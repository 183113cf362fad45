/*
 * Builds a palette with a localized "view" label and a dropdown of the views from the shared
 * ViewSwitcher, plus a reset button when the palette serves the main pane. The constructor fills
 * the panel at once through initComponent, which adds the label and combo box first and then any
 * buttons. Picking an item runs a main or auxiliary action that calls ViewSwitcher.showView. The
 * main action also shows the view whose class is linked to the chosen one in the auxiliary pane.
 * synchronizeViewComboBox and resetPalette bring the dropdown back in line when views change
 * outside it.
 */
package com.qualara.vis.modelviewer.component.palette;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.palette.GraphboardToolBar;
import com.qualara.vis.graphboard.palette.Palette;
import com.qualara.vis.modelviewer.ModelViewer;
import com.qualara.vis.modelviewer.actions.ResetAction;
import com.qualara.vis.modelviewer.component.ModelViewerUIComponentImpl;
import com.qualara.vis.modelviewer.component.ViewSwitcher;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.view.RebuildMethod;
import com.qualara.vis.modelviewer.view.View;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * The parent of any Palette which contains configurable dropdown menus for selecting what View is to be
 * paired with what other View.
 * Also adds the reset button to the main view.
 */
public class ViewCommonPalette extends Palette {

    protected ModelViewerUIComponentImpl uiComp;
    protected ViewSwitcher viewSwitcher;
    /**
     * Decides which views are listed, which combo action is attached, which accessibility key is
     * used and whether a reset button exists; it is auto-unboxed in those checks, so it must not
     * be null.
     */
    protected Boolean isMain;
    private JComboBox viewComboBox;

    private static final String VIEW_AUX = "viewAux";
    private static final String VIEW_MAIN = "viewMain";

    private JLabel prefixLabel;
    private JButton resetButton;

    public ViewCommonPalette(String title, Graphboard graphboard, ModelViewerUIComponentImpl uiComp, Boolean isMain) {
        super(title, graphboard,GraphboardToolBar.Behavior.ALWAYS_AVAILABLE);
        this.uiComp = uiComp;
        this.isMain = isMain;
        // Must be set before initComponent runs, because makeComboBox reads the view list from it.
        viewSwitcher = uiComp.getViewSwitcher();

        setName(ModelViewerInternationalization.getLocalizedMessage("viewerChoose",getLocale()));

        // initComponent is overridable and runs inside this constructor, so an overriding subclass
        // version executes before that subclass's own field initializers and constructor body.
        initComponent(createTransparentPanel());
    }

    public void uiLocaleChanged() {
        prefixLabel.setText(ModelViewerInternationalization.getLocalizedMessage("view",
            new Object[]{"  ",": "},uiComp.getLocale()));
        if (null != resetButton) {
           resetButton.setText(ModelViewerInternationalization.getLocalizedMessage("resetAction",uiComp.getLocale()));
        }
    }

    /**
     * Left-aligned flow with 5px horizontal and no vertical gap, a 2px bottom margin, and no
     * background fill, so the palette behind it shows through.
     */
    private JPanel createTransparentPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0));
        panel.setOpaque(false);
        return panel;
    }

    protected void initComponent(JPanel panel){
        addViewComboBoxes(panel);
        addViewActionButtons(panel);
        add(panel);
    }

    protected void build(Graphboard graphboard) {

    }

    /**
     * Only the main palette gets a reset button, and it requires the ViewSwitcher to also be a
     * ModelViewer, otherwise the cast throws ClassCastException.
     */
    protected void addViewActionButtons(JPanel panel){
        if(isMain){
            resetButton = new JButton(new ResetAction(((ModelViewer)viewSwitcher),"resetAction"));
            panel.add(resetButton);
        }
    }

    /**
     * The two-space and ": " arguments pad the localized label, and the same label is handed to
     * the accessibility setup together with the combo box.
     */
    protected void addViewComboBoxes(JPanel panel){
        prefixLabel = new JLabel(ModelViewerInternationalization.getLocalizedMessage("view",
            new Object[]{"  ",": "}, uiComp.getLocale()));
        final String viewKey = isMain? VIEW_MAIN : VIEW_AUX;
        viewComboBox = makeComboBox(isMain);
        ModelViewerInternationalization.makeComponentAccessible(viewComboBox,prefixLabel,viewKey,uiComp.getLocale());

        panel.add(prefixLabel);
        panel.add(viewComboBox);
    }

    protected Action makeViewComboBoxAction(boolean isMain){
        return isMain ? new MainViewComboBoxAction() : new AuxViewComboBoxAction();
    }

    /**
     * Walks the tree depth first, setting children before their parent; a component that is not a
     * JComponent is skipped along with everything below it.
     */
    protected void setComponentEnableState(Component comp, boolean enabled) {
        if (comp instanceof JComponent) {
            Component[] components = ((Container) comp).getComponents();
            for (int i = 0; i < ((Container) comp).getComponentCount(); i++) {
                setComponentEnableState(components[i], enabled);
            }
            comp.setEnabled(enabled);
        }
    }

    @Override
    public String[] getValidOrientation() {
        return new String[]{BorderLayout.SOUTH, BorderLayout.NORTH};
    }

    /**
     * sets the properly selected value in the viewComboBox
     * @param view what view actually is shown
     */
    public void synchronizeViewComboBox(View view){
        // Reference comparison; setSelectedItem fires the combo box's action and so another
        // showView, which this guard avoids when the view is already selected.
        if(view != viewComboBox.getSelectedItem()){
            viewComboBox.setSelectedItem(view);
        }
    }

    /**
     * display all the views in the combobox, and make view shown as selecetd
     */
    public void resetPalette() {
        // viewComboBox is still null if an overriding initComponent never calls addViewComboBoxes.
        if(viewComboBox != null){
            // Replaces the model with the switcher's current views for this pane, then reselects
            // the view View.getShownView reports, but only when it differs by equals from the new
            // model's selection.
            View[] views = View.getViews(viewSwitcher.getViews(), isMain);
            viewComboBox.setModel(new DefaultComboBoxModel<>(views));

            View selectedView = View.getShownView(Arrays.asList(views), isMain);
            if (!viewComboBox.getSelectedItem().equals(selectedView)) {
                viewComboBox.setSelectedItem(selectedView);
            }
        }
    }

    //Dropdown box for selecting which view should be shown in this pane
    private JComboBox makeComboBox(boolean isMain){
        View[] views = View.getViews(viewSwitcher.getViews(), isMain);
        JComboBox box = new JComboBox(views);
        // The initial selection is made before the action is attached, so building the box does
        // not trigger showView.
        box.setSelectedItem(View.getShownView(Arrays.asList(views), isMain));
        box.setAction(makeViewComboBoxAction(isMain));
        // Binds the space key to the combo box's "togglePopup" action, so the list can be opened
        // from the keyboard.
        box.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "togglePopup");
        return box;
    }

    class AuxViewComboBoxAction extends AbstractAction {

        public void actionPerformed(ActionEvent e) {
            // User's chosen view name when selecting from the combo box
            JComboBox src = (JComboBox) e.getSource();
            View chosenView = (View) src.getSelectedItem();
            viewSwitcher.showView(chosenView.getName(), false, RebuildMethod.NONE);
        }
    }

    /**
     * Action that shows a selected view in the main view pane, and also shows its linked view in the
     * auxiliary pane if specified by the View
     */
    class MainViewComboBoxAction extends AbstractAction {

        public void actionPerformed(ActionEvent e) {
            doBeforeAction(e);
            doAction(e);
        }

        protected void doBeforeAction(ActionEvent e) {
        }

        protected void doAction(ActionEvent e) {
            // User's chosen view name when selecting from the combo box
            JComboBox src = (JComboBox) e.getSource();
            View chosenView = (View) src.getSelectedItem();
            Class linkedViewClass = chosenView.getLinkedView();
            if (null == linkedViewClass) {
                viewSwitcher.showView(chosenView.getName(), true, RebuildMethod.NONE);
            } else {
                // The linked view is found before either pane changes; the main pane is switched
                // first and the auxiliary pane second.
                View viewToShowInSlaveCanvas = findLinkedView(linkedViewClass);
                viewSwitcher.showView(chosenView.getName(), true, RebuildMethod.NONE);
                viewSwitcher.showView(viewToShowInSlaveCanvas.getName(), false, RebuildMethod.NONE);
            }
        }

        /**
         * Returns the first view in the switcher's order that is an instance of the class, so
         * subclasses of it also match; null when none does.
         */
        private View findLinkedView(Class linkedViewClass){
            View aViewClass = null;
            for (View v : viewSwitcher.getViews()) {
                if (linkedViewClass.isInstance(v)) {
                    aViewClass = v;
                    break;
                }
            }
            return aViewClass;
        }
    }
}
