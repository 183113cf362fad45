/*
 * Writes a setWrapPanels element for each facet layout in a faceted chart, recording whether the
 * panels wrap. setAvailableStatus reports wrapping as available under the same condition save
 * checks: at least one facet level and one facet layout.
 */
package com.qualara.charteditor.template.savetemplate;

import com.qualara.charteditor.template.IBundleSave;
import com.qualara.charteditor.template.TemplateInfo;
import com.qualara.charteditor.template.TemplateSaveHelper;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.FacetMethodType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SavePanelWrapping implements IBundleSave {

	public SavePanelWrapping() {
	}

	public void save(Document document, VisualizationSpecification spec, TemplateInfo templateInfo) {
		if (templateInfo.isPanelWrappingSelected()) {
			Element root = document.getDocumentElement();
			
			FacetLevelSpecification[] facetList = spec.findDescendantsOfType(FacetLevelSpecification.class);
			// An unfaceted chart gets no wrap element even when layouts exist.
			if (facetList.length > 0) {
				FacetLayoutSpecification[] layoutList = spec.findDescendantsOfType(FacetLayoutSpecification.class);
				for (int i = 0; i < layoutList.length; i++) {
					FacetLayoutSpecification layout = layoutList[i];
					Element setWrapPanels = document.createElement("setWrapPanels");
					// Inserted before the attribute is set; the attribute still appears because
					// the document holds this same node.
					TemplateSaveHelper.documentInsert(root, setWrapPanels);
					// Only the UNSTRUCTURED method writes wrap=true; every other method, including
					// null, writes wrap=false.
					if (layout.getMethod() == FacetMethodType.UNSTRUCTURED) {
						setWrapPanels.setAttribute("wrap", "true");
					} else {
						setWrapPanels.setAttribute("wrap", "false");
					}
				}
			}
		}
	}

	@Override
	public void setAvailableStatus(VisualizationSpecification visSpec, TemplateInfo templateInfo) {
		boolean hasPanelWrapping = false;
		
		// panel wrapping
		if (visSpec.findDescendantsOfType(FacetLevelSpecification.class).length > 0) {
			FacetLayoutSpecification[] layoutList = visSpec.findDescendantsOfType(FacetLayoutSpecification.class);
			hasPanelWrapping = (layoutList.length > 0);
		}

		templateInfo.setHasPanelWrapping(hasPanelWrapping);
	}
}
