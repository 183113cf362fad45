/*
 * Describes one data variable for the graphboard zone lists (its name, source id, type, labels,
 * date and output formats and optional mr arrays) and draws it as an icon plus text in a Swing
 * JList. A static initializer loads the per-type icons once into a shared map. getImageIcon picks
 * an icon from that map unless the variable has mrComponents, and the renderers built by
 * makeCellRenderer call getImageIcon and getDisplayName for each cell. Only the variable type can
 * change after construction.
 */
package com.qualara.vis.graphboard.zone;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.template.GraphboardField;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.util.Log;

import java.awt.Color;
import java.awt.Component;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class ZoneVariable {
	private final String variableId;
	private final String name;
	private final String statName;
	/**
	 * The only non-final field; setVariableType replaces it, which changes both the icon chosen
	 * and the result of isSimilar.
	 */
	private VariableType type;
	private final String label;
	private final String labelColumn;
	private final FormatSpecification outputFormat;
	/**
	 * When non-null, getImageIcon ignores the type and shows a set icon instead; null marks an
	 * ordinary variable.
	 */
	private final String[] mrComponents;
	private final String[] mrLabels;
	private final String[] mrVariableLabels;
	private final boolean isCategoryComponentMR;
	private final String dateFormat;

	/**
	 * Shared icon cache filled once by the static initializer; a type with no entry yields a null
	 * icon from getIcon.
	 */
	private final static Map<VariableType, ImageIcon> TYPE_ICONS = new HashMap<VariableType, ImageIcon>(13);

	/**
	 * Reads the named image from the zoneIcons resource folder, found through the Graphboard
	 * class, on every call; a read failure reaches the caller as IOException.
	 */
	private static ImageIcon makeIcon(String fileName) throws IOException {
		URL i = Graphboard.class.getResource("/com/qualara/vis/graphboard/resource/zoneIcons/" + fileName); //$NON-NLS-1$
		return new ImageIcon(ImageIO.read(i));
	}

	public static ImageIcon getIcon(VariableType type) {
		return TYPE_ICONS.get(type);
	}

	/**
	 * The argument chooses the icon only for variables without mrComponents; mr variables get
	 * MCSetVar.png when isCategoryComponentMR is true, else MDSetVar.png, read from resources on
	 * each call rather than cached. On a read error a warning is logged and null is returned, so
	 * the cell shows no icon.
	 */
	public ImageIcon getImageIcon(VariableType type) {
		try {
			if ( this.getMrComponents() == null ) {
				return getIcon(type);
			} else if (this.getIsCategoryComponentMR()) {
				return makeIcon("MCSetVar.png");
			} else {
				return makeIcon("MDSetVar.png");
			}
		} catch (IOException ex) {
			Log.warning("could not read images: " + ex.toString()); //$NON-NLS-1$
			return null;
		}
	}

	static {
		// All icons load in one try block, so an IOException on any file skips the remaining puts
		// and leaves those later types without icons; the class still loads and only logs a
		// warning. Some types share an image, such as BOOLEAN and FLAG.
		try {
			TYPE_ICONS.put(VariableType.BOOLEAN, makeIcon("flag_binary.gif"));//$NON-NLS-1$
			TYPE_ICONS.put(VariableType.CLEM_UNKNOWN_SET, makeIcon("default_auto.gif"));//$NON-NLS-1$
			TYPE_ICONS.put(VariableType.NUMBER, makeIcon("range_scale.gif"));//$NON-NLS-1$
			TYPE_ICONS.put(VariableType.DATE_NUMERIC, makeIcon("date_range.gif"));//$NON-NLS-1$
			TYPE_ICONS.put(VariableType.DATE_ORDERED, makeIcon("date_ordered_set.png"));//$NON-NLS-1$
			TYPE_ICONS.put(VariableType.DATE_SET, makeIcon("date.png"));//$NON-NLS-1$
			TYPE_ICONS.put(VariableType.FLAG, makeIcon("flag_binary.gif"));//$NON-NLS-1$
			TYPE_ICONS.put(VariableType.ORDERED_NUMBERS, makeIcon("orderset_ordinal.gif"));//$NON-NLS-1$
			TYPE_ICONS.put(VariableType.ORDERED_SET, makeIcon("orderset_ordinal.gif"));//$NON-NLS-1$
			TYPE_ICONS.put(VariableType.SET, makeIcon("set_nominal.gif"));//$NON-NLS-1$
			TYPE_ICONS.put(VariableType.TYPELESS, makeIcon("typeless_null.gif"));//$NON-NLS-1$
			TYPE_ICONS.put(VariableType.NUMBER_SET, makeIcon("set_nominal.gif")); //$NON-NLS-1$
		} catch (IOException ex) {
			Log.warning("could not read images: " + ex.toString()); //$NON-NLS-1$
		}
	}

	/**
	 * Arguments are passed on in a different order, with outputFormat moved ahead of the mr
	 * arrays, and statName is left null.
	 */
	public ZoneVariable(String name, String variableId, VariableType type, String dateFormat, String label, String labelColumn, String[] mrComponents, String[] mrLabels, String[] mrVariableLabels, boolean isCategoryComponentMR, FormatSpecification outputFormat) {
		this(name, variableId, type, dateFormat, label, labelColumn, outputFormat, mrComponents, mrLabels, mrVariableLabels, isCategoryComponentMR, null);
	}

	/**
	 * <p>
	 * Only constructor that actually assigns the fields.
	 * </p>
	 * 
	 */
	private ZoneVariable(String name, String variableId, VariableType type, String dateFormat, String label, String labelColumn, FormatSpecification outputFormat, String[] mrComponents, String[] mrLabels, String[] mrVariableLabels, boolean isCategoryComponentMR, String statName) {
		super();
		this.variableId = variableId;
		this.dateFormat = dateFormat;
		this.name = name;
		this.statName = statName;
		this.type = type;
		this.label = label;
		this.labelColumn = labelColumn;
		this.mrComponents = mrComponents;
		this.mrVariableLabels = mrVariableLabels;
		this.mrLabels = mrLabels;
		this.isCategoryComponentMR = isCategoryComponentMR;
		this.outputFormat = outputFormat;
	}

	/**
	 * Short form for a variable with a statName: source id, labels, output format and mr arrays
	 * are all null and isCategoryComponentMR is false, so getImageIcon uses the type map.
	 */
	public ZoneVariable(String name, String statName, VariableType type, String dateFormat) {
		this(name, null, type, dateFormat, null, null, null, null, null, null, false, statName);
	}

	public VariableType getVariableType() {
		return type;
	}

	public String getSourceID() {
		return variableId;
	}

	public String[] getMrComponents() {
		return mrComponents;
	}

	public void setVariableType(VariableType type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getStatName() {
		return statName;
	}

	public String toString() {
		return name;
	}

	public String getLabel() {
		return label;
	}
	public String getLabelColumn() {
		return labelColumn;
	}

	public String getDisplayName() {
		// The label wins only when it is set and the zone-label-priority preference is on, which
		// defaults to false; otherwise the name is shown, so a null label always falls back to the
		// name.
		if ( label != null && GraphboardPreferences.getBoolean("zone-label-priority", false) ) { //$NON-NLS-1$
			return label;
		} else {
			return name;
		}
	}

	public FormatSpecification getOutputFormat() {
		// Returns a clone so callers can change the format without touching this variable's own;
		// null stays null.
		return outputFormat == null ? null : (FormatSpecification) outputFormat.clone();
	}

	public boolean isSimilar(ZoneVariable var) {
		// Matches on name and type only; id, labels, formats and mr data are ignored, so two
		// variables with equal name and type count as similar even if their source ids differ.
		return var != null && name.equals(var.name) && type == var.type;
	}

    /**
     * <p>
     * Checks whether a list of {@link GraphboardField} contains a field from its name.
     * </p>
     *
     * @param vars List of fields to scan
     * @param name Name of the searched field
     * @return <code>true</code> is one of the field in the list has the provided name, <code>false</code> otherwise.
     */
    private static boolean contain(List<GraphboardField> vars, String name) {
		// A null or empty list means no match; otherwise a linear scan compares names exactly,
		// case included.
		if ( vars != null && vars.size() != 0 ) {
			for (GraphboardField var : vars) {
				if ( var.getName().equals(name) ) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

    /**
     * <p>
     * Handles the cell rendering of a ZoneVariable, taking into account if it is missing, or changed.
     * Variables whose name is in either list are drawn in red.
     * </p>
     *
     * <p>Both lists may be <code>null</code>.</p>
     *
     * @param changedVars List of changed variables
     * @param missingVars List of missing variables
     * @return a ListCellRenderer for a JList of {@link ZoneVariable}.
     */
	public static ListCellRenderer makeCellRenderer(List<GraphboardField> changedVars, List<GraphboardField> missingVars) {
		// The two lists are captured by reference, so later changes to them show on the next
		// repaint.
		return new DefaultListCellRenderer(){
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				// The superclass first sets this row's text, colours and selection look; the icon,
				// colour and text set below override it.
				JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if ( value instanceof ZoneVariable ) {
					ZoneVariable var = (ZoneVariable) value;
					label.setIcon(var.getImageIcon(var.getVariableType()));
					if ( contain(changedVars, var.getName()) || contain(missingVars, var.getName())) {
						// Red is set only here, and the superclass call above resets the
						// foreground for every cell, so the colour does not carry over to later
						// rows.
						label.setForeground(Color.red);
					}
					String text = var.getDisplayName();
					label.setText(text);
				}
				// An empty border replaces any focus border the superclass set.
				label.setBorder(BorderFactory.createEmptyBorder());
				return label;
			}
		};
	}

	public static ListCellRenderer makeCellRenderer() {
		// Defaults to filling the selected row's background.
		return makeCellRenderer(true);
	}

	public static ListCellRenderer makeCellRenderer(boolean fillSelection) {
		return new ZoneVariableRenderer(fillSelection);
	}

	private static class ZoneVariableRenderer extends DefaultListCellRenderer {

		private boolean fillSelection;

		ZoneVariableRenderer(boolean fillSelection) {
			this.fillSelection = fillSelection;
		}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			// With fillSelection false, isSelected is passed on as false, so a selected row is
			// drawn like any other with no highlight; with true the normal selection colours
			// apply.
			JLabel retVal = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected && fillSelection, cellHasFocus);
			// Values of other types keep the text the superclass derived from them.
			if ( value instanceof ZoneVariable ) {
				ZoneVariable var = (ZoneVariable) value;
				retVal.setIcon(var.getImageIcon(var.getVariableType()));
				String text = var.getDisplayName();
				retVal.setText(text);
			}
			return retVal;
		}
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public boolean getIsCategoryComponentMR() {
		return isCategoryComponentMR;
	}

	public String [] getMrLabels() {
		return mrLabels;
	}

	public String [] getMrVariableLabels() {
		return mrVariableLabels;
	}
}
