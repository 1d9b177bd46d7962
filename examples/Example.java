/*
 * Runs each DCS_CryptoAPI call once, in an order where each step feeds the next. First comes init,
 * then a random key factor and a store-encryption round trip. Next the two key files in args[0]
 * are exported, and their keys are used for an SM2 sign/verify and an SM4-ECB envelope round trip.
 * Last, the work-key cipher cut from the front of the envelope drives the cpa calls. args[1]
 * becomes the password bytes passed wherever a pbe argument is taken.
 */
import com.zenvora.ccbft.es.DCS_CryptoAPI;
import com.zenvora.ccbft.es.entity.EsRetSM2Key;
import com.zenvora.ccbft.es.entity.EsRetValue;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * Calls each job of DCS_CryptoAPI once, on key files made by stubs/make-keys.sh in DIR.
 * After the build: java -cp target/classes:target/stub examples/Example.java DIR PASSWORD
 */
public class Example {
    public static void main(String[] args) throws Exception {
        // Uses the platform default charset; these bytes must match the password the key files
        // were made with, or every private-key call fails.
        byte[] pbe = args[1].getBytes();
        byte[] userId = "user-001".getBytes();
        byte[] plain = "Hello, SM2 and SM4".getBytes();

        // Init comes first because other calls throw a "not call init function" error before it
        // has run.
        System.out.println("init: " + DCS_CryptoAPI.init("12345678"));
        // The same factor must be passed to data_store_decrypt; a different factor gives an error
        // code.
        byte[] keyFactor = DCS_CryptoAPI.rand_data_gen(16);
        System.out.println("rand_data_gen: " + hex(keyFactor));
        byte[] stored = DCS_CryptoAPI.data_store_encrypt("12345678", keyFactor, plain);
        System.out.println("data_store_encrypt: " + hex(stored));
        System.out.println("data_store_decrypt: " + new String(DCS_CryptoAPI.data_store_decrypt("12345678", keyFactor, stored)));

        // getSm2Key keeps the private key in its password-protected form, so every later
        // private-key call takes pbe again alongside it.
        EsRetSM2Key pri = DCS_CryptoAPI.sm2PriKey_export(pbe, Files.readAllBytes(Paths.get(args[0], "sm2_private.key")));
        System.out.println("sm2PriKey_export: " + new String(pri.getNodeId()) + " " + new String(pri.getGenerateTime()));
        EsRetSM2Key pub = DCS_CryptoAPI.sm2PubKey_export(Files.readAllBytes(Paths.get(args[0], "sm2_public.key")));
        System.out.println("sm2PubKey_export: " + hex(pub.getSm2Key()));

        byte[] sign = DCS_CryptoAPI.data_sm2Sign(null, pbe, pri.getSm2Key(), plain);
        System.out.println("data_sm2Sign: " + hex(sign));
        System.out.println("data_sm2Sign_verify: " + DCS_CryptoAPI.data_sm2Sign_verify(null, pub.getSm2Key(), plain, sign));

        // Only the public key is needed to seal the envelope; opening it takes pbe and the private
        // key cipher.
        byte[] envelope = DCS_CryptoAPI.data_envelope_sm4_ecb_encrypt(null, pub.getSm2Key(), plain);
        System.out.println("data_envelope_sm4_ecb_encrypt: " + hex(envelope));
        System.out.println("data_envelope_sm4_ecb_decrypt: "
            + new String(DCS_CryptoAPI.data_envelope_sm4_ecb_decrypt(null, pbe, pri.getSm2Key(), envelope)));

        // An envelope begins with its key cipher c1 (a 4-byte little-endian length, then c1): a work-key cipher
        int head = 4 + ByteBuffer.wrap(envelope).order(ByteOrder.LITTLE_ENDIAN).getInt();
        // Bytes 4 up to head are c1. For example, a prefix of 0x71 0 0 0 gives length 113 and head
        // 117, so c1 is bytes 4 to 116.
        byte[] workKey = DCS_CryptoAPI.decrypt_workkey_cpa(userId, pbe, pri.getSm2Key(), Arrays.copyOfRange(envelope, 4, head));
        System.out.println("decrypt_workkey_cpa: " + hex(workKey));
        // The cipher is bound to userId; data_decrypt_cpa needs the same id.
        byte[] data = DCS_CryptoAPI.data_encrypt_cpa(userId, workKey, plain);
        System.out.println("data_encrypt_cpa: " + hex(data));
        System.out.println("data_decrypt_cpa: " + new String(DCS_CryptoAPI.data_decrypt_cpa(userId, workKey, data)));
        // Keeps the length prefix and c1, then sizes the array to hold data after them. The
        // arraycopy fills that tail, giving [length][c1][data].
        byte[] cipher = Arrays.copyOf(envelope, head + data.length);
        System.arraycopy(data, 0, cipher, head, data.length);
        EsRetValue value = DCS_CryptoAPI.decrypt_workkey_and_data_cpa(userId, pbe, pri.getSm2Key(), cipher);
        System.out.println("decrypt_workkey_and_data_cpa: " + new String(value.getPlain()) + ", " + hex(value.getKey()));
    }

    static String hex(byte[] bytes) {
        // BigInteger with signum 1 reads the bytes as unsigned, and the width of two digits per
        // byte keeps leading zero bytes; for example {0x00, 0x0f} prints as 000f.
        return String.format("%0" + bytes.length * 2 + "x", new BigInteger(1, bytes));
    }
}
