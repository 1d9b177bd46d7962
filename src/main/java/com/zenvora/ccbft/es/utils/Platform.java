package com.zenvora.ccbft.es.utils;

/**
 * 功能介绍：平台信息[类]
 *
 *===============================================
 *
 * Function: Platform information [class]
 *
 */
public class Platform {

    /*
     * 功       能：本地库在jar包中的目录名, 由操作系统和处理器组成
     *
     * 返       回：如 linux-x86-64, linux-aarch64
     *
     * Function: Folder name of the native library in the jar, made of the OS and the processor
     *
     * Return: such as linux-x86-64, linux-aarch64
     */
    public static String getNativeLibraryResourcePrefix() {
        String osName = System.getProperty("os.name").toLowerCase();
        String os;
        if (osName.startsWith("windows")) os = "win32";
        else if (osName.startsWith("mac")) os = "darwin";
        else os = osName.replaceAll("\\W", "");
        String arch = System.getProperty("os.arch").toLowerCase();
        if (arch.equals("amd64") || arch.equals("x86_64")) arch = "x86-64";
        else if (arch.equals("arm64")) arch = "aarch64";
        else if (arch.matches("i[3-6]86")) arch = "x86";
        return os + "-" + arch;
    }
}
