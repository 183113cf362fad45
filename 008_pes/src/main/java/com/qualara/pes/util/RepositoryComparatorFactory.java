package com.qualara.pes.util;

import com.qualara.repository.client.application.RepositoryFileVersion;
import com.qualara.repository.client.application.RepositoryResource;
import com.qualara.repository.client.application.RepositoryServerConnectionFailedException;
import com.qualara.repository.client.application.RepositoryServerErrorException;
import com.qualara.repository.client.application.RepositoryServerResourceAuthorizationException;
import com.qualara.repository.client.application.RepositoryServerResourceNotFoundException;

import java.util.Comparator;

/**
 * The <code>RepositoryComparatorFactory</code> is a factory class 
 * for creating comparator objects for sorting Repository resources, 
 * such as <code>RepositoryResource</code> or <code>RepositoryFileVersion</code> 
 * objects.  
 * 
 * All comparators treat objects other than the ones they expect, or
 * whose comparison fails or results in equality, by comparing
 * their <code>toString()</code> values lexically.
 *  
 */
public final class RepositoryComparatorFactory {

	private static RepositoryComparatorFactory instance = null;
	
	private RepositoryComparatorFactory() {
	}
	
	public static RepositoryComparatorFactory getInstance() {
		// Lazy creation is not synchronized, so two threads may each build an instance; the
		// factory holds no state, so the instances act the same.
		if (instance == null) 
			instance = new RepositoryComparatorFactory();
		return instance;
	}
	
	/**
	 * @return   A <code>Comparator</code> that sorts using the resource
	 * name retrieved by <code>RepositoryResource.getName()</code>.
	 * 
	 */
	public Comparator getNameComparator() 
	{
		return new ResourceComparator() {
			protected int compareResource(RepositoryResource obj1, RepositoryResource obj2) 
			{
                // Case is ignored here; names that differ only in case compare as 0 and fall back
                // to case-sensitive toString order.
                return obj1.getName().compareToIgnoreCase(obj2.getName());
			}
		};
	}
	
	/**
	 * @return   A <code>Comparator</code> that sorts using the resource
	 * creation date retrieved by <code>RepositoryResource.getCreationDate()</code>.
	 * 
	 */
	public Comparator getCreationDateComparator() 
	{
		return new ResourceComparator() {
			protected int compareResource(RepositoryResource obj1, RepositoryResource obj2) 
			throws RepositoryServerConnectionFailedException, 
			RepositoryServerResourceNotFoundException,
			RepositoryServerResourceAuthorizationException, 
			RepositoryServerErrorException 
			{
                return obj1.getCreationDate().compareTo(obj2.getCreationDate());
			}
		};
	}
	
	
	/**
	 * @return   A <code>Comparator</code> that sorts using the resource
	 * fullPathName retrieved by <code>RepositoryResource.getFullPathName()</code>.
	 * 
	 */
	public Comparator getFullPathNameComparator() 
	{
		return new ResourceComparator() {
			protected int compareResource(RepositoryResource obj1, RepositoryResource obj2) 
			throws RepositoryServerConnectionFailedException
			{
                return obj1.getFullPathName().compareToIgnoreCase(obj2.getFullPathName());
			}
		};
	}
	
	
	/**
	 * @return   A <code>Comparator</code> that sorts using the value
	 * returned by <code>RepositoryFileVersion.getVersion()</code>.
	 * If the objects are not both <code>RepositoryFileVersion</code>
	 * objects their <code>toString()</code> values are compared.
	 * 
	 */
	public Comparator getVersionMarkerComparator() 
	{
		return new FileVersionComparator() {
			protected int compareFileVersion(RepositoryFileVersion obj1, RepositoryFileVersion obj2) 
			throws RepositoryServerConnectionFailedException {
                return obj1.getVersion().compareTo(obj2.getVersion());
			}
		};
	}

	
	/**
	 * @return   A <code>Comparator</code> that sorts using the base MIME type
	 * of the file object returned by <code>RepositoryFileVersion.getFileObject()</code>.
	 * If the objects are not both <code>RepositoryFileVersion</code>
	 * objects their <code>toString()</code> values are compared.
	 * 
	 */
	public Comparator getVersionTypeComparator() {
		return new FileVersionComparator() {
			protected int compareFileVersion(RepositoryFileVersion obj1, RepositoryFileVersion obj2) 
			throws RepositoryServerConnectionFailedException,
			       RepositoryServerResourceNotFoundException,
			       RepositoryServerErrorException,
			       RepositoryServerResourceAuthorizationException
			{
				String fileType1 = obj1.getFileObject().getBaseMimeType();
				String fileType2 = obj2.getFileObject().getBaseMimeType();
				return fileType1.compareTo(fileType2);
			}
		};
	}

	
	/**
	 * @return   A <code>Comparator</code> that sorts using the label 
	 * returned by <code>RepositoryFileVersion.getLabel()</code>.
	 * If the objects are not both <code>RepositoryFileVersion</code>
	 * objects their <code>toString()</code> values are compared.
	 * 
	 */
	public Comparator getVersionLabelComparator() {
		return new FileVersionComparator() {
			protected int compareFileVersion(RepositoryFileVersion obj1, RepositoryFileVersion obj2) 
			throws RepositoryServerConnectionFailedException,
			       RepositoryServerResourceNotFoundException,
			       RepositoryServerResourceAuthorizationException,
			       RepositoryServerErrorException
			{
				String label1 = obj1.getLabel(); 
				String label2 = obj2.getLabel();
				if (label1 == null)
					return (label2 == null ? 0 : -1);
				else
					return (label2 == null ? 1 : label1.compareTo(label2));
			}
		};
	}

	
	/**
	 * @return   A <code>Comparator</code> that sorts using the 
	 * content size returned by <code>RepositoryFileVersion.getContentSize()</code>.
	 */
	public Comparator getVersionContentSizeComparator() 
	{
		return new FileVersionComparator() {
			protected int compareFileVersion(RepositoryFileVersion obj1, RepositoryFileVersion obj2) 
			throws RepositoryServerConnectionFailedException,
			RepositoryServerResourceNotFoundException,
			RepositoryServerResourceAuthorizationException,
			       RepositoryServerErrorException
			{
                return obj1.getContentSize().compareTo(obj2.getContentSize());
			}
		};
	}

	/**
	 * @return   A <code>Comparator</code> that sorts using the name of the 
	 * user who created the version, as returned by <code>RepositoryFileVersion.getCreatedBy()</code>.
	 */
	public Comparator getVersionCreatedByComparator() 
	{
		return new FileVersionComparator() {
			protected int compareFileVersion(RepositoryFileVersion obj1, RepositoryFileVersion obj2) 
			throws RepositoryServerConnectionFailedException,
			RepositoryServerResourceNotFoundException,
			RepositoryServerResourceAuthorizationException,
			RepositoryServerErrorException
			{
                return obj1.getCreatedBy().compareTo(obj2.getCreatedBy());
			}
		};
	}

	
	/**
	 * @return   A <code>Comparator</code> that sorts using the author
	 * of the file version's underlying file object, as returned by
	 * <code>RepositoryFileObject.getAuthor()</code>.
	 * @see com.qualara.repository.client.application.RepositoryFileObject
	 */
	public Comparator getVersionAuthorComparator() {
		return new FileVersionComparator() {
			protected int compareFileVersion(RepositoryFileVersion obj1, RepositoryFileVersion obj2) 
			throws RepositoryServerConnectionFailedException,
			RepositoryServerResourceNotFoundException,
			RepositoryServerErrorException,
			RepositoryServerResourceAuthorizationException
			{
				return obj1.getFileObject().getAuthor().compareTo(
					obj2.getFileObject().getAuthor());
			}
		};
	}
	

	/**
	 * @return   A <code>Comparator</code> that sorts using the last modified date
	 * returned by the file version's underlying
	 * <code>RepositoryFileObject.getLastModifiedDate()</code>.
	 * @see com.qualara.repository.client.application.RepositoryFileObject
	 */
	public Comparator getVersionLastModifiedComparator() {
		return new FileVersionComparator() {
			protected int compareFileVersion(RepositoryFileVersion obj1, RepositoryFileVersion obj2) 
			throws RepositoryServerConnectionFailedException,
			RepositoryServerResourceNotFoundException,
			RepositoryServerErrorException,
			RepositoryServerResourceAuthorizationException
			{
               return obj1.getFileObject().getLastModifiedDate().compareTo(
                   obj2.getFileObject().getLastModifiedDate());
			}
		};
	}

	
	/*
	 * Simple Comparator base class. Wraps each comparison with
	 * try-catch blocks; if exceptions arise or the comparison results
	 * in equality, it will fall back to comparing the <code>toString</code>
	 * values of the two objects.
     * If both objects are <code>RepositoryResource</code> objects, the
     * abstract method <code>compareResource()</code> is called;
     * subclassing comparators must implement the method.
     * 
	 */
	private abstract class ResourceComparator implements java.util.Comparator {

		/** 
         * Subclasses implement this method. This method will be called only 
         * if the two objects are of <code>RepositoryResource</code> type.
		 * @param obj1        first object
		 * @param obj2        second object
		 * @return   a negative, positive or zero value according to the
		 * comparison result.
		 * 
		 */
		protected abstract int compareResource(RepositoryResource obj1,
				RepositoryResource obj2) throws RepositoryServerConnectionFailedException,
                RepositoryServerResourceNotFoundException,
				RepositoryServerResourceAuthorizationException,
				RepositoryServerErrorException;

		/**
		 * If the two objects are not both instances of the type expected (i.e. <code>RepositoryResource</code>),
		 * or the abstract compare throws some exception or returns 0, the <code>toString()</code> values of the two
		 * objects are compared - which results in a case-sensitive comparison of the strings.
		 * 
		 */
		public int compare(Object obj1, Object obj2) {
			int val = 0;
			// The same reference compares as 0 at once, without any server call.
			if (obj1 == obj2)
				return 0;
			if (obj1 instanceof RepositoryResource && obj2 instanceof RepositoryResource) {
				try {
					val = compareResource((RepositoryResource) obj1, (RepositoryResource) obj2);
				}
				catch (Exception re) { }
			}
			// Falling back on ties keeps distinct objects from comparing as equal, so sorts and
			// sorted sets do not collapse them.
			return (val == 0 ? obj1.toString().compareTo(obj2.toString()) : val);
		}
				
		public boolean equals(Object obj) {
			// Comparators compare equal only to themselves, so two comparators from the same
			// getter are never equal.
			return obj == this;
		}
	}
	
	/**
     * Subclassing version-sorting comparators must implement the method.
	 * 
	 * Implementing classes are assured in their method that 
	 * the two instances being compared are the proper type.
	 * @see com.qualara.pes.util.RepositoryComparatorFactory#ResourceComparator
	 *
	 */
	abstract private class FileVersionComparator extends ResourceComparator {
		
		/**
		 * Subclasses must implement this method to compare
		 * their comparable property.
		 * 
		 * @param obj1        first file version
		 * @param obj2        second file version
		 * @return   a negative, positive or zero value according to the
		 * comparison result.
		 * 
		 */
		protected abstract int compareFileVersion(RepositoryFileVersion obj1,
				RepositoryFileVersion obj2) 
		throws RepositoryServerConnectionFailedException,
  			   RepositoryServerResourceNotFoundException,
  			   RepositoryServerErrorException,
  			   RepositoryServerResourceAuthorizationException;
		
		/* 
		 * Calls subclasses method if both objects are RepositoryFileVersions,
		 * otherwise returns 0.
		 * @see com.qualara.pes.util.RepositoryComparatorFactory.ResourceComparator#compareResource(com.qualara.repository.client.application.RepositoryResource, com.qualara.repository.client.application.RepositoryResource)
		 */
		protected int compareResource(RepositoryResource obj1, RepositoryResource obj2) 
		throws RepositoryServerConnectionFailedException,
		       RepositoryServerResourceNotFoundException,
		       RepositoryServerErrorException,
		       RepositoryServerResourceAuthorizationException {
		    
			// A RepositoryResource that is not a version yields 0, so it is ordered by toString.
			if (obj1 instanceof RepositoryFileVersion && obj2 instanceof RepositoryFileVersion)
				return compareFileVersion((RepositoryFileVersion) obj1, (RepositoryFileVersion) obj2);
			else
				return 0;
		}
	}	
}
