package oracle.eclipse.tools.cloud.storage;

import static oracle.eclipse.tools.cloud.StandIns.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.OracleCloudTools;
import oracle.eclipse.tools.cloud.StandIns;
import oracle.eclipse.tools.cloud.java.FileFacade;
import oracle.eclipse.tools.cloud.java.ResourceFacade;
import oracle.eclipse.tools.cloud.profile.StorageServiceDesc;

import oracle.cloud.storage.model.AclType;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.sapphire.PossibleValuesService;
import org.eclipse.sapphire.modeling.Status;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import cloud.stubs.tas.TasServer;
import eclipse.host.EclipseHost;

/**
 * The storage jobs against OpenStack Swift (stubs/storage/swift-setup.sh; its settings are read from
 * swift.properties in the folder named by SWIFT_STATE, by default /var/lib/stub-swift), the storage
 * service found through the TAS stand-in.
 */
class StorageJobsTest {

    /**
     * Base-36 form of the start time in milliseconds, appended to domain, connection and container
     * names so that each run's objects are kept apart from those of earlier runs.
     */
    static final String RUN = Long.toString(System.currentTimeMillis(), 36);
    static Properties swift;
    static StorageServiceDesc storage;

    @BeforeAll
    static void connect() throws Exception {
        EclipseHost.start();
        swift = StandIns.swift();
        final String domain = "storagedom" + RUN;
        final TasServer tas = TasServer.start();
        // The service's REST URL is Swift's storage URL, so everything the connection does with
        // storage reaches the real Swift store.
        tas.addService(domain, "Storage", "Storage", "READY", Map.of("REST", swift.getProperty("storageUrl")), true);

        final CloudConnection connection = StandIns.connect(tas, domain, swift.getProperty("user"), swift.getProperty("password"), "storage-" + RUN);
        storage = connection.getStorageService(null);
        // The failure message lists the connection's services, which shows what TAS returned when
        // no storage service is found.
        assertNotNull(storage, connection.services().content().toString());
    }

    static String unique(final String name) {
        return name + "-" + RUN;
    }

    /**
     * Keeps the order of the input, so tests can compare listing order as well as content.
     */
    static List<String> names(final List<? extends ResourceFacade> resources) {
        final List<String> names = new ArrayList<>();
        for (ResourceFacade r : resources) {
            names.add(r.name());
        }
        return names;
    }

    static String read(final InputStream in) throws Exception {
        // The try-with-resources on an existing variable closes the stream once it has been read,
        // even when decoding throws.
        try (in) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static StorageContainer container(final String name) {
        // The cast assumes that createContainer returns a StorageContainer; the assertion fails
        // the calling test when creation gives null.
        final StorageContainer c = (StorageContainer) storage.createContainer(unique(name));
        assertNotNull(c);
        return c;
    }

    @Test
    void containersAreListedCreatedAndDeletedWithTheirObjects() throws Exception {
        final String name = unique("jobs");
        assertFalse(storage.contains(name));
        final StorageContainer c = (StorageContainer) storage.createContainer(name);
        assertTrue(names(storage.members().content()).contains(name));

        c.file("a.txt", true).write(new ByteArrayInputStream("hello".getBytes(StandardCharsets.UTF_8)));
        // Stored directly through the connection with a slash in its key, so the container also
        // holds an object that lists as a pseudo-folder, and the delete below must remove a
        // container that still has objects.
        storage.getConnection().storeObject(name, "in/folder.txt", "text/plain", new ByteArrayInputStream(new byte[1]));

        c.delete();
        assertFalse(names(storage.members().content()).contains(name));
        assertNull(storage.member(name));
    }

    @Test
    void containerPropertiesShowTheAclsSetOnTheContainer() throws Exception {
        final StorageContainer c = container("acls");
        final String domain = "storagedom" + RUN;
        final String readOnly = domain + ".Storage.Storage_ReadOnlyGroup";
        final String readWrite = domain + ".Storage.Storage_ReadWriteGroup";
        c.setACLs(AclType.READ, readOnly + "," + readWrite);
        c.setACLs(AclType.WRITE, readWrite);
        // Reads the write ACL back from the server rather than from the model, to show that
        // setACLs reached Swift.
        assertEquals(readWrite, storage.getConnection().getContainerAcl(c.name(), AclType.WRITE));

        // The properties model is filled from the container and needs the storage service before
        // it can resolve its URL and referer values.
        final IContainerProperties props = IContainerProperties.TYPE.instantiate(new ContainerPropertyResource(c));
        props.setStorageService(storage);
        assertEquals(c.name(), props.getName().content());
        assertEquals(swift.getProperty("storageUrl") + "/" + c.name(), props.getUrl().content());
        final List<String> acls = new ArrayList<>();
        for (IAcl acl : props.getAcls()) {
            acls.add(acl.getReferer().content() + "=" + acl.getType().content());
        }
        // The read-write group is in both the read and the write ACL, so it is merged into a
        // single READWRITE entry, while the group only in the read ACL stays READ.
        assertEquals(List.of(readOnly + "=READ", readWrite + "=READWRITE"), acls);
        final List<String> roles = new ArrayList<>();
        for (IReferer r : props.getRefererValues()) {
            roles.add(r.getName().content());
        }
        assertTrue(roles.contains(readWrite), roles.toString());
        assertTrue(props.getAcls().get(0).getReferer().validation().ok());
        c.delete();
    }

    @Test
    void objectsAndPseudoFoldersAreListedWrittenReadCopiedRenamedAndDeleted() throws Exception {
        final StorageContainer c = container("objects");
        final StorageContainer target = container("objects-copy");
        final FileFacade file = c.file("notes.txt", true);
        assertNotNull(file);
        file.write(new ByteArrayInputStream("first notes".getBytes(StandardCharsets.UTF_8)));
        // "first notes" is 11 bytes in UTF-8, so the size reflects the uploaded content.
        assertEquals(11, file.size());
        for (String name : List.of("dir/other.txt", "dir/sub/a.txt", "dir/sub/ab.txt", "dir/sub/b.txt")) {
            storage.getConnection().storeObject(c.name(), name, "text/plain", new ByteArrayInputStream(name.getBytes(StandardCharsets.UTF_8)));
        }
        // The four objects were stored behind the model's back, so the member list is fetched
        // again before it is checked.
        c.members().fetch();
        // Keys with a slash are grouped under their first segment, so the four dir/... objects
        // appear as the single pseudo-folder "dir".
        assertEquals(List.of("dir", "notes.txt"), names(c.members().content()));
        final StorageFolder dir = (StorageFolder) c.member("dir");
        // Objects are named by their full key, and nested folders by their last segment, so "dir"
        // holds the object dir/other.txt and the folder "sub".
        assertEquals(List.of("dir/other.txt", "sub"), names(dir.members().content()));
        final StorageFolder sub = (StorageFolder) dir.member("sub");
        assertEquals(List.of("dir/sub/a.txt", "dir/sub/ab.txt", "dir/sub/b.txt"), names(sub.members().content()));
        // Each object was written with its own key as its body, so reading b.txt through the
        // folder returns "dir/sub/b.txt"; the relative name is resolved inside the folder.
        assertEquals("dir/sub/b.txt", read(((FileFacade) sub.file("b.txt")).content()));

        final StorageObject notes = (StorageObject) c.member("notes.txt");
        assertEquals("text/plain", notes.type());
        assertEquals("first notes", read(notes.content()));

        final StorageObject copy = (StorageObject) notes.copy(target, new NullProgressMonitor());
        assertEquals("first notes", read(copy.content()));

        final StorageObject renamed = (StorageObject) notes.rename("renamed.txt");
        assertEquals("first notes", read(renamed.content()));
        // Renaming removes the old key, so the container no longer has a member under the old
        // name.
        assertNull(c.member("notes.txt"));

        renamed.delete();
        assertNull(c.member("renamed.txt"));
        target.delete();
        c.delete();
    }

    @Test
    void manifestObjectIsCreatedWithTheWizardServicesAndReadsAsTheJoinedSegments() throws Exception {
        final StorageContainer segments = container("segments");
        for (String part : List.of("part_1.txt", "part_2.txt", "readme")) {
            segments.file(part, true).write(new ByteArrayInputStream(part.getBytes(StandardCharsets.UTF_8)));
        }
        final StorageContainer c = container("manifests");

        final IManifestObjectProperties wizard = IManifestObjectProperties.TYPE.instantiate();
        wizard.setStorageService(storage);
        // The segment-container choices come from the service's container list, so the new
        // container must be offered.
        assertTrue(wizard.getSegmentContainer().service(PossibleValuesService.class).values().contains(segments.name()));
        wizard.setSegmentContainer(segments.name());
        final PossibleValuesService prefixes = wizard.getPrefix().service(PossibleValuesService.class);
        // The prefix choices fill in later, so the test polls until "part_" appears before
        // checking the whole set.
        waitFor(() -> prefixes.values().contains("part_"), "the segment prefixes");
        // Of part_1.txt, part_2.txt and readme, only the two part files give a prefix, so exactly
        // one value is offered.
        assertEquals(Set.of("part_"), prefixes.values());
        wizard.setPrefix("part_");
        assertEquals("text/plain", wizard.getContentType().content());
        wizard.setManifestName("joined_all");
        // The test expects "joined_all" to fail validation with an error, "readme" to be refused
        // because an object of that name exists in the segment container, and "part" to pass.
        assertEquals(Status.Severity.ERROR, wizard.getManifestName().validation().severity());
        wizard.setManifestName("readme");
        assertTrue(wizard.getManifestName().validation().message().startsWith("Object already exists"));
        wizard.setManifestName("part");
        assertTrue(wizard.getManifestName().validation().ok());

        // The manifest is created with the wizard's values but under the name "joined", in a
        // different container from the segments.
        final ManifestObject manifest = (ManifestObject) c.createManifestObject("joined", wizard.getContentType().content(),
                wizard.getSegmentContainer().content(), wizard.getPrefix().content(), Map.of("Owner", "tester"));
        // The manifest header is the segment container and the prefix joined by a slash.
        assertEquals(segments.name() + "/part_", manifest.getObjectManifest());
        // Reading the manifest joins the bodies of the segments matching the prefix in name order,
        // part_1.txt then part_2.txt; readme does not match, so it is left out.
        assertEquals("part_1.txtpart_2.txt", read(manifest.content()));
        assertTrue(storage.isManifestObject(c.name(), "joined"));

        // Built from a fresh describeContainer call, so "joined" is looked up from what the server
        // lists rather than from the instance that created it.
        final StorageContainer listed = new StorageContainer(storage, storage.getConnection().describeContainer(c.name()), null);
        final ManifestObject again = (ManifestObject) listed.member("joined");
        final IManifestObjectProperties props = IManifestObjectProperties.TYPE.instantiate(new ManifestObjectPropertyResource(again));
        props.setStorageService(storage);
        props.setContainer(listed);
        assertEquals(segments.name(), props.getSegmentContainer().content());
        assertEquals("part_", props.getPrefix().content());
        assertEquals("text/plain", props.getContentType().content());
        assertEquals("joined", props.getName().content());
        // Only the single Owner entry passed at creation is shown as custom metadata.
        assertEquals(1, props.getCustomMetadata().size());
        assertEquals("Owner", props.getCustomMetadata().get(0).getName().content());
        assertEquals("tester", props.getCustomMetadata().get(0).getValue().content());
        assertEquals(Boolean.FALSE, props.isEncrypted().content());

        // "logs-other" shares the text "logs" but not the prefix "logs/part_", so it must stay out
        // of the joined content.
        for (String part : List.of("logs/part_1.txt", "logs/part_2.txt", "logs-other")) {
            storage.getConnection().storeObject(segments.name(), part, "text/plain", new ByteArrayInputStream(part.getBytes(StandardCharsets.UTF_8)));
        }
        final ManifestObject logs = (ManifestObject) c.createManifestObject("logs", "text/plain", segments.name(), "logs/part_", Map.of());
        final ManifestObject renamedLogs = (ManifestObject) logs.rename("logs_renamed");
        // Renaming a manifest keeps its header, so the renamed object still points at the same
        // segments.
        assertEquals(segments.name() + "/logs/part_", renamedLogs.getObjectManifest());
        assertEquals("logs/part_1.txtlogs/part_2.txt", read(renamedLogs.content()));

        c.delete();
        segments.delete();
    }

    /**
     * Returns the Base64 forms of a new 2048-bit RSA key pair, the private key (PKCS#8 encoding)
     * first and the public key (X.509 encoding) second.
     */
    static String[] keyPair() throws Exception {
        final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        final KeyPair kp = generator.generateKeyPair();
        return new String[] { Base64.getEncoder().encodeToString(kp.getPrivate().getEncoded()),
                Base64.getEncoder().encodeToString(kp.getPublic().getEncoded()) };
    }

    @Test
    void uploadsToAContainerWithAKeyPairAreStoredEncryptedAndReadBackDecrypted() throws Exception {
        final StorageContainer c = container("secret");
        // Key-pair entries are added to the shared service configuration; one whose path is a
        // container name covers every object uploaded into that container.
        final IKeyPairConfig kpCfg = storage.getConfig().getObjectKeyPairs().insert();
        kpCfg.setStorageService(storage);
        kpCfg.setPath(c.name());
        kpCfg.setPrivateKey("bm90IGEga2V5");
        // The placeholder string is not a usable private key, so validation reports an error
        // before the real keys are set.
        assertEquals(Status.Severity.ERROR, kpCfg.getPrivateKey().validation().severity());
        final String[] keys = keyPair();
        kpCfg.setPrivateKey(keys[0]);
        kpCfg.setPublicKey(keys[1]);
        kpCfg.setEncryptionOption(EncryptionOptions.ENCRYPT);
        assertTrue(kpCfg.getPrivateKey().validation().ok());
        assertTrue(kpCfg.getPublicKey().validation().ok());

        final StorageObject secret = (StorageObject) c.file("secret.txt", true);
        secret.write(new ByteArrayInputStream("top secret".getBytes(StandardCharsets.UTF_8)));
        assertTrue(secret.isEncrypted());
        // Reading the raw object through the connection skips decryption, so the stored bytes must
        // not contain the plain text.
        assertFalse(read(storage.getConnection().retrieveObject(c.name(), "secret.txt")).contains("top secret"));
        assertEquals("top secret", read(secret.content()));
        final IObjectProperties props = IObjectProperties.TYPE.instantiate(new ObjectPropertyResource(secret));
        props.setContainer(c);
        assertEquals(Boolean.TRUE, props.isEncrypted().content());
        // An encrypted upload records a Digest entry, which comes first in the object's custom
        // metadata.
        assertEquals("Digest", props.getCustomMetadata().get(0).getName().content());

        final String[] other = keyPair();
        // Swapping in a different key pair makes decryption of the existing object fail; the test
        // expects a RuntimeException caused by SecurityConfigException.
        kpCfg.setPrivateKey(other[0]);
        kpCfg.setPublicKey(other[1]);
        final RuntimeException wrongKey = assertThrows(RuntimeException.class, secret::content);
        assertTrue(wrongKey.getCause() instanceof StorageServiceDesc.SecurityConfigException);

        c.delete();
        // Deleting the container also drops its key-pair entry from the configuration.
        assertNull(storage.getKeyPairConfig(c.name()));
    }

    @Test
    void encryptionFollowsTheScopeOfTheConfiguredKeyPairs() throws Exception {
        // No container is created here; the checks use paths only, so they need just the
        // configuration.
        final String container = unique("scoped");
        final String[] keys = keyPair();
        final IKeyPairConfig objectCfg = storage.getConfig().getObjectKeyPairs().insert();
        // A path of container/object covers only that one object.
        objectCfg.setPath(container + "/only.txt");
        objectCfg.setPrivateKey(keys[0]);
        objectCfg.setPublicKey(keys[1]);
        assertTrue(storage.shouldEncryptObject(container + "/only.txt"));
        assertFalse(storage.shouldEncryptObject(container + "/other.txt"));

        final IKeyPairConfig containerCfg = storage.getConfig().getObjectKeyPairs().insert();
        // A container path covers every object in the container, so other.txt is now encrypted
        // too.
        containerCfg.setPath(container);
        containerCfg.setPrivateKey(keys[0]);
        containerCfg.setPublicKey(keys[1]);
        assertTrue(storage.shouldEncryptObject(container + "/other.txt"));
        storage.setDontEncrypt(container + "/other.txt");
        assertFalse(storage.shouldEncryptObject(container + "/other.txt"));
        // The mark set by setDontEncrypt applies to one check only: the first check after it
        // answers false, the next answers true again.
        assertTrue(storage.shouldEncryptObject(container + "/other.txt"));
        containerCfg.setEncryptionOption(EncryptionOptions.DO_NOT_ENCRYPT);
        // With the container entry set to DO_NOT_ENCRYPT, the test expects only.txt unencrypted
        // even though it has its own key-pair entry.
        assertFalse(storage.shouldEncryptObject(container + "/only.txt"));

        storage.removeKeyPairConfig(container);
        storage.removeKeyPairConfig(container + "/only.txt");
        assertFalse(storage.shouldEncryptObject(container + "/only.txt"));
    }

    @Test
    void serviceKeyPairIsRequiredWhenTheServiceAlwaysEncrypts() {
        final IStorageServiceConfig cfg = storage.getConfig();
        // With the service-wide option unset, empty service keys are valid.
        assertTrue(cfg.getPrivateKey().validation().ok());
        cfg.setEncryptionOption(EncryptionOptions.ENCRYPT);
        try {
            assertEquals(Status.Severity.ERROR, cfg.getPrivateKey().validation().severity());
            assertEquals(Status.Severity.ERROR, cfg.getPublicKey().validation().severity());
        } finally {
            // Restores the unset option on the shared configuration, even when an assertion fails,
            // so later tests see no service-wide encryption; the cast selects the String overload.
            cfg.setEncryptionOption((String) null);
        }
    }

    static File tar(final Path dir, final String name) throws Exception {
        final File archive = dir.resolve(name + ".tar").toFile();
        // Runs the system tar with -C so entries start with the folder name, for example
        // bulk-<run>/a.txt; this requires tar on the PATH, and the exit code must be 0.
        final Process p = new ProcessBuilder("tar", "-cf", archive.getPath(), "-C", dir.toString(), name).inheritIO().start();
        assertEquals(0, p.waitFor());
        return archive;
    }

    @Test
    void bulkUploadOfATarCreatesItsContainerAndObjects(@TempDir final Path dir) throws Exception {
        final String name = unique("bulk");
        Files.createDirectories(dir.resolve(name + "/d"));
        Files.writeString(dir.resolve(name + "/a.txt"), "alpha");
        Files.writeString(dir.resolve(name + "/d/b.txt"), "beta");
        // The archive's top folder becomes a new container of the same name, with its files stored
        // as objects.
        storage.bulkCopy(tar(dir, name));
        final StorageContainer bulk = storage.member(name);
        assertNotNull(bulk);
        assertEquals(List.of("a.txt", "d"), names(bulk.members().content()));
        assertEquals("alpha", read(((FileFacade) bulk.member("a.txt")).content()));

        // A plain file at the top of the archive has no folder to become a container, and the test
        // expects bulkCopy to throw with a message naming the archive.
        Files.writeString(dir.resolve("loose"), "no folder");
        final Exception failed = assertThrows(Exception.class, () -> storage.bulkCopy(tar(dir, "loose")));
        assertTrue(failed.getMessage().startsWith("Bulk creating objects failed with file loose.tar"), failed.getMessage());

        bulk.delete();
    }

    @Test
    void authTokenOpensTheAccountMetadataAndAWrongPasswordGetsNone() {
        assertNotNull(storage.getAuthToken());
        // The account metadata is refreshed before it is read, so the container count reflects the
        // server's current state.
        storage.refreshMetaData();
        final Map<String, String> metaData = storage.getAccountMetaData();
        assertNotNull(metaData.get("X-Account-Container-Count"), metaData.toString());

        final CloudConnection wrong = OracleCloudTools.connect();
        wrong.profile().setConnectionName("storage-wrong-" + RUN);
        wrong.profile().setIdentityDomain("storagedom" + RUN);
        wrong.profile().setUser(swift.getProperty("user"));
        wrong.profile().setPassword("not-" + swift.getProperty("password"));
        // Same storage URLs with a wrong password: the test expects no token and no container
        // count rather than an exception.
        final StorageServiceDesc denied = new StorageServiceDesc(wrong, "Storage", storage.getUrls());
        assertNull(denied.getAuthToken());
        assertNull(denied.getAccountMetaData().get("X-Account-Container-Count"));
        // Removes the extra connection so that it does not stay in the tool's list of connections.
        wrong.remove();
    }
}
