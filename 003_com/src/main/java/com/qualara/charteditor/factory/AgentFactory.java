/*
 * Keeps the editor's agents in a list and routes events, action lookups and menu-state updates
 * through them. create hands an event to every agent whose spec class matches it, in the order the
 * agents were added. The lookups return the first agent or action that answers. The constructor's
 * order is therefore part of the behaviour: agents added earlier see an event first and win action
 * lookups.
 */
package com.qualara.charteditor.factory;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.EventState;
import com.qualara.charteditor.IFactory;
import com.qualara.charteditor.MyEditor;
import com.qualara.charteditor.util.CETracer;
import com.qualara.charteditor.factory.agents.AnchoredTextAgent;
import com.qualara.charteditor.factory.agents.ApplyTemplateAgent;
import com.qualara.charteditor.factory.agents.BinElementAgent;
import com.qualara.charteditor.factory.agents.BringToFrontAgent;
import com.qualara.charteditor.factory.agents.ChartOptionsAgent;
import com.qualara.charteditor.factory.agents.CopyChartAgent;
import com.qualara.charteditor.factory.agents.DataIdentificationAgent;
import com.qualara.charteditor.factory.agents.DataValueLabelsAgent;
import com.qualara.charteditor.factory.agents.DeleteAgent;
import com.qualara.charteditor.factory.agents.DiagonalChartsAgent;
import com.qualara.charteditor.factory.agents.EditAxisAgent;
import com.qualara.charteditor.factory.agents.EditLegendTargetAgent;
import com.qualara.charteditor.factory.agents.EquRefLineAgent;
import com.qualara.charteditor.factory.agents.ExportChartXmlAgent;
import com.qualara.charteditor.factory.agents.FitLineSubgroupAgent;
import com.qualara.charteditor.factory.agents.FloatingTextAgent;
import com.qualara.charteditor.factory.agents.HelpTopicsAgent;
import com.qualara.charteditor.factory.agents.HelpTutorialPageAgent;
import com.qualara.charteditor.factory.agents.HorzAxisAgent;
import com.qualara.charteditor.factory.agents.HorzRefLineAgent;
import com.qualara.charteditor.factory.agents.InPlaceEditAgent;
import com.qualara.charteditor.factory.agents.LassoSelectAgent;
import com.qualara.charteditor.factory.agents.LineMarkersAgent;
import com.qualara.charteditor.factory.agents.MouseAgent;
import com.qualara.charteditor.factory.agents.MoveElementAgent;
import com.qualara.charteditor.factory.agents.RescaleChartAgent;
import com.qualara.charteditor.factory.agents.RotationChartAgent;
import com.qualara.charteditor.factory.agents.ScaleTo100;
import com.qualara.charteditor.factory.agents.ScaleToDataAgent;
import com.qualara.charteditor.factory.agents.SelectAgent;
import com.qualara.charteditor.factory.agents.ShowDerivedAxisAgent;
import com.qualara.charteditor.factory.agents.ShowErrorBarAgent;
import com.qualara.charteditor.factory.agents.ShowFitAgent;
import com.qualara.charteditor.factory.agents.ShowGridAgent;
import com.qualara.charteditor.factory.agents.ShowInterpolationLineAgent;
import com.qualara.charteditor.factory.agents.ShowLegendAgent;
import com.qualara.charteditor.factory.agents.ShowNormalCurveAgent;
import com.qualara.charteditor.factory.agents.TitleTextAgent;
import com.qualara.charteditor.factory.agents.VertAxisAgent;
import com.qualara.charteditor.factory.agents.VertRefLineAgent;

import java.util.ArrayList;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;

/**
 * Holds the chart editor's agents and hands each event to those that take its class.
 */
public class AgentFactory implements IFactory {

    /**
     * Holds AgentWorker instances, in the order they were added.
     */
    private final List mWorkers = new ArrayList();

    /**
     * MouseAgent and SelectAgent come first, so they handle a pointer event before the agents that
     * act on the chosen item.
     */
    public AgentFactory() {
        addWorker(new MouseAgent(this));
        addWorker(new SelectAgent(this));
        addWorker(new MoveElementAgent(this));
        addWorker(new LassoSelectAgent(this));
        addWorker(new InPlaceEditAgent(this));
        addWorker(new EditAxisAgent(this));
        addWorker(new EditLegendTargetAgent(this));
        addWorker(new AnchoredTextAgent(this));
        addWorker(new ApplyTemplateAgent(this));
        addWorker(new BinElementAgent(this));
        addWorker(new BringToFrontAgent(this));
        addWorker(new ChartOptionsAgent(this));
        addWorker(new CopyChartAgent(this));
        addWorker(new DataIdentificationAgent(this));
        addWorker(new DataValueLabelsAgent(this));
        addWorker(new DeleteAgent(this));
        addWorker(new DiagonalChartsAgent(this));
        addWorker(new EquRefLineAgent(this));
        addWorker(new ExportChartXmlAgent(this));
        addWorker(new FitLineSubgroupAgent(this));
        addWorker(new FloatingTextAgent(this));
        addWorker(new HelpTopicsAgent(this));
        addWorker(new HelpTutorialPageAgent(this));
        addWorker(new HorzAxisAgent(this));
        addWorker(new HorzRefLineAgent(this));
        addWorker(new LineMarkersAgent(this));
        addWorker(new RescaleChartAgent(this));
        addWorker(new RotationChartAgent(this));
        addWorker(new ScaleTo100(this));
        addWorker(new ScaleToDataAgent(this));
        addWorker(new ShowDerivedAxisAgent(this));
        addWorker(new ShowErrorBarAgent(this));
        addWorker(new ShowFitAgent(this));
        addWorker(new ShowGridAgent(this));
        addWorker(new ShowInterpolationLineAgent(this));
        addWorker(new ShowLegendAgent(this));
        addWorker(new ShowNormalCurveAgent(this));
        addWorker(new TitleTextAgent(this));
        addWorker(new VertAxisAgent(this));
        addWorker(new VertRefLineAgent(this));
    }

    /**
     * An added agent goes to the end of the list, so it runs after all those already present.
     */
    public void addWorker(final AgentWorker worker) {
        mWorkers.add(worker);
    }

    /**
     * Returns the list itself, not a copy, so changes made through it change the routing.
     */
    public List getWorkers() {
        return mWorkers;
    }

    /**
     * Hands the event to every agent whose spec class it is an instance of, in the order they
     * were added.
     *
     * @return the last result an agent gave, or null
     */
    public Object create(final ActionEvent event, final EditorInfo info) throws Exception {
        Object result = null;
        // One EventState is shared by every agent that takes this event.
        final EventState state = new EventState(event, info);
        // The loop walks over a copy, so an agent that adds a worker during create does not break
        // it. The new worker misses the current event.
        for (final Iterator it = new ArrayList(mWorkers).iterator(); it.hasNext();) {
            final AgentWorker worker = (AgentWorker) it.next();
            // isInstance also matches subclasses: an AddSelectedItemAtPointEvent is a
            // SelectItemAtPointEvent, so the agents for the latter get it too. getSpec may throw
            // ClassNotFoundException, which leaves create.
            if (worker.getSpec().isInstance(event)) {
                final Object r = worker.create(state);
                // A null result does not overwrite an earlier one. If the agents give "a", null,
                // then "b", create returns "b".
                if (r != null) {
                    result = r;
                }
            }
        }
        return result;
    }

    /** The action of the id, from the agent that has it, or null. */
    public Action getAction(final String actionId, final EditorInfo info) {
        return getActionEx(actionId, info, null);
    }

    /**
     * With no params each agent's getAction is asked, otherwise its getActionEx; the first
     * non-null action wins.
     */
    public Action getActionEx(final String actionId, final EditorInfo info, final String params) {
        for (final Iterator it = mWorkers.iterator(); it.hasNext();) {
            final AgentWorker worker = (AgentWorker) it.next();
            final Action action = (params == null) ? worker.getAction(actionId, info)
                    : worker.getActionEx(actionId, info, params);
            if (action != null) {
                return action;
            }
        }
        return null;
    }

    /** The agent whose action has the id, or null. */
    public AgentWorker getWorkerByActionId(final String actionId, final EditorInfo info) {
        // Asks getAction without params, so an action an agent only offers through getActionEx is
        // not found here.
        for (final Iterator it = mWorkers.iterator(); it.hasNext();) {
            final AgentWorker worker = (AgentWorker) it.next();
            if (worker.getAction(actionId, info) != null) {
                return worker;
            }
        }
        return null;
    }

    /** Brings every action's enabled state and menu text up to date with the chart. */
    public void updateEnableStates(final EditorInfo info) {
        for (final Iterator it = mWorkers.iterator(); it.hasNext();) {
            final AgentWorker worker = (AgentWorker) it.next();
            // Each agent's enabled state is set before its menu text, and the two are wrapped
            // together, so a failure in either skips only the rest of that agent.
            try {
                worker.updateEnableState(info);
                worker.updateMenuItemText(info);
            } catch (final RuntimeException e) {
                // one command that cannot tell its state leaves the others usable
                CETracer.printStackTrace(e, MyEditor.debug);
            }
        }
    }
}
