/*
 * Fills the "debug" menu of a Graphboard (mnemonic D) with shared Swing actions, debug action
 * classes and inline actions. build adds them in groups split by separators: output and conversion
 * actions, then navigation mode and magnification controls, then export, statistic, sorting,
 * interaction, preference and style tools. Each inline or inner action looks up the graphboard's
 * current model or visualization component when it is invoked, applies its change through that
 * model, and passes any NviznModelException to the graphboard's error handler. ToggleZoneLabels
 * keeps the "zone-label-priority" preference and its own menu text in step.
 */
package com.qualara.vis.graphboard.menu;

import com.qualara.vis.action.CompositeAction;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.aesthetic.SetAestheticAction;
import com.qualara.vis.action.general.RemoveTargetAction;
import com.qualara.vis.action.statistic.AddBinStatisticAction;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.GraphboardSwingActions;
import com.qualara.vis.graphboard.actions.debug.DrillDownAction;
import com.qualara.vis.graphboard.actions.debug.ExportImageMapAction;
import com.qualara.vis.graphboard.actions.debug.GetFacetWithRelabelAction;
import com.qualara.vis.graphboard.actions.debug.GetNeighborAction;
import com.qualara.vis.graphboard.actions.debug.GetTextFromTableCellAction;
import com.qualara.vis.graphboard.actions.debug.SetSortVariableAction;
import com.qualara.vis.graphboard.actions.debug.TitleFootnoteDebugAction;
import com.qualara.vis.graphboard.actions.file.ExportTableAsTextAction;
import com.qualara.vis.graphboard.debug.BrushingDebugView;
import com.qualara.vis.graphboard.debug.ExportVisAction;
import com.qualara.vis.graphboard.menu.tools.ToolbarMenu;
import com.qualara.vis.graphboard.template.WorkbenchTemplateBuilder;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.vismodel.NviznModel;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.implementation.ComponentNavigation;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.aesthetic.AestheticType;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.domain.SortMethodType;
import com.qualara.vis.specification.interaction.InteractionSpecification;
import com.qualara.vis.specification.statistic.BinMethodType;
import com.qualara.vis.specification.statistic.GridType;
import com.qualara.vis.specification.statistic.SummaryType;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;

/**
 * This class implement the JMenu which allows the modification of various debuging properties
 * 
 *
 */
public class DebugMenu extends WorkbenchMenu {
	public DebugMenu(Graphboard graphboard, WorkbenchTemplateBuilder builder) {
		super("debug", KeyEvent.VK_D, graphboard, builder);
	}

	protected void build() {
		// Entries taken from this shared action set are added as they are; the other entries are
		// built as new objects each time build runs.
		GraphboardSwingActions actions = graphboard.getSwingActions();

		add(new ToolbarMenu(graphboard));
		add(actions.WRITE_AS_GFX_JSON);
		add(actions.DEBUG_CONVERT_DATA_TO_EMBEDDED);
		add(actions.DEBUG_APPLY_AXIS_LABEL);
		add(new TitleFootnoteDebugAction(graphboard, false));
		add(new TitleFootnoteDebugAction(graphboard, true));
		addSeparator();
		// Navigation modes

		add(new AbstractAction("Navigation: Fit") {
			public void actionPerformed(ActionEvent e) {
				// Each navigation entry only changes the method on the navigation of the
				// visualization component that is current when it is clicked.
				graphboard.getVisualizationComponent().getNavigation().setMethod(ComponentNavigation.Method.SIZE_TO_FIT);
			}
		});
		add(new AbstractAction("Navigation: Scrolling") {
			public void actionPerformed(ActionEvent e) {
				graphboard.getVisualizationComponent().getNavigation().setMethod(ComponentNavigation.Method.SCROLL);
			}
		});
		add(new AbstractAction("Navigation: Pan/Zoom") {
			public void actionPerformed(ActionEvent e) {
				graphboard.getVisualizationComponent().getNavigation().setMethod(ComponentNavigation.Method.PAN_ZOOM);
			}
		});
		add(new AbstractAction("Navigation: Table Scroll") {
			public void actionPerformed(ActionEvent e) {
				graphboard.getVisualizationComponent().getNavigation()
						.setMethod(ComponentNavigation.Method.TABLE_SCROLL);
			}
		});
		add(new AbstractAction("Zoom in") {
			public void actionPerformed(ActionEvent e) {
				final ComponentNavigation navigation = graphboard.getVisualizationComponent().getNavigation();
				// Zoom in doubles and zoom out halves the current magnification (1.0, then 2.0,
				// then 4.0), while Zoom reset sets it back to 1.0 whatever its value.
				navigation.setMagnification(navigation.getMagnification() * 2.0);
			}
		});
		add(new AbstractAction("Zoom out") {
			public void actionPerformed(ActionEvent e) {
				final ComponentNavigation navigation = graphboard.getVisualizationComponent().getNavigation();
				navigation.setMagnification(navigation.getMagnification() / 2.0);
			}
		});
		add(new AbstractAction("Zoom reset") {
			public void actionPerformed(ActionEvent e) {
				graphboard.getVisualizationComponent().getNavigation().setMagnification(1.0);
			}
		});
		addSeparator();
		add(actions.EXPERIMENTAL_EXPORT_TABLE);
		add(actions.EXPERIMENTAL_EMBED_RESOURCES);
		add(actions.EXPORT_TABLE_AS_HTML);
		add(actions.DEBUG_ADD_BIN_STATISTIC);

		add(actions.DEBUG_SET_VARIABLE_DATETIME_FORMAT);
		add(actions.DEBUG_SET_FACET_LABELS);

		add(new SetSortVariableAction(graphboard, SortMethodType.NATURAL));
		add(new SetSortVariableAction(graphboard, SortMethodType.DATA));
		// The third sort entry passes null in place of a sort method.
		add(new SetSortVariableAction(graphboard, null));

		add(new SetBinningOnScatterplotAction());

		add(new KillAllInteractionsAction());

		add(new DrillDownAction(graphboard));
		add(new ExportImageMapAction(graphboard));
		add(new GetTextFromTableCellAction(graphboard));
		add(new GetFacetWithRelabelAction(graphboard));
		add(new GetNeighborAction(graphboard));

		add(new AbstractAction("Show Preferences") {
			public void actionPerformed(ActionEvent e) {
				GraphboardPreferences.showPreferences();
			}
		});
		add(new AbstractAction("Reset Preferences") {
			public void actionPerformed(ActionEvent e) {
				GraphboardPreferences.resetPreferences();
			}
		});
		// The brushing view is built while the menu is being built, and only its show action goes
		// into the menu.
		add(new BrushingDebugView(graphboard).getShowAction());
		add(new AbstractAction("Kill All Styles") {
			public void actionPerformed(ActionEvent e) {
				try {
					// The working style sheet is cleared before the base sheet is set to an empty
					// string; if clearing throws, the base sheet is left as it was.
					graphboard.getModel().clearWorkingStyleSheet(true);
					graphboard.getModel().setBaseStyleSheet("", true);
				} catch (NviznModelException ex) {
					graphboard.getErrorHandler().handleThrowable(ex);
				}
			}
		});
		add(new ExportVisAction(graphboard));
		add(new ExportTableAsTextAction(graphboard));
		add(new ToggleZoneLabels());
	}

	/**
	 * Removes every InteractionSpecification found.
	 */
	private class KillAllInteractionsAction extends AbstractAction {
		KillAllInteractionsAction() {
			super("Kill all interactivity");
		}

		public void actionPerformed(ActionEvent actionEvent) {
			try {
				final NviznModel model = graphboard.getModel();

				// Remove all interactions
				final Specification spec = model.getVisualizationSpecification();
				// Collects every InteractionSpecification below the current visualization
				// specification.
				final Specification[] interactions = spec.findDescendantsOfType(InteractionSpecification.class);
				final SpecificationAction[] actions = new SpecificationAction[interactions.length];
				for (int i = 0; i < actions.length; i++) {
					actions[i] = new RemoveTargetAction(interactions[i]);
				}
				// All removals go through one CompositeAction, so they are applied in a single
				// model.apply call; when no interactions exist, an empty composite is applied.
				model.apply(new CompositeAction(actions));
			} catch (NviznModelException ex) {
				graphboard.getErrorHandler().handleThrowable(ex);
			}
		}
	}

	private class SetBinningOnScatterplotAction extends AbstractAction {
		SetBinningOnScatterplotAction() {
			super("Apply Binning");
		}

		public void actionPerformed(ActionEvent actionEvent) {
			try {
				final NviznModel model = graphboard.getModel();

				// Aggregate the table
				model.apply(new AddBinStatisticAction(BinMethodType.AGGREGATE, GridType.HEX));

				// Set the size
				final Specification sv = model.getVisualizationSpecification()
						.findDescendantsOfType(SourceVariableSpecification.class)[0];
				model.apply(new SetAestheticAction(AestheticType.SIZE, sv.getId(), SummaryType.COUNT, true));
			} catch (NviznModelException ex) {
				graphboard.getErrorHandler().handleThrowable(ex);
			}
		}
	}

	private class ToggleZoneLabels extends AbstractAction {

		ToggleZoneLabels() {
			// The static label strings are set when the class loads, before any instance exists,
			// so the constructor can use them even though they are declared at the end of the
			// class.
			super(GraphboardPreferences.getBoolean("zone-label-priority", false) ? showLabels
					: showNames);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Reads the flag, stores its inverse and relabels the entry to match; for example
			// false is stored as true and the entry then reads "Show Variable Labels".
			boolean labelPriorty = GraphboardPreferences.getBoolean("zone-label-priority",
					false);
			GraphboardPreferences.setBoolean("zone-label-priority", !labelPriorty);
			putValue(NAME, !labelPriorty ? showLabels : showNames);

		}

	}

	/**
	 * Menu texts for ToggleZoneLabels, chosen by the current value of "zone-label-priority".
	 */
	private static String showNames = "Show Variable Names";
	private static String showLabels = "Show Variable Labels";
}
