/*
 * Saves the current chart's settings as an .sgt template file and applies a chosen template to the
 * open chart. Saving runs saveTemplate, then BundleSelectDialog, then save, then doSave, which
 * builds a DOM through SaveTemplate and writes it with ChartWriter. Applying runs applyTemplate,
 * then load, then merge, and rebuilds the chart model from the merged XML. fTemplateInfo is shared
 * state: saveTemplate stores the editor info in it, and doSave and saveTemplateToRepository read
 * it back, so saveTemplate must run before either. propertyChange parses whichever template is
 * selected in the apply chooser to fill its description and preview tree.
 */
package com.qualara.charteditor.template;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.EventState;
import com.qualara.charteditor.MyEditor;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.datamodel.ChartWriter;
import com.qualara.charteditor.datamodel.ModelSetModel;
import com.qualara.charteditor.palettes.IPaletteManager;
import com.qualara.charteditor.util.CETracer;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.pes.PESBrowser;
import com.qualara.pes.ResultObjectInfo;
import com.qualara.pes.util.SPSSRepositoryFileType;
import com.qualara.pes.util.io.FileUtil;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;

import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Locale;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class TemplateManager implements PropertyChangeListener{
	/**
	 * Starting folder "Looks", relative to the working directory. If it is not a directory, the
	 * constructor replaces it with its parent, ".", so both choosers open in the working
	 * directory.
	 */
	private File fCurrentDirectory = new File("." + File.separator + "Looks");

	/**
	 * Replaced with a new writer on every doSave call.
	 */
	private ChartWriter fWriter;

	private static final String TEMPLATE_FILE_EXT = ".sgt";

	private SaveTemplate fSaveTemplate;
	private TemplateInfo fTemplateInfo;
	private ApplyFileChooser fApplyChooser;
	private FileChooserWithHelp fSaveChooser;
	/**
	 * Created on the first saveTemplate call, bound to that event's frame and to fTemplateInfo,
	 * and reused by later calls.
	 */
	private BundleSelectDialog fDialog = null;

	public TemplateManager(JFrame frame) {
		fSaveTemplate = new SaveTemplate();
		fTemplateInfo = new TemplateInfo();

		if (!fCurrentDirectory.isDirectory()) {// fall back to the parent directory
			fCurrentDirectory = new File(fCurrentDirectory.getParent());
		}

		fApplyChooser = new ApplyFileChooser(frame) {
			// The extension is added before the existence check, so typing "blue" checks
			// "blue.sgt". When that file is missing, super.approveSelection is skipped and the
			// dialog stays open.
			public void approveSelection() {
				String fileName = getSelectedFile().getPath();

				if (!fileName.endsWith(TEMPLATE_FILE_EXT)) {
					fileName += TEMPLATE_FILE_EXT;
				}

				boolean ok = true;

				if (!new File(fileName).exists()) {
					Toolkit.getDefaultToolkit().beep();
					JOptionPane.showMessageDialog(
							null,
							fileName + "\n" + UILocale.getLabel("FileNotExistMessage"),
							UILocale.getLabel("FileNotExistTitle"),
							JOptionPane.WARNING_MESSAGE);
					ok = false;
				}

				if (ok) {
					super.approveSelection();
				}
			}
		};
		fApplyChooser.setMultiSelectionEnabled(false);
		fApplyChooser.setDialogTitle(UILocale.getLabel("ApplyTemplateTitle"));
		fApplyChooser.addChoosableFileFilter(new SimpleFileFilter(TEMPLATE_FILE_EXT, "Templates (*" + TEMPLATE_FILE_EXT + ")"));
		fApplyChooser.setCurrentDirectory(fCurrentDirectory);
		// Lets propertyChange see selected-file changes in this chooser and update its preview.
		fApplyChooser.addPropertyChangeListener(this);


		fSaveChooser = new FileChooserWithHelp(300) {
			public void approveSelection() {
				String fileName = getSelectedFile().getPath();

				if (!fileName.endsWith(TEMPLATE_FILE_EXT)) {
					fileName += TEMPLATE_FILE_EXT;
				}

				boolean ok = true;
				File file = new File(fileName);

				// An existing file needs confirmation. Answering No keeps the dialog open;
				// answering Yes for a read-only file shows a warning and cancels the whole dialog.
				if (file.exists()) {
					Toolkit.getDefaultToolkit().beep();
					int result = JOptionPane.showConfirmDialog(
							null,
							fileName + "\n" + UILocale.getLabel("FileExistMessage"),
							UILocale.getLabel("FileExistTitle"),
							JOptionPane.YES_NO_OPTION);

					if (result == JOptionPane.NO_OPTION) {
						ok = false;
					}
					else if (!file.canWrite()) {
						JOptionPane.showMessageDialog(
								null,
								UILocale.getLabel("ReadOnlyWarning"),
								UILocale.getLabel("WarningTitle"),
								JOptionPane.WARNING_MESSAGE);
						// Cancelling makes showDialog in save return something other than
						// APPROVE_OPTION, so nothing is written.
						super.cancelSelection();
						ok = false;
					}
				}

				if (ok) {
					super.approveSelection();
				}
			}
		};
		fSaveChooser.setMultiSelectionEnabled(false);
		fSaveChooser.setDialogTitle(UILocale.getLabel("SaveTemplate"));
		fSaveChooser.addChoosableFileFilter(new SimpleFileFilter(TEMPLATE_FILE_EXT, "Templates (*" + TEMPLATE_FILE_EXT + ")"));
		fSaveChooser.setCurrentDirectory(fCurrentDirectory);
		fSaveChooser.setRepositoryHandler(this);
	}

	/**
	 * Save template
	 */
	public void saveTemplate(EventState event) {
		EditorInfo info = event.getInfo();
		// Stored in the shared fTemplateInfo, which doSave's buildDOM and saveTemplateToRepository
		// read later.
		fTemplateInfo.setEditorInfo(info);
		VisualizationSpecification spec = info.getVisualizationSpecification();

		if (fDialog == null)
			fDialog = new BundleSelectDialog(event.getInfo().getFrame(), fTemplateInfo);

		// Runs on every save, before the dialog opens, with the current specification, even though
		// the dialog itself is reused.
		fSaveTemplate.setAvailableTemplate(spec, fTemplateInfo);
		// Only a true result from the bundle dialog goes on to the file chooser.
		if (fDialog.showDialog())
			save(info.getFrame(), info);
	}

	/**
	 * Save template to file system
	 * @param saveFrame
	 * @param info
	 */
	private void save(JFrame saveFrame, EditorInfo info) {
		// get the file
		if (fSaveChooser.showDialog(saveFrame, UILocale.getLabel("Save")) ==
				JFileChooser.APPROVE_OPTION) {
			String fileName = fSaveChooser.getSelectedFile().getPath();

			// The chooser's approveSelection added the extension only to its own local copy, so it
			// is added again here: "chart" becomes "chart.sgt".
			if (!fileName.endsWith(TEMPLATE_FILE_EXT)) {
				fileName += TEMPLATE_FILE_EXT;
			}

			doSave(info, fileName);
		}
	}

	/**
	 * Write the template to the given file
	 * @return true if the file was written
	 */
	private boolean doSave(EditorInfo info, String fileName) {
		VisualizationSpecification spec = info.getVisualizationSpecification();

		// buildDOM takes fTemplateInfo, so it uses whatever saveTemplate and the bundle dialog
		// left there.
		Document doc = fSaveTemplate.buildDOM(spec, fTemplateInfo);

		// output the document
		fWriter = new ChartWriter();
		fWriter.setPrintWhiteSpace(true);
		// An IOException is traced and reported to the user, a partly written file is removed, and
		// the result tells callers whether the save worked.
		boolean saved = false;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(fileName);
			fWriter.setOutput(fos, null);
			fWriter.write(doc);
			// The stream is closed inside the try, so a failing close is handled like a failing
			// write, and saved becomes true only after the close succeeds.
			fos.close();
			saved = true;
			// With tracing on, the written file is parsed again against the template schema.
			// Problems go to the XML error handler and do not change the return value.
			if(CETracer.getTracer()) {
				templateValidate(info, fileName);
			} 
		} catch (IOException e) {
			CETracer.printStackTrace(e, MyEditor.debug);
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ce) {
					CETracer.printStackTrace(ce, MyEditor.debug);
				}
				// Deletion happens only when the stream was opened. If the FileOutputStream
				// constructor failed, fos is null and any existing file is left alone.
				new File(fileName).delete();
			}
			JOptionPane.showMessageDialog(
					null,
					fileName + "\n" + e.getLocalizedMessage(),
					UILocale.getLabel("WarningTitle"),
					JOptionPane.ERROR_MESSAGE);
		}
		return saved;
	}

	/**
	 * The methods sets the new specification by applying a template.
	 * 
	 * @param obj the object should be the class type of EventState.
	 */	
	public void applyTemplate(Object obj) {
		// A non-EventState argument throws ClassCastException here.
		EventState event = (EventState) obj;
		EditorInfo info = event.getInfo();
		// The DTD path is copied once from the editor; propertyChange later hands it to
		// TemplateXMLHandler for previews.
		if(fApplyChooser.getDTDPath() == null) {
			fApplyChooser.setDTDPath(info.getEditor().getDTDPath());
		}

		// load template
		String templateStr = load(info.getFrame());
		// Null means the chooser was cancelled or reading failed, and the chart and its dirty
		// flags are left unchanged.
		if (templateStr != null) {
			// merge template with current visualization specification
			String newSpecStr = merge(info, templateStr);

			// create a new visualization specification using the XML string
			if (newSpecStr != null && newSpecStr.length() > 0) {
				try {
					VisualizationSpecification newSpec = new VisualizationSpecification(new StringReader(newSpecStr));
					// Note:  Make the new spec use the same undoManager as the spec it's replacing
					newSpec.setUndoManager(info.getVisualizationSpecification().getUndoManager());
					// Constructed only for the effect of its constructor; the instance is not
					// kept.
					new ModelSetModel(info, newSpec);
					// The chart is resized only when the new specification has both a right and a
					// bottom location.
					updateChartSize(info, newSpec);
				} catch (Exception e) {
					// Report error
					CETracer.printStackTrace(e, MyEditor.debug);
				}
			}
			// These flags and the palette refresh run whenever a template string was loaded, even
			// when merging or building the new specification failed.
			info.setChartDirt(true);
			info.setXmlDirty(true);
			IPaletteManager fPaletteMgr = info.getPaletteMgr();
			// The palette window is shown again only when it is already visible.
			if (fPaletteMgr.isPaletteWinVisible()) {
				fPaletteMgr.showPaletteWin();
			}
		}
	}

	
	/**
	 * Open and load template file
	 * @param loadFrame
	 * @return the template as an XML string
	 */
	private String load(JFrame loadFrame) {
		String sgt = null;

		// select a template file
		if (fApplyChooser.showOpenDialog(loadFrame) ==
				JFileChooser.APPROVE_OPTION) {
			// read info from file into a string
			File file = fApplyChooser.getSelectedFile();
			String fileName = file.getPath();

			if (!fileName.endsWith(TEMPLATE_FILE_EXT)) {
				fileName += TEMPLATE_FILE_EXT;
			}

			try {
				FileInputStream fis = new FileInputStream(fileName);
				InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
				BufferedReader br = new BufferedReader(isr);
				StringBuffer sb = new StringBuffer();
				String line = "";
				// line starts as "", so the first append adds nothing. readLine strips line
				// breaks, so the lines are joined with no separator: "<a>\n<b/>" becomes
				// "<a><b/>".
				while (line != null) {
					sb.append(line);
					line = br.readLine();
				}
				br.close();
				isr.close();
				fis.close();
				sgt = sb.toString();
				
				// Reached only after a successful read. A template applied from the repository has
				// its local file deleted once its contents are in memory.
				if (fApplyChooser.isApplyFromRepository()) {
					file.delete();
				}
			} catch (Exception e) {
				// Any failure leaves sgt null, which applyTemplate treats as nothing to apply.
				CETracer.printStackTrace(e, MyEditor.debug);
			}
		}

		return sgt;
	}

	/**
	 * Merge template with current visualization specification
	 * @param info
	 * @param templateStr
	 * @return the resulting merged visualization specification as an XML string
	 */
	private String merge(EditorInfo info, String templateStr) {
		String newSpecStr = null;

		String oldSpecStr;

		try {
			// get old spec
			oldSpecStr = TrinityUtil.visSpecToString(info, false);
			new ApplyTemplate();
			newSpecStr = ApplyTemplate.apply(oldSpecStr, templateStr);
		} catch (Exception e) {
			// Report error
			CETracer.printStackTrace(e, MyEditor.debug);
		}
		
		return newSpecStr;
	}

    //To expand the template tree in current view from listening the throw event 
    public void propertyChange(PropertyChangeEvent evt){
    	if(evt.getPropertyName()=="SelectedFileChangedProperty"){			
    		Object srcObj=evt.getSource();						
    		// Property changes from any other source are ignored.
    		if(!(srcObj instanceof ApplyFileChooser))
    			return;
    		ApplyFileChooser fc=(ApplyFileChooser)srcObj;
            File file = fc.getSelectedFile();			   		
    	    // Unlike load, no extension is added here, so only existing regular files whose names
    	    // end in lowercase ".sgt" get a preview.
    	    if (file != null && file.isFile() &&  file.getName().endsWith(".sgt")) {
    	    	SAXParser parser;
				try {
					SAXParserFactory factory = SAXParserFactory.newInstance();
					// External entities are turned off for the preview parse; TemplateXMLHandler
					// gets the chooser's DTD path.
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					parser = factory.newSAXParser();					
					TemplateXMLHandler handler = new TemplateXMLHandler(fc.getDTDPath());
					parser.parse(file, handler);
					//get a description
					fc.setDescription(handler.getDescription());					
					//update tree view graph in template chooser
					fc.updateViewTree(handler.getSelection());									
				} catch (Exception e) {
					CETracer.printStackTrace(e, MyEditor.debug);
				}
    	    } 					
    	}
    }
	/**
	 * Hides any dialogs that exist. fDialog stays null until the first saveTemplate call.
	 */
	public void closeFileChooser(){
		if(fSaveChooser!=null)
			fSaveChooser.closeDialog();
		if(fApplyChooser!=null)
			fApplyChooser.closeDialog();
		if(fDialog!=null)
			fDialog.setVisible(false);
	}

	class SimpleFileFilter extends FileFilter {
		String filter, description;

		public SimpleFileFilter(String filter, String description) {
			this.filter = filter;
			this.description = description;
		}

		public boolean accept(File f) {
			// The name is lower-cased before the match, so "A.SGT" passes. Directories always pass
			// so the user can move between folders.
			return f.isDirectory() || f.getName().toLowerCase().endsWith(filter);
		}

		public String getDescription() {
			return description;
		}
	}
	
	private double string2double(String value) {
		double d = 0;
		if (value != null && value.length() > 0) {
			try {
				d = Double.parseDouble(value);
			} catch (NumberFormatException e) {
				for (int i = 0; i < value.length(); i++) {
					char c = value.charAt(i);
					if (Character.isDigit(c) || c == '.') 
						continue;
					
					d = Double.parseDouble(value.substring(0, i));
					break;
				}
			}
		}
		return d;
	}
	
	/**
	 * Parses the written template as a validating, namespace-aware XML Schema check. Entities
	 * resolve through TemplateResolver, errors go to the editor's error handler, and exceptions
	 * are only traced.
	 */
	public static void templateValidate(EditorInfo info, String templateURI){
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setAttribute("http://apache.org/xml/features/validation/schema",  new Boolean(true));

		dbf.setValidating(true);
        dbf.setNamespaceAware(true);
        try {  
            // parse the instance document and report errors
            DocumentBuilder db = dbf.newDocumentBuilder();
            db.setEntityResolver(new TemplateResolver(info.getEditor().getDTDPath()));
            db.setErrorHandler(new MyEditor.XmlErrorHandler());
            db.parse(templateURI);
        } catch (Exception e) {
        	CETracer.printStackTrace(e, MyEditor.debug);
        }

    }

	public static class TemplateResolver implements EntityResolver {
		String dtdPath = null;
	    public TemplateResolver (String dtdPath) {                
	        this.dtdPath = dtdPath;  
	    }
        
	    /**
	     * publicId and systemId are ignored: every entity resolves to the template schema file in
	     * dtdPath, or in the working directory when dtdPath is null. A missing schema file throws
	     * FileNotFoundException.
	     */
	    public InputSource resolveEntity (String publicId, String systemId)         throws FileNotFoundException 
	    {       
	        String fileName = "vizml-template-3.0.xsd";
	        if(dtdPath!=null)
	        	fileName = dtdPath + File.separator + fileName;
			return new InputSource (new FileInputStream(fileName));
	    }
	 }
	
	/**
	 * Takes the fixed values of the RIGHT and BOTTOM locations; if a part appears more than once,
	 * the last one wins. The values are cast to int, so a width of 400.7 becomes 400.
	 */
	private void updateChartSize(EditorInfo info, VisualizationSpecification newSPEC) {
		LocationSpecification[] locSpecs = newSPEC.getLocations();
    	
    	Length fixWidth = null;
    	Length fixHeight = null;
    	
    	
        
    	for (int i=0; i<locSpecs.length;  i++) {
    		LocationPartType p = locSpecs[i].getPart();
    		
            // use the right as the fixed width and bottom as the fixed height
    		if (LocationPartType.RIGHT == p) {
    			fixWidth = locSpecs[i].getFixedValue();
            }
            else if (LocationPartType.BOTTOM == p) {
                fixHeight = locSpecs[i].getFixedValue();
            }    		
    	}
    	if (fixWidth!=null && fixHeight!=null) {
    		info.getEditor().setOuterFrameSize((int) fixWidth.getValue(), (int) fixHeight.getValue(), false);
    	}
		
	}
	
	/**
	 * Save the bundled template into SPSS content repository 
	 */
	public void saveTemplateToRepository() {
        // FileUtil.createUniqueFile is given the prefix "Template", the system temp directory and
        // the ".sgt" extension, and returns the path that doSave then writes to.
        String parentDir = System.getProperty("java.io.tmpdir");    
        String absoluteFileName = "Template";
        String bundleLabel = FileUtil.createUniqueFile(absoluteFileName, parentDir, ".sgt");
        File bundleFile = new File(bundleLabel);
        // Uses the editor info stored by the last saveTemplate call. If the write fails, the temp
        // file is removed and nothing is stored.
        if (!doSave(fTemplateInfo.getEditorInfo(), bundleLabel)) {
            bundleFile.delete();
            return;
        }
        Locale locale = UILocale.getLocale();
        PESBrowser.initBasicAppWithSystemLAF(locale.getLanguage(), locale.getCountry());
		// STORE_DLG: "OK" in the store dialog
		if (PESBrowser.doStoreSPSSObject(bundleLabel, absoluteFileName,
        		 SPSSRepositoryFileType.SGT_TYPE, "", false).getWhichOK() == ResultObjectInfo.STORE_DLG) {
			// Only an OK result from the store dialog cancels the save chooser and deletes the
			// temp file.
			fSaveChooser.cancelSelection();
			bundleFile.delete();
		}
	}
	
}
