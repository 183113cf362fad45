package com.qualara.repository.client.application;

/**
 * A server definition kept in a repository: where a server of some type runs.
 */
public interface RepositoryServerDefinition
	extends RepositoryFileObject
{
	public abstract ServerDefinition getServerDefinition();

	public abstract String getHostName();

	public abstract int getPortNumber();

	public abstract String getOutputPath();
}
