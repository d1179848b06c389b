/*
 * Runs Maven goals for the plugin, either by launching an m2e launch configuration or by calling
 * MavenCli in-process, and creates Maven settings files from bundled templates when they are
 * missing. installFile and deployJar turn their arguments into key=value property lists and hand
 * them to launchMavenLaunchDelegate. That method recreates one named launch configuration on each
 * call, launches it, and then either blocks until the process ends or reports the exit code to a
 * listener. The password helpers run MavenCli's encryption options and swap the thread context
 * class loader for the duration. getMavenSecuritySettings calls generateMasterPassword only when
 * ~/.m2/settings-security.xml is absent.
 */
package oracle.eclipse.tools.cloud.maven;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.eclipse.tools.cloud.BuilderListener;
import oracle.eclipse.tools.cloud.CloudPlugin;
import oracle.eclipse.tools.common.util.fileio.FileUtil;
import oracle.eclipse.tools.util.JdtUtil;

import org.apache.maven.cli.MavenCli;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.sapphire.VersionConstraint;
import org.eclipse.swt.widgets.Display;
import org.eclipse.wst.server.core.IRuntime;

public class MavenRunner
{
	private final static String ID_ORACLE_CLOUD_MAVEN_LCFG = "Oracle Cloud Services Maven Runner"; //$NON-NLS-1$
	/**
	 * Runners cached by runtime id; the map is only touched inside the synchronized static
	 * getters.
	 */
	private static Map<String, MavenRunner> runnersMap = new HashMap<String, MavenRunner>();

	public synchronized static MavenRunner getMavenRunner()
	{
		return getMavenRunner(null);
	}

	public synchronized static MavenRunner getMavenRunner(IRuntime rt)
	{
		// A null runtime maps to the shared "DEFAULT" key, so getMavenRunner() and
		// getMavenRunner(null) return the same instance; the first request for an id creates and
		// stores it.
		String id = (rt != null) ? rt.getId() : "DEFAULT"; //$NON-NLS-1$
		MavenRunner runner = runnersMap.get(id);
		if (runner == null)
		{
			runner = new MavenRunner();
			runnersMap.put(id, runner);
		}
		return runner;
	}


	public int installFile(File file, String groupId, String jarId, String version, IProgressMonitor monitor)
	{
		List<String> properties = getInstallCommand(file, groupId, jarId, version);
		try
		{
			// Runs in the file's own directory and passes no listener, so this blocks until Maven
			// exits and returns its exit code; launch setup failures give -1.
			return launchMavenLaunchDelegate("install:install-file", properties, file.getParentFile().getAbsolutePath(), //$NON-NLS-1$
					null, monitor);
		}
		catch (CoreException e)
		{
			CloudPlugin.log(e);
			return -1;
		}
	}

	public int deployJar(File jarFile, String groupId, String jarId, String version, String remoteRepoUrl,
			String remoteRepoId, IProgressMonitor monitor) throws CoreException
	{
		List<String> properties = getDeployJarCommand(jarFile, groupId, jarId, version, remoteRepoUrl, remoteRepoId);
		// The POM may be created here from a template; the result can be null or a file that was
		// never written, so both are checked.
		File webDavPom = getWebDavPomXml();
		if (webDavPom != null && webDavPom.exists())
		{
			// Running in the POM's directory makes Maven pick up that pom.xml.
			File workingDir = webDavPom.getParentFile();
			try
			{
				return launchMavenLaunchDelegate("deploy:deploy-file", properties, workingDir.getAbsolutePath(), //$NON-NLS-1$
						null, monitor);
			}
			catch (CoreException e)
			{
				CloudPlugin.log(e);
				return -1;
			}
		}
		CloudPlugin.log(new Exception("Error: webDav POM not found")); //$NON-NLS-1$
		return -1;
	}

	/**
	 * Produces the M2_PROPERTIES entries for install:install-file; e.g. file foo.jar with
	 * artifactId "com.x.util" yields "artifactId=com-x-util" and "packaging=jar", while a name
	 * ending in ".xml" yields "packaging=pom".
	 */
	public List<String> getInstallCommand(File file, String groupId, String artifactId, String version)
	{
		String packageType = "jar"; //$NON-NLS-1$
		if (file.getName().endsWith(".xml")) //$NON-NLS-1$
		{
			packageType = "pom"; //$NON-NLS-1$
		}
		List<String> arguments = new ArrayList<String>();
		arguments.add(new StringBuilder("file=").append(file.getAbsolutePath()).toString()); //$NON-NLS-1$
		arguments.add(new StringBuilder("groupId=").append(groupId).toString()); //$NON-NLS-1$
		arguments.add(new StringBuilder("artifactId=").append(artifactId.replace('.', '-')).toString()); //$NON-NLS-1$
		arguments.add(new StringBuilder("version=").append(version).toString()); //$NON-NLS-1$
		arguments.add(new StringBuilder("packaging=").append(packageType).toString()); //$NON-NLS-1$
		return arguments;
	}

	/**
	 * Same first five entries as getInstallCommand, plus url and repositoryId for
	 * deploy:deploy-file; Maven matches repositoryId against a server entry in settings.xml to
	 * find credentials.
	 */
	public List<String> getDeployJarCommand(File file, String groupId, String artifactId, String version,
			String remoteRepoUrl, String remoteRepoId)
	{
		List<String> arguments = new ArrayList<String>();
		arguments.add(new StringBuilder("file=").append(file.getAbsolutePath()).toString()); //$NON-NLS-1$
		arguments.add(new StringBuilder("groupId=").append(groupId).toString()); //$NON-NLS-1$
		arguments.add(new StringBuilder("artifactId=").append(artifactId.replace('.', '-')).toString()); //$NON-NLS-1$

		arguments.add(new StringBuilder("version=").append(version).toString()); //$NON-NLS-1$

		String packaging = file.getName().endsWith(".xml") ? "pom" : "jar"; //$NON-NLS-1$ //$NON-NLS-2$

		arguments.add(new StringBuilder("packaging=").append(packaging).toString()); //$NON-NLS-1$

		arguments.add(new StringBuilder("url=").append(remoteRepoUrl).toString()); //$NON-NLS-1$
		arguments.add(new StringBuilder("repositoryId=").append(remoteRepoId).toString()); //$NON-NLS-1$
		return arguments;
	}

	/**
	 * Called internally to launch maven with the given user properties and working
	 * directory. Without a listener it only returns when the build operation is done;
	 * with a listener it returns at once and the listener is notified when the build ends.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public int launchMavenLaunchDelegate(String goal, List<String> properties, String workingDir,
			final BuilderListener listener, final IProgressMonitor monitor) throws CoreException
	{
		// One-element array so the anonymous thread can store the exit code; starting at -1 makes
		// every failure path return -1.
		final int[] ret = { -1 };
		VersionConstraint cons = new VersionConstraint("[1.7"); //$NON-NLS-1$
		// A matching JDK is required before any launch configuration is touched; without one a
		// CoreException is thrown.
		IVMInstall jdkVm = JdtUtil.findJdkByVersion(cons);
		if (jdkVm == null)
		{
			throw new CoreException(
					CloudPlugin
							.createErrorStatus(
									"Maven requires JDK for Java compilation, please provide a JDK in Eclipse Preference \\ Java \\Installed JRE.", //$NON-NLS-1$
									new FileNotFoundException()));
		}
		monitor.setTaskName("Launching Maven..."); //$NON-NLS-1$
		ILaunchConfiguration lcfg = null;
		try
		{
			ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
			ILaunchConfigurationType type = manager
					.getLaunchConfigurationType("org.eclipse.m2e.Maven2LaunchConfigurationType"); //$NON-NLS-1$
			ILaunchConfiguration[] configurations = manager.getLaunchConfigurations(type);
			// Removes the previous configuration with this fixed name so the new working copy does
			// not clash with it; only the first match is deleted.
			for (int i = 0; i < configurations.length; i++)
			{
				ILaunchConfiguration configuration = configurations[i];
				if (configuration.getName().equals(ID_ORACLE_CLOUD_MAVEN_LCFG))
				{
					configuration.delete();
					break;
				}
			}
			monitor.worked(500);
			ILaunchConfigurationWorkingCopy workingCopy = type.newInstance(null, ID_ORACLE_CLOUD_MAVEN_LCFG);
			workingCopy.setAttribute("M2_GOALS", goal); //$NON-NLS-1$
			workingCopy.setAttribute("M2_PROPERTIES", properties); //$NON-NLS-1$

			String userHome = System.getProperty("user.home"); //$NON-NLS-1$
			// The settings path is always ~/.m2/settings.xml, whether or not the file exists.
			File settings = new File(new StringBuilder(userHome).append("/.m2/settings.xml").toString()); //$NON-NLS-1$

			workingCopy.setAttribute("M2_USER_SETTINGS", settings.getAbsolutePath()); //$NON-NLS-1$
			workingCopy.setAttribute("org.eclipse.jdt.launching.WORKING_DIRECTORY", //$NON-NLS-1$
					workingDir);

			// Builds the JRE container path as JRE_CONTAINER/<install type id>/<VM name>, which
			// pins the launch to the JDK found above.
			String jdkId = new StringBuilder("org.eclipse.jdt.launching.JRE_CONTAINER/") //$NON-NLS-1$
					.append(jdkVm.getVMInstallType().getId()).append("/").toString(); //$NON-NLS-1$
			jdkId = new StringBuilder(jdkId).append(jdkVm.getName()).toString();
			workingCopy.setAttribute("org.eclipse.jdt.launching.JRE_CONTAINER", //$NON-NLS-1$ 
					jdkId);
			lcfg = workingCopy.doSave();
			ILaunch launch = lcfg.launch("run", new SubProgressMonitor(monitor, 1000)); //$NON-NLS-1$
			monitor.worked(500);
			final IProcess[] procs = launch.getProcesses();
			// If the launch produced no process, nothing is awaited and -1 is returned.
			if (procs.length > 0)
			{

				if (listener == null)
				{
					// Polls every 100 ms; on the UI thread it also dispatches pending display
					// events so the workbench keeps responding during the wait.
					while (!procs[0].isTerminated())
					{
						try
						{
							if (Display.getDefault().getThread() == Thread.currentThread())
							{
								Display.getDefault().readAndDispatch();
							}
							Thread.sleep(100);
							monitor.worked(100);
						}
						catch (InterruptedException e)
						{
						}
					}
					ret[0] = procs[0].getExitValue();
				}
				else
				{
					// Listener mode: a background thread polls the process and then calls
					// listener.done with the exit code, or with -1 if reading the exit value
					// throws.
					Thread procMonitor = new Thread()
					{
						@Override
						public void run()
						{
							try
							{
								while (!procs[0].isTerminated())
								{
									Thread.sleep(100);
								}
								ret[0] = procs[0].getExitValue();
							}
							catch (Exception e)
							{
								// No need to do anything
							}
							if (listener != null)
							{
								listener.done(ret[0]);
							}
						}
					};
					procMonitor.start();
					// 0 here only means the launch started; the build result arrives through the
					// listener.
					return 0;
				}
			}
		}
		catch (Exception e)
		{
			// Any failure while configuring or launching is logged and -1 is returned.
			CloudPlugin.log(e);
		}
		return ret[0];
	}


	public static String generateMasterPassword()
	{
		// The caller's context class loader is saved and restored in finally, even when Maven
		// throws.
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		try
		{
			List<String> cmdLine = new ArrayList<String>();
			cmdLine.add("--encrypt-master-password"); //$NON-NLS-1$
			// A 130-bit random number written in base 32 becomes the plaintext master password
			// that Maven encrypts.
			cmdLine.add(new BigInteger(130, new SecureRandom()).toString(32));
			String[] cmd = cmdLine.toArray(new String[cmdLine.size()]);

			ByteArrayOutputStream stdoutBytes = new ByteArrayOutputStream();
			ByteArrayOutputStream stderrBytes = new ByteArrayOutputStream();
			PrintStream stdout = new PrintStream(stdoutBytes, false, Charset.defaultCharset().name());
			PrintStream stderr = new PrintStream(stderrBytes, false, Charset.defaultCharset().name());

			// Maven components are resolved through the thread context class loader, so it must be
			// MavenCli's loader while doMain runs.
			Thread.currentThread().setContextClassLoader(MavenCli.class.getClassLoader());
			File workDir = CloudPlugin.state().toFile();
			MavenCli cli = new MavenCli();
			// Sets a JVM-wide system property on every call, so it is visible to all threads.
			System.setProperty("maven.multiModuleProjectDirectory", ""); //$NON-NLS-1$ //$NON-NLS-2$
			// Output goes to in-memory streams and is parsed afterwards, not printed.
			cli.doMain(cmd, workDir.getAbsolutePath(), stdout, stderr);
			String masterPasswd = new String(stdoutBytes.toByteArray(), Charset.defaultCharset());
			// Returns null when Maven printed nothing or the output has no '{'.
			if (masterPasswd.length() > 0)
			{
				// The encrypted value is the last "{...}" block of the output
				int index = masterPasswd.lastIndexOf("{"); //$NON-NLS-1$
				if (index >= 0)
				{
					// E.g. output "...{AbC=}\n" becomes "{AbC=}": the substring starts at the last
					// '{' and trim drops the trailing newline.
					masterPasswd = masterPasswd.substring(index);
					masterPasswd = masterPasswd.trim();
					return masterPasswd;
				}
			}
		}
		catch (Exception e)
		{
			CloudPlugin.log(e);
			e.printStackTrace();
		}
		finally
		{
			Thread.currentThread().setContextClassLoader(loader);
		}
		return null;
	}

	/**
	 * Same flow as generateMasterPassword but with --encrypt-password; Maven encrypts with the
	 * master password from ~/.m2/settings-security.xml, so getMavenSecuritySettings should run
	 * first.
	 */
	public static String encryptPassword(String passwd)
	{
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		try
		{
			List<String> cmdLine = new ArrayList<String>();
			cmdLine.add("--encrypt-password"); //$NON-NLS-1$
			cmdLine.add(passwd);

			String[] cmd = cmdLine.toArray(new String[cmdLine.size()]);

			ByteArrayOutputStream stdoutBytes = new ByteArrayOutputStream();
			ByteArrayOutputStream stderrBytes = new ByteArrayOutputStream();
			PrintStream stdout = new PrintStream(stdoutBytes, false, Charset.defaultCharset().name());
			PrintStream stderr = new PrintStream(stderrBytes, false, Charset.defaultCharset().name());

			Thread.currentThread().setContextClassLoader(MavenCli.class.getClassLoader());
			File workDir = CloudPlugin.state().toFile();
			MavenCli cli = new MavenCli();
			System.setProperty("maven.multiModuleProjectDirectory", ""); //$NON-NLS-1$ //$NON-NLS-2$
			cli.doMain(cmd, workDir.getAbsolutePath(), stdout, stderr);
			String userPasswd = new String(stdoutBytes.toByteArray(), Charset.defaultCharset());
			if (userPasswd.length() > 0)
			{
				int index = userPasswd.lastIndexOf("{"); //$NON-NLS-1$
				if (index >= 0)
				{
					userPasswd = userPasswd.substring(index);
					userPasswd = userPasswd.trim();
					return userPasswd;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			Thread.currentThread().setContextClassLoader(loader);
		}
		return null;
	}

	private final static String WEB_DAV_POM_FILE = "webDav.pom"; //$NON-NLS-1$

	/**
	 * The POM lives at <plugin state>/maven/webDav/pom.xml; the directory is ensured first so the
	 * template copy has somewhere to go.
	 */
	public static File getWebDavPomXml() throws CoreException
	{
		IPath path = CloudPlugin.state();
		File webDavDir = path.append("maven").append("webDav").toFile(); //$NON-NLS-1$ //$NON-NLS-2$
		FileUtil.mkdirsWithStatus(webDavDir).required();
		File webDavPom = new File(webDavDir, "pom.xml"); //$NON-NLS-1$
		return getSettingXml(webDavPom, WEB_DAV_POM_FILE);
	}

	/**
	 * Copies the bundled template next to this class to the target file if it does
	 * not exist yet.
	 */
	public static File getSettingXml(File targetFile, String template)
	{
		// An existing file is never overwritten, so edits survive. The template is read as a
		// classpath resource in this package, e.g. oracle/eclipse/tools/cloud/maven/webDav.pom. A
		// missing resource writes nothing but still returns targetFile; an IOException returns
		// null.
		if (!targetFile.exists())
		{
			String packagePath = MavenRunner.class.getPackage().getName().replace('.', '/');
			ClassLoader cl = MavenRunner.class.getClassLoader();
			try
			{
				try (InputStream inputStream = cl.getResourceAsStream(new StringBuilder(packagePath).append('/')
						.append(template).toString()))
				{
					if (inputStream != null)
					{
						try (FileOutputStream fos = new FileOutputStream(targetFile))
						{
							byte[] buf = new byte[256];
							int n = inputStream.read(buf);
							// read returns -1 at end of stream, which ends the copy.
							while (n > 0)
							{
								fos.write(buf, 0, n);
								n = inputStream.read(buf);
							}
						}
					}
				}
			}
			catch (IOException e)
			{
				CloudPlugin.log(e);
				return null;
			}
		}
		return targetFile;
	}

	private final static String MAVEN_SETTINGS_XML_FILE = "settings.xml"; //$NON-NLS-1$
	private final static String MAVEN_SECURITY_SETTINGS_XML_FILE = "settings-security.xml"; //$NON-NLS-1$

	/**
	 * If ~/.m2 does not exist, FileOutputStream throws in getSettingXml and null is returned,
	 * because that directory is not created here.
	 */
	public static File getUserMavenSettings()
	{
		String userHome = System.getProperty("user.home"); //$NON-NLS-1$
		File m2 = new File(userHome, ".m2"); //$NON-NLS-1$
		File mvnSetting = new File(m2, "settings.xml"); //$NON-NLS-1$
		return getSettingXml(mvnSetting, MAVEN_SETTINGS_XML_FILE);
	}

	/**
	 * %s receives the encrypted master password, e.g. "{xyz}" gives
	 * <settingsSecurity><master>{xyz}</master></settingsSecurity>.
	 */
	private static String MAVEN_SECURITY_SETTINGS_XML = "<settingsSecurity><master>%s</master></settingsSecurity>"; //$NON-NLS-1$

	public static File getMavenSecuritySettings()
	{
		String userHome = System.getProperty("user.home"); //$NON-NLS-1$
		File m2 = new File(userHome, ".m2"); //$NON-NLS-1$
		File mvnSecuritySetting = new File(m2, "settings-security.xml"); //$NON-NLS-1$
		// Generated only once. If generation or writing fails, the returned File points at a file
		// that does not exist.
		if (!mvnSecuritySetting.exists())
		{
			// Generate master password
			String masterPasswd = generateMasterPassword();
			if (masterPasswd != null && masterPasswd.length() > 0)
			{
				String contents = String.format(MAVEN_SECURITY_SETTINGS_XML, masterPasswd);
				try
				{
					FileUtil.writeTextFile(mvnSecuritySetting, contents);
					String msg = "Maven security setting file generated in user home directory:~/.m2/settings-security.xml"; //$NON-NLS-1$
					CloudPlugin.logInfo(msg);
				}
				catch (IOException ioe)
				{
					ioe.printStackTrace();
				}
			}
		}
		return mvnSecuritySetting;
	}
}
