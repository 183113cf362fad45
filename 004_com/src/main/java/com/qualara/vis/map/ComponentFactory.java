/*
 * Builds two preconfigured spinners, an integer angle and a fractional percentage, each with a
 * number editor and a tooltip taken from localized messages.
 */
package com.qualara.vis.map;

import com.qualara.vis.map.wizard.MapLocalization;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class ComponentFactory {

    public static JSpinner makeAngleSpinner() {
        final SpinnerNumberModel model = new SpinnerNumberModel(15, 0, 20, 1);
        final JSpinner spinner = new JSpinner(model);
        spinner.setEditor(new JSpinner.NumberEditor(spinner, "  0"));
        spinner.setToolTipText(getString("angleTooltip"));
        return spinner;
    }

    public static JSpinner makePercentSpinner() {
        // The model holds a fraction, not a percent: the "0.0%" editor multiplies by 100, so 0.99
        // shows as 99.0% and each 0.002 step moves it by 0.2%.
        final SpinnerNumberModel model = new SpinnerNumberModel(0.99, 0.90, 1.0, 0.002);
        final JSpinner spinner = new JSpinner(model);
        spinner.setEditor(new JSpinner.NumberEditor(spinner, "0.0%"));
        spinner.setToolTipText(getString("areaPercent"));
        return spinner;
    }

    private static String getString(String key) {
        return MapLocalization.getLocalizedMessage(key);
    }
}
