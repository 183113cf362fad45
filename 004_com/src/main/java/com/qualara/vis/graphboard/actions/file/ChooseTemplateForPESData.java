package com.qualara.vis.graphboard.actions.file;

import com.qualara.pes.util.ReportPromptParameters;
import com.qualara.pes.util.RepositoryFileType;
import com.qualara.pes.util.VisualizationType;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.repository.RepositoryRetrieveAction;
import com.qualara.vis.graphboard.template.WorkbenchTemplateBuilder;
import com.qualara.vis.specification.data.ReportSourceSpecification;
import com.qualara.vis.specification.data.ReportValueSpecification;
import com.qualara.vis.specification.data.ReportVariableSpecification;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Retrieves for the user a PES report and its prompts and launches
 * the template wizard.
 *
 */
public class ChooseTemplateForPESData extends NewVisualizationAction {
    private final WorkbenchTemplateBuilder templateBuilder;

    /**
     * Creates a new action instance inside the given
     * {@link Graphboard} object. This action
     * is used to launch the template wizard using the data in a
     * report object which has been retrieved from PES
     *
     * @param graphboard the graphboard instance for this action
     * @param templateBuilder the template wizard
     */
    public ChooseTemplateForPESData(Graphboard graphboard, WorkbenchTemplateBuilder templateBuilder) {
        super(graphboard, ActionInternationalization.getLocalizedMessage("openForPESData"));
        this.templateBuilder = templateBuilder;
    }

    /**
     * Performs this action by retrieving the given report from the PES server, including any prompt data, and
     * passing it to the template wizard.
     */
    public void perform() {
    	// A null result means nothing was retrieved, and a result without a "dataset" entry is
    	// ignored.
    	HashMap params = RepositoryRetrieveAction.retrieveData(graphboard, new RepositoryFileType[]{VisualizationType.OBJECT});
		
		if(params != null) {
			String id = (String)params.get("dataset"); //$NON-NLS-1$
			if(null == id)
				return;
			// First, gather up report variables.
			final ReportSourceSpecification reportSpec = new ReportSourceSpecification((String)params.get("url"), id); //$NON-NLS-1$
			
			Object prompt = params.get("reportPrompt"); //$NON-NLS-1$
			// Every prompt becomes a variable named by its key, holding the prompt's string value
			// as its single child; without prompt parameters the report is used unchanged.
			if(prompt instanceof ReportPromptParameters) {
				ReportPromptParameters promptParam =
					(ReportPromptParameters)prompt;
				Map prompts = promptParam.getAllPrompts();
				Iterator it = prompts.keySet().iterator();
				
				while(it.hasNext()) {
					String key = (String)it.next();
					ReportVariableSpecification varSpec = new ReportVariableSpecification();
					varSpec.setName(key);
					String strValue = (String)prompts.get(key);
					final ReportValueSpecification valSpec = new ReportValueSpecification(strValue);
					varSpec.addPromptValueChild(valSpec);
					reportSpec.addReportPromptChild(varSpec);
				}
			}

			// Then step through template wizard.
            templateBuilder.showSource(reportSpec);
		}
    }
}
