package com.qualara.charteditor.template.savetemplate;

import com.qualara.charteditor.template.IBundleSave;
import com.qualara.charteditor.template.TemplateInfo;
import com.qualara.charteditor.template.TemplateSaveHelper;
import com.qualara.charteditor.util.ExtensionResolver;
import com.qualara.vis.specification.AbstractSpecification;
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
		// Titles are found through the resolver under the kind "title", in the order it returns
		// them.
		found.addAll(ExtensionResolver.findTheSpecs(vizSpec, "title"));
		return found;
	}

	/** The part of the specification the template keeps, or null when it has none. */
	private Specification getPart(Specification spec) {
		// Titles are kept whole, including their text.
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
				// Saved by index in the found list. Position 0 is the first title the resolver
				// returns.
				command.setAttribute("position", String.valueOf(i));
				command.appendChild(doc.importNode(((AbstractSpecification) part).toXmlElement(), true));
				TemplateSaveHelper.insertBeforeStyle(doc.getDocumentElement(), command);
			}
		}
	}

	/**
	 * The kind of text frame the specification of the id is, when it is one of this bundle's
	 * ("title", or "subtitle" for the chart's subtitle), else null.
	 */
	public String checkBundle(VisualizationSpecification vizSpec, String id) {
		// A matching title id is reported as "title" before the subtitle is looked at, so a title
		// wins over the subtitle.
		List specs = findSpecs(vizSpec);
		for (int i = 0; i < specs.size(); i++) {
			if (((Specification) specs.get(i)).getId().equals(id))
				return "title";
		}
		// Reached only when no title matched. id must not be null here, or equals throws.
		if ("title".equals("title") && id.equals(ExtensionResolver.getFromExtension(vizSpec, "subtitle")))
			return "subtitle";
		return null;
	}

	public
	void setAvailableStatus(VisualizationSpecification vizSpec, TemplateInfo tinfo) {
		boolean bAvail = false;
		List specs = findSpecs(vizSpec);
		for (int i = 0; i < specs.size() && !bAvail; i++) {
			// True whenever any title exists.
			bAvail = getPart((Specification) specs.get(i)) != null;
		}
		tinfo.setHasTextTitle(bAvail);
	}
}
