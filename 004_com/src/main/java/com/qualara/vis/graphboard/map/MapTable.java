/*
 * A read-only Swing table that lists maps, one row per MapInfo, in four columns: name, keys with
 * their values, comment, and a scaled preview image. The constructor sets up the header, row
 * height, focus keys and single-row selection. loadTable then appends rows to the model, which
 * must be a DefaultTableModel, and postLoad sets the column widths and installs one renderer per
 * column. The keys renderer fits each key's values into the current column width and row height
 * using the table font, and the preview renderer scales each image into the fixed preview box.
 */
package com.qualara.vis.graphboard.map;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class MapTable extends JTable
{
   /**
    * These indices serve both as positions in each row array and as column-model indices, so
    * postLoad needs the model to have at least these four columns in this order.
    */
   public static final int COLUMN_NAME =      0;
   public static final int COLUMN_KEYS =      1;
   public static final int COLUMN_COMMENT =   2;
   public static final int COLUMN_PREVIEW =   3;

   /**
    * Row height in pixels, shared by setRowHeight, the keys renderer's line budget (120 - 10 = 110
    * pixels) and the 180 by 120 box that previews are scaled into.
    */
   private static final int ROW_HEIGHT =            120;
   private static final int COLUMN_WIDTH_PREVIEW =  180;
   private static final int COLUMN_WIDTH_MIN =      5;

   public MapTable(TableModel model)
   {
      super(model);
      this.initTable();
   }

   /**
    * Always return false to disable cell editing
    */
   public boolean isCellEditable(int row, int column)
   {
      return false;
   }

   /**
    * Rows are appended to whatever the model already holds; nothing is cleared here, so loading
    * the same collection twice lists every map twice.
    */
   public void loadTable(Collection<MapInfo> maps)
   {
      DefaultTableModel tableModel = (DefaultTableModel)this.getModel();

      Iterator<MapInfo> mapIterator = maps.iterator();
      while (mapIterator.hasNext())
      {
         MapInfo info = mapIterator.next();
         Object[] dataPoint = new Object[4];
         dataPoint[COLUMN_NAME] =     (Object)(info.getMapName());
         // The whole MapInfo goes in the keys column, not a string, because KeysCellRenderer reads
         // both getKeys and getValues from it; any other value there renders as empty text.
         dataPoint[COLUMN_KEYS] =     (Object)(info);
         dataPoint[COLUMN_COMMENT] =   (Object)(info.getComment());
         dataPoint[COLUMN_PREVIEW] =   (Object)(info.getPreview());
         tableModel.addRow(dataPoint);
      }

      // Widths and renderers are installed again after every load, replacing the previous renderer
      // instances.
      this.postLoad();
   }

   private void postLoad()
   {

      int width = MapTable.COLUMN_WIDTH_PREVIEW;
      int[] colWidths = new int[4];
      // Preferred widths derive from the 180-pixel preview width: name 108, keys 270, comment 144,
      // preview 180.
      colWidths[MapTable.COLUMN_NAME] =      (int)(0.6 * (double)width);
      colWidths[MapTable.COLUMN_KEYS] =      (int)(1.5 * (double)width);
      colWidths[MapTable.COLUMN_COMMENT] =   (int)(0.8 * (double)width);
      colWidths[MapTable.COLUMN_PREVIEW] =   width;


      TableColumnModel colModel = this.getColumnModel();
      TableColumn column;
      for (int i = 0; i <= 3; i++)
      {
         column =  colModel.getColumn(i);
         column.setPreferredWidth(colWidths[i]);

         // Min, max and preferred are all 180 for the preview column, so it cannot be resized and
         // always matches the width that resize scales images to; the other columns may shrink
         // down to 5 pixels.
         if (i == MapTable.COLUMN_PREVIEW)
         {
            column.setMaxWidth(colWidths[i]);
            column.setMinWidth(colWidths[i]);
            column.setCellRenderer(new NormalCellRenderer());
         }
         else
         {
            if (i == MapTable.COLUMN_NAME)
            {
               column.setCellRenderer(new NormalCellRenderer());
            }
            else if (i == MapTable.COLUMN_KEYS)
            {
               column.setCellRenderer(new KeysCellRenderer());
            }
            else if (i == MapTable.COLUMN_COMMENT)
            {
               column.setCellRenderer(new CommentCellRenderer());
            }

            column.setMinWidth(MapTable.COLUMN_WIDTH_MIN);
         }


      }
   }

   private void initTable()
   {
      // Reordering is off so view column indices stay equal to the COLUMN_ constants, which
      // NormalCellRenderer compares against the view column it is given.
      this.getTableHeader().setReorderingAllowed(false);
      this.setShowGrid(true);
      this.setRowHeight(MapTable.ROW_HEIGHT);
      this.getTableHeader().setDefaultRenderer(new MapHeaderRenderer());
      // A null set makes the table inherit its parent's forward and backward traversal keys
      // instead of keeping its own.
      this.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
      this.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);

      this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      this.setRowSelectionAllowed(true);
   }

   /**
    * Reuses the default label rendering for header cells, but paints it with the header's
    * background and header cell border, with text aligned left.
    */
   class MapHeaderRenderer extends DefaultTableCellRenderer
   {

      /**
       * The constructor
       */
      public MapHeaderRenderer()
      {
         super();
      }

      public Component getTableCellRendererComponent(JTable table,
                                                     Object value,
                                                     boolean isSelected,
                                                     boolean hasFocus,
                                                     int row,
                                                     int column)
      {
         Component c = super.getTableCellRendererComponent(table,
                                     value,
                                     isSelected,
                                     hasFocus,
                                     row,
                                     column);

         c.setBackground(table.getTableHeader().getBackground());
         ((JLabel)c).setBorder(UIManager.getBorder("TableHeader.cellBorder"));
         ((JLabel)c).setHorizontalAlignment(JLabel.LEFT);
         return c;
      }

   }

   /**
    * A word-wrapping text area, so long comments flow over several lines inside the 120-pixel row;
    * one instance serves every comment cell and is reconfigured on each call.
    */
   class CommentCellRenderer extends javax.swing.JTextArea implements TableCellRenderer
   {
      public CommentCellRenderer()
      {
         super();
         setEditable(false);
         setWrapStyleWord(true);
         setLineWrap(true);
      }

      public Component getTableCellRendererComponent(JTable table,
                                                     Object value,
                                                     boolean isSelected,
                                                     boolean hasFocus,
                                                     int row,
                                                     int column)
      {
         if(hasFocus)
            setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
         else
            setBorder(new EmptyBorder(1, 2, 1, 2));

         // A null comment shows as an empty cell rather than the text "null".
         setText((value == null) ? "" : value.toString());
         setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
         setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
         return this;
      }
   }

    /**
     * Wrapping is off because getTrauncateKeyValueText already ends each key with a line break and
     * cuts each line to the column width.
     */
    class KeysCellRenderer extends javax.swing.JTextArea implements TableCellRenderer
   {
      public KeysCellRenderer()
      {
         super();
         setEditable(false);
         this.setLineWrap(false);
         this.setWrapStyleWord(false);
      }

      public Component getTableCellRendererComponent(JTable table,
                                                     Object value,
                                                     boolean isSelected,
                                                     boolean hasFocus,
                                                     int row,
                                                     int column)
      {
         if(hasFocus)
            this.setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
         else
            this.setBorder(new EmptyBorder(1, 2, 1, 2));

         // The column's current width is read on every paint, so the key text is cut again
         // whenever the user resizes the column.
         int width = table.getColumnModel().getColumn(column).getWidth();
         if (value instanceof MapInfo)
         {
            this.setText(this.getTrauncateKeyValueText(table,
                                            ((MapInfo)value).getKeys(),
                                            ((MapInfo)value).getValues(true),
                                            width));
         }
         else
         {
            setText("");
         }
         setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
         setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
         return this;
      }

      /**
       * Builds one line per key, shaped as "key (v1; v2)", adding values while the candidate line
       * plus the truncation mark stays narrower than columnWidth - 4; values must hold a non-null
       * array for each index of keys. With a wide column, key "A" with values "x" and "y" gives "A
       * (x; y)\n".
       */
      private String getTrauncateKeyValueText(JTable table, String[] keys, String[][]values, int columnWidth)
      {
         StringBuffer keyBuffer =      new StringBuffer();
         StringBuilder sb =            null;
         StringBuilder bufferOutput =  null;
         StringBuilder testCheck =     null;

         int space = 4;

         // Null keys yield empty text; an empty keys array also yields empty text because the loop
         // never runs.
         if(keys == null) return "";

         FontMetrics fm = table.getFontMetrics(table.getFont());

         String trunc = "...";  //default to using periods
         //figure out what to use (elipsis or periods) based on current font
         char cElip = 0x2026;
         // A single ellipsis character is used when the table font can draw it; otherwise three
         // periods.
         boolean bHasElip = table.getFont().canDisplay(cElip);
         if (bHasElip)
         {
            trunc = cElip + "";
         }

         boolean trauncate = false;
         for(int k = 0; k < keys.length; k++)
         {
            String key = keys[k];
            sb = new StringBuilder(key + " (");
            testCheck = new StringBuilder(sb);
            trauncate = false;
            // testCheck holds the candidate line including the value being tried, while sb holds
            // only values already known to fit.
            for (int x = 0; x < values[k].length; x++)
            {
               testCheck.append(values[k][x]);
               if (x < (values[k].length - 1))
               {
                  testCheck.append("; ");
               }

               // The first value that does not fit ends the line; later, shorter values are not
               // tried.
               if (fm.stringWidth(testCheck + trunc) >= columnWidth - space)
               {
                  trauncate = true;
                  break;
               }
               else
               {
                  sb.append(values[k][x]);
                  if (x < (values[k].length - 1))
                  {
                     // An empty value adds no separator to the shown text, although testCheck
                     // still measures one.
                     String delim = (values[k][x].length() > 0) ? "; " : "";
                     sb.append(delim);
                  }
               }
            }

            //create the trauncated buffer
            bufferOutput = new StringBuilder(sb.toString().trim());
            if (trauncate)
            {
               bufferOutput.append(trunc);
            }
            bufferOutput.append(")\n");
            // Counts the lines used up to and including this key. With a font height of 16, keys 0
            // to 5 use up to 96 pixels and fit, while key 6 would need 112, which is more than
            // 110, so a lone truncation mark replaces it and the loop stops.
            int pixelHieghtUsed = fm.getHeight()*(k + 1);
            int tableHeight = MapTable.ROW_HEIGHT - 10;
            if ( pixelHieghtUsed > tableHeight)
            {
               //can no longer fit everything in the cell, so add a "trauncate" string and break
               keyBuffer.append(trunc);
               break;
            }
            else
            {
               keyBuffer.append(bufferOutput);
            }

         }

         return keyBuffer.toString();
      }
   }

   /**
    * Used for the name and preview columns, with content aligned to the top left; in the preview
    * column the text is replaced by a scaled image icon.
    */
   class NormalCellRenderer extends DefaultTableCellRenderer
   {
      public Component getTableCellRendererComponent(JTable table,
                                                     Object value,
                                                     boolean isSelected,
                                                     boolean hasFocus,
                                                     int row,
                                                     int column)
      {
         Component c = super.getTableCellRendererComponent(table,
                                     value,
                                     isSelected,
                                     hasFocus,
                                     row,
                                     column);

          // The same label instance is reused for every cell, so its alignment is set again on
          // each call.
          setHorizontalAlignment(SwingConstants.LEFT);
          setVerticalAlignment(SwingConstants.TOP);

          if (column == COLUMN_PREVIEW)
          {
            if (value instanceof java.awt.image.BufferedImage)
            {
                BufferedImage img = (BufferedImage)value;


                Dimension d = this.resize(img);
                Image i = img.getScaledInstance(d.width, d.height, Image.SCALE_SMOOTH);
                setIcon(new ImageIcon(i));
            }
            else
            {
                // The icon is cleared for non-image values because the reused renderer would
                // otherwise still show the previous row's image.
                setIcon(null);
            }

            // Text is cleared so the image's toString is not drawn beside the icon.
            setText(null);
          }

          return c;
      }

      /**
       * Scales by the smaller of 180/width and 120/height, keeping the aspect ratio and enlarging
       * small images too. For example, 360x120 gives factors 0.5 and 1.0 and becomes 180x60, while
       * 90x40 gives 2 and 3 and becomes 180x80.
       */
      private Dimension resize(BufferedImage img)
      {
         Dimension returnSize = new Dimension();
         Dimension imgSize = new Dimension(img.getWidth(), img.getHeight());
         Dimension displaySize = new Dimension(MapTable.COLUMN_WIDTH_PREVIEW, MapTable.ROW_HEIGHT);

         double hFactor = displaySize.getWidth() / imgSize.getWidth();
         double vFactor = displaySize.getHeight() / imgSize.getHeight();

         double scale = Math.min(hFactor, vFactor);

         returnSize.width = (int)Math.round(imgSize.getWidth() * scale);
         returnSize.height = (int)Math.round(imgSize.getHeight() * scale);

         return returnSize;

      }

   }

}
