package com.qualara.charteditor.dialogs;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.util.ResUtil;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class CEAboutDialog extends CEBaseDialog {

	private EditorInfo	mInfo = null;

	// Controls on the dialog.
	private JLabel	mApacheWarning = null;
	private JLabel	mSPSSWarning = null;
	private JButton	mOkButton = null;

	public CEAboutDialog(EditorInfo info) 
				throws HeadlessException {
		super( info.getFrame(), UILocale.getLabel( "AboutDlgTitle" ) );

		mInfo = info;
		
		// Build the dialog.
		buildDialog();
	}


	/**
	 * Builds the dialog's controls and layout, and centers it on the screen.
	 */
	private void buildDialog() {

		Container containerPane = getContentPane();
		containerPane.setLayout( new GridBagLayout() );
		GridBagConstraints gbldialog = new GridBagConstraints();

		// Standard gap in pixels used for most of the insets below.
		int nS = 10;
		AboutClassLoader acl = new AboutClassLoader();

		String sImplVersion;

		// The logo spans rows 0 to 2 in column 0, with the three text labels to its right.
		ImageIcon spssLogo = new ImageIcon(ResUtil.getImageResource("SPSSlogo.gif"));
		JLabel spssLabel = new JLabel( spssLogo );
		spssLabel.setBorder( BorderFactory.createLoweredBevelBorder() );

		sImplVersion = acl.getImplementationVersion(UILocale.getLabel("CEEditorPkg"));
		JLabel versionLabel = new JLabel( UILocale.getLabel( "AboutCEVersion" ) + " " + sImplVersion);
		JLabel copyrightLabel = new JLabel( UILocale.getLabel( "AboutCopyright" ) );
		// The same variable now holds the version for the second package.
		sImplVersion = acl.getImplementationVersion(UILocale.getLabel("VEVisPkg"))
		;
		JLabel visapLabel = new JLabel( acl.getImplementationTitle(
				UILocale.getLabel("VEVisPkg")) + " " + sImplVersion );

		JSeparator separator = new JSeparator( SwingConstants.HORIZONTAL );

		mApacheWarning = new JLabel( UILocale.getLabel( "AboutApacheWarning" ) );
		mApacheWarning.setVerticalAlignment( SwingConstants.TOP );
		// Preferred and minimum sizes are both fixed so the wrapped text keeps its height in the
		// non-resizable dialog.
		mApacheWarning.setPreferredSize( new Dimension( 480, 73 ) );
		mApacheWarning.setMinimumSize( new Dimension( 480, 73 ) );

		mSPSSWarning = new JLabel( UILocale.getLabel( "AboutSPSSWarning" ) );
		mSPSSWarning.setVerticalAlignment( SwingConstants.TOP );
	    mSPSSWarning.setPreferredSize(new Dimension( 390, 100 ) );
	    mSPSSWarning.setMinimumSize(new Dimension( 390, 100 ) );

		mOkButton = new JButton( UILocale.getLabel( "OkButton" ) );
		mOkButton.setPreferredSize(
				new Dimension( 80, mOkButton.getPreferredSize().height ) );
		mOkButton.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible( false );
			}
		});

		// Start building the layout.
		addUsingGBL( containerPane, spssLabel, gbldialog, 0, 0, 1, 3,
				GridBagConstraints.NORTHWEST, new Insets( nS, nS, 5, 0 ) );
		addUsingGBL( containerPane, versionLabel, gbldialog, 1, 0, 2, 1,
				GridBagConstraints.NORTHWEST, new Insets( nS, nS, 0, nS ) );
		addUsingGBL( containerPane, copyrightLabel, gbldialog, 1, 1, 3, 1,
				GridBagConstraints.NORTHWEST, new Insets( 0, nS, 0, nS ) );
		addUsingGBL( containerPane, visapLabel, gbldialog, 1, 2, 1, 1,
				GridBagConstraints.NORTHWEST, new Insets( 0, nS, nS, nS ) );

		// The warning and OK button share row 5, below the row 3 warning and the row 4 separator.
		addUsingGBL( containerPane, mSPSSWarning, gbldialog, 0, 5, 3, 1,
				GridBagConstraints.NORTHWEST, new Insets( 5, nS, nS, 5 ) );
		addUsingGBL( containerPane, mOkButton, gbldialog, 3, 5, 1, 1,
				GridBagConstraints.SOUTHEAST, new Insets( nS, 5, nS, nS ) );

		// Fill is set only here; the constraints object is reused, so both of the later components
		// stretch across.
		gbldialog.fill = GridBagConstraints.HORIZONTAL;
		addUsingGBL( containerPane, mApacheWarning, gbldialog, 0, 3, 4, 1,
				GridBagConstraints.NORTHEAST, new Insets( 5, nS, 5, nS ) );
		addUsingGBL( containerPane, separator, gbldialog, 0, 4, 4, 1,
				GridBagConstraints.NORTHWEST, new Insets( 5, nS, 5, nS ) );

		// Making the labels focusable lets keyboard users tab through the text.
		versionLabel.setFocusable(true);
		copyrightLabel.setFocusable(true);
		visapLabel.setFocusable(true);
		mApacheWarning.setFocusable(true);
		mSPSSWarning.setFocusable(true);

		pack();

		// Not resizable:
		setResizable( false );

		// Set the position of this dialog so that it will be centered.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centering uses the preferred size, which after pack is the packed size.
		Dimension d = getPreferredSize();
		setLocation(( screenSize.width-d.width )/2,
				(screenSize.height-d.height)/2 );
	}


	/**
	 * Easy method to add components to a panel using GridBagLayout.
	 * @param panel
	 * @param component
	 * @param gbl
	 * @param x
	 * @param y
	 * @param width the width in grids for this component to take!
	 * @param height the height in grids for this component to take!
	 * @param anchor
	 * @param insets
	 */
	protected void addUsingGBL( Container panel, JComponent component,
			GridBagConstraints gbl, int x, int y, int width, int height,
			int anchor, Insets insets ) {
		gbl.gridx = x;
		gbl.gridy = y;
		gbl.gridwidth = width;
		gbl.gridheight = height;
		gbl.anchor = anchor;
		// A null insets value means no margins.
		if( null == insets )
			gbl.insets = new Insets(0,0,0,0);
		else
			gbl.insets = insets;
		panel.add( component, gbl );
	}

	public void setVisible(boolean b) {
		super.setVisible(b);

		// Put the focus on the "OK" button.
		if( b ) {
			// Focus is requested only after showing, since a hidden component cannot take it.
			mOkButton.requestFocus();
		}
	}

	/**
	 * Used only to look up package data; getPackage sees packages known to this loader and its
	 * parents.
	 */
	class AboutClassLoader extends ClassLoader {
		public String getImplementationVersion(String sPkgName) {
			// If the package or its manifest version is missing, "2.0" is shown.
			String sImplVersion = "2.0";		// Default.  Tough luck if
												// something is wrong in the JAR
												// file loading.
			Package pk = super.getPackage(sPkgName);
			if( pk != null ) {
				String sIV = pk.getImplementationVersion();
				if( sIV != null )
				sImplVersion = sIV;
			}
			return( sImplVersion );
		}

		public String getImplementationTitle(String sPkgName) {
			// If no title is found, an empty string is shown before the version.
			String sImplTitle = "";		// Default.  Tough luck if
												// something is wrong in the JAR
												// file loading.
			Package pk = super.getPackage(sPkgName);
			if( pk != null ) {
				String sIV = pk.getImplementationTitle();
				if( sIV != null )
					sImplTitle = sIV;
			}
			return( sImplTitle );
		}
	}
}
