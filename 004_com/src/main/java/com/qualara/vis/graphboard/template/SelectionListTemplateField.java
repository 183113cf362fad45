/*
 * Adapts FieldSelectionList to the TemplateField interface and serializes the list's fields to a
 * comma-separated string of names and back. Listener registration is a no-op, and getListeners
 * returns null.
 */
package com.qualara.vis.graphboard.template;

import com.qualara.commoncode.fieldchooser.component.Field;
import com.qualara.commoncode.fieldchooser.component.FieldSelectionList;
import com.qualara.commoncode.fieldchooser.model.FieldModel;
import com.qualara.commoncode.fieldchooser.model.ObjectSelectionListModel;
import com.qualara.commoncode.fieldchooser.util.FieldChooserHelpHandler;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JList;

/**
 * @see com.qualara.vis.graphboard.template.TemplateField 
 */
public class SelectionListTemplateField
	extends FieldSelectionList
	implements TemplateField {
	
	public SelectionListTemplateField(FieldModel fieldModel, 
    										String frameTitleKey, FieldChooserHelpHandler helpHandler) {
		super(fieldModel, frameTitleKey, helpHandler );
	}

    /* Interface methods  */
	@Override
	public void addListeners( EventListener[] eventListeners ){
		// do nothing
	}
	
	@Override
	public FieldModel getTemplateFieldModel(){
		return getFieldModel();
	}
	
	/**
	 * Serializes every element of the list model, not just selected ones, each followed by a
	 * comma. Fields "age" and "income" give "age,income,"; an empty list gives null.
	 */
	public String getFieldSelectedValues(){
		JList list	= getListContainer();
		StringBuffer selectedList = new StringBuffer();
		String result = null;
		for(int i=0;i<list.getModel().getSize();i++){
			selectedList.append(((Field)list.getModel().getElementAt(i)).getName());
			selectedList.append(",");  //$NON-NLS-1$
		}
		if(selectedList.length()>0){
			result = selectedList.toString();
		}
		return result;
	}

	public void setFieldSelectedValues(String serializedList){
		JList list	= getListContainer();
		ObjectSelectionListModel selectionModel = (ObjectSelectionListModel) list.getModel();
		List items = new ArrayList();
		List oldItems = selectionModel.getSelectedItems();
		// A null or empty string clears the list. StringTokenizer skips empty tokens, so a
		// trailing comma is harmless, and names not found in the field set are dropped.
		if(null != serializedList && serializedList.length() != 0){
			StringTokenizer tokens = new StringTokenizer(serializedList,","); //$NON-NLS-1$
			while(tokens.hasMoreTokens()){
				String token = tokens.nextToken();
				if(getFieldModel().getFieldSet().get(token) != null){
					items.add(getFieldModel().getFieldSet().get(token));
				}
			}
		}
		// The old items are captured before the new list is built, then removed before the new
		// items are added, so the result replaces the previous contents.
		selectionModel.removeSelectedItems(oldItems);
		selectionModel.addSelectedItems(items);
	}

	@Override
	public EventListener[] getListeners() {
		return null;
	}

	@Override
	public void removeListeners( EventListener[] eventListeners ) {
		// do nothing
	}
}
