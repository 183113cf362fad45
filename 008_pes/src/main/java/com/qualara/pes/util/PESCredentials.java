package com.qualara.pes.util;

import com.qualara.vis.Credentials;

/**
 * The credentials of the host program. The repository browser records in them, under the host name
 * of the repository, the user name and password of each login, so that the host program can reach
 * the services of the same server (such as the reporting service) without asking again.
 */
public interface PESCredentials extends Credentials
{
}
