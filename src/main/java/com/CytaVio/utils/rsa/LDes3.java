/*
 * Encrypts text to Base64 and decrypts it back with Triple DES. encode and decode each build a
 * fresh Cipher from ALGORITHM and a key made by getKey, so the calls share no cipher state. decode
 * only recovers text that was encoded with the same key string.
 */
package com.CytaVio.utils.rsa;

import com.CytaVio.utils.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 接口数据的 3DES 加解密（客户端与服务端约定一致）：
 * <ul>
 *     <li>算法 DESede/ECB/PKCS5Padding，无 IV；</li>
 *     <li>密钥为密钥字符串的 UTF-8 字节取前 24 字节，不足 24 字节补 0；</li>
 *     <li>明文按 UTF-8 取字节，密文为标准 Base64（不换行，见 {@link Base64}）；</li>
 *     <li>解密后按严格 UTF-8 还原，密钥不对时（补位错误或非法 UTF-8）抛出异常，不返回乱码。</li>
 * </ul>
 */
public class LDes3 {

    private static final String ALGORITHM = "DESede/ECB/PKCS5Padding";

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * 加密
     * @param plainText 明文
     * @param secretKey 密钥
     */
    public static String encode(String plainText, String secretKey) throws Exception {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, getKey(secretKey));
        return Base64.encode(cipher.doFinal(plainText.getBytes(UTF_8)));
    }

    /**
     * 解密
     * @param encryptText 密文
     * @param secretKey 密钥
     */
    public static String decode(String encryptText, String secretKey) throws Exception {
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, getKey(secretKey));
        byte[] plain = cipher.doFinal(Base64.decodeToBytes(encryptText));
        // A REPORT decoder is used instead of new String(plain, UTF_8) so that bad byte sequences
        // throw CharacterCodingException rather than turning into replacement characters.
        return UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT)
                .decode(ByteBuffer.wrap(plain))
                .toString();
    }

    private static SecretKeySpec getKey(String secretKey) {
        byte[] keyBytes = new byte[24];
        // String.valueOf turns a null key into the text "null" instead of throwing. A 10-byte key
        // fills bytes 0 to 9 and leaves bytes 10 to 23 at zero, and a 30-byte key keeps only its
        // first 24 bytes.
        byte[] src = String.valueOf(secretKey).getBytes(UTF_8);
        System.arraycopy(src, 0, keyBytes, 0, Math.min(src.length, keyBytes.length));
        return new SecretKeySpec(keyBytes, "DESede");
    }
}
