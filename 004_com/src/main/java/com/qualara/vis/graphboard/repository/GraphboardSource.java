/*
 * Writes a graphboard into a file in the user directory so the repository browser can take it as a
 * FileSource. createFile builds a file name from the given name, records the prompt flag on the
 * graphboard, exports the graphboard into that file and returns the file.
 */
package com.qualara.vis.graphboard.repository;

import com.qualara.pes.FileSource;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.file.ExportAsVisAction;
import com.qualara.vis.graphboard.util.BuildGraphboardDirectories;

import java.io.File;
import java.io.FileOutputStream;

public class GraphboardSource implements FileSource
{
	private Graphboard graphboard = null; 

	public GraphboardSource( Graphboard graphboard )
	{
		this.graphboard = graphboard; 
	}
	
	public File createFile( String name, boolean hasPrompt )
	{
		StringBuilder fileName = new StringBuilder();
		name = new String( name );

    graphboard.setSaveEmbeddedData( hasPrompt );
		
		boolean nextIsUpper = false;
		char c;

    final char separator = System.getProperty("file.separator").charAt(0);
		
        final int sLength = name.length();

		// drop separators and spaces, upper-casing the character that follows them
		for (int index = 0; index < sLength; index++)
		{
			c = name.charAt(index);

			// With '/' as separator, "my chart/data" becomes "myChartData" and "/x y" becomes
			// "XY". Tabs are kept, because isSpaceChar only matches Unicode space characters.
			if (separator != c && !Character.isSpaceChar(c))
			{
				fileName.append(nextIsUpper ? Character.toUpperCase(c) : c);
				nextIsUpper = false;
			}
			else
			{
				nextIsUpper = true;
			}
		}

		try
		{
			File file = new File( BuildGraphboardDirectories.getUserDir(), fileName.toString());
			FileOutputStream out = new FileOutputStream( file );
			ExportAsVisAction.createVizFile( out, graphboard );
			out.close();
			
			return file;
		}
		catch ( Exception e )
		{
			// On any failure the error goes to the graphboard's error handler, and null is
			// returned instead of a file.
			graphboard.getErrorHandler().handleThrowable( e );
			return null;
		}
	}

}
