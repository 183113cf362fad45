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
 * A graphboard tool bar whose visibility is tied to a check box menu item and
 * to its {@link Behavior}.
 * 
 * The tool bar can float in its own window or be docked to a side of the
 * graphboard, for example through the menu made by {@link #makeDockMenu()}.
 * F1 shows the help for the id set with {@link #setHelpId(String)}.
 */
public class GraphboardToolBar extends JToolBar implements AncestorListener {
    
    /**The listener for the tool bar window after it has been made floating.
     * Listens for when the tool bar window is closed to dock it back where it was.
     */
    private FloatingWindowListener windowListener;
    /**The default availability enum val as specified in constructor**/
    private final Behavior defaultAvailability;
    /**The current handling of the necessity of the tool bar**/
    private Behavior availability;
    /**An identifying name that is in all lower case.  Identifies this class when
     * persisting information.**/
    private final String name;
    /**The id used for this tool bar in the PaletteManager*/
    private final String paletteId;
    /**The graphboard whose edit mode decides if this needs to be visible**/
    private final  WeakReference<Graphboard> graphboard;
    /**Has the saving and setting of information in the GraphboardPreferences**/
    protected final ToolBarLoader loader;
    /**Prefix used by this class and loader**/
    protected final String prefix;
    /**The user interface menu item for selecting the visibility**/
    private final JCheckBoxMenuItem checkbox = new JCheckBoxMenuItem("Undefined. Must call setName", false);
    /**If resizing is allowed for this dialog or not**/
    private final boolean resizable;
    private HelpKeyListener helpListener;
    /**The id for help text of this tool bar*/
    private String helpId;
    /**The home for the key stroke on the F1 key (no modifiers)*/
    private static final KeyStroke HELP_KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0);
    /**Used to put the palette back where it was before it was floated**/
    private String dockLocationBeforeFloat;
    
    /****
     * 
     * @param barName the name of the palette to create. Must never change!! 
     * @param gb
     */
    public GraphboardToolBar(String barName, Graphboard gb, boolean resizable, Behavior availability){
        // Keeps focus traversal from being trapped inside the tool bar, so Tab can leave it for
        // the rest of the graphboard.
        setFocusCycleRoot(false);
        this.defaultAvailability = availability;
        this.availability = availability;
        // The name and palette id are the lower-cased bar name, so "Color" and "color" share one
        // set of preferences under the prefix "palette-color-".
        this.name = barName.toLowerCase();
        this.paletteId = barName.toLowerCase();
        this.graphboard = new WeakReference<Graphboard>(gb);
        helpListener = new HelpKeyListener();
        this.prefix = "palette-" + name + "-";
        this.loader = new ToolBarLoader(this, prefix);
        // The check box starts from the saved preference, not from the current visibility, so a
        // bar the user hid stays unchecked after a restart.
        this.checkbox.setSelected(loader.getPreferredState());
        addAncestorListener(this);
        this.resizable = resizable;
        checkbox.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                GraphboardToolBar.this.setVisible(checkbox.isSelected());
                // The parent has to be revalidated so its layout gives the space of a hidden bar
                // to the other components, or takes it back when the bar is shown.
                GraphboardToolBar.this.getParent().invalidate();
                GraphboardToolBar.this.getParent().validate();
                loader.saveToolBar();
            }
            
        });
        gb.getModel().addListener(new NviznModelEventListener(){
            public void modelChanged(NviznModelEvent e) {
                // Brushing changes neither availability nor edit mode, so these events are ignored
                // to avoid needless visibility work.
                if (e.getType() == NviznModelEvent.BRUSHED_CHANGED){
                    return;
                }
                boolean show = isShowable();
                // The check box is disabled while the bar may not be shown; setVisible then leaves
                // its selection alone, so the user's choice comes back once the bar is showable
                // again.
                checkbox.setEnabled(show);
                if (isVisible()){
                    if (!show){
                        GraphboardToolBar.this.setVisible(false);
                    }
                }
                else{
                    // A bar hidden only because it was unavailable is shown again when it becomes
                    // showable and the user had it selected.
                    if (checkbox.isEnabled() && checkbox.isSelected()){
                        GraphboardToolBar.this.setVisible(true);
                    }
                }
            }
            
        });
        addKeys(this);
    }

    /**
     * Returns the Behavior object that is controlling if this tool bar will show up in code.
     * @return
     */
    public Behavior getAvailability(){
        return this.availability;
    }
    
    /**
     * If null is passed in it will reset it back to the definition in the contstructor
     * @param b
     */
    public void setAvailability(Behavior b){
        // Null restores the behavior given to the constructor.
        if (b == null){
            b = defaultAvailability;
        }
        this.availability = b;
        // Only hides here; a bar that becomes showable is not shown by this call and waits for the
        // next model change or a check box action.
        checkbox.setEnabled(isShowable());
        if (!isShowable()){
            this.setVisible(false);
        }
    }
    
    /**
     * Makes it so if the user just hits F1 help will be displayed for the
     * proper id.
     * @param c
     */
    private void addKeys(JComponent c){
        // Binding on WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes F1 work while focus is anywhere
        // inside the bar; add() repeats this for each child component.
        c.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(HELP_KEY_STROKE, "HELP");
        c.getActionMap().put("HELP", helpListener);
    }
    
    public String getID(){
        return this.paletteId;
    }
    
    public void setName(String s){
        super.setName(s);
        // JComponent constructors may call setName before field initializers have run, while the
        // check box is still null.
        if (checkbox != null){
            checkbox.setText(s);
        }
    }
    
    public void setMnemonic(int i){
        if (checkbox != null){
            checkbox.setMnemonic(i);
        }
    }
    
    protected void setHelpId(String s){
        this.helpId = s;
    }

    protected String getHelpId(){
        return this.helpId;
    }
    
    public  JCheckBoxMenuItem getCheckBoxMenuItem(){
        return this.checkbox;
    }
    
    /**
     * Will return a value of one of the valid orientations as defined by 
     * {@link #getValidOrientation()}
     * @return
     */
    public String getDockLocation(){
        // A live dock location from the enclosing layout is preferred; the saved one is the
        // fallback while floating or when the bar is not yet in a layout.
        MultiBorderLayout mb = getAncestorLayout();
        if (mb != null){
            String s = mb.getLocation(this);
            if (s != null){
                return s;
            }
        }
        return loader.getDockLocation();
    }
    
    /**
     * Returns the sides that this tool bar can be docked to in the multi-layout.
     * 
     * @return the side names, as used by {@link MultiBorderLayout}
     */
    public String[] getValidOrientation(){
        return new String[]{"East","West","South","North"};
    }
    
    public boolean isFloating(){
        Container c = this.getParent();
        // Walks up the parents: reaching the graphboard first means docked, reaching a window
        // first means floating.
        while (c != null){
            if (c instanceof Graphboard){
                return false;
            }
            if (c instanceof Window){
                return true;
            }
            c = c.getParent();
        }
        //unknown
        return true;
    }
    
    public void setVisible(boolean b){
        // A request to show an unavailable bar is ignored, and the check box keeps its state.
        if (b && !isShowable()){
            return;
        }
        
        if (isFloating()){
            // A floating bar lives in its own window, which must be shown or hidden with it.
            Component root = SwingUtilities.getRoot(this);
            if (root != null){
                root.setVisible(b);
            }
        }
        super.setVisible(b);
        // A disabled check box keeps the user's preference instead of following forced hides.
        if (checkbox.isEnabled()){
            checkbox.setSelected(b);
        }
        loader.saveToolBar();
    }

    public void initialize(){
        this.loader.setInitialState();
    }
    
    public void prepareToMoveTo(String newDockLocation){
        
    }
    
    /**
     * Remembers the current dock location and makes the tool bar float in its own window.
     */
    public void setFloating(){
        // The location must be read before floating, because getDockLocation stops consulting the
        // layout once the bar is floating.
        this.dockLocationBeforeFloat = getDockLocation();
        setFloatingViaUI(true);
        handleFloatingWindow();
    }
    
    public void ancestorAdded(AncestorEvent event) {
        if (isFloating()){
            // Adding the bar to a floating window is where that window gets its size, position and
            // close listener set up.
            handleFloatingWindow();
        }
        this.loader.saveToolBar();
    }

    public void ancestorMoved(AncestorEvent event) {
        this.loader.saveToolBar();
    }

    public void ancestorRemoved(AncestorEvent event) {
        this.loader.saveToolBar();
    }
    
    public Component add(Component comp){
        if (comp instanceof JComponent){
            addKeys((JComponent) comp);
        }
        return super.add(comp);
    }
    
    protected MultiBorderLayout getAncestorLayout(){
        // Assumes the parent is a JComponent; a non-Swing parent throws a ClassCastException.
        return getMultiBorderLayout((JComponent)getParent());
    }
    
    protected JPopupMenu makeDockMenu(){
        JPopupMenu menu = new JPopupMenu("Dock");
        String[] orientations = getValidOrientation();
        if (orientations != null){
            for (String s: orientations){
                if ("East".equals(s)){
                    menu.add(new DockAction(this, "East"));
                }
                else if ("West".equals(s)){
                    menu.add(new DockAction(this, "West"));
                }
                else if ("North".equals(s)){
                    menu.add(new DockAction(this, "North"));
                }
                else if ("South".equals(s)){
                    menu.add(new DockAction(this, "South"));
                }
            }
        }
        return menu;
    }
    
    private MultiBorderLayout getMultiBorderLayout(Component c){
        // A floating bar has no dock layout, so the search stops at once.
        if (this.isFloating() || c == null){
            return null;
        }
        if (c instanceof JComponent){
            LayoutManager m = ((JComponent)c).getLayout();
            if (m instanceof MultiBorderLayout){
                return (MultiBorderLayout)m;
            }
        }
        // Recurses up the parents until a MultiBorderLayout is found or the parents run out.
        return getMultiBorderLayout(c.getParent());
    }
    
    private void handleFloatingWindow(){
        Component comp = SwingUtilities.getRoot(this);
        if (comp instanceof JDialog){
            JDialog d = (JDialog)comp;
            d.setResizable(resizable);
            // The floating window position is saved under this bar's prefix, starting at 20,20
            // when nothing is saved.
            GraphboardPreferences.persistLocation(d, prefix+"float",20,20);
            if (this.windowListener == null){
                windowListener = new FloatingWindowListener(this);
            }
            // Removing before adding stops one window from getting the listener twice when this
            // runs again.
            d.removeWindowListener(windowListener);
            d.addWindowListener(windowListener);
        }
    }
    
    /**
     * Tells if the tool bar may be shown, according to its availability and
     * the edit mode of the graphboard.
     */
    public boolean isShowable(){
        if (availability == Behavior.ALWAYS_AVAILABLE){
            return true;
        }
        if (availability == Behavior.UNAVAILABLE){
            return false;
        }
        if (availability == Behavior.ONLY_IN_EDIT_MODE){
            return getGraphboard().isEditEnabled();
        }
        if (availability == Behavior.ONLY_IN_EXPLORATORY_MODE){
            return !getGraphboard().isEditEnabled();
        }
        // Reached only if a new Behavior constant is added without a case here.
        throw new IllegalStateException("Unknown Behavior: " + availability);
    }
    
    private class FloatingWindowListener extends WindowAdapter{
        private GraphboardToolBar toolBar;
        
        FloatingWindowListener(GraphboardToolBar toolBar){
            this.toolBar = toolBar;
        }
        
        public void windowClosing(WindowEvent e) {
            Container c = GraphboardToolBar.this.getParent();
            // While the bar is still held by the UI's drag container, the real layout container is
            // one level up.
            if (c instanceof JToolBar){
                c=c.getParent();
            }
            String dl = getDockLocation();
            String old = GraphboardToolBar.this.dockLocationBeforeFloat;
            // If the dock location changed, put it back where it was before floating.
            if (old != null && !dl.equals(old) && getAncestorLayout() != null){
                c.remove(toolBar);
                c.add(toolBar,old);
            }
            c.invalidate();
            c.validate();
            loader.saveToolBar();
        }
    }
    
    class DockAction extends AbstractAction{
        private GraphboardToolBar toolBar;
        private String side;
        
        DockAction(GraphboardToolBar toolBar, String side){
            super(side);
            this.toolBar = toolBar;
            this.side = side;
            String[] args = new String[]{""};
            // The side is turned into a localized label such as "Top" or "Right" for the menu,
            // with an empty argument array.
            this.putValue(NAME, capitalize(PaletteInternationalization.getLocalizedMessage(convertSideToKey(side), args)));
            
        }
    
        private String convertSideToKey(String side){
            String s = null;
            if (side.equals("North")){
                s = "topLabel";
            }
            else if (side.equals("South")){
                s = "bottomLabel";
            }
            else if (side.equals("West")){
                s = "left";
            }
            else if (side.equals("East")){
                s = "right";
            }
            return s;
        }
        private String capitalize(String cap){
            if (cap.length() == 0){
                return cap;
            }
            return cap.substring(0,1).toUpperCase()+cap.substring(1).toLowerCase();
        }
        
        public void actionPerformed(ActionEvent e) {
            // Docking first ends floating, so the bar is back in its layout before the side is
            // compared.
            setFloatingViaUI(false);
            Container c = GraphboardToolBar.this.getParent();
            if (c instanceof JToolBar){
                c=c.getParent();
            }
            String dl = getDockLocation();
            // Move it to the chosen side if it is not there already.
            if (!dl.equals(this.side) && getAncestorLayout() != null){
                c.remove(toolBar);
                c.add(toolBar,side);
            }
            c.invalidate();
            c.validate();
            loader.saveToolBar();
        }
    }
    
    private class HelpKeyListener extends AbstractAction{
        
        public void actionPerformed(ActionEvent e){
            if (getHelpId() != null){
                // F1 does nothing until a help id has been set.
                getGraphboard().getHelpHander().handleHelp(getHelpId());
            }
        }
    }
    
    private void setFloatingViaUI(boolean b){
        // This only works with a look and feel whose tool bar UI extends BasicToolBarUI; any other
        // UI throws a ClassCastException.
        BasicToolBarUI ui = (BasicToolBarUI)getUI();
        ui.setFloating(b, null);
    }
    
    protected Graphboard getGraphboard(){
        return this.graphboard.get();
    }
    
    public SpecificationAction modifyAction(SpecificationAction action) {
        return action;
    }
    
    public boolean denyStyleChange(){
        return false;
    }
    
    /*Behaviors that the toolbar can demonstrate*/
    public enum Behavior {
        UNAVAILABLE,
        ALWAYS_AVAILABLE,
        ONLY_IN_EDIT_MODE,
        ONLY_IN_EXPLORATORY_MODE
    }
}
