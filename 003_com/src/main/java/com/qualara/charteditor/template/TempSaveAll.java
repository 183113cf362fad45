/*
 * Command-line batch tool that turns chart specification XML files into template files. The
 * constructor works out a source path and a target folder and calls init, which prepares one
 * shared profile, a bundle list from SaveTemplate.initBundleSaves and a document builder. It then
 * passes each matching file to saveTemplate, which parses the specification, sets bundle
 * availability, builds the template and writes it to the target. Its build writes the same root
 * namespace, schema, description and selection-path attributes as SaveTemplate, but adds no
 * version or date attribute.
 */
package com.qualara.charteditor.template;

import com.qualara.charteditor.datamodel.ChartWriter;
import com.qualara.vis.specification.VisualizationSpecification;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TempSaveAll {
	private ArrayList mBundleSaves;
	private Document fTemplateDoc;
	private DocumentBuilder fBuilder;
	private TemplateInfo fTemplateInfo;

	/**
	 * A null source means the current directory; a null target means the source file's absolute
	 * parent folder, or the source directory itself, so "charts/a.xml" with no target writes into
	 * the absolute "charts" folder.
	 */
	TempSaveAll(String aPath, String aTagerPath) {

		File source;
		File tager;
		if (aPath == null) {
			source = new File(".");
		} else {
			source = new File(aPath);
		}
		if (aTagerPath == null) {
			if (source.isFile())
				tager = source.getAbsoluteFile().getParentFile();
			else
				tager = new File(source.getPath());
		} else
			tager = new File(aTagerPath);
		// Must run before any saveTemplate call, which relies on fTemplateInfo, mBundleSaves and
		// fBuilder.
		init();
		if (source.isDirectory()) {
			File[] files = source.listFiles();
			String xName = "";
			// Only the directory's direct children are read, with no recursion, and the suffix
			// test is case-sensitive, so a file ending in ".XML" is passed over.
			for (int i = 0; i < files.length; i++) {
				xName = files[i].getPath();
				if (xName.endsWith(".xml")) {
					System.out.println(xName);
					saveTemplate(xName, tager);
				}

			}
		} else if (source.isFile()) {
			String xName = source.getPath();
			if (xName.endsWith(".xml")) {
				System.out.println(xName);
				saveTemplate(xName, tager);
			}
		}

	}

	void init() {
		// A single profile serves every file in the run.
		fTemplateInfo = new TemplateInfo();
		fTemplateInfo.setAllSelected();
		mBundleSaves = SaveTemplate.initBundleSaves();
		// Builder for new template documents
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			fBuilder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	}

	void saveTemplate(String aPath, File aTager) {
		try {
			// getFileAsStream returns null for a path that does not exist, and the file is then
			// skipped silently.
			InputStream pFin = getFileAsStream(aPath);
			// The chart's template goes to the target folder, written as TemplateManager saves
			// one: chart.xml becomes chart.sgt.
			if (pFin != null) {
				VisualizationSpecification viz = new VisualizationSpecification(pFin);
				pFin.close();
				// what the chart has of each bundle, as SaveTemplate finds it before a save
				new SaveTemplate().setAvailableTemplate(viz, fTemplateInfo);
				fTemplateDoc = fBuilder.newDocument();
				build(fTemplateDoc, viz, fTemplateInfo);
				String name = new File(aPath).getName();
				// Dropping the last four characters relies on the callers passing only names that
				// end in ".xml".
				FileOutputStream fos = new FileOutputStream(new File(aTager, name.substring(0, name.length() - 4) + ".sgt"));
				ChartWriter writer = new ChartWriter();
				writer.setPrintWhiteSpace(true);
				writer.setOutput(fos, null);
				writer.write(fTemplateDoc);
				fos.close();
			}

		} catch (Exception exp) {
			// Any failure is printed and the batch moves on to the next file.
			exp.printStackTrace();
		}
	}

	// system save all for update
	private void build(Document aDoc,
			VisualizationSpecification aViz,
			TemplateInfo aTemplateProfile) {
		Element bar = aDoc.createElement("template");
		bar.setAttribute("xmlns:xsi",
				"http://www.w3.org/2001/XMLSchema-instance");
		bar.setAttribute("xsi:schemaLocation",
				"http://xml.qualara.com/spss/visualization http://xml.qualara.com/spss/visualization/vizml-template-3.0.xsd");
		bar.setAttribute("xmlns", "http://xml.qualara.com/spss/visualization");
		bar.setAttribute("description",
				aTemplateProfile.getTemplateDescription());
		bar.setAttribute("selectPath", aTemplateProfile.getSelectionPath());
		aDoc.appendChild(bar);

		Iterator iterator = mBundleSaves.iterator();
		while (iterator.hasNext()) {
			try {
				IBundleSave save = (IBundleSave) iterator.next();
				save.save(aDoc, aViz, aTemplateProfile);
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}
	}

	InputStream getFileAsStream(String aFile) throws Exception {
		FileInputStream fin = null;
		File file = new File(aFile);
		if (file.exists()) {
			fin = new FileInputStream(file);
		}
		return fin;
	}

	/**
	 * Zero arguments reads the current directory; one names the source; two name source and
	 * target; more prints usage and does nothing.
	 */
	public static void main(String[] args) {
		String aBaseP = null;
		String aTageP = null;
		switch (args.length) {
		case 0: {// default
			new TempSaveAll(aBaseP, aTageP);
			break;
		}
		case 1: {// designate xml directory
			aBaseP = args[0];
			new TempSaveAll(aBaseP, aTageP);
			break;
		}
		case 2: {// designate tager directory
			aBaseP = args[0];
			aTageP = args[1];
			new TempSaveAll(aBaseP, aTageP);
			break;
		}
		default: {
			System.err
					.println("Please type: java TempSaveAll source_directory destination_directory");
			break;
		}
		}
	}
}
