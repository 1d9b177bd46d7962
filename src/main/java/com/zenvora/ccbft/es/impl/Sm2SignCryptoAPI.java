package com.zenvora.ccbft.es.impl;

import com.zenvora.ccbft.es.entity.DCSCryptoAPIException;
import com.zenvora.ccbft.es.utils.EsSecsUtil;

/**
 * 功能介绍：国密签名验签算法[类]
 *
 *===============================================
 *
 * Function: National cryptographic signature and verification algorithm [class]
 *
 */

public class Sm2SignCryptoAPI {
    /********************************************************************************************************
     * Method
     ********************************************************************************************************/
    /*
     * 功       能：SM2数据签名
     *
     * 入       参：pbe：保护设备私钥的密码
     *           sm2PriKeyCipher：SM2密钥密文
     *           plain：待签名明文
     * 返       回：signValue：SM2签名值
     *
     * Function: SM2 data signature
     *
     * Input parameter: pbe: password protecting the device private key
     *               sm2PriKeyCipher：SM2 key ciphertext
     *               Plain: plaintext to be signed
     *
     * Return:  signValue：SM2 signature value
     */
    public static byte[] data_sm2Sign(String rmcAddress,byte[] pbe,byte[] sm2PriKeyCipher, byte[] plain) throws DCSCryptoAPIException {
    	String localId=EsSecsUtil.get_localId(rmcAddress);
        String curMethodName = "data_sm2Sign";
        EsSecsUtil.check_init(curMethodName);
        EsSecsUtil.checkByteParamIsEmpty(curMethodName,"pbe",pbe);
        EsSecsUtil.checkByteParamIsEmpty(curMethodName,"sm2PriKeyCipher",sm2PriKeyCipher);
        EsSecsUtil.checkByteParamIsEmpty(curMethodName,"plain",plain);
        byte[] signValue = new byte[1024];
        int status = data_sm2Sign0(localId,pbe,sm2PriKeyCipher, plain, signValue);
        EsSecsUtil.checkError(curMethodName,status);
        return EsSecsUtil.getByteFromC(signValue);
    }

    /*
     * 功        能：SM2签名值验证
     *
     * 入       参：pubKey：SM2公钥
     *           plain：待验签的明文
     *           signValue：SM2签名值
     * 返       回：true：验签成功
     *
     * Function: SM2 signature verification
     *
     * Input parameter: pubKey: SM2 public key
     *               plain: plaintext to be verified
     *               signValue: SM2 signature value
     *
     * Return:  true: Signature verification succeeded
     */
    public static boolean data_sm2Sign_verify(String rmcAddress,byte[] pubkey,  byte[] plain, byte[] signValue) throws DCSCryptoAPIException {
    	String localId=EsSecsUtil.get_localId(rmcAddress);
        String curMethodName = "data_sm2Sign_verify";
        EsSecsUtil.check_init(curMethodName);
        EsSecsUtil.checkByteParamIsEmpty(curMethodName,"pubkey",pubkey);
        EsSecsUtil.checkByteParamIsEmpty(curMethodName,"plain",plain);
        EsSecsUtil.checkByteParamIsEmpty(curMethodName,"signValue",signValue);
        int status = data_sm2Sign_verify0(localId, pubkey, plain, signValue);
        EsSecsUtil.checkError(curMethodName,status);
        return true;
    }

    /********************************************************************************************************
     * Native Method
     ********************************************************************************************************/
    private static native int data_sm2Sign0(String localId, byte[] pbe, byte[] sm2PriKeyCipher, byte[] plain, byte[] signValue);

    private static native int data_sm2Sign_verify0(String localId, byte[] pubkey, byte[] plain, byte[] signValue);

}
