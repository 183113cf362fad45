/*
 * Wraps a server Topic as a repository topic whose main identifier is its resource path, typed as
 * TOPIC, while the server's resource ID is kept as a second identifier.
 */
package com.qualara.repository.client.application;

import com.qualara.repository.schema.Resource;
import com.qualara.repository.schema.ResourcePath;
import com.qualara.repository.schema.Topic;
import com.qualara.repository.schema.types.HierarchyType;

public class DefaultTopic extends DefaultResourceObject implements RepositoryTopic
{
    private ResourceIDIdentifier resourceID;
    
    public DefaultTopic(Repository repository, Topic resource)
	{
		super(repository, new DefaultIdentifier(resource.getResourcePath().getValue(), HierarchyType.TOPIC), resource);
		this.resourceID = new ResourceIDIdentifier(resource.getResourceID().getValue());
	}

	protected Resource createEmptyResource()
	{
        Topic topic = new Topic();
		ResourcePath rp = new ResourcePath();
		rp.setValue(getFullPathName());
		topic.setResourcePath(rp);
		return topic;
	}

	public String toString()
	{
	    return getFullDisplayPath();
	}
	
	public String getFullDisplayPath()
	{
		String name = getFullPathName();
		// Trims one leading and one trailing slash, then turns each remaining slash into " > ", so
		// "/Finance/Budget/" gives "Finance > Budget".
		if (name.startsWith("/"))
		{
			name = name.substring(1);
		}
		if (name.endsWith("/"))
		{
			name = name.substring(0, name.length() - 1);
		}
		name = name.replaceAll("/", " > ");
		return name;
	}
    
	public RepositoryIdentifier getResourceIDIdentifier()
	{
		return this.resourceID;
	}
	
	public String getRepositoryResourceID()
	{
		return getResourceIDIdentifier().getIdentifier();
	}
}
