/*
 * Saves the error bar settings of the chart as setErrorBarOptions commands, and reports whether an
 * error bar element exists. findSpecs collects every IntervalSpecification descendant. getPart
 * keeps an interval only if it is the very element TrinityUtil.findErrorBarElement returns for
 * that interval's top specification. Kept intervals are written whole, keyed by their id, and only
 * when the option is selected.
 */
package com.qualara.charteditor.template.savetemplate;

import com.qualara.charteditor.template.IBundleSave;
import com.qualara.charteditor.template.TemplateInfo;
import com.qualara.charteditor.template.TemplateSaveHelper;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.charteditor.util.ElementUtil;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Keeps the error bars of the chart: their statistic and style.
 */
public class SaveErrorBarSetting implements IBundleSave {

	/** The specifications this bundle saves from. */
	private List findSpecs(VisualizationSpecification vizSpec) {
		List found = new ArrayList();
		Specification[] all = vizSpec.findDescendantsOfType(IntervalSpecification.class);
		for (int i = 0; i < all.length; i++)
			found.add(all[i]);
		return found;
	}

	/** The part of the specification the template keeps, or null when it has none. */
	private Specification getPart(Specification spec) {
		// The match is by reference, so an interval is kept only if it is the same object returned
		// for its top, not merely an equal one. findErrorBarElement is called once per interval in
		// both save and setAvailableStatus.
		return TrinityUtil.findErrorBarElement(spec.getTop()) == spec ? spec : null;
	}

	public
	void save(Document doc, VisualizationSpecification vizSpec, TemplateInfo tinfo) {
		if (tinfo.isErrorBarSettingSelected()) {
			List specs = findSpecs(vizSpec);
			for (int i = 0; i < specs.size(); i++) {
				Specification spec = (Specification) specs.get(i);
				Specification part = getPart(spec);
				if (part == null)
					continue;
				Element command = doc.createElement("setErrorBarOptions");
				// The command is addressed by id rather than by role, as the element is not an
				// axis.
				command.setAttribute("id", spec.getId());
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
			// The flag turns true once any interval matches, and the loop then stops.
			bAvail = getPart((Specification) specs.get(i)) != null;
		}
		tinfo.setHasErrorBarSetting(bAvail);
	}
}
