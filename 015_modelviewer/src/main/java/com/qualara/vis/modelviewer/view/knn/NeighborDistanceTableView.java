/*
 * Builds a table that lists, for each focal case of the KNN model, its k nearest neighbors with
 * their distances. getSource flattens cases and neighbors into a five-column array source with two
 * rows per neighbor, one for the distance and one for the neighbor's label. getSpecification
 * either builds the table through the base class, then formats distance cells to three decimals
 * and sets the titles, or, when there are no focal cases, loads a fixed resource specification and
 * replaces its title. The focal list saved by getSpecification is what getMethod later reads, so
 * getMethod reflects the most recent build.
 */
package com.qualara.vis.modelviewer.view.knn;

import com.qualara.vis.Source;
import com.qualara.vis.action.facet.FacetType;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.palette.GraphboardToolBar;
import com.qualara.vis.implementation.ComponentNavigation;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.DataModelChangeType;
import com.qualara.vis.modelviewer.datamodel.KnnDataRow;
import com.qualara.vis.modelviewer.datamodel.KnnModel;
import com.qualara.vis.modelviewer.datamodel.Neighbor;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.util.ArraySource;
import com.qualara.vis.modelviewer.view.RebuildMethod;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.modelviewer.view.common.TableBasedView;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.IntersectSpecification;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;
import com.qualara.vis.specification.facet.UnionSpecification;
import com.qualara.vis.specification.facet.WhereSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.style.SetFormatSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.TextAlignmentType;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class NeighborDistanceTableView extends TableBasedView
{
    /**
     * Index 0 holds the row kind, 1 the neighbor rank, 2 the focal case label, 3 the focal case ID
     * and 4 the cell value, as filled by getSource.
     */
    private static final String[] names = { "var1", "var2", "var3", "var4", "var5" };
    /**
     * Null until getSpecification first runs, so getMethod returns SIZE_TO_FIT before then.
     */
    private List<String> focals;

    /**
     * Returns null when the model has no KNN data, so no view is created.
     */
    public static View makeView (DataModel dataModel)
    {
        if (dataModel.getKnnDataModel() == null)
            return null;
        return new NeighborDistanceTableView(dataModel);
    }

    public NeighborDistanceTableView (DataModel dataModel)
    {
        // The base class receives three name groups: focal label and ID, then rank and row kind,
        // then the value column, which is typed as SET.
        super(ViewType.KNN_TABLE_NEIGHBORDISTANCE, dataModel,
              new String[]{names[2], names[3]}, new String[]{names[1], names[0]},
                new String[]{names[4]}, new VariableType[]{VariableType.SET});

        // All four palette groups are made unavailable for this table.
        paletteBehavior.put("coordinates", GraphboardToolBar.Behavior.UNAVAILABLE);
        paletteBehavior.put("properties", GraphboardToolBar.Behavior.UNAVAILABLE);
        paletteBehavior.put("navigation", GraphboardToolBar.Behavior.UNAVAILABLE);
        paletteBehavior.put("interactions", GraphboardToolBar.Behavior.UNAVAILABLE);
    }

    @Override
    public RebuildMethod needsRebuildForChange (DataModelChangeType updateType)
    {
        // A change to focal cases, k or the additional source alters the rows getSource produces,
        // so a normal rebuild is requested; any other change is left to the base class.
        if (updateType == DataModelChangeType.FOCALCASELIST || updateType == DataModelChangeType.K || updateType == DataModelChangeType.ADDITIONALSOURCE)
        {
            return RebuildMethod.NORMAL;
        }
        return super.needsRebuildForChange(updateType);
    }

    @Override
    public VisualizationSpecification getSpecification (Locale locale) throws VisualizationException
    {
        VisualizationSpecification spec;

        // The list is saved in the field for getMethod; both null and empty select the resource
        // layout.
        focals = dataModel.getKnnDataModel().getFocalCaseIDs();
        if (focals == null || focals.size() == 0)
        {
            spec = makeSpecFromResource("withoutFocalPoints.xml");
            setTitleForNoFocals(spec, locale);
        }
        else
        {
            spec = super.getSpecification(locale);
            VariableSpecification column1 = (VariableSpecification) spec.getSpecification("value");
            // Distance formatting is applied only when the built specification contains a "value"
            // variable.
            if (column1 != null)
                adjustFormatAndStyle(locale, spec);
            KnnSpecUtilities.setViewTitle(spec, LabelPurposeType.TITLE, locale, "knnNearestTableTitle", new Object[0]);
            KnnSpecUtilities.setViewTitle(spec, LabelPurposeType.SUB_TITLE, locale, "knnNearestTableSubTitle", new Object[0]);
        }

        return spec;
    }

    @Override
    protected Source getSource (Locale locale)
    {
        String nearestNeighbors = ModelViewerInternationalization.getLocalizedMessage("nearestNeighbors", locale);
        String nearestDistances = ModelViewerInternationalization.getLocalizedMessage("nearestDistances", locale);

        // The focal list is used without a null check here, so a null list throws
        // NullPointerException.
        List focalCases = dataModel.getKnnDataModel().getFocalCaseIDs();
        int numNeighbors = dataModel.getKnnDataModel().getK();

        // Rows are focal cases times k times two; e.g. 2 focal cases with k = 3 give 12 entries in
        // each of the five columns.
        String[][] data = new String[names.length][focalCases.size() * numNeighbors * 2];
        KnnModel knnDataModel = dataModel.getKnnDataModel();
        for (int caseNdx = 0; caseNdx < focalCases.size(); caseNdx++)
        {
            String focalCaseID = (String) focalCases.get(caseNdx);
            KnnDataRow focalRow = knnDataModel.getRowMap().get(focalCaseID);
            String focalCaseLabel = focalRow.getLabel();
            for (int neighborNdx = 0; neighborNdx < numNeighbors; neighborNdx++)
            {
                // Each focal row needs at least k neighbor entries; fewer makes get throw
                // IndexOutOfBoundsException.
                Neighbor neighbor = focalRow.getNeighborInfo().get(neighborNdx);
                String label = String.valueOf(neighborNdx + 1);

                // distance entry, followed by the neighbor's label
                data[0][caseNdx * numNeighbors * 2 + 2 * neighborNdx] = nearestDistances;
                // Row index is caseNdx * k * 2 + 2 * neighborNdx, so for k = 3, case 1 and
                // neighbor 2 the distance goes to row 10 and the neighbor label to row 11.
                data[1][caseNdx * numNeighbors * 2 + 2 * neighborNdx] = label;
                data[2][caseNdx * numNeighbors * 2 + 2 * neighborNdx] = focalCaseLabel;
                data[3][caseNdx * numNeighbors * 2 + 2 * neighborNdx] = focalCaseID;
                data[4][caseNdx * numNeighbors * 2 + 2 * neighborNdx] = String.valueOf(neighbor.getDistance());

                data[0][caseNdx * numNeighbors * 2 + 2 * neighborNdx + 1] = nearestNeighbors;
                data[1][caseNdx * numNeighbors * 2 + 2 * neighborNdx + 1] = label;
                data[2][caseNdx * numNeighbors * 2 + 2 * neighborNdx + 1] = focalCaseLabel;
                data[3][caseNdx * numNeighbors * 2 + 2 * neighborNdx + 1] = focalCaseID;
                // The neighbor's ID must be a key of the row map, else getLabel is called on null.
                data[4][caseNdx * numNeighbors * 2 + 2 * neighborNdx + 1] = knnDataModel.getRowMap().get(neighbor.getNeighborId()).getLabel();
            }
        }

        return new ArraySource(names, data, "tableSource");
    }

    /**
     * Passing a null locale leaves the choice of language to the message lookup.
     */
    public String getDisplayName ()
    {
        return ModelViewerInternationalization.getLocalizedMessage("nearestDistances", (Locale)null);
    }

    @Override
    protected void customizeTable (VisualizationSpecification spec, Locale locale) throws VisualizationException
    {
        // The table is placed from 0% at the top to 100% at the bottom.
        LocationSpecification top = new LocationSpecification(LocationPartType.TOP, new Length(0, UnitType.PERCENT));
        LocationSpecification bottom = new LocationSpecification(LocationPartType.BOTTOM, new Length(100, UnitType.PERCENT));
        setLocation(spec, top, true);
        setLocation(spec, bottom, true);
        // The row axis at index 2 is hidden, and the corner cell shows the localized focal case
        // heading.
        hideAxis(FacetType.ROW, 2, spec);
        setCornerText(ModelViewerInternationalization.getLocalizedMessage("focalCase", locale), spec);

        // order of the columns
        String nearestNeighbors = ModelViewerInternationalization.getLocalizedMessage("nearestNeighbors", locale);
        String nearestDistances = ModelViewerInternationalization.getLocalizedMessage("nearestDistances", locale);
        // These strings must equal the category values getSource writes in column 0, which holds
        // because both use the same message keys and locale; a mismatch would leave the sort and
        // the distance filter matching nothing.
        List<String> sort = Arrays.asList(new String[] {nearestNeighbors, nearestDistances});
        setCustomVariableSort(spec, "column1", sort);
    }

    @Override
    public ComponentNavigation.Method getMethod()
    {
        // The resource specification used when there are no focal cases is sized to fit.
        if (focals == null || focals.size() == 0)
            return ComponentNavigation.Method.SIZE_TO_FIT;
        else
            return super.getMethod();
    }

    /**
     * Adds a cell property that formats the first labeling with exactly three fraction digits,
     * limited by a where clause to "column1" cells equal to the localized distance text, so
     * neighbor label cells keep their text. It is attached to the first graph's facet layout, and
     * the labeling's text is then centered. Either lookup finding no match throws
     * ArrayIndexOutOfBoundsException.
     */
    private void adjustFormatAndStyle (Locale locale, VisualizationSpecification spec)
    {
        FormatSpecification format = new FormatSpecification();
        format.setMaximumFractionDigits(3);
        format.setMinimumFractionDigits(3);

        SetFormatSpecification action = new SetFormatSpecification();
        action.setFormatChild(format);
        LabelingSpecification labeling = spec.findTrueDescendantsOfType(LabelingSpecification.class)[0];
        action.setTarget(labeling);
        SetCellPropertiesSpecification setCellProperty = new SetCellPropertiesSpecification();
        setCellProperty.addCellProperty(action);
        UnionSpecification unionSpecification = new UnionSpecification();
        IntersectSpecification intersectSpecification = new IntersectSpecification();
        WhereSpecification whereSpecification = new WhereSpecification();
        whereSpecification.setVariable((VariableSpecification) spec.getSpecification("column1"));
        String nearestDistances = ModelViewerInternationalization.getLocalizedMessage("nearestDistances", locale);
        whereSpecification.setIncludeCategories(new String[] {nearestDistances});
        intersectSpecification.addWhere(whereSpecification);
        unionSpecification.addIntersect(intersectSpecification);
        setCellProperty.setUnionChild(unionSpecification);
        GraphSpecification graphSpecification =
                spec.findDescendantsOfType(GraphSpecification.class)[0];
        graphSpecification.getFacetLayoutChild().addSetCellProperties(setCellProperty);

        StyleSpecification styleSpecification = new StyleSpecification();
        styleSpecification.setTextAlignment(TextAlignmentType.CENTER);
        labeling.setStyle(styleSpecification);
    }

    /**
     * Sets the first text of the first label whose id is "title" and stops there; a label with a
     * null id makes equals throw NullPointerException, and a title without texts is left
     * unchanged.
     */
    private void setTitleForNoFocals (VisualizationSpecification spec, Locale locale)
    {
        String text = ModelViewerInternationalization.getLocalizedMessage("noFocalsGraphTitle", locale);
        LabelSpecification[] labels = spec.findDescendantsOfType(LabelSpecification.class);
        for (LabelSpecification label : labels)
        {
            if (label.getId().equals("title"))
            {
                TextSpecification[] texts = label.getTextSpecifications();
                if (texts != null && texts.length > 0)
                {
                    texts[0].setText(text);
                }
                return;
            }
        }
    }
}
