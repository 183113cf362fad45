/*
 * Base for panels that show one image of the selected test in a scrolling label; subclasses supply
 * the icon, and a shared placeholder fills in when there is no test or no icon.
 */
package com.qualara.vis.imagetester.panels;

import com.qualara.vis.imagetester.gui.SelectionModel;
import com.qualara.vis.imagetester.tests.Test;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

public abstract class ImagePanel extends ImageTestPanel {
   private static final int IMAGE_WIDTH = 400;
   private static final int IMAGE_HEIGHT = 300;
   /**
    * Built once when the class loads and shared by all instances; the size constants above are
    * compile-time values, so they are already set when this runs.
    */
   private static final Icon MISSING = createMissingImage();
   
   private static Icon createMissingImage() {
      Image image = new BufferedImage(IMAGE_WIDTH, IMAGE_HEIGHT,
            BufferedImage.TYPE_3BYTE_BGR);
      Graphics graphics = image.getGraphics();
      graphics.setColor(Color.lightGray);
      graphics.fillRect(0, 0, IMAGE_WIDTH, IMAGE_HEIGHT);
      graphics.setColor(Color.red);
      graphics.setFont(new Font("default", Font.PLAIN, 200));
      // Draws a red question mark in a 200-point font on the 400 by 300 light-gray field.
      graphics.drawString("?", 133, 225);
      return new ImageIcon(image);
   }
   
   private JLabel label = new JLabel();
   private JScrollPane scrollPane = new JScrollPane(label);
   
   public ImagePanel(SelectionModel selectionModel) {
      super(selectionModel);
      // Fixes the preferred view at 420 by 320, the image size plus 20 pixels each way, whatever
      // size the loaded image has.
      scrollPane.setPreferredSize(new Dimension(IMAGE_WIDTH + 20,
            IMAGE_HEIGHT + 20));
      add(scrollPane);
   }
   /**
    * A null test skips getIcon entirely, and a null icon from a subclass also falls back to the
    * placeholder, so subclasses may return null on any failure.
    */
   public void handleUpdate() {
      Icon icon = MISSING;
      
      if (getTest() != null) {
         icon = getIcon(getTest());
         if (icon == null) {
            icon = MISSING;
         }
      }
      label.setIcon(icon);
   }
   protected abstract Icon getIcon(Test test);
}
