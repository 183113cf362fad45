/*
 * Holds the editor's shared state: the current specification or the exception that prevented one,
 * the open file, a modified flag and the style sheet text. setFile, setGpl and setGplSpecification
 * replace the specification and announce it as a "specification" property change, while file,
 * modified and style changes fire under their own property names. getGplSpecification rethrows any
 * stored load or parse failure instead of returning, so callers see the error each time they ask.
 * A separate set of ChangeListeners hears about in-place edits through specificationUpdated.
 */
package com.qualara.gpl.editor;

import com.qualara.gpl.parser.GplParser;
import com.qualara.gpl.parser.GplParsingException;
import com.qualara.gpl.syntax.GplSyntaxException;
import com.qualara.gpl.syntax.statement.Specification;
import com.qualara.gpl.util.NeverShouldHappenException;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Stores GPL Specification of a currently edited GPL description.
 * GplView instances parse and store GPL Specification using instances of this class so that such
 * Specification is shared among all the views of the same GPL description.
 */
public final class EditorModel
	{
	private Specification gplSpec;
	/**
	 * At most one of gplSpec and gplException is set at a time; every setter clears the exception
	 * before trying again.
	 */
	private Exception gplException = null;
	
	private boolean modified = false;
	private File file;
	private String styleSheet;
	
	private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
	/**
	 * A set, so adding the same listener twice registers it only once; notification order is
	 * unspecified.
	 */
	private final Set updateListeners = new HashSet(5);
	/**
	 * A single event object is reused for every notification.
	 */
	private final UpdateEvent updateEvent = new UpdateEvent(this);
	
	
	/**
	 * The stored exception is rethrown as its own checked type; any other kind is wrapped in
	 * NeverShouldHappenException.
	 */
	public Specification getGplSpecification()
	throws IOException, GplParsingException, GplSyntaxException
		{
		if (gplException != null)
			{
			if (gplException instanceof IOException)
				{
				throw (IOException)gplException;
				}
			else if (gplException instanceof GplParsingException)
				{
				throw (GplParsingException)gplException;
				}
			else if (gplException instanceof GplSyntaxException)
				{
				throw (GplSyntaxException)gplException;
				}
			else
				{
				throw new NeverShouldHappenException(gplException);
				}
			}
		return gplSpec;
		}
	
	
	/**
	 * Parses text typed into the editor and keeps any exception from the parser instead of
	 * throwing it; the modified flag and the file are left unchanged.
	 */
	public void setGpl(String gpl)
		{
		Specification oldSpec = gplSpec;
		gplSpec = null;
		gplException = null;
		try 
			{
			gplSpec = gplParser.parse(gpl);
			}
		catch(Exception e)
			{
			gplException = e;
			}
		
		changes.firePropertyChange("specification", oldSpec, gplSpec);
		}
	
	
	/**
	 * Detaches the model from its file; only the specification change is announced.
	 */
	public void setGplSpecification(Specification spec)
		{
		Specification oldSpec = gplSpec;
		gplSpec = spec;
		gplException = null;
		
		file = null;
		
		changes.firePropertyChange("specification", oldSpec, gplSpec);
		}
	
	
	/**
	 * Marks the document as modified and notifies the update listeners.
	 */
	public void specificationUpdated()
		{
		setModified(true);
		fireUpdateEvent();
		}
	
	
	public boolean isModified()
		{
		return modified;
		}
	
	
	private void setModified(boolean modified)
		{
		boolean oldModified = this.modified;
		this.modified = modified;
		// The boolean form of firePropertyChange fires nothing when the value does not change, so
		// repeated updates send only one modified event.
		changes.firePropertyChange("modified", oldModified, this.modified);
		}
	
	
	/**
	 * Loads and parses file, clears the modified flag and returns the raw text, or null when file
	 * is null or cannot be read. Events fire in the order modified, file, specification.
	 */
	public String setFile(File file)
		{
		File oldFile = this.file;
		Specification oldSpec = gplSpec;
		
		this.file = file;
		
		setModified(false);
		gplException = null;
		
		String string = null;
		gplSpec = null;
		if (file != null)
			{
			try
				{
				string = readFile(file);
				}
			catch (IOException e)
				{
				gplException = e;
				}
			
			if (gplException == null)
				{
				try
					{
					gplSpec = gplParser.parse(string);
					}
				catch (GplParsingException e)
					{
					gplException = e;
					}
				}
			}
		
		changes.firePropertyChange("file", oldFile, this.file);
		changes.firePropertyChange("specification", oldSpec, gplSpec);
		
		return string;
		}
	
	
	public File getFile()
		{
		return file;
		}
	
	
	public String getStyleSheet()
		{
		return styleSheet;
		}
	
	
	public String setStyleSheet(String styleSheet)
		{
		String oldStyleSheet = this.styleSheet;
		this.styleSheet = styleSheet;
		changes.firePropertyChange("style", oldStyleSheet, this.styleSheet);
		
		return this.styleSheet;
		}
	
	
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener l)
		{
		changes.addPropertyChangeListener(propertyName, l);
		}
	
	public void addPropertyChangeListener(PropertyChangeListener l)
		{
		changes.addPropertyChangeListener(l);
		}
	
	public void removePropertyChangeListener(String propertyName, PropertyChangeListener l)
		{
		changes.removePropertyChangeListener(propertyName, l);
		}
	
	public void removePropertyChangeListener(PropertyChangeListener l)
		{
		changes.removePropertyChangeListener(l);
		}

	public void addUpdateListener(ChangeListener l)
		{
		updateListeners.add(l);
		}
	
	public void removeUpdateListener(ChangeListener l)
		{
		updateListeners.remove(l);
		}
	
	public void fireUpdateEvent()
		{
		Iterator i = updateListeners.iterator();
		while (i.hasNext())
			{
			ChangeListener l = (ChangeListener)i.next();
			l.stateChanged(updateEvent);
			}
		}
	
	
	/**
	 * Reads with the platform default charset and joins lines with \n, dropping each line
	 * terminator: "a\r\nb\n" becomes "a\nb". A null file gives an empty string.
	 */
	public static String readFile(File f)
		throws IOException
		{
		if (f == null)
			{
			return "";
			}
		
		BufferedReader rval = new BufferedReader(new FileReader(f));
		try
			{
			StringBuilder result = new StringBuilder(2000);
			boolean firstLine = true;
			for (String line = rval.readLine(); line != null; line = rval.readLine())
				{
				if (firstLine)
					{
					firstLine = false;
					}
				else
					{
					result.append("\n");
					}
				result.append(line);
				}
			return result.toString();
			}
		finally
			{
			rval.close();
			}
		}
	
	
	public static final class UpdateEvent
		extends ChangeEvent
		{
		private UpdateEvent(EditorModel model)
			{
			super(model);
			}
		}
	
	
	/**
	 * One parser is shared by every model.
	 */
	private static final GplParser gplParser = new GplParser();
	}
