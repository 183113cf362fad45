package com.qualara.vis.implementation.swingControllers;

import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.interaction.AnimationTickMethod;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.text.DateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.SortedSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A full animation panel with play, forward one frame and back one frame buttons.  As well as a
 * slider.
 * */
public class FullAnimationPanel extends ManipulationAnimationPanel {
	/** The namespace for the logger */
	private static final String LOGGER_NAME_SPACE = "spss.vis.implementation"; //$NON-NLS-1$
	private static final String FORWARD_TOOL_TIP = "forwardToolTip"; //$NON-NLS-1$
	private static final String BACKWARD_TOOL_TIP = "backwardToolTip"; //$NON-NLS-1$
	private static final String PAUSE_TOOL_TIP = "pauseToolTip"; //$NON-NLS-1$
	private static final String PLAY_TOOL_TIP = "playToolTip"; //$NON-NLS-1$
	/** Message bundle for the tooltips */
	private static final String MESSAGE_BUNDLE_NAME = "com.qualara.vis.implementation.resource.AnimationControllerMessages"; //$NON-NLS-1$
	private JButton playBtn;  
	/**
	 * Icons are loaded while fields initialize, before the constructor body runs; a missing image
	 * becomes a 1x1 transparent image instead of an error.
	 */
	private ImageIcon play = new ImageIcon(createImage("play.gif")); //$NON-NLS-1$
	private ImageIcon pause = new ImageIcon(createImage("pause.gif")); //$NON-NLS-1$
	private ImageIcon stepForward = new ImageIcon(createImage("forward.gif")); //$NON-NLS-1$
	private ImageIcon stepBackward = new ImageIcon(createImage("backward.gif")); //$NON-NLS-1$
	private JButton backBtn;
	private JButton forwardBtn;
	private String forwardToolTip;
	private String backToolTip;
	private String pauseToolTip;
	private String playToolTip;
	/** Flag indicating that this animation panel is playing */
	private boolean isPlaying;
	
	/**
	 * Constructor.
	 * @param playAction the abstract action to perform for the play/pause behavior.
	 * @param forwardAction the abstract action to perform for the step forward behavior.
	 * @param backwardAction the abstract action to perform for the step backward behavior.
	 * @param lowValue the low value for the models and initial values for the sliders.
	 * @param highValue the high value for the models and initial values for the sliders.
	 * @param format a date format for date annotations.
	 * @param ticks a set of dates used for tick marking the in place sliders.
	 * @param locale the lcoale most associated with the visualization.
	 * @param animationTickMethod the method to use to distribute slider labels.
	 */
	public FullAnimationPanel(
			AbstractAction playAction, AbstractAction forwardAction, AbstractAction backwardAction, 
			DataValue lowValue, DataValue highValue, DateFormat format, SortedSet ticks, Locale locale,
			AnimationTickMethod animationTickMethod, Map<String, String> annotationValues) {
		// The superclass builds and adds the slider first, so the button panel added below sits
		// under it in the BorderLayout.
		super(lowValue, highValue, format, ticks, locale, animationTickMethod, annotationValues);		
		add(createButtonPanel(playAction, forwardAction, backwardAction), BorderLayout.SOUTH);
	}
	
	/**
	 * Returns the height allocated to animation and time annotation.
	 * @return the height.
	 */
	public int getDefaultHeight() {
		// The button row adds 15 to the slider panel's default height, so 60 becomes 75.
		return super.getDefaultHeight() + 15;
	}
	
	/**
	 * Enable or disable the action components.
	 * @param newValue the new state for the action components.
	 */
	public void setEnabled(boolean newValue) {
		// The buttons are assigned while the constructor runs; calling this before then would
		// throw a NullPointerException.
		playBtn.setEnabled(newValue);
		backBtn.setEnabled(newValue);
		forwardBtn.setEnabled(newValue);
		super.setEnabled(newValue);
	}
	
	
	/**
	 * Creates a button panel with buttons for backward, play/pause and forward.
	 * @param playAction to perform upon toggle.
	 * @param forwardAction to perform upon tick forward.
	 * @param backwardAction to perform upon tick backward.
	 * @return the button panel
	 */
	private JPanel createButtonPanel(
			AbstractAction playAction, AbstractAction forwardAction, AbstractAction backwardAction) {
		// Tooltip strings must be loaded before the buttons are created, because each create
		// method reads them once.
		getToolTips();

		JPanel btnPnl = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JButton stepBackwardBtn = createStepBackwardBtn(backwardAction);
		btnPnl.add(stepBackwardBtn);
		JButton playPauseToggleBtn = createPlayPauseToggleBtn(playAction);
		btnPnl.add(playPauseToggleBtn);
		JButton stepForwardBtn = createStepForwardBtn(forwardAction); 
		btnPnl.add(stepForwardBtn);
		btnPnl.setOpaque(false);
		return btnPnl;
	}
	
	// Create the forward button.
	private JButton createStepForwardBtn(AbstractAction forwardAction) {
		forwardBtn = createBasicButton(stepForward, forwardAction);
		forwardBtn.setToolTipText(forwardToolTip);
		return forwardBtn;
	}

	/**
	 * Set the flag indicating that this animation panel is playing.
	 * @param playIt indicates the play state.
	 */
	public void setPlaying(boolean playIt) {
		isPlaying = playIt;
		ImageIcon playOrPause = playIt ? pause : play;
		// The icon is compared by reference to avoid a needless revalidate when the state does not
		// change. Because the button starts with the pause icon, setPlaying(true) before any
		// setPlaying(false) leaves the tooltip at its initial play text.
		if (playOrPause != playBtn.getIcon()) {
			playBtn.setIcon(playOrPause);
			playBtn.revalidate();
			playBtn.setToolTipText(playIt ? pauseToolTip : playToolTip);
		}
	}

	public boolean isPlaying() {
		return isPlaying;
	}
	
	// Creates the play/pause button.
	private JButton createPlayPauseToggleBtn(AbstractAction playAction) {
		// The button starts with the pause icon but the play tooltip, so icon and tooltip disagree
		// until setPlaying is first called with false.
		playBtn = createBasicButton(pause, playAction);
		playBtn.setToolTipText(playToolTip);
		return playBtn;
	}
	
	// Prepare the back button.
	private JButton createStepBackwardBtn(AbstractAction backwardAction) {
		backBtn = createBasicButton(stepBackward, backwardAction);
		backBtn.setToolTipText(backToolTip);
		return backBtn;
	}
	private void getToolTips() {
		// This condition is always true, so the bundle is always read.
		if (null == null) {
			try {
				ResourceBundle mb = ResourceBundle.getBundle(MESSAGE_BUNDLE_NAME);
				forwardToolTip = mb.getString(FORWARD_TOOL_TIP);
				backToolTip = mb.getString(BACKWARD_TOOL_TIP);
				pauseToolTip = mb.getString(PAUSE_TOOL_TIP);
				playToolTip = mb.getString(PLAY_TOOL_TIP);
			} catch (MissingResourceException e) {
				Logger.getLogger(LOGGER_NAME_SPACE).log(Level.INFO, "Unable to find message resource bundle"); //$NON-NLS-1$
			}
		}
	}
	/* Creates a button component. */
	private JButton createBasicButton(Icon icon, AbstractAction action) {
		JButton btn = new JButton(action);
		btn.setIcon(icon);
		// The action may supply a name as button text; clearing it leaves an icon-only button.
		btn.setText(null);
		btn.setMargin(new Insets(0,0,0,0));
		btn.setAlignmentX(Component.CENTER_ALIGNMENT);
		btn.setAlignmentY(Component.CENTER_ALIGNMENT);
		btn.setEnabled(true);
		btn.setBorder(BorderFactory.createEmptyBorder());		
		return btn;
	}
	
	// Reads the given image file in the gif resource directory for this class.
	private BufferedImage createImage(String imageName) {
		URL url = getClass().getResource("/com/qualara/vis/implementation/swingControllers/resource/"+imageName); //$NON-NLS-1$
		BufferedImage cardImage = null;
		try {
			cardImage = ImageIO.read(url);
		} catch (Exception e) {
			// Any failure, including a null URL for a missing file, yields a 1x1 transparent image
			// so the ImageIcon can still be built.
			cardImage = new BufferedImage(1, 1, BufferedImage.TYPE_4BYTE_ABGR);
		}
		return cardImage;
	}
}
