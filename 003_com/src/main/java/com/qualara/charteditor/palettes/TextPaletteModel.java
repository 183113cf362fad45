package com.qualara.charteditor.palettes;

import com.qualara.charteditor.ISelectedItem;
import com.qualara.vis.specification.AbstractSpecification;

import java.util.HashMap;

/**
 * The font of the selected texts: family, size, weight and style, and colour; values that
 * differ between the texts are null (mixed).
 */
public class TextPaletteModel extends PaletteModel {

    static final String[] kKeys = { TextPalette.TEXT_FONT_COLOR, TextPalette.TEXT_FONT_FAMILY,
        TextPalette.TEXT_FONT_SIZE, TextPalette.TEXT_FONT_WEIGHT, "font-style" };

    private HashMap mValues = new HashMap();

    void fillAttributeHolder(final ISelectedItem selItem, final AbstractSpecification spec) {
        final HashMap map = new HashMap();
        for (int i = 0; i < kKeys.length; i++) {
            // Every key is present as null, so an item with no specification still adds a map with
            // all five keys.
            map.put(kKeys[i], null);
        }
        if (spec != null) {
            selItem.getStyleResolver(spec.getTop()).getStyleAttributes(map, true);
        }
        attributeHolder.addAttributeMap(map);
    }

    void loadData() {
        // A copy, so clearing the holder later does not change what getValue returns.
        mValues = new HashMap(attributeHolder.getMap());
    }

    /** The value of the attribute (a VizML style attribute), or null. */
    public String getValue(final String key) {
        // Also null for keys not in kKeys.
        return (String) mValues.get(key);
    }
}
