/*
 * Edit-mode-only large palette that puts a PaletteVariablesItem in the exterior panel and passes
 * visibility and orientation changes on to it. When docked on the East side, it sizes its height
 * against the graph's center area.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.util.MultiBorderLayout;

import java.awt.Dimension;
import java.awt.event.KeyEvent;

import javax.swing.BoxLayout;
import javax.swing.JToolBar;

public class InfoPalette extends LargePalette
{
   private final static String HELP_ID = "graphboard_variables";
   private PaletteVariablesItem variablesItem;

   public InfoPalette (Graphboard graphboard)
   {
      super ("info", graphboard, true);
      // Replaces LargePalette's BorderLayout after exterior has already been added, so the
      // toolbar's children are stacked vertically.
      setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
      setName(PaletteInternationalization.UiBundle.getString("infoPalette"));

      setMnemonic(KeyEvent.VK_R);

      variablesItem = new PaletteVariablesItem(graphboard, this);
      exterior.add (variablesItem);
      
      this.setHelpId (HELP_ID);
      
   }

   public PaletteVariablesItem getVariablesItem()
   {
      return variablesItem;
   }

   public void setVisible (boolean visible)
   {
      // The item's visibility is set before the toolbar's own.
      variablesItem.setVisible(visible);
      super.setVisible(visible);
   }

   public void setOrientation (int orientation)
   {
      // variablesItem stays null until the constructor assigns it, so calls made earlier in
      // construction skip it.
      if (variablesItem != null) variablesItem.layoutByOrientation(orientation);
      super.setOrientation (orientation);
   }

   public Dimension getPreferredSize()
   {
      Dimension prefSize = super.getPreferredSize();

      MultiBorderLayout mbl = getAncestorLayout();
      // super here is LargePalette's version, which for East returns a capped width and a height
      // of 10000; only that height is replaced below.
      if (mbl != null && !isFloating() && "East".equals(mbl.getLocation(this)))
      {
         Dimension graphSize = mbl.getCenterDimension();
         int newHeight;
         if (getOrientation() == JToolBar.VERTICAL)
         {
            // For example, a center height of 500 gives 400; a center height of 40 or less keeps
            // the preferred height, and a height of exactly 0 is raised to at least 250.
            newHeight = (graphSize.height > 40) ? ((graphSize.height * 4) / 5) : prefSize.height;
            newHeight = (graphSize.height == 0) ? Math.max(newHeight, 250) : newHeight;
            prefSize = new Dimension(prefSize.width, newHeight);
         }
         else // Put some amount of space on bottom for docked variables single row
         {
            // For example, a preferred height of 60 with a center height of 30 gives 48; in every
            // other case the preferred height is kept.
            newHeight = (prefSize.height > 48 && graphSize.height < 48) ? 48 : prefSize.height;
            prefSize = new Dimension(prefSize.width, newHeight);
         }
      }
      return prefSize;
   }

}
