package com.qualara.vis.graphboard.palette;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.util.MultiBorderLayout;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;

import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.ref.WeakReference;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.plaf.basic.BasicToolBarUI;

/**
 * A dockable tool bar whose visibility follows both the user's menu checkbox and the graphboard's
 * edit mode, and whose dock location, float state and visibility are saved through its loader on
 * every change.
 */
public class GraphboardToolBar extends JToolBar implements AncestorListener {

    /**
     * Controls in which graphboard modes the toolbar may be shown. 
     */
    public enum Behavior {
        UNAVAILABLE,
        ALWAYS_AVAILABLE,
        ONLY_IN_EDIT_MODE,
        ONLY_IN_EXPLORATORY_MODE
    }
    
    private FloatingWindowListener windowListener;
    
    private final Behavior defaultAvailability; 
    private Behavior availability;

    private final String name;
    private final String paletteId;
    /**
     * Held weakly so the tool bar does not keep the graphboard alive; getGraphboard() can then
     * return null, which isShowable() does not guard against for the two mode-dependent behaviors.
     */
    private final WeakReference<Graphboard> graphboard;
    protected final ToolBarLoader loader;
    protected final String prefix;

    /**
     * Created at field initialisation, before super() returns, so it is still null if the
     * superclass constructor calls the overridden setName; hence the null checks in setName and
     * setMnemonic.
     */
    private final JCheckBoxMenuItem checkbox = new JCheckBoxMenuItem(
            "Undefined. Must call setName", false);
    private final boolean resizable;

    private HelpKeyListener helpListener;
    private String helpId;
    private static final KeyStroke HELP_KEY_STROKE = KeyStroke.getKeyStroke(
            KeyEvent.VK_F1, 0);
    
    private String dockLocationBeforeFloat;

    public GraphboardToolBar(String name, Graphboard model, boolean resizable, Behavior defaultAvailability) {
        super();
        setFocusCycleRoot(false);

        this.defaultAvailability = defaultAvailability;
        this.availability = defaultAvailability;
        
        // The id and the preference prefix are lower-cased, so names that differ only by case
        // share saved state; "Info" gives the prefix "palette-info-".
        this.name = name.toLowerCase();
        paletteId = name.toLowerCase();
        graphboard = new WeakReference<Graphboard>(model);
        helpListener = new HelpKeyListener();
        prefix = "palette-" + this.name + "-";
        loader = new ToolBarLoader(this, prefix);
        // The checkbox starts from the saved preference, not from the current visibility, so a bar
        // hidden for mode reasons reappears when its mode returns.
        checkbox.setSelected(loader.getPreferredState());
        addAncestorListener(this);
        this.resizable = resizable;

        checkbox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(checkbox.isSelected());
                getParent().invalidate();
                getParent().validate();
                loader.saveToolBar();
            }
        });
        
        // Every model event except brushing re-evaluates availability. A bar that is not showable
        // is hidden; a hidden bar is shown again only if the user still has it checked.
        model.getModel().addListener(new NviznModelEventListener() {
            public void modelChanged(NviznModelEvent evt) {
                if (evt.getType() == NviznModelEvent.BRUSHED_CHANGED) {
                    return;
                }
                boolean showable = isShowable();
                checkbox.setEnabled(showable);
                if (isVisible()) {
                    if (!showable) {
                        setVisible(false);
                    }
                }
                else {
                    if (checkbox.isEnabled() && checkbox.isSelected()) {
                        setVisible(true);
                    }
                }
            }
        });
        
        addKeys(this);
        
    }
    
    public GraphboardToolBar.Behavior getAvailability() {
        return availability;
    }

    /**
     * Null restores the default given at construction. Becoming available does not show the bar
     * here; that waits for the next model event.
     */
    public void setAvailability(GraphboardToolBar.Behavior availability) {
        if (availability == null) {
            availability = defaultAvailability;
        }
        this.availability = availability;
        checkbox.setEnabled(isShowable());
        if (!isShowable()) {
            setVisible(false);
        }
    }

    /**
     * Bound with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT so F1 works while any child has focus; add()
     * repeats this for each JComponent child.
     */
    private void addKeys(JComponent component) {
        InputMap toolBarInputMap = component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        toolBarInputMap.put(HELP_KEY_STROKE, "HELP");
        ActionMap toolBarActionMap = component.getActionMap();
        toolBarActionMap.put("HELP", helpListener);
    }

    public String getID() {
        return paletteId;
    }

    /**
     * Set the name of this GraphboardToolBar.
     */
    @Override
    public void setName(String name) {
        super.setName(name);
        if (checkbox != null) {
            checkbox.setText(name);
        }
    }

    /**
     * Assign the mnemonic associated with the tool bar. This mnemonic is used
     * in the check box menu item.
     */
    public void setMnemonic(int mnemonic) {
        if (checkbox != null) {
            checkbox.setMnemonic(mnemonic);
        }
    }

    protected void setHelpId(String helpId) {
        this.helpId = helpId;
    }

    protected String getHelpId() {
        return helpId;
    }

    /**
     * A check box menu item that switches the tool bar visible or not.
     */
    public JCheckBoxMenuItem getCheckBoxMenuItem() {
        return checkbox;
    }

    /**
     * Returns the dock location known to the ancestor MultiBorderLayout, or
     * else the one held by the loader.
     */
    public String getDockLocation() {
        MultiBorderLayout layout = getAncestorLayout();
        // The layout's answer wins; the loader's saved location is used only when no
        // MultiBorderLayout ancestor is found or it does not know this bar.
        if (layout != null) {
            // toolbar is on MultiBorderLayout; the layout knows
            String str = layout.getLocation(this);
            if (str != null) {
                return str;
            }
        }
        // toolbar is not itself on a layout; fall back to the location the
        // loader has for it.
        String dockLocation = loader.getDockLocation();
        return dockLocation;
    }

    /**
     * Returns an array of strings in which each is "East", "West", "North", or
     * "South". Guides the construction of the dock menu. Inheriting classes
     * should override.
     */
    public String[] getValidOrientation() {
        return new String[] { "East", "West", "South", "North" };
    }

    /**
     * A tool bar is floating if its ancestor is not the graphboard.
     */
    public boolean isFloating() {
        // The walk stops at the first Graphboard or Window, whichever is nearer; a bar with no
        // parent at all counts as floating.
        Container ancestor = getParent();
        while (ancestor != null) {
            if (ancestor instanceof Graphboard) {
                return false;
            }
            if (ancestor instanceof Window) {
                return true;
            }
            ancestor = ancestor.getParent();
        }
        // no graphboard ancestor found: treat as floating
        return true;
    }

    @Override
    public void setVisible(boolean flag) {
        if (flag && !isShowable()) {
            return;
        }
        if (isFloating() && SwingUtilities.getRoot(this) != null) {
            SwingUtilities.getRoot(this).setVisible(flag);
        }
        super.setVisible(flag);
        // A disabled checkbox keeps its selection, so hiding for mode reasons does not overwrite
        // the user's choice.
        if (checkbox.isEnabled()) {
            checkbox.setSelected(flag);
        }
        loader.saveToolBar();
    }
    
    /**
     * Initailize the state of this GraphboardToolBar.  This calls ToolBarLoader.setInitialState().
     */
    public void initialize() {
        loader.setInitialState();
    }

    /**
     * Actions to take before the toolbar is moved to a new location. Inheriting
     * classes should override as needed.
     * 
     * @param destination
     *            name of the container to which the toolbar will be moved.
     */
    public void prepareToMoveTo(String destination) {
        // do nothing unless overridden.
    }

    /**
     * Make this tool bar floating, remembering where it was docked.
     */
    public void setFloating() {
        // Must be read before floating, because once floating getDockLocation no longer consults
        // the layout.
        dockLocationBeforeFloat = getDockLocation();
        setFloatingViaUI(true);
        handleFloatingWindow();
    }

    /**
     * The tool bars loader object monitors adds and removes from the parent
     * container.
     */
    public void ancestorAdded(AncestorEvent event) {
        if (isFloating()) {
            handleFloatingWindow();
        }
        loader.saveToolBar();
    }

    /**
     * The tool bars loader object monitors adds and removes from the parent
     * container.
     */
    public void ancestorMoved(AncestorEvent event) {
        loader.saveToolBar();
    }

    /**
     * The tool bars loader object monitors adds and removes from the parent
     * container.
     */
    public void ancestorRemoved(AncestorEvent event) {
        loader.saveToolBar();
    }

    @Override
    public Component add(Component c) {
        if (c instanceof JComponent) {
            addKeys((JComponent) c);
        }
        return super.add(c);
    }

    protected MultiBorderLayout getAncestorLayout() {
        Container parent = getParent();
        // Throws ClassCastException if the parent is a Container that is not a JComponent.
        return getMultiBorderLayout((JComponent) parent);
    }

    protected JPopupMenu makeDockMenu() {
        JPopupMenu dockMenu = new JPopupMenu("Dock");
        String[] validOrientation = getValidOrientation();
        if (null != validOrientation) {
            for (String orientation : validOrientation) {
                if ("East".equals(orientation)) {
                    dockMenu.add(new DockAction(this, "East"));
                } else if ("West".equals(orientation)) {
                    dockMenu.add(new DockAction(this, "West"));
                } else if ("North".equals(orientation)) {
                    dockMenu.add(new DockAction(this, "North"));
                } else if ("South".equals(orientation)) {
                    dockMenu.add(new DockAction(this, "South"));
                }
            }
        }
        return dockMenu;
    }

    private MultiBorderLayout getMultiBorderLayout(Component container) {
        // Checked on every recursive step, though isFloating() depends only on this bar, not on
        // the container passed in.
        if (isFloating() || container == null) {
            return null;
        }
        if (container instanceof JComponent) {
            JComponent parent = (JComponent) container;
            LayoutManager layout = parent.getLayout();
            if (layout instanceof MultiBorderLayout) {
                return (MultiBorderLayout) layout;
            }
        }
        return getMultiBorderLayout(container.getParent());
    }

    /**
     * First, fix the size of the dialog if it is resizable to what the user set
     * last. Secondly, make sure we know when the user clicks on the upper right
     * X of the dialog.
     */
    private void handleFloatingWindow() {
        Component rootComp = SwingUtilities.getRoot(this);
        if (rootComp instanceof JDialog) {
            JDialog window = (JDialog) rootComp;
            window.setResizable(resizable);
            // Restores and tracks the saved dialog location under "<prefix>float", with 20, 20 as
            // the fallback.
            GraphboardPreferences.persistLocation(window, prefix + "float",
                    20, 20);
            if (windowListener == null) {
                windowListener = new FloatingWindowListener(this);
            }
            // Removing before adding keeps a single listener even though this runs each time the
            // bar is floated or re-added.
            window.removeWindowListener(windowListener);
            window.addWindowListener(windowListener);
        }
    }

    
    /**
     * True if the currently specified availability behavior indicates that the toolbar can be enabled.
     */
    public boolean isShowable() {
        if (availability == Behavior.ALWAYS_AVAILABLE) {
            return true;
        }
        if (availability == Behavior.UNAVAILABLE) {
            return false;
        }
        if (availability == Behavior.ONLY_IN_EDIT_MODE) {
            return getGraphboard().isEditEnabled();
        }
        if (availability == Behavior.ONLY_IN_EXPLORATORY_MODE) {
            return !getGraphboard().isEditEnabled();
        }
        // Reached only if a new Behavior constant is added without a branch here.
        throw new IllegalStateException("Unknown Behavior: " + availability);
    }
    
    private class FloatingWindowListener extends WindowAdapter {
        private GraphboardToolBar toolBar;

        FloatingWindowListener(GraphboardToolBar tbar) {
            this.toolBar = tbar;
        }

        @Override
        public void windowClosing(WindowEvent e) {
            // The parent is read from the tool bar itself, since this is an inner class. It skips
            // one JToolBar wrapper, then puts the bar back at the location saved before floating.
            Container parent = getParent();
            if (parent instanceof JToolBar) {
                parent = parent.getParent();
            }
            if (dockLocationBeforeFloat != null && !toolBar.getDockLocation().equals(dockLocationBeforeFloat)) {
                if (getAncestorLayout() != null) {
                    parent.remove(toolBar);
                    parent.add(toolBar, dockLocationBeforeFloat);
                }
            }
            parent.invalidate();
            parent.validate();
            loader.saveToolBar();
        }
    }
    
    private void setFloatingViaUI(boolean flag) {
        // Assumes a BasicToolBarUI; any other look-and-feel UI throws ClassCastException.
        BasicToolBarUI ui = (BasicToolBarUI) this.getUI();
        ui.setFloating(flag, null);
    }    


    /**
     * Key Listener to invoke the help for this tool bar.
     */
    private class HelpKeyListener extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            if (getHelpId() != null) {
                getGraphboard().getHelpHander().handleHelp(
                        getHelpId());
            }
        }
    }

    @SuppressWarnings("serial")
    class DockAction extends AbstractAction {
        private GraphboardToolBar toolBar;
        private String side;

        DockAction(GraphboardToolBar tbar, String side) {
            super(side);
            this.toolBar = tbar;
            this.side = side;
        }

        public void actionPerformed(ActionEvent e) {
            // certainly now we are not floating.
            setFloatingViaUI(false);
            Container parent = toolBar.getParent();
            if (parent instanceof JToolBar) {
                parent = parent.getParent();
            }
            // The bar is moved only when the side differs and a MultiBorderLayout ancestor exists;
            // otherwise the parent is only revalidated.
            if (!toolBar.getDockLocation().equals(side)) {
                if (getAncestorLayout() != null) {
                    parent.remove(toolBar);
                    parent.add(toolBar, side);
                }
            }
            parent.invalidate();
            parent.validate();
            loader.saveToolBar();
        }
    }
    
    protected Graphboard getGraphboard() {
        return graphboard.get();
    }
    
    public SpecificationAction modifyAction(SpecificationAction action) {
        return action;
    }
    
    /**
     * Stub implementation.  Inheriting toolbars may override this to indicate
     * that shifting the style of the graphboard should be disabled.
     */
    public boolean denyStyleChange() {
        return false;
    }

}
