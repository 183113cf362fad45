/*
 * Extends the Metal file chooser look to place caller-supplied components in a row inside the
 * bottom panel, ahead of the standard control buttons. If the first extra component is a label, it
 * is widened to match the wider of the look's "file name" and "files of type" labels, so the rows
 * line up. With no extra components, it behaves like the plain Metal UI.
 */
package com.qualara.vis.graphboard.util;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalFileChooserUI;

public class VisMetalFileChooserUI extends MetalFileChooserUI{

	private final JComponent[] addComponent;
	
    public VisMetalFileChooserUI(JFileChooser filechooser, JComponent addedComp[])  {
        super(filechooser); 
        this.addComponent = addedComp;
    }

    protected void addControlButtons() {
    	// A null or empty array falls back to the plain Metal button layout.
    	if (addComponent == null || addComponent.length < 1){
    		super.addControlButtons();
    		return;
    	}
    	
    	{
    		// The 5-pixel strut spaces the extra row from the rows above it, and adding the row
    		// before super.addControlButtons places it ahead of the buttons.
    		JPanel panel = new JPanel();
    		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    		panel.add(Box.createVerticalStrut(5));
    		panel.add(getAddPanel());
    		super.getBottomPanel().add(panel);
    	}
    	super.addControlButtons();
    }
    private JPanel getAddPanel(){
    	JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
        int i = 0;
        //there is some spaces between the label of files of type and the label on the left of filechooser
        //so, set the same size for the file type label and the filechooser label
        if (this.addComponent[0] instanceof JLabel){
        	JLabel addLabel = (JLabel)this.addComponent[0];
        	addLabel.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        	setLabelPreferredSize(addLabel);
        	panel.add(addLabel);
        	i++;
        }
        
       	for (;i<addComponent.length; i++){
       			panel.add(addComponent[i]);
       	}
        // A lone component gets an empty panel after it as a filler in the row.
        if (addComponent.length == 1){
        	panel.add(new JPanel(null));
        }
        return panel;
    }
    public void setLabelPreferredSize(JLabel label){
    	Dimension old = label.getPreferredSize();
    	String fileTypeString = UIManager.getString("FileChooser.filesOfTypeLabelText");
    	String fileNameString = UIManager.getString("FileChooser.fileNameLabelText");
    	
    	JLabel filesTypelabel = new JLabel(fileTypeString);
    	JLabel filenameLabel = new JLabel(fileNameString);
    	int typeLen = filesTypelabel.getPreferredSize().width;
    	int nameLen = filenameLabel.getPreferredSize().width;
    	
    	int width = typeLen > nameLen? typeLen:nameLen;
    	// Width is the wider label plus 11; for example, labels 80 and 65 wide give 91. The
    	// label's own height is kept.
    	label.setPreferredSize(new Dimension(width+11, old.height));
    }
    
}
