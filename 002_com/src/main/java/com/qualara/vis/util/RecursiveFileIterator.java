package com.qualara.vis.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * This class can be used to iterate over {@link java.io.File} instances in a
 * recursive manner For example: It is possible to iterate over all java classes
 * (including subfolders) under the folder "D:\\source\\java" by using new
 * File("D:\\source\\java") and new FilenameFilter() {public boolean
 * accept(final File file, final String name) {return name.endsWith(".java");}}
 * The directory "D:\\source\\java\\target" can be excluded by passing the
 * exclusion argument
 * 
 */
public class RecursiveFileIterator implements Iterator<File>
{
	/**
	 * Built eagerly in the constructor, so later file-system changes are not seen.
	 */
	private Iterator<File> it;
	
	/**
	 * 
	 * This constructor creates a {@link RecursiveFileIterator} which recursively
	 * iterates over all files that are in a subdirectory of the root file and
	 * match the specified filter.
	 * 
	 * @param roots
	 *            The root directory of the iterator, or a single file.
	 * @param filter
	 *            Defines which files should be accepted.
	 * @param exclusion
	 *            Defines if a specific subdirectory of the corresponding root
	 *            should be skipped.
	 */
	public RecursiveFileIterator(
								 File roots,
								 FilenameFilter filter,
								 File exclusion)
	{
		// The whole tree is walked here; the iterator only replays the list.
		it = createFileList(roots, filter, exclusion).iterator();
	}
	
	public RecursiveFileIterator(
								 File root,
								 FilenameFilter filter)
	{
		this(root,filter,null);
	}
	
	
	private List<File> createFileList(
									 File rootFile,
									 FilenameFilter filter,
									 File exclusion)
	{
		List<File> list = new LinkedList<File>();
		// The exclusion compares absolute paths ignoring case and skips that directory and
		// everything below it.
		if(
		   (rootFile.isDirectory() && exclusion==null)
		   || (rootFile.isDirectory() && !rootFile.getAbsolutePath().toLowerCase().equals(exclusion.getAbsolutePath().toLowerCase()))
			)
		{
			
			// Subdirectories come first, so nested files appear before this directory's own files.
			File[] directories = rootFile.listFiles(new DirectoryFilter());
			if (directories != null)
			{
				for (File directory : directories)
				{
					list.addAll(createFileList(directory, filter, exclusion));
				}
			}
			
			// Subdirectories matching the filter are listed here too, as entries in their own
			// right.
			File[] files = rootFile.listFiles(filter);
			if (files != null)
			{
				list.addAll(Arrays.asList(files));
			}
			
			
		}else{
			// A non-directory root is returned only if it is a file, without applying the filter.
			if(rootFile.isFile()){
				list.add(rootFile);
			}
		}
		return list;
	}
	
	private static class DirectoryFilter implements FilenameFilter
	{
		@Override
		public boolean accept(File dir, String name)
		{
			File file = new File(dir, name);
			return file.isDirectory();
		}
	}
	
	@Override
	public boolean hasNext()
	{
		return it.hasNext();
	}
	
	@Override
	public File next()
	{
		return it.next();
	}
	
	@Override
	public void remove()
	{
		// Removes from the prebuilt list only; nothing on disk changes.
		it.remove();
	}
	
}
