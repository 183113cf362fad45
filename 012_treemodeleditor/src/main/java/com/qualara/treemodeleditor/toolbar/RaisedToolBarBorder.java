/*
 * Paints a toolbar border that adds a one-pixel raised edge (highlight on top and left, shadow on
 * right and bottom) when the toolbar is docked, on top of the inherited Windows toolbar border.
 * paintBorder asks isDockedToolBar, which reads the floating state from the toolbar's UI delegate,
 * and getBorderInsets reserves one pixel per side plus room for the grabber.
 */
package com.qualara.treemodeleditor.toolbar;

import com.sun.java.swing.plaf.windows.WindowsBorders;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicToolBarUI;

/**
 * Border for a raised toolbar
 */
public class RaisedToolBarBorder extends WindowsBorders.ToolBarBorder
{
   public RaisedToolBarBorder( Color highlight, Color shadow )
   {
      super( highlight, shadow );
   }

   @Override
   public void paintBorder( Component c, Graphics g, int x, int y, int width, int height )
   {
      super.paintBorder( c, g, x, y, width, height );

      // Floating toolbars keep only the inherited border.
      if( isDockedToolBar( c ))
      {
         // Draw outer raised
         g.setColor( highlight );
         g.drawLine( x, y+height-1, x, y );
         g.drawLine( x, y, x+width-1, y );

         g.setColor( shadow );
         g.drawLine( x+width-1, y, x+width-1, y+height-1 );
         g.drawLine( x+width-1, y+height-1, x, y+height-1 );
      }
   }

   /**
    * Returns false for non-toolbars and for other UI delegate types, so their borders stay flat.
    */
   protected boolean isDockedToolBar( Component c )
   {
      boolean result = false;
      if( c instanceof JToolBar )
      {
         if( ((JToolBar)c).getUI() instanceof BasicToolBarUI )
         {
            result = !((BasicToolBarUI)((JToolBar)c).getUI()).isFloating();
         }
         else if( ((JToolBar)c).getUI() instanceof MultiDockToolBarUI )
         {
            result = !((MultiDockToolBarUI)((JToolBar)c).getUI()).isFloating();
         }
      }
      return result;
   }

   public Insets getBorderInsets( Component c )
   {
      return getBorderInsets( c, new Insets(1, 1, 1, 1) );
   }

   /**
    * The passed insets object is overwritten and returned, and c must be a JToolBar.
    */
   public Insets getBorderInsets( Component c, Insets insets )
   {
      //Make room for border edges
      insets.right = insets.bottom = insets.left = insets.top = 1;

      //Make room for grabber
      if( ((JToolBar)c).isFloatable() )
      {
         // The grabber sits at the leading edge, so a floatable horizontal left-to-right bar gets
         // insets top 1, left 9, bottom 1, right 1.
         if( ((JToolBar)c).getOrientation() == SwingConstants.HORIZONTAL )
         {
            if( c.getComponentOrientation().isLeftToRight() )
            {
               insets.left = 9;
            } else
            {
              insets.right = 9;
            }
         } else {
            insets.top = 9;
         }
      }
      return insets;
   }
}
