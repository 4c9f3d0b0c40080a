/*
 * Signs a string with RSA and returns the signature as Base64 text. The private key arrives as
 * Base64 text, is decoded into a PKCS8 key spec and is turned into a key through the provider
 * registered as "BC". The content's UTF-8 bytes are then signed with SHA1WithRSA. Any failure
 * along the way, such as an undecodable key or a missing provider, is printed and makes sign
 * return null.
 */
package com.sytavik.quickthefate.activity;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import com.common.Log.Logger;
import com.common.util.Base64Codec;

public class RsaSigner {

    /**
     * 用 PKCS8 私钥对内容做 SHA1WithRSA 签名，失败时返回 null
     */
    public static String sign(String content, String privateKey) {
        String charset = "UTF-8";
        String signString = null;
        try {
            Logger.debug("lucas_01", "content = " + content);

            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(
                    Base64Codec.decode(privateKey));

            KeyFactory keyf = KeyFactory.getInstance("RSA", "BC");

            PrivateKey priKey = keyf.generatePrivate(priPKCS8);

            java.security.Signature signature = java.security.Signature
                    .getInstance("SHA1WithRSA");

            signature.initSign(priKey);
            // The charset is fixed, so the signed bytes do not depend on the device default, and a
            // verifier must use the same UTF-8 bytes.
            signature.update(content.getBytes(charset));

            byte[] signed = signature.sign();

            signString = Base64Codec.encode(signed);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return signString;
    }

}
