package com.qualara.vis.graphboard.zone.view;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.zone.model.ZoneVariable;
import com.qualara.vis.graphboard.zone.model.ZoneVariableV;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.util.Log;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Holds ImageIcon objects which correspond to different variable types.
 */
public final class TypeIcons {

    /**
     * Holds mapping between variable types and the ImageIcons representing them.
     */
    private static final Map<VariableType, ImageIcon> TYPE_ICONS = new HashMap<>(13);

	/**
	 * Static initializer reads icons from the classpath resources.
	 *
	 */
	static {
		// One failed icon stops the rest of this block, so types listed after it have no icon and
		// getImageIcon returns null for them.
		try {
			// BOOLEAN and FLAG share an image, as do SET and NUMBER_SET and the two ordered types,
			// each loaded as its own ImageIcon.
			TYPE_ICONS.put(VariableType.BOOLEAN,        makeIcon("flag_binary.gif"));
			TYPE_ICONS.put(VariableType.CLEM_UNKNOWN_SET, makeIcon("default_auto.gif"));
			TYPE_ICONS.put(VariableType.NUMBER,       makeIcon("range_scale.gif"));
			TYPE_ICONS.put(VariableType.DATE_NUMERIC,     makeIcon("date_range.gif"));
			TYPE_ICONS.put(VariableType.DATE_ORDERED,     makeIcon("date_ordered_set.png"));
			TYPE_ICONS.put(VariableType.SET,          makeIcon("set_nominal.gif"));
			TYPE_ICONS.put(VariableType.FLAG,         makeIcon("flag_binary.gif"));
			TYPE_ICONS.put(VariableType.TYPELESS,         makeIcon("typeless_null.gif"));
			TYPE_ICONS.put(VariableType.ORDERED_SET,      makeIcon("orderset_ordinal.gif"));
			TYPE_ICONS.put(VariableType.ORDERED_NUMBERS, makeIcon("orderset_ordinal.gif"));
			TYPE_ICONS.put(VariableType.DATE_SET, makeIcon("date.png"));
			TYPE_ICONS.put(VariableType.NUMBER_SET,          makeIcon("set_nominal.gif"));
        } catch (IOException e) {
			Log.warning("could not read images: " + e.toString());
		}
	}

    /**
     * Declared after the first static block, so these are set only by the block below; either
     * stays null if loading fails.
     */
    private static ImageIcon mcSetVarIcon, mdSetVarIcon;
    
    static {
        try {
            mcSetVarIcon = makeIcon("MCSetVar.png");
            mdSetVarIcon = makeIcon("MDSetVar.png");
        } catch (IOException e) {
            Log.warning("could not read images: " + e.toString());
        }
    }

     public static ImageIcon getImageIcon(ZoneVariable variable) {
        return getImageIcon(variable, variable.getVariableType());
    }
    /**
     * Returns the ImageIcon that represents the given variable type, or the
     * multiple response icon if the variable is a multiple response set.
     *
     * @param imageIdentifier is a VariableType representing the desired ImageIcon.
     * @return the ImageIcon that represents type.
     */
    public static ImageIcon getImageIcon(ZoneVariable variable, VariableType imageIdentifier) {
        // Only ZoneVariableV can be multiple response; the multiple-response icons ignore
        // imageIdentifier.
        boolean isMultipleResponseVariable = variable instanceof ZoneVariableV ? ((ZoneVariableV) variable).isMultipleResponse() : false;
        if (!isMultipleResponseVariable) {
            return TYPE_ICONS.get(imageIdentifier);
        } else {
            if (((ZoneVariableV) variable).getIsCategoryComponentMR()) {
                return mcSetVarIcon;
            } else {
                return mdSetVarIcon;
            }
        }
    }
    
    /**
     * Creates and returns a new ImageIcon given the filename of the image resource.
     */
    private static ImageIcon makeIcon(String filename) throws IOException {
        final URL url = Graphboard.class.getResource(
            "/com/qualara/vis/graphboard/resource/zoneIcons/" + filename);
        // A resource that is absent gives a null URL here; this method never actually throws
        // IOException.
        return new ImageIcon(url);
    }

}
