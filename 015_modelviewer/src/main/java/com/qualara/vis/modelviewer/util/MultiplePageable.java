/*
 * Joins pages from any number of Printables into one Pageable, each page keeping its own page
 * format and its page index within its source. Job page n is the n-th page added, and an index
 * outside that range makes List.get throw IndexOutOfBoundsException.
 */
package com.qualara.vis.modelviewer.util;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.ArrayList;
import java.util.List;

public class MultiplePageable implements Pageable {
	private List<Page> pages = new ArrayList<Page>();
	
	public int getNumberOfPages() {		
		return pages.size();
	}

	public PageFormat getPageFormat(int pageIndex)
									throws IndexOutOfBoundsException {		
		return pages.get(pageIndex).getFormat();
	}

	public Printable getPrintable(int pageIndex)
									throws IndexOutOfBoundsException {		
		return pages.get(pageIndex);
	}
	
	/**
	 * fromPage is the index passed to the source Printable when this page prints.
	 */
	public void addPage(Printable printable,PageFormat format,int fromPage){
		pages.add(new Page(printable,format,fromPage));
	}//end addPage
	
private static class Page implements Printable{
	PageFormat format;
	Printable printable;
	int pageIndex;
	
	Page(Printable printable,PageFormat format,int pageIndex){
		this.format = format;
		this.printable = printable;
		this.pageIndex = pageIndex;
	}
	public int print(Graphics g, PageFormat format, int pageIndex)
						throws PrinterException {
		
		// Ignores the job's format and index and uses the stored ones, so job page 0 can print
		// page 3 of its source.
		return printable.print(g,this.format,this.pageIndex);
	}//end print
	public PageFormat getFormat() {
		return format;
	}
}//end class Page
}
