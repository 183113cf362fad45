/*
 * Keeps a palette toolbar's visibility in step with a menu checkbox, with an availability rule
 * tested against the graphboard's edit mode, and with state saved through a ToolBarLoader keyed by
 * "palette-<lowercased name>-". Graphboard model events and setAvailability re-test isShowable,
 * enabling or disabling the checkbox and hiding the toolbar or showing it again. setVisible
 * refuses to show an unshowable toolbar, copies the result into the checkbox and saves. Docking
 * code finds the nearest ancestor MultiBorderLayout, walks parents to tell floating from docked,
 * and moves the toolbar between sides. F1 is bound for this toolbar and every component passed to
 * add(Component), opening help for the help id when one is set.
 */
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

public class GraphboardToolBar extends JToolBar implements AncestorListener
{
   /**
    * Availability rules read by isShowable; the two mode-dependent values are decided by the
    * graphboard's isEditEnabled at the moment of the call.
    */
   public enum Behavior
   {
      UNAVAILABLE,
      ALWAYS_AVAILABLE,
      ONLY_IN_EDIT_MODE,
      ONLY_IN_EXPLORATORY_MODE
   }
   
   /**
    * Restored by setAvailability(null); availability below is the value in force.
    */
   private final Behavior defaultAvailability;
   private Behavior availability;
   
   private final String name;
   private final String paletteId;
   /**
    * Held weakly, so the toolbar does not keep the graphboard reachable; getGraphboard returns
    * whatever the reference still holds.
    */
   private final WeakReference<Graphboard> graphboard;

   protected final ToolBarLoader loader;
   /**
    * For example, a name of "Info" gives "palette-info-"; handleFloatingWindow appends "float" to
    * it for the dialog location key.
    */
   protected final String prefix;

   /**
    * The menu toggle for this toolbar; setName replaces the placeholder text.
    */
   private final JCheckBoxMenuItem checkbox = new JCheckBoxMenuItem ("Undefined. Must call setName", false);

   private final boolean resizable;
   private HelpKeyListener helpListener;

   private String helpId;
   private static final KeyStroke HELP_KEY_STROKE =  KeyStroke.getKeyStroke( KeyEvent.VK_F1, 0 );

   public GraphboardToolBar (String name, Graphboard graphboard, boolean resizable, Behavior defaultAvailability)
   {
      super();
      
      this.setFocusCycleRoot(false);
      
      this.defaultAvailability = defaultAvailability;
      this.availability = defaultAvailability;
      
      // name and paletteId are the same lowercased copy of the argument; getID returns paletteId.
      this.name = name.toLowerCase();
      this.paletteId = name.toLowerCase();
      this.graphboard = new WeakReference<Graphboard>(graphboard);
      this.helpListener = new HelpKeyListener();
      this.prefix = "palette-" + this.name + "-";
      this.loader = new ToolBarLoader(this, this.prefix);
      
      this.checkbox.setSelected (loader.getPreferredState());
      this.addAncestorListener(this);
      this.resizable = resizable;

      // A checkbox click shows or hides the toolbar to match, revalidates the parent so the layout
      // gives up or hands out the space, then saves.
      checkbox.addActionListener (new ActionListener(){
         public void actionPerformed (ActionEvent arg0)
         {
            GraphboardToolBar.this.setVisible (GraphboardToolBar.this.checkbox.isSelected());
            GraphboardToolBar.this.getParent().invalidate();
            GraphboardToolBar.this.getParent().validate();
            loader.saveToolBar();
         }
      });
      
      graphboard.getModel().addListener(new NviznModelEventListener() {
        @Override
        public void modelChanged(NviznModelEvent event) {
          // Brushing changes are ignored; every other model event re-tests showability.
          if (event.getType() == NviznModelEvent.BRUSHED_CHANGED)
            return;
          boolean showable = isShowable();
          // The checkbox is disabled before setVisible(false) runs, so setVisible leaves its
          // selection alone; a later event can then bring the toolbar back once it is enabled and
          // still selected.
          checkbox.setEnabled(showable);
          if (isVisible()) {
            // Hide toolbar if it's not showable
            if (!showable)
              setVisible(false);
          } else {
            // Show toolbar if it's enabled and other conditions for default visibility are met
            if (checkbox.isEnabled() && checkbox.isSelected())
              setVisible(true);
          }
        }      
      });
      
      addKeys(this);
   }

   public boolean denyStyleChange ()
   {
      return false;
   }
   
   public Behavior getAvailability() {
     return this.availability;
   }
   
   /**
    * Overrides the default availability for this instance;
    * null restores the default.
    * 
    * @param availability toolbar availability
    */
   public void setAvailability(Behavior availability) {
     if (availability == null)
       availability = this.defaultAvailability;
     this.availability = availability;
     // As in the model listener, the checkbox is disabled before hiding so the user's selection
     // survives.
     checkbox.setEnabled(isShowable());
     if (!isShowable())
       setVisible(false);
   }

   private void addKeys (final JComponent c)
   {
      // WHEN_IN_FOCUSED_WINDOW makes F1 fire while focus is anywhere in c's window; every
      // component shares the one helpListener under the "HELP" key.
      c.getInputMap (JComponent.WHEN_IN_FOCUSED_WINDOW).put (HELP_KEY_STROKE, "HELP");
      c.getActionMap ().put ("HELP", helpListener);
   }

   public String getID ()
   {
      return this.paletteId;
   }
   
   @Override
   public void setName (String name)
   {
      super.setName(name);
      // Field initializers run after super(), so checkbox can still be null here if the superclass
      // constructor calls setName.
      if (this.checkbox != null)
         this.checkbox.setText (name);
   }

   public void setMnemonic (int key)
   {
      if (this.checkbox != null)
         this.checkbox.setMnemonic (key);
   }

   protected void setHelpId (String id)
   {
      this.helpId = id;
   }

   protected String getHelpId()
   {
      return this.helpId;
   }

   public JCheckBoxMenuItem getCheckBoxMenuItem ()
   {
      return this.checkbox;
   }

   public String getDockLocation ()
   {
      // The live layout's answer comes first; when the toolbar is floating or has no
      // MultiBorderLayout ancestor, the location the loader stored is used instead.
      MultiBorderLayout mbl = getAncestorLayout();

      if (mbl != null)
      {
         String probableLocation = mbl.getLocation(this);
         if (probableLocation != null)
            return probableLocation;
      }

      return loader.getDockLocation();
   }

   public String[] getValidOrientation ()
   {
      // A new array on each call; subclasses override it to narrow the sides that makeDockMenu
      // offers.
      String[] a = new String[]
      {
         "East",
         "West",
         "South",
         "North"
      };
      return a;
   }

   public boolean isFloating ()
   {
      Container con = getParent();
      // Walks up the parents and stops at the first match: a Graphboard means docked, any Window
      // means floating. A toolbar with no parent at all counts as floating.
      while (con != null)
      {
         if (con instanceof Graphboard)
            return false;
         else if (con instanceof Window)
            return true;

         con = con.getParent();
      }

      return true; // a palette should be inside the Graphboard or a dialog, so anything else is floating
   }

   @Override
   public void setVisible (boolean visible)
   {
     // Showing is refused while the toolbar is unshowable; hiding is always allowed.
     if (visible && !isShowable())
       return;
     
      if (isFloating())
      {
         Component cont = SwingUtilities.getRoot (this);
         if (cont != null)
         {
            // While floating, the root window is shown or hidden along with the toolbar.
            cont.setVisible (visible);
         }
      }
      super.setVisible(visible);
      // A disabled checkbox keeps its last selection so that the user's choice is not overwritten
      // by a forced hide.
      if (checkbox.isEnabled())
        checkbox.setSelected (visible);
      loader.saveToolBar();
   }

   public void initialize()
   {
      loader.setInitialState();
   }

   public void prepareToMoveTo (String newLocation)
   {
   }

   public void setFloating ()
   {
      setFloatingViaUI(true);
      handleFloatingWindow();
   }

   public void ancestorAdded (AncestorEvent event)
   {
      // Runs when Swing re-parents the toolbar, for example into a floating dialog, so that dialog
      // gets the same setup as setFloating gives it.
      if (isFloating())
      {
         handleFloatingWindow();
      }
      loader.saveToolBar();
   }

   public void ancestorMoved(AncestorEvent event)
   {
      loader.saveToolBar();
   }

   public void ancestorRemoved(AncestorEvent event)
   {
   }

   /**
    * Override of super to add keys to all component added
    */
   public Component add (Component comp)
   {
      // Only components passed to this one-argument overload get the F1 binding.
      if (comp instanceof JComponent)
      {
         addKeys((JComponent) comp);
      }
      return super.add(comp);
   }

   protected MultiBorderLayout getAncestorLayout ()
   {
      return getMultiBorderLayout((JComponent) getParent());
   }

   protected JPopupMenu makeDockMenu ()
   {
      JPopupMenu menu = new JPopupMenu ("Dock");

      String[] valids = getValidOrientation();
      // Unrecognised strings are skipped and a null array gives an empty menu; entries keep the
      // array's order.
      if (null != valids)
      {
         for (String curr : valids)
         {
            if ("East".equals(curr))
            {
               menu.add(new DockAction(this, "East"));
            }
            else if ("West".equals(curr))
            {
               menu.add(new DockAction(this, "West"));
            }
            else if ("North".equals(curr))
            {
               menu.add(new DockAction(this, "North"));
            }
            else if ("South".equals(curr))
            {
               menu.add(new DockAction(this, "South"));
            }
         }
      }

      return menu;
   }

   /**
    * getParent, getDockLocation and getAncestorLayout here are the enclosing toolbar's methods,
    * called after it has been unfloated.
    */
   class DockAction extends AbstractAction
   {
      private GraphboardToolBar toolBar;
      private String side;

      DockAction (GraphboardToolBar toolBar, String side)
      {
         super(side);
         this.toolBar = toolBar;
         this.side = side;
      }

      public void actionPerformed (ActionEvent event)
      {
         setFloatingViaUI(false);

         Container parent = getParent();
         if (parent instanceof JToolBar) // swing sometimes puts your palette inside a floating toolbar, so that it can unfloat properly
            parent = parent.getParent();

         // When side already matches the current location, nothing is moved; the parent is still
         // revalidated and the state saved.
         if (!getDockLocation().equals (side))
         {
            MultiBorderLayout mbl = getAncestorLayout();
            if (mbl != null)
            {
               parent.remove(toolBar);
               parent.add(toolBar, side);
            }
         }

         parent.invalidate();
         parent.validate();
         loader.saveToolBar();
      }
   }

   private MultiBorderLayout getMultiBorderLayout (Component possibleContainer)
   {
      // Searches upward from possibleContainer and returns the first JComponent whose layout is a
      // MultiBorderLayout, or null once the top is passed or the toolbar is floating.
      if (isFloating() || possibleContainer == null)
         return null;

      if (possibleContainer instanceof JComponent)
      {
         LayoutManager curr_layout = ((JComponent)possibleContainer).getLayout();
         if (curr_layout instanceof MultiBorderLayout)
            return (MultiBorderLayout)curr_layout;
      }
      return getMultiBorderLayout (possibleContainer.getParent());
   }

   private void handleFloatingWindow()
   {
      Component c = SwingUtilities.getRoot(this);
      // Only a JDialog root is configured: it gets the resizable flag and a location stored under
      // prefix + "float", and then the subclass layout hook runs.
      if (c instanceof JDialog)
      {
         JDialog dialog = (JDialog)c;
         dialog.setResizable(resizable);
         GraphboardPreferences.persistLocation (dialog, prefix + "float", 20, 20);
         floatingLayoutUpdate();
      }
   }

   /**
    * Override this method to alter the layout when the toolbar becomes floating.
    */
   protected void floatingLayoutUpdate()
   {
      // do nothing by default.
   }
   
   
   /**
    * Override this method to control availability of each individual.
    * 
    * @return true if it's showable
    */
   public boolean isShowable() {
     
     // The four values are checked in turn; a null availability, which a null default allows,
     // reaches the exception.
     if (availability == Behavior.ALWAYS_AVAILABLE)
       return true;
     
     if (availability == Behavior.UNAVAILABLE)
       return false;
     
     if (availability == Behavior.ONLY_IN_EDIT_MODE)
       return getGraphboard().isEditEnabled();
     
     if (availability == Behavior.ONLY_IN_EXPLORATORY_MODE)
       return !getGraphboard().isEditEnabled();
     
     throw new IllegalStateException("Unknown Behavior: " + availability);
     
   }
   
   private void setFloatingViaUI (boolean floating)
   {
      ((BasicToolBarUI) getUI()).setFloating(floating, null);
   }

   protected Graphboard getGraphboard ()
   {
      return this.graphboard.get();
   }

   public SpecificationAction modifyAction (final SpecificationAction action)
   {
     return action;
   }

   private class HelpKeyListener extends AbstractAction
   {
      public void actionPerformed (ActionEvent ae)
      {
         // F1 does nothing until a help id has been set.
         if (GraphboardToolBar.this.getHelpId() != null)
            GraphboardToolBar.this.getGraphboard().getHelpHander().handleHelp (GraphboardToolBar.this.getHelpId());
      }
   }
}
