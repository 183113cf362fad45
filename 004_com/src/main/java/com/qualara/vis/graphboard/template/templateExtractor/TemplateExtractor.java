package com.qualara.vis.graphboard.template.templateExtractor;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.filter.RemoveDataReductionAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.template.util.TemplateExtractorHelper;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.support.xml.LocalizedString;

import java.io.IOException;

import javax.swing.JOptionPane;

public class TemplateExtractor {
	private String contents;				// the contents of the template file
	
	private boolean isWanted;				// tells whether this TemplateExtractor is necessary, i.e. the user wants to save the template
	private String fileName;				// the file name built from the name given by the user
	private boolean local;					// if the user wants to save the template in the project folder
	private LocalizedString description;	// the description of the template
	
	private final TemplateExtractorDialog dialog;
	
	/**
	 * The template is not extracted if the user cancels the dialog.
	 */
	public TemplateExtractor(Graphboard graphboard) throws NviznModelException, IOException, VisualizationException {
		final String workingStyleSheet = graphboard.getModel().getWorkingStyleSheet();
		final String baseStyleSheet = graphboard.getModel().getBaseStyleSheet();
		// The specification is cloned so that the preparation steps below change only the template
		// copy, not the graphboard's own model.
		final VisualizationSpecification specification = graphboard.getModel().getVisualizationSpecification().clone();
		
		// This runs before the dialog is built, so the dialog receives the already-reduced
		// specification.
		this.prepareVisaulizationSpecificationForTemplateExtraction(specification);
		
		dialog = new TemplateExtractorDialog(
				graphboard,
				JOptionPane.getFrameForComponent(graphboard.getVisualizationComponent().getJComponent()),
				specification, 
				graphboard.getCredentials(), 
				baseStyleSheet,
				workingStyleSheet);
		
		// On cancel, isWanted stays false and fileName, local and description keep their defaults;
		// only contents is set explicitly to null.
		if (dialog.isWanted()) {
			final TemplateExtractorHelper.InfoProvider infoProvider = dialog.getInfoProvider();
			contents = TemplateExtractorHelper.extractTemplate(specification, infoProvider);
			isWanted = true;
			
			final String fName = TemplateExtractorHelper.cleanFileName(TemplateExtractorHelper.getFormattedFileName(infoProvider.getName().toString()), true);
			if (dialog.isLocal()){
		        // The extension depends on the "palette-clem-version" preference. When it is unset
		        // it defaults to false, which gives ".viztemplate".
		        fileName = fName + (GraphboardPreferences.getBoolean("palette-clem-version", false) ? ".viztmpl" : ".viztemplate");
			} else {
				fileName = fName;
				fileName = fName + ".viztemplate";
			}
			local = dialog.isLocal();
			description = infoProvider.getDescription();
		} else {
			contents = null;
		}
		// The dialog is disposed only after every value has been read from it.
		dialog.dispose();
	}
	
	private void prepareVisaulizationSpecificationForTemplateExtraction(final VisualizationSpecification specification) throws VisualizationException {
		// The order matters. stripUselessVariables runs last, so it sees the specification after
		// data reduction, domain removal and the multiple-response replacement have all run.
		final RemoveDataReductionAction action = new RemoveDataReductionAction();							// remove data reduction
		action.modify(specification);
		ActionHelper.removeUselessDomains(specification);													// remove useless domains
		TemplateExtractorHelper.replaceMrVariableWithCategoricalVariable(specification);					// Replace every Multiple Response Set variable with categorical variable
		ActionHelper.stripUselessVariables(specification);													// remove useless variables
	}

	/**
	 * returns the suggested fileName
	 */
	public String getFileName() {
		return fileName;
	}
	
	/**
	 * returns the contents of the template
	 */
	public String getContents() {
		return contents;
	}
	
	/**
	 * returns whether the TemplateExtractor dialog returned OK or Cancel. Only returns true if OK 
	 */
	public boolean isWanted() {
		return isWanted;
	}
	
	/**
	 * returns whether the user possibly wanted to save the template in the project folder
	 */
	public boolean isLocal() {
		return local;
	}
	
	public String getSelectFolderPath() {
		return dialog.getSelectFolderPath();
	}
	
	public String getDescription() {
		return description.toString();
	}
	
	// ----------- provide static helper methods -----------------
	
	static boolean isAllowedTemplateName(final String name) {
		if (name == null) {
			return false;
		}
		final String cleanedName = TemplateExtractorHelper.cleanFileName(name, true);
		return cleanedName.length() > 0;
	}
}
