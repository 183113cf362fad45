/*
 * Base for the cluster summary tables: it sets up the table with row, column and cell variables of
 * SET type and turns off the coordinates, properties, navigation and interactions palette groups.
 * Its customizeTable hides the column axis lines, and subclasses keep that by calling it first.
 */
package com.qualara.vis.modelviewer.view.cluster;

import com.qualara.vis.action.facet.FacetType;
import com.qualara.vis.graphboard.palette.GraphboardToolBar;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.modelviewer.view.common.TableBasedView;
import com.qualara.vis.specification.VisualizationSpecification;

import java.util.Locale;

abstract class SummaryBasedTableView extends TableBasedView
{
        /**
         * Must match the three role names passed to the parent, because subclasses build their
         * ArraySource with these names.
         */
        protected final static String[] varNames = new String[] { "row", "column", "cell" };
        
        public SummaryBasedTableView(ViewType type, DataModel dataModel)
        {
                super(type,dataModel,new String[] {"row"},new String[] {"column"},new String[] {"cell"}, new VariableType[] {VariableType.SET});
                paletteBehavior.put("coordinates", GraphboardToolBar.Behavior.UNAVAILABLE);
                paletteBehavior.put("properties", GraphboardToolBar.Behavior.UNAVAILABLE);
                paletteBehavior.put("navigation", GraphboardToolBar.Behavior.UNAVAILABLE);
                paletteBehavior.put("interactions", GraphboardToolBar.Behavior.UNAVAILABLE);
        }
        
        //---- extends TableBasedView ----//
        protected void customizeTable(VisualizationSpecification spec, Locale uiLocale)
        {
                // hide the column axis lines
                hideAxis(FacetType.COLUMN, 1, spec);
        }
        
}
