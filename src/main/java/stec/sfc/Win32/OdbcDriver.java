/*
 * Holds an ODBC driver name and its attributes, parsed from a byte buffer of zero-terminated
 * key=value entries into a lookup table.
 */
package stec.sfc.Win32;

import java.util.Enumeration;
import java.util.Hashtable;

public final class OdbcDriver {
    private String name;
    private Hashtable attributes;

    /**
     * Splits at each zero byte and then at the first '=' of each entry; for example, the bytes of
     * "A=1", 0, "B", 0 map A to "1" and B to "". Bytes after the last zero are ignored, and a
     * repeated key keeps only its last value.
     */
    OdbcDriver(String name, byte[] array_attributes) {
        this.name = name;
        
        attributes = new Hashtable();
        
        int token_start = 0;
        for (int i = 0, count = array_attributes.length; i < count; ++i) {
            if (array_attributes[i] == 0) {
                String attribute = new String(array_attributes, 
                                              token_start, 
                                              i - token_start);

                // token_start briefly holds the '=' position and is reset to the next entry's
                // start at the end of the branch.
                token_start = attribute.indexOf('=');
                
                String key, value;

                if (token_start == -1) {
                    key = attribute;
                    value = "";

                } else {
                    key = attribute.substring(0, token_start);
                    value = attribute.substring(token_start + 1);
                }

                attributes.put(key, value);
                token_start = i + 1;
            }
        }
    }

    public final String getName() {
        return name;
    }

    public final Enumeration getAttributeNames() {
        return attributes.keys();
    }

    public final String getAttributeValue(String name) {
        return (String) attributes.get(name);
    }
}
