/*
 * Swing action that makes every hidden element visible again. It parses the model's base and
 * working stylesheets as one text and collects each statement target that sets visible to false.
 * It passes a rule setting visible:true for each such target to the model's stylesheet, then
 * applies a ShowHiddenSubElementAction. Any parsing or model failure is reported through the
 * graphboard's error handler.
 */
package com.qualara.vis.graphboard.actions.edit;

import com.qualara.vis.action.filter.ShowHiddenSubElementAction;
import com.qualara.vis.action.stylesheet.AestheticAttribute;
import com.qualara.vis.action.stylesheet.StyleParser;
import com.qualara.vis.action.stylesheet.StyleSheetException;
import com.qualara.vis.action.stylesheet.StyleStatement;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.vismodel.NviznModel;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;

public class ShowAllHiddenAction extends AbstractAction {

	private final Graphboard graphboard;
	
	public ShowAllHiddenAction(Graphboard graphboard){
		super(ActionInternationalization.UiBundle.getString("showAllHidden"));
		this.graphboard=graphboard;
		
	}
	
	@Override
	public void actionPerformed(ActionEvent arg0) {
		try {
			
			final NviznModel model = graphboard.getModel();
			//lets see all hidden in the stylesheet, then add a new stylesheet that contains all of these hidden keys, then send
			// the data action.
			
			Collection hidden = this.extractHiddenKeys(model.getBaseStyleSheet()+model.getWorkingStyleSheet());
			// With no hidden targets the stylesheet is left untouched, but the sub-element action
			// below still runs.
			if(hidden.size()>0){
				StringBuilder newVisible = new StringBuilder();
				for(Iterator i=hidden.iterator();i.hasNext();){
					String hiddenKeys = (String) i.next();
					// Each target becomes one line, e.g. target "node" yields "node{visible:true}"
					// followed by a newline.
					newVisible.append(hiddenKeys).append("{visible:true}\n");
				}
				model.addtoStyleSheet(newVisible.toString());
			}
			model.apply(new ShowHiddenSubElementAction());

		} catch (Exception e) {
			graphboard.getErrorHandler().handleThrowable(e);		
		} 
        
	}
	
	/**
	 * Walks every statement list in the parsed map and keeps the target of each statement that
	 * carries visible:false. The set drops duplicates, so a target hidden in both sheets yields
	 * one rule. Iteration order follows HashSet and is not stable.
	 */
	private Collection extractHiddenKeys(String css) throws StyleSheetException{
		Map<String, List<StyleStatement>> map = StyleParser.parseStatements(css);
		Set<String> hiddenKeys = new HashSet<String>();
		
		for(Iterator<List<StyleStatement>> i = map.values().iterator();i.hasNext();){
			List<StyleStatement> statement = i.next();
			for(Iterator<StyleStatement> j = statement.iterator();j.hasNext();){
				StyleStatement ss = (StyleStatement) j.next();
				if(containsHidden(ss.getAttributes())){
					String target = ss.getTarget();
					hiddenKeys.add(target);
				}
			}
		}
		return hiddenKeys;
	}
	
	private boolean containsHidden(List attrs){
		for(Iterator i=attrs.iterator();i.hasNext();){
			AestheticAttribute a = (AestheticAttribute) i.next();
			// Both the name and the value are compared case-insensitively, so "Visible" with
			// "FALSE" counts as hidden. Any other value, such as "0", does not.
			if(a.getAesthetic().equalsIgnoreCase("visible") && a.getValue().equalsIgnoreCase("false"))
				return true;
		}
		return false;		
	}

}
