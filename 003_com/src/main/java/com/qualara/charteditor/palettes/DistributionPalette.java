/*
 * Palette for chart elements that carry a distribution statistic. The constructor wires a
 * DistributionModel and a DistributionView that share the action listener. loadData refreshes the
 * model, rebuilds the view's components and clears the modified flag. apply takes the values the
 * view reports as changed and passes them to the model for each selected item found in the
 * visualization spec, marking the chart dirty whenever the model reports a change.
 * doesPaletteApply decides whether an element qualifies.
 */
package com.qualara.charteditor.palettes;

import com.qualara.charteditor.Constants;
import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.help.HelpFileMap;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.statistic.DistributionStatisticSpecification;

import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.HashMap;

public class DistributionPalette extends Palette implements Constants, HelpFileMap
{

	/**
	 * Constructor 
	 */
    public DistributionPalette(EditorInfo info, ActionListener listener) 
    {
        // The same 43 is also passed to the view below.
        super(43, 
              243, 
              info,
              listener);
                
        setModel(new DistributionModel(info));
        setView(new DistributionView(43, listener));
        // The view gets its model only after both the model and the view have been set on the
        // palette.
        getView().setModel(getModel());
    }

    @Override
    public void loadData()
    {		
        ((DistributionModel) getModel()).loadData();
        ((DistributionView) getView()).initComponents();
        // The flag is cleared after initComponents, so freshly loaded values do not count as
        // unsaved edits.
        setModifiedState(false);
    }

    @Override
    public void apply() 
    {
        HashMap newData = getView().getNewData();
        // A null or empty map means nothing changed, so the selection is left alone.
        if (newData != null && newData.size() > 0) 
        {
            Enumeration en = editorInfo.getSelection().elements();
            DistributionModel model = (DistributionModel) getModel();

            VisualizationSpecification vis = editorInfo.getVisualizationSpecification();
            AbstractSpecification element;
            ISelectedItem item;
            while (en.hasMoreElements()) 
            {
                item = (ISelectedItem) en.nextElement();
                // Selected items whose names are not found in the spec are skipped.
                element = (AbstractSpecification) vis.getSpecification(item.getName());
                if (element != null) 
                {
                	if(model.apply(newData, element))
                	{
                		// The chart is marked dirty only when model.apply returns true; this code
                		// never clears the flag.
                		editorInfo.setChartDirt(true);
                	}
                }
            }
        }
    }
    
	@Override
	public String getTabTitle()
	{
		return UILocale.getLabel("DistCurvePaletteTitle");  //$NON-NLS-1$		
	}

	@Override
	public boolean doesPaletteApply(ISelectedItem item, AbstractSpecification chartElement, String what)
	{
		boolean returnValue = false;
		
		if(chartElement != null && 
		   chartElement instanceof ElementSpecification)
		{
            // Any descendant counts, so a distribution statistic nested deep inside the element
            // still makes the palette apply.
            if(((ElementSpecification)chartElement).findDescendantsOfType(DistributionStatisticSpecification.class).length > 0)
            	returnValue = true;
		}
		
		return returnValue;
	}
}// class DistributionPalette
