/*
 * Moves library JARs into Maven repositories and gathers the JARs a Java project depends on.
 * findExternalJarsOnClassPath walks the raw classpath, expanding non-JRE, non-Maven containers,
 * and keys files by SHA-1 so identical content is kept once. The install and deploy methods push
 * one JAR at a time through a MavenRunner and report progress on the caller's monitor.
 * getShortName derives a short id from a file name.
 */
package oracle.eclipse.tools.cloud.dev.internal;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import oracle.eclipse.tools.cloud.CloudPlugin;
import oracle.eclipse.tools.cloud.OracleCloudTools;
import oracle.eclipse.tools.cloud.maven.MavenRunner;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.core.JavaModelManager;

public class MavenUtil
{
	/**
	 * Group id for synthesized library artifacts; installLibraryJarToLocalRepo builds its
	 * existence-check path from it.
	 */
	public static final String OEPE_SYNTHESIZED_LIB_GROUP_ID = "oepe-synth";


	public static void installLibraryJarToLocalRepo(MavenRunner mvnRunner, File libFile, String groupId, String artifactId, String version, IProgressMonitor monitor) 
	{
		// Cancellation returns quietly here, whereas deployLibraryToRemoteRepo throws.
		if(monitor.isCanceled())
			return;
		
		monitor.subTask("Install jar on local Maven repo:" + artifactId);
		String repoPath = OEPE_SYNTHESIZED_LIB_GROUP_ID.replace('.', '/');		
		String userHome = System.getProperty("user.home");
		File mvnSettings = new File( userHome + "/.m2//settings.xml" ); 
		String repoRoot = userHome + "/.m2/repository/";
		// If settings.xml is missing or unreadable, content stays empty, neither tag is found, and
		// the default ~/.m2/repository root is kept.
		String content = "";
		try
		{
		    content = FileUtils.readFileToString( mvnSettings );
		}
		catch( IOException e )
		{
		}
		int n1 = content.indexOf( "<localRepository>" );
		int n2 = content.indexOf( "</localRepository>" );
		if( n1 > 0 && n2 > n1 )
		{
		    repoRoot = content.substring( n1 + "<localRepository>".length(), n2 );
		}
		// The check looks under root/oepe-synth/artifactId/version, built from the synthesized
		// group path and not the groupId argument; any .jar there counts as already installed and
		// skips mvn.
		File libRepoDir = new File( repoRoot + "/" + repoPath + "/" + artifactId + "/" + version );
		if(libRepoDir.exists())
		{
			for(File f : libRepoDir.listFiles())
			{
				if(f.getName().endsWith(".jar"))
					return; // exists
			}
		}
		monitor.worked(1);
	    monitor.subTask("execute 'mvn install " +  libFile.getName() + "'");
		mvnRunner.installFile(libFile, groupId, artifactId, version, monitor);
		monitor.worked(1);
	}
	
	public static void deployLibraryToRemoteRepo(MavenRunner mvnRunner, String remoteRepoId, String mavenModuleUrl, File libFile, String groupId, String artifactId, String version, IProgressMonitor monitor) throws CoreException 
	{
		if (monitor.isCanceled()) 
			throw new OperationCanceledException();
	
		if (mavenModuleUrl == null) 
			throw new CoreException(CloudPlugin.createErrorStatus("Invalid Maven remote repository URL", null));
		
		monitor.subTask("deploy to remote repository: " + libFile.getName());
		// The module URL is prefixed with the dav: protocol before it is passed to deployJar.
		String remoteRepoUrl = "dav:" + mavenModuleUrl;
		int ret = mvnRunner.deployJar(libFile, groupId, artifactId, version, remoteRepoUrl, remoteRepoId, monitor);
		monitor.worked(1);
		// A nonzero result from deployJar becomes a CoreException whose message points to the
		// console and settings.xml.
		if (ret != 0) 
		{
			String msg = "Error deploy library to remote Maven repo: " + libFile.getName();
			msg += "\nPlease see Eclipse Console view for more detail.";
			msg += "\nIf your network requires authentication or proxy, please follow "
					+ "Maven guide to configure username, pasword or a proxy in your Maven settings.xml file "
					+ "(usually ${user.home}/.m2/settings.xml).";
			throw new CoreException(CloudPlugin.createErrorStatus(msg, null));
		}
	}

	public static String getShortName(File jarFile) 
	{
		// For com.bea.core.utils_1.0.jar, dots become dashes (com-bea-core-utils_1-0-jar), the
		// final -jar is dropped, and the prefix shrinks to give c-b-c-utils_1-0; at 15 characters
		// it is returned whole. The name must have at least four characters, or substring throws.
		String nameString = jarFile.getName().replace('.', '-');		
		nameString = nameString.substring(0, nameString.length() - 4); // remove .jar
		if(nameString.startsWith("com-bea-core"))
			nameString = nameString.replace("com-bea-core", "c-b-c");
		if(nameString.length() > 20)
			nameString = nameString.substring(0, 20); 
		return nameString;
	}
	
	public static Map<String, File> findExternalJarsOnClassPath(IProject p) 
	{
		// TreeMap keyed by SHA-1 checksum, so results come back ordered by checksum and each
		// distinct content appears once.
		Map<String, File> libJarsMap = new TreeMap<String, File>();
		IJavaProject jproj = JavaCore.create(p);
		try
		{
			for(IClasspathEntry cpe : jproj.getRawClasspath()) 
			{
				if(cpe.getEntryKind() == IClasspathEntry.CPE_CONTAINER)
				{
					JavaModelManager manager = JavaModelManager.getJavaModelManager();
					final IClasspathContainer cc = manager.getClasspathContainer(cpe.getPath(), jproj);					
					String ccPath = cc != null ? cc.getPath().toPortableString() : cpe.getPath().toString();
					// JRE and Maven-managed containers are skipped; only other resolved containers
					// are examined.
					if(cc != null && !ccPath.startsWith("org.eclipse.jdt.launching.JRE_CONTAINER") && !ccPath.startsWith("org.eclipse.m2e.MAVEN2_CLASSPATH_CONTAINER")) 
					{
						for(IClasspathEntry wlsCpe : cc.getClasspathEntries()) 
						{
							if(wlsCpe.getEntryKind() == IClasspathEntry.CPE_LIBRARY)
								updateToLibraryCollection(p, wlsCpe, libJarsMap);									
						}
					}
				}
				else if(cpe.getEntryKind() == IClasspathEntry.CPE_LIBRARY)
				{
					updateToLibraryCollection(p, cpe, libJarsMap);				
				}
			}
			return libJarsMap;
		}
		catch(Exception e)
		{
			// On any failure the error is logged and whatever was collected so far is returned,
			// never null.
			CloudPlugin.log(e);
		}
		return libJarsMap;
	}

	private static void updateToLibraryCollection(IProject p, IClasspathEntry cpe, Map<String, File> libJarsMap) 
	{
		File jarFile = null;
		// The path is tried as a workspace file, then as a file-system file, and finally as a
		// classpath container whose entries are processed recursively.
		IFile workspaceFile = ResourcesPlugin.getWorkspace().getRoot().getFile(cpe.getPath());
		if (workspaceFile.exists()) 
			jarFile = workspaceFile.getLocation().toFile();
		else 
		{
			jarFile = cpe.getPath().toFile();
			if (!jarFile.exists() || jarFile.isDirectory()) 
			{
				try
				{
					IClasspathContainer cpc = JavaCore.getClasspathContainer(cpe.getPath(), JavaCore.create(p));
					for(IClasspathEntry e : cpc.getClasspathEntries())
						updateToLibraryCollection(p, e, libJarsMap);
					return;
				}
				catch(Exception e){e.printStackTrace();}
				return;
			}
		}
		String sha1Checksum = OracleCloudTools.getSHA1CheckSum(jarFile);
		// The first file seen for a checksum is kept; a later file with the same content never
		// replaces it.
		if(!libJarsMap.containsKey(sha1Checksum)) 
		{
			File jar = libJarsMap.get(sha1Checksum);
			if (jar != null) 
			{
				if (jar.equals(jarFile)) 
					return; // silently skip if same jar from different classpath
				if (jar.getName().equals(jarFile.getName())) 
				{
					CloudPlugin.logInfo("Found two JAR files with same checksum at different locations: "
										+ jar.getAbsolutePath() + " " + jarFile.getAbsolutePath());
					return; //skip second one only if it has the same name in different location
				} 
				else 
				{
					CloudPlugin.logWarning("Found two JAR files with same checksum but different names: " 
									+ jar.getAbsolutePath() + " " + jarFile.getAbsolutePath(),
					null);
				}
			}
			libJarsMap.put(sha1Checksum, jarFile);
		}
	}
}
