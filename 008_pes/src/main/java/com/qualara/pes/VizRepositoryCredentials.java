package com.qualara.pes;

import com.qualara.pes.util.PESCredentials;

/**
 * The credentials of the chart designer, which the repository browser is handed when it retrieves
 * for it; see {@link PESCredentials}.
 */
public interface VizRepositoryCredentials extends PESCredentials
{
}
