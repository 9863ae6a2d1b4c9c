package xmlparser;

/**
 * Class Attribute encapsulates the data for an attribute tag,
 * each attribute has two parts, name and value, for example:
 *  <code>name="value"</code>
 * <br>Only the name is kept; attributes compare by name.
 * <br><br><b>package</b>: xmlparser
 * <br>
 * @see      XmlNode
 */


public final class Attribute implements Comparable {
        // attributes have two parts, name and value, for example: name="value"
        String name;

        /**
         * Attributes with the same name compare equal whatever their values; a non-Attribute
         * argument throws ClassCastException.
         */
        public final int compareTo(Object o) {
            Attribute that = (Attribute)o;
            return this.name.compareTo(that.name);
        }


        public Attribute(String name, String value) {
                // The value argument is not stored anywhere.
                this.name = name;
        }
}
