package com.qualara.vis.modelviewer;

import com.qualara.vis.modelviewer.exception.ModelViewerException;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * ModelViewerSerializable is an interface for the non-MVC objects which must be
 * serializable within the ModelViewer class. The objects serialized to a stream
 * by the serialize() method must be deserialized in the same order that they
 * were written using the corresponding deserialize() method.
 */
public interface ModelViewerSerializable {

    /**
     * Write this object to the stream so that some persistent value is established.
     * The object may be read back from the deserialize() method which may restore
     * all state held by the object.
     *
     * @param os
     *            the ObjectOutputStream to which this object should be serialized
     * @throws ModelViewerException
     *             for exceptions from IOExceptions
     */
    void serialize(ObjectOutputStream os) throws ModelViewerException;

    /**
     * Restore the state of this object from the stream. The object read from the
     * corresponding serialize() method must have been written to the stream in the
     * order and type as they appear in the deserialize() method.
     *
     * @param is
     *            the ObjectInputStream from which the object data should be read
     * @throws ModelViewerException
     *             for exceptions from IOExeptions
     */
    void deserialize(ObjectInputStream is) throws ModelViewerException;
}
