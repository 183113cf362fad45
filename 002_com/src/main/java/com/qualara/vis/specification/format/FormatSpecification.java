package com.qualara.vis.specification.format;

import com.qualara.vis.specification.AbstractSpecification;

import java.util.List;

/**
 * Common superclass for the various and sundry display format
 * specifications
 */
public abstract class FormatSpecification extends AbstractSpecification
{
    /** Prefix attribute.  Proxy for attribute name */
    private final static String PREFIX = "prefix";
    /** Suffix attribute.  Proxy for attribute name */
    private final static String SUFFIX = "suffix";
    /** Hidden attribute.  Proxy for attribute name */
    private final static String HIDDEN_SEPARATOR = "hiddenseparator";

    /**
     * Constructor. 
     */
    protected FormatSpecification()
    {
        // Format specifications are nested inside variables and carry no identity, so the
        // inherited "id" attribute is dropped and never written.
        removeAttribute("id");
    }
    
    /**
     * Gets the prefix string.
     * A prefix is a string put in front of the formatted value of a variable.
     * For example, 'EUR -'.  Optional.
     * @return String
     */
    public String getPrefix()
    {
        return getAttributeAsString(PREFIX);
    }

    /**
     * Gets the suffix string.
     * A suffix is a string put behind the formatted value of a variable.
     * For example, 'Jr.'  Optional.
     * @return String
     */
    public String getSuffix()
    {
        return getAttributeAsString(SUFFIX);
    }
    
    /**
     * Sets the prefix string.  See getPrefix() for more information.
     * @param prefix
     */
    public void setPrefix(String prefix)
    {
        setAttribute(PREFIX, prefix);
    }
    
    /**
     * Sets the suffix string.  See getSuffix() for more information.
     * @param suffix
     */
    public void setSuffix(String suffix)
    {
        setAttribute(SUFFIX, suffix);
    }

    /**
     * Gets the child AffixSpecifications matching this specification.
     * @return AffixSpecifications.
     */
    public AffixSpecification[] getAffixes()
    {
        // Only AffixSpecification children are returned; other children such as relabelings or
        // unit rules are left out.
        List children = getMatchingChildren(AffixSpecification.class);
        // A presized array keeps the runtime type AffixSpecification[] so the cast succeeds; with
        // no affixes the result is an empty array, not null.
        return (AffixSpecification[]) children.toArray(new AffixSpecification[children.size()]);
    }
    
    /**
     * Adds a child AffixSpecification to this specification.
     * @param affix
     */
    public void addAffix(AffixSpecification affix)
    {
        add(affix);
    }

    /**
     * Gets the hiddenSeparator attribute.  This value
     * controls whether or not thousands separators are depicted
     * in the division box form.  Default is false, i.e. separators are 
     * shown.
     * Optional.
     * @return Hidden separator attribute.
     */
    public Boolean getHiddenSeparator()
    {
        // Null means unset; callers treat that as the default, where separators are shown.
        return getAttributeAsBoolean(HIDDEN_SEPARATOR);
    }
    
    /**
     * Sets the hiddenSeparator attribute.  See getHiddenSeparator()
     * for more information.
     * @param setAttribute
     */
    public void setHiddenSeparator(Boolean setAttribute)
    {
        // Passing null clears the attribute and restores the default.
        setAttribute(HIDDEN_SEPARATOR, setAttribute);
    }

}
