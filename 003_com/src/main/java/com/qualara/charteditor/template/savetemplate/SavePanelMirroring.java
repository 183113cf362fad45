/*
 * Writes a setPanelOptions element for each reflection coordinate in a faceted chart, carrying the
 * mirrored dimension as role and the alternating flag as mirror. setAvailableStatus reports
 * mirroring only when both facet levels and reflection coordinates exist, the same condition save
 * uses.
 */
package com.qualara.charteditor.template.savetemplate;

import com.qualara.charteditor.template.IBundleSave;
import com.qualara.charteditor.template.TemplateInfo;
import com.qualara.charteditor.template.TemplateSaveHelper;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.ReflectionCoordinateSpecification;
import com.qualara.vis.specification.dimension.DimensionType;
import com.qualara.vis.specification.facet.FacetLevelSpecification;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SavePanelMirroring implements IBundleSave {


	public SavePanelMirroring() {
	}
	
	public void save(Document document, VisualizationSpecification spec, TemplateInfo templateInfo) {
		if (templateInfo.isPanelMirroringSelected()) {
			Element root = document.getDocumentElement();
			
			FacetLevelSpecification[] facetList = spec.findDescendantsOfType(FacetLevelSpecification.class);
			// Without any facet level nothing is written, even if reflection coordinates exist.
			if (facetList.length > 0) {
				ReflectionCoordinateSpecification[] reflectionList = spec.findDescendantsOfType(ReflectionCoordinateSpecification.class);
				for (int i = 0; i < reflectionList.length; i++) {
					ReflectionCoordinateSpecification reflection = reflectionList[i];
					Element setPanelOptions = document.createElement("setPanelOptions");
					// The element is inserted before its attributes are set; the attributes still
					// show in the document because it is the same node.
					TemplateSaveHelper.documentInsert(root, setPanelOptions);
					DimensionType dimension = reflection.getDimension();
					// A null dimension or alternating value leaves that attribute off rather than
					// writing a placeholder.
					if (dimension != null) {
						setPanelOptions.setAttribute("role", dimension.toString());
					}
					if (reflection.getAlternating() != null) {
						setPanelOptions.setAttribute("mirror", reflection.getAlternating().toString());
					}
				}
			}
		}
	}

	@Override
	public void setAvailableStatus(VisualizationSpecification visSpec, TemplateInfo templateInfo) {
		boolean hasPanelMirroring = false;

		// panel mirroring
		if (visSpec.findDescendantsOfType(FacetLevelSpecification.class).length > 0) {
			ReflectionCoordinateSpecification[] reflectionList = visSpec.findDescendantsOfType(ReflectionCoordinateSpecification.class);
			hasPanelMirroring = (reflectionList.length > 0);
		}
		
		templateInfo.setHasPanelMirroring(hasPanelMirroring);
	}
	/**
	 * Maps X to 1, Y to 2 and Z to 3; any other dimension, or null, gives null.
	 */
	private String getLevelByDimension(DimensionType dimension) {
		String level = null;
		
		if (dimension == DimensionType.X)
			level = "1";
		
		if (dimension == DimensionType.Y)
			level = "2";
		
		if (dimension == DimensionType.Z)
			level = "3";
		
		return level;
	}
	
}
