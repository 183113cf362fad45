/*
 * Swing component that shows a MapModel through a pluggable MapUI delegate and carries display
 * options (coloring, labeling and the attribute that supplies labels) plus a selection model.
 * Instances come from the create factories, which install the delegate after construction. Each
 * setter stores its value and fires a bound property change so the delegate can react, and
 * setModel also revalidates and repaints.
 */
package com.qualara.vis.map.swing;

import com.qualara.vis.util.Copyright;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.swing.JComponent;
import javax.swing.UIManager;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Suite: Chart Tool\r\n\r\n\u00a9 Copyright Example Corp. 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class JMap
    extends JComponent
    implements Accessible
{

    private static final String uiClassID = "MapUI";

    private MapModel model;
    private boolean colored;
    private boolean labeled;
    private String labelAttribute;
    /**
     * Each map starts with its own selection model rather than sharing one.
     */
    private MapSelectionModel selectionModel = new DefaultMapSelectionModel();

    /**
     * Leaves the UI delegate unset; create calls updateUI afterwards, so a subclass calling this
     * constructor directly has to do the same.
     */
    protected JMap(MapModel model)
    {
        this.model = model;
    }

    public static JMap create()
    {
        return create(new DefaultMapModel());
    }

    public static JMap create(MapModel model)
    {
        JMap map = new JMap(model);
        map.updateUI();
        return map;
    }

    public boolean isLabeled()
    {
        return labeled;
    }

    public void setLabelAttribute(String labelAttribute)
    {
        String previousLabelAttribute = this.labelAttribute;
        this.labelAttribute = labelAttribute;
        // Fires on every call, but Swing's property change support drops the event when old and
        // new values are equal and non-null.
        firePropertyChange("labelAttribute", previousLabelAttribute,
                           labelAttribute);
    }

    public void setLabeled(boolean labeled)
    {
        // Equal values return early, so no event fires for them.
        if(labeled != this.labeled)
        {
            boolean previousLabeled = this.labeled;
            this.labeled = labeled;
            firePropertyChange("labeled", previousLabeled, labeled);
        }
    }

    public boolean isColored()
    {
        return colored;
    }

    public void setColored(boolean colored)
    {
        if(colored != this.colored)
        {
            boolean previousColored = this.colored;
            this.colored = colored;
            firePropertyChange("colored", previousColored, colored);

        }
    }

    public MapModel getModel()
    {
        return model;
    }

    public void setModel(MapModel model)
    {
        MapModel previousModel = this.model;
        this.model = model;
        firePropertyChange("model", previousModel, model);
        // Layout and painting are redone because the new model may bring other features and
        // bounds; the other setters do neither.
        revalidate();
        repaint();
    }

    @Override
    public void updateUI()
    {
        // A delegate is looked up from the look and feel only when it registers the MapUI key;
        // otherwise the basic delegate is installed.
        if(UIManager.getString(uiClassID) != null)
        {
            MapUI mapUI = (MapUI) UIManager.getUI(this);
            setUI(mapUI);
        }
        else
            setUI(new BasicMapUI());
    }

    protected void setUI(MapUI ui)
    {
        super.setUI(ui);
    }

    public MapUI getUI()
    {
        return (MapUI) (ui);
    }

    @Override
    public String getUIClassID()
    {
        return uiClassID;
    }

    @Override
    public AccessibleContext getAccessibleContext()
    {
        // Created on first request and reused afterwards.
        if(accessibleContext == null)
            accessibleContext = new AccessibleJMap();
        return accessibleContext;
    }

    public String getLabelAttribute()
    {
        return labelAttribute;
    }

    class AccessibleJMap
        extends AccessibleJComponent
    {

        AccessibleJMap()
        {
            super();
        }

        @Override
        public String getAccessibleName()
        {
            return super.getAccessibleName();
        }

        @Override
        public String getAccessibleDescription()
        {
            return super.getAccessibleDescription();
        }
    }

    public MapSelectionModel getSelectionModel()
    {
        return selectionModel;
    }

    public void setSelectionModel(MapSelectionModel selectionModel)
    {
        MapSelectionModel previousSelectionModel = this.selectionModel;
        this.selectionModel = selectionModel;
        // Unlike setModel, this neither revalidates nor repaints.
        firePropertyChange("selectionModel", previousSelectionModel,
                           selectionModel);
    }

}
