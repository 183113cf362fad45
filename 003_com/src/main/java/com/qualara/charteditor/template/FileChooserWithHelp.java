/*
 * Extends the Swing file chooser so its dialog gets a Help button, which opens web help for the id
 * given at construction. When DrawUtil.isPesLicensed() is true, it also gets a separator and a
 * Store to repository button. A Store click is passed to the object given to setRepositoryHandler:
 * a TemplateManager saves its template, an ExportChartXmlAgent saves its XML, and any other
 * object, or null, does nothing. Both buttons use the wait cursor handler, which createDialog
 * creates, so createDialog must run before any click.
 */
package com.qualara.charteditor.template;

import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.dialogs.CEDlgKeyAdapter;
import com.qualara.charteditor.dialogs.CEDlgKeyPressListener;
import com.qualara.charteditor.factory.agents.ExportChartXmlAgent;
import com.qualara.charteditor.util.DrawUtil;
import com.qualara.charteditor.util.WebHelpNative;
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

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class FileChooserWithHelp extends JFileChooser implements ActionListener
{
	private JButton mHelp = new JButton( UILocale.getLabel( "TMPHelp" ) );
	private int mHelpId;
	private JDialog mDialog;
	private CEDlgKeyAdapter mKeyAdapter = null;
    private JButton mStoreRepository = new JButton( UILocale.getLabel( "TMPStoreRepository" ) );
    /**
     * Typed as Object and dispatched with instanceof, so one chooser can serve either saving path.
     */
    private Object  mRepositoryHandler = null;
    private WaitCursorHandler mWaitHandler;
	
    public FileChooserWithHelp( int inHelpId )
	{
		// A null start file leaves the chooser's starting directory to JFileChooser.
		this( null, inHelpId );
	}
	
	public FileChooserWithHelp( File inFile, int inHelpId )
	{
		super( inFile );
		mHelpId = inHelpId;
		
		// Fixes the Help button width at 75 while keeping its own preferred height.
		mHelp.setPreferredSize( new Dimension( 75, mHelp.getPreferredSize().height ) );
		mHelp.addActionListener( this );

        mStoreRepository.setMnemonic( UILocale.getAccessMnemonic( "TMPStoreRepository" ) );
        mStoreRepository.addActionListener(this);
	}
    public void setRepositoryHandler(Object handler)
    {
      mRepositoryHandler = handler;
    } 

	protected JDialog createDialog( Component inParent ) throws HeadlessException
	{
		// Kept in a field so closeDialog can dispose it later.
		mDialog = super.createDialog( inParent );

			JSeparator separatorPanel = new JSeparator( SwingConstants.HORIZONTAL );
			separatorPanel.setVisible( DrawUtil.isPesLicensed() );
        mStoreRepository.setVisible(DrawUtil.isPesLicensed());
			
		JPanel helpPanel = new JPanel( new GridBagLayout() );
		GridBagConstraints gbc = new GridBagConstraints();
		
		// With weightx 1 and an EAST anchor, the Help button sits at the right edge of the panel.
		gbc.weightx = 1.0;
		addUsingGBL( helpPanel, mHelp, gbc, 0, 0, 1, 1, GridBagConstraints.EAST, new Insets( 0, 0, 10, 10 ) );

        gbc.fill = GridBagConstraints.HORIZONTAL;
        addUsingGBL( helpPanel, separatorPanel, gbc, 0, 1, 1, 1, GridBagConstraints.CENTER, new Insets(5, 3, 10, 5 ));

        // Resetting weight and fill keeps the store button at its natural size, centred below the
        // separator.
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        addUsingGBL( helpPanel, mStoreRepository, gbc, 0, 2, 1, 1, GridBagConstraints.CENTER, new Insets(0, 10, 6, 5));

		mDialog.getContentPane().add( helpPanel, BorderLayout.SOUTH );
		// Adds 30 pixels of height for the bottom panel.
		mDialog.setSize( mDialog.getSize().width, mDialog.getSize().height + 30 );

		mKeyAdapter = new CEDlgKeyAdapter( mDialog );
		mKeyAdapter.addDlgKeyPressListener(new CEDlgKeyPressListener());

        mWaitHandler = WaitCursorHandler.createWaitCursorHandler( mDialog );
		
		return mDialog;
	}
	
	/**
	 * Sets the grid position, span, anchor and insets on the shared gbc, with null insets becoming
	 * zero. fill and weightx keep whatever the caller set.
	 */
	protected void addUsingGBL( JPanel inPanel, JComponent inComp, GridBagConstraints gbc,
				int x, int y, int w, int h, int anchor, Insets insets )
	{
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = w;
		gbc.gridheight = h;
		gbc.anchor = anchor;
		if( insets == null ){
			gbc.insets = new Insets( 0, 0, 0, 0 );
		} else {
			gbc.insets = insets;
		}
		inPanel.add( inComp, gbc );
	}
	
	public void actionPerformed( ActionEvent inEvent )
	{
		Object source = inEvent.getSource();
		
		if( source == mHelp ){
		  mWaitHandler.startWaitCursor();

			WebHelpNative.launchWebHelp( mHelpId, 133 );

        	mWaitHandler.endWaitCursor();
		}

        // This is a separate if rather than else-if, but an event source can match at most one of
        // the two buttons.
        if (source == mStoreRepository)
        {
	      mWaitHandler.startWaitCursor();

          // With no handler set, the click only turns the wait cursor on and off.
          if(mRepositoryHandler != null)
          {
            if(mRepositoryHandler instanceof TemplateManager)
             ((TemplateManager)mRepositoryHandler).saveTemplateToRepository();
            else if(mRepositoryHandler instanceof ExportChartXmlAgent)
                ((ExportChartXmlAgent)mRepositoryHandler).saveXmlToRepository();
          }


	      mWaitHandler.endWaitCursor();
        }
	}
	
	/**
	 * Disposes the dialog once; later calls find it null and do nothing.
	 */
	public void closeDialog()
	{
		if( mDialog != null ){
			mDialog.dispose();
			mDialog = null;
		}
	}
	
}
