package com.qualara.pes.help;

import com.qualara.pes.util.locale.UILocale;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * Connects help buttons and the F1 key to a {@link Helper}.
 */
public final class HelpUtil
{
    /**
     * This is the action map key that pairs the F1 binding with its action; a second call on the
     * same root pane replaces the first action.
     */
    private static final String HELP = "HELP";

    private HelpUtil()
    {
    }

    /**
     * @return an action named "Help" that shows the topic through the helper (nothing when there is
     *         no helper).
     */
    public static AbstractAction getHelpButtonAction(final Helper helper, final String helpId)
    {
        return new AbstractAction(UILocale.getLabel("ButtonPanel.help"))
        {
            public void actionPerformed(ActionEvent e)
            {
                // With no helper, the button does nothing instead of failing.
                if (helper != null)
                {
                    helper.handleHelp(helpId);
                }
            }
        };
    }

    /**
     * Makes F1 anywhere in the window of the root pane perform the action (nothing when it is
     * null).
     */
    public static void addHelpKeyStroke(JRootPane rootPane, final ActionListener action)
    {
        if (action == null)
        {
            return;
        }
        // An action map takes only Actions, so a plain listener is wrapped in one.
        Action help = (action instanceof Action) ? (Action)action : new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                action.actionPerformed(e);
            }
        };
        // WHEN_IN_FOCUSED_WINDOW makes F1 work whichever component in the window has the focus.
        rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), HELP);
        rootPane.getActionMap().put(HELP, help);
    }

    /**
     * Makes F1 on the component show the topic through the helper.
     */
    public static void addHelpKeyListener(Component component, final Helper helper, final String helpId)
    {
        component.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                if (e.getKeyCode() == KeyEvent.VK_F1 && helper != null)
                {
                    // The event is consumed so that the component's own F1 key bindings do not
                    // handle it as well.
                    e.consume();
                    helper.handleHelp(helpId);
                }
            }
        });
    }

    /**
     * Makes F1 on the component, and on every component inside it, show the topic through the
     * helper.
     */
    public static void addHelpKeyListenerRecursively(Component component, Helper helper, String helpId)
    {
        addHelpKeyListener(component, helper, helpId);
        // Only the children present now get a listener; components added later get none.
        if (component instanceof Container)
        {
            Component[] children = ((Container)component).getComponents();
            for (int i = 0; i < children.length; i++)
            {
                // Calling this twice on the same tree adds a second listener to every component,
                // and the topic is then shown twice.
                addHelpKeyListenerRecursively(children[i], helper, helpId);
            }
        }
    }
}
