package com.qualara.vis.graphboard.menu;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.GraphboardInternationalization;
import com.qualara.vis.graphboard.actions.GraphboardSwingActions;
import com.qualara.vis.graphboard.template.WorkbenchTemplateBuilder;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Provides an abstraction on top of JMenu to standardize the internationalization. The menu title is looked up as a
 * localized message, and menu item mnemonics and keyboard shortcuts can be applied to the items of the menu.
 */
public abstract class WorkbenchMenu extends JMenu
{
    /** Reference to the main application */
    protected final Graphboard graphboard;

    /** Reference to the template builder */
    protected final WorkbenchTemplateBuilder templateBuilder;

    /**
     * Constructs a new WorkbenchMenu configured for the Graphboard.
     *
     * @param key Key of the localized menu label.
     * @param mnemonic Key code used as the mnemonic of the menu.
     * @param graphboard The application
     * @param templateBuilder The template builder
     */
    protected WorkbenchMenu( String key, int mnemonic, Graphboard graphboard, WorkbenchTemplateBuilder templateBuilder ) {
        // The title is resolved through localization from the key, so subclasses pass a message
        // key rather than display text.
        super(GraphboardInternationalization.getLocalizedMessage(key));
        // The fields are assigned before build() is called, because build() needs them. Subclass
        // field initializers run only after this constructor returns, so a subclass field set in
        // build() must not also have an initializer, or that initializer would overwrite it.
        this.graphboard = graphboard;
        this.templateBuilder = templateBuilder;
        this.setMnemonic( mnemonic );
        build();
    }

    /**
     * Adds sub-menu items to build out this menu.  Called by the super class constructor during initialization.
     */
    protected abstract void build();

    /**
     * Finds the menu item whose action matches the given action and applies the given mnemonic and key binding to the
     * menu item respectively. A mnemonic or key code of 0 is not applied to the menu item.
     *
     * @param action The action to find.
     * @param mnemonic Key code used as the mnemonic, or 0 for none.
     * @param keyCode Key code of the accelerator, or 0 for none.
     * @param modifiers Key modifier(s) added to the menu shortcut modifier of the accelerator.
     */
    protected final void setMenuItemExtras( Action action, int mnemonic, int keyCode, int modifiers)
    {
        // Every item wrapping the given action is updated, not just the first one. Separators show
        // up as null items and are skipped.
        for ( int i = 0; i < getItemCount(); i++ ) {
            JMenuItem item = getItem( i );
            if ( item == null || item.getAction() != action ) { continue; }

            if (mnemonic != 0) {
                item.setMnemonic( mnemonic );
            }

            if (keyCode != 0) {
                // The modifiers are added to the menu shortcut mask rather than OR-ed with it, so
                // they must not already include that mask.
                item.setAccelerator( KeyStroke.getKeyStroke(keyCode, GraphboardSwingActions.MENU_SHORTCUT + modifiers) );
            }
        }
    }

}
