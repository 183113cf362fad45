package com.qualara.vis.autovis.extractor;

/**
 * Receives the bundles that are extracted or chosen again from the history.
 */
public interface BundleProcessor {
    /**
     * It may throw; the drop handler reports such failures as an error.
     */
    public void process(Bundle bundle) throws Exception;
}
