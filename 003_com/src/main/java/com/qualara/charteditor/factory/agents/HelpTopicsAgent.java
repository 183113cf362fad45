/*
 * Handles the help-topics menu command. create opens web help when a menu event carries the
 * matching id or command string, and getAction lazily builds one shared editor action bound to
 * that same id. updateEnableState passes the always-true result of getEnableState to that action,
 * but only once getAction has created it.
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

public class HelpTopicsAgent extends AgentWorker implements Constants
{
	/**
	 * Built on the first getAction call for the "HelpTopics" name and reused afterwards; it stays
	 * null until then, so updateEnableState does nothing before that call.
	 */
	private ChartEditorAction 	cachedAction = null;
	
	public HelpTopicsAgent(IFactory f)
	{
		super(f);
	}

	public Object create(Object eventSt) throws Exception
	{
		Object result = null;
		EventState es = (EventState) eventSt;
	
		MenuItemEvent e = (MenuItemEvent)	es.getEvent();
		// The cast above already throws for any other event type, so this test only rules out a
		// null event.
		if ( e instanceof MenuItemEvent )
		{
			EditorInfo info = es.getInfo();
			int evid = e.getID();
			String cmd = e.getActionCommand();

			// Either the numeric id or the command string reaches the help launch; 32721 is the
			// same id the cached action is created with in getAction.
			if (evid == 32721 || cmd.equals("HelpTopics"))
			{
				WebHelpNative.launchWebHelp(100, 133);
				// Returns this for a handled command; every other event leads to null.
				return(this);
			}
		}
		return(null);
    }
	
	public Class getSpec() throws ClassNotFoundException
	{
		return Class.forName("com.qualara.charteditor.events.MenuItemEvent");
	}
	
	  protected String getActionId()
	  {
		  return "HelpTopics";
	  }

	  public Action getAction(String actionName, EditorInfo info)
	  {
	      if (actionName.equals(getActionId()))
	      {
	          if (cachedAction == null)
	          {
	        	  cachedAction = new ChartEditorAction(info, getActionId(), 32721);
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
