package com.qualara.vis.specification.data;

/**
 * The UserSourceSpecification is a container to hold a data source that has been configured
 * by a user.
 *
 */
public class UserSourceSpecification extends DataSpecification {

    /**
     * Creates a new UserSourceSpecification.
     */
    public UserSourceSpecification() {
    }

    /**
     * The id is set directly; no source content is configured.
     */
    public UserSourceSpecification(String id) {
        setId(id);
    }
}
