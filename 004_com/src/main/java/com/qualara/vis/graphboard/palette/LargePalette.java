package com.qualara.vis.graphboard.palette;

import com.qualara.vis.graphboard.Graphboard;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Common supertype for large palettes
 *
 */
public abstract class LargePalette extends GraphboardToolBar {

	protected final JPanel exterior;
	private final int dockedPadWidth;
	private final int dockedPadHeight;
	private JPanel buttonPanel;
	private GridBagConstraints cons;
	private String dockToolTip;
	private String unDockToolTip;
	private JButton dockButton;
	protected JScrollPane scrollPane;
	
	/**
	 * Delegates with zero docked padding, so the docked size is just the toolbar's own preferred
	 * size, still capped at 30% of the root pane.
	 */
	protected LargePalette(String title, Graphboard g, boolean floating) {
		this(title, g, floating, 0, 0);
	}

	protected LargePalette(String title, Graphboard g, boolean floating, 
			int dockedPadWidth, int dockedPadHeight) {
		super(title, g, floating, Behavior.ONLY_IN_EDIT_MODE);
		this.dockedPadHeight = dockedPadHeight;
		this. dockedPadWidth = dockedPadWidth;
		setLayout(new BorderLayout(0,0));
		// The exterior panel holds the vertical button column on its WEST edge; subclasses add
		// their content to it.
		exterior = new JPanel(new BorderLayout(0,0));
		
		//Now create the button panel.
		exterior.add(getButtonPanel(), BorderLayout.WEST);
		// Non-opaque so the toolbar background shows through behind the buttons.
		exterior.setOpaque(false);
		add(exterior, BorderLayout.CENTER);

	}
	
	/**
	 * Every button gets a tooltip; callers that pass none get a placeholder text rather than no
	 * tooltip.
	 */
	protected JButton addButton(Action action, String iconName) {
		return addButton(action, iconName, "ADD A TOOLTIP !!!!!!!");
	}
	
	/**
	 * Add a button using the specified icon
	 * 
	 * @param action
	 *            the action to perform
	 * @param iconName
	 *            the name of the icon to use for the button. The icon is
	 *            expected to be in the resource subdirectory
	 * @param hover
	 *            Strings to display if the user hovers over the button
	 */
	protected JButton addButton(Action action, String iconName, String hover) {
		// The icon is looked up relative to Palette's class, so the path is absolute from the
		// classpath root, independent of the subclass's package.
		JButton b = new JButton(action);
		URL iconURL = Palette.class
				.getResource("/com/qualara/vis/graphboard/palette/resource/"
						+ iconName);
		Image image = Toolkit.getDefaultToolkit().getImage(iconURL);
		ImageIcon icon = new ImageIcon(image);		
		icon.setDescription(hover);
		b.setIcon(icon);
		// Clearing the text drops the action's name ("X", "<"), leaving the button icon-only.
		b.setText(null);
		b.setBorder(null);
		b.setFocusPainted(true);
		b.setMargin(new Insets(0, 0, 0, 0));
		b.setContentAreaFilled(false);
		if (hover != null) {
			b.setToolTipText(hover);
		}
		// Relies on getButtonPanel having run first, since buttonPanel and cons are created lazily
		// there; the constructor guarantees this.
		buttonPanel.add(b, cons);
		return b;
	}
	
	//Create the panel in which the buttons are displayed.
	protected JPanel getButtonPanel() {
		// Built only once; later calls return the same panel, so the close, dock and help buttons
		// are never added twice.
		if (buttonPanel == null) {
			buttonPanel = new JPanel(new GridBagLayout());
			buttonPanel.setOpaque(false);
			cons = new GridBagConstraints();
			// gridx stays 0 for every button, so they stack in one column in the order added.
			cons.gridx = 0;
			this.addButton(getCloseAction()	, "close.gif", PaletteInternationalization.getLocalizedMessage("closeToolTip"));
			dockToolTip = PaletteInternationalization.getLocalizedMessage("dockToolTip");
			unDockToolTip = PaletteInternationalization.getLocalizedMessage("undockToolTip");			
			// The initial tooltip offers undocking, matching the docked state the toolbar starts
			// in when it is not floating.
			dockButton = this.addButton(getDockAction(), "dock.gif", unDockToolTip);
			this.addButton(getHelpAction(), "help_button.gif", PaletteInternationalization.getLocalizedMessage("helpToolTip"));
			addDockMenu(dockButton);
			// The glue takes all spare vertical space (weighty 1), pushing the buttons to the top;
			// weighty goes back to 0 so buttons added later do not stretch.
			cons.weighty = 1;
			cons.insets = new Insets(0,0,2,2);
			buttonPanel.add(Box.createVerticalGlue(), cons);
			cons.weighty = 0;
		}
		return buttonPanel;
	}
		

		private void addDockMenu(final JButton button) {
			button.addMouseListener(new MouseAdapter() {

				public void mousePressed(MouseEvent e) {
					// Besides the platform popup trigger, any button other than the first (middle
					// or right) also opens the dock menu.
					if (e.isPopupTrigger() || e.getButton()>1) {
						LargePalette.this.makeDockMenu().show(button, e.getPoint().x, e.getPoint().y);
					}
				}
			});
		}

		
		private Action getHelpAction() {
		return new AbstractAction() {

			public void actionPerformed(ActionEvent e) {
				getGraphboard().getHelpHander().handleHelp(LargePalette.this.getHelpId());
			}		
		};
	}

	private Action getDockAction() {
		return new AbstractAction("<") {
			public void actionPerformed(ActionEvent e) {
				// Toggles: a floating palette docks at its dock location, a docked one floats, and
				// the tooltip is switched to offer the opposite move.
				if (isFloating()) {
					new DockAction(LargePalette.this, getDockLocation()).actionPerformed(null);
					dockButton.setToolTipText(unDockToolTip);
				}
				else {
					setFloating();
					dockButton.setToolTipText(dockToolTip);
				}
				// Keeps keyboard focus on the dock button after the palette has moved.
				dockButton.requestFocus();
			}
		};
	}

	private Action getCloseAction() {
		return new AbstractAction("X") {			
			public void actionPerformed(ActionEvent e) {
				// Only hides the palette; it is not disposed and can be shown again.
				setVisible(false);
			}
		};
	}


	public Dimension getPreferredSize() {
		Dimension dim = super.getPreferredSize();
		// When docked, the size comes from getDockedPreferredSize, which is capped relative to the
		// root pane.
		if (!isFloating()) {
			dim = getDockedPreferredSize();
		}
		return dim;
	}

	//For floaters, grow bigger just up to the size of the display
	protected Dimension getPreferredFloatingSize() {
		Dimension preferredSize = super.getPreferredSize();
		Toolkit kit = getToolkit();
		Dimension screenDim = kit.getScreenSize();
		// Keeps a margin of 200 px horizontally and 100 px vertically; e.g. on a 1920x1080 screen,
		// at most 1720x980.
		int newFloatingWidth = Math.min(preferredSize.width,
				screenDim.width - 200);
		int newFloatingHeight = Math.min(preferredSize.height,
				screenDim.height - 100);
		return new Dimension(newFloatingWidth, newFloatingHeight);
	}
	
	//Get the preferred size requesting the Left, Right slots with a width no bigger than 30% of the root pane's width
		// and in the Top, Bottom slots with a height no bigger than 30% of the root pane's height
	protected Dimension getDockedPreferredSize() {
		Dimension preferredSize = super.getPreferredSize();
		// Without an ancestor layout the plain preferred size is returned unchanged.
		if (getAncestorLayout() != null) {
			Dimension frameDim = getRootPane().getSize();
			String loc = getAncestorLayout().getLocation(this);
			if (BorderLayout.NORTH.equals(loc) || BorderLayout.SOUTH.equals(loc)) {			
				// For example, preferred height 150 with padding 20 in a 500 px tall frame gives
				// min(170, 150) = 150.
				int h  = (int)Math.min(preferredSize.height+dockedPadHeight, frameDim.height * .3);
				// The 10000 width asks the layout to stretch the palette across the full edge.
				preferredSize = new Dimension(10000, h);
			} else if (BorderLayout.EAST.equals(loc) || BorderLayout.WEST.equals(loc)) {
				// For example, preferred width 300 with no padding in a 800 px wide frame gives
				// min(300, 240) = 240.
				int w  = (int)Math.min(preferredSize.width+dockedPadWidth, frameDim.width * .3);
				preferredSize = new Dimension(w, 10000);
			}
		}
		return preferredSize;
	}

	
}
