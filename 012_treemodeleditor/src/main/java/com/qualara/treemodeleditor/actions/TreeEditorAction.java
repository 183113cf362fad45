package com.qualara.treemodeleditor.actions;

import com.qualara.treemodeleditor.TreeEditor;
import com.qualara.treemodeleditor.res.TreeResUtil;

import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * Base of the editor's actions. The action id is the resource key of the action's text; the keys
 * made of the id and the suffixes _TOOLTIP, _KEY, _SHORTCUT and _IMAGE give its tooltip,
 * mnemonic, accelerator and icon.
 */
public abstract class TreeEditorAction extends AbstractAction {

    protected TreeEditor mEditor = null;
    protected String mActionId = null;

    public TreeEditorAction(TreeEditor editor, String actionId) {
        mEditor = editor;
        mActionId = actionId;
    }

    /**
     * Sets the text, tooltip, mnemonic and accelerator of the action from the resources, and its
     * icon when asked.
     *
     * @param withIcon true to give the action the small icon of its _IMAGE resource
     */
    protected void configureAction(boolean withIcon) {
        // The default bundle in the current locale; each value is looked up in it by id plus
        // suffix.
        ResourceBundle bundle = TreeResUtil.getBundle(TreeResUtil.sDefaultBundleName, TreeResUtil.getLocale());
        Object name = TreeResUtil.getObject(mActionId, bundle);
        // Without text for the id, NAME stays unset.
        if (name != null) {
            putValue(Action.NAME, name);
        }
        Object tooltip = TreeResUtil.getObject(mActionId + "_TOOLTIP", bundle);
        // An empty tooltip is not set, so no empty tooltip pops up.
        if (tooltip instanceof String && ((String) tooltip).length() > 0) {
            putValue(Action.SHORT_DESCRIPTION, tooltip);
        }
        Object key = TreeResUtil.getObject(mActionId + "_KEY", bundle);
        // Each value is set only when it has the type Swing expects for that key: Integer,
        // KeyStroke, String.
        if (key instanceof Integer) {
            putValue(Action.MNEMONIC_KEY, key);
        }
        Object shortcut = TreeResUtil.getObject(mActionId + "_SHORTCUT", bundle);
        if (shortcut instanceof KeyStroke) {
            putValue(Action.ACCELERATOR_KEY, shortcut);
        }
        Object image = withIcon ? TreeResUtil.getObject(mActionId + "_IMAGE", bundle) : null;
        if (image instanceof String) {
            // The image is a path on the system class path; a missing resource leaves the action
            // without an icon.
            URL url = ClassLoader.getSystemResource((String) image);
            if (url != null) {
                putValue(Action.SMALL_ICON, new ImageIcon(url));
            }
        }
    }

    public String getActionId() {
        return mActionId;
    }
}
