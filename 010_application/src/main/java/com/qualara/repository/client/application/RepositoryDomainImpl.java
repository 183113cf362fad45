/*
 * A folder of the credential hierarchy whose credential operations are all done by its repository:
 * each method hands this domain to the matching Repository method and returns that result, so the
 * repository decides how definitions are stored and found.
 */
package com.qualara.repository.client.application;

import com.qualara.repository.schema.Domain;
import com.qualara.repository.schema.types.HierarchyType;

import java.util.List;

/**
 * A domain of the credential hierarchy of a repository.
 */
class RepositoryDomainImpl extends DefaultFolder implements RepositoryDomain
{
    public RepositoryDomainImpl(Repository repository, Domain domain)
    {
        // Every domain is built as a folder of the CREDENTIAL hierarchy.
        super(repository, domain, null, HierarchyType.CREDENTIAL);
    }

    public List getCredentialDefinitions()
        throws RepositoryServerErrorException, RepositoryServerConnectionFailedException
    {
        return getRepository().getCredentialDefinitions(this);
    }

    public RepositoryCredentialDefinition createCredentialDefinition(CredentialDefinition credentialDefinition)
        throws RepositoryServerErrorException, RepositoryServerConnectionFailedException
    {
        return getRepository().createCredentialDefinition(this, credentialDefinition);
    }
}
