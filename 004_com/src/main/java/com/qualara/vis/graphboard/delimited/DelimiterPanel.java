/*
 * Swing panel that lets the user pick the delimiter characters of a delimited file source: Space,
 * Comma and Tab checkboxes, plus an Other checkbox with a text field for any further characters.
 * setData reads the delimiter characters from the builder's spec into the controls. The checkbox
 * listener and the text field's document filter write each change back by editing the spec and
 * calling setDelimitedSpec, and they restore a cloned backup when that call returns true. The
 * listeners are attached only through addListener and detached through removeListener.
 * ensureSelectOne runs after setData and on every checkbox state change, disabling a lone checked
 * box so that at least one stays checked.
 */
package com.qualara.vis.graphboard.delimited;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class DelimiterPanel extends JPanel{

	DelimiterBuilder builder;
	/**
	 * Maps text typed in the field, or a checkbox label, to the delimiter character it stands for.
	 * The localized Tab, Space and Comma labels let CheckBoxListener find a checkbox's character
	 * by its text, while the Other label is not added here and so takes the other branch there.
	 */
	private static HashMap<String,Character> delimiterCharMap=new HashMap<String,Character>(); 
	static{
		delimiterCharMap.put(".", '.');
		delimiterCharMap.put("$", '$');
		delimiterCharMap.put("^", '^');
		delimiterCharMap.put("*", '*');
		delimiterCharMap.put("[", '[');
		delimiterCharMap.put("]", ']');
		delimiterCharMap.put("|", '|');
		delimiterCharMap.put("?", '?');
		delimiterCharMap.put("\\", '\\');
		delimiterCharMap.put("\t", '\t');
		delimiterCharMap.put("\"", '"');
		//localized delimiter characters
		delimiterCharMap.put(DelimiterInternationalization.getLocalizedMessage("Tab"), '\t');
		delimiterCharMap.put(DelimiterInternationalization.getLocalizedMessage("Space"), ' ');
		delimiterCharMap.put(DelimiterInternationalization.getLocalizedMessage("Comma"), ',');
	}
	
	private JCheckBox spaceDelimiter;
	private JCheckBox commaDelimiter;
	private JCheckBox tabDelimiter;
	private JCheckBox otherDelimiter;
	private JTextField customDelimiterTextField;
	
	/**
	 * Both listener instances are made once, so removeListener detaches the same objects that
	 * addListener attached.
	 */
	private CheckBoxListener checkBoxListener=new CheckBoxListener();
	private CheckBoxStateChangeListener checkBoxStateListener=new CheckBoxStateChangeListener();

	public DelimiterPanel(DelimiterBuilder builder) {
		this.builder = builder;
		setBorder(new TitledBorder(DelimiterInternationalization.getLocalizedMessage("Delimiters")));
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		JPanel panel = new JPanel();
		FlowLayout layout = new FlowLayout();
	    layout.setAlignment(FlowLayout.LEFT);
	    panel.setLayout(layout);
	    
		spaceDelimiter = new JCheckBox(DelimiterInternationalization.getLocalizedMessage("Space"));
		spaceDelimiter.setToolTipText(DelimiterInternationalization.getLocalizedMessage("tooltip-Space"));
		panel.add(spaceDelimiter);
		commaDelimiter = new JCheckBox(DelimiterInternationalization.getLocalizedMessage("Comma"));
		commaDelimiter.setToolTipText(DelimiterInternationalization.getLocalizedMessage("tooltip-Comma"));
		panel.add(commaDelimiter);
		tabDelimiter = new JCheckBox(DelimiterInternationalization.getLocalizedMessage("Tab"));
		tabDelimiter.setToolTipText(DelimiterInternationalization.getLocalizedMessage("tooltip-Tab"));
		panel.add(tabDelimiter);
		otherDelimiter = new JCheckBox(DelimiterInternationalization.getLocalizedMessage("Other"));
		otherDelimiter.setToolTipText(DelimiterInternationalization.getLocalizedMessage("tooltip-Other"));
		panel.add(otherDelimiter);
		
		customDelimiterTextField = new JTextField();
		customDelimiterTextField.setColumns(2);
		customDelimiterTextField.setToolTipText(DelimiterInternationalization.getLocalizedMessage("tooltip-Other"));	
		((AbstractDocument)customDelimiterTextField.getDocument()).setDocumentFilter(new SingleCharacterFilter());
		panel.add(customDelimiterTextField);
		
		add(panel);
		
		setData();
	}
	
	/**
	 * Rebuilds the checkboxes from the spec: everything is cleared and enabled first, then each
	 * delimiter char ticks its box. Any char other than space, comma or tab ticks Other and is
	 * written into the text field, so with several such chars only the last one is shown. For
	 * example, chars {',', ';'} tick Comma and Other and show ";".
	 */
	void setData(){
		spaceDelimiter.setSelected(false);
		commaDelimiter.setSelected(false);
		tabDelimiter.setSelected(false);
		otherDelimiter.setSelected(false);
		spaceDelimiter.setEnabled(true);
		commaDelimiter.setEnabled(true);
		tabDelimiter.setEnabled(true);
		otherDelimiter.setEnabled(true);
		customDelimiterTextField.setEnabled(false);
		
		try{
		char[] chs = this.builder.getDelimitedSpec().getDelimiterChars();
		for (int i=0;i<chs.length;i++){
			char c = chs[i];
			if(c==' '){
				spaceDelimiter.setSelected(true);
				continue;
			}else if(c==','){
				commaDelimiter.setSelected(true);
				continue;
			}else if(c=='\t'){
				tabDelimiter.setSelected(true);
				continue;
			}else{
				otherDelimiter.setSelected(true);
				customDelimiterTextField.setEnabled(true);
				// SingleCharacterFilter is detached while the text is set, so the spec is not changed.
				AbstractDocument doc = (AbstractDocument)customDelimiterTextField.getDocument();
				DocumentFilter filter = doc.getDocumentFilter();
				doc.setDocumentFilter(null);
				this.customDelimiterTextField.setText(Character.toString(c));
				doc.setDocumentFilter(filter);
			}
		}
		}catch(BadParameterException e){
			//default selected
			commaDelimiter.setSelected(true);
		}
		// Runs after the selection is rebuilt, so a spec with a single delimiter leaves that box
		// disabled.
		ensureSelectOne();
	}

	/**
	 * The constructor does not attach these, so changes made in the controls reach the spec only
	 * after this is called.
	 */
	public void addListener(){
		spaceDelimiter.addActionListener(checkBoxListener);
		commaDelimiter.addActionListener(checkBoxListener);
		tabDelimiter.addActionListener(checkBoxListener);
		otherDelimiter.addActionListener(checkBoxListener);
		
		spaceDelimiter.addChangeListener(checkBoxStateListener);
		commaDelimiter.addChangeListener(checkBoxStateListener);
		tabDelimiter.addChangeListener(checkBoxStateListener);
		otherDelimiter.addChangeListener(checkBoxStateListener);
	}
	
	public void removeListener(){
		spaceDelimiter.removeActionListener(checkBoxListener);
		commaDelimiter.removeActionListener(checkBoxListener);
		tabDelimiter.removeActionListener(checkBoxListener);
		otherDelimiter.removeActionListener(checkBoxListener);
		
		spaceDelimiter.removeChangeListener(checkBoxStateListener);
		commaDelimiter.removeChangeListener(checkBoxStateListener);
		tabDelimiter.removeChangeListener(checkBoxStateListener);
		otherDelimiter.removeChangeListener(checkBoxStateListener);
	}
	
	/**
	 * Keeps at least one delimiter checked: a lone checked box is disabled so it cannot be
	 * unticked, and once two or more are checked they are all re-enabled. With none checked,
	 * nothing changes.
	 */
	private void ensureSelectOne(){
		JCheckBox[] list = getSelectedCheckBox();
		if(list.length==1){
			list[0].setEnabled(false);
		}else{
			for (JCheckBox checkbox : list) {
				checkbox.setEnabled(true);
			}
		}
	}
	
	
	private JCheckBox[] getSelectedCheckBox(){
		List<JCheckBox> list=new ArrayList<JCheckBox>();
		if(spaceDelimiter.isSelected()){list.add(spaceDelimiter);}
		if(commaDelimiter.isSelected()){list.add(commaDelimiter);}
		if(tabDelimiter.isSelected()){list.add(tabDelimiter);}
		if(otherDelimiter.isSelected()){list.add(otherDelimiter);}
		
		return list.toArray(new JCheckBox[list.size()]);
	}
	
	/**
	 * Applies each character of str to the spec one at a time, adding or removing it; for example,
	 * "ab" with isAdd adds 'a' then 'b'. The clone is taken first because the edits go straight
	 * into the object from getDelimitedSpec, and if setDelimitedSpec returns true the clone is set
	 * back. Null or empty input returns before any clone or set.
	 */
	private void modifyDelimiterFromInput(String str,boolean isAdd){
		if(str==null||str.length()==0){
			return;
		}
		
		DelimitedFileSourceSpecification backUpDfs = (DelimitedFileSourceSpecification)builder.getDelimitedSpec().clone();
		
		DelimitedFileSourceSpecification newDfs = builder.getDelimitedSpec();
		char[] chs = str.toCharArray();
		for (int i=0;i<chs.length;i++){
			this.modifyDelimiterByOneChar(str.substring(i, i+1), isAdd, newDfs);
		}
		if(builder.setDelimitedSpec(newDfs)){
			//reset to old. to make sure data has not changed when setting fails.
			builder.setDelimitedSpec(backUpDfs);
		}
	}
	
	/**
	 * Looks the one-character string up in delimiterCharMap and otherwise uses its own character,
	 * then adds or removes it on the given spec without calling setDelimitedSpec.
	 */
	private void modifyDelimiterByOneChar(String c,boolean isAdd,DelimitedFileSourceSpecification _dfss){
		if(isAdd){
			if(delimiterCharMap.containsKey(c)){
				_dfss.addDelimiterChar(delimiterCharMap.get(c));
			}else{
				_dfss.addDelimiterChar(c.toCharArray()[0]);
			}
		}else{
			if(delimiterCharMap.containsKey(c)){
				_dfss.removeDelimiterChar(delimiterCharMap.get(c));
			}else{
				_dfss.removeDelimiterChar(c.toCharArray()[0]);
			}
		}
	}
	
	
	/**
	 * Lets every edit of the custom field through and mirrors it into the spec: inserted text is
	 * added as delimiters and removed text is taken out.
	 */
	private final class SingleCharacterFilter extends DocumentFilter{
		@Override
		public void remove(DocumentFilter.FilterBypass fb, int offset,int length)throws BadLocationException {
			// The removed text is read before super.remove, because afterwards it is no longer in
			// the document.
			String rmved = fb.getDocument().getText(offset, length);
			super.remove(fb, offset, length);
			modifyDelimiterFromInput(rmved, false);
		}
		
		@Override
		public void insertString(DocumentFilter.FilterBypass fb, int offset,String string, AttributeSet attr)throws BadLocationException {
			super.insertString(fb, offset, string, attr);
			modifyDelimiterFromInput(string,true);
		}
		
		@Override
		public void replace(DocumentFilter.FilterBypass fb, int offset,int length, String text, AttributeSet attrs)throws BadLocationException {
			// A zero-length replace is a plain insert, so it goes through insertString and adds
			// only the new text.
			if(length==0){
				insertString(fb, offset, text, attrs);
				return;
			}
			// Typing ':' over a selected ';' first removes ';' from the spec, then adds ':'.
			String rmved = fb.getDocument().getText(offset, length);
			fb.replace(offset, length, text, attrs);
			modifyDelimiterFromInput(rmved,false);
			modifyDelimiterFromInput(text,true);
		}
	}
	
	/**
	 * Handles clicks on the four checkboxes, identifying each one by its label text.
	 */
	private final class CheckBoxListener implements ActionListener{

		@Override
		public void actionPerformed(ActionEvent e) {
			if(!(e.getSource() instanceof JCheckBox)){
				return;
			}
			JCheckBox srcChkBox = (JCheckBox)e.getSource();
			String actionCommand = srcChkBox.getText();
			if(actionCommand==null||actionCommand.length()==0){
				return;
			}
			
			// The Space, Comma and Tab labels map to a char, which is added when the box is now
			// ticked or removed when it is unticked, with the same clone-and-restore step as
			// modifyDelimiterFromInput.
			if(delimiterCharMap.get(actionCommand)!=null){
				DelimitedFileSourceSpecification dfss = builder.getDelimitedSpec();
				
				//back up so data is unchanged when setting fails.
				DelimitedFileSourceSpecification bakUpdfss = (DelimitedFileSourceSpecification)dfss.clone();
				if(srcChkBox.isSelected()){
					dfss.addDelimiterChar(delimiterCharMap.get(actionCommand));
				}else{
					dfss.removeDelimiterChar(delimiterCharMap.get(actionCommand));
				}
				if(builder.setDelimitedSpec(dfss)){
					builder.setDelimitedSpec(bakUpdfss);
				}
			}else if(actionCommand.equals(DelimiterInternationalization.getLocalizedMessage("Other"))){
				otherDelimiter.setSelected(srcChkBox.isSelected());
				customDelimiterTextField.setEnabled(srcChkBox.isSelected());
				if(!srcChkBox.isSelected()){
					String str = customDelimiterTextField.getText();
					modifyDelimiterFromInput(str, false);
				}else{
					String str = customDelimiterTextField.getText();
					if(str!=null&&str.length()>0){
						modifyDelimiterFromInput(str, true);
					}
				}
			}
			
		}
		
	}

	/**
	 * A button's change listener fires on any model change, including pressed and rollover, so
	 * ensureSelectOne also reruns after the setSelected calls in setData while listeners are
	 * attached.
	 */
	private final class CheckBoxStateChangeListener implements ChangeListener{

		@Override
		public void stateChanged(ChangeEvent e) {
			ensureSelectOne();
		}
	}
	
}
