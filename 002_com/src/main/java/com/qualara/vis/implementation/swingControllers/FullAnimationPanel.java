package com.qualara.vis.implementation.swingControllers;

import com.qualara.vis.specification.DataValue;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.text.DateFormat;
import java.util.Locale;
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
 * This class provides a UI for controlling animations.
 * 
 * @see ManipulationAnimationPanel
 *
 */
public class FullAnimationPanel extends ManipulationAnimationPanel {
    
    private static final String LOGGER_NAME_SPACE = "spss.vis.implementation";
    private static final String FORWARD_TOOL_TIP = "forwardToolTip"; 
    private static final String BACKWARD_TOOL_TIP = "backwardToolTip";
    private static final String PAUSE_TOOL_TIP = "pauseToolTip";
    private static final String PLAY_TOOL_TIP = "playToolTip";
    private static final String MESSAGE_BUNDLE_NAME = "com.qualara.vis.implementation.resource.AnimationControllerMessages"; 
    
    //Toggle buttons - Play / Pause 
    private JButton playBtn;
    private ImageIcon play, pause, stepForward, stepBackward;

    private JButton backBtn;
    private JButton forwardBtn;
    
    private String forwardToolTip;
    private String backToolTip;
    private String pauseToolTip;
    private String playToolTip;
    
    /**
     * Creates a new FullAnimationPanel
     * 
     * @param play_or_pause The action used for pausing/playing the animation.
     * @param step_forward The action used for stepping forward through the animation.
     * @param step_backward The action used for stepping backward through the animation.
     * @param start The minimum for the slider range
     * @param end The maximum for the slider range
     * @param dateFormat The dateFormat to be used for the date text field
     * @param categories The set of values for which there are date mappings
     * @param locale The locale for the controller
     */
    public FullAnimationPanel(AbstractAction play_or_pause, AbstractAction step_forward, 
            AbstractAction step_backward, DataValue start, DataValue end, DateFormat dateFormat, 
            SortedSet categories, Locale locale) {
        
        super(start, end, dateFormat, categories, locale);
        // Icons are loaded after the super call but before the button panel is built, which uses
        // them.
        play = new ImageIcon (createImage ("play.gif"));
        pause = new ImageIcon (createImage ("pause.gif"));
        stepForward = new ImageIcon (createImage ("forward.gif"));
        stepBackward = new ImageIcon (createImage ("backward.gif"));
        this.add (createButtonPanel (play_or_pause, step_forward, step_backward), BorderLayout.SOUTH);
    }
    
    public int getDefaultHeight() {
        // Adds 15 pixels for the button row in the south.
        return super.getDefaultHeight() + 15;
    }
    
    public void setEnabled (boolean enabled) {
        // The buttons are always created by the constructor, so these fields are set by the time
        // this runs.
        playBtn.setEnabled (enabled);
        backBtn.setEnabled (enabled);
        forwardBtn.setEnabled (enabled);
        super.setEnabled (enabled);
    }
    
    /*
     * Convenience methods to create panels and buttons used in this class
     */
    private JPanel createButtonPanel(final AbstractAction play_or_pause, 
            final AbstractAction step_forward, final AbstractAction step_backward) {
        
        // Must run before the buttons are made, because the create methods read the tooltip
        // fields.
        getToolTips();
        JPanel result = new JPanel(new FlowLayout(FlowLayout.CENTER));
        result.add (createStepBackwardBtn (step_backward));
        result.add (createPlayPauseToggleBtn (play_or_pause));
        result.add (createStepForwardBtn (step_forward));

        result.setOpaque (false);
        
        return result;
    }
    
    
    private JButton createStepForwardBtn(AbstractAction step_forward) {
        
        forwardBtn = createBasicButton (stepForward, step_forward);
        forwardBtn.setToolTipText (forwardToolTip);
        return forwardBtn;
    }
    
    /**
     * Use this method to set the current state of the playback.
     *
     * @param active If true, the state of the player is set to 'playing'
     */
    public void setPlaying (boolean active) {
        Icon desiredIcon = active ? pause : play;
        // This is a reference comparison against the shared icon instances created in the
        // constructor.
        if ( desiredIcon != playBtn.getIcon() ) {
            playBtn.setIcon (desiredIcon);
            playBtn.revalidate();
            playBtn.setToolTipText (active ? pauseToolTip : playToolTip);
        }
    }
    
    private JButton createPlayPauseToggleBtn (AbstractAction play_or_pause) {
        
        // setPlaying compares icons by identity, so it only swaps the icon and tooltip when the
        // state actually changes.
        playBtn = createBasicButton (pause, play_or_pause);
        playBtn.setToolTipText (playToolTip);
        return playBtn;
    }
    
    private JButton createStepBackwardBtn (AbstractAction step_backward) {
        
        backBtn = createBasicButton (stepBackward, step_backward);
        backBtn.setToolTipText (backToolTip);
        return backBtn;
    } 
    
    
    private void getToolTips() {

        ResourceBundle messageBundle = null;

        if (messageBundle == null) {
            try {
                messageBundle = ResourceBundle.getBundle(MESSAGE_BUNDLE_NAME);
                forwardToolTip = messageBundle.getString(FORWARD_TOOL_TIP);
                backToolTip = messageBundle.getString(BACKWARD_TOOL_TIP);
                pauseToolTip = messageBundle.getString(PAUSE_TOOL_TIP);
                playToolTip = messageBundle.getString(PLAY_TOOL_TIP);

            } catch (MissingResourceException eMissing) {
                // On a missing bundle or key, the tooltips not yet read stay null and those
                // buttons show no tooltip. Keys read before the failure keep their text.
                Logger.getLogger( LOGGER_NAME_SPACE ).log( Level.INFO, "Unable to find message resource bundle" );
            }
        }
    }
    
    private JButton createBasicButton (Icon icon, AbstractAction action) {
        JButton result = new JButton (action);
        result.setIcon (icon);
        // Clears the text the action supplies, so the buttons show only their icon.
        result.setText (null);
        result.setMargin (new Insets(0, 0, 0, 0));
        result.setAlignmentX(0.5f);
        result.setAlignmentY(0.5f);
        result.setEnabled (true);
        
        result.setBorder (BorderFactory.createEmptyBorder());  //Make empty border so that
                                                    // pressing button doesn't cause border to appear
        return result;
    }
    
    private BufferedImage createImage (String iconName) {
        URL resource = getClass().getResource ("resource/" + iconName);
        try {
            return ImageIO.read (resource);
        } catch (Exception e) {
            // Any read failure, including a missing resource (null URL), yields a 1x1 transparent
            // image, so construction never fails over an icon.
            return new BufferedImage (1, 1, BufferedImage.TYPE_4BYTE_ABGR);
        }
    }
}
