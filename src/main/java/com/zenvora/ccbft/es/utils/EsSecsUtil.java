package com.zenvora.ccbft.es.utils;

import com.zenvora.ccbft.es.entity.DCSCryptoAPIException;
import com.zenvora.ccbft.es.impl.EsCommonImpl;

import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Arrays;

/**
 * Static helpers for argument checks, little-endian length prefixes and config path lookup; every
 * failed check throws DCSCryptoAPIException.
 */
public class EsSecsUtil {

    public static int NODEIDLENGTH = 8;
    public static int E2E_ECB = 0x01;
    public static int E2E_CBC = 0x02; // in encrypt mod
    public static int RESULTBYTELEN = 4;
    public static int MAX_HASH_LEN = 32;

    /**
     * @param errorName
     * @param result
     * @throws DCSCryptoAPIException
     */
    public static void checkError(String errorName, int result) throws DCSCryptoAPIException {
        // Zero is the only success code; any other value, negative included, becomes an exception
        // carrying that number.
        if (result != 0) {
            throw new DCSCryptoAPIException(errorName + " return error code[" + Integer.toString(result) + "]");
        }
    }

    /**
     * @param len
     */
    public static byte[] genReturnByte(int len) {
        // Allocates 16 bytes beyond the requested length, e.g. len 32 gives a 48-byte buffer.
        return (new byte[len + 16]);
    }

    /**
     * Reads a 4-byte little-endian length prefix and returns the data that follows it.
     *
     * @param iptByte
     * @throws DCSCryptoAPIException
     */
    public static byte[] getByteFromC(byte[] iptByte) throws DCSCryptoAPIException {

        // The length is little-endian in bytes 0..3, so bytes 01 00 00 00 give 1. A negative
        // length throws NegativeArraySizeException, and one larger than the data after the prefix
        // makes arraycopy throw IndexOutOfBoundsException.
        int dataLen = EsSecsUtil.ByteHHToInt(iptByte, 0);
        byte[] retData = new byte[dataLen];
        System.arraycopy(iptByte, 4, retData, 0, dataLen);
        return retData;
    }

    /**
     * @param stringName
     * @param paraName
     * @param stringValue
     * @throws DCSCryptoAPIException
     */
    public static void checkStringParamIsEmpty(String stringName, String paraName, String stringValue) throws DCSCryptoAPIException {

        if (stringValue == null) {
            throw new DCSCryptoAPIException(stringName + " input " + paraName + " is NULL error!");
        }
    }

    /**
     * @param stringName
     * @param paraName
     * @param stringValue
     * @param paraLen
     * @throws DCSCryptoAPIException
     */
    static void checkStringParamLength(String stringName, String paraName, String stringValue, int paraLen) throws DCSCryptoAPIException {

        // The value is dereferenced without a null check, so callers run the null check first, as
        // checkNodeID does.
        if (stringValue.length() != paraLen) {
            throw new DCSCryptoAPIException(stringName + " input " + paraName + "[" + stringValue + "] error," + paraName + " length must be equal to " + paraLen + "!");
        }
    }

    /**
     * @param stringName
     * @param argName
     * @param nodeId
     * @param nodeLen
     * @throws DCSCryptoAPIException
     */
    public static void checkNodeID(String stringName, String argName, String nodeId, int nodeLen) throws DCSCryptoAPIException {

        // Order matters: the null check must come before the length check.
        checkStringParamIsEmpty(stringName, argName, nodeId);
        checkStringParamLength(stringName, argName, nodeId, nodeLen);
    }

    /**
     * @param stringName
     * @param argName
     * @param stringValue
     * @throws DCSCryptoAPIException
     */
    public static void checkByteParamIsEmpty(String stringName, String argName, byte[] stringValue) throws DCSCryptoAPIException {

        if (stringValue == null) {
            throw new DCSCryptoAPIException(stringName + " input " + argName + " is NULL error!");
        }
    }

    /**
     * @param stringName
     * @param argName
     * @param stringValue
     * @param paraLen
     * @throws DCSCryptoAPIException
     */
    public static void checkByteParamLength(String stringName, String argName, byte[] stringValue, int paraLen) throws DCSCryptoAPIException {

        if (stringValue.length != paraLen) {
            throw new DCSCryptoAPIException(stringName + " input " + argName + "length [" + stringValue.length + "] error," + argName + " length must be equal to " + paraLen + "!");
        }
    }

    /**
     * 可变长度
     * 
     * @param stringName
     * @param argName
     * @param stringValue
     * @param minLen
     * @param maxLen
     * @throws DCSCryptoAPIException 
     */
    public static void checkByteParamLengthRang(String stringName, String argName, byte[] stringValue, int minLen, int maxLen) throws DCSCryptoAPIException {

        // Both bounds are inclusive; lengths from minLen to maxLen pass.
        if (stringValue.length < minLen) {
            throw new DCSCryptoAPIException(stringName + " input " + argName + " length [" + stringValue.length + "]  less than to " + minLen + "error !");
        } else if (stringValue.length > maxLen) {
            throw new DCSCryptoAPIException(stringName + " input " + argName + " length [" + stringValue.length + "]  more than to " + maxLen + "error !");
        }
    }

    /**
     * @param stringName
     * @param argName
     * @param stringValue
     * @param keyType
     * @throws DCSCryptoAPIException
     */
    public static boolean checkCipherKeyIsEmpty(String stringName, String argName, byte[] stringValue, byte[] keyType) throws DCSCryptoAPIException {

        // With key type "FFFF" a null key throws; for any other type a null key is allowed and
        // reported by returning true.
        if (Arrays.equals(keyType, "FFFF".getBytes())) {
            checkByteParamIsEmpty(stringName, argName, stringValue);
        } else {
            if (stringValue == null) { // NULL byte[]
                return true;
            }
        }

        return false;
    }

    /**
     * @param stringName
     * @param argName
     * @param e2eType
     * @param stringValue
     * @throws DCSCryptoAPIException
     */
    public static boolean checkIVIsEmpty(String stringName, String argName, int e2eType, byte[] stringValue) throws DCSCryptoAPIException {

        // Only CBC requires an IV; for other modes a null IV returns true instead of throwing.
        if (e2eType == E2E_CBC) {
            checkByteParamIsEmpty(stringName, argName, stringValue);
        } else {
            if (stringValue == null) { // NULL byte[]
                return true;
            }
        }
        return false;
    }

    /**
     * @param stringName
     * @throws DCSCryptoAPIException
     */
    public static void check_init(String stringName) throws DCSCryptoAPIException {
        
        // A flag of zero means init has not run; any nonzero value passes.
        if (EsCommonImpl.init_flag == 0) {
            throw new DCSCryptoAPIException(stringName + "not call init function error!");
        }
    }

    /**
     * @param localID
     */
    public static String get_localId(String localID) {

        if (localID == null) {
            // The default has eight characters, matching NODEIDLENGTH.
            return "12345678"; // default value
        } else {
            return localID;
        }
    }

    /**
     * int(bigendian) byte[]转int
     * @param buffer
     * @param startpos
     */
    public static int ByteLHToInt(byte[] buffer, int startpos) {
      // Big-endian: bytes 00 00 01 02 give 258. Four bytes must exist from startpos.
      return (buffer[startpos+0]&0xff)<<24 | (buffer[startpos+1]&0xff)<<16 | (buffer[startpos+2]&0xff)<<8 | (buffer[startpos+3]&0xff);
    }

    /**
     * int(littleendian) byte[]转int
     * @param buffer
     * @param startpos
     */
    public static int ByteHHToInt(byte[] buffer, int startpos) {
      // Little-endian mirror: bytes 02 01 00 00 give 258. Masking with 0xff stops negative bytes
      // from sign-extending into higher bits.
      return (buffer[startpos+0]&0xff) | (buffer[startpos+1]&0xff)<<8 | (buffer[startpos+2]&0xff)<<16 | (buffer[startpos+3]&0xff)<<24 ;
    }

    /**
     * @param rawl
     */
    public static int calculateBase64Length(int rawl) {

      int npacks = (rawl % 3 != 0) ? (rawl / 3) + 1 : rawl / 3;	
      return npacks << 2;	
    }

    /**
     * Get Config envirment secs property path
     * 
     * @throws DCSCryptoAPIException
     */
    public static byte[] getCfgAbsolutePath() throws DCSCryptoAPIException {

        byte[] env_path = null;
        String project_abs_path = initProjectPath();
        System.out.println("path=" + project_abs_path);
        // Resolved against the working directory, not the project path; that path only appears in
        // the error message.
        File tmp_file = new File("config/cesapi.properties");

        if (tmp_file.exists() == true) {
            env_path = tmp_file.getAbsolutePath().getBytes();
        } else {
            throw new DCSCryptoAPIException("getCfgAbsolutePath " + "config/cesapi.properties from " + project_abs_path + " error, file no exists!");
        }
        return env_path;
    }

    /**
     * init project path
     */
    private static String initProjectPath() {
      URL url = EsSecsUtil.class.getProtectionDomain().getCodeSource().getLocation();
      String filePath = null;
      try {
        // Decoding turns %20 and other URL escapes back into characters so the path matches the
        // file system.
        filePath = URLDecoder.decode(url.getPath(), "utf-8");// 转化为utf-8编码，支持中文
      } catch (Exception e) {
        e.printStackTrace();
      }
      System.out.println(filePath);
      // When running from a jar, the location names the jar file itself, so only its directory is
      // kept.
      if (filePath.endsWith(".jar")) {// 可执行jar包运行的结果里包含".jar"
        // 截取路径中的jar包名
        filePath = filePath.substring(0, filePath.lastIndexOf("/") + 1);
      }
      // Drops a trailing bin directory so the result is its parent, e.g. /app/bin/ becomes /app/.
      if(filePath.endsWith("bin/") || filePath.endsWith("bin\\")){// 去掉末尾的bin目录
        filePath = filePath.substring(0, filePath.lastIndexOf("bin"));
      }
      File file = new File(filePath);
      filePath = file.getAbsolutePath();//得到windows下的正确路径
      return filePath;	
    }

}
