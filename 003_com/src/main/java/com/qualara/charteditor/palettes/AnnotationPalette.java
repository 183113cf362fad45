/*
 * Palette tab for annotations. It applies to items whose style resolver reports object type 24,
 * builds its view on the first load, and sends the view's edited values through
 * AnnotationModel.apply for each selected item. loadData must create and attach the view before
 * the model loads, then refresh the view and clear the modified flag.
 */
package com.qualara.charteditor.palettes;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.MyEditor;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.help.HelpFileMap;
import com.qualara.charteditor.util.CETracer;
import com.qualara.charteditor.util.StyleResolver;
import com.qualara.vis.specification.AbstractSpecification;

import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.HashMap;

public class AnnotationPalette extends Palette implements HelpFileMap{

	  static final String kElement = "element";
	  static final String kLabeling = "labeling";
	
	  public AnnotationPalette(EditorInfo editorInfo,ActionListener listener) {
	    super(28, 215, editorInfo,listener); 
	    PaletteModel model = new AnnotationModel(editorInfo); 
	    setModel(model);
	 
	  }
	  @Override
	  public void initialize(){ }
	
	  @Override
	  public void apply(){
	    //applies the new data from the view to every selected item
	    HashMap styleAttribs = getView().getNewData();
	  
	    // A null or empty change map leaves the chart untouched and not marked dirty.
	    if(styleAttribs!=null &&!styleAttribs.isEmpty()){
	       
	      Enumeration items =getEditorInfo().getSelection().elements();
	      
	      AnnotationModel model = (AnnotationModel)getModel();
	      
	      while(items.hasMoreElements()){
	        ISelectedItem selectedItem = (ISelectedItem)items.nextElement();
	        String id = selectedItem.getName();
	 
	        // Each selected item's name serves as the specification id that identifies the spec to
	        // edit.
	        model.apply(selectedItem, styleAttribs,
	                (AbstractSpecification)
	                editorInfo.getVisualizationSpecification().getSpecification(id));
	        getEditorInfo().setChartDirt(true);
	      }
	    }    
	  }
	  
	  @Override
	  public void loadData(){

	    //View is the thing that contains all of the GUI widgets.
	    
		  if(getView() ==null){
	        // Created only once, on the first load, and bound to the same model before the model
	        // loads its data.
	        setView(new AnnotationView(28,applyListener));
	        getView().setModel(getModel());
	     }
		getModel().loadData();

	   AnnotationView view = ((AnnotationView)getView());

	   try{
		   // A failure while loading the view is traced and does not prevent the modified state
		   // from being reset.
		   view.loadThisView();
		   
	   }
       catch(Exception ex){
       CETracer.printStackTrace(ex,MyEditor.debug);
    }   
	    
	    setModifiedState(false);
	  }
	
	  @Override
	  public String getTabTitle(){
		return UILocale.getLabel("AnnotationPaletteTitle");
	  } 
	
	  @Override
	  public boolean doesPaletteApply(ISelectedItem item,
	                                  AbstractSpecification spec,
	                                  String context){
		  boolean value = false;
		  
		  if (spec!=null) {
			  StyleResolver resolver = item.getStyleResolver(spec.getTop());
			  
			  //object type of an annotation
			  if (resolver.getObjectType() == 24)
				  value = true;
		  }
		  
		  return value;
		  
	  }
	
	  @Override
	  public void setEnableState(){
	    
	  }
}
