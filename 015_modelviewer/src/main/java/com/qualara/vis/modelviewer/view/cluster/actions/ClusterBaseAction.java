/*
 * Base Swing action for the cluster view's display and sort choices. Each subclass names itself
 * with a localized label and reports one ClusterViewType. actionPerformed routes that value to the
 * matching DataModel setter according to the subclass's concrete type, then notifies listeners. An
 * action can also be tied to a combo box so that it can select itself there.
 */
package com.qualara.vis.modelviewer.view.cluster.actions;

import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.DataModel.ClusterViewType;
import com.qualara.vis.modelviewer.datamodel.DataModelChangeType;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComboBox;

/**
 * The base class for cluster view actions. When the action is performed,
 * the view changes to match the type of the action
 */
public abstract class ClusterBaseAction extends AbstractAction {
    
    protected DataModel dataModel;
    /**
     * This stays null until setComboBox is called, and setSelection needs it set first.
     */
    protected JComboBox clusterComboBox;
    
    public ClusterBaseAction( String name, DataModel dataModel, Icon icon ) {
        super( name, icon );
        this.dataModel = dataModel;
    }
    
    public ClusterBaseAction( String name, DataModel dataModel ) {
        this(name, dataModel, null);
    }

    @Override
    public String toString() {
        // A combo box that lists these actions shows this string, so it displays the localized
        // label.
        return (String)getValue( Action.NAME );
    }
    
    /**
     * @return the view type that this action represents
     */
    public ClusterViewType getViewType() {
        // Subclasses override this; the base value is null.
        return null;
    }
    
    public void actionPerformed( ActionEvent e ) {
        // Routing is by concrete class, so a new subclass must be added to one of these lists or
        // its type is never stored, although the change event still fires.
        if( this instanceof CellsBasicAction ||
            this instanceof CellsMinimalAction ||
            this instanceof CellsAbsoluteDistAction ||
            this instanceof CellsRelativeDistAction ) {
            dataModel.setClusterCellsType( getViewType() );
        }
        else if( this instanceof SortClustersByNameAction ||
                this instanceof SortClustersBySizeAction ||
                this instanceof SortClustersByLabelAction ) {
            dataModel.setClusterSortClusterType( getViewType() );
        }
        else if( this instanceof SortFeaturesByOverallAction ||
                this instanceof SortFeaturesByWithinClusterAction ||
                this instanceof SortFeaturesByNameAction ||
                this instanceof SortFeaturesByDataOrderAction ) {
            dataModel.setClusterSortFeatureType( getViewType() );
        } 
        // This fires after whichever branch ran, or none, so listeners refresh from the model.
        dataModel.fireDataModelChange( DataModelChangeType.CLUSTER_MAINVIEW_TYPE );
    }
    
    public void setComboBox( JComboBox comboBox ) {
        clusterComboBox = comboBox;
    }
            
    /**
     * Sets the combobox's selected item to this
     */
    public void setSelection() {
        clusterComboBox.setSelectedItem( this );
    }

}
