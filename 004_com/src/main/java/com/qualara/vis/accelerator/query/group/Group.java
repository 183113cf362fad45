package com.qualara.vis.accelerator.query.group;

import com.qualara.vis.accelerator.query.data.Data;
import com.qualara.vis.accelerator.query.data.Field;
import com.qualara.vis.util.Copyright;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Combines one or more {@link Data} instances to form different
 * aggregated fields : either directly or via special organisation
 * of their values. The type of the combined data may or may not be the same as its
 * ingredient Datas.
 */
@Copyright
public abstract class Group {
    private final List<Data> inputs;

    /**
     * @throws NullPointerException if <code>inputs</code> is null
     */
    Group(List<? extends Data> inputs) {
        if (inputs == null) {
            throw new NullPointerException("\"inputs\" is null");
        }
        // Rejects a null list first; the list is then copied so later changes by the caller do not
        // show through.
        inputs = new ArrayList<Data>(inputs);
        this.inputs = Collections.unmodifiableList(new ArrayList<Data>(inputs));
    }

    /**
     * @return not null
     */
    public final List<? extends Data> getInputs() {
        return inputs;
    }

    /**
     * Subclasses should specialize the return type of this method.
     * @return see above
     */
    public abstract List<? extends Field> getOutputFields();

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    abstract public String toString();

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Group)) {
            return false;
        }
        Group group = (Group) obj;
        // Equal only when inputs match in the same order.
        return this.getInputs().equals(group.getInputs());
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        int hashCode = getInputs().hashCode();
        // For example, an inputs hash of 10 gives 10 * 3 + 19 = 49.
        hashCode = (hashCode * 3) + 19;
        return hashCode;
    }

}
