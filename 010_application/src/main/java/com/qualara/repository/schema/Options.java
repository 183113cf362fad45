package com.qualara.repository.schema;

/**
 * How permissions are cascaded: whether the resource itself is set too, and whether only the
 * changes are carried down.
 */
public class Options
{
    /**
     * False until set, like cascadedelta.
     */
    private boolean setparent;
    private boolean cascadedelta;

    public boolean getSetparent()
    {
        return setparent;
    }

    /**
     * When true, the permissions are set on the resource itself as well as cascaded.
     */
    public void setSetparent(boolean setparent)
    {
        this.setparent = setparent;
    }

    public boolean getCascadedelta()
    {
        return cascadedelta;
    }

    /**
     * When true, only the changes are carried down.
     */
    public void setCascadedelta(boolean cascadedelta)
    {
        this.cascadedelta = cascadedelta;
    }
}
