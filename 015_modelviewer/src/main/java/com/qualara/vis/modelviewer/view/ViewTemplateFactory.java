/*
 * Reads a Template from the model viewer's resource folder, falling back to ../resource/ relative
 * to this class's package. A VisualizationException is rethrown as the unchecked
 * VisualizationRuntimeException, so callers need no throws clause.
 */
package com.qualara.vis.modelviewer.view;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationRuntimeException;
import com.qualara.vis.template.Template;
import com.qualara.vis.template.TemplateFactory;

import java.io.InputStream;

public class ViewTemplateFactory {

	public static final String BASE_DIR = "/com/qualara/vis/modelviewer/view/resource/";

	public Template getTemplate(String templateFileName) {
		try {
			InputStream in = this.getClass().getResourceAsStream(BASE_DIR + templateFileName);
			if (in == null) //try the alternate location
				in = this.getClass().getResourceAsStream("../resource/" + templateFileName);
			return TemplateFactory.readTemplate(in);
		} catch (VisualizationException e) {
			throw new VisualizationRuntimeException(e);
		}
	}

}
