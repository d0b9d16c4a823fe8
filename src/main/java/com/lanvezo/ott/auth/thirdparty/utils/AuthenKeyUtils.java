/*
 * Builds encrypted authenticator strings and provides the cipher and encoding helpers they rely
 * on. Each create method joins a random number, caller fields, a local timestamp and a fixed tag
 * with "$". It then encrypts those bytes with triple DES in ECB mode with PKCS5 padding through
 * crypt, and turns the ciphertext into lowercase hex with byteArrayToHexString. decrypt reverses
 * crypt for the same key and type, SHA1 returns an uppercase hex digest, and getBase64 encodes
 * text as a single line. Every method is static and no state is kept between calls.
 */
package com.lanvezo.ott.auth.thirdparty.utils;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.KeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;

/**
 * @description: Utils to generate interface authenticator 
 */
public class AuthenKeyUtils
{
    private static final String TAG = "AuthenUtils";

    /**
     * Appended to the algorithm name to form the transformation for Cipher.getInstance, so
     * "DESede" becomes "DESede/ECB/PKCS5Padding".
     */
    private static final String ECB_PKCS5_PADDING = "/ECB/PKCS5Padding";
    
    /**
     * This name selects the triple DES branch in crypt and decrypt; any other type string goes
     * through the single DES key path.
     */
    public final static String DES3 = "DESede";
    
    /**
     * 把一个byte数组转换成一个16进制表示的字串 
     * @param byteArray 需要转换的字节数组。
     * @param offset 开始转换的位置, 0 <= "offset" <= "byteArrayLength"。
     * @param byteArrayLength 需要转换的长度。 0 <= "byteArrayLength" <= "字节数组长度"。
     * @return 一个字串 
     */
    public static String byteArrayToHexString(byte[] byteArray, int offset, int byteArrayLength)
    {
        String hexString = "";
        int arrayLength = (null == byteArray) ? 0 : byteArray.length;

        // Null or empty input yields an empty string, whatever the offset and length.
        if ((null == byteArray) || (0 >= arrayLength))
        {
            return hexString;
        }

        String strTmp = "";

        // The loop stops at whichever comes first, the array end or offset plus length, so a
        // length past the end is clipped; a negative offset would index out of bounds. "%02x"
        // prints each byte as two lowercase digits, and a negative byte as its unsigned value, so
        // {0x0A, (byte)0xFF} with offset 0 and length 2 gives "0aff".
        for (int tmp = offset; (tmp < arrayLength) && (tmp < (offset + byteArrayLength)); tmp++)
        {
            strTmp = String.format("%02x", byteArray[tmp]);
            hexString += strTmp;
        }

        return hexString;
    }

    /**
     * 创建交易验证授权字串 
     * 
     * @param keyString the key of market for authenticator
     * @param strUserID user id or account name
     * @param strClientIP client ip
     * @return the authenticator value 
     */
    public static String createAuthenticator(String keyString, String strUserID, String strClientIP,
            String strSTBID, String strEpgURL)
    {
        Log.d(TAG, "enter createAuthenticator(***, " + strUserID + ", "
                + strClientIP + ", " + strSTBID + ", " + strEpgURL + ").");
        String authenticatorReturn = null;

        // Math.random() is below 1, so this ranges from 0 to 99999999 and is written without
        // padding, giving one to eight digits.
        int intRandom = (int) (Math.random() * 100000000);
        String strRandom = String.format("%d", intRandom);

        // 取时间缀
        SimpleDateFormat myfmt = new SimpleDateFormat("yyyyMMddHHmmss");
        // Formatted in the default time zone as 14 digits, from year down to seconds.
        String timeStamp = myfmt.format(new Date());

        // Field order is random, user id, STB id, client IP, EPG URL, timestamp, fixed tag; the
        // STB id comes before the client IP, unlike the parameter order. A "$" inside any field
        // would shift the positions of the fields after it.
        String authenticatorSrc = strRandom + "$" + Utils.safeString(strUserID) + "$"
                + Utils.safeString(strSTBID) + "$" + Utils.safeString(strClientIP) + "$"
                + Utils.safeString(strEpgURL) + "$" + timeStamp + "$" + "BesTV";

        Log.d(TAG, "    authenticator source : " + authenticatorSrc);
        // The key bytes use the platform default charset. DESedeKeySpec needs at least 24 bytes
        // and uses the first 24, so a shorter key makes crypt return null and this method then
        // returns null.
        byte[] tmpEncRet = crypt(Utils.safeString(keyString).getBytes(), authenticatorSrc.getBytes(), DES3);
        if (null != tmpEncRet)
        {
            // PKCS5 pads up to the next multiple of 8 bytes, so a 60-byte source gives 64 bytes of
            // ciphertext and 128 hex characters, and a 64-byte source gains a full block, giving
            // 72.
            authenticatorReturn = byteArrayToHexString(tmpEncRet, 0, tmpEncRet.length);
        }
        Log.d(TAG, "leave createAuthenticator : return " + authenticatorReturn);
        return authenticatorReturn;
    }

    /**
     * 创建修改密码验证授权字串 
     * 
     * @param keyString the key of market for authenticator
     * @param strUserID user id or account name
     * @param strSTBID device id
     * @param userName user account
     * @param userPwd user password
     * @return the authenticator value 
    */
    public static String createChangePwdAuthenticator(String keyString, String strUserID,
            String strSTBID, String userName, String userPwd)
    {
        Log.d(TAG, "enter createChangePwdAuthenticator(***, " + strUserID + ", "
                + strSTBID + ", " + userName + ", ***).");
        String authenticatorReturn = null;

        int intRandom = (int) (Math.random() * 100000000);
        String strRandom = String.format("%d", intRandom);

        // 取时间缀
        SimpleDateFormat myfmt = new SimpleDateFormat("yyyyMMddHHmmss");
        String timeStamp = myfmt.format(new Date());

        // Same layout as createAuthenticator, with user name and password taking the places of
        // client IP and EPG URL.
        String authenticatorSrc = strRandom + "$" + Utils.safeString(strUserID) + "$"
                + Utils.safeString(strSTBID) + "$" + Utils.safeString(userName) + "$"
                + Utils.safeString(userPwd) + "$" + timeStamp + "$" + "BesTV";

        byte[] tmpEncRet = crypt(Utils.safeString(keyString).getBytes(), authenticatorSrc
                .getBytes(), DES3);
        if (null != tmpEncRet)
        {
            authenticatorReturn = byteArrayToHexString(tmpEncRet, 0, tmpEncRet.length);
        }
        Log.d(TAG, "leave createChangePwdAuthenticator : return " + authenticatorReturn);
        return authenticatorReturn;
    }
    
    /**
     * 创建交易验证授权字串 
     * 
     * @param keyString the key of market for authenticator 
     * @param userAccount user account
     * @param userPwd user password
     * @return the authenticator value 
     */
    public static String createOperAuthenticator(String keyString, String userAccount,
            String userPwd, String deviceId) {
        Log.d(TAG, "enter createOperAuthenticator(***, " + userAccount + ", ***, "
                + deviceId + ").");
        String authenticatorReturn = null;

        int intRandom = (int) (Math.random() * 100000000);
        String strRandom = String.format("%d", intRandom);

        // 取时间缀
        SimpleDateFormat myfmt = new SimpleDateFormat("yyyyMMddHHmmss");
        String timeStamp = myfmt.format(new Date());

        // Six fields instead of seven: random, account, password, device id, timestamp and the
        // fixed tag.
        String authenticatorSrc = strRandom + "$" + Utils.safeString(userAccount) + "$"
                + Utils.safeString(userPwd) + "$" + Utils.safeString(deviceId) + "$" + timeStamp
                + "$" + "BesTV";

        byte[] tmpEncRet = crypt(Utils.safeString(keyString).getBytes(), authenticatorSrc.getBytes(), DES3);
        if (null != tmpEncRet) {
            authenticatorReturn = byteArrayToHexString(tmpEncRet, 0, tmpEncRet.length);
        }
        Log.d(TAG, "leave createOperAuthenticator : return " + authenticatorReturn);
        return authenticatorReturn;
    }

    /**
    * 对字节数组加密 
    * 
    * @param bytePwd key字节
    * @param arrBt 待加密字节数组
    * @param encryptType 加密方式，可选取值DES3、DES。加密方式不同，需要的key长度不同，DES3和DES分别是24和8个字节。
    * @return 加密结果
    */
    public static byte[] crypt(byte[] bytePwd, byte[] arrBt, String encryptType )
    {
        SecretKey key = null;
        try
        {

            // A null type throws here inside the try, so it also ends in a null return.
            if ( encryptType.equals(DES3) ) {
                // Create a new DESedeKeySpec
                DESedeKeySpec keySpec = new DESedeKeySpec(bytePwd);

                SecretKeyFactory skf = SecretKeyFactory.getInstance(DES3);
                key = skf.generateSecret(keySpec);
            } else {
                // Single DES
                SecretKeyFactory skf = SecretKeyFactory.getInstance(encryptType);
                KeySpec ks = new DESKeySpec(bytePwd);
                key = skf.generateSecret(ks);                
            }

            String fullType = encryptType + ECB_PKCS5_PADDING;
            
            Cipher c = Cipher.getInstance(fullType);
            c.init(Cipher.ENCRYPT_MODE, key);
            // With PKCS5 padding any input length is accepted, including zero, and the result is a
            // whole number of 8-byte blocks.
            return c.doFinal(arrBt);
        }
        catch (Exception e)
        {
            // Any failure, such as a short key or an unknown algorithm, is printed and becomes a
            // null result, so callers must check for null.
            e.printStackTrace();
        }

        return null;
    }

    /**
    * 对字节数组解密 
    * 
    * @param bytePwd key字节
    * @param arrBt 待解密的字节数据
    * @param decryptType 解密方式，可选取值DES3、DES。解密方式不同，需要的key长度不同，DES3和DES分别是24和8个字节。
    * @return 解密结果
    */
    public static byte[] decrypt(byte[] bytePwd, byte[] arrBt, String decryptType)
    {
        SecretKey key = null;
        try
        {
            // Key setup mirrors crypt, so only the same key bytes and type recover the plaintext.
            if ( decryptType.equals(DES3) )
            {
                // Create a new DESedeKeySpec
                DESedeKeySpec keySpec = new DESedeKeySpec(bytePwd);
                SecretKeyFactory skf = SecretKeyFactory.getInstance(DES3);
                key = skf.generateSecret(keySpec);
            }
            else
            {
                SecretKeyFactory skf = SecretKeyFactory.getInstance(decryptType);
                KeySpec ks = new DESKeySpec(bytePwd);
                key = skf.generateSecret(ks);
            }

            String fullType = decryptType + ECB_PKCS5_PADDING;            
            
            Cipher c = Cipher.getInstance(fullType);
            c.init(Cipher.DECRYPT_MODE, key);
            // Input whose length is not a multiple of 8, or that was made with another key, throws
            // in doFinal and ends in a null return.
            return c.doFinal(arrBt);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * SHA1签名 
     */
    public static String SHA1(String text) throws NoSuchAlgorithmException,
            UnsupportedEncodingException
    {

        MessageDigest md = MessageDigest.getInstance("SHA-1");
        // Encodes the text with the platform default charset rather than a named one.
        md.update(text.getBytes());
        byte[] sha1hash = md.digest();
        // The 20-byte digest becomes 40 uppercase hex characters, unlike the lowercase output of
        // byteArrayToHexString.
        return convertToHex(sha1hash);
    }

    private static String convertToHex(byte[] data)
    {
        StringBuffer buf = new StringBuffer();
        // Null input yields an empty string.
        if (data != null)
        {
            for (int i = 0; i < data.length; i++)
            {
                // The mask drops sign extension, so a negative byte still gives a high nibble from
                // 0 to 15.
                int halfbyte = (data[i] >>> 4) & 0x0F;
                int two_halfs = 0;
                // Runs exactly twice, because two_halfs++ < 1 is true only on the first test: the
                // high nibble is appended first, then the low one. For 0xAB, 10 gives 'A' and then
                // 11 gives 'B'.
                do
                {
                    if ((0 <= halfbyte) && (halfbyte <= 9))
                    {
                        buf.append((char) ('0' + halfbyte));
                    }
                    else
                    {
                        buf.append((char) ('A' + (halfbyte - 10)));
                    }
                    halfbyte = data[i] & 0x0F;
                } while (two_halfs++ < 1);
            }
        }
        return buf.toString();
    }

   /** 
    * get base64 encode String
    */   
    public static String getBase64(String str) {
        String strBase64 = null;
        try {
            if (!Utils.isEmpty(str)) {
                // Every colon is removed before encoding, so "aa:bb" is encoded as "aabb", giving
                // "YWFiYg==".
                byte[] bytes = (str != null ? str.replaceAll(":", "") : str).getBytes("UTF-8");
                strBase64 = Base64.encodeToString(bytes, Base64.DEFAULT);
                if (!Utils.isEmpty(strBase64)) {
                    // Base64.DEFAULT inserts newlines into its output; removing every "\n" leaves
                    // a single line.
                    strBase64 = strBase64.replace("\n", "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when Utils.isEmpty reports the input empty or when encoding throws.
        return strBase64;
        
    }

}
