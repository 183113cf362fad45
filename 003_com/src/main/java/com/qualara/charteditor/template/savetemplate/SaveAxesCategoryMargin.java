/*
 * Saves the margins of categorical axes into a template as setAxisMargins commands and reports
 * whether any axis has them. findSpecs keeps the non-derived categorical axes with a non-empty
 * role. getPart then takes each axis's parent, and it is that parent's XML, not the axis's own,
 * that gets copied. save acts only when the margin option is selected, while setAvailableStatus
 * runs the same search whatever is selected.
 */
package com.qualara.charteditor.template.savetemplate;

import com.qualara.charteditor.template.IBundleSave;
import com.qualara.charteditor.template.TemplateInfo;
import com.qualara.charteditor.template.TemplateSaveHelper;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Keeps the margins of each category axis.
 */
public class SaveAxesCategoryMargin implements IBundleSave {

	/** The specifications this bundle saves from. */
	private List findSpecs(VisualizationSpecification vizSpec) {
		List found = new ArrayList();
		AxisSpecification[] axes = vizSpec.findDescendantsOfType(AxisSpecification.class);
		for (int i = 0; i < axes.length; i++) {
			if (!TrinityUtil.isCategoricalAxis(axes[i]) || TemplateSaveHelper.isDerivedAxis(axes[i]))
				continue;
			String role = TemplateSaveHelper.getRoleStr(vizSpec, axes[i]);
			if (role != null && role.length() > 0)
				found.add(axes[i]);
		}
		return found;
	}

	/** The part of the specification the template keeps, or null when it has none. */
	private Specification getPart(Specification spec) {
		// If getParent gives null, that axis is skipped by save and not counted by
		// setAvailableStatus.
		return spec.getParent();
	}

	public
	void save(Document doc, VisualizationSpecification vizSpec, TemplateInfo tinfo) {
		if (tinfo.isAxesCategoryMarginSelected()) {
			List specs = findSpecs(vizSpec);
			for (int i = 0; i < specs.size(); i++) {
				Specification spec = (Specification) specs.get(i);
				Specification part = getPart(spec);
				if (part == null)
					continue;
				Element command = doc.createElement("setAxisMargins");
				command.setAttribute("role", TemplateSaveHelper.getRoleStr(vizSpec, (AxisSpecification) spec));
				// SaveAxesScaleMargins writes the same command name with categorical=false, so
				// this attribute is what tells the two commands apart.
				command.setAttribute("categorical", "true");
				// importNode with deep=true copies the parent's whole subtree into doc, since a
				// node from another document cannot be appended directly. The cast fails with
				// ClassCastException unless the part is an AbstractSpecification.
				command.appendChild(doc.importNode(((AbstractSpecification) part).toXmlElement(), true));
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
		tinfo.setHasAxesCategoryMargin(bAvail);
	}
}
