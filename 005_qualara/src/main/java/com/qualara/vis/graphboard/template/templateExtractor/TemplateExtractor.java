/*
 * Builds a visualization template from the graphboard's current chart, doing all its work in the
 * constructor. It clones the model's visualization specification and prepares the clone by
 * removing data reduction, useless domains and useless variables, and by replacing mr variables.
 * It then opens the modal extractor dialog on the clone. If the user confirms, it extracts the
 * template text from the clone using the dialog's info provider, and records a file name, the
 * location choice and a description. Callers read these results through the getters once
 * construction returns.
 */
package com.qualara.vis.graphboard.template.templateExtractor;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.filter.RemoveDataReductionAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.template.util.TemplateExtractorHelper;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.specification.VisualizationSpecification;

import java.io.IOException;

import javax.swing.JOptionPane;

public class TemplateExtractor {
	private String contents;
	private boolean isWanted;
	private String fileName;
	private boolean local;
	private String description;
	private final TemplateExtractorDialog dialog;
	
	
	public TemplateExtractor(Graphboard graphboard) throws  NviznModelException, IOException, VisualizationException {
		String workingStyleSheet = graphboard.getModel().getWorkingStyleSheet();
		String baseStyleSheet = graphboard.getModel().getBaseStyleSheet();
		// The preparation steps below change this clone, not the specification object the model
		// returned.
		VisualizationSpecification vizSpec = (VisualizationSpecification) graphboard.getModel().getVisualizationSpecification().clone();
		this.prepareVisaulizationSpecificationForTemplateExtraction(vizSpec);
		// The dialog's constructor shows it modally, so this call blocks until the user presses OK
		// or Cancel; isWanted() is only meaningful afterwards.
		dialog = new TemplateExtractorDialog(
				graphboard,
				JOptionPane.getFrameForComponent(graphboard.getVisualizationComponent().getJComponent()),
				vizSpec,
				graphboard.getCredentials(),
				baseStyleSheet,
				workingStyleSheet
				);
		if (dialog.isWanted()) {
      TemplateExtractorHelper.InfoProvider infoProvider = dialog.getInfoProvider();
      contents = TemplateExtractorHelper.extractTemplate(vizSpec, infoProvider); 
			isWanted = true;
			// cleanFileName turns backslash, slash, semicolon and colon into underscores, so
			// "sales/q1:draft" becomes "sales_q1_draft".
			String name = cleanFileName(infoProvider.getName());
			if (dialog.isLocal()) {
				boolean s = GraphboardPreferences.getBoolean("palette-clem-version", false);
				// The extension depends on a boolean preference; with its default of false the
				// name gets ".viztemplate".
				fileName = name + (s?".viztmpl":".viztemplate");
			}
			else {
				fileName = name;
        fileName = name + ".viztemplate";
			}
			
			local = dialog.isLocal();
			description = infoProvider.getDescription();
		}
		else {
			// On cancel, isWanted stays false and fileName, local and description keep their
			// defaults of null or false.
			contents = null;
		}
		dialog.dispose();
	}

	/**
	 * Each step modifies v in place, and they run in this order: data reduction first, variables
	 * stripped last.
	 */
	private void prepareVisaulizationSpecificationForTemplateExtraction(VisualizationSpecification v) throws VisualizationException {
// strip any available Data Reduction elements
    new RemoveDataReductionAction().modify(v);
// remove useless domain...
    ActionHelper.removeUselessDomains(v);
// replace mr variable with categorical variable
    TemplateExtractorHelper.replaceMrVariableWithCategoricalVariable(v);
// remove useless variables
    ActionHelper.stripUselessVariables(v);
	}

	/**
	 * A name is allowed when something is left of it once the characters a file name cannot
	 * hold are dropped.
	 */
	static boolean isAllowedTemplateName(final String name) {
		// A null name is rejected before it can reach the helper.
		if (name == null) {
			return false;
		}
		return TemplateExtractorHelper.cleanFileName(name, true).length() > 0;
	}

	private String cleanFileName(String name) {
		return name.replace('\\', '_').replace('/', '_').replace(';', '_').replace(':', '_');
	}


	
	public String getFileName() {
		return fileName;
	}
	
	public String getContents() {
		return contents;
	}
	
	public boolean isWanted() {
		return isWanted;
	}

	public boolean isLocal() {
		return local;
	}

	/**
	 * Delegates to the dialog, which the constructor has already disposed by the time a caller can
	 * reach this getter.
	 */
	public String getSelectFolderPath() {
		return dialog.getSelectFolderPath();
	}

	public String getDescription() {
		return description;
	}

}
