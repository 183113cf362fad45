/*
 * Modal dialog that MergeVizFileAction shows to collect four choices: the side on which the loaded
 * visualization goes, its size, and one optional link method each for the original (A) and merged
 * (B) visualization. Radio buttons and OK/Cancel listeners write straight into fields. The caller
 * reads those fields through the getters once setVisible(true) returns. Defaults are set in the
 * constructor before the panes are built, because the location radios read locationPart while they
 * are being made.
 */
package com.qualara.vis.graphboard.experimental;

import com.qualara.vis.graphboard.util.LengthField;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.layout.LocationPartType;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/** 
 * Dialog asking user details about how they'd like to merge a viz file with the
 * current viz.
 */
@SuppressWarnings("serial")
class MergeVizFileDialog extends JDialog
{
    /**
     * The size defaults to 50 percent, set in the constructor, and getLength reads the field's
     * current value when called.
     */
    private final LengthField length = new LengthField();

    /**
     * Defaults to true, so closing the window by its frame reads as Cancel, not OK.
     */
    private boolean cancelled = true;

    /**
     * Written by the location radio listeners, this defaults to RIGHT.
     */
    private LocationPartType locationPart;

    /**
     * Each starts as the first entry of its collection and is overwritten when an enabled radio on
     * that side is clicked. It stays null when the collection is null or empty.
     */
    private LinkMethod linkMethodA, linkMethodB;

    /**
     * Create a dialog.
     * @param parent Parent window, not null.
     * @param possibleLinks possible link methods.  This is an array
     * containing two collections, one for the each original visualization.
     * May be null, in which case there will be no linking fields.
     */
    MergeVizFileDialog(Frame parent, Collection<LinkMethod>[] possibleLinks)
    {
        super(parent, "Insert Viz file", true); // modal
        // The default comes from the collection's order, so with possibles [Faceting, Visibility]
        // side A defaults to Faceting even though no radio is shown selected.
        linkMethodA = possibleLinks == null || possibleLinks[0].isEmpty() ? null
                : possibleLinks[0].iterator().next();
        linkMethodB = possibleLinks == null || possibleLinks[1].isEmpty() ? null
                : possibleLinks[1].iterator().next();
        // This must be set before build, because makeLocationRadio preselects the button equal to
        // locationPart.
        locationPart = LocationPartType.RIGHT;
        length.setLength(new Length(50f, UnitType.PERCENT));
        build(possibleLinks);
        pack();
        // The caller may move the dialog again after construction.
        setLocationRelativeTo(parent);
    }

    private void build(Collection<LinkMethod>[] possibleLinks)
    {
        // This is a vertical box.
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
        
        // Panes stack top to bottom: location, size, the optional two-column link panel with A on
        // the left, then the buttons.
        add(makeLocationSubPane());
        add(makeLengthSubPane());
        if (possibleLinks != null) {
            JPanel linkPanel = new JPanel(new GridLayout(1, 2));
            linkPanel.add(makeLinkPanel(possibleLinks[0], true));
            linkPanel.add(makeLinkPanel(possibleLinks[1], false));
            add(linkPanel);
        }
        add(makeButtonsSubPane());

    }

    /**
     * Makes the link dialog pane that asks how to link to a particular
     * dataset.
     * @param possibles possible link methods.
     * @param aVersusB true for the original visualization (A), false for the merged one (B).
     * @return the pane.
     */
    private JPanel makeLinkPanel(Collection<LinkMethod> possibles, boolean aVersusB)
    {
        final JPanel answer = new JPanel(new GridLayout(0, 1));
        // An empty list means the specification already has brushing (see
        // MergeVizFileAction.getPossibleLinkings), so a note replaces the radios.
        if (possibles.isEmpty())
            answer.add(new JLabel("<html>This visualization has<br>an existing linking<br>mechanism which will<br>be retained in the<br>merged version.</html>"));
        else {
            ButtonGroup buttonGroup = new ButtonGroup();

            // All four methods are always listed in one group, and those not offered are shown
            // disabled.
            answer.add(makeLinkRadio(LinkMethod.Color, possibles, aVersusB, buttonGroup));
            answer.add(makeLinkRadio(LinkMethod.Transparency, possibles, aVersusB, buttonGroup));
            answer.add(makeLinkRadio(LinkMethod.Visibility, possibles, aVersusB, buttonGroup));
            answer.add(makeLinkRadio(LinkMethod.Faceting, possibles, aVersusB, buttonGroup));
        }
        answer.setBorder(BorderFactory.createTitledBorder(aVersusB ? "Original" : "Merged"));
        return answer;
    }

    private JRadioButton makeLinkRadio(final LinkMethod linkMethod,
            Collection<LinkMethod> possibles, final boolean versusA, ButtonGroup buttonGroup)
    {
        JRadioButton radio = new JRadioButton(linkMethod.toString());
        // Only offered methods get a listener, so a disabled radio can never change the chosen
        // method.
        if (possibles.contains(linkMethod)) 
            radio.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    // versusA picks which field the click writes, so the same builder serves both
                    // columns.
                    if (versusA) linkMethodA = linkMethod;
                    else linkMethodB = linkMethod;
                }
            });
        else
            radio.setEnabled(false);
        buttonGroup.add(radio);
        return radio;
    }
    
    /**
     * Create the buttons pane.
     * @return the pane.
     */
    private JPanel makeButtonsSubPane()
    {
        JPanel answer = new JPanel(new FlowLayout(FlowLayout.TRAILING, 5, 5));
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                // OK is the only path that clears cancelled, and both buttons hide the dialog so
                // the blocked setVisible(true) in the caller returns.
                cancelled = false;
                setVisible(false);
            }
        });
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                cancelled = true;
                setVisible(false);
            }
        });
        answer.add(ok);
        answer.add(cancel);
        return answer;
    }

    private JPanel makeLocationSubPane()
    {
        // All four radios share one group, so exactly one side stays selected, starting with the
        // default RIGHT.
        final JPanel answer = new JPanel(new GridLayout(1, 4));
        ButtonGroup positionGroup = new ButtonGroup();
        answer.add(makeLocationRadio(LocationPartType.LEFT, positionGroup));
        answer.add(makeLocationRadio(LocationPartType.RIGHT, positionGroup));
        answer.add(makeLocationRadio(LocationPartType.TOP, positionGroup));
        answer.add(makeLocationRadio(LocationPartType.BOTTOM, positionGroup));
        answer.setBorder(BorderFactory.createTitledBorder("Location of merged viz"));
        return answer;
    }
    
    private JPanel makeLengthSubPane()
    {
        final JPanel answer = new JPanel(new FlowLayout(FlowLayout.CENTER));
        answer.add(length);
        answer.setBorder(BorderFactory.createTitledBorder("Size of merged viz"));
        return answer;
    }

    private JRadioButton makeLocationRadio(final LocationPartType loc,
            ButtonGroup positionGroup)
    {
        final JRadioButton button = new JRadioButton(loc.toString(), loc == this.locationPart);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                locationPart = loc;
            }});
        positionGroup.add(button);
        return button;
    }

    public boolean isCancelled()
    {
        return cancelled;
    }

    public LocationPartType getLocationPart()
    {
        return locationPart;
    }

    public Length getLength()
    {
        return length.getLength();
    }

    public LinkMethod getLinkMethodA()
    {
        return linkMethodA;
    }

    public LinkMethod getLinkMethodB()
    {
        return linkMethodB;
    }


    
}
