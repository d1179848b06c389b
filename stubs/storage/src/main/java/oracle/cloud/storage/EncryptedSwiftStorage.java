/* Part of the stand-in for the storage SDK (oracle.cloud.storage): the encrypted CloudStorage. Object
   content is encrypted on the client: a fresh AES key per object (AES/CBC), itself wrapped with the
   configured RSA public key (OAEP) and stored ahead of the ciphertext. Such objects carry the
   "Digest" metadata (X-Object-Meta-Digest), the SHA-256 of the public key that wrapped the content key;
   reading back needs the matching private key. Objects without that metadata are read as they are. */
package oracle.cloud.storage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.HttpURLConnection;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import oracle.cloud.storage.model.Key;

class EncryptedSwiftStorage extends SwiftStorage {
    static final String DIGEST = "Digest";
    private static final String KEY_WRAP = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";
    private static final String CONTENT_CIPHER = "AES/CBC/PKCS5Padding";

    EncryptedSwiftStorage(CloudStorageConfig config) {
        super(config);
    }

    @Override
    public Key storeObject(String container, String key, String contentType, InputStream content) {
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            SecretKey contentKey = generator.generateKey();
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);

            Cipher wrap = Cipher.getInstance(KEY_WRAP);
            wrap.init(Cipher.WRAP_MODE, config.keyPair.getPublic());
            byte[] wrapped = wrap.wrap(contentKey);
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(header);
            out.writeShort(wrapped.length);
            out.write(wrapped);
            out.write(iv);

            Cipher cipher = Cipher.getInstance(CONTENT_CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, contentKey, new IvParameterSpec(iv));
            InputStream encrypted = new SequenceInputStream(new ByteArrayInputStream(header.toByteArray()),
                    new CipherInputStream(content, cipher));

            Map<String, String> headers = new HashMap<>();
            headers.put("X-Object-Meta-" + DIGEST, fingerprint());
            put(container, key, contentType, headers, encrypted);
            return describeObject(container, key);
        } catch (GeneralSecurityException | IOException e) {
            throw new RuntimeException("Cannot encrypt " + container + "/" + key, e);
        }
    }

    @Override
    public InputStream retrieveObject(String container, String key) {
        HttpURLConnection c = get(container, key);
        InputStream in = stream(c);
        String digest = c.getHeaderField("X-Object-Meta-" + DIGEST);
        if (digest == null) {
            return in;
        }
        try {
            if (!digest.equals(fingerprint())) {
                in.close();
                throw new RuntimeException(container + "/" + key + " was encrypted with another key pair");
            }
            DataInputStream data = new DataInputStream(in);
            byte[] wrapped = new byte[data.readUnsignedShort()];
            data.readFully(wrapped);
            byte[] iv = new byte[16];
            data.readFully(iv);

            Cipher unwrap = Cipher.getInstance(KEY_WRAP);
            unwrap.init(Cipher.UNWRAP_MODE, config.keyPair.getPrivate());
            SecretKey contentKey = (SecretKey) unwrap.unwrap(wrapped, "AES", Cipher.SECRET_KEY);
            Cipher cipher = Cipher.getInstance(CONTENT_CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, contentKey, new IvParameterSpec(iv));
            return new CipherInputStream(data, cipher);
        } catch (GeneralSecurityException | IOException e) {
            throw new RuntimeException("Cannot decrypt " + container + "/" + key, e);
        }
    }

    private String fingerprint() throws GeneralSecurityException {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(config.keyPair.getPublic().getEncoded());
        return "SHA-256:" + Base64.getEncoder().encodeToString(hash);
    }
}
