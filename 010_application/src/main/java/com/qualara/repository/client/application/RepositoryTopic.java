package com.qualara.repository.client.application;

/**
 * A topic of a repository, which file objects can be associated with.
 */
public interface RepositoryTopic
	extends RepositoryResourceObject
{
	/**
	 * @return the path of the topic for display, such as "Sales > Europe".
	 */
	public abstract String getFullDisplayPath();

	/**
	 * @return the identifier of the topic by its resource ID.
	 */
	public abstract RepositoryIdentifier getResourceIDIdentifier();

	/**
	 * @return the resource ID of the topic.
	 */
	public abstract String getRepositoryResourceID();
}
