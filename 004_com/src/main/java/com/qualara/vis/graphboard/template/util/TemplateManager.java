/*
 * Imports, exports, deletes and renames template files in the template repository. It builds on
 * LocalVizImportExportManager and uses its parentFrame, errorHandler and repository fields. Import
 * hands each chosen file to TemplateExtractorHelper along with the repository's template
 * directory. Export builds a map from each template's source file to its target files, each paired
 * with whether it already exists, and passes that map to exportVizFiles. Delete removes the files
 * after the user confirms. Rename refuses a name the template factory already resolves, and
 * otherwise rewrites the name inside the template's XML and touches the template directory.
 */
package com.qualara.vis.graphboard.template.util;

import com.qualara.vis.component.VisualizationComponentErrorHandler;
import com.qualara.vis.graphboard.GraphboardInternationalization;
import com.qualara.vis.graphboard.VisRepository;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.actions.file.ExportFileFilter;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.util.VisFileChooser;
import com.qualara.vis.graphboard.vizResourceManager.LocalVizImportExportManager;
import com.qualara.vis.template.Template;
import com.qualara.vis.template.TemplateFactory;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.XmlSerialization;

import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TemplateManager extends LocalVizImportExportManager {
	
	/**
	 * This filter is offered in both export choosers, with the accept-all filter turned off so it
	 * is the only one shown.
	 */
	private static final ExportFileFilter EXPORT_AS_VIZTEMPLATE = new ExportFileFilter(new String[] { ".viztemplate" }, ".viztemplate");

	/**
	 * Used only by handleRename, to detect a name that is already taken.
	 */
	private final TemplateFactory localTemplateFactory;

	public TemplateManager(TemplateFactory templateFactory, Frame parentFrame, VisualizationComponentErrorHandler handler, VisRepository repository) {
		super(parentFrame, handler, repository);
		this.localTemplateFactory = templateFactory;
	}

	@Override
	public boolean handleImport() {
		// Becomes true once the user picks any files, even if some imports then fail.
		boolean didWork = false;

		// Pick files
		VisFileChooser vfc = new VisFileChooser(this.parentFrame, GraphboardPreferences.getFile("importTemplate"), new String[] { ".viztemplate" },
				".viztemplate", false, true);
		File[] fileArray = vfc.chooseFiles();
		if (null != fileArray) {
			// Remembers the first chosen file so the next import dialog opens beside it.
			GraphboardPreferences.putFile("importTemplate", fileArray[0]);
			for (File file : fileArray) {
				// Import the file(s)
				try {
					// A typed name that does not exist and lacks the extension is retried with it.
					// For example, "sales" becomes "sales.viztemplate" in the same directory.
					if (!file.exists()) {
						String fileName = file.getName();
						if (!fileName.endsWith(".viztemplate")) {
							File dir = file.getParentFile();
							file = new File(dir, fileName + ".viztemplate");
						}
					}
					TemplateExtractorHelper.importTemplate(file, this.repository.getTemplateDirectory());
				} catch (Exception e) {
					// Each failure is reported on its own, so one bad file does not stop the
					// remaining imports.
					this.errorHandler.handleThrowable(e);
				}

			}
			didWork = true;
		}
		return didWork;
	}

	@Override
	public boolean handleExport(List selObjects) {
		if (null == selObjects || selObjects.size() == 0) {
			return false;
		}
		
		boolean didExportWork = false;
		
		// With several templates the user picks a directory and each template gets its own file.
		// The file-name label is swapped for a folder-name label, and the finally block restores
		// it even if the dialog throws.
		if (selObjects.size() > 1) {
			String fileLabel = UIManager.getString("FileChooser.fileNameLabelText");
			try {
				// Change the file name label to a folder name label
				UIManager.put("FileChooser.fileNameLabelText", GraphboardInternationalization.getLocalizedMessage("folderName"));

				// Create chooser.
				JFileChooser fc = VisFileChooser.getJFileChooser(GraphboardPreferences.getFile("exportTemplate"));
				fc.setAcceptAllFileFilterUsed(false);
				fc.addChoosableFileFilter(EXPORT_AS_VIZTEMPLATE);
				fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

				if (fc.showSaveDialog(this.parentFrame) == JFileChooser.APPROVE_OPTION) {
					// Counter for fallback names ("template1", "template2", and so on) used when
					// cleaning a localized name leaves nothing.
					int noNumber = 1;
					File dir = fc.getSelectedFile();
					GraphboardPreferences.putFile("exportTemplate", dir);

					Map filesMap = new HashMap();
					// When this preference is set, a second target named template.getName() +
					// ".viztmpl" is added in the same directory.
					boolean isClemVersion = GraphboardPreferences.getBoolean("palette-clem-version", false);
					for (Iterator iter = selObjects.iterator(); iter.hasNext();) {
						Map fileMap = new HashMap();
						Template template = (Template) iter.next();
						
						String itemname = template.getLocalizedName().toString();
						String name = TemplateExtractorHelper.cleanFileName(itemname,false);
						if (name == null || name.length() < 1) {
							name = "template" + noNumber;// Default File format		
							noNumber++;
						}
						File newFile = new File(dir, name + ".viztemplate");
						if (isClemVersion) {
							File tpl = new File(dir, template.getName() + ".viztmpl");

							// Each target file is paired with whether it existed before the
							// export. The outer map is keyed by the template's source file.
							fileMap.put(tpl, tpl.exists());
						}

						fileMap.put(newFile, newFile.exists());

						filesMap.put(new File(template.getLocation()), fileMap);
					}

					exportVizFiles(filesMap);

					didExportWork = true;
				}
			} finally {
				UIManager.put("FileChooser.fileNameLabelText", fileLabel);
			}
		} else if (selObjects.size() == 1) {
			// Create chooser.
			JFileChooser fc = VisFileChooser.getJFileChooser(GraphboardPreferences.getFile("exportTemplate"));
			fc.setAcceptAllFileFilterUsed(false);
			fc.addChoosableFileFilter(EXPORT_AS_VIZTEMPLATE);
			fc.setFileSelectionMode(JFileChooser.FILES_ONLY);

			Template template = (Template) selObjects.get(0);

			String localizedName = template.getLocalizedName().toString();
			String cleanName = TemplateExtractorHelper.cleanFileName(localizedName,false);
			String defaultName = cleanName + ".viztemplate";

			// The chooser is pre-filled with the cleaned localized name plus the extension.
			fc.setSelectedFile(new File(defaultName));
			if (fc.showSaveDialog(this.parentFrame) == JFileChooser.APPROVE_OPTION) {
				String selName = fc.getSelectedFile().getName();

				File parent = fc.getSelectedFile().getParentFile();
				GraphboardPreferences.putFile("exportTemplate", parent);
				
				Map filesMap = new HashMap();
				Map fileMap = new HashMap();
				// A typed name without the extension gets it appended. The preference stores the
				// parent directory, not the file itself.
				if (!selName.endsWith(".viztemplate")) {
					selName += ".viztemplate";
				}
				
				File file = new File(parent, selName);
				fileMap.put(file, file.exists());

				filesMap.put(new File(template.getLocation()), fileMap);

				exportVizFiles(filesMap);

				didExportWork = true;
			}
		}
		return didExportWork;
	}

	@Override
	public boolean handleDelete(List selObjects) {
		if (null == selObjects || selObjects.size() == 0) {
			return false;
		}
		boolean didDeleteWork = false;

		// Check with user to see if they really want to delete since this can't be undone
		int retValue = showDeleteConfirm();
		// Deletion runs only after an OK confirmation. Files that no longer exist are skipped, and
		// true is returned whenever the user confirmed.
		if (retValue == JOptionPane.OK_OPTION) {

			for (Iterator iter = selObjects.iterator(); iter.hasNext();) {
				Template template = (Template) iter.next();
				File file = new File(template.getLocation());
				if (file.exists()) {
					file.delete();
				}
			}
			didDeleteWork = true;
		}
		return didDeleteWork;
	}

	@Override
	public boolean handleRename(Object obj, String newName) {
		boolean returnValue = false;
		Template selObject = (Template) obj;

		// update template file with updated names
		File templateFile = new File(selObject.getLocation());

		try {
			// If the factory already resolves newName, the user is alerted and false is returned,
			// leaving the file unchanged.
			Template template = localTemplateFactory.getTemplate(newName);

			if (null != template) {
				JOptionPane.showMessageDialog(this.parentFrame, ActionInternationalization.getLocalizedMessage("renameTemplateAlert", new Object[] {
						newName})); 
			} else {
				changeNameWithinFile(templateFile, newName);

				// time stamp the directory, for the benefit of the non-cached template file
				// factory.
				if (!this.repository.getTemplateDirectory().setLastModified(System.currentTimeMillis())) {
					// A failed timestamp is only logged; the rename still returns true.
					Log.warning("Template renamed but template directory setLastModified failed");
				}

				returnValue = true;
			}
		} catch (Exception e) {
			this.errorHandler.handleThrowable(e);
		}
		return returnValue;
	}

	/**
	 * Export as map template is not currently supported.
	 */
	@Override
	protected boolean handleExportMapKey(List selObjects) {
		// Returns false for a null or empty list, and also false otherwise.
		if (null == selObjects || selObjects.size() == 0) {
			return false;
		}
		boolean didExportMapKeyWork = false;

		return didExportMapKeyWork;

	}

	/**
	 * Parses the file, passes the first "template" element to TemplateExtractorHelper.replaceName,
	 * then writes the whole document back over the same file as UTF-8. The input stream is closed
	 * before the same file is reopened for writing. Exceptions are reported to the error handler
	 * here and are not rethrown.
	 */
	private void changeNameWithinFile(File file, String newName) {
		try {
			XmlSerialization xml = new XmlSerialization();
			Document doc = null;
			InputStream stream = new FileInputStream(file);
			try {
				doc = xml.parse(stream);

				Element elem = (Element) doc.getElementsByTagName("template").item(0);
				TemplateExtractorHelper.replaceName(elem, newName, doc);
			} finally {
				stream.close();
			}

			Writer writer = new OutputStreamWriter(new FileOutputStream(file), "utf-8");
			try {
				xml.write(doc, writer);
			} finally {
				writer.close();
			}

		} catch (Exception e) {
			this.errorHandler.handleThrowable(e);
		}

	}

}
