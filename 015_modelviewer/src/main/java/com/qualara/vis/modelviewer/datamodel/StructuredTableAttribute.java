package com.qualara.vis.modelviewer.datamodel;

/**
 * Attributes in the model are represented by objects of this class.
 */
public class StructuredTableAttribute extends TableBaseNode
{
        private String value;

        /**
         * Creates a new StructuredTableAttribute object.
         *
         * @param name The name of the attribute.
         * @param value The attribute's value (as a string).
         */
        public StructuredTableAttribute( String name, String value ) {

                super(name);

                this.value = value;
        }

        public String getValue() {
               
                return value;
        }
}
