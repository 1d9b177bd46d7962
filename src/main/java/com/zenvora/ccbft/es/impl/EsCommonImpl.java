/*
 * Loads the native crypto library, initializes it, and draws random key-factor bytes from it.
 * Either init overload returns true at once when init_flag is non-zero; otherwise it loads the
 * library (a jar resource picked by platform and OS name, or an explicit file path), converts the
 * id with get_localId, calls init0, passes the status to checkError and then sets init_flag to 1.
 * The other wrappers shown call EsSecsUtil.check_init before their native calls, so an init must
 * run first.
 */
package com.zenvora.ccbft.es.impl;

import com.zenvora.ccbft.es.entity.DCSCryptoAPIException;
import com.zenvora.ccbft.es.utils.EsSecsUtil;
import com.zenvora.ccbft.es.utils.NativeUtils;
import com.zenvora.ccbft.es.utils.Platform;

import java.io.File;

/**
 * 功能介绍：基本方法[类]
 *
 *===============================================
 *
 * Function: Basic methods [class]
 *
 */
public class EsCommonImpl {
    /*******************************************************************************************************
     * Properties
     ********************************************************************************************************/
    public static int init_flag = 0;
    private static String jniNameString = "libjnidcsapicpa";
    private static final String version = "0.0.1.0";         //集成到jar包中库的版本

    /********************************************************************************************************
     * Method
     ********************************************************************************************************/
    /*
     * 功       能：初始化函数，从jar包中加载本地库
     *
     * 入       参：localId：自定义
     *
     * 返       回：true：初始化成功
     *
     * Function: Initialize function, loads the native library bundled in the jar
     *
     * Input parameter: localId: Customize
     *
     * Return: true: init correctly
     * */
    public static boolean init(String localId) throws DCSCryptoAPIException {
        // A non-zero flag means an earlier init finished, so the call reports success without
        // loading again or calling init0.
        if(init_flag != 0){
            System.out.println("init has been calling!");
            return true;
        }
        String jniLibName = jniNameString + "."  + version;
        // The resource path becomes /lib/, the platform prefix, a slash, then
        // libjnidcsapicpa.0.0.1.0 and the suffix, for example ending in
        // libjnidcsapicpa.0.0.1.0.so.
        String resourcePrefix = "/lib/" + Platform.getNativeLibraryResourcePrefix() + "/";
        String jniLibResourcePath = resourcePrefix + jniLibName;
        String osName= System.getProperty("os.name");
        System.out.println("os.name: " + osName);
        String suffix;
        // Any OS name whose lowercase form contains win selects .dll; every other name selects
        // .so.
        if(osName.toLowerCase().contains("win")) suffix = ".dll";
        else suffix = ".so";
        String jniLibObjectName = jniLibResourcePath + suffix;

        int init_recode;
        if(init_flag == 0){
            try {
                System.out.println("start load " + jniLibObjectName + "!");
                NativeUtils.loadLibraryFromJar(jniLibObjectName);
                System.out.println("load " + jniNameString + " success !");
            }catch (Exception e){
                e.printStackTrace();
                // Load failures are wrapped with the resource path and cause message, so init0 is
                // not reached when this load throws.
                throw new DCSCryptoAPIException("init load " + jniLibObjectName + " error! " + e.getMessage());
            }
        }else{
            System.out.println("jniLibName has been loading!");
        }

        // The same get_localId conversion the data wrappers apply to their address argument
        // happens here before init0.
        localId = EsSecsUtil.get_localId(localId);
        init_recode =init0(localId);

        EsSecsUtil.checkError("init",init_recode);

        // Set only after the init0 status has gone through checkError, so the flag marks a
        // completed init.
        init_flag = 1;
        return true;
    }

    public static boolean init(String rmcAddress,String libraryPath) throws DCSCryptoAPIException {
        if(init_flag != 0){
            System.out.println(libraryPath + " has been loading!");
            return true;
        }

        File cryptoFile = new File(libraryPath);
        // A missing file is only reported on standard output; the load below is still attempted
        // with the same path.
        if(!cryptoFile.exists()){
            System.out.println(libraryPath + " dynamic library not exists!");
        }

        try {
            System.out.println("start load " + libraryPath + "!");
            // System.load expects an absolute path to the library file.
            System.load(libraryPath);
            System.out.println("load " + libraryPath + " success !");
        }catch (Exception e){
            e.printStackTrace();
        }

        int init_recode;

        rmcAddress = EsSecsUtil.get_localId(rmcAddress);
        init_recode = init0(rmcAddress);
        EsSecsUtil.checkError("init",init_recode);

        init_flag = 1;
        return true;
    }

    /*
     * 功       能：数据密钥因子生成函数
     *
     * 入       参：len：随机数长度
     * 返       回：加密组件内部生成的key因子随机数
     *
     * Function: Data key factor generation function
     *
     * Input parameter: len: random number length
     * Return:  The key factor random number generated internally by the encryption component
     */
    public static byte[] rand_data_gen(int len) throws DCSCryptoAPIException {
        // The output buffer holds len + 4 bytes, for example 20 for a 16-byte factor, and is read
        // back with getByteFromC after the status check.
        byte[] keyFactor = new byte[len + 4];
        int status = rand_data_gen0(len, keyFactor);
        EsSecsUtil.checkError("rand_data_gen", status);
        return EsSecsUtil.getByteFromC(keyFactor);
    }


    /********************************************************************************************************
     * Native Method
     ********************************************************************************************************/
    private static native int init0(String localId);

    private static native int rand_data_gen0(int len, byte[] keyFactor);

}
