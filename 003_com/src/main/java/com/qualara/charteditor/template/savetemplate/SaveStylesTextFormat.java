package com.qualara.charteditor.template.savetemplate;

import com.qualara.charteditor.template.IBundleSave;
import com.qualara.charteditor.template.TemplateInfo;
import com.qualara.charteditor.template.TemplateSaveHelper;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.charteditor.util.VisSpecificationList;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.guide.PointGuideSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Saves the styles text format into a template.
 */
public class SaveStylesTextFormat implements IBundleSave {

    /**
     * Saves the styles text format.
     * 
     * @param document The save template document.
     * @param visSpec The visualization's specification.
     * @param templateInfo The template info, which contains selected and global options.
     */
    public void save(Document document, VisualizationSpecification visSpec, TemplateInfo templateInfo) {
        // Nothing is written unless the text format option is selected.
        if (!templateInfo.isStylesTextFormatSelected()) {
            return;
        }

        // Deal with label styles.
        final VisSpecificationList labelSpecList = TrinityUtil.getSpecsByName(visSpec, "label");
        for (int i = 0, length = labelSpecList.getLength(); i < length; ++i) {
            final LabelSpecification labelSpec = (LabelSpecification) labelSpecList.item(i);
            final Specification parent = labelSpec.getParent();
            // Labels belonging to point guides are skipped; only labels inside label frames are
            // saved here.
            if (!(parent instanceof PointGuideSpecification)) {

                if (parent instanceof LabelFrameSpecification) {
                    final LabelFrameSpecification frame = (LabelFrameSpecification) parent;

                    final String frameType = TemplateSaveHelper.getFrameType(visSpec, frame);
                    final String[] params = {"type", frameType, "count",
                            String.valueOf(TemplateSaveHelper.determineFrameCount(frame, frameType))};
                    Element addFrameCmd = TemplateSaveHelper.getTheCommandByAttribute(document, "addFrame", params);
                    // The label child is fetched or created; the parent check further down tells
                    // whether it was newly created.
                    final Element labelNode = TemplateSaveHelper.getFirstChildElement(document, addFrameCmd, "label", true);
                    // An existing style on the label is kept, so a style written by an earlier
                    // saver is never overwritten.
                    if (TemplateSaveHelper.getFirstChildElement(document, labelNode, "style", false) == null) {
                        TemplateSaveHelper.importStyleElement(document, labelSpec.getStyle(""), labelNode, "0");
                    }

                    // A newly created label is not attached yet, so it is appended to the frame
                    // here.
                    if (labelNode.getParentNode() == null) {
                        addFrameCmd.appendChild(labelNode);
                    }

                    // The frame is marked styleOnly only when no option that saves frame content
                    // or position is selected; otherwise those savers own the frame.
                    if (!templateInfo.isLayoutLocationSelected() && !templateInfo.isTextBoxesSelected() && !templateInfo.isTextTitleSelected()
                            && !templateInfo.isTextFootnotesSelected() && !templateInfo.isTextAnnotationSelected()) {
                        // Mark the styles of this element must be saved.
                        addFrameCmd.setAttribute("styleOnly", "true");
                    }
                }
            }
        }

        // Deal with labeling.
        if (templateInfo.isValueLabelColorSelected() || templateInfo.isValueLabelDisplaySelected()) {
            // Only the first labeling specification is saved, and the style is written without a
            // target name.
            final LabelingSpecification labelingSpec = (LabelingSpecification) TrinityUtil.getFirstSpecByName(visSpec, "labeling");
            if (labelingSpec != null) {
                TemplateSaveHelper.saveSetStyle(document, (StyleSpecification) labelingSpec.getStyle(), "", "");
            }
        }

        // Deal with label styles of legends.
        final VisSpecificationList leganArray = TrinityUtil.getSpecsByName(visSpec, "legend");
        // Legend commands are counted from 1, matching the index order used for legend fills.
        for (int i = 0, length = leganArray.getLength(); i < length; ++i) {
            final LegendSpecification legendSpec = (LegendSpecification) leganArray.item(i);
            // Legends without a title are skipped entirely, even when they have tick text styles.
            final LabelSpecification titleLabelSpec = legendSpec.getTitleChild();
            if (titleLabelSpec != null) {
                final StyleSpecification labelStyleSpec = (StyleSpecification) titleLabelSpec.getStyle();
                final StyleSpecification tickTextSpec = (StyleSpecification) legendSpec.getTickTextStyle();
                if (tickTextSpec != null || labelStyleSpec != null) {
                    final String[] params = {"type", "legend", "count", String.valueOf(i + 1)};
                    Element addFrameCmd = TemplateSaveHelper.getTheCommandByAttribute(document, "addFrame", params);

                    if (tickTextSpec != null) {
                        // Tick text goes in slot 1 of the frame, and the title label style goes in
                        // slot 0 inside its own label child.
                        TemplateSaveHelper.importStyleElement(document, tickTextSpec, addFrameCmd, "1");
                    }
                    if (labelStyleSpec != null) {
                        final Element labelNode = document.createElement("label");
                        TemplateSaveHelper.importStyleElement(document, labelStyleSpec, labelNode, "0");
                        addFrameCmd.appendChild(labelNode);
                    }

                    if (!templateInfo.isLayoutLocationSelected()) {
                        // Mark the styles of this element must be saved.
                        addFrameCmd.setAttribute("styleOnly", "true");
                    }
                }
            }
        }

        // Deal with axis labels.
        saveAxisLabelsStyle(document, visSpec);

        // Deal with axis ticks.
        saveRegularMajorTickStyle(document, visSpec);
        // deal with panel ticks.
        savePanelMajorTickStyle(document, visSpec);
    }

    /**
     * Saves the style of axis labels.
     * 
     * @param document The save template document.
     * @param visSpec The visualization's specification.
     */
    private void saveAxisLabelsStyle(Document document, VisualizationSpecification visSpec) {
        String role;
        final VisSpecificationList dimSpecList = TrinityUtil.getSpecsByName(visSpec, "dimension");
        for (int di = 0, dimLength = dimSpecList.getLength(); di < dimLength; ++di) {
            final DimensionSpecification dimSpec = (DimensionSpecification) dimSpecList.item(di);
            // Roles come from dimension order: the first dimension is x, the second y, and all
            // later ones z.
            if (di == 0) {
                role = "x";
            } else if (di == 1) {
                role = "y";
            } else {
                role = "z";
            }

            // A role is always assigned above, so this test always passes.
            if (role.length() > 0) {
                final AxisSpecification[] axisSpecList = dimSpec.getAxisSpecifications();
                if (axisSpecList.length > 0) {
                    // Only the first axis of each dimension is saved.
                    saveAAxisLabelStyle(document, axisSpecList[0], role);
                }
            }
        }
    }

    /**
     * Saves the style of one kind axis labels.
     * 
     * @param document The save template document.
     * @param axisSpec The axis specification.
     * @param role the role of the specified axis.
     */
    private void saveAAxisLabelStyle(Document document, AxisSpecification axisSpec, String role) {
        Element setAxisStyleCmd = TemplateSaveHelper.getAxisRelatedCommand(document, "setAxisStyle", role, null);
        LabelSpecification axisLabel = axisSpec.getLabel();
        Element labelStyle = document.createElement("label");

        setAxisStyleCmd.setAttribute("role", role);
        // If an earlier save already wrote an axis label style for this role, it is kept and not
        // duplicated; the role attribute is still set first.
        if (setAxisStyleCmd.getElementsByTagName("axisLabelStyle").getLength() > 0) {
            return;
        }

        Element axisLabelStyle = document.createElement("axisLabelStyle");
        // Nothing is appended when the axis has no label or the label has no style, so an empty
        // axisLabelStyle is never written.
        if (labelStyle != null && axisLabel != null && axisLabel.getStyle("") != null) {
            TemplateSaveHelper.importStyleElement(document, axisLabel.getStyle(""), axisLabelStyle);
            setAxisStyleCmd.appendChild(axisLabelStyle);
        }
    }

    /**
     * Saves the style of the regular axis major ticks.
     * 
     * @param document The save template document.
     * @param visSpec The visualization's specification.
     */
    private void saveRegularMajorTickStyle(Document document, VisualizationSpecification visSpec) {
    	String role;
    	document.getDocumentElement();
    	VisSpecificationList dimSpecList = TrinityUtil.getSpecsByName(visSpec, "dimension");
    	// Uses the same dimension-order role mapping as the axis labels, so ticks and labels for a
    	// role share one command.
    	for (int di = 0, dimLength = dimSpecList.getLength(); di < dimLength; ++di) {
    		DimensionSpecification dimSpec = (DimensionSpecification) dimSpecList.item(di);
    		if (di == 0) {
    			role = "x";
            } else if (di == 1) {
            	role = "y";
            } else {
            	role = "z";
            }

            if (role != null && role.length() > 0) {
            	AxisSpecification[] axisSpecList = dimSpec.getAxisSpecifications();
            	if (axisSpecList.length > 0) {
            		saveAMajorTickStyle(document, axisSpecList[0], role);
                }
            }
    	}
    }


    /**
     * Saves the style of the panel axis major ticks.
     * 
     * @param document The save template document.
     * @param visSpec The visualization's specification.
     */
    private void savePanelMajorTickStyle(Document document, VisualizationSpecification visSpec) {
    	document.getDocumentElement();
    	String role;
    	VisSpecificationList frameLevelSpecList = TrinityUtil.getSpecsByName(visSpec, "facetLevel");
    	for (int li = 0, lengthLevel = frameLevelSpecList.getLength(); li < lengthLevel; ++li) {
    		FacetLevelSpecification frameLevelSpec = (FacetLevelSpecification) frameLevelSpecList.item(li);
    		// A value of -1 means the facet level has no panel axis position, and the level is
    		// skipped.
    		int axisSysIndex = TemplateSaveHelper.getPanelPositionByLevel(visSpec, frameLevelSpec.getLevel());
    		if (axisSysIndex != -1) {
    			// Panel position 0 maps to x, 1 to y, and anything higher to z.
    			if (axisSysIndex == 0) {
    				role = "x";
                } else if (axisSysIndex == 1) {
                	role = "y";
                } else {
                	role = "z";
                }

                if (role != null && role.length() > 0) {
                	// Only the first axis of the facet level is used for its tick style.
                	AxisSpecification[] axisSpecList = frameLevelSpec.getAxis();
                	if (axisSpecList.length > 0) {
                		saveAMajorTickStyle(document, axisSpecList[0], role);
                    }
                }
    		}
    	}
    }
    
    /**
     * Saves the style of one kind axis major ticks.
     * 
     * @param document The save template document.
     * @param axisSpec The axis specification.
     * @param role the role of the specified axis.
     */
    private void saveAMajorTickStyle(Document document, AxisSpecification axisSpec, String role) {
        // Deal with major tick style.
    	String cmdName = "setAxisMajorTicks";
        String attrValue = "majorTicks";
        
        Element setAxisTickCmd;
        setAxisTickCmd = TemplateSaveHelper.getAxisRelatedCommand(document, cmdName, role, attrValue);
        // The majorTicks child is fetched or created under the command, and the attributes are set
        // on that child.
        setAxisTickCmd = TemplateSaveHelper.getAxisTickChildElement(document, setAxisTickCmd, attrValue, true);
        
        if (TrinityUtil.isCategoricalAxis(axisSpec)) {
        	setAxisTickCmd.setAttribute("categorical", "true");
        } else {
        	setAxisTickCmd.setAttribute("categorical", "false");
        }
        setAxisTickCmd.setAttribute("role", role);
        // The tick label style is added only when the helper finds one to add; the majorTicks
        // lookup may return nothing for this axis.
        TemplateSaveHelper.addTickLabelStyleAsNeeded(document, (MajorTicksSpecification) TrinityUtil.getFirstSpecByName(axisSpec, "majorTicks"), setAxisTickCmd);
    }

    /**
     * Sets the store whether there is any node of the selected item.
     * 
     * @param visSpec The visualization's specification.
     * @param templateInfo The template info, which contains selected and global options.
     */
    public void setAvailableStatus(VisualizationSpecification visSpec, TemplateInfo templateInfo) {
        // The option is available whenever any label or labeling specification exists.
        boolean has = 0 < TrinityUtil.getSpecsByName(visSpec, "label").getLength();
        if (!has && TrinityUtil.getSpecsByName(visSpec, "labeling").getLength() > 0) {
            has = true;
        }

        templateInfo.setHasStylesTextFormat(has);
    }

}
