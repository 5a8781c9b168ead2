/*
 * Checks that BitCodec round-trips a JSON text longer than thirty-two characters, and that the
 * encoded form differs from the input.
 */
package app.net.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class BitCodecTest {

    @Test
    public void encodeThenDecodeGivesTheInputBack() {
        String text = "{\"userId\":\"10086\",\"token\":\"a long text past the thirty-two key chars\"}";
        String encoded = BitCodec.encode(text);
        assertNotEquals(text, encoded);
        assertEquals(text, BitCodec.decode(encoded));
    }
}
