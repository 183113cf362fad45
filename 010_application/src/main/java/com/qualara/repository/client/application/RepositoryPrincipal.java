package com.qualara.repository.client.application;

/**
 * A user or a group of the repository's security system.
 */
public interface RepositoryPrincipal
{
	public abstract String getID();

	public abstract boolean isGroup();

	public abstract boolean isUser();

	public abstract String getDisplayName();
}
