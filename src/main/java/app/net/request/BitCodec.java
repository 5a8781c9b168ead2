/*
 * Reverses the bit order of each character's low byte and writes the results as comma-separated
 * decimal numbers. After each of the first 32 characters it inserts a bit-reversed character of a
 * key derived from a fixed seed, and decode undoes both steps.
 */
package app.net.request;

import app.common.SecretKeys;

public class BitCodec {

    //解密
    public static String decode(String param) {
        String bitKey = SecretKeys.deriveKey("YOUR_CODEC_SEED");
        String result = "";
        int i = 0;
        // The trailing comma that encode appends is harmless because split drops trailing empty
        // strings; a non-numeric entry throws NumberFormatException.
        for (String bitStr : param.split(",")) {
            int code = Integer.valueOf(bitStr).intValue();
            // Bit reversal is its own inverse: 1 (bit 0) becomes 128 and 128 becomes 1, so this
            // same expression undoes encode.
            int decode = ((code & 0x01) << 7 | (code & 0x02) << 5
                    | (code & 0x04) << 3 | (code & 0x08) << 1
                    | (code & 0x10) >> 1 | (code & 0x20) >> 3
                    | (code & 0x40) >> 5 | (code & 0x80) >> 7);
            // 跳过前64个中奇数位上插入的密钥字符
            if(i<64 && (i+1)%2 == 0 && (char) decode == bitKey.charAt(i/2)){
                    // Encode puts key characters at positions 1, 3, …, 63, so at odd i below 64
                    // the character is dropped only if it equals key char i/2; i still counts
                    // dropped entries.
                    i++;
                continue;
            }
            result += (char) decode;
            i++;
        }

        return result;
    }

    // 每个字符按位反转后输出；前32个字符后各插入一个反转后的密钥字符
    public static String encode(String codeStr) {
        String bitKey = SecretKeys.deriveKey("YOUR_CODEC_SEED");
        // (code & 0x01) << 7 把第0位移动至第7位，即按位反转
        int code = 0;
        String result = "";
        for (int i=0; i<codeStr.length(); i++) {
            char temp = codeStr.charAt(i);
            code = (temp & 0x01) << 7 | (temp & 0x02) << 5 | (temp & 0x04) << 3
                    | (temp & 0x08) << 1 | (temp & 0x10) >> 1 | (temp & 0x20) >> 3
                    | (temp & 0x40) >> 5 | (temp & 0x80) >> 7;
            // For example, "AB" becomes rev(A),rev(k0),rev(B),rev(k1), with a comma after each
            // number.
            result += code + ",";
            // The key must hold at least min(length, 32) characters, or charAt throws.
            if (i < 32) {
                // 将密钥字符串插入串
                code = (bitKey.charAt(i) & 0x01) << 7 | (bitKey.charAt(i) & 0x02) << 5 | (bitKey.charAt(i) & 0x04) << 3
                        | (bitKey.charAt(i) & 0x08) << 1 | (bitKey.charAt(i) & 0x10) >> 1 | (bitKey.charAt(i) & 0x20) >> 3
                        | (bitKey.charAt(i) & 0x40) >> 5 | (bitKey.charAt(i) & 0x80) >> 7;
                result += code + ",";
            }
        }

        return result;
    }

}
