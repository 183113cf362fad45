/*
 * Applies the line options held by LineOptionsPaletteModel to each selected chart element they
 * fit, and decides which selections the palette is offered for. The constructor wires the model to
 * its view and hands the model the editor info. loadData fills the model and then the view. apply
 * takes the view's map and passes it, with each matching ElementSpecification, to the model's
 * apply.
 */
package com.qualara.charteditor.palettes;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.util.StyleResolver;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.ElementSpecification;

import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * Specifies the Line Options Palette.
 */
public class LineOptionsPalette extends Palette
{
    public LineOptionsPalette(EditorInfo editorInfo,
                                ActionListener listener)
    {
        super(30, 221, editorInfo, listener);

        setModel(new LineOptionsPaletteModel());
        setView(new LineOptionsPaletteView(30, listener));
        getView().setModel(getModel());
        ((LineOptionsPaletteModel)getModel()).setEditorInfo(editorInfo);
    }
    
    public void initialize() 
    {
    }

    public void apply()
    {
        // Nothing is changed when the view returns null or an empty map.
        HashMap   propData = ((LineOptionsPaletteView)getView()).getNewData();

        if ((propData != null) && (!propData.isEmpty()))
        {
            Enumeration selectedElements = editorInfo.getSelection().elements();
            VisualizationSpecification vsSpec = editorInfo.getVisualizationSpecification();

            LineOptionsPaletteModel model = (LineOptionsPaletteModel)getModel();

            while (selectedElements.hasMoreElements())
            {
                ISelectedItem selection = (ISelectedItem)selectedElements.nextElement();
                String name = selection.getName();
                String selectedProperty = selection.getItemPart();
                AbstractSpecification spec = (AbstractSpecification)vsSpec.getSpecification(name);

                // skip items without a specification or to which this palette does not apply
                if (spec == null)
                    continue;

                if (!doesPaletteApply(selection, spec, selectedProperty))
                    continue;

                if (spec instanceof ElementSpecification) 
                {
                    // Elements are applied one at a time. After each one the chart is marked
                    // dirty, a re-render is requested and all palettes are refreshed, so these
                    // steps run once per applied element.
                    model.apply(propData, (ElementSpecification)spec);
                    editorInfo.setChartDirt(true);
                    editorInfo.setRenderNeeded(true);
                    editorInfo.getPaletteMgr().refreshPalettes();
                }
            }
        }
    }

    public void loadData()
    {
        ((LineOptionsPaletteModel)getModel()).loadData();
        ((LineOptionsPaletteView)getView()).loadView();
        // The modified state is cleared only after both model and view have loaded.
        setModifiedState(false);
    }

    public String getTabTitle()
    {
        return UILocale.getLabel("LineOptionsPaletteTitle");
    }

    public void setEnableState()
    {
    }

    public boolean doesPaletteApply(ISelectedItem selItem, AbstractSpecification visSpec,
                                       String selectedProperty)
    {
        boolean enable = false;

        if (visSpec != null && visSpec instanceof ElementSpecification)
        {
            StyleResolver styleResolver = selItem.getStyleResolver(visSpec.getTop());

            // Requires the style resolver to report object type 18 and a selected spec that is not
            // a distribution line; only then is the containing graph looked up and checked.
            if (styleResolver.getObjectType() == 18
                    && !StyleResolver.isDistributionLine(styleResolver.getSpecForSelection()))
            {
                // line options don't apply to SPLOM graphs or overlay scatter graphs
                GraphSpecification graph = TrinityUtil.getGraphSpec(visSpec);
                enable = !TrinityUtil.isSPLOMChart(graph) && !TrinityUtil.isOverlayScatterChart(graph);
            }
        }

        return enable;
    }
}
