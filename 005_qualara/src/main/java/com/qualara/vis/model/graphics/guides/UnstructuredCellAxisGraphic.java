/*
 * Builds the category axis drawn along a cell of an unstructured facet layout. The constructor
 * first toggles the model's transposition whenever its transformed location is not horizontal.
 * createPrimitives finds a sibling axis on the same side pair in the parent graphic and gives both
 * models, the cell and the bounds to one CellLabelingPrimitive. getPreferredSizes measures the
 * tallest leaf label to size the axis.
 */
package com.qualara.vis.model.graphics.guides;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.axes.AxisModel;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.location.AxisLocation;
import com.qualara.vis.model.scales.ScaleSystemManager;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.BoundaryOption;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.PositionedText;
import com.qualara.vis.util.TextContext;
import com.qualara.vis.view.primitives.CellLabelingPrimitive;
import com.qualara.vis.view.primitives.Primitive;
import com.qualara.vis.view.styles.LabelLocation;
import com.qualara.vis.view.styles.Style;

import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Axis Graphic that is able to return Implicit or Explicit labels for Categorical Data. It only be positioned on X or
 * X Opposite axes. The Category Axis for an Unstructured Facet Graphic.
 */
public class UnstructuredCellAxisGraphic extends AxisGraphic {
    public UnstructuredCellAxisGraphic(AxisModel model, ScaleSystemManager scaleSystemManager, Cell cell, FontRenderContext frc)
            throws VisualizationException {
        super(forceSpecHorizontal(model), scaleSystemManager, cell, false, frc);
    }

    /**
     * Static so it can run inside the super call. It changes the given model in place rather than
     * a copy, so the caller's model is altered too.
     */
    private static AxisModel forceSpecHorizontal(AxisModel model) {
        if (model.getTransformedAxisLocation().isHorizontal()) {
            return model;
        }
        model.setTransposed(!model.isTransposed());
        return model;
    }

    @Override
    protected List<? extends Primitive> createPrimitives() throws VisualizationException {
        if (!getStyle().isVisible()) {
            return Collections.emptyList();
        }

        AxisModel complementModel = null;

        // If several siblings qualify, the last one in the parent's child order wins. With none,
        // complementModel stays null and is passed on as null.
        for (AxisGraphic graphic : getParent().getChildrenOfType(AxisGraphic.class)) {
            if (isComplement(graphic)) {
                complementModel = graphic.getModel();
            }
        }

        CellLabelingPrimitive primitive = new CellLabelingPrimitive(getIdentifier(), this, cell, model, complementModel, getBounds());
        setTransforms(primitive, cell);

        return Collections.singletonList(primitive);
    }


    @Override
    public float[] getPreferredSizes(float screenSpaceWidth, float screenSpaceHeight) throws VisualizationException {
        Log.finer("Getting preferred sizes");
        final Rectangle2D bounds = getBounds();
        // An axis without bounds or with a hidden style takes no space.
        if (bounds == null || !getStyle().isVisible()) {
            return new float[]{0.0f, 0.0f};
        }

        Style tickLabelStyle = model.getTickLabelStyle();
        LabelLocation labelLocation = tickLabelStyle.getLabelLocation();
        Double stretchFactor = labelLocation.makeLocationForPositionedText(tickLabelStyle.getTextAlignment());

        TextContext textContext = tickLabelStyle.createTextContext(bounds, frc);

        double maxHeight = 0.0;

        Iterator<Cell> iterator = cell.getLeafIterator();
        while (iterator.hasNext()) {
            Cell innerCell = iterator.next();
            AString label = innerCell.getCombinedLabel();
            if (label == null) {
                continue;
            }

            // Each label is fitted into a box as wide as its leaf's inner width and half its inner
            // height, using the tick label style's angle, alignment stretch and font.
            Rectangle2D.Double allocationContainer =
                    new Rectangle2D.Double(0, 0, innerCell.getInnerBounds().getWidth(), innerCell.getInnerBounds().getHeight() / 2);
            label.setFont(textContext.getFont());

            PositionedText positionedText =
                    PositionedText.makeWithinShape(label.getIterator(), textContext, labelLocation.getAngleValue(), stretchFactor, allocationContainer,
                                                   null, true, true);
            // Keeps the tallest logical boundary including margins. For example, label heights 12
            // and 18 give 18, and no non-null labels give 0.
            maxHeight = Math.max(maxHeight, positionedText.getBoundary(BoundaryOption.LOGICAL_WITH_MARGINS).getBounds2D().getHeight());
        }

        // Only the first entry carries the measured height; the second is always zero.
        return new float[]{(float) maxHeight, 0};
    }


    private boolean isComplement(AxisGraphic axisGraphic) {
        // This axis itself and every other unstructured cell axis are excluded.
        if (this == axisGraphic || axisGraphic instanceof UnstructuredCellAxisGraphic) {
            return false;
        }

        AxisModel otherModel = getModel();
        AxisModel myModel = axisGraphic.getModel();

        AxisLocation otherPosition = otherModel.getTransformedAxisLocation();
        AxisLocation myPosition = myModel.getTransformedAxisLocation();

        // Despite the names, otherModel belongs to this axis and myModel to the candidate. The
        // candidate matches when both are on X or XOPPOSITE, or, for any other location of this
        // axis, when the candidate is on Y or YOPPOSITE.
        if (otherPosition == AxisLocation.X || otherPosition == AxisLocation.XOPPOSITE) {
            return myPosition == AxisLocation.X || myPosition == AxisLocation.XOPPOSITE;
        }
        else {
            return myPosition == AxisLocation.Y || myPosition == AxisLocation.YOPPOSITE;
        }
    }

    @Override
    boolean isHorizontal() {
        return model.getTransformedAxisLocation().isHorizontal();

    }
}
