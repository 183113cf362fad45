/*
 * Swing panel with one checkbox that tells whether the first row of the delimited file holds
 * variable names, kept in step with the builder's spec: setData reads the flag in, and the
 * listener, once attached through addListener, writes each click back.
 */
package com.qualara.vis.graphboard.delimited;

import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class OptionPanel extends JPanel{

		DelimiterBuilder builder;
		private JCheckBox readFeildCheckbox;
		private ReadFeildCheckBoxListener checkBoxListener=new ReadFeildCheckBoxListener();
		public OptionPanel(DelimiterBuilder builder){
			this.builder = builder;
			FlowLayout layout = new FlowLayout();
			layout.setAlignment(FlowLayout.LEFT);
			this.setLayout(layout);
			setBorder(BorderFactory.createEmptyBorder(0,8,0,0));
			readFeildCheckbox = new JCheckBox(DelimiterInternationalization.getLocalizedMessage("ReadFeild"));
			readFeildCheckbox.setToolTipText(DelimiterInternationalization.getLocalizedMessage("tooltip-ReadFeild"));
			this.add(readFeildCheckbox);
			
			setData();
		}
		
		void setData(){
			// A null flag in the spec is shown as ticked.
			Boolean firstRowHasVars = builder.getDelimitedSpec().getFirstRowHasVars();
			if(firstRowHasVars==null){
				readFeildCheckbox.setSelected(true);
			}else{
				readFeildCheckbox.setSelected(firstRowHasVars);
			}
		}
		
		void addListener(){
			readFeildCheckbox.addActionListener(checkBoxListener);
		}
		
		void removeListener(){
			readFeildCheckbox.removeActionListener(checkBoxListener);
		}
		
		private final class ReadFeildCheckBoxListener  implements ActionListener{

			@Override
			public void actionPerformed(ActionEvent e) {
				if(e.getSource()!=readFeildCheckbox){
					return;
				}
				DelimitedFileSourceSpecification dfss = builder.getDelimitedSpec();
				dfss.setFirstRowHasVars(readFeildCheckbox.isSelected());
				// If setDelimitedSpec returns true, the box is unticked and the spec is set again
				// with the flag false, instead of a backup being restored.
				if(builder.setDelimitedSpec(dfss)){
					readFeildCheckbox.setSelected(false);
					dfss.setFirstRowHasVars(readFeildCheckbox.isSelected());
					builder.setDelimitedSpec(dfss);
				}
			}
			
		}

}
