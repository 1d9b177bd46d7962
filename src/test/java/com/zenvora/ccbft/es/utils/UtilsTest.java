/*
 * Unit tests of helpers that need no init: the length-prefixed byte reader and the Base64 length
 * of EsSecsUtil, the path checks of NativeUtils.loadLibraryFromJar, and the processor mapping of
 * Platform.
 */
package com.zenvora.ccbft.es.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileNotFoundException;
import org.junit.jupiter.api.Test;

class UtilsTest {

    @Test
    void getByteFromCReadsALittleEndianLength() throws Exception {
        // The prefix 2,0,0,0 is a little-endian length of 2, so only 7 and 8 come back and the
        // trailing 9 is ignored.
        assertArrayEquals(new byte[] {7, 8}, EsSecsUtil.getByteFromC(new byte[] {2, 0, 0, 0, 7, 8, 9}));
        byte[] long256 = new byte[4 + 300];
        // Byte 1 set to 1 gives the little-endian length 0x100 = 256, so only 256 of the 300
        // payload bytes are returned.
        long256[1] = 1;
        assertEquals(256, EsSecsUtil.getByteFromC(long256).length);
    }

    @Test
    void base64LengthIsFourCharactersForEachThreeBytes() {
        assertEquals(4, EsSecsUtil.calculateBase64Length(3));
        // Four bytes need a second group of four characters, so the length rounds up from 5.33 to
        // 8.
        assertEquals(8, EsSecsUtil.calculateBase64Length(4));
    }

    @Test
    void loadLibraryFromJarChecksThePath() {
        assertThrows(IllegalArgumentException.class, () -> NativeUtils.loadLibraryFromJar(null));
        assertThrows(IllegalArgumentException.class, () -> NativeUtils.loadLibraryFromJar("lib/libjnidcsapicpa.so"));
        assertThrows(IllegalArgumentException.class, () -> NativeUtils.loadLibraryFromJar("/lib/so"));
        // A well-formed absolute path that is not in the jar fails with FileNotFoundException, not
        // IllegalArgumentException.
        assertThrows(FileNotFoundException.class, () -> NativeUtils.loadLibraryFromJar("/lib/none/libnone.so"));
    }

    @Test
    void resourcePrefixNamesBothLinuxProcessors() {
        // Saves the real value; the finally block restores it so later tests see the true
        // processor. os.name is left unchanged, so the expected "linux-" prefix holds only when
        // the tests run on Linux.
        String arch = System.getProperty("os.arch");
        try {
            System.setProperty("os.arch", "amd64");
            assertEquals("linux-x86-64", Platform.getNativeLibraryResourcePrefix());
            System.setProperty("os.arch", "aarch64");
            assertEquals("linux-aarch64", Platform.getNativeLibraryResourcePrefix());
        } finally {
            System.setProperty("os.arch", arch);
        }
    }
}
