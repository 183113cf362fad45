/*
 * Shows read-only text about the current repository selection in a scrollable, word-wrapped text
 * area: either a count of selected items or a block of details for one file version. Both display
 * methods replace the whole text, so whichever was called last decides what is shown. The count
 * view disables the area when the count is not above zero, and the version view always enables it
 * again.
 */
package com.qualara.pes.ui.component;

import com.qualara.pes.util.LayoutHelper;
import com.qualara.pes.util.StringUtil;
import com.qualara.pes.util.locale.UILocale;
import com.qualara.repository.client.application.RepositoryFileVersion;
import com.qualara.repository.client.application.RepositoryServerException;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

public class ObjectInformationPanel extends JPanel {
    private final JTextArea textArea;
    private static final String NEWLINE = "\n";

    public ObjectInformationPanel() {

        super( );

        setLayout(new GridBagLayout());

        // Line wrap by words keeps long values inside the visible width; the scroll pane gets
        // weights 1,1 with BOTH fill, so it grows with the panel beyond its 350x200 preferred
        // size.
        textArea = new JTextArea( "" );
        textArea.setLineWrap( true );
        textArea.setWrapStyleWord( true );
        textArea.setRows( 6 );
        textArea.setEditable( false );

        JScrollPane sp = new JScrollPane( textArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED );
        sp.setPreferredSize( new Dimension( 350, 200 ) );

        LayoutHelper.addUsingGBL( this, sp, 0, 0, 1, 1, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER, null );
    }


    /**
    * displaySelectionCount - displays the count of items in the selection
    */
    public void displaySelectionCount( int count ) {

        // Zero clears the text; any other count, even a negative one, sets the localized count
        // message, but only counts above zero enable the area, so -1 shows the message greyed out.
        if ( count == 0 ) {
            textArea.setText( "" );
        } else {
            textArea.setText( UILocale.getMessage( "ObjectInformation.ObjectSelection_count", new Integer( count )) );
        }

        textArea.setEnabled( count > 0 );
    }



    /**
    * displayVersionInformation
    * display the file modification information
    */
    public void displayVersionInformation(RepositoryFileVersion version)
        throws RepositoryServerException {

        // Each of the eight lines ends with NEWLINE. The text area is touched only after every
        // getter has run, so a RepositoryServerException thrown while building leaves the previous
        // text in place.
        StringBuffer buffer = new StringBuffer();

        buffer.append( UILocale.getLabel( "ObjectInformation.FileVersionHeader" ) );
        buffer.append( NEWLINE );

        buffer.append( UILocale.getMessage( "ObjectInformation.ObjectName_name", version.getName() ) );
        buffer.append( NEWLINE );

        buffer.append( UILocale.getMessage( "ObjectInformation.VersionName_name", version.getVersion() ) );
        buffer.append( NEWLINE );

        buffer.append( UILocale.getMessage( "ObjectInformation.VersionLabel_name", version.getLabel() ) );
        buffer.append( NEWLINE );

        buffer.append( UILocale.getMessage( "ObjectInformation.CreatedBy_text", version.getCreatedBy() ) );
        buffer.append( NEWLINE );

        buffer.append( UILocale.getMessage( "ObjectInformation.CreationDate_date", version.getCreationDate() ) );
        buffer.append( NEWLINE );

        buffer.append( UILocale.getMessage( "ObjectInformation.Keywords_text", StringUtil.formatKeywords( version.getFileObject().getKeywords(), " ; " )) );
        buffer.append( NEWLINE );

        buffer.append( UILocale.getMessage( "ObjectInformation.Description_text", version.getFileObject().getDescription() ) );
        buffer.append( NEWLINE );

        textArea.setEnabled( true );
        textArea.setText( buffer.toString() );
        // Moves the caret to the start so the scroll pane shows the header line rather than the
        // end of the text.
        textArea.setCaretPosition( 0 );
    }

}
