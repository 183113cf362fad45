/*
 * Keeps one shared set of print request attributes and converts between it and an AWT PageFormat.
 * setPageFormat turns a PageFormat into attributes for orientation, printable area and the closest
 * named paper size. getPageFormat builds a new PageFormat from those attributes rather than
 * returning the stored one. The attribute set is static, so every caller of getInstance reads and
 * writes the same state, and the first construction seeds it from the printer job's default page.
 */
package com.qualara.vis.graphboard.util;

import java.awt.print.PageFormat;
import java.awt.print.Paper;

import javax.print.attribute.Attribute;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;

/**
 * Information for a printing job including user options.
 */

public class PrintOptions {

	/**
	 * Get instance
	 * @return instance
	 */
	public static PrintOptions getInstance()
	{
		// Created on the first call; later calls return the same object.
		if(null == instance)
		{
			instance = new PrintOptions();
		}
		return instance;
	}
	
	/**
	 * Private constructor.
	 */
	private PrintOptions()
	{
		// The attributes field is static, so this guard seeds them from the default page only
		// once.
		if(null == attributes)
		{
			pageFormat = PrintDefaults.getPrinterJob().defaultPage();
			attributes = createPrintAttributes(pageFormat);
		}
	}

	/**
	 * Set page format for printing.
	 * @param pageFormat
	 */
	public void setPageFormat(PageFormat pageFormat) {
		// A null argument falls back to the printer job's default page; either way the attributes
		// are rebuilt to match.
		if(null == pageFormat)
		{
			this.pageFormat = PrintDefaults.getPrinterJob().defaultPage();
		}
		else
		{
			this.pageFormat = pageFormat;
		}
		attributes = createPrintAttributes(this.pageFormat);
	}

	/**
	 * Get page format for printing.
	 * @return page format
	 */
	public PageFormat getPageFormat() {
		// Builds a new PageFormat from the attributes on each call, so changes made to a returned
		// object are not kept.
		return createPageFormat();
	}
	
	/**
	 * Get print attributes.
	 * @return print attributes
	 */
	public PrintRequestAttributeSet getAttributes() {
		return attributes;
	}
	
	private static PrintRequestAttributeSet createPrintAttributes( PageFormat pageFormat )
	{
		HashPrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();

		// Set orientation.
		int pageOrientation = pageFormat.getOrientation();
		// Any other orientation value adds no orientation attribute, and createPageFormat then
		// leaves its PageFormat at the default orientation.
		if ( PageFormat.LANDSCAPE == pageOrientation )
		{
			attributes.add( OrientationRequested.LANDSCAPE );
		}
		else if ( PageFormat.PORTRAIT == pageOrientation )
		{
			attributes.add( OrientationRequested.PORTRAIT );
		}
		else if ( PageFormat.REVERSE_LANDSCAPE == pageOrientation )
		{
			attributes.add( OrientationRequested.REVERSE_LANDSCAPE );
		}

		Paper paper = pageFormat.getPaper();
		MediaPrintableArea printableArea;
		Media media;

		// Set the media print area. Points (1/72 inch) to inches, in micrometre units
		printableArea = new MediaPrintableArea( (float) paper
				.getImageableX()
				/ 72f,
				(float) paper.getImageableY() / 72f,
				(float) paper.getImageableWidth() / 72f,
				(float) paper.getImageableHeight() / 72f, 25400 );
		attributes.add( printableArea );

		// findMedia picks the named size that best matches the paper's size in inches; 612 by 792
		// points becomes 8.5 by 11.
		media = MediaSize.findMedia( (float) paper.getWidth() / 72f,
				(float) paper.getHeight() / 72f, 25400 );
		attributes.add( media );

		return attributes;
	}

	private PageFormat createPageFormat()
	{
		PageFormat pageFormat = new PageFormat();

		Attribute orientation = attributes.get( OrientationRequested.class );
		if ( OrientationRequested.LANDSCAPE == orientation )
		{
			pageFormat.setOrientation( PageFormat.LANDSCAPE );
		}
		else if ( OrientationRequested.PORTRAIT == orientation )
		{
			pageFormat.setOrientation( PageFormat.PORTRAIT );
		}
		else if ( OrientationRequested.REVERSE_LANDSCAPE == orientation )
		{
			pageFormat.setOrientation( PageFormat.REVERSE_LANDSCAPE );
		}

		pageFormat.setPaper( createPaper() );

		return pageFormat;
	}

	private Paper createPaper()
	{
		Paper paper = new Paper();

		MediaPrintableArea printableArea = (MediaPrintableArea) attributes.get( MediaPrintableArea.class );

		// Reverses the conversion in createPrintAttributes: inches times 72 gives points again.
		float px = printableArea.getPrintableArea( 25400 )[0] * 72f;
		float py = printableArea.getPrintableArea( 25400 )[1] * 72f;
		float pwidth = printableArea.getPrintableArea( 25400 )[2] * 72f;
		float pheight = printableArea.getPrintableArea( 25400 )[3] * 72f;
		paper.setImageableArea( px, py, pwidth, pheight );

		Media media = (Media) attributes.get( Media.class );

		// If the media is not a size name or has no known size, the Paper keeps its own default
		// size.
		if ( media instanceof MediaSizeName )
		{
			MediaSizeName name = (MediaSizeName) media;
			MediaSize size = MediaSize.getMediaSizeForName( name );
			if ( null != size )
			{
				float width = size.getX( 25400 ) * 72f;
				float height = size.getY( 25400 ) * 72f;
				paper.setSize( width, height );
			}
		}

		return paper;
	}

	private static PrintRequestAttributeSet attributes;
	private static PrintOptions instance;
	private PageFormat pageFormat;
}
