/*
 * Adds an addHistogramNormalLine element to a template for each line that carries a distribution
 * statistic, optionally with that line's style. setAvailableStatus marks normal curves as
 * available when any such line exists. save writes them only when the option is selected and
 * diagonal charts are not.
 */
package com.qualara.charteditor.template.savetemplate;

import com.qualara.charteditor.template.IBundleSave;
import com.qualara.charteditor.template.TemplateInfo;
import com.qualara.charteditor.template.TemplateSaveHelper;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.statistic.DistributionStatisticSpecification;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SaveOptionalNormalCurves implements IBundleSave {

	public SaveOptionalNormalCurves() {
		
	}
	
	public void save(Document document, VisualizationSpecification spec, TemplateInfo templateInfo) {
		if (templateInfo.isOptionalNormalCurvesSelected()) {
			if (!templateInfo.isChartsDiagonalSelected())
				addHistogramNormalLine(document, spec, templateInfo, document.getDocumentElement());
		}
	}

	@Override
	public void setAvailableStatus(VisualizationSpecification visSpec,
			TemplateInfo templateInfo) {
		boolean hasHistogramNormalLine = false;
		LineSpecification[] lineList = visSpec.findDescendantsOfType(LineSpecification.class);
		for (int i = 0; i < lineList.length; i++) {
			LineSpecification lineSpec = lineList[i];
			DistributionStatisticSpecification[] statList = lineSpec.findDescendantsOfType(DistributionStatisticSpecification.class);
			if (statList.length > 0) {
				hasHistogramNormalLine = true;
				break;
			}
		}
		templateInfo.setHasOptionalNormalCurves(hasHistogramNormalLine);
	}
	
	/**
	 * Public and static, so a caller can pass any root. Each line with a distribution statistic
	 * anywhere beneath it yields its own element, so two such lines give two elements with no
	 * duplicate check.
	 */
	public static void addHistogramNormalLine(Document doc, 
											  VisualizationSpecification spec,
											  TemplateInfo templateInfo,
											  Element root) {
        LineSpecification[] lineList = spec.findDescendantsOfType(LineSpecification.class);
        for (int i = 0; i < lineList.length; i++) {
        	LineSpecification lineSpec = lineList[i];
        	// The element is created for every line but attached only when that line has a
        	// distribution statistic.
        	Element addHistogramNormalLine = doc.createElement("addHistogramNormalLine");
        	DistributionStatisticSpecification[] statList = lineSpec.findDescendantsOfType(DistributionStatisticSpecification.class);
        	if (statList.length > 0) {
        		// import style
        		if (templateInfo.isStylesNonDataLineSelected()) {
        			TemplateSaveHelper.importStyleElement(doc, lineSpec.getStyle(""), addHistogramNormalLine);
        		}
        		TemplateSaveHelper.insertBeforeStyle(root, addHistogramNormalLine);
        	}
        }
	}
}
