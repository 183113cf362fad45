/*
 * Shows a read-only, single-selection table of maps, one row per map, with its name, a key and
 * value summary, a comment and a scaled preview image. The constructor fixes the row height,
 * header renderer, focus keys and selection mode. loadTable appends rows to the model, which must
 * be a DefaultTableModel, and then postLoad sizes the four columns and gives each its renderer.
 * The renderers share ROW_HEIGHT and COLUMN_WIDTH_PREVIEW with the table: the keys renderer stops
 * adding lines once they pass the row height, and the preview renderer scales images into a box of
 * preview width by row height.
 */
package com.qualara.vis.graphboard.map;

import com.qualara.vis.graphboard.GraphboardInternationalization;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.image.BufferedImage;
import java.util.Collection;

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

/**
 * Simple render for the {@link MapTable}
 * <ul>
 * <li>Column index 0 - the map name
 * <li>Column index 1 - the MapInfo
 * <li>Column index 2 - the map comment
 * <li>Column index 3 - the map preview
 * </ul>
 */
public class MapTable extends JTable {

	/**
	 * Column indexes follow the order of the values in each row built by loadTable, and the order
	 * of the widths set in postLoad.
	 */
	public static final int COLUMN_NAME = 0;
	public static final int COLUMN_KEYS = 1;
	public static final int COLUMN_COMMENT = 2;
	public static final int COLUMN_PREVIEW = 3;

	/**
	 * Fixed height of every row; it is also the box height for preview scaling and the limit on
	 * how many key lines the keys column shows.
	 */
	private static final int ROW_HEIGHT = 120;
	/**
	 * The preview column is pinned to this width, and the preferred widths of the other three
	 * columns are derived from it.
	 */
	private static final int COLUMN_WIDTH_PREVIEW = 180;
	private static final int COLUMN_WIDTH_MIN = 5;

	/**
	 * Construct the map table
	 * 
	 * @param model
	 *            table model for {@link MapTable}
	 */
	public MapTable(TableModel model) {
		super(model);
		initTable();
	}

	/**
	 * override to set all cells as not editable
	 * 
	 * @param row
	 *            number
	 * @param column
	 *            index
	 * 
	 * @return false always
	 */
	public boolean isCellEditable(int row, int column) {
		return false;
	}

	/**
	 * load the column of model with data
	 * 
	 * @param mapInfos
	 *            list of MapInfo import
	 */
	public void loadTable(Collection<MapInfo> mapInfos) {
		// The cast throws ClassCastException unless the table was built with a DefaultTableModel;
		// rows are appended, so a second call adds to the existing rows rather than replacing
		// them.
		DefaultTableModel tModel = (DefaultTableModel) this.getModel();

		for (MapInfo info : mapInfos) {
			// The whole MapInfo goes into column 1 so that KeysCellRenderer can read both its keys
			// and values; the preview is drawn as an image only when it is a BufferedImage.
			tModel.addRow(new Object[] { info.getMapName(), info, info.getComment(), info.getPreview() });
		}
		// postLoad runs on every load, so the column widths and renderers are set again each time.
		postLoad();
	}

	/*
	 * post load column processing
	 */
	private void postLoad() {
		// With a preview width of 180 the preferred widths come out as name 108, keys 270, comment
		// 144 and preview 180 pixels.
		int[] columnWidths = new int[4];
		columnWidths[3] = COLUMN_WIDTH_PREVIEW;
		columnWidths[2] = (int) (COLUMN_WIDTH_PREVIEW * 0.8);
		columnWidths[1] = (int) (COLUMN_WIDTH_PREVIEW * 1.5);
		columnWidths[0] = (int) (COLUMN_WIDTH_PREVIEW * 0.6);

		TableColumnModel colModel = this.getColumnModel();
		// getColumn throws if the column model has fewer than four columns.
		for (int i = 0; i <= columnWidths.length - 1; i++) {
			TableColumn col = colModel.getColumn(i);
			col.setPreferredWidth(columnWidths[i]);

			// Setting min and max to the same width pins the preview column at 180, so the box
			// used by resize matches the real cell width; the other columns can shrink down to 5
			// pixels.
			if (i == COLUMN_PREVIEW) {
				col.setMaxWidth(columnWidths[i]);
				col.setMinWidth(columnWidths[i]);
				col.setCellRenderer(new NormalCellRenderer());
			} else {
				if (i == COLUMN_NAME) {
					col.setCellRenderer(new NormalCellRenderer());
				} else if (i == COLUMN_KEYS) {
					col.setCellRenderer(new KeysCellRenderer());
				} else if (i == COLUMN_COMMENT) {
					col.setCellRenderer(new CommentCellRenderer());
				}
				col.setMinWidth(COLUMN_WIDTH_MIN);
			}
		}
	}

	/*
	 * initialize the table
	 */
	private void initTable() {
		// NormalCellRenderer compares the view column index with COLUMN_PREVIEW, so letting users
		// move columns would change which column is drawn as an image.
		getTableHeader().setReorderingAllowed(false);
		setShowGrid(true);
		setRowHeight(ROW_HEIGHT);
		getTableHeader().setDefaultRenderer(new MapHeaderRenderer());
		// Passing null lets the table inherit its forward and backward focus traversal keys from
		// its parent instead of keeping its own set.
		setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
		setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setRowSelectionAllowed(true);
	}

	/**
	 * Text area renderer for comments
	 */
	@SuppressWarnings("serial")
	class CommentCellRenderer extends JTextArea implements TableCellRenderer {

		/**
		 * Word wrapping breaks long comments at word boundaries inside the fixed row height.
		 */
		public CommentCellRenderer() {
			this.setEditable(false);
			this.setWrapStyleWord(true);
			this.setLineWrap(true);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {

			// The focused cell gets the look-and-feel focus border; every other cell gets a 1 by 2
			// pixel empty padding.
			if (hasFocus) {
				setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
			} else {
				setBorder(new EmptyBorder(1, 2, 1, 2));
			}

			// One renderer instance paints every cell of the column, so text, border and colours
			// are reset on each call; a null value shows as empty text.
			this.setText(value == null ? "" : value.toString());
			// The accessible name and description carry the cell text so that screen readers read
			// the comment.
			this.getAccessibleContext().setAccessibleName(this.getText());
			this.getAccessibleContext().setAccessibleDescription(this.getText());

			setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
			setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());

			return this;
		}
	}

	/**
	 * Text area renderer for "keys" column
	 */
	@SuppressWarnings("serial")
	class KeysCellRenderer extends JTextArea implements TableCellRenderer {

		/**
		 * Wrapping is off because getTrauncateKeyValueText already puts each key on its own line
		 * and shortens lines that are too wide.
		 */
		public KeysCellRenderer() {
			this.setEditable(false);
			this.setLineWrap(false);
			this.setWrapStyleWord(false);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {

			if (hasFocus) {
				setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
			} else {
				setBorder(new EmptyBorder(1, 2, 1, 2));
			}

			// The width is read from the live column, so truncation follows the current width
			// after the user resizes the column.
			int columnWidth = table.getColumnModel().getColumn(column).getWidth();
			// Any value that is not a MapInfo is shown as an empty cell.
			if (value instanceof MapInfo) {
				this.setText(getTrauncateKeyValueText(table, ((MapInfo) value).getKeys(),
						((MapInfo) value).getValues(true), columnWidth));
			} else {
				this.setText("");
			}

			this.getAccessibleContext().setAccessibleName(this.getText());
			this.getAccessibleContext().setAccessibleDescription(this.getText());

			setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
			setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());

			return this;
		}

		/**
		 * format the cell text, one line per key, and truncate the values of a
		 * key when they do not fit into the column width
		 * 
		 * @param table
		 *            JTable
		 * @param keyArray
		 *            keys
		 * @param sourceVariables
		 *            values for each key
		 * @param columnWidth
		 *            width of the column
		 * @return truncated and formatted string
		 */
		private String getTrauncateKeyValueText(JTable table, String[] keyArray, String[][] sourceVariables,
				int columnWidth) {

			// keyArray and sourceVariables are indexed in parallel, so sourceVariables needs at
			// least one row per key.
			if (keyArray == null) {
				return "";
			}

			FontMetrics fontMetrics = table.getFontMetrics(table.getFont());

			// check that ellipsis character can be displayed
			final char ellipsisChar = '\u2026';
			// Falls back to three dots when the table font has no glyph for the single ellipsis
			// character.
			String ellipsis = table.getFont().canDisplay(ellipsisChar) ? ellipsisChar + "" : "...";

			StringBuffer finalBuff = new StringBuffer();

			for (int keyIndex = 0; keyIndex < keyArray.length; keyIndex++) {
				boolean truncated = false;
				String key = keyArray[keyIndex];
				// key + source variable text
				StringBuilder workingText = new StringBuilder(key + " (");
				// unappended (source variable) text or "...", if necessary
				StringBuilder checkCharLengthText = new StringBuilder(workingText);

				// Values are added one at a time, and each candidate line plus the ellipsis is
				// measured against the column width less a 4 pixel margin; the first value that
				// does not fit marks the line truncated and ends the loop, so only the values
				// before it are kept.
				for (int sourceVarIndex = 0; sourceVarIndex < sourceVariables[keyIndex].length; sourceVarIndex++) {
					checkCharLengthText.append(sourceVariables[keyIndex][sourceVarIndex]);
					if (sourceVarIndex < sourceVariables[keyIndex].length - 1) {
						checkCharLengthText.append("; ");
					}
					if ((fontMetrics.stringWidth(checkCharLengthText + ellipsis)) >= columnWidth - 4) {
						// truncate
						truncated = true;
						break;
					} else {
						workingText.append(sourceVariables[keyIndex][sourceVarIndex]);
						if (sourceVarIndex < sourceVariables[keyIndex].length - 1) {
							// The kept text gets "; " only after a non-empty value, while the
							// measured text always gets it, so the measurement can be slightly
							// wider than the kept text.
							workingText.append(sourceVariables[keyIndex][sourceVarIndex].length() > 0  ? "; " : "");
						}
					}
				}

				// trim removes the trailing space left by "; ", so a key A whose value x fits but
				// whose value y does not becomes "A (x;…)", and one where no value fits becomes "A
				// (…)".
				StringBuilder keyBuilder = new StringBuilder(workingText.toString().trim());
				if (truncated) {
					keyBuilder.append(ellipsis);
				}
				keyBuilder.append(")\n");

				// terminate if too much data then display ellipsis
				if (fontMetrics.getHeight() * (keyIndex + 1) > ROW_HEIGHT - 10) {
					finalBuff.append(ellipsis);
					break;
				}
				finalBuff.append(keyBuilder);
			}
			return finalBuff.toString();
		}

	}

	/**
	 * Default rendered for {@link MapTable} table text
	 */
	@SuppressWarnings("serial")
	class NormalCellRenderer extends DefaultTableCellRenderer {

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			Component comp = super.getTableCellRendererComponent(table, value,
					isSelected, hasFocus, row, column);

			// Top-left alignment keeps text and preview images at the top of the tall rows.
			this.setHorizontalAlignment(SwingConstants.LEFT);
			this.setVerticalAlignment(SwingConstants.TOP);

			// paint preview images
			if (column == COLUMN_PREVIEW) {
				if (value instanceof BufferedImage) {
					BufferedImage img = (BufferedImage) value;
					Dimension newDim = resize(img);

					Image scaledImage = img.getScaledInstance(newDim.width, newDim.height, Image.SCALE_SMOOTH);

					this.setIcon(new ImageIcon(scaledImage));
				} else {
					// The icon is cleared for non-image values because the renderer is reused,
					// otherwise the previous row's image would still be shown.
					this.setIcon(null);
				}
				// Clearing the text keeps the preview value's toString from being drawn beside the
				// image.
				this.setText(null);
				// The preview cell gets a fixed localized accessible name instead of text taken
				// from the image.
				String tableName = GraphboardInternationalization.getLocalizedMessage("mapPreviewScreenReader");
				this.getAccessibleContext().setAccessibleName(tableName);
				this.getAccessibleContext().setAccessibleDescription(tableName);
			}
			return comp;
		}

		/**
		 * resize the image based on cell size
		 */
		private Dimension resize(BufferedImage image) {

			Dimension newDim = new Dimension();
			Dimension imgDim = new Dimension(image.getWidth(), image.getHeight());
			Dimension boxDim = new Dimension(COLUMN_WIDTH_PREVIEW, ROW_HEIGHT);

			// The smaller ratio keeps the aspect ratio and fits both sides into the 180 by 120
			// box: a 360x60 image gives min(0.5, 2) = 0.5 and becomes 180x30, and a 90x60 image
			// gives 2 and is enlarged to 180x120.
			double ratio = Math.min(boxDim.getWidth() / imgDim.getWidth(), boxDim.getHeight() / imgDim.getHeight());

			newDim.width = (int) Math.round(imgDim.getWidth() * ratio);
			newDim.height = (int) Math.round(imgDim.getHeight() * ratio);

			return newDim;
		}
	}

	/**
	 * Simple header renderer for {@link MapTable}s
	 */
	@SuppressWarnings("serial")
	class MapHeaderRenderer extends DefaultTableCellRenderer {

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			// No component is returned when there is no table to take the header colours from.
			if (null == table) {
				return null;
			}

			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// The cast holds because DefaultTableCellRenderer is a JLabel that returns itself; the
			// header background and cell border replace the table cell styling.
			comp.setBackground(table.getTableHeader().getBackground());
			((JLabel) comp).setBorder(UIManager.getBorder("TableHeader.cellBorder"));
			((JLabel) comp).setHorizontalAlignment(SwingConstants.LEFT);

			return comp;
		}
	}
}
