/*
 * Base for palettes that are available only in edit mode by default. It uses a BorderLayout whose
 * exterior panel holds a column of close, dock and help buttons on its west side and leaves the
 * rest of exterior for subclass content. The dock button switches between floating and docked, and
 * a right click on it opens the dock menu. While docked, the preferred size stretches along the
 * edge and limits depth to 30% of the root pane.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.vis.graphboard.Graphboard;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

public abstract class LargePalette extends GraphboardToolBar
{
   /**
    * Subclasses add their content here; its WEST slot already holds the button panel.
    */
   protected final JPanel exterior;
   private JPanel buttonPanel;
   private GridBagConstraints cons;
   private String dockToolTip;
   private String unDockToolTip;
   private JButton dockButton;

   protected LargePalette (String name, Graphboard graphboard, boolean resizable)
   {
      super(name, graphboard, resizable, Behavior.ONLY_IN_EDIT_MODE);
      this.setLayout(new BorderLayout(0,0));
      exterior = new JPanel(new BorderLayout(0,0));
      exterior.add(getButtonPanel(), BorderLayout.WEST);
      exterior.setOpaque(false);
      this.add(exterior, BorderLayout.CENTER);
   }

   /**
    * Add a button to the button panel.
    */
   protected JButton addButton (Action action, String iconFileName)
   {
      // Placeholder tooltip used when a caller gives none.
      return addButton (action, iconFileName, "ADD A TOOLTIP !!!!!!!");
   }

   protected JButton addButton (Action action, String iconFileName, String toolTip)
   {
      JButton b = new JButton(action);
      try
      {
         // Any failure, including a missing resource, which makes ImageIO.read fail on a null URL,
         // skips the icon styling and leaves the action's own text such as "X" or "<".
         java.net.URL imgURL = Palette.class.getResource("/com/qualara/vis/graphboard/palette/resource/" + iconFileName);
         BufferedImage image = ImageIO.read(imgURL);
         ImageIcon icon = new ImageIcon(image);
         icon.setDescription(toolTip);
         b.setIcon(icon);
         b.setText(null);
         b.setBorder(null);
         b.setFocusPainted(true);
         b.setMargin(new Insets(0,0,0,0));
         b.setContentAreaFilled(false);
      }
      catch (Exception e) {} // should fall back to 'text' buttons.
      if (toolTip != null)
         b.setToolTipText(toolTip);

      // cons has gridx 0 and a relative gridy, so each button goes below the one before it in a
      // single column.
      buttonPanel.add(b, cons);

      return b;
   }

   protected JPanel getButtonPanel()
   {
      // Built lazily; buttonPanel and cons must be assigned before the addButton calls below,
      // which use both.
      if (buttonPanel == null)
      {
         buttonPanel = new JPanel(new GridBagLayout());
         buttonPanel.setOpaque(false);

         cons = new GridBagConstraints();
         cons.gridx = 0;

         addButton(getCloseAction(), "close.gif", PaletteInternationalization.UiBundle.getString ("closeToolTip"));

         dockToolTip = PaletteInternationalization.UiBundle.getString("dockToolTip");
         unDockToolTip = PaletteInternationalization.UiBundle.getString("undockToolTip");
         // The dock button starts with the undock tooltip; getDockAction swaps the tooltip on each
         // toggle.
         dockButton = addButton(getDockAction(), "dock.gif", unDockToolTip);
         addButton(getHelpAction(), "help_button.gif", PaletteInternationalization.UiBundle.getString ("helpToolTip"));

         addDockMenu(dockButton);

         // The glue takes the extra vertical space (weighty 1), which pushes the buttons to the
         // top; weighty is reset so that later buttons do not stretch.
         cons.weighty = 1;
         cons.insets = new Insets(0,0,2,2); // give extra space on right and bottom
         buttonPanel.add(Box.createVerticalGlue(), cons);
         cons.weighty = 0;
      }

      return buttonPanel;
   }

   private void addDockMenu(final JButton dockB)
   {
      dockB.addMouseListener(new MouseAdapter()
      {
         public void mousePressed(MouseEvent e)
         {
            // Opens the dock menu on a popup trigger or on any button other than the primary one;
            // a plain left click runs the dock action instead.
            if (e.isPopupTrigger() || e.getButton() > MouseEvent.BUTTON1)
               makeDockMenu().show(dockB, e.getPoint().x, e.getPoint().y);
         }
      });

   }

   private Action getHelpAction()
   {
      return new AbstractAction()
      {
         public void actionPerformed(ActionEvent e)
         {
            getGraphboard().getHelpHander().handleHelp(getHelpId());
         }
      };
   }

   private Action getDockAction()
   {
      return new AbstractAction("<")
      {
         public void actionPerformed(ActionEvent e)
         {
            if (isFloating())
            {
               // Docks back at getDockLocation, which while floating is the location the loader
               // stored, by calling DockAction directly with a null event.
               new DockAction(LargePalette.this, getDockLocation()).actionPerformed(null);
         	   dockButton.setToolTipText (unDockToolTip);
            }
            else
            {
               setFloating();
         	   dockButton.setToolTipText (dockToolTip);
            }
            // Returns keyboard focus to the dock button after the toolbar moves.
            dockButton.requestFocus();
         }
      };
   }

   private Action getCloseAction()
   {
      return new AbstractAction("X")
      {
         public void actionPerformed(ActionEvent e)
         {
            setVisible(false);
         }
      };
   }

   public Dimension getPreferredSize()
   {
      Dimension prefSize = super.getPreferredSize();

      // Floating palettes, or those without a MultiBorderLayout ancestor, keep the inherited size.
      if (isFloating() || getAncestorLayout() == null)
         return prefSize;

      Dimension rootSize = getRootPane().getSize();
      String location = getAncestorLayout().getLocation(LargePalette.this);
      int newHeight;
      int newWidth;

      if ("South".equals(location) || "North".equals(location))
      {
         // For example, a root height of 800 and a preferred height of 300 give min(300, 240) =
         // 240, with a width of 10000 so the layout stretches the palette along the edge; East and
         // West cap the width the same way.
         newHeight = (int) Math.min(prefSize.height, rootSize.height*.3);
         return new Dimension(10000,newHeight);
      }
      else if ("East".equals(location) || "West".equals(location))
      {
         newWidth = (int) Math.min(prefSize.width, rootSize.width*.3);
         return new Dimension(newWidth,10000);
      }
      else
         return prefSize;
   }
}
