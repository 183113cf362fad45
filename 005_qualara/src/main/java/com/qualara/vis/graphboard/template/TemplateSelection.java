/*
 * Declares one callback for handing a chosen BuildableTemplate to an implementer.
 */
package com.qualara.vis.graphboard.template;

interface TemplateSelection {
	public void setSelectedTemplate(BuildableTemplate template);
}
