/*
 * Represents a read-only folder inside a storage container. Its members are an in-memory list
 * filled through add, which StorageObject's constructor calls when its parent is a StorageFolder.
 * Creating, renaming and deleting all throw UnsupportedOperationException. Finding the owning
 * container, root folder, path and display string each recurse through StorageFolder parents until
 * a StorageContainer parent ends the walk.
 */
package oracle.eclipse.tools.cloud.storage;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.cloud.java.FileFacade;
import oracle.eclipse.tools.cloud.java.FolderFacade;
import oracle.eclipse.tools.cloud.java.ResourceFacade;

public class StorageFolder extends FolderFacade {

    /**
     * Returns the folder's live resources list instead of loading anything, so resources added by
     * add are what the members report.
     */
    private final class Members extends FolderFacade.Members {
	public Members(FolderFacade folder) {
	    super(folder, null);
	}

	@Override
	protected List<ResourceFacade> read() throws Exception {
	    return resources;
	}
    }

    private List<ResourceFacade> resources = new ArrayList<>();

    protected StorageFolder(FolderFacade parent, String name) {
	super(parent, name, null);
    }

    @Override
    protected StorageFolder.Members createMembers() {
	return new StorageFolder.Members(this);
    }

    @Override
    protected void createFolder(String name) {
	throw new UnsupportedOperationException();
    }

    @Override
    protected void createFile(String name) {
	throw new UnsupportedOperationException();
    }

    /**
     * Scans members for an exact name or one ending in "/" plus the name, so "b.txt" matches a
     * member named "a/b.txt". The first match ends the scan: a file is returned and a folder
     * throws. Null means nothing matched.
     */
    @Override
    public FileFacade file(String name) {
	FileFacade file = null;

	for (ResourceFacade resource : members().content()) {

	    if (resource.name().equals(name) || resource.name().endsWith("/" + name)) {
		if (resource instanceof FileFacade) {
		    file = (FileFacade) resource;
		    break;
		} else {
		    throw new IllegalArgumentException("Folder " + name + " already exists.");
		}
	    }
	}
	return file;
    }

    /**
     * Every parent that is not a container is cast to StorageFolder, so a parent of any other type
     * throws ClassCastException.
     */
    public StorageContainer container() {
	if (this.parent() instanceof StorageContainer) {
	    return (StorageContainer) this.parent();
	} else {
	    StorageFolder folder = (StorageFolder) this.parent();
	    return folder.container();
	}
    }

    public String fullPath() {
	if (this.parent() instanceof StorageContainer) {
	    return this.name();
	} else {
	    StorageFolder folder = (StorageFolder) this.parent();
	    return folder.path() + "/" + this.name();
	}
    }

    @Override
    protected void renameResource(String newName) {
	throw new UnsupportedOperationException();
    }

    @Override
    public void delete() {
	throw new UnsupportedOperationException();
    }

    public void add(ResourceFacade res) {
	resources.add(res);
    }

    public ResourceFacade rootFolder() {
	if (this.parent() instanceof StorageContainer) {
	    return this;
	} else {
	    StorageFolder f = ((StorageFolder) this.parent());
	    return f.rootFolder();
	}
    }

    @Override
    public String toString() {
	if (this.parent() instanceof StorageContainer) {
	    return this.name();
	} else {
	    StorageFolder f = (StorageFolder) this.parent();
	    return f.toString() + "/" + this.name();
	}
    }

}
