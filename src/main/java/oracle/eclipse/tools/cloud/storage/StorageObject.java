/*
 * Wraps one object in a cloud storage container as a file, reading, writing, copying, renaming and
 * deleting it through the container's storage service. The Key from the service holds size,
 * content type and custom metadata. The key, URL and metadata map are cached, and
 * refreshProperties or write clear them. The encryption flag chooses the connection used for
 * reading and writing, and encrypted copies also duplicate the key pair configuration stored under
 * the object's path.
 */
package oracle.eclipse.tools.cloud.storage;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import oracle.cloud.storage.CloudStorage;
import oracle.cloud.storage.model.Key;
import oracle.eclipse.tools.cloud.CloudPlugin;
import oracle.eclipse.tools.cloud.java.FileFacade;
import oracle.eclipse.tools.cloud.java.FolderFacade;
import oracle.eclipse.tools.cloud.java.internal.OracleCloudRestClient;
import oracle.eclipse.tools.cloud.profile.StorageServiceDesc;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.sapphire.modeling.ResourceStoreException;

public class StorageObject extends FileFacade {

    private String url = null;
    private Map<String, String> metaData = null;
    private Key key = null;
    private boolean isEncrypted = false;

    /**
     * Size is passed as -1 and read from the key instead. When the parent is a StorageFolder, the
     * object adds itself to that folder's member list.
     */
    public StorageObject(FolderFacade parent, Key key, String name, String modified, String type) {
	super(parent, name, modified, type, -1);
	this.key = key;
	if (parent instanceof StorageFolder) {
	    StorageFolder folder = (StorageFolder) parent;
	    folder.add(this);
	}
    }

    public StorageContainer container() {
	if (this.parent() instanceof StorageContainer) {
	    return (StorageContainer) this.parent();
	} else {
	    StorageFolder folder = (StorageFolder) this.parent();
	    return folder.container();
	}
    }

    /**
     * Clears the cached URL and metadata, describes the object again through a plain connection,
     * then rebuilds both caches from the new key.
     */
    public void refreshProperties() {
	this.url = null;
	this.metaData = null;
	StorageContainer container = this.container();
	CloudStorage cloudStorage = container.getStorageService().getConnection();
	this.key = cloudStorage.describeObject(container.name(), this.name());
	url();
	metaData();

    }

    @Override
    public InputStream content() {

	StorageContainer container = this.container();
	CloudStorage cloudStorage = container.getStorageService().getConnection(isEncrypted(), this.getPath());
	try {

	    InputStream is = cloudStorage.retrieveObject(container.name(), name());

	    return is;
	} catch (Exception e) {
	    String msg = "Error retrieving cloud storage object. ";
	    // For an encrypted object the failure is reported as a key pair problem, with a
	    // SecurityConfigException as the cause in place of the original exception.
	    if (isEncrypted()) {
		msg += "Please specify a valid encryption key pair.";
		throw new RuntimeException(msg, new StorageServiceDesc.SecurityConfigException(msg));
	    }
	    throw new RuntimeException(msg, e);
	}

    }

    /**
     * Uses only the immediate parent's name, and this is the path under which key pair
     * configurations are looked up, copied and removed.
     */
    public String getPath() {
	return this.parent().name() + "/" + name();
    }

    @Override
    public long size() {
	if (this.key == null) {
	    this.refreshProperties();
	}
	return this.key.getSize();
    }

    public boolean isEncrypted() {

	return this.isEncrypted;
    }

    public void setEncrypted(boolean val) {

	this.isEncrypted = val;

    }

    @Override
    public void write(InputStream content) {
	StorageContainer container = this.container();
	CloudStorage cloudStorage = container.getStorageService().getConnection(isEncrypted(), this.getPath());
	try {
	    // The stored object's current content type is reused for the upload so that writing does
	    // not change it.
	    Key key = cloudStorage.describeObject(container.name(), name());
	    String contentType = key.getContentType();
	    this.key = cloudStorage.storeObject(container.name(), name(), contentType, content);
	    this.metaData = null;
	} catch (Exception e) {
	    CloudPlugin.logError("Error writing Cloud Storage object.", e);
	    throw new RuntimeException("Error writing Cloud Storage object.", e);
	}
    }

    @Override
    protected void copyFile(FolderFacade destination, final String name, IProgressMonitor monitor) {

	if (!(destination instanceof StorageContainer)) {
	    super.copyFile(destination, name, monitor);
	    return;
	}
	if (monitor == null) {
	    monitor = new NullProgressMonitor();
	}
	final StorageContainer container = this.container();
	final StorageContainer targetContainer = (StorageContainer) destination;
	final StorageServiceDesc targetStorageSvc = targetContainer.getStorageService();

	// Across different storage services the bytes pass through the client. Content is read here
	// and uploaded on a background thread, while this thread polls every 500 ms and closes the
	// input stream if the monitor is canceled.
	if (targetStorageSvc != container.getStorageService()) {
	    String type = URLConnection.guessContentTypeFromName(name);
	    final String contentType = type == null ? "application/octet-stream" : type;
	    final InputStream is = content();
	    final Exception[] failure = new Exception[1];
	    Thread storeObjectThread = new Thread() {
		@Override
		public void run() {
		    try {
			targetStorageSvc.getConnection().storeObject(targetContainer.name(), name, contentType, is);
		    } catch (Exception ex) {
			failure[0] = ex;
		    }
		}
	    };
	    storeObjectThread.start();
	    while (true) {
		try {
		    if (storeObjectThread.isAlive()) {

			if (!monitor.isCanceled()) {
			    Thread.sleep(500);
			    continue;
			} else {
			    is.close();
			    break;
			}
		    } else {
			break;
		    }

		} catch (InterruptedException e) {
		    Thread.currentThread().interrupt();
		    break;
		} catch (Exception e) {
		    // stop polling if closing the stream fails
		    CloudPlugin.logError("Error closing Cloud Storage upload stream.", e);
		    break;
		}
	    }

	    // An upload error is rethrown only when the user did not cancel, since a cancel closes the
	    // stream under the running upload.
	    if (failure[0] != null && !monitor.isCanceled()) {
		throw new RuntimeException(failure[0]);
	    }
	    return;
	}

	/*
	 * Server-side copy through the X-Copy-From request header
	 */
	OracleCloudRestClient restClient = targetStorageSvc.getRestClient();
	// Within one service the server copies the object itself: a PUT to the target name, with
	// X-Copy-From naming this container and object, so no content is downloaded.
	String targetUrl = targetStorageSvc.getRestUrl() + "/" + encode(destination.name()) + "/" + encode(name);
	String authToken = targetStorageSvc.getAuthToken();
	try {
	    Map<String, String> reqHeaders = new HashMap<>();
	    reqHeaders.put("X-Auth-Token", authToken);
	    reqHeaders.put("X-Copy-From", "/" + encode(container.name()) + "/" + encode(name()));
	    restClient.doPut(new URI(targetUrl), reqHeaders, null);

	    // Copy key pair
	    if (isEncrypted()) {

		// The copy needs the same key pair to be readable, so the source configuration is
		// duplicated under the destination path and saved. A failed save is only logged.
		IKeyPairConfig kpCfg = container.getStorageService().getKeyPairConfig(getPath());
		if (kpCfg != null) {
		    IKeyPairConfig newKpCfg = container.getStorageService().getConfig().getObjectKeyPairs().insert();
		    newKpCfg.copy(kpCfg);
		    newKpCfg.setPath(destination.name() + "/" + name);
		    try {
			newKpCfg.resource().save();
		    } catch (ResourceStoreException e) {
			CloudPlugin.log(IStatus.ERROR, "Error copying encryption key pair", e);
		    }
		}

	    }
	} catch (Exception e) {
	    throw new RuntimeException(e);
	}

    }

    /**
     * URL-encodes only the last segment and keeps everything up to the last slash unchanged. Plus
     * signs become %20, and !, ', (, ) and ~ are restored; for example "a b/c d(1)" gives "a
     * b/c%20d(1)". A slash at index 0 does not count as a prefix, so it is encoded with the name.
     */
    public static String encode(String name) {
	try {
	    String path = "";
	    int n = name.lastIndexOf('/');
	    if (n > 0) {
		path = name.substring(0, n + 1);
		name = name.substring(n + 1);
	    }
	    return path + URLEncoder.encode(name, StandardCharsets.UTF_8.name())
		    .replaceAll("\\+", "%20")
		    .replaceAll("\\%21", "!")
		    .replaceAll("\\%27", "'")
		    .replaceAll("\\%28", "(")
		    .replaceAll("\\%29", ")")
		    .replaceAll("\\%7E", "~");
	} catch (UnsupportedEncodingException e) {
	    return name;
	}

    }

    /**
     * Renaming is a copy into the owning container under the new name, then deletion of the
     * original and its key pair configuration.
     */
    @Override
    protected void renameResource(String newName) {
	StorageContainer container = this.container();
	copyFile(container, newName, null);
	delete();
    }

    @Override
    public void delete() {
	StorageContainer container = this.container();
	container.delete(name());
	container.getStorageService().removeKeyPairConfig(getPath());
	// Refetches the container's members so the list reflects the deletion.
	container.members().fetch();
    }

    public String url() {
	if (this.url == null) {
	    StorageContainer container = this.container();
	    StorageServiceDesc storageSvc = container.getStorageService();
	    // A name containing a slash is already a full path within the container, so the container
	    // name prefixes it; otherwise the parent's name is used.
	    if (name().contains("/")) {
		this.url = storageSvc.getRestUrl() + "/" + container.name() + "/" + name();
	    } else {
		this.url = storageSvc.getRestUrl() + "/" + this.parent().name() + "/" + name();
	    }

	}
	return this.url;
    }

    /**
     * Lazily reads custom metadata from the cached key, which comes from the constructor, write or
     * refreshProperties.
     */
    public Map<String, String> metaData() {
	if (this.metaData == null) {
	    this.metaData = this.key.getCustomMetadata();
	}
	return metaData;
    }

    @Override
    public String toString() {
	return this.parent().toString() + "/" + this.name();
    }
}
