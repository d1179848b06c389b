/*
 * Opens the user's Maven settings as a model and keeps one server entry there for each cloud
 * connection. The load overloads wrap a plain file or a workspace file in an XML store and
 * instantiate IMavenSettingsModel over it. getMavenProjectModel loads the user settings and
 * creates the file when it is absent. getAuthProfileId derives a server id from the connection,
 * then either reuses a matching entry or adds a new one and saves it.
 */
package oracle.eclipse.tools.cloud.maven.config;

import java.io.File;

import oracle.eclipse.tools.cloud.CloudConnection;
import oracle.eclipse.tools.cloud.CloudPlugin;
import oracle.eclipse.tools.cloud.OracleCloudTools;
import oracle.eclipse.tools.cloud.maven.MavenRunner;
import oracle.eclipse.tools.cloud.profile.ICloudProfile;

import org.eclipse.core.resources.IFile;
import org.eclipse.sapphire.ElementList;
import org.eclipse.sapphire.modeling.FileResourceStore;
import org.eclipse.sapphire.modeling.ResourceStoreException;
import org.eclipse.sapphire.modeling.xml.RootXmlResource;
import org.eclipse.sapphire.modeling.xml.XmlResourceStore;
import org.eclipse.sapphire.workspace.WorkspaceFileResourceStore;

public class MavenSettingsModelFactory
{
	public static IMavenSettingsModel getMavenProjectModel()
	{
		IMavenSettingsModel model = null;
		try
		{
			File m2Settings = MavenRunner.getUserMavenSettings();

			model =load(m2Settings);

			// A missing file is saved at once, so it exists on disk with the root element the
			// controller creates.
			if (!m2Settings.exists())
			{
				model.resource().save();
			}
		}
		catch (final ResourceStoreException exception)
		{
			throw new IllegalStateException(exception);
		}
		return model;
	}
	
	public static IMavenSettingsModel load(File file) throws ResourceStoreException
	{
		return load(new XmlResourceStore(new FileResourceStore(file)));
	}

	public static IMavenSettingsModel loadWorkspaceFile(IFile file) throws ResourceStoreException
	{
		return load(new XmlResourceStore(new WorkspaceFileResourceStore(file)));
	}

	public static IMavenSettingsModel load(XmlResourceStore resourceStore)
	{
		return IMavenSettingsModel.TYPE.instantiate(new RootXmlResource(resourceStore));
	}
	
	// create and find the server auth profile in settings.xml.  
	// The auth profile id (serverId) is a hash of cloud service URL, identity domain and user name
	public static String getAuthProfileId(CloudConnection devCloudTarget)
	{
		
		ICloudProfile config = devCloudTarget.profile();
		String url = devCloudTarget.getJcsSxAdminUrl();
		String identityDomain = config.getIdentityDomain().content();
		String userName = config.getUser().content();
		
		// Example: URL u, identity domain d and user n give the hash of the text "u:d:n".
		String hashText = OracleCloudTools.hashText(url+":"+identityDomain+":"+userName);
		
		IMavenSettingsModel settingsModel = getMavenProjectModel();
		
		ElementList<IServer> servers = settingsModel.getServers();

		// A matching entry is returned as it stands, without updating its username or password and
		// without saving.
		for (IServer server : servers)
		{
			String serverId = server.getId().content();
			
			if (serverId != null && serverId.equals(hashText))
					return server.getId().content();
		}
		
		// Reached only when no entry has this id; insert appends a new server element to the
		// in-memory document.
		IServer newServer = servers.insert();
		newServer.setId(hashText);
		newServer.setUsername(devCloudTarget.profile().getUser().content());
		
		File securitySettingFile = MavenRunner.getMavenSecuritySettings();
		
		String passwd =  devCloudTarget.profile().getPassword().content();
		// Without the security settings file the password is stored as given; with it, encryption
		// is tried first.
		if (!securitySettingFile.exists())
		{
			newServer.setPassword(passwd);						
		}
		else
		{
			String encryptedPasswd = MavenRunner.encryptPassword(passwd);
			// A null result means encryption failed: a warning is logged and the plain password is
			// stored instead.
			if (encryptedPasswd != null)
				newServer.setPassword(encryptedPasswd);	
			else
			{
				String msg = "Error encrypting Maven user password for Oracle Devloper Cloud Service. The password has been saved as clear text in " + securitySettingFile.getAbsolutePath() +
				". You can manually encrypt the password. Please check https://maven.apache.org/guides/mini/guide-encryption.html for more information.";
	        	CloudPlugin.logWarning(msg, null);
				newServer.setPassword(passwd);	
			}
				
		}
		
		// The new entry reaches disk only through this save; if the save throws, null is returned
		// although the entry stays in the model.
		try
		{
			settingsModel.resource().save();
			return hashText;
		} catch (ResourceStoreException e)
		{
			e.printStackTrace();
			return null;
		}
		
	}
}
