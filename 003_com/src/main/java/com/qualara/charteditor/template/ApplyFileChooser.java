/*
 * Extends the Swing file chooser for picking a chart template to apply. createDialog adds a bottom
 * panel with a read-only description area, View and Help buttons, and a repository retrieve button
 * that is shown only when DrawUtil.isPesLicensed() is true. actionPerformed handles the button
 * clicks. View shows the shared TemplateApplyViewDialog, Help opens web help, and Retrieve fetches
 * a template from the repository and approves it as the selection, setting the flag that
 * isApplyFromRepository returns. The dialog, key adapter and wait cursor handler are all created
 * in createDialog, so that call must come before a Retrieve click.
 */
package com.qualara.charteditor.template;

import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.dialogs.CEDlgKeyAdapter;
import com.qualara.charteditor.dialogs.CEDlgKeyPressListener;
import com.qualara.charteditor.util.DrawUtil;
import com.qualara.charteditor.util.WebHelpNative;
import com.qualara.pes.PESBrowser;
import com.qualara.pes.ResultObjectInfo;
import com.qualara.pes.util.SPSSRepositoryFileType;
import com.qualara.pes.util.WaitCursorHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public class ApplyFileChooser extends JFileChooser implements ActionListener
{
    private JTextArea mDescriptionArea = new JTextArea();
    private JButton mView = new JButton( UILocale.getLabel( "TMPView") );
    private JButton mHelp = new JButton( UILocale.getLabel( "TMPHelp") );
    private JButton mRetrieveRepository = new JButton( UILocale.getLabel( "TMPRetrieveRepository" ) );
    /**
     * Only stored and returned through setDTDPath and getDTDPath; nothing else in this class reads
     * it.
     */
    private String mDTDPath;
    /**
     * Holds the dialog built by createDialog; closeDialog disposes it and clears it.
     */
    private JDialog mDialog;
    /**
     * Created once per chooser and reused for every View click, so its title and tree carry over
     * between clicks.
     */
    private TemplateApplyViewDialog mViewDialog;
    private CEDlgKeyAdapter mKeyAdapter = null;
    /**
     * Set to true only after a successful repository retrieve; nothing in this class sets it back
     * to false.
     */
    private boolean mApplyFromRepository = false;
		/**
		 * Stays null until createDialog runs.
		 */
		protected WaitCursorHandler mWaitHandler = null;
   
    public ApplyFileChooser( JFrame inFrame ) {
        super();
        mHelp.addActionListener( this );
        mView.addActionListener( this );
        mRetrieveRepository.setMnemonic( UILocale.getAccessMnemonic( "TMPRetrieveRepository" ) );
        mRetrieveRepository.addActionListener( this );
        
        // The view dialog is owned by the frame passed in, not by the chooser's own dialog.
        mViewDialog = new TemplateApplyViewDialog( inFrame );
    }
    
    protected JDialog createDialog(Component parent) throws HeadlessException
    {
        JDialog dialog = super.createDialog( parent );
        JPanel descriptionPanel = new JPanel( new GridBagLayout() );
        GridBagConstraints gbc = new GridBagConstraints();

        JSeparator separatorPanel = new JSeparator( SwingConstants.HORIZONTAL );
        JSeparator storeRepositorySeparator = new JSeparator( SwingConstants.HORIZONTAL );
				
        JLabel descriptionLabel = new JLabel( UILocale.getLabel( "TemplateDescription" ));

        // The license check runs each time a dialog is created, so the retrieve button and its
        // separator follow the current license state.
        mRetrieveRepository.setVisible( DrawUtil.isPesLicensed() );
        storeRepositorySeparator.setVisible( DrawUtil.isPesLicensed() );
        
        mDescriptionArea.setLineWrap( true );
        mDescriptionArea.setWrapStyleWord( true );
        mDescriptionArea.setEditable( false );
        
        JScrollPane scrollPane = new JScrollPane( mDescriptionArea );
        scrollPane.setPreferredSize( new Dimension( 60, 60 ) );
        scrollPane.setMinimumSize( new Dimension( 60, 60 ) );
        gbc.fill = GridBagConstraints.HORIZONTAL;
        
        // The layout has the separator across three columns on row 0. Rows 1 and 2 hold the label,
        // the scroll pane spanning both rows, and View and Help stacked in column 2. A second
        // separator fills row 3, and the retrieve button sits centred on row 4.
        addUsingGBL( descriptionPanel, descriptionLabel, gbc, 0, 1, 1, 2, GridBagConstraints.NORTHWEST, new Insets( 0, 11, 0, 0 ) );

        addUsingGBL( descriptionPanel, mView, gbc, 2, 1, 1, 1, GridBagConstraints.NORTHWEST, new Insets( 3, 0, 5, 10 ) );
        addUsingGBL( descriptionPanel, mHelp, gbc, 2, 2, 1, 1, GridBagConstraints.NORTHWEST, new Insets( 3, 0, 5, 10 ) );
        
        addUsingGBL( descriptionPanel, separatorPanel, gbc, 0, 0, 3, 1, GridBagConstraints.NORTHWEST, new Insets( 0, 11, 10, 11 ) );
        
        // gbc is shared and addUsingGBL does not reset fill or weightx. Setting weightx to 1 only
        // around the scroll pane makes that column alone take extra width, so the order of these
        // settings matters.
        gbc.weightx = 1.0;
        addUsingGBL( descriptionPanel, scrollPane, gbc, 1, 1, 1, 2, GridBagConstraints.NORTHWEST, new Insets( 0, 10, 10, 10 ) );
        
        gbc.weightx = 0;
        addUsingGBL( descriptionPanel, storeRepositorySeparator, gbc, 0, 3, 3, 1, GridBagConstraints.NORTHWEST, null );
        // Switching fill to NONE keeps the retrieve button at its natural size instead of
        // stretching it across the column.
        gbc.fill = GridBagConstraints.NONE;
        addUsingGBL( descriptionPanel, mRetrieveRepository, gbc, 1, 4, 1, 1, GridBagConstraints.CENTER, new Insets( 6, 10, 10, 10 ) );

        dialog.getContentPane().add( descriptionPanel, BorderLayout.SOUTH );
        // Adds 60 pixels of height so the new bottom panel does not shrink the standard chooser
        // area.
        dialog.setSize( dialog.getSize().width, dialog.getSize().height + 60 );
        mDialog = dialog;
        mKeyAdapter = new CEDlgKeyAdapter(mDialog);
        mKeyAdapter.addDlgKeyPressListener(new CEDlgKeyPressListener());

        mWaitHandler = WaitCursorHandler.createWaitCursorHandler(mDialog);
        return dialog;
    }
    
    public void setDescription( String inString ) {
        mDescriptionArea.setText( inString );
    }

    public void updateViewTree( String inDesc ) {
        mViewDialog.setSelection( inDesc );
    }
    
    public void setDTDPath( String inPath ) {
        mDTDPath = inPath;
    }
    
    public String getDTDPath() {
        return mDTDPath;
    }
    
    /**
     * Writes the position, span, anchor and insets into the caller's gbc and leaves fill and
     * weights as they are. Null insets become zero insets.
     */
    protected void addUsingGBL( JPanel inPanel, JComponent inComp, GridBagConstraints gbc,
                int x, int y, int w, int h, int anchor, Insets insets ) {
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.gridwidth = w;
        gbc.gridheight = h;
        gbc.anchor = anchor;
        if( insets == null ) {
            gbc.insets = new Insets( 0, 0, 0, 0 );
        }
        else {
            gbc.insets = insets;
        }
        inPanel.add( inComp, gbc );
    }

    /**
     * Buttons are told apart by reference identity; a click from any other source does nothing.
     */
    public void actionPerformed( ActionEvent inEvent ) {
        Object source = inEvent.getSource();
        
        if( source == mHelp ) {
            WebHelpNative.launchWebHelp( 301L, 133 );
        }
        else if( source == mView ) {
            // With no file selected, the view dialog is still shown, but its title and tree are
            // not updated.
            File tempFile = this.getSelectedFile();
            if( tempFile != null ) {
                mViewDialog.setTitle( UILocale.getLabel( "TMPViewChartTemplate" ) + " - " + tempFile.getName() );
                mViewDialog.updateViewTree();
            }
            mViewDialog.setVisible( true );
        }
        else if( source == mRetrieveRepository )
        {
	    // The repository call blocks, so the wait cursor stays on the chooser dialog until it
	    // returns.
	    mWaitHandler.startWaitCursor();
            applyTemplatesFromRepository();
          mWaitHandler.endWaitCursor();
        }
    }
    
    /**
     * Safe to call more than once, because later calls find mDialog null and do nothing.
     */
    public void closeDialog() {
        if( mDialog != null ) {
            mDialog.dispose();
            mDialog = null;
        }
    }

    public boolean isApplyFromRepository()
    {
      return mApplyFromRepository;
    } 

    private void applyTemplatesFromRepository()
    {
        Locale appLocale = UILocale.getLocale();
        // The repository browser is started with the language and country of the UI locale.
        PESBrowser.initBasicAppWithSystemLAF( appLocale.getLanguage(), appLocale.getCountry() );
        // Asks for an SGT-type repository object, to be written as a file under the directory in
        // java.io.tmpdir.
        ResultObjectInfo roi = PESBrowser.doRetrieveSPSSObjectAsFilePath( System.getProperty("java.io.tmpdir"), SPSSRepositoryFileType.SGT_TYPE, false );
        // The template is applied only when getWhichOK() returns RETRIEVE_DLG; on any other result
        // the chooser stays open with the selection and flag unchanged.
        if( roi.getWhichOK() == ResultObjectInfo.RETRIEVE_DLG )
        { 
          File apprFile = (File) roi.getRetrievedObject();
          setSelectedFile( apprFile );
          this.approveSelection();
          // The file is set as the selection again after approveSelection, so getSelectedFile
          // still returns the retrieved file afterwards.
          setSelectedFile( apprFile );
          mApplyFromRepository = true;
        }
      }
} // End of class ApplyFileChooser
