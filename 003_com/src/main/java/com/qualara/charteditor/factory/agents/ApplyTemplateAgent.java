/*
 * Handles the ApplyTemplate menu command by passing the whole event state to the editor's template
 * manager and then showing the palette window. One Swing action is created lazily and cached.
 * updateEnableState enables that action unless another agent's mode or an open text editor blocks
 * it, because getEnableState always returns true.
 */
package com.qualara.charteditor.factory.agents;

import com.qualara.charteditor.ChartEditorAction;
import com.qualara.charteditor.Constants;
import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.EventState;
import com.qualara.charteditor.IFactory;
import com.qualara.charteditor.events.MenuItemEvent;
import com.qualara.charteditor.factory.AgentWorker;

import java.io.File;

import javax.swing.Action;
import javax.swing.filechooser.FileFilter;

/**
 * This agent applies a chart template through the editor's template manager
 * */
public class ApplyTemplateAgent extends AgentWorker implements Constants
{
	/**
	 * Created on the first matching getAction call and shared after that; until then,
	 * updateEnableState ignores it.
	 */
	Action cachedAction=null;
	public ApplyTemplateAgent(IFactory factory) 
	{super(factory);}

	public Class getSpec() throws ClassNotFoundException
	{return Class.forName("com.qualara.charteditor.events.MenuItemEvent");}	

	protected String getActionId()
	{return "ApplyTemplate";}

	public Action getAction(String action, EditorInfo info)
	{
		if (action.equals(getActionId()))
		{
			if (cachedAction == null)
			{
				cachedAction = new ChartEditorAction(info, getActionId(), 32771);			
				((ChartEditorAction)cachedAction).configureAction(false);  
			}
			return cachedAction; 
		}
		else
			return null;
	}

	public Object create(Object input)
	{
		EventState e=(EventState)input;
		MenuItemEvent event = (MenuItemEvent)e.getEvent();
		// Only the ApplyTemplate command acts; a null event or any other command returns null with
		// no effect.
		if(event != null && event.getActionCommand().equals("ApplyTemplate"))
		{
			EditorInfo info = e.getInfo();
			info.getTemplateManager().applyTemplate(input);
			info.getPaletteMgr().showPaletteWin();
		}

		return null;
	}

	/**
	 * Accepts directories and files whose lower-cased name ends with the filter text, e.g. ".xml"
	 * accepts "Chart.XML". The filter itself is compared as given, so it only matches when written
	 * in lowercase.
	 */
	class SimpleFileFilter extends FileFilter
	{
		String filter, description;

		public SimpleFileFilter(String f, String d)
		{
			filter = f;
			description = d;
		}

		public boolean accept(File f)
		{if(f.isDirectory())return true;else return f.getName().toLowerCase().endsWith(filter);}

		public String getDescription()
		{return description;}	
	}
	
	public void updateEnableState(EditorInfo info)
	{
		// Same blocking conditions as the other agents: point identification, lasso selection or
		// rescale mode, or an open text editor.
		boolean agentMode=DataIdentificationAgent.inPointIDMode()||LassoSelectAgent.inLassoSelectMode()||RescaleChartAgent.inRescaleChartMode();
		boolean textEditMode=(info.getTextEditor()!=null)?true:false;
		boolean newState=!agentMode && !textEditMode&&getEnableState(info);

		if(cachedAction!=null)
		{
			cachedAction.setEnabled(newState);	    		
		}
	}	 

	public boolean getEnableState(EditorInfo info)
	{		
		return true;
	}
}
