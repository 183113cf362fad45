/*
 * Modal dialog that lists file versions in a FileVersionsPanel and lets the user pick one or
 * several, confirmed by the Continue button, which the base class routes to onOk. The constructor
 * docks the button panel east, builds the version panel in the center and preselects the given
 * version. A selection listener turns the OK button on or off from the selection count, and
 * callers read the choice back through the two getters.
 */
package com.qualara.pes.ui.dialog;

import com.qualara.pes.ui.component.ButtonPanel;
import com.qualara.pes.ui.component.FileVersionsPanel;
import com.qualara.pes.util.locale.UILocale;
import com.qualara.repository.client.application.RepositoryFileVersion;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FileVersionSelectionDialog extends BaseOptionDialog {
    private FileVersionsPanel versionSelectorPanel;

    public FileVersionSelectionDialog(Dialog dialog,
        List fileVersions, RepositoryFileVersion version, boolean multiSelect, ActionListener outHelpListener) {

        super(dialog, UILocale.getLabel("FileVersionSelectionDialog.title"),
              true, ButtonPanel.CONTINUE_CANCEL_OPTION, null, outHelpListener);
        // The base constructor got a null panel, so the center is still empty here; setBasePanel
        // in initialise fills it and packs.
        getContentPane().add(getButtonPanel(), BorderLayout.EAST);
        initialise(fileVersions, version, multiSelect);
        getButtonPanel().getContinueButton().requestFocus();
        setOthersAtEnd();
    }
    
    private void initialise(List fileVersions, RepositoryFileVersion version, boolean multiSelect) {
        versionSelectorPanel = new FileVersionsPanel(multiSelect, false, null);
        setBasePanel(versionSelectorPanel);
        
        // Passing false starts with OK disabled until a finished selection makes the count
        // positive.
        OKEnabledSelectionListener listener = new OKEnabledSelectionListener(false) {
            protected boolean shouldEnable() {
                return versionSelectorPanel.getSelectedFileVersionCount() > 0;
            }
        };
        // The listener is registered before the list is filled and the version selected, so any
        // selection events those calls raise reach it.
        versionSelectorPanel.addVersionSelectListener(listener);
        versionSelectorPanel.setFileVersionList(fileVersions);
        versionSelectorPanel.selectFileVersion(version);
    }
    
    public RepositoryFileVersion getSelectedFileVersion() {
        return versionSelectorPanel.getSelectedFileVersion();
    }
    
    public List getSelectedFileVersions() {
        return versionSelectorPanel.getSelectedFileVersions();
    }
    
    /**
     * Determines validity using the version selector panel's selection count.
     */
    public boolean isDialogValid() {
        // A count of 0 gives false; one or more selected versions give true.
        return versionSelectorPanel.getSelectedFileVersionCount() > 0;
    }
    
    /**
     * A listener class for changes to selection. Tracks the selection, notes
     * when "OK" should be enabled or disabled, and sets the component.
     */
    protected abstract class OKEnabledSelectionListener implements
            ListSelectionListener {

        public OKEnabledSelectionListener(boolean defaultState) {
            getButtonPanel().getOkButton().setEnabled(defaultState);
        }

        /**
         * Refreshes state of button.
         */
        private void refresh() {
            getButtonPanel().getOkButton().setEnabled(shouldEnable());
        }
        
        /**
         * Indicates when "OK" should be enabled.
         * 
         * @return true if "OK" should be enabled.
         */
        protected abstract boolean shouldEnable();
        
        /*
         * (non-Javadoc)
         * 
         * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
         */
        public void valueChanged(ListSelectionEvent e) {
            // Skips intermediate events while a selection is still being dragged, so the button
            // updates once per finished change.
            if (!e.getValueIsAdjusting()) {
                refresh();
            }
        }

    }

    public int getHelpID() {
        // onHelp launches web help with this ID, and getDialogHelpID returns it as text.
        return WEBHELP_PES_VERSIONSELECTION;
    }

}
