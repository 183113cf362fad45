/*
 * getInstance returns a new TemplateFactoryImplementation on every call, so each call reads and
 * parses the template catalog again.
 */
package com.qualara.vis.template;

import com.qualara.vis.exception.VisualizationException;

public abstract class TemplateFactory
{
	public static TemplateFactory getInstance() throws VisualizationException
	{
		return new TemplateFactoryImplementation();
	}

	public abstract Template[] getTemplates();

	public abstract Template getTemplate(String name);
}
