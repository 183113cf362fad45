package com.qualara.repository.client.application;

/**
 * Identifies a resource of a repository: its full path (or ID), and for a file version its version
 * marker or label.
 */
public interface RepositoryIdentifier
{
	/**
	 * @return the full path, or the ID, of the resource.
	 */
	public abstract String getIdentifier();

	/**
	 * @return the version marker, or "" when none is given.
	 */
	public abstract String getVersion();

	/**
	 * @return the version label, or "" when none is given.
	 */
	public abstract String getLabel();
}
