package com.qualara.charteditor.palettes;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.util.AxisUtil;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.element.PointSpecification;

import java.awt.event.ActionListener;

// Palette for dot options, which is associated with the 39th palette id.
public class DotOptionsPalette extends Palette
{
    // Constructor of DotOptionsPalette
    public DotOptionsPalette(EditorInfo inEditorInfo,
    		ActionListener inControllerListener)
    {
    	// 39 is this palette's id and must match the id given to the view below.
    	super(39, 
    			237,
    			inEditorInfo, 
    			inControllerListener);
        setModel(new DotOptionsPaletteModel(inEditorInfo));
        setView(new DotOptionsPaletteView(39, inControllerListener));
        getView().setModel(getModel());
    }
    
    public void initialize()
    {
    	
    }

    public void apply()
    {
        // The view's data is built but not passed along; the model applies its own state.
        getView().getNewData();
        ((DotOptionsPaletteModel)getModel()).apply();
        editorInfo.setChartDirt(true);
    }
    
    public void loadData()
    {
        ((DotOptionsPaletteModel)getModel()).loadData();
        ((DotOptionsPaletteView)getView()).loadView();
        // Cleared after the view is reloaded, so the changes made while loading do not count as
        // user edits.
        setModifiedState(false);
    }
    
     // Set the title used on the palette's tab.
   public String getTabTitle()
    {
        return UILocale.getLabel("DotOptionsPaletteTitle");
    }
    
    // Set the enable state of the contained controls.
    public void setEnableState()
    {
    	
    }

    // Determine whether this palette should apply to the node currently
    // set, given it and the field id that it is associated with.
    public boolean doesPaletteApply(ISelectedItem inSelectedItem,
                                    AbstractSpecification inNode,
                                    String inFieldID)
    {
        boolean canApply = false;
        
        // Applies only to charts with a single axis, and only when the node is a point element or
        // an axis node is found for it.
        if(inNode != null)
        {
            AxisSpecification xAxis = AxisUtil.getAxisNodeBy(inNode,false);
            boolean singleaxis = TrinityUtil.hasSingleAxis(TrinityUtil.getGraphSpec(inNode.getTop()));
            if(singleaxis&&(inNode instanceof PointSpecification || xAxis != null))
            	canApply = true;
        }      
        return canApply;
    }   

}
