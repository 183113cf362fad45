/*
 * Drives DataLabelsPaletteModel without a window: fillAttributeHolder loads the model from an
 * element, and apply writes it back. The first test checks that a custom number format on a
 * labeling survives an apply; the second that a pie labeling whose style has only a horizontal
 * text location still loads.
 */
package com.qualara.charteditor.palettes;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Test;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.TestCharts;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.coordinate.PolarTransformSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.format.NumberFormatSpecification;
import com.qualara.vis.specification.style.RelativeLocationType;
import com.qualara.vis.specification.style.StyleSpecification;

/**
 * The Data Labels palette writes the include list back to the element's labelings.
 */
public class DataLabelsPaletteModelTest {

    /**
     * A labeling's custom number format must still be there after the palette rewrites the
     * labelings.
     */
    @Test
    public void applyingTheIncludeListKeepsACustomNumberFormat() throws Exception {
        final VisualizationSpecification vis = TestCharts.withElements(
                "<point><labeling variable=\"c\"/><x variable=\"b\"/><y variable=\"c\"/></point>");
        final ElementSpecification point = vis.findDescendantsOfType(ElementSpecification.class)[0];
        final LabelingSpecification labeling = vis.findDescendantsOfType(LabelingSpecification.class)[0];
        // A format with a suffix stands for a user's own number format; any value would do as long
        // as it is checked after apply.
        final NumberFormatSpecification format = new NumberFormatSpecification();
        format.setSuffix(" kg");
        labeling.setFormatChild(format);

        final DataLabelsPaletteModel model = new DataLabelsPaletteModel(new EditorInfo());
        // The model must be loaded from the element before apply, or it has no labelings to carry
        // the format from.
        model.fillAttributeHolder(null, point);
        final HashMap props = new HashMap();
        // Only doLabeling is set, so apply works from what fillAttributeHolder loaded.
        props.put("doLabeling", "true");
        model.apply(null, props, point);

        // The labeling is looked up again from the visualization, since apply may have replaced
        // the labeling object.
        assertEquals(" kg", vis.findDescendantsOfType(LabelingSpecification.class)[0].getFormatChild().getSuffix());
    }

    @Test
    public void aPieLabelingWithOnlyAHorizontalLocationLoads() throws Exception {
        // An interval given a polar transform below is a pie.
        final VisualizationSpecification vis = TestCharts.withElements(
                "<interval><labeling variable=\"c\"/><x variable=\"a\"/><y variable=\"c\"/></interval>");
        vis.findDescendantsOfType(CoordinatesSpecification.class)[0].addCoordinateTransform(new PolarTransformSpecification());
        final StyleSpecification style = new StyleSpecification();
        // Only the horizontal location is set; the vertical one stays unset, which is the case
        // under test.
        style.setTextLocationHorizontal(RelativeLocationType.CENTER);
        vis.findDescendantsOfType(LabelingSpecification.class)[0].setStyle(style);

        final DataLabelsPaletteModel model = new DataLabelsPaletteModel(new EditorInfo());
        model.fillAttributeHolder(null, vis.findDescendantsOfType(ElementSpecification.class)[0]);

        // Loading completes without error and yields position mode 2.
        assertEquals(2, model.getPosMode());
    }
}
