/*
 * Creates or opens pom.xml models. The File overload of getMavenProjectModel loads any file and
 * always overwrites its coordinates, while the IFile overload fills in only a new file. Both go
 * through load, which wraps the store in XML and instantiates IMavenProjectModel.
 */
package oracle.eclipse.tools.cloud.maven.pom;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.sapphire.modeling.FileResourceStore;
import org.eclipse.sapphire.modeling.ResourceStoreException;
import org.eclipse.sapphire.modeling.xml.RootXmlResource;
import org.eclipse.sapphire.modeling.xml.XmlResourceStore;
import org.eclipse.sapphire.workspace.WorkspaceFileResourceStore;

public class PomModelFactory
{
	public static IMavenProjectModel getMavenProjectModel(File file, String groupId, String artifactId, String packaging)
	{
		IMavenProjectModel model = null;
		try
		{
			
			model =load(file);
			
			// A missing file is saved before the values are set, so the values set below stay in
			// memory until the model's resource is saved again.
			if (!file.exists())
				model.resource().save();
			
			model.setModelVersion("4.0.0");
			
			model.setGroupId(groupId);
			model.setArtifactId(artifactId);
			model.setName(artifactId);
			model.setPackaging(packaging);
		}
		catch (final ResourceStoreException exception)
		{
			throw new IllegalStateException(exception);
		}
		return model;
	}

	public static IMavenProjectModel getMavenProjectModel(IFile file, String groupId, String artifactId, String packaging)
	{
		IMavenProjectModel model = null;
		try
		{
			
			model = loadWorkspaceFile(file);
			
			// An existing workspace pom is returned unchanged; only a new one gets these values
			// and is saved.
			if (!file.exists())
			{
				model.setModelVersion("4.0.0");
				model.setVersion("1.0.0-SNAPSHOT");
				
				model.setGroupId(groupId);
				// Dots become dashes: artifactId com.example.app becomes com-example-app, for both
				// artifactId and name.
				model.setArtifactId(artifactId.replace('.', '-'));
				model.setName(artifactId.replace('.', '-'));
				model.setPackaging(packaging);
			
				model.resource().save();
			}				
		}
		catch (final ResourceStoreException exception)
		{
			throw new IllegalStateException(exception);
		}
		return model;
	}

	public static IMavenProjectModel load(File file) throws ResourceStoreException
	{
		return load(new XmlResourceStore(new FileResourceStore(file)));
	}

	public static IMavenProjectModel loadWorkspaceFile(IFile file) throws ResourceStoreException
	{
		return load(new XmlResourceStore(new WorkspaceFileResourceStore(file)));
	}

	public static IMavenProjectModel load(XmlResourceStore resourceStore)
	{
		return IMavenProjectModel.TYPE.instantiate(new RootXmlResource(resourceStore));
	}
}
