/*
 * Lists a chart's line and function reference guides as checkable tree nodes and writes the chosen
 * ones to a template. buildSubNodes gives each node a label such as x=5 or y="Male", a display
 * order starting at 900, and the guide id. getSelectedReferenceIds reads those ids back by node
 * status, and save filters guides by them. When a tree exists, guides that got no node are
 * therefore not written.
 */
package com.qualara.charteditor.template.savetemplate;

import com.qualara.charteditor.template.IBundleSave;
import com.qualara.charteditor.template.StatusLabelData;
import com.qualara.charteditor.template.TemplateInfo;
import com.qualara.charteditor.template.TemplateSaveHelper;
import com.qualara.charteditor.util.ExtensionResolver;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.format.RelabelSpecification;
import com.qualara.vis.specification.guide.FunctionGuideSpecification;
import com.qualara.vis.specification.guide.GuideSpecification;
import com.qualara.vis.specification.guide.LineGuideSpecification;

import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

import org.w3c.dom.Document;

/**
 * Saves the user-selected reference lines, leaving out the two origin lines named in the
 * extension. setAvailableStatus must run before buildSubNodes, which stores the spec in mVisSpec.
 * save writes the lines checked in the tree buildSubNodes built, or every line when none was built.
 */
public class SaveOptionalReferenceLines implements IBundleSave {
	/**
	 * Spec captured by setAvailableStatus and read by buildSubNodes, which has no spec parameter
	 * of its own.
	 */
	private VisualizationSpecification mVisSpec;
	/**
	 * Tree root from the last buildSubNodes call; while it is null, save writes every reference
	 * line rather than a selection.
	 */
	private DefaultMutableTreeNode mBaseNode;
	public void save(Document document, VisualizationSpecification spec, TemplateInfo templateInfo) {
		// Gated on availability, not on a selection flag; the actual choice comes from the checked
		// tree nodes, when the save dialog built them.
		if (templateInfo.isHasOptionalReferenceLines()) {
			ExtensionResolver extensionResolver = new ExtensionResolver(spec);
	        String originLineX = extensionResolver.get("originLineX");
	        String originLineY = extensionResolver.get("originLineY");
			
	        // A tree with no selected node gives an empty list, so every guide is skipped; null
	        // means there is no tree and no filtering.
	        ArrayList ref_ids = (mBaseNode != null) ? getSelectedReferenceIds() : null;
	        
	        GuideSpecification[] guideList = spec.findDescendantsOfType(GuideSpecification.class);
	        for (int i = 0; i < guideList.length; i++) {
	        	// If a resolved origin id is null, equals returns false, so no guide is excluded
	        	// for that origin.
	        	if (guideList[i] instanceof LineGuideSpecification ||
	        		guideList[i] instanceof FunctionGuideSpecification) {
	        		// With a tree, only guides whose node has status 0 (selected) are written.
	        		if (ref_ids != null && !ref_ids.contains(guideList[i].getId())) continue;
	        		// out-of-box
	        		if (guideList[i].getId().equals(originLineX) || guideList[i].getId().equals(originLineY)) continue;
	        		// script command
	        		TemplateSaveHelper.addReferenceLine(document, spec, guideList[i], false, true); 
	        	}
	        }
		}
	}

	public void setAvailableStatus(VisualizationSpecification visualizationSpecification, TemplateInfo templateInfo) {
		boolean hasReferenceLines = false;

        ExtensionResolver extensionResolver = new ExtensionResolver(visualizationSpecification);
        String originLineX = extensionResolver.get("originLineX");
        String originLineY = extensionResolver.get("originLineY");
		
        GuideSpecification[] guideList = visualizationSpecification.findDescendantsOfType(GuideSpecification.class);
        for (int i = 0; i < guideList.length; i++) {
        	if (guideList[i] instanceof LineGuideSpecification ||
        		guideList[i] instanceof FunctionGuideSpecification) {
        		// out-of-box
        		if (guideList[i].getId().equals(originLineX) || guideList[i].getId().equals(originLineY)) continue;
        		// One qualifying guide is enough, so the loop stops at the first non-origin line
        		// or function guide.
        		hasReferenceLines = true;
        		break;
        	}
        }

        templateInfo.setHasOptionalReferenceLines(hasReferenceLines);
        // Overwritten on each call, so a later buildSubNodes uses the spec most recently checked
        // here.
        mVisSpec = visualizationSpecification;
	}

	public void buildSubNodes(DefaultMutableTreeNode baseNode, TemplateInfo templateInfo) {
		// Stored before the checks below, so a null baseNode later makes save fall back to writing
		// every line.
		mBaseNode = baseNode;
		
		ExtensionResolver extensionResolver = new ExtensionResolver(mVisSpec);
        String originLineX = extensionResolver.get("originLineX");
        String originLineY = extensionResolver.get("originLineY");
        
		if (baseNode != null && templateInfo.isHasOptionalReferenceLines()) {
			// Clears earlier nodes so repeated calls do not duplicate entries.
			baseNode.removeAllChildren();
			
	        // Axis variables come from the first element spec and are used for every guide below.
	        ElementSpecification elementSpec = TrinityUtil.getFirstElementSpec(mVisSpec);
	        VariableSpecification categoriesX = null;
	        VariableSpecification categoriesY = null;
	        VariableSpecification categoriesZ = null;

	        // Counts only nodes actually added, so orders run 900, 901, 902 without gaps even when
	        // guides are skipped.
	        int displayOrder = 0;
			GuideSpecification[] guideList = mVisSpec.findDescendantsOfType(GuideSpecification.class);
	        for (int i = 0; i < guideList.length; i++) {
	        	if (guideList[i] instanceof LineGuideSpecification ||
	        		guideList[i] instanceof FunctionGuideSpecification) {
	        		// out-of-box
	        		if (guideList[i].getId().equals(originLineX) || guideList[i].getId().equals(originLineY)) continue;
	        		
	        		// A line guide is checked for X, then Y, then Z, and only the first non-null
	        		// position gets a node. A guide whose position has no matching axis variable
	        		// gets no node.
	        		if (guideList[i] instanceof LineGuideSpecification) {
	        			LineGuideSpecification lineGuide = (LineGuideSpecification)guideList[i];
	        			if (lineGuide.getX() != null) {
	        				categoriesX = elementSpec.getX();
	        				if (categoriesX != null) {
	        					StatusLabelData xLabel;
	        					// Categorical axes show the relabeled category in quotes; for
	        					// example, a value 1 relabeled to Male gives x="Male". Other axes
	        					// show the raw value, as in x=5.
	        					if (categoriesX.getCategorical() == Boolean.TRUE) {
	        						xLabel = new StatusLabelData("x=\"" + valutToLabel(categoriesX, lineGuide.getX().toString()) + "\"", 900 + displayOrder++);
	        					} else {
	        						xLabel = new StatusLabelData("x=" + lineGuide.getX().toString(), 900 + displayOrder++);
	        					}
			        			// select specification for this tree node
			        			xLabel.setSpecId(guideList[i].getId());
	        					baseNode.add(new DefaultMutableTreeNode(xLabel));
	        				}
	        			} else if (lineGuide.getY() != null) {
	        				categoriesY = elementSpec.getY();
	        				if (categoriesY != null) {
	        					StatusLabelData yLabel;
	        					if (categoriesY.getCategorical() == Boolean.TRUE) {
	        						yLabel = new StatusLabelData("y=\"" + valutToLabel(categoriesY, lineGuide.getY().toString()) + "\"", 900 + displayOrder++);
	        					} else {
	        						yLabel = new StatusLabelData("y=" + lineGuide.getY().toString(), 900 + displayOrder++);
	        					}
			        			// select specification for this tree node
			        			yLabel.setSpecId(guideList[i].getId());
		        				baseNode.add(new DefaultMutableTreeNode(yLabel));
	        				}
	        			} else if (lineGuide.getZ() != null) {
	        				categoriesZ = elementSpec.getZ();
	        				
	        				if (categoriesZ != null) {
	        					StatusLabelData yLabel;
	        					if (categoriesZ.getCategorical() == Boolean.TRUE) {
	        						yLabel = new StatusLabelData("z=\"" + valutToLabel(categoriesZ, lineGuide.getZ().toString()) + "\"", 900 + displayOrder++);
	        					} else {
	        						yLabel = new StatusLabelData("z=" + lineGuide.getZ().toString(), 900 + displayOrder++);
	        					}
			        			// select specification for this tree node
			        			yLabel.setSpecId(guideList[i].getId());
		        				baseNode.add(new DefaultMutableTreeNode(yLabel));
	        				}
	        			}
	        		} else if (guideList[i] instanceof FunctionGuideSpecification) {
	        			FunctionGuideSpecification function = (FunctionGuideSpecification)guideList[i];
	        			// Function guides are labelled y= with their value; one with no value gets
	        			// no node.
	        			if (function.getValue() != null) {
	        				StatusLabelData fx = new StatusLabelData("y=" + function.getValue().toString(), 900 + displayOrder++);
		        			// select specification for this tree node
		        			fx.setSpecId(guideList[i].getId());
	        				baseNode.add(new DefaultMutableTreeNode(fx));
	        			}
	        		}
	        	}
	        }			
		}
	}
	
	/**
	 * The breadth-first walk starts at mBaseNode itself and includes every descendant; nodes whose
	 * user object is not a StatusLabelData are ignored. mBaseNode must be non-null, which save
	 * checks before calling.
	 */
	protected ArrayList getSelectedReferenceIds() {
		ArrayList ids = new ArrayList();
		Enumeration e = mBaseNode.breadthFirstEnumeration(); 
		while(e.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
			Object obj = node.getUserObject();
			if (obj instanceof StatusLabelData) {
				StatusLabelData sld = (StatusLabelData) obj;
				// status 0: node is selected
				if (sld.getNodeStatus() == 0) {
					ids.add(sld.getSpecId());
				}
			}
		}
		return ids;
	}
	
	/**
	 * Returns the to text of the first relabel under the variable whose from equals value, or null
	 * when none matches. The from value must be non-null for each relabel checked.
	 */
	protected String valutToLabel(VariableSpecification categories, String value) {
		String ret = null;
		RelabelSpecification[] relabelList = categories.findDescendantsOfType(RelabelSpecification.class);
		for (int j = 0; j < relabelList.length; j++) {
			if (relabelList[j].getFrom().equals(value)) {
				ret = relabelList[j].getTo();
				break;
			}
		}
		return ret;
	}
}
