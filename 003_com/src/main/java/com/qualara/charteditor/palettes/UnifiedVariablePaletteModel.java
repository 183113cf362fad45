/*
 * Turns the elements of one chart's graph into an ordered list of editable layers and writes
 * edited layers back into the chart. loadData finds the graph that holds the active element and
 * builds one ElementLayerModel per element, or one per variable group for a blended overlay
 * element. The palette view then reads or edits those layers through the public methods, and apply
 * saves them in a fixed order: it deletes dropped elements, saves existing and new elements,
 * restyles, rebuilds legends and finally adjusts axes and coordinates. The layer list, the graph,
 * the active element and the selected aesthetic index are shared by all of these. loadData must
 * run before select or apply, because the graph reference stays null until then.
 */
package com.qualara.charteditor.palettes;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.MyEditor;
import com.qualara.charteditor.VESelectedItem;
import com.qualara.charteditor.events.MenuItemEvent;
import com.qualara.charteditor.factory.AgentWorker;
import com.qualara.charteditor.uimodel.ElementLayerModel;
import com.qualara.charteditor.util.AxisUtil;
import com.qualara.charteditor.util.CETracer;
import com.qualara.charteditor.util.ColorDecoder;
import com.qualara.charteditor.util.ElementConverter;
import com.qualara.charteditor.util.ElementUtil;
import com.qualara.charteditor.util.ExtensionResolver;
import com.qualara.charteditor.util.FrameUtil;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.charteditor.util.VariableObject;
import com.qualara.charteditor.util.VariableObjectVector;
import com.qualara.charteditor.util.VariableUtil;
import com.qualara.charteditor.util.VisSpecificationList;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.ExtensionSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.coordinate.ObliqueCoordinateSpecification;
import com.qualara.vis.specification.coordinate.RectangularCoordinateSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;
import com.qualara.vis.specification.style.CycleSpecification;
import com.qualara.vis.specification.style.StyleCycleSpecification;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class UnifiedVariablePaletteModel extends PaletteModel
{    
    /**
     * Editor context given at construction. It is the source of the vis spec through getVisSpec
     * and of the event scheduler that is notified after a selection.
     */
    private EditorInfo mEditorInfo;
    /**
     * Element whose layer counts as active. It is set by fillAttributeHolder or setActiveElement,
     * or falls back to the chart's first element in loadData, and initialize clears it once it is
     * detached from the current chart.
     */
    private ElementSpecification mActiveElement;
    /**
     * Layers in display order. loadData and addNewElementLayerModel give each new layer an element
     * index equal to its position in this vector at the time it is added.
     */
    private Vector mElementLayerModels = new Vector();;
    /**
     * Set as a side effect of getAllExternalVars and copied onto every layer during loadData, so
     * it has to be computed before the layers are built.
     */
    private boolean mIsAggregatedChart;
    /**
     * True when the active element's id contains "controlchart". apply passes it on to overlay and
     * style saving and uses it to decide whether axis labels are removed.
     */
    private boolean mIsControlChart;
    /**
     * Variable objects for the chart's external variables, shared by every layer built in
     * loadData.
     */
    private ArrayList mAllExternalVars;
    /**
     * Graph that contains the active element. It is null from initialize or release until loadData
     * assigns it again.
     */
    private GraphSpecification mGraphSpec;
    /**
     * Records whether the graph was an overlay chart when it was loaded. apply uses it to strip
     * blended-overlay variables when the chart is no longer saved as an overlay.
     */
    private boolean mHadBlendedOverlayChart = false;
    //aesthetics index of the selected item, used to find the active layer of a blended overlay
    private int[] mSelectedAesIndex = null;

    /**
     * Only stores the context; there are no layers until loadData runs.
     */
    public UnifiedVariablePaletteModel(EditorInfo editorInfo){
        this.mEditorInfo = editorInfo;
    }

    /**
     * Resets the per-load state but leaves mSelectedAesIndex unchanged, so a selection recorded by
     * fillAttributeHolder is still valid in the following loadData.
     */
    void initialize()
    {
        mElementLayerModels.clear();
        mGraphSpec = null;
        VisualizationSpecification vSpec = getVisSpec(mEditorInfo);
        //drop the active element when it no longer belongs to the current chart
        if((mActiveElement != null) && (mActiveElement.getParent() == null || mActiveElement.getTop() != vSpec))
            mActiveElement = null;
    }

    public void release()
    {
        super.release();
        mElementLayerModels.clear();
        mGraphSpec = null;
    }

    public EditorInfo getEditorInfo()
    {
        return mEditorInfo;
    }

    public GraphSpecification getGraphSpec()
    {
        return mGraphSpec;
    }

    /**
     * Only an ElementSpecification changes state here; a null spec or any other kind of spec
     * leaves both the active element and the aesthetic index as they were. The index read from the
     * item info may be null, and isActiveLayerModel then treats every layer of the element as
     * active.
     */
    void fillAttributeHolder(ISelectedItem veItem, AbstractSpecification diffInstanceSpec)
    {
        if(diffInstanceSpec != null && (diffInstanceSpec instanceof ElementSpecification))
        {
            mActiveElement = (ElementSpecification)diffInstanceSpec;
            mSelectedAesIndex = (int[])veItem.getItemInfo().get(ItemInfo.AESTHETICS_INDEX_KEY);
        }
    }

    /**
     * initialize must run first so that the layers rebuilt below do not stack on top of the
     * previous ones and a stale active element is dropped.
     */
    void loadData()
    {
        initialize();
        
        VisualizationSpecification vSpec = getVisSpec(mEditorInfo);
        // With no selection, the first element of the whole vis spec becomes active, and the index
        // {1} selects the first blended layer, because getAssociatedBlendedElementLayerModel
        // compares position plus one with indexs[0].
        if(mActiveElement == null){
            mActiveElement = (ElementSpecification)TrinityUtil.findFirstDescendantOfType(vSpec, com.qualara.vis.specification.element.ElementSpecification.class);
            mSelectedAesIndex = new int[1];
            mSelectedAesIndex[0] = 1;
        }
        // Only the elements under this graph become layers, and it is also the graph that apply
        // later writes into.
        mGraphSpec = (GraphSpecification)mActiveElement.findAncestorOfType(GraphSpecification.class);
        // Must come before the layers are created, because this call sets mIsAggregatedChart,
        // which each new layer receives.
        mAllExternalVars = getAllExternalVars(vSpec);
        mHadBlendedOverlayChart = TrinityUtil.isOverlayChart(mGraphSpec);
        mIsControlChart = isControlChart(mActiveElement);
        // Running layer index across all elements. A blended element can add several layers, so
        // for elements [A plain, B blended with 3 groups] the indices are A=0 and B=1, 2, 3.
        int index = 0;
        ElementSpecification[] elements = (ElementSpecification[])mGraphSpec.findDescendantsOfType(ElementSpecification.class);
        for(int i = 0; i < elements.length; ++i)
        {
            if(TrinityUtil.isBlendedOverlay(elements[i]))
            {
                ExpressionVariableSpecification yEvs = null, xEvs = null;
                // Only expression variables are kept for the y and x axes; any other kind of
                // variable leaves the matching reference null.
                VariableSpecification vs = VariableUtil.getAxisVariableElement(elements[i], "y", false);
                if(vs instanceof ExpressionVariableSpecification)
                    yEvs = (ExpressionVariableSpecification)vs;
                vs = VariableUtil.getAxisVariableElement(elements[i], "x", false);
                if(vs instanceof ExpressionVariableSpecification)
                    xEvs = (ExpressionVariableSpecification)vs;
                // Builds a vector of per-layer variable groups from the y and x expressions.
                Vector vVector = VariableUtil.createVectorOnExpression(yEvs, xEvs);
                
                // A blended interval-range element stays a single layer that holds the whole
                // vector, and it is not flagged as a blended overlay.
                if(TrinityUtil.isIntervalRangeElement(elements[i]))
                {
                    ElementLayerModel elementLayerModel = new ElementLayerModel(elements[i], index, vVector, mAllExternalVars);
                    mElementLayerModels.add(elementLayerModel);
                    elementLayerModel.setIsAggregatedChart(mIsAggregatedChart);
                    elementLayerModel.setGraphSpec(mGraphSpec);
                    index++;
                }
                else
                {
                    // Each variable group becomes its own layer flagged as in a blended overlay,
                    // and all of these layers share the same element spec.
                    for (int j = 0; j < vVector.size(); j++)
                    {
                        ElementLayerModel elementLayerModel = new ElementLayerModel(elements[i], index, (VariableObjectVector)vVector.get(j), mAllExternalVars);
                        mElementLayerModels.add(elementLayerModel);
                        elementLayerModel.setIsAggregatedChart(mIsAggregatedChart);
                        elementLayerModel.setGraphSpec(mGraphSpec);
                        elementLayerModel.setInBlendedOverlay(true);
                        index++;
                    }
                }
            }
            else
            {
                // A plain element maps to exactly one layer, with no variable vector.
                ElementLayerModel elementLayerModel = new ElementLayerModel(elements[i], index, mAllExternalVars);
                mElementLayerModels.add(elementLayerModel);
                elementLayerModel.setIsAggregatedChart(mIsAggregatedChart);
                elementLayerModel.setGraphSpec(mGraphSpec);
                index++;
            }
        }
    }
    
	/**
	 * Plain substring test on the element id; a null id gives false.
	 */
	private boolean isControlChart(ElementSpecification activeElement) {
		boolean isInControlChart = false;
		String id = activeElement.getId();
		if (id != null && id.indexOf("controlchart") > -1) {
			isInControlChart = true;
		}
		return isInControlChart;
	}

    /**
     * Besides collecting external variables, this overwrites mIsAggregatedChart: it becomes true
     * as soon as any variable's extension child has a non-null "statistic" entry. Variables
     * without an extension child do not affect the flag.
     */
    public ArrayList getAllExternalVars(VisualizationSpecification vSpec)
    {
        ArrayList varObjs = new ArrayList();
        Object object = null;
        VariableSpecification[] vss = vSpec.getVariableSpecifications();
        boolean isAggregated = false;
        for(int i = 0; i < vss.length; i++)
        {
            VariableSpecification vs = vss[i];
            ExtensionSpecification extensionSpec = (ExtensionSpecification)vs.getExtensionChild();
            if(extensionSpec !=  null)
                if(extensionSpec.get("statistic") != null)
                	isAggregated = true;
            if(VariableUtil.isExternalVariable(vs))
                varObjs.add(VariableUtil.createVariableObject(vs));
        }
        mIsAggregatedChart = isAggregated;
        return varObjs;
    }

    /**
     * Returns the internal vector itself, so a caller that changes it changes this model.
     */
    public Vector getElementLayerModels()
    {
        return mElementLayerModels;
    }

    /**
     * Clones the panel's layer, adjusts its element type against the source layer and appends it.
     * Its index equals the old list size, which keeps index and position in step. Marking it dirty
     * makes apply save and restyle it.
     */
    public ElementLayerModel addNewElementLayerModel(UnifiedVariablePaletteView.LayerPanel layerPanel)
    {
        ElementLayerModel layerModel = layerPanel.getElementLayerModel();
        ElementLayerModel newLayerModel = (ElementLayerModel)layerModel.clone();
        newLayerModel.modifyElementTypeAsNeeded(layerModel);
        newLayerModel.setElementIndex(mElementLayerModels.size());
        newLayerModel.setDirty(true);
        
        mElementLayerModels.add(newLayerModel);
        return newLayerModel;
    }

    /**
     * The first layer is the source. Each later layer copies its structural roles only while the
     * first layer's needToCopyForAggregated flag is set. The flag is cleared afterwards, so a
     * later apply does not copy again unless something sets it.
     */
    public void copyStructuralRolesToFollowingLayers()
    {
        ElementLayerModel firstLayerModel = null;
        for(int i = 0; i < mElementLayerModels.size(); i++)
            if(i == 0)
            {
                firstLayerModel = (ElementLayerModel)mElementLayerModels.get(0);
            }
            else
            {
                ElementLayerModel curLayerModel = (ElementLayerModel)mElementLayerModels.get(i);
                if(firstLayerModel.needToCopyForAggregated())
                    curLayerModel.copyStructuralRoles(firstLayerModel);
            }

        firstLayerModel.setNeedToCopyForAggregated(false);
    }

    /**
     * Only the first layer decides the result; an empty list gives false.
     */
    public boolean hasCategoricalVariable()
    {
        boolean hasCategorical = false;
        if(mElementLayerModels.size() > 0)
        {
            ElementLayerModel firstLayerModel = (ElementLayerModel)mElementLayerModels.get(0);
            hasCategorical = firstLayerModel.hasCategoricalVariable();
        }
        return hasCategorical;
    }

    /**
     * A layer is active when its data element is the active element by identity. For a blended
     * overlay layer, only the one chosen by the selected aesthetic index stays active, for example
     * index {2} picks the second blended layer. A null or empty index leaves every layer of that
     * element active.
     */
    public boolean isActiveLayerModel(ElementLayerModel elementLayerModel)
    {
        boolean isActive = false;
        if(elementLayerModel.getDataElement() == mActiveElement)
        {
            isActive = true;
            if(elementLayerModel.isInBlendedOverlay())
                if(mSelectedAesIndex != null && mSelectedAesIndex.length > 0)
                {
                    ElementLayerModel activelayerModel = getAssociatedBlendedElementLayerModel(mActiveElement, mSelectedAesIndex);
                    if(elementLayerModel != activelayerModel)
                        isActive = false;
                } else
                {
                	isActive = true;
                }
         
        }
        return isActive;
    }

    /**
     * Acts only when the layer's target element sits in the same top-level spec as the graph.
     * Blended layers add the legend tick text for their position as the aesthetic. A successful
     * selection marks the chart dirty and sends a MenuItemEvent with id 0 to the scheduler when
     * one exists. Exceptions are printed through CETracer and not rethrown.
     */
    public void selectTheLayerElement(ElementLayerModel layerModel, int layerIndex)
    {
        try
        {
            ElementSpecification destElement = layerModel.getToDataElement();
            if(destElement !=  null && destElement.getTop() == mGraphSpec.getTop())
            {
                String aesVars[] = null;
                if(layerModel.isInBlendedOverlay())
                {
                    aesVars = getBlendedOverlayAesthetic(mEditorInfo, layerModel, layerIndex);
                }
                VESelectedItem newItem = AgentWorker.buildNewVEItem(mEditorInfo, destElement, "", aesVars, null, null);
                if(newItem != null)
                {
                	AgentWorker.selectVeItem(mEditorInfo, newItem, false);
                    mEditorInfo.setChartDirt(true);
                    if(mEditorInfo.getEventScheduler() != null)
                        mEditorInfo.getEventScheduler().actionPerformed(new MenuItemEvent(this, 0));
                }
            }
        }
        catch(Exception e)
        {
            CETracer.printStackTrace(e, MyEditor.debug);
        }
    }

    /**
     * Returns a one-element array holding the legend tick text at this layer's position among the
     * blended layers, or null when the element has no subgroup aesthetic variable or legend
     * target. For blended layers with indices 2, 3, 4 and orderIndex 3, the position is 1 and
     * texts.get(1) is used. If no layer matches orderIndex, the position stays 0.
     */
    private String[] getBlendedOverlayAesthetic(EditorInfo editorInfo, ElementLayerModel elementLayerModel, int orderIndex)
    {
        String aesVars[] = null;
        VariableSpecification vs = VariableUtil.getFirstSubgroupAestheticVariableSpec(elementLayerModel.getDataElement());
        if(vs != null)
        {
            LegendTargetSpecification legendTarget = TrinityUtil.findLegendTargetByVariable(vs);
            if(legendTarget != null)
            {
                aesVars = new String[1];
                Vector texts = TrinityUtil.getAllTicks(legendTarget, editorInfo);
                Vector models = getBlendedOverlayLayerModels(elementLayerModel);
                int index = 0;
                for (int i = 0; i < models.size(); i++)
                {
                    ElementLayerModel layerModel = (ElementLayerModel)models.get(i);
                    if(layerModel.getElementIndex() == orderIndex)
                    {
                        index = i;
                        break;
                    }
                }

                aesVars[0] = (String)texts.get(index);
            }
        }
        return aesVars;
    }

    /**
     * The first layer built on the element acts as the lead. indexs[0] is one-based over the
     * blended layers that share the lead's target type, and an index outside that range returns
     * null.
     */
    private ElementLayerModel getAssociatedBlendedElementLayerModel(ElementSpecification element, int indexs[])
    {
        ElementLayerModel layerModel = null;
        ElementLayerModel firstInlayerModel = null;
        for (int i = 0; i < mElementLayerModels.size(); i++)
        {
            ElementLayerModel srcLayerModel = (ElementLayerModel)mElementLayerModels.get(i);
            if(srcLayerModel.getDataElement() == element)
            {
                firstInlayerModel = srcLayerModel;
                break;
            }
        }

        Vector blendedInLayerModels = getBlendedOverlayLayerModels(firstInlayerModel);
        for (int i = 0; i < blendedInLayerModels.size(); i++)
            if(i + 1 == indexs[0])
            {
                layerModel = (ElementLayerModel)blendedInLayerModels.get(i);
                break;
            }

        return layerModel;
    }

    /**
     * curTab must be a valid position in the layer list. The active element becomes the layer's
     * target element from getToDataElement, which apply saves into, rather than the data element
     * it was loaded from.
     */
    public void setActiveElement(int curTab)
    {
        ElementLayerModel layerModel = (ElementLayerModel)mElementLayerModels.get(curTab);
        mActiveElement = layerModel.getToDataElement();
    }

    public boolean isAggregatedChart()
    {
        return mIsAggregatedChart;
    }

    public int getElementCount()
    {
        return mElementLayerModels.size();
    }

    public boolean wasBlendedOverlayChart()
    {
        return mHadBlendedOverlayChart;
    }

    /**
     * Overlay means more than one layer on a chart that is not aggregated; for example, 2 plain
     * layers give true and 3 aggregated layers give false.
     */
    public boolean isOverlayToSave()
    {
        boolean toSave = false;
        if(!mIsAggregatedChart && mElementLayerModels.size() > 1)
            toSave = true;
        return toSave;
    }

    /**
     * Reads the first layer's target element type code, so at least one layer must exist.
     */
    public boolean hasMatrixToSave()
    {
        boolean hasMatrix = false;
        ElementLayerModel layerModel = (ElementLayerModel)mElementLayerModels.get(0);
        if(layerModel.getToElementType() == 9)
            hasMatrix = true;
        return hasMatrix;
    }

    /**
     * Both flags are computed before any change, and needCreateOverlayLegend also assigns each
     * layer's element name. Deleting unreferenced elements first means the existence checks below
     * only see elements that layers still use. Roles are copied from the first layer before saving
     * so that later layers save with them.
     */
    public void apply()
    {
        boolean overlayToSave = isOverlayToSave();
        boolean needCreateOverlayLegend = needCreateOverlayLegend(overlayToSave);
        boolean forErrorBarWithEpsiLabel = false;
        deleteElementsAsNeeded();
        if(isAggregatedChart() && !TrinityUtil.isIntervalRangeChart(mGraphSpec))
            copyStructuralRolesToFollowingLayers();
        boolean hasRangeElement = false;
        ElementLayerModel firstElementLayerModel = null;
        for (int i = 0; i < mElementLayerModels.size(); i++)
        {
            ElementLayerModel elementLayerModel = (ElementLayerModel)mElementLayerModels.get(i);
            ElementSpecification element = elementLayerModel.getDataElement();
            if(i == 0)
                firstElementLayerModel = elementLayerModel;
            // An element already in the chart is updated in place, while a layer whose element is
            // not in the chart yet is built from the first layer and added to the graph.
            if(isDataElementExistInChart(element))
            {
                // saveExistingBlendedOverlay marks every layer of the group as saved, so only the
                // first member of a blended group writes it.
                if(elementLayerModel.isInBlendedOverlay() && overlayToSave)
                {
                    if(!elementLayerModel.isSavedInBlending())
                        saveExistingBlendedOverlay(elementLayerModel);
                } else
                if(elementLayerModel.isDirty() || elementLayerModel.isInBlendedOverlay() && !overlayToSave)
                {
                    // Each call overwrites the flag, so only the last layer saved this way decides
                    // whether manual label locations are removed below.
                    forErrorBarWithEpsiLabel = elementLayerModel.saveExistingDataElement(overlayToSave);
            	}
            } else
            if(!elementLayerModel.isSavedInBlending())
            {
                ElementSpecification newElement = elementLayerModel.saveNewDataElement(firstElementLayerModel, overlayToSave);
                if(newElement !=  null)
                    mGraphSpec.addElement(newElement);
            }
            // Every layer gets overlay adjustments when saving as an overlay, whether it is new or
            // existing.
            if(overlayToSave)
                elementLayerModel.modifyOverlayElement(mIsControlChart, needCreateOverlayLegend);
            int elementType = elementLayerModel.getToElementType();
            // If any layer has target type code 8, the cell and graph styles are set to
            // transparent below instead of the default fill.
            if(elementType == 8)
                hasRangeElement = true;
            
            // Only layers still marked dirty are restyled, after their element has been saved.
            if(elementLayerModel.isDirty())
            	elementLayerModel.tuningElementStyle(overlayToSave, mIsControlChart);
        }
        if(hasRangeElement)
        {
        	mGraphSpec.getCellStyle().setColor(ColorDecoder.getColor("transparent"));
        	mGraphSpec.getCellStyle().setSecondaryColor(ColorDecoder.getColor("transparent"));
        	mGraphSpec.getStyle().setColor(ColorDecoder.getColor("transparent"));
        }
        else
        {
        	mGraphSpec.getCellStyle().setColor(ColorDecoder.getColor("#F0F0F0"));
        	mGraphSpec.getCellStyle().setSecondaryColor(Color.black);  
        }

        if(forErrorBarWithEpsiLabel)
            TrinityUtil.removeAllManualLabelingLocationAsNeeded(mEditorInfo, mGraphSpec.getTop());
        // A chart loaded as an overlay but no longer saved as one loses all expression variables
        // and "constant" derived variables.
        if(mHadBlendedOverlayChart && !overlayToSave)
            removeBlendedOverlayStuff();
        // Without an overlay, axis labels are restored from the first layer; with an overlay, the
        // legend targets are reordered to follow the layers.
        if(!overlayToSave)
            baseConversionFromOverlay((ElementLayerModel)mElementLayerModels.get(0));
        else
            reorderOverlayLegendTargets();
        // Runs last, so the axis and 3D checks see the final set of layers and elements.
        accommondateCoordinates(overlayToSave);
    }

    /**
     * The y axis is dropped when there is a single dot-plot layer, or when no layer assigns y and
     * none is histogram-like. If y is assigned but the dimension is missing or has no axes, the y
     * dimension is added or replaced. A z dimension is created when z is newly assigned and
     * removed when it is no longer assigned.
     */
    private void accommondateCoordinates(boolean overlayToSave)
    {
        DimensionSpecification dimensionSpec = TrinityUtil.getDimensionSpecByRole(mGraphSpec, "y");
        DimensionSpecification dimensionSpec3 = TrinityUtil.getDimensionSpecByRole(mGraphSpec, "z");
        boolean hasYAxis = haveAxisRoleAssigned("y");
        boolean hasZAxis = haveAxisRoleAssigned("z");
        boolean needDeleteYAxis = false;
        if(!hasSingleDotPlotLayer() && (hasYAxis || haveHistogramKindLayer()))
            needDeleteYAxis = false;
        else
            needDeleteYAxis = true;
        if((dimensionSpec !=  null && dimensionSpec.getAxisSpecifications().length != 0) || !hasYAxis)
        {
            if(dimensionSpec !=  null && dimensionSpec.getAxisSpecifications().length > 0  && needDeleteYAxis)
            {
                dimensionSpec.setDomain((DomainSpecification)null);
                AxisSpecification axisSpecs[] = dimensionSpec.getAxisSpecifications();
                if(axisSpecs != null && axisSpecs.length > 0)
                    dimensionSpec.remove(axisSpecs[0]);
            }
        }
        else
            TrinityUtil.addOrReplaceDimension(mGraphSpec, "y");
        if(dimensionSpec3 == null && hasZAxis)
            ElementConverter.convert2DtoTrue3D(mGraphSpec);
        else
        if(dimensionSpec3 !=  null && !hasZAxis)
            basicConvert3Dto2D();
        // In a non-control, single-y overlay, label specs are removed on each axis whose layers
        // use different variables.
        if(overlayToSave && !mIsControlChart &&  !TrinityUtil.isDualAxis(mGraphSpec, "y"))
        {
            removeDimensionLabelAsNeeded("x");
            removeDimensionLabelAsNeeded("y");
            removeDimensionLabelAsNeeded("z");
        }
    }

    /**
     * Deletes label specs inside the dimension for this role only when the layers disagree on its
     * variable.
     */
    private void removeDimensionLabelAsNeeded(String axisRole)
    {
        if(isBlendedAxis(axisRole))
            TrinityUtil.deleteSpecWinthinDimension(mGraphSpec, axisRole, com.qualara.vis.specification.label.LabelSpecification.class);
    }

    /**
     * Finds each layer's legend target, either by its element or by its first subgroup aesthetic,
     * and takes the legend from the first target found. It then removes every target from that
     * legend and re-adds the found ones in layer order, so targets that match no layer are not
     * re-added.
     */
    private void reorderOverlayLegendTargets()
    {
        LegendSpecification legendSpec = null;
        VisualizationSpecification top = mGraphSpec.getTop();
        ArrayList targets = new ArrayList();
        for (int i = 0; i < mElementLayerModels.size(); i++)
        {
            ElementLayerModel elementLayerModel = (ElementLayerModel)mElementLayerModels.get(i);
            ElementSpecification element = elementLayerModel.getToDataElement();
            LegendTargetSpecification legendTarget = FrameUtil.findLegendTargetFor(top, element);
            if(legendTarget == null)
            {
                AestheticSpecification aesSpec = VariableUtil.getFirstSubgroupAestheticSpec(element);
                legendTarget = FrameUtil.findLegendTargetFor(top, aesSpec);
            }
            if(legendTarget !=  null)
            {
                if(legendSpec == null)
                    legendSpec = (LegendSpecification)legendTarget.findAncestorOfType(LegendSpecification.class);
                targets.add(legendTarget);
            }
        }

        if(legendSpec !=  null)
        {
            LegendTargetSpecification legendTargets[] = (LegendTargetSpecification[])legendSpec.findDescendantsOfType(LegendTargetSpecification.class);
            for (int i = 0; i < legendTargets.length; i++)
                legendSpec.remove(legendTargets[i]);

            for (int i = 0; i < targets.size(); i++)
                legendSpec.addLegendTarget((LegendTargetSpecification)targets.get(i));

        }
    }

    /**
     * Clears the expression variables and the "constant" derived variables that blended overlays
     * rely on, searching the whole top-level spec.
     */
    private void removeBlendedOverlayStuff()
    {
      
        VisualizationSpecification top = mGraphSpec.getTop();
        ExpressionVariableSpecification evss[] = (ExpressionVariableSpecification[])top.findDescendantsOfType(ExpressionVariableSpecification.class);
        for (int i = 0; i < evss.length; i++)
            top.remove(evss[i]);
      
        List constantVs = VariableUtil.findDerivedVariablesByPartialValue(top, "constant");
        for (int i = 0; i < constantVs.size(); i++)
            top.remove((DerivedVariableSpecification)constantVs.get(i));
       
    }

    /**
     * For each dimension in the top-level spec: with an axis but no label spec, the axis gets the
     * first layer's variable label for that role, skipped when that label is null. With a label
     * spec, that label is made visible. Afterwards dotAll is cleared on every element of the
     * graph.
     */
    private void baseConversionFromOverlay(ElementLayerModel elementLayerModel)
    {
        VisualizationSpecification top = mGraphSpec.getTop();
        DimensionSpecification dimensionSpecs[] = (DimensionSpecification[])top.findDescendantsOfType(DimensionSpecification.class);
        for (int i = 0; i < dimensionSpecs.length; i++)
        {
            DimensionSpecification dimSpec = dimensionSpecs[i];
            String axisRole = TrinityUtil.getRoleByDimension(dimSpec);
            AxisSpecification axisSpec = (AxisSpecification)TrinityUtil.findFirstDescendantOfType(dimSpec, com.qualara.vis.specification.axis.AxisSpecification.class);
            LabelSpecification labelSpec = (LabelSpecification)TrinityUtil.findFirstDescendantOfType(dimSpec, com.qualara.vis.specification.label.LabelSpecification.class);
            if(labelSpec == null && axisSpec != null)
            {
                String label = elementLayerModel.getVariableLabelByRole(axisRole);
                if(label != null)
                {
                    axisSpec.setLabel(AxisUtil.createAxisLabel(top, label));
                }
            } else
            if(labelSpec != null)
                ElementUtil.setVisibility(labelSpec, "", true);
        }

        setDotAllForAllDataElements(mGraphSpec, false);
    }


    /**
     * Applies the same boxed value to each element the graph spec returns directly.
     */
    public void setDotAllForAllDataElements(GraphSpecification spec, boolean dotAll)
    {
        ElementSpecification elements[] = spec.getElementSpecifications();
        for (int i = 0; i < elements.length; i++)
            elements[i].setDotAll(new Boolean(dotAll));
    }

    /**
     * Removes, together with their styles, the graph's elements that no layer uses as its data
     * element, compared by identity.
     */
    private void deleteElementsAsNeeded()
    {
        ElementSpecification existingElements[] = (ElementSpecification[])mGraphSpec.findDescendantsOfType(ElementSpecification.class);
        for (int i = 0; i < existingElements.length; i++)
        {
            ElementSpecification element = existingElements[i];
            if(!isDataElementExistInModel(element))
                TrinityUtil.deleteSpecWithStyles(element);
        }
    }

    /**
     * Identity check against the graph's current element descendants.
     */
    private boolean isDataElementExistInChart(ElementSpecification element)
    {
        boolean isExist = false;
        ElementSpecification existingElements[] = (ElementSpecification[])mGraphSpec.findDescendantsOfType(ElementSpecification.class);
        for (int i = 0; i < existingElements.length; i++)
            if(existingElements[i] == element)
            {
                isExist = true;
                break;
            }

        return isExist;
    }

    /**
     * Identity check against each layer's data element, not its target element.
     */
    private boolean isDataElementExistInModel(ElementSpecification element)
    {
        boolean isExist = false;
        for (int i = 0; i < mElementLayerModels.size(); i++)
        {
            ElementLayerModel elementLayerModel = (ElementLayerModel)mElementLayerModels.get(i);
            if(elementLayerModel.getDataElement() == element)
            {
                isExist = true;
                break;
            }
        }

        return isExist;
    }

    /**
     * True if at least one layer assigns the role.
     */
    private boolean haveAxisRoleAssigned(String axisRole)
    {
        boolean isHave = false;
        for (int i = 0; i < mElementLayerModels.size(); i++)
        {
            ElementLayerModel elementLayerModel = (ElementLayerModel)mElementLayerModels.get(i);
            if(elementLayerModel.haveAxisRoleAssigned(axisRole))
            {
                isHave = true;
                break;
            }
        }

        return isHave;
    }

    /**
     * True only when there is exactly one layer and it is saved as a dot plot.
     */
    private boolean hasSingleDotPlotLayer()
    {
        boolean isDotPlot = false;
        if(mElementLayerModels.size() == 1)
        {
            ElementLayerModel firstElementLayerModel = (ElementLayerModel)mElementLayerModels.get(0);
            isDotPlot = firstElementLayerModel.isDotPlotToSave();
        }
        return isDotPlot;
    }

    /**
     * Looks at target elements, so a type chosen in the palette counts before it is saved.
     */
    public boolean haveHistogramKindLayer()
    {
        boolean hasHistogram = false;
        for (int i = 0; i < mElementLayerModels.size(); i++)
        {
            ElementLayerModel elementLayerModel = (ElementLayerModel)mElementLayerModels.get(i);
            ElementSpecification element = elementLayerModel.getToDataElement();
            if(ElementLayerModel.isHistogramKindElement(element))
            {
                hasHistogram = true;
                break;
            }
        }
        return hasHistogram;
    }

    /**
     * Outside an overlay, it returns false without naming the layers. Otherwise every layer is
     * named, and a legend is needed when any name differs from the first; for example, names [bar,
     * bar, line] give true. A null first name always gives false.
     */
    private boolean needCreateOverlayLegend(boolean overlayToSave)
    {
        boolean needCreateOverlayLegend = false;
        if(!overlayToSave)
            return needCreateOverlayLegend;
        String tempName;
        for (int i = 0; i < mElementLayerModels.size(); i++)
        {
            ElementLayerModel nextElementLayerModel = (ElementLayerModel)mElementLayerModels.get(i);
            nextElementLayerModel.setElementName();
        }

        tempName = null;
        for (int i = 0; i < mElementLayerModels.size(); i++)
        {
            ElementLayerModel nextElementLayerModel = (ElementLayerModel)mElementLayerModels.get(i);
            String elementName = nextElementLayerModel.getElementName();
            if(i == 0) tempName = elementName;
            if(tempName !=  null && !tempName.equals(elementName))
            {
                needCreateOverlayLegend = true;
                break;
            }
        }
        return needCreateOverlayLegend;
    }

    /**
     * Removes the first rectangular coordinate spec when is3DChart is true, and otherwise the
     * first oblique one. When the graph then has exactly three "dimension" specs, the third is
     * deleted with its styles. The 3D border is always removed.
     */
    private void basicConvert3Dto2D()
    {
    	Object oblique = null;
    	boolean isRect = TrinityUtil.is3DChart(mGraphSpec);
        TrinityUtil.findFirstDescendantOfType(mGraphSpec, com.qualara.vis.specification.dimension.DimensionSpecification.class);
        Specification oldCoord;
        if(isRect)
        	oldCoord =TrinityUtil.findFirstDescendantOfType(mGraphSpec, RectangularCoordinateSpecification.class);
        else
        	oldCoord =TrinityUtil.findFirstDescendantOfType(mGraphSpec, ObliqueCoordinateSpecification.class);
        if(oldCoord != null)
        {
            AbstractSpecification parent = (AbstractSpecification)oldCoord.getParent();
            parent.remove(oldCoord);
            VisSpecificationList list = TrinityUtil.getSpecsByName(mGraphSpec, "dimension");
            if(list.getLength() == 3)
            {
                AbstractSpecification lastDimensionSpec = list.item(2);
                if(lastDimensionSpec instanceof DimensionSpecification)
                {
                    TrinityUtil.deleteStyles(lastDimensionSpec, true);
                    AbstractSpecification dimensionParent = (AbstractSpecification)lastDimensionSpec.getParent();
                    dimensionParent.remove(lastDimensionSpec);
                }
            }
        }
        ElementConverter.remove3DBorder(mGraphSpec);
    }

    /**
     * Compares each layer's variable for the role with the first layer's using equals, and stops
     * at the first layer with none. So x variables [A, A, B] give true, while [A, null, B] give
     * false.
     */
    private boolean isBlendedAxis(String axisRole)
    {
        boolean isBlended = false;
        VariableObject firstVarObj = null;
        for (int i = 0; i < mElementLayerModels.size(); i++)
        {
            ElementLayerModel elementLayerModel = (ElementLayerModel)mElementLayerModels.get(i);
            VariableObject varObj = elementLayerModel.getAssignedVarObjByAxisRole(axisRole);
            if(varObj == null)
                break;
            if(i == 0)
            {
                firstVarObj = varObj;
            } else
            if(!varObj.equals(firstVarObj))
            {
                isBlended = true;
                break;
            }
        }

        return isBlended;
    }

    /**
     * Writes the axis expressions first, which marks the group saved, then the constant variables,
     * whose joined ids become the aesthetic expression.
     */
    private void saveExistingBlendedOverlay(ElementLayerModel elementLayerModel)
    {
        Vector overlayLayerModels = getBlendedOverlayLayerModels(elementLayerModel);;
        ElementSpecification element = elementLayerModel.getDataElement();;
        saveBlendedOverlayExpressionOnAxisVar(element, overlayLayerModels);
        String aggregateExpression = saveBlendedOverlayOnInternalAggregateVariables(overlayLayerModels);
        saveBlendedOverlayExpressionOnAesVar(element, aggregateExpression);
    }
    
    /**
     * Matches layers by blended flag and target type only, so the result includes the lead layer
     * and any blended layer of the same type, whichever element it belongs to.
     */
    public Vector getBlendedOverlayLayerModels(ElementLayerModel leadLayer){
        Vector result = new Vector();
        for (int i = 0; i < mElementLayerModels.size(); i++)
        {
            ElementLayerModel behindModel = (ElementLayerModel)mElementLayerModels.get(i);
            int elementype = behindModel.getToElementType();
            if(behindModel.isInBlendedOverlay() && elementype == leadLayer.getToElementType())
            	result.add(behindModel);
        }
        return result;
    }

    /**
     * Entry 0 of each layer's vector goes into the y expression and later entries into the x
     * expression, with " + " between layers. Vectors [y1, x1] and [y2, x2] give y "y1 + y2" and x
     * "x1 + x2". Every layer is marked as saved so apply skips the rest of the group.
     */
    private void saveBlendedOverlayExpressionOnAxisVar(ElementSpecification element, Vector overlayLayerModels)
    {
        ExpressionVariableSpecification yEvs = (ExpressionVariableSpecification)VariableUtil.getAxisVariableElement(element, "y", false);
        ExpressionVariableSpecification xEvs = (ExpressionVariableSpecification)VariableUtil.getAxisVariableElement(element, "x", false);
        StringBuffer yExpression = new StringBuffer();
        StringBuffer xExpression = new StringBuffer();
        for (int i = 0; i < overlayLayerModels.size(); i++)
        {
            ElementLayerModel newBehindModel = (ElementLayerModel)overlayLayerModels.get(i);
            VariableObjectVector vVector = newBehindModel.getOverlayVariableObjectVector();
            for (int j = 0; j < vVector.size(); j++)
            {
                VariableObject varObj = vVector.getVariableObjectAt(j);
                StringBuffer expression = j != 0 ? xExpression : yExpression;
                expression.append(varObj.getId());
                if(i < overlayLayerModels.size() - 1)
                    expression.append(" + ");
            }

            newBehindModel.setSavedInBlending(true);
        }

        yEvs.setExpression(yExpression.toString());
        xEvs.setExpression(xExpression.toString());
    }
        
    /**
     * Keeps one "constant" derived variable per blended layer, each valued "constant(<y label>\n<x
     * label>)". Existing ones are reused in order, and extra ones are clones of the first existing
     * one, or new ones when there are none. With 3 layers and 1 existing, layer 0 reuses it and
     * layers 1 and 2 get clones of it. Returns their ids joined with " + ".
     */
    private String saveBlendedOverlayOnInternalAggregateVariables(Vector overlayLayerModels)
    {
    	String id = "";
        VisualizationSpecification vSpec = getVisSpec(mEditorInfo);
        List constantVs = VariableUtil.findDerivedVariablesByPartialValue(vSpec, "constant");
        DerivedVariableSpecification constantVs0 = null;
        if(constantVs.size() > overlayLayerModels.size())
            //remove from the end so that every surplus variable is dropped
            for (int i = constantVs.size() - 1; i >= overlayLayerModels.size(); i--)
            {
                DerivedVariableSpecification tempDerivedVs = (DerivedVariableSpecification)constantVs.get(i);
                vSpec.remove(tempDerivedVs);
                constantVs.remove(tempDerivedVs);
            }

        DerivedVariableSpecification newDerivedVs = null;
        for (int i = 0; i < overlayLayerModels.size(); i++)
        {
            ElementLayerModel newBehindModel = (ElementLayerModel)overlayLayerModels.get(i);
            VariableObject xVarObj = newBehindModel.getAssignedVarObjByAxisRole("x");
            VariableObject yVarObj = newBehindModel.getAssignedVarObjByAxisRole("y");
            String expression = "constant(" + yVarObj.getLabel() + "\n" + xVarObj.getLabel() + ")";
            DerivedVariableSpecification constantDerivedVs;
            if(i < constantVs.size())
            {
                constantDerivedVs = (DerivedVariableSpecification)constantVs.get(i);
                constantDerivedVs.setValue(expression);
            } else
            {
                if(constantVs.size() > 0)
                {
                    constantVs0 = (DerivedVariableSpecification)constantVs.get(0);
                    newDerivedVs = (DerivedVariableSpecification)constantVs0.clone();
                } else
                {
                    newDerivedVs = VariablePaletteHelper.createDerivedInternalAggregateVariable(vSpec);
                }
                newDerivedVs.setValue(expression);
                vSpec.addVariable(newDerivedVs);
                constantDerivedVs = newDerivedVs;
            }
            id = id + constantDerivedVs.getId();
            if(i < overlayLayerModels.size() - 1)
            	id = id + " + ";
        }
        return id;
	}
    	

    /**
     * With no subgroup aesthetic, the element gets a new color aesthetic using the
     * "styleCycleDefault" cycle. When that cycle is missing, one is built from a clone of the
     * repository's first cycle and registered in the spec and its extension. An existing
     * expression variable is rewritten; otherwise a new expression variable and a default legend
     * frame are added.
     */
    private void saveBlendedOverlayExpressionOnAesVar(ElementSpecification element, String expression)
    {
        AestheticSpecification aesSpec = VariableUtil.getFirstSubgroupAestheticSpec(element);
        if(aesSpec == null)
        {
            aesSpec = new ColorAestheticSpecification();
            StyleCycleSpecification defaultCycle = (StyleCycleSpecification)ExtensionResolver.getSpecByExtensionKey(getVisSpec(mEditorInfo), "styleCycleDefault");
            if(defaultCycle == null)
            {
                CETracer.println("The styleCycleDefault ID is not referred in extension, should be", MyEditor.debug);
                defaultCycle = new StyleCycleSpecification();
                StyleCycleSpecification cycleRepository = (StyleCycleSpecification)ExtensionResolver.getSpecByExtensionKey(getVisSpec(mEditorInfo), "styleCycleRepository");
                CETracer.println("The StyleCycleRepository ID is not referred in extension, should be", MyEditor.debug);
                defaultCycle.addCycleChild((CycleSpecification)cycleRepository.getCycles()[0].clone());
                getVisSpec(mEditorInfo).addStyleCycle(defaultCycle);
                ExtensionResolver.putSpecInExtension(getVisSpec(mEditorInfo), defaultCycle, "styleCycleDefault", false);
            }
            ((ColorAestheticSpecification)aesSpec).setCycle(defaultCycle);
            element.addAesthetic(aesSpec);
        }
        VariableSpecification aesVar = VariableUtil.getFirstSubgroupAestheticVariableSpec(element);
        if(aesVar != null && (aesVar instanceof ExpressionVariableSpecification))
        	((ExpressionVariableSpecification)aesVar).setExpression(expression);
        else
        {
            aesSpec.setVariable(VariablePaletteHelper.addExpressionVariable(getVisSpec(mEditorInfo), expression));
            FrameUtil.addDefaultLegendFrameAsNeeded((ElementSpecification)aesSpec.getParent(), aesSpec, false, "", false);
        }
    }
}
