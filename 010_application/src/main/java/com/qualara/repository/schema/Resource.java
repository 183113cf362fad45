/*
 * Base data of every repository resource, inherited by folders and files through
 * ControlledResource. Single-valued fields are wrapper objects that stay null until set, while
 * descriptions live in a list owned by this object that can be read by index, copied out as an
 * array, or replaced as a whole. RepositoryUtils reads a listed file's resource path and version
 * to build the IdentificationSpecifier that fetches it.
 */
package com.qualara.repository.schema;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What every resource of the repository carries: its name, path and ID, its descriptions, when and
 * by whom it was created and changed, and for a file the version at hand. Values left null are
 * not sent or not known.
 */
public abstract class Resource
{
    private Title title;
    private ResourcePath resourcePath;
    private ResourceID resourceID;
    /**
     * Final and never null; only setDescription(Description[]) changes its contents, so readers
     * always find a list, possibly empty.
     */
    private final List<Description> descriptions = new ArrayList<Description>();
    private ObjectCreationDate objectCreationDate;
    private ObjectLastModifiedDate objectLastModifiedDate;
    private ObjectLastModifiedBy objectLastModifiedBy;
    private CreationDate creationDate;
    private CreatedBy createdBy;
    /**
     * The version this resource stands for; RepositoryUtils.getFile copies it into an
     * IdentificationSpecifier so that exactly this version is fetched.
     */
    private Version version;

    public Title getTitle()
    {
        return title;
    }

    public void setTitle(Title title)
    {
        this.title = title;
    }

    public ResourcePath getResourcePath()
    {
        return resourcePath;
    }

    public void setResourcePath(ResourcePath resourcePath)
    {
        this.resourcePath = resourcePath;
    }

    public ResourceID getResourceID()
    {
        return resourceID;
    }

    public void setResourceID(ResourceID resourceID)
    {
        this.resourceID = resourceID;
    }

    /**
     * Throws IndexOutOfBoundsException unless 0 <= index < getDescriptionCount().
     */
    public Description getDescription(int index)
    {
        return descriptions.get(index);
    }

    /**
     * Builds a new array on each call, so changing the array leaves this resource untouched; an
     * empty list yields a zero-length array.
     */
    public Description[] getDescription()
    {
        return descriptions.toArray(new Description[descriptions.size()]);
    }

    /**
     * Clears first, then adds, so passing three descriptions to a resource holding five leaves
     * exactly three. A null array makes Arrays.asList throw NullPointerException after the list
     * has already been cleared.
     */
    public void setDescription(Description[] descriptions)
    {
        this.descriptions.clear();
        this.descriptions.addAll(Arrays.asList(descriptions));
    }

    public int getDescriptionCount()
    {
        return descriptions.size();
    }

    public ObjectCreationDate getObjectCreationDate()
    {
        return objectCreationDate;
    }

    public void setObjectCreationDate(ObjectCreationDate objectCreationDate)
    {
        this.objectCreationDate = objectCreationDate;
    }

    public ObjectLastModifiedDate getObjectLastModifiedDate()
    {
        return objectLastModifiedDate;
    }

    public void setObjectLastModifiedDate(ObjectLastModifiedDate objectLastModifiedDate)
    {
        this.objectLastModifiedDate = objectLastModifiedDate;
    }

    public ObjectLastModifiedBy getObjectLastModifiedBy()
    {
        return objectLastModifiedBy;
    }

    public void setObjectLastModifiedBy(ObjectLastModifiedBy objectLastModifiedBy)
    {
        this.objectLastModifiedBy = objectLastModifiedBy;
    }

    public CreationDate getCreationDate()
    {
        return creationDate;
    }

    public void setCreationDate(CreationDate creationDate)
    {
        this.creationDate = creationDate;
    }

    public CreatedBy getCreatedBy()
    {
        return createdBy;
    }

    public void setCreatedBy(CreatedBy createdBy)
    {
        this.createdBy = createdBy;
    }

    public Version getVersion()
    {
        return version;
    }

    public void setVersion(Version version)
    {
        this.version = version;
    }
}
