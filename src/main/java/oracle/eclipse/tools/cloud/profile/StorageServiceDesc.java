/*
 * Represents one storage service of a cloud connection. It builds plain or encrypted CloudStorage
 * clients from the profile's user, password and REST URL, gets an auth token and account metadata
 * through a REST client, and lists containers through the nested Members list. Encryption key
 * pairs are resolved from the profile's storage config by object path, then container, then
 * service level. An in-memory per-container key pair cache and a one-shot set of unencrypted paths
 * override that config. The plain client, token and metadata are each fetched on first use and
 * then reused.
 */
package oracle.eclipse.tools.cloud.profile;

import java.io.File;
import java.net.URI;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.cloud.storage.CloudStorage;
import oracle.cloud.storage.CloudStorageConfig;
import oracle.cloud.storage.CloudStorageFactory;
import oracle.cloud.storage.model.Container;
import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.CloudPlugin;
import oracle.eclipse.tools.cloud.OracleCloudTools;
import oracle.eclipse.tools.cloud.common.CloudService;
import oracle.eclipse.tools.cloud.java.FolderFacade;
import oracle.eclipse.tools.cloud.java.ResourceFacade;
import oracle.eclipse.tools.cloud.java.internal.OracleCloudRestClient;
import oracle.eclipse.tools.cloud.storage.EncryptionOptions;
import oracle.eclipse.tools.cloud.storage.IKeyPairConfig;
import oracle.eclipse.tools.cloud.storage.IStorageServiceConfig;
import oracle.eclipse.tools.cloud.storage.StorageContainer;
import oracle.eclipse.tools.cloud.storage.StorageObject;

import org.apache.commons.httpclient.Header;
import org.eclipse.sapphire.ElementList;
import org.eclipse.sapphire.ImageData;
import org.eclipse.sapphire.modeling.ResourceStoreException;
import org.eclipse.sapphire.util.ListFactory;

@SuppressWarnings("restriction")
public final class StorageServiceDesc extends CloudService {
	/**
	 * Icon returned by getImage, read once when the class loads.
	 */
	public static final ImageData IMG_STORAGE_SERVICE = ImageData
			.readFromClassLoader(StorageServiceDesc.class,
					"images/StorageService.png").required();
	/**
	 * Cached by getAuthToken and never refetched once non-null; stays null when the request fails,
	 * so the next call retries.
	 */
	private String authToken = null;
	/**
	 * Created on first use by members(); createMembers replaces it.
	 */
	private Members members = null;
	/**
	 * Non-encrypted client, stored only by the no-argument getConnection().
	 */
	private CloudStorage storageConnection = null;
	/**
	 * Null means not fetched yet; refreshMetaData resets it to null.
	 */
	private Map<String, String> metaData = null; // cache of service account
													// meta data
	private Map<String, KeyPair> tempContainerKeyPairsMap = new HashMap<String, KeyPair>();
	/**
	 * Full object paths; each entry is consumed by the first shouldEncryptObject call on that
	 * path.
	 */
	private Set<String> dontEncryptPaths = new HashSet<String>();

	public StorageServiceDesc(CloudConnection connection, String name,
			Map<String, String> urls) {
		super(connection, name, urls);
	}

	/**
	 * If the reload fails, metaData stays null, so the next getAccountMetaData call tries again.
	 */
	public void refreshMetaData() {
		metaData = null;
		getAccountMetaData();
	}

	public ImageData getImage() {
		return IMG_STORAGE_SERVICE;
	}

	@Override
	public String getTypeLabel() {
		return "Storage";
	}

	public String getLabel() {
		return "Storage";
	}

	public int getCategory() {
		return 80;
	}

	/**
	 * For storage, do not care about exposing it or not.
	 */
	@Override
	public boolean isActivated() {
		// Always reported as active; setActivated below ignores its argument.
		return true;
	}

	@Override
	public void setActivated(boolean value) {
	}

	protected Members createMembers() {
		members = new Members(this);
		return members;
	}

	/**
	 * Lazy init under the lock. The two-argument overload reads storageConnection without locking
	 * and never stores what it builds, so the client is cached only here.
	 */
	public CloudStorage getConnection() {
		synchronized (this) {
			if (storageConnection == null) {
				storageConnection = getConnection(false, null);
			}
			return storageConnection;
		}
	}

	/**
	 * False when there is no REST URL.
	 */
	public boolean isMetered() {
		return getRestUrl() != null && getRestUrl().contains("/Storage-");
	}

	private String getCompoundServiceName() {
		String restUrl = getRestUrl();
		int n = restUrl.lastIndexOf("/");
		String serviceNameAndDomain = restUrl.substring(n + 1);
		return serviceNameAndDomain;
	}

	/**
	 * Encrypted clients are never cached, so each call with createEncrypted true builds a new one.
	 * In that case path must be non-null, because it is split on '/' below.
	 */
	public CloudStorage getConnection(boolean createEncrypted, String path) {
		if (!createEncrypted && storageConnection != null) {
			return storageConnection;
		}

		CloudStorageConfig myConfig = new CloudStorageConfig();
		long startTime = System.currentTimeMillis();
		try {
			ICloudProfile profile = connection().profile();
			String user = profile.getUser().content();
			String passwd = profile.getPassword().content();

			String restUrlBase = getRestUrlBase();
			String serviceNameAndDomain = getCompoundServiceName();

			// Both plain and encrypted clients share these credentials, the compound service name
			// and the base URL without "/v1".
			myConfig.setServiceName(serviceNameAndDomain).setUsername(user)
					.setPassword(passwd.toCharArray())
					.setServiceUrl(restUrlBase);
			if (createEncrypted) {
				IStorageServiceConfig cfg = getConfig();
				String privKey = null;
				String pubKey = null;
				// find object, container or service level key pairs
				IKeyPairConfig kpCfg = getDefaultKeyPairConfig(path);
				if (kpCfg != null) {
					privKey = kpCfg.getPrivateKey().content();
					pubKey = kpCfg.getPublicKey().content();
				}
				// Container is the segment before the first slash, e.g. "docs/a/b.txt" gives
				// "docs". A path with no slash, or one starting with '/', stays whole.
				String container = path;
				if (path.indexOf('/') > 0) {
					container = path.substring(0, path.indexOf('/'));
				}
				KeyPair kp = null;
				// With no cached pair for the container, the resolved config keys are used, and
				// any missing one falls back to the service-level key. A cached pair wins
				// regardless of config.
				if ((path != null) && tempContainerKeyPairsMap.containsKey(container) == false) {

					if (privKey == null)
						privKey = cfg.getPrivateKey().content();

					if (pubKey == null)
						pubKey = cfg.getPublicKey().content();

					// The SecurityConfigException cause marks a missing key. The catch below wraps
					// this RuntimeException once more, so the cause sits two levels deep.
					if ((privKey == null) || (pubKey == null)) {
						String msg = "Security configuration error. Encryption key pairs not found for encrypted objects.";
						throw new RuntimeException(msg,
								new SecurityConfigException());
					}
					kp = getKeypair(privKey, pubKey);
				} else {
					kp = tempContainerKeyPairsMap.get(container);
				}

				myConfig.setKeyPair(kp);
				return CloudStorageFactory.getEncryptedStorage(myConfig);
			} else {
				// In debug mode the HTTPS URL connection setup runs before the plain client is
				// created.
				if (OracleCloudTools.isDebugMode()) {
					OracleCloudTools.setupHttpsURLConnection();
				}
				CloudStorage myConnection = CloudStorageFactory
						.getStorage(myConfig);
				return myConnection;
			}
		} catch (Exception e) {
			// Every failure, including bad key encodings, is logged only in debug mode and always
			// rethrown unchecked.
			if (OracleCloudTools.isDebugMode()) {
				CloudPlugin.log(e);
			}
			throw new RuntimeException(e);
		} finally {
			// Runs on success and on failure, printing the elapsed milliseconds in debug mode.
			if (OracleCloudTools.isDebugMode()) {
				System.out.println("getStorageConnection  "
						+ (System.currentTimeMillis() - startTime));
			}
		}
	}

	/**
	 * Builds a new client on each call from the profile's identity domain, user and password.
	 */
	public OracleCloudRestClient getRestClient() {
		ICloudProfile profile = connection().profile();
		String user = profile.getUser().content();
		String passwd = profile.getPassword().content();
		String idDomain = profile.getIdentityDomain().content();
		OracleCloudRestClient restClient = new OracleCloudRestClient(idDomain,
				user, passwd);
		return restClient;
	}

	/**
	 * Requests the headers of base URL + "/auth/v1.0", sending X-Storage-User as "service:user"
	 * (e.g. "Storage-acme:jo") and the password. The token is read from the X-Storage-Token
	 * response header. Errors are logged and null is returned.
	 */
	public String getAuthToken() {
		synchronized (this) {
			if (authToken != null)
				return authToken;
			ICloudProfile profile = connection().profile();
			String url = getRestUrlBase();
			url += "/auth/v1.0";
			String user = profile.getUser().content();
			String passwd = profile.getPassword().content();
			OracleCloudRestClient restClient = getRestClient();
			Map<String, String> reqHeaders = new HashMap<String, String>();
			String serviceNameAndDomain = getCompoundServiceName();
			reqHeaders.put("X-Storage-User", serviceNameAndDomain + ":" + user);
			reqHeaders.put("X-Storage-Pass", passwd);
			try {
				Header[] headers = restClient.doGetHeader(new URI(url),
						reqHeaders);
				for (Header header : headers) {
					if (header.getName().equals("X-Storage-Token")) {
						authToken = header.getValue();
						break;
					}
				}
			} catch (Exception e) {
				CloudPlugin.log(e);
			}
			return authToken;
		}
	}

	public String getRestUrlBase() {
		String restUrl = getRestUrl();
		if ((restUrl != null) && restUrl.contains("/v1")) {
			restUrl = restUrl.substring(0, restUrl.indexOf("/v1"));
		}
		return restUrl;
	}

	/**
	 * getAuthToken is called for its side effect of filling the authToken field used below. The
	 * object's response headers are read; the result is true only if X-Object-Manifest is present,
	 * and any error yields false.
	 */
	public boolean isManifestObject(String containerName, String objName) {
		getAuthToken();
		OracleCloudRestClient restClient = getRestClient();
		String targetUrl = getRestUrl() + "/"
				+ StorageObject.encode(containerName) + "/"
				+ StorageObject.encode(objName);
		Map<String, String> reqHeaders = new HashMap<String, String>();
		reqHeaders.put("X-Auth-Token", authToken);
		URI uri = null;

		try {
			uri = new URI(targetUrl);
			Header[] headers = restClient.doHeader(uri, reqHeaders);
			for (Header header : headers) {
				if (header.getName().equals("X-Object-Manifest")) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Only names ending in .tar, .tar.gz or .tar.bz2 are uploaded; any other file is silently
	 * ignored. The suffix chooses the extract-archive value, and the archive is PUT to the account
	 * URL.
	 */
	public void bulkCopy(File base) throws Exception {
		if (base.getName().endsWith(".tar") || base.getName().endsWith(".tar.gz")
				|| base.getName().endsWith(".tar.bz2")) {
			OracleCloudRestClient restClient = getRestClient();
			String authToken = getAuthToken();
			Map<String, String> requestParams = new HashMap<String, String>();
			String type = "tar";
			if (base.getName().endsWith(".tar.gz")) {
				type = "tar.gz";
			} else if (base.getName().endsWith(".tar.bz2")) {
				type = "tar.bz2";
			}
			requestParams.put("extract-archive", type);
			String targetUrl = getRestUrl() + "/";
			Map<String, String> reqHeaders = new HashMap<String, String>();
			reqHeaders.put("X-Auth-Token", authToken);
			reqHeaders.put("Content-Type", "application/x-www-form-urlencoded");
			try {
				URI uri = new URI(targetUrl);
				String respBody = restClient.doPutFile(uri, reqHeaders, base,
						requestParams);
				// Success is detected by this text in the response body, not by the HTTP status.
				// The members refetch sits inside the try, so its failure is reported with the
				// same archive message.
				if (respBody.indexOf("Response Status: 201 Created") < 0) {
					throw new Exception(respBody);
				} else {
					members().fetch();
				}
			} catch (Exception e) {
				String msg = "Bulk creating objects failed with file " + base.getName();
				msg += ". Please make sure the archive file has correct structure, with a top level directory and files inside.\n";
				throw new Exception(msg + e.getMessage());
			}

		}
	}

	/**
	 * Stores every response header of the account URL by name. On failure the empty or partial map
	 * is returned but not cached, so the next call retries. This method is not synchronized.
	 */
	public Map<String, String> getAccountMetaData() {
		if (metaData == null) {
			Map<String, String> newMetaData = new HashMap<String, String>();
			OracleCloudRestClient restClient = getRestClient();
			String authToken = getAuthToken();
			String targetUrl = getRestUrl() + "/";
			Map<String, String> reqHeaders = new HashMap<String, String>();
			reqHeaders.put("X-Auth-Token", authToken);
			try {
				URI uri = new URI(targetUrl);
				Header[] respHeaders = restClient.doGetHeader(uri, reqHeaders);
				for (Header header : respHeaders) {
					newMetaData.put(header.getName(), header.getValue());
				}
				metaData = newMetaData;
			} catch (Exception e) {
				String msg = "Error retrieving account meta data\n";
				CloudPlugin.logError(msg, e);
				return newMetaData;
			}
		}
		return metaData;
	}

	public Members members() {
		if (members == null)
			createMembers();
		return members;
	}

	/*
	 * Return TRUE if a container with <code>name</code> exists.
	 */
	public boolean contains(String name) {
		// Checks the current member list without fetching it.
		List<ResourceFacade> containers = members().content();
		for (ResourceFacade res : containers) {
			if (res.name().equals(name))
				return true;
		}
		return false;
	}

	/*
	 * Creates the container and refreshes the members until it shows up.
	 */
	public FolderFacade createContainer(String name) {
		// Restored in finally, whatever the storage calls do to the context class loader.
		ClassLoader savedClassLoader = Thread.currentThread()
				.getContextClassLoader();
		try {
			CloudStorage connection = getConnection();
			Container container = connection.createContainer(name);
			if (container != null) {
				// update members
				int MAX_RETRY = 5; // try a few time
				int retry = 0;
				while (retry++ <= MAX_RETRY) {
					members().fetch(); // re-reads the list of containers
					FolderFacade folder = member(name);
					if (folder != null) {
						return folder;
					} else {
						if (OracleCloudTools.isDebugMode())
							System.out.println("Refresh while creating container. Retry " + retry);
					}
				}
			}
		} finally {
			Thread.currentThread().setContextClassLoader(savedClassLoader);
		}
		return null;
	}

	/**
	 * Fetches only when the list is empty, so a container created elsewhere is missed until a
	 * fetch. read() puts only StorageContainer objects in the list, so the cast holds.
	 */
	public StorageContainer member(String segContainer) {
		List<ResourceFacade> containers = members().content();
		if (containers.size() == 0)
			members().fetch();

		for (ResourceFacade res : members().content()) {
			if (res.name().equals(segContainer))
				return (StorageContainer) res;
		}
		return null;
	}

	/**
	 * Matches the profile's storage entries by name and sets the back-reference on the match. With
	 * no match, a new entry with this name is inserted into the profile list but not saved here,
	 * and it gets no back-reference on this call.
	 */
	public IStorageServiceConfig getConfig() {
		ElementList<IStorageServiceConfig> list = connection().profile()
				.getStorageInstances();
		for (IStorageServiceConfig cfg : list) {
			String cfgName = cfg.getName().content();
			String ownName = getName();
			if ((cfgName != null) && cfgName.equals(ownName)) {
				cfg.setStorageService(this);
				return cfg;
			}
		}
		IStorageServiceConfig newCfg = list.insert();
		newCfg.setName(getName());
		return newCfg;
	}

	/**
	 * Uses the basic Base64 decoder; invalid text throws IllegalArgumentException.
	 */
	public static KeyPair getKeypair(String privateKeyStr, String publicKeyStr)
			throws Exception {
		byte[] privKeyByteArray = Base64.getDecoder().decode(privateKeyStr);
		PrivateKey privKey = StorageServiceDesc
				.loadPrivateKey(privKeyByteArray);

		byte[] keyBytes = Base64.getDecoder().decode(publicKeyStr);
		PublicKey publicKey = loadPublicKey(keyBytes);

		KeyPair kp = new KeyPair(publicKey, privKey);
		return kp;
	}

	public static PrivateKey loadPrivateKey(byte[] privKeyByteArray)
			throws Exception {
		// Private keys are expected as PKCS#8 RSA encodings.
		PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(privKeyByteArray);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		PrivateKey myPrivKey = keyFactory.generatePrivate(keySpec);
		return myPrivKey;

	}

	public static PublicKey loadPublicKey(byte[] pubKeyByteArray)
			throws Exception {
		// Public keys are expected as X.509 SubjectPublicKeyInfo RSA encodings.
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(pubKeyByteArray);
		KeyFactory kf = KeyFactory.getInstance("RSA");
		PublicKey publicKey = kf.generatePublic(keySpec);
		return publicKey;

	}

	/**
	 * getConfig runs before the null check, so it may insert a profile entry even for a null path.
	 * Container-level pairs live in the same object list, keyed by container name, and are matched
	 * exactly.
	 */
	public IKeyPairConfig getKeyPairConfig(String path) {
		IStorageServiceConfig cfg = getConfig();

		if (path == null)
			return null;

		// path should be "/" for service level keypairs
		if (path.equals("/"))
			return cfg;

		for (IKeyPairConfig kp : cfg.getObjectKeyPairs()) {
			if (path.equals(kp.getPath().content()))
				return kp;
		}
		return null;
	}

	/*
	 * Find the default keypair configuration.
	 * If the object path has the keypair config, it will return that keypair config
	 * If not, it will return the container keypair config or service keypair config
	 */
	public IKeyPairConfig getDefaultKeyPairConfig(String objPath) {
		// For "docs/a.txt" the lookup order is "docs/a.txt", then "docs", then the service config.
		// A level counts only when both its keys are non-null, so a partial entry falls through to
		// the next level.
		IStorageServiceConfig svcCfg = getConfig();

		if (objPath == null)
			return null;
		// object path
		IKeyPairConfig cfg = getKeyPairConfig(objPath);
		if ((cfg != null) && (cfg.getPrivateKey().content() != null) && (cfg.getPublicKey().content() != null))
			return cfg;
		// container path
		int slash = objPath.indexOf('/');
		String containerPath = slash >= 0 ? objPath.substring(0, slash) : objPath;
		cfg = getKeyPairConfig(containerPath);
		if ((cfg != null) && (cfg.getPrivateKey().content() != null) && (cfg.getPublicKey().content() != null))
			return cfg;
		// service level
		cfg = svcCfg;
		if ((cfg != null) && (cfg.getPrivateKey().content() != null) && (cfg.getPublicKey().content() != null))
			return cfg;
		return null;
	}

	/**
	 * The change is saved to the profile resource at once; a save failure is only logged.
	 */
	public void removeKeyPairConfig(String path) {
		IKeyPairConfig kpCfg = getKeyPairConfig(path);
		if (kpCfg != null) {
			IStorageServiceConfig cfg = getConfig();
			cfg.getObjectKeyPairs().remove(kpCfg);
			try {
				cfg.resource().save();
			} catch (ResourceStoreException e) {
				CloudPlugin.log(e);
			}
		}
	}

	/**
	 * In memory only; entries last until removeKeyPairsFromCache or the end of this object.
	 */
	public void cacheKeyPairs(String container, KeyPair kp) {
		tempContainerKeyPairsMap.put(container, kp);
	}

	public void removeKeyPairsFromCache(String container) {
		tempContainerKeyPairsMap.remove(container);
	}

	public void setDontEncrypt(String path) {
		dontEncryptPaths.add(path);
	}

	/*
	 * check the keypair settings. 
	 * A path marked with setDontEncrypt is not encrypted, once.
	 * If key pairs are cached for the container, encrypt.
	 * If the container encryption option is "DO_NOT_ENCRYPT", return false.
	 * Otherwise keypairs should exist, and their option must not be "DO_NOT_ENCRYPT",
	 * for the return value to be true
	 */
	public boolean shouldEncryptObject(String path) {
		// One-shot: the path is removed, so the next call on it goes through the normal checks.
		if ((dontEncryptPaths.size() > 0) && dontEncryptPaths.contains(path)) {
			dontEncryptPaths.remove(path);
			return false;
		}
		int slash = path.indexOf('/');
		String container = slash >= 0 ? path.substring(0, slash) : path;
		if (tempContainerKeyPairsMap.containsKey(container)) {
			return true;
		}

		// A container set to DO_NOT_ENCRYPT overrides even an object-level pair, so this check
		// must come before the default lookup.
		IKeyPairConfig containerCfg = getKeyPairConfig(container);
		if ((containerCfg != null) && (containerCfg.getEncryptionOption().content() == EncryptionOptions.DO_NOT_ENCRYPT))
			return false;

		// Otherwise encryption requires a resolved pair with both keys whose option is not
		// DO_NOT_ENCRYPT; no pair means false.
		IKeyPairConfig cfg = getDefaultKeyPairConfig(path);
		if ((cfg != null) && (cfg.getPrivateKey().content() != null) && (cfg.getPublicKey().content() != null)) {
			if (cfg.getEncryptionOption().content() != EncryptionOptions.DO_NOT_ENCRYPT) {
				return true;
			}
		}

		return false;
	}

	// Exception thrown if key information is missing.
	public static class SecurityConfigException extends Exception {
		private static final long serialVersionUID = 1L;

		public SecurityConfigException(String msg) {
			super(msg);
		}

		/**
		 * Default message used when getConnection finds no key pair.
		 */
		public SecurityConfigException() {
			super(
					"A private and public key pair must be configured to access encrypted storage object.");
		}
	}
	
	/**
	 * Lists the service's containers. super(null, null) gives this list no parent folder.
	 */
	public final class Members extends FolderFacade.Members {
		private StorageServiceDesc storageServ;
		private Map<String, ResourceFacade> cache;

		public Members(StorageServiceDesc scs) {
			super(null, null);
			this.storageServ = scs;
		}

		@Override
		protected List<ResourceFacade> read() throws Exception {
			ListFactory<ResourceFacade> membersListFactory = ListFactory
					.start();
			Map<String, ResourceFacade> newCache = new HashMap<String, ResourceFacade>();
			ClassLoader savedClassLoader = Thread.currentThread()
					.getContextClassLoader();
			try {
				CloudStorage myConnection = StorageServiceDesc.this.getConnection();
				for (Container container : myConnection.listContainers()) {
					ResourceFacade resource = null;
					String key = container.getName();
					if (cache != null) {
						resource = cache.get(key);
					}
					if (!(resource instanceof StorageContainer)) {
						resource = new StorageContainer(storageServ, container,
								null);
					}
					membersListFactory.add(resource);
					newCache.put(key, resource);
				}
			} finally {
				Thread.currentThread().setContextClassLoader(savedClassLoader);
			}
			// Skipped when listing throws, so the old cache and its facades are kept intact.
			flush(newCache);

			return membersListFactory.result();
		}

		/**
		 * Compares by identity: an old facade is disposed when its name vanished or it was
		 * replaced, and facades that were reused survive.
		 */
		private void flush(Map<String, ResourceFacade> newCache) {
			// dispose stale objects
			if (cache != null) {
				for (Map.Entry<String, ResourceFacade> entry : cache
						.entrySet()) {
					String name = entry.getKey();
					ResourceFacade resource = entry.getValue();
					if (resource != newCache.get(name)) {
						resource.dispose();
					}
				}
			}
			cache = newCache;
		}

	}
	
	/**
	 * Equal when both share the same profile instance and have equal REST URLs; this REST URL must
	 * be non-null. Objects of other types fall back to the superclass.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof StorageServiceDesc) {
			if (this == obj)
				return true;
			StorageServiceDesc otherSvc = (StorageServiceDesc) obj;
			ICloudProfile thisProfile = connection().profile();
			ICloudProfile otherProfile = otherSvc.connection().profile();
			if (thisProfile != otherProfile)
				return false;
			if (!this.getRestUrl().equals(otherSvc.getRestUrl()))
				return false;
			return true;
		}
		return super.equals(obj);
	}

	/**
	 * Uses the REST URL, matching equals; with no profile it falls back to the superclass hash.
	 */
	@Override
	public int hashCode() {
		if (this.connection().profile() != null) {
			return this.getRestUrl().hashCode();
		} else
			return super.hashCode();
	}

}
