/*
 * Shows a non-resizable information dialog whose text is looked up from a message key and optional
 * format parameters, with a check box and an OK button. The key "showInfoForTooNew" changes the
 * title, adds a warning icon and uses a different check box label. The constructor resolves the
 * text first and then builds the layout. After the dialog is hidden, isChecked reports the check
 * box state captured when OK was pressed.
 */
package com.qualara.vis.util;

import com.qualara.pes.util.locale.UILocale;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.UIManager;

public class InfoMessageDialog extends JDialog
{

    private String msg;

    /**
     * Only the OK button sets this field. It stays false if the window is closed any other way,
     * because closing just hides the dialog.
     */
    private boolean checked = false;

    private JCheckBox checkBox; // check box: do not show message later

    /**
     * Format arguments used only by the keys that go through UILocale.getMessage; the other keys
     * ignore them.
     */
    private Object[] msgParameters;

    private String key;

    public InfoMessageDialog(Component parentComponent, String _key,
            Object[] msgParas)
    {

        // The title is chosen before any field exists, so it tests the _key argument directly.
        super(JOptionPane.getFrameForComponent(parentComponent),
                (_key.equals("showInfoForTooNew")) ? UtilInternationalization.getString("warning")
                        : UILocale.getLabel("infoMessage"));

        msgParameters = msgParas;
        // This order matters: getMsg reads msgParameters, so that field must already be set, and
        // initPane branches on key, so key must be assigned before initPane is called.
        msg = getMsg(_key);

        key = _key;

        initPane();

    }

    private void initPane()
    {
        setDefaultCloseOperation(HIDE_ON_CLOSE);

        setResizable(false);

        JTextPane label2 = new JTextPane();
        label2.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8)); // top,
                                                                        // left,
                                                                        // bottom,
                                                                        // right
        label2.setText(msg);
        label2.setOpaque(false);
        label2.setEditable(false);

        // Fixes the text area at 400 by 100 pixels, so pack does not give longer messages more
        // room.
        label2.setPreferredSize(new Dimension(400, 100));

        // the panel
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        // put icon to the left
        if (key.equals("showInfoForTooNew") == true)
        {
            JLabel labelIcon = new JLabel();
            // The warning icon is loaded from the class's resource folder; see createImage for
            // what happens when loading fails.
            labelIcon.setIcon(new ImageIcon(createImage("Warning.png")));
            panel.add(labelIcon);
        }
        panel.add(label2);

        // the checkbox
        if (key.equals("showInfoForTooNew") == true)
        {
            checkBox = new JCheckBox(
                    UtilInternationalization.getString("perItem"));

        } else
        {
            checkBox = new JCheckBox(UILocale.getLabel("notShowMessage"));
        }

        checkBox.setSelected(false);
        checkBox.setMnemonic('D');

        // the OK button
        JButton okButton = new JButton(UIManager
                .getString("OptionPane.okButtonText"));
        // Copies the check box state into checked only when OK is pressed, then hides the dialog.
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                checked = checkBox.isSelected();
                setVisible(false);
            }
        });

        // Module layout
        Container contentPane = getContentPane();
        // Row 0 holds the text panel spanning two columns. Row 1 holds the check box on the left,
        // stretched horizontally, and the OK button, which ends that row.
        contentPane.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.insets = new Insets(5, 5, 5, 5);
        c.anchor = GridBagConstraints.WEST; // alignment
        c.gridwidth = 2; // fill the whole row width
        c.fill = GridBagConstraints.NONE; // no fill
        c.gridy = 0;
        contentPane.add(panel, c);

        c.insets = new Insets(5, 7, 10, 5); // offset checkbox & bottom
        c.gridwidth = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST; // alignment => top, left
        c.gridy = 1;
        contentPane.add(checkBox, c);

        c.gridwidth = GridBagConstraints.REMAINDER; // end row
        c.fill = GridBagConstraints.NONE; // no fill
        c.anchor = GridBagConstraints.NORTH; // alignment => top, center
        contentPane.add(okButton, c);

        pack();

    }

    /**
     * Meaningful only after OK has been pressed; before that, or after a plain close, it returns
     * false.
     */
    public boolean isChecked()
    {
        return checked;
    }

    /**
     * Resolves the text for one of five known keys. Two of them take format parameters and one
     * joins two strings with a space. Any other key yields a single space.
     */
    private String getMsg(String msgKey)
    {
        String message = " ";

        if (msgKey.equals("showInfoForAddingElements"))
            message = UILocale.getLabel("showInfoForAddingElements");
        else if (msgKey.equals("showInfoForExtractingTemplate"))
            message = UILocale
                    .getMessage("showInfoForExtractingTemplate", msgParameters);
        else if (msgKey.equals("showInfoForExtractingStylesheet"))
            message = UILocale.getMessage("showInfoForExtractingStylesheet",
                    msgParameters);

        else if (msgKey.equals("showInfoForGplPaneTurnsToEmpty"))
            message = UILocale.getLabel("showInfoForGplPaneTurnsToEmpty");
        else if (msgKey.equals("showInfoForTooNew"))
            message = UtilInternationalization.getString("tooNew1")
                    + " "
                    + UtilInternationalization.getString("tooNew2");

        return message;

    }

    private BufferedImage createImage(String s)
    {
        BufferedImage image;
        URL url = this.getClass().getResource(
                "/com/qualara/vis/util/resource/" + s);
        try
        {
            // A missing resource gives a null URL, and the exception that ImageIO.read throws for
            // it is caught below like any read failure.
            image = ImageIO.read(url);
        } catch (Exception e)
        {
            // On any failure, a 1x1 ABGR image is returned instead, so building the icon still
            // goes ahead.
            image = new BufferedImage(1, 1, BufferedImage.TYPE_4BYTE_ABGR);
        }
        return image;
    }

}
