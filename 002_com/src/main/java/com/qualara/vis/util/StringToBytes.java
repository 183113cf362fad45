/*
 * An InputStream that turns a string into bytes. Characters other than uppercase A-Z are skipped,
 * and each two remaining letters yield one byte value.
 */
package com.qualara.vis.util;

import java.io.IOException;
import java.io.InputStream;

public class StringToBytes extends InputStream {
    private final String content;
    /**
     * n is the read position in content and only moves forward.
     */
    int n = 0;

    public int read() throws IOException {
        int c1 = getNextChar();
        int c2 = getNextChar();
        if (c1 < 0 || c2 < 0) return -1;
        // The first letter gives the low part and the second is scaled by 16. For example, "BA"
        // reads as 1 and "AB" as 16. An unpaired last letter ends the stream.
        return (c1 - 'A') + 0x10 * (c2 - 'A');
    }

    private int getNextChar() {
        while (n < content.length()) {
            char c = content.charAt(n++);
            if (c >= 'A' && c <= 'Z') return c;
        }
        return -1;
    }

    public StringToBytes(String content) {
        this.content = content;
    }
}
