/*
 * Base panel for the custom controls a view puts in its palette. It is a transparent, left-flowing
 * row with 5px gaps and a 2px bottom border, and it holds the data model and a title. Subclasses
 * create their controls with the protected button and icon factories, which apply the palette
 * button style, and call addSeparator to divide groups. reset, getMnemonic and getHelpId are
 * overridable defaults.
 */
package com.qualara.vis.modelviewer.view;

import com.qualara.vis.graphboard.palette.PaletteItem;
import com.qualara.vis.modelviewer.datamodel.DataModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

public abstract class ViewCustomPaletteComponent extends JPanel {

	private final String name;
	protected final DataModel dataModel;

	public ViewCustomPaletteComponent(DataModel dataModel, String name) {
		super(new FlowLayout(FlowLayout.LEFT, 5, 0));
		setBorder(BorderFactory.createEmptyBorder(0,0,2,0));
		setOpaque(false);
		this.dataModel = dataModel;
		this.name = name;
	}

	public void reset(){
		//do nothing
	}

	public int getMnemonic(){
		return -1;
	}

	public String getHelpId(){
		return null;
	}

	@Override
	public String getName() {
		return "custom";
	}

	public String getTitle() {
		return name;
	}

	/**
	 * Loads the image from the graphboard palette image folder. Any failure, including a missing
	 * image, leaves a plain action button with no icon and no palette style.
	 */
	protected JButton makeImageButton(Action action, String name, String toolTip) {
		JButton button = new JButton(action);
		try {
			String imagePath = "/com/qualara/vis/graphboard/palette/resource/" + name;
			BufferedImage image = ImageIO.read(this.getClass().getResource(imagePath));
			button.setIcon(new ImageIcon(image));
			PaletteItem.setPaletteStyleOnButton(button);
		} catch (Exception e) {
			//ignored
		}
		if (toolTip != null)
			button.setToolTipText(toolTip);
		return button;
	}

	protected static JButton makeImageButton(Action action, String toolTip) {
		JButton button = new JButton(action);
		PaletteItem.setPaletteStyleOnButton(button);
		if (toolTip != null)
			button.setToolTipText(toolTip);
		return button;
	}

	protected static JToggleButton makeToggleButton(Action action, String toolTip) {
		JToggleButton button = new JToggleButton(action);
		PaletteItem.setPaletteStyleOnButton(button);
		if (toolTip != null)
			button.setToolTipText(toolTip);
		return button;
	}

	/**
	 * Returns null instead of throwing when the image is not in the model viewer's images folder.
	 */
	protected static ImageIcon loadIconFromResource(String resource) {
		URL url = ViewCustomPaletteComponent.class.getResource("/com/qualara/vis/modelviewer/view/resource/images/" + resource);
		if (url != null)
			return new ImageIcon(url);

		return null;
	}

	/**
	 * Adds a fully transparent panel holding a vertical line between two 5 by 20 pixel gaps.
	 */
	protected void addSeparator(){
		JPanel panelSeparator = new JPanel();//seperator
		panelSeparator.setBackground(new Color(0,0,0,0));
		panelSeparator.setLayout(new BoxLayout(panelSeparator, BoxLayout.LINE_AXIS));
		panelSeparator.add(Box.createRigidArea(new Dimension(5, 20)));
		panelSeparator.add(new JSeparator(SwingConstants.VERTICAL));
		panelSeparator.add(Box.createRigidArea(new Dimension(5, 20)));
		add(panelSeparator);
	}
}
