/*
 * Holds one variable's name, label, id, source name and categorical flag, and serves as a
 * drag-and-drop payload carrying itself. The count and percent labels are looked up from UILocale
 * when the class loads. An id of "dummy" marks placeholder objects. Every constructor rebuilds the
 * single static DataFlavor, and getDataFlavor builds an instance just to make sure it is set.
 */
package com.qualara.charteditor.util;

import com.qualara.charteditor.UILocale;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.Serializable;

public class VariableObject implements Transferable,Serializable,Cloneable
{

	public static final String kDummyVarId = "dummy";

	public static final String kDummyCountLabel =
		UILocale.getLabel("VariableObjectDummyCountLabel");
	
	public static final String kDummyCountShortLabel =
		UILocale.getLabel("VariableObjectDummyCountShortLabel");

	public static final String kDummyPercentLabel =
		UILocale.getLabel("VariableObjectDummyPercentLabel");
	
	public static final String kDummyPercentShortLabel =
		UILocale.getLabel("VariableObjectDummyPercentShortLabel");

	/**
	 * Shared by all instances and replaced by each constructor call, so the most recently built
	 * flavor is the one returned and compared against.
	 */
	private static DataFlavor mDataFlavor;

	private String mName;
	private String mLabel;
	private String mId;
	private String mSourceName;
	private boolean mIsCatType;

	/**
	 * No constructor sets this and copyOf does not carry it. clone keeps it because super.clone
	 * copies every field.
	 */
	private boolean mIsMixed;

	public VariableObject(String name, String label, String id, String sourceName, boolean isCatType)
	{
		mDataFlavor = new DataFlavor(getClass(), "VariableObject");
		mId = id;
		mName = name;
		mLabel = label;
		mSourceName = sourceName;
		mIsCatType = isCatType;
	}

	public VariableObject()
	{
		mDataFlavor = new DataFlavor(getClass(), "VariableObject");
		// Empty strings rather than null keep equals, toString and isDummyVariableObj from
		// throwing on this object's name, label or id.
		mId = "";
		mName = "";
		mLabel = "";
		mSourceName = null;
		mIsCatType = false;
	}

	public static DataFlavor getDataFlavor()
	{
		// constructing an instance initializes the shared flavor
		new VariableObject();
		return mDataFlavor;
	}

	public void setName(String name)
	{
		mName = name;
	}

	public void setLabel(String label)
	{
		mLabel = label;
	}

	public void setId(String id)
	{
		mId = id;
	}

	public void setSourceName(String sourceName)
	{
		mSourceName = sourceName;
	}

	public void setCatType(boolean isCatType)
	{
		mIsCatType = isCatType;
	}

	public String getName()
	{
		return mName;
	}

	public String getLabel()
	{
		return mLabel;
	}

	public String getId()
	{
		return mId;
	}

	public String getSourceName()
	{
		return mSourceName;
	}

	public boolean isCatType()
	{
		return mIsCatType;
	}

	public boolean equalType(VariableObject obj)
	{
		// Compares only the categorical flag. obj must be non-null.
		return (mIsCatType==obj.mIsCatType);
	}

	
	/*
	 * Internal variable names or Labels cannot be trusted at all, except for "Count" or "Percentage" kind of variables present in some specs.
	 * so External data sources should check for either mSourceName or mLabel.
	 *
	 */

	public boolean equals(Object varObject)
	{
		boolean isSame = false;
		if(varObject instanceof VariableObject)
		{
			VariableObject obj = (VariableObject)varObject;
			String varPecent = UILocale.getLabel("ValueLabelsPercent");
			// If either side's name or label is the localized percent label, both objects need the
			// same id and type plus a matching name or label. Otherwise they must match on id,
			// type, name and label, or share a non-null source name and the same label. This
			// object's name and label must be non-null.
			if(mName.equals(varPecent) || mLabel.equals(varPecent) || varPecent.equals(obj.mName) || varPecent.equals(obj.mLabel))
			{
				isSame = (mId.equals(obj.mId) && mIsCatType==obj.mIsCatType && (mName.equals(obj.mName) || mLabel.equals(obj.mLabel)));
			}
			else
			{
				isSame = ((mId.equals(obj.mId) && mIsCatType==obj.mIsCatType && mName.equals(obj.mName) && mLabel.equals(obj.mLabel)) ||
					(mSourceName!=null && mSourceName.equals(obj.mSourceName) && mLabel.equals(obj.mLabel)));
			}
		}
		return isSame;
	}
	
	public String toString()
	{
		// For example, label "Age", name "age_y" and id "v1" give "Age (age_y)". A name that is
		// empty or equals the id or the label is omitted.
		return mLabel + ((mName!=null && mName.length()>0 && !mName.equals(mId) && !mName.equals(mLabel))?" (" + mName + ")":"");
	}
	
	public String toSpeechString()
	{
		String varType = "";
		if(mIsCatType)
			varType = UILocale.getSpeechLabel("VariableObjectIs");
		else
			varType = UILocale.getSpeechLabel("VariableObjectNot") + " ";
		return mName + "," + varType + UILocale.getSpeechLabel("VariableObjectTypeName");
	}
	
	public Object getTransferData(DataFlavor flavor)
	{
		// An unsupported flavor yields null instead of an UnsupportedFlavorException.
		if(isDataFlavorSupported(flavor))
		{
			return this;
		}
		else
		{
			return null;
		}
	}

	public DataFlavor[] getTransferDataFlavors()
	{
		DataFlavor[] flavorAry = new DataFlavor[1];
		flavorAry[0] = mDataFlavor;
		return flavorAry;
	}

	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		// flavor must be non-null, since equals is called on it.
		if(flavor.equals(mDataFlavor))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public boolean getMixedState()
	{
		return mIsMixed;
	}

	public void setMixedState(boolean state)
	{
		mIsMixed = state;
	}

	public VariableObject copyOf()
	{
		// Goes through the constructor, so it also replaces the shared flavor, and the mixed state
		// is reset to false.
		return new VariableObject(mName, mLabel, mId, mSourceName, mIsCatType);
	}
	public Object clone()
	{
		VariableObject clone = null;
		
		try
		{
			clone = (VariableObject)super.clone();
			clone.mName = mName;
			clone.mLabel = mLabel;
			clone.mId = mId;
			clone.mSourceName = mSourceName;
			clone.mIsCatType = mIsCatType;
			
		}
		catch(CloneNotSupportedException ex)
		{
			// This cannot happen in practice because the class implements Cloneable.
			throw new InternalError();
		}
		
		return clone;               
	}
	
	public boolean isDummyVariableObj()
	{
		// Throws if the id has been set to null through setId.
		if(getId().equals(kDummyVarId))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
