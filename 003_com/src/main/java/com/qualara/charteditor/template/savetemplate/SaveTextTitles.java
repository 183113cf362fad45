package com.qualara.charteditor.template.savetemplate;

import com.qualara.charteditor.template.IBundleSave;
import com.qualara.charteditor.template.TemplateInfo;
import com.qualara.charteditor.template.TemplateSaveHelper;
import com.qualara.charteditor.util.ExtensionResolver;
import com.qualara.charteditor.util.VisSpecificationList;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Keeps the chart's titles with their text and style.
 */
public class SaveTextTitles implements IBundleSave {

	/** The specifications this bundle saves from. */
	private List findSpecs(VisualizationSpecification vizSpec) {
		List found = new ArrayList();
		VisSpecificationList list = ExtensionResolver.findTheSpecs(vizSpec, "title");
		for (int i = 0; i < list.getLength(); i++)
			found.add(list.item(i));
		return found;
	}

	/** The part of the specification the template keeps, or null when it has none. */
	private Specification getPart(Specification spec) {
		return spec;
	}

	public
	void save(Document doc, VisualizationSpecification vizSpec, TemplateInfo tinfo) {
		if (tinfo.isTextTitleSelected()) {
			List specs = findSpecs(vizSpec);
			for (int i = 0; i < specs.size(); i++) {
				Specification spec = (Specification) specs.get(i);
				Specification part = getPart(spec);
				if (part == null)
					continue;
				Element command = doc.createElement("addTitle");
				command.setAttribute("position", String.valueOf(i));
				command.appendChild(doc.importNode(part.toXmlElement(), true));
				TemplateSaveHelper.insertBeforeStyle(doc.getDocumentElement(), command);
			}
		}
	}

	public
	void setAvailableStatus(VisualizationSpecification vizSpec, TemplateInfo tinfo) {
		boolean bAvail = false;
		List specs = findSpecs(vizSpec);
		for (int i = 0; i < specs.size() && !bAvail; i++) {
			bAvail = getPart((Specification) specs.get(i)) != null;
		}
		tinfo.setHasTextTitle(bAvail);
	}
}
