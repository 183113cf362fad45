/*
 * Writes the interpolation choices from its view into each selected boundary specification of the
 * chart, and decides which selections the palette is offered for. The constructor ties one
 * InterpolationPaletteModel to one InterpolationPaletteView. loadData reads the selection into the
 * model and then into the view. apply asks the view for a map keyed by lineDrawingOption and
 * lineMissingValuesOption, turns the drawing text once into a discontinuity flag and a smooth
 * method, and sets them on each selected BoundarySpecification, adding, removing or changing its
 * interpolation smoother, before marking the chart dirty.
 */
package com.qualara.charteditor.palettes;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.util.StyleResolver;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.AreaSpecification;
import com.qualara.vis.specification.element.BoundarySpecification;
import com.qualara.vis.specification.element.BreakRepresentationType;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.statistic.SmoothMethodType;
import com.qualara.vis.specification.statistic.SmoothStatisticSpecification;

import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * Palette for changing interpolation
 */
public class InterpolationPalette extends Palette
{
    public InterpolationPalette(EditorInfo editorInfo,
                                ActionListener listener)
    {
        super(25, 211, editorInfo, listener);

        // The model is set before the view receives it, so the view's cached model is this same
        // InterpolationPaletteModel that loadData fills.
        setModel(new InterpolationPaletteModel());
        setView(new InterpolationPaletteView(25, listener));
        getView().setModel(getModel());
    }

    /**
     * Method called to apply the Changes to selected objects.
     */
    public void apply()
    {
        HashMap              propData = ((InterpolationPaletteView)getView()).getNewData();

        if ((propData != null) && (!propData.isEmpty()))
        {
            Enumeration selectedElements = editorInfo.getSelection().elements();
            VisualizationSpecification vsSpec = editorInfo.getVisualizationSpecification();

            // Only the text "interpolated", in any case, turns on interpolation across missing
            // values; any other value, or no value, gives the WINGS break representation set
            // below.
            String missOption = (String)propData.get("lineMissingValuesOption");
            boolean interpolateOn = true;
            if (missOption != null && missOption.compareToIgnoreCase("interpolated") == 0)
                interpolateOn = true;
            else
                interpolateOn = false;

            // A mixed selection with no type chosen gives no drawing option; then only the
            // missing-value option is applied and each line keeps its drawing type.
            String propStr = (String)propData.get("lineDrawingOption");
            boolean keepDrawing = (propStr == null);
            if (keepDrawing)
                propStr = "";
            // The jump forms are step drawings that also show a discontinuity, so "jump_left"
            // gives discon TRUE here and a step smooth method below.
            Boolean discon = propStr.indexOf("jump") > -1 ? Boolean.TRUE : Boolean.FALSE;

            // set up selected smoothing method
            boolean stepLeft = propStr.indexOf("left") > -1;
            boolean stepRight = propStr.indexOf("right") > -1;
            boolean stepMiddle = propStr.indexOf("center") > -1;
            SmoothMethodType newSmoothMethod = null;
            // Worked case: "jump_right" contains "jump" and "right", so newSmoothMethod is
            // STEP_RIGHT. Step or jump text with no side word falls to STEP_CENTER. "linear"
            // matches nothing and leaves null, which removes an existing smoother below.
            if (propStr.indexOf("step") > -1 || propStr.indexOf("jump") > -1)
            {
                if (stepLeft)
                    newSmoothMethod = SmoothMethodType.STEP_LEFT;
                else if (stepRight)
                    newSmoothMethod = SmoothMethodType.STEP_RIGHT;
                else
                    newSmoothMethod = SmoothMethodType.STEP_CENTER;
            }
            else if (propStr.indexOf("spline") > -1)
                newSmoothMethod = SmoothMethodType.SPLINE;

            while (selectedElements.hasMoreElements())
            {
                ISelectedItem selection = (ISelectedItem)selectedElements.nextElement();
                String name = selection.getName();
                // Items whose specification is not a BoundarySpecification, including a null
                // lookup, fail the instanceof test and are left unchanged.
                AbstractSpecification spec = (AbstractSpecification)vsSpec.getSpecification(name);

                 if (spec instanceof BoundarySpecification)
                {
                     BoundarySpecification boundarySpec = (BoundarySpecification)spec;

                     BreakRepresentationType newBreakRep
                         = interpolateOn ? BreakRepresentationType.INTERPOLATE : BreakRepresentationType.WINGS;
                    // The missing-value representation is written before the keepDrawing check, so
                    // it is applied even when each line keeps its drawing type.
                    boundarySpec.setBreakRepresentation(newBreakRep);
                    if (keepDrawing)
                        continue;
                    boundarySpec.setShowDiscontinuity(discon);

                    // The smoother found here is compared with newSmoothMethod. None plus a method
                    // adds one; one plus null removes it; both present changes its method; none
                    // plus null leaves the specification without a smoother.
                    SmoothStatisticSpecification interpoSmoothStatSpec =
                             TrinityUtil.getInterpolationSmoother(boundarySpec);

                     // add a smooth statistic??
                    if (interpoSmoothStatSpec == null && newSmoothMethod != null)
                     {
                        boundarySpec.addStatistic(new SmoothStatisticSpecification(newSmoothMethod));
                     }
                     // remove the existing smooth statistic?
                    else if (interpoSmoothStatSpec != null && newSmoothMethod == null)
                     {
                        boundarySpec.remove(interpoSmoothStatSpec);
                     }
                     // change the smooth method
                    else if (interpoSmoothStatSpec != null && newSmoothMethod != null)
                     {
                        interpoSmoothStatSpec.setMethod(newSmoothMethod);
                     }
                 }
            } // end while

            // Set once after the loop whenever the map was non-empty, even if no selected item was
            // a boundary specification.
            getEditorInfo().setChartDirt(true);
        } // end propData

    }

    /**
     * The model reads the attribute holder before the view loads from the model, and the modified
     * state is cleared only after both have loaded.
     */
    public void loadData()
    {
        ((InterpolationPaletteModel)getModel()).loadData();
        ((InterpolationPaletteView)getView()).loadView();
        setModifiedState(false);
    }

    public String getTabTitle()
    {
        return UILocale.getLabel("InterpoltnPaletteTab");
    }

    public void setEnableState()
    {
    }

    public boolean doesPaletteApply(ISelectedItem selItem, AbstractSpecification visSpec,
                                       String selectedProperty)
    {
        boolean enable = false;

        // Only line and area specifications qualify. Among them, only those whose style resolver
        // reports object type 18 and whose selected spec is not a distribution line.
        if (visSpec instanceof LineSpecification || visSpec instanceof AreaSpecification)
        {
            StyleResolver styleResolver = selItem.getStyleResolver(visSpec.getTop());

            if (styleResolver.getObjectType() == 18
                    && !StyleResolver.isDistributionLine(styleResolver.getSpecForSelection()))
            {
                // projected lines accept every selection type except 3
                if (TrinityUtil.isProjectedLine((ElementSpecification)visSpec))
                    enable = selItem.getSelectionType() != 3;
                else
                    enable = true;
            }
        }

        return enable;
    }

}
