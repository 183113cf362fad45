/*
 * Handles the tutorial help menu command. create launches web help when the menu event's id or
 * command string matches, and getAction lazily builds a single cached action with that same id.
 * updateEnableState applies the always-true enable state to that action once it exists.
 */
package com.qualara.charteditor.factory.agents;

import com.qualara.charteditor.ChartEditorAction;
import com.qualara.charteditor.Constants;
import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.EventState;
import com.qualara.charteditor.IFactory;
import com.qualara.charteditor.events.MenuItemEvent;
import com.qualara.charteditor.factory.AgentWorker;
import com.qualara.charteditor.util.WebHelpNative;

import javax.swing.Action;

public class HelpTutorialPageAgent extends AgentWorker implements Constants
{
	/**
	 * Created on the first getAction call with the "HelpTutorial" name and reused after that; it
	 * stays null until then, so enable updates are skipped.
	 */
	private ChartEditorAction 	cachedAction = null;
	
	public HelpTutorialPageAgent(IFactory f)
	{
		super(f);
	}

	public Object create(Object eventSt) throws Exception
	{
		Object result = null;
		EventState es = (EventState) eventSt;
	
		MenuItemEvent e = (MenuItemEvent)	es.getEvent();
		// The cast above throws for other event types, so this check only rules out a null event.
		if ( e instanceof MenuItemEvent )
		{
			EditorInfo info = es.getInfo();
			int evid = e.getID();
			String cmd = e.getActionCommand();

			// 32717 is the id the cached action is built with in getAction, so both the action and
			// the plain command string lead to this branch.
			if (evid == 32717 || cmd.equals("HelpTutorial"))
			{
				WebHelpNative.launchWebHelp(8112, 135);
			}
		}
		// result is never set, so null is returned for handled and unhandled events alike.
		return result;
    }
	
	public Class getSpec() throws ClassNotFoundException
	{
		return Class.forName("com.qualara.charteditor.events.MenuItemEvent");
	}
	
	  protected String getActionId()
	  {
		  return "HelpTutorial";
	  }

	  public Action getAction(String actionName, EditorInfo info)
	  {
	      if (actionName.equals(getActionId()))
	      {
	          if (cachedAction == null)
	          {
	        	  cachedAction = new ChartEditorAction(info, getActionId(), 32717);
	              cachedAction.configureAction(false);
	          }
	          return cachedAction;
	      }
	      return null;
	  }

	  public void updateEnableState(EditorInfo info)
	  {
	      boolean menuItemEnable = getEnableState(info);

	      if (cachedAction != null)
	          cachedAction.setEnabled(menuItemEnable);
	  }

	  public boolean getEnableState(EditorInfo info)
	  {
		  return true;
	  }	
}
