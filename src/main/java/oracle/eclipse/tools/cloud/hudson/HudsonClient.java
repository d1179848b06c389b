/*
 * Creates, updates and triggers Hudson build jobs over authenticated HTTP for Eclipse projects
 * pushed to a developer cloud service. createJob copies a bundled config.xml template into the
 * plugin state area and fills it with the project's build file, Git host and path, branch, JDK
 * level and any downstream trigger. It then posts the result as a new job, or, when the job's
 * config.xml can already be fetched and the preference allows, posts it over the existing config.
 * Job names take the form devCloudProjName.projName-build, and startBuild rebuilds that same name
 * to request a build. doGet and doPostXML send the profile's user, password and identity domain,
 * and return null for any status other than 200.
 */
package oracle.eclipse.tools.cloud.hudson;

import com.tasktop.c2c.server.common.service.HttpStatusCodeException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import oracle.eclipse.tools.cloud.AuthenticationException;
import oracle.eclipse.tools.cloud.CloudPlugin;
import oracle.eclipse.tools.cloud.OracleCloudTools;
import oracle.eclipse.tools.cloud.common.ApacheHttpClient;
import oracle.eclipse.tools.cloud.dev.IGitConfig;
import oracle.eclipse.tools.cloud.dev.IHudsonConfig;
import oracle.eclipse.tools.cloud.dev.IPushProjectsToCloudOp;
import oracle.eclipse.tools.cloud.maven.MavenRunner;
import oracle.eclipse.tools.cloud.profile.ICloudProfile;
import oracle.eclipse.tools.common.util.StringInputStream;
import oracle.eclipse.tools.common.util.fileio.FileUtil;
import oracle.eclipse.tools.common.util.wtp.WtpProjectUtil;
import oracle.eclipse.tools.util.JavaProjectUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.w3c.dom.Document;

/**
 * All members are static and no state is shared between calls; each request builds a new
 * ApacheHttpClient from the profile credentials.
 */
@SuppressWarnings("restriction")
public class HudsonClient {
	// default hudson create job url and perform build url
	static String CREATE_JOB_REST_API_URL = "/createItem?name=%s";
	/**
	 * This begins with a slash, which is why startBuild strips a trailing slash from the Hudson
	 * URL before appending it.
	 */
	static String PERFORM_BUILD_REST_API_URL = "/job/%s/build";
	
	public static void createJob(IHudsonConfig hudsonCfg, ICloudProfile devCloudTarget, 
			String devCloudBaseUrl, String devCloudProjName, IProject proj, IProject parentProj, 
			IProgressMonitor mon) throws CoreException {
		// The template is copied again from the plugin's resources each time a job configuration
		// is built.
		File configTemplate = getConfigXmlTemplate(proj);
		try {
			String projName = proj.getName();
			String jobName = projName + "-build";
			String configXmlTemplate = FileUtil.readTextFile(configTemplate);
			IPushProjectsToCloudOp op = (IPushProjectsToCloudOp) hudsonCfg.parent().element();
			
			String buildFilePath = projName + "/pom.xml";
			IFile pomFile = proj.getFile("pom.xml");
			// A pom that contains distributionManagement is taken to publish artifacts, so the
			// goal list becomes "clean install deploy" instead of "clean install".
			boolean shouldExecuteMavenDeployGoal = false;
			if(pomFile.exists()) {
				String content = FileUtil.readFile(pomFile.getContents());
				if(content.indexOf("<distributionManagement>") > 0) {
					shouldExecuteMavenDeployGoal = true;
				}
			}
			
			//Always build local project
			boolean buildWithRootPom = false; 
			if(buildWithRootPom && WtpProjectUtil.isEarProject(proj)) {
				buildFilePath = projName + "/.maven.build/pom.xml";
		    }
			
			IGitConfig gitConfig = op.getGitConfig();
			String gitUrl = gitConfig.getRemoteUrl().content();
			// The Git remote URL supplies both the host and the repository path for the template;
			// a malformed URL throws MalformedURLException, which is wrapped into a CoreException
			// below.
			URL url = new URL(gitUrl);
			final String hostname = url.getHost();
			
			// Dropping one trailing slash keeps the joined URL below from containing "//" before
			// "/s/".
			if(devCloudBaseUrl.endsWith("/")) {
				devCloudBaseUrl = devCloudBaseUrl.substring(0,devCloudBaseUrl.length()-1);
			}
			
			String hudsonUrl = hudsonCfg.getHudsonUrl().content();
			// Hudson URLs under "/s2/" are rewritten to "/s/", the same prefix used when building
			// jobConfigXmlUrl.
			hudsonUrl = hudsonUrl.replace("/s2/", "/s/");
			
			mon.subTask("checking existing Hudson build job");
			String jobConfigXmlUrl = devCloudBaseUrl + "/s/" + devCloudProjName +"/hudson/job/"+ 
					devCloudProjName + "." + jobName + "/config.xml";
			// A null here means the job's config.xml did not come back with status 200, and that
			// later selects creation instead of update.
			String jobConfigXml = doGet(devCloudTarget, jobConfigXmlUrl);

			// find git repo relative path
			String gitPath = url.getPath();
			// restrict the job to changes inside the project's folder
			String includedRegions = projName + "/.*";

			String childProjectProperty = "";

			// Only a project with a distinct parent gets a post-build trigger; the identity
			// comparison means a parent that is the same IProject object adds nothing.
			if (parentProj != null && parentProj != proj) {
				
				// project has parent, add children if needed
				StringBuffer parentHudsonJobIds = new StringBuffer();

				// Downstream names already in the existing job are kept, so a later run does not
				// drop triggers added for other parents.
				if (jobConfigXml != null) {
					String existingParentIds = findDownStreamJobIds(jobConfigXml);
					parentHudsonJobIds.append(existingParentIds);
				}

				String parentJobName = devCloudProjName + "." + parentProj.getName() + "-build";
				// The substring check avoids duplicates: with existing "P.a-build" and parent "b"
				// in cloud project "P", the list becomes "P.a-build, P.b-build", and a second run
				// finds "P.b-build" and leaves the list unchanged.
				if (parentHudsonJobIds.indexOf(parentJobName) < 0) {
					if (parentHudsonJobIds.length() > 0) {
						parentHudsonJobIds.append(", ");
					}
					parentHudsonJobIds.append(parentJobName);
				}

				childProjectProperty = String.format(POST_BUILD_TRIGGER_SECTION, parentHudsonJobIds.toString());

			}
			
			String configXmlContent = null;
			// Node.js templates use named tokens, while the default template is filled by
			// position, so the argument order in the format call must match its placeholders.
			if(WtpProjectUtil.isNodeJsProject(proj)) {
				configXmlContent = configXmlTemplate
						.replace("$PROJECT_NAME", projName)
						.replace("$GIT_URL", gitPath)
						.replace("$HOST", hostname)
						.replace("$CREATION_TIME", System.currentTimeMillis()+"");
			} else {
				// Arguments in order: goals, build file path, project name, Git path, host,
				// included regions, trigger section, JDK label and a timestamp.
				configXmlContent = String.format(configXmlTemplate, shouldExecuteMavenDeployGoal?"clean install deploy":"clean install", buildFilePath, projName, gitPath, hostname, includedRegions,
						childProjectProperty, getJDKVersion(proj),System.currentTimeMillis());
			}
			
			String branchName = op.getGitConfig().getBranchName().content();
			// The filled template is expected to name master as the branch, and any other branch
			// is swapped in by literal text replacement.
			if(!"master".equals(branchName)) {
				configXmlContent = configXmlContent.replace("<name>master</name>", "<name>" + branchName + "</name>");
			}
			
			// The same literal replacement switches the scheme, so an https remote is configured
			// as https.
			if(url.getProtocol().equals("https")) {
				configXmlContent = configXmlContent.replace("<scheme>http</scheme>", "<scheme>https</scheme>");
			}
			
			// The timestamp in the file name keeps each generated config separate in the state
			// folder; the file is only written and logged here, not read back.
			File file = new File(CloudPlugin.state().toFile(),"config"+System.currentTimeMillis()+".xml");
			FileUtil.writeTextFile(file, configXmlContent);
			if(OracleCloudTools.isDebugMode()) {
				CloudPlugin.logInfo(String.format("Hudson job config.xml created for project %s at %s ",proj.getName(),file.getAbsolutePath()));
			}
			
			// An empty body is treated the same as a missing job.
			if(jobConfigXml == null || jobConfigXml.length() == 0) {
				mon.subTask("creating Hudson build job "+jobName);
				// The endpoint is appended with no separator, so here the Hudson URL must already
				// end with a slash, unlike in startBuild.
				String createJobUrl = hudsonUrl + String.format("createItem?name=%s", jobName);
				String result = doPostXML(devCloudTarget, createJobUrl, configXmlContent);
				if(result == null) {
					throw new IOException("Hudson build job " + jobName + " could not be created at " + createJobUrl);
				}
				if(OracleCloudTools.isDevCloudDebugMode()) {
					System.out.println(result);
				}
			} else {
				// if already exists update only if the preference is set
				if(hudsonCfg.getCreateHudsonBuildJob().content()) {
					mon.subTask("updating Hudson build job "+jobName);
					// The update is posted to the same config.xml URL that was read above.
					String resp = doPostXML(devCloudTarget, jobConfigXmlUrl, configXmlContent);
					if(resp == null) {
						throw new IOException("Hudson build job " + jobName + " could not be updated at " + jobConfigXmlUrl);
					}
					if(OracleCloudTools.isDevCloudDebugMode()) {
						System.out.println(resp);
					}
				}	
			}
		} catch(IOException ioe) {
			// Both catch blocks wrap the failure and its message into an error status, so callers
			// only see a CoreException.
			throw new CoreException(CloudPlugin.createErrorStatus(ioe.getMessage(), ioe));
		} catch(Exception ae) {
			throw new CoreException(CloudPlugin.createErrorStatus(ae.getMessage(), ae));
		}
	}

	/**
	 * Selects the childProjects text of the post-build trigger section, which holds the
	 * comma-separated list of downstream job names.
	 */
	static final String XPATH_OWNSTREAM_JOBS = "/project/project-properties/entry/external-property/originalValue/childProjects/text()";

	/**
	 * Returns the downstream job list from an existing job's config.xml, or "" if parsing fails; a
	 * STRING evaluation that matches no node also yields "".
	 */
	private static String findDownStreamJobIds(String jobConfigXml) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities of the downloaded document
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setXIncludeAware(false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(new StringInputStream(jobConfigXml));

			XPathFactory xPathfactory = XPathFactory.newInstance();
			XPath xpath = xPathfactory.newXPath();
			XPathExpression expr = xpath.compile(XPATH_OWNSTREAM_JOBS);

			Object result = expr.evaluate(doc, XPathConstants.STRING);
			String ret = result.toString();
			return ret;
		} catch(Exception e) {
			return "";
		}
	}
	
	/**
	 * Uses the same job naming as createJob: cloud project "P" and project "app" give
	 * "/job/P.app-build/build", appended to the Hudson URL.
	 */
	public static void startBuild(IHudsonConfig hudsonCfg, ICloudProfile devCloudTarget, String dcsProjectName, IProject project,
			IProgressMonitor monitor) throws Exception {
		String hudsonUrl = hudsonCfg.getHudsonUrl().content();
		if(hudsonUrl.endsWith("/")) {
			hudsonUrl = hudsonUrl.substring(0,hudsonUrl.length()-1);
		}
		hudsonUrl = hudsonUrl.replace("/s2/", "/s/");
		
		String projName = project.getName();
		String jobName = dcsProjectName + "." + projName + "-build";
		monitor.subTask("starting Hudson build job "+jobName);
		String startBuildUrl = hudsonUrl + String.format(PERFORM_BUILD_REST_API_URL, jobName);
		// The response is ignored, including a null for a non-200 status, so a failed trigger
		// raises nothing here.
		doGet(devCloudTarget,startBuildUrl);
	}
	
	/**
	 * Send GET http request to the URL returning the response content as string
	 * @param devCloudTarget profile providing the credentials
	 * @param urlStr
	 * @return the response body, or null if the status is not 200
	 * @throws Exception
	 */
	public static String doGet(ICloudProfile devCloudTarget, String urlStr) throws Exception {

		// Only HttpStatusCodeException is caught and logged; other exceptions from the client
		// propagate to the caller.
		ICloudProfile config = devCloudTarget;

		try {
			String userName = config.getUser().content();
			String passwd = config.getPassword().content();
			String identityDomain = config.getIdentityDomain().content();

			ApacheHttpClient client = new ApacheHttpClient(userName, passwd, identityDomain);
			ApacheHttpClient.ResponseData rd = client.doGet(urlStr);
			// Any code other than 200, even another 2xx code such as 201, gives null, which
			// createJob reads as the job being absent.
			if(rd.statusCode != 200) {
				return null;
			}
			return rd.bodyText;
		} catch (HttpStatusCodeException e) {
			CloudPlugin.log(e);
			return null;
		}
	}

	/**
	 * send POST http request to the URI with specified POST body
	 * @param devCloudTarget profile providing the credentials
	 * @param urlStr
	 * @param body
	 * @return the response body, or null if the status is not 200
	 * @throws AuthenticationException
	 * @throws MalformedURLException
	 */
	public static String doPostXML(ICloudProfile devCloudTarget, String urlStr, String body) throws AuthenticationException,
			MalformedURLException {

		ICloudProfile config = devCloudTarget;

		try {
			String userName = config.getUser().content();
			String passwd = config.getPassword().content();
			String identityDomain = config.getIdentityDomain().content();

			ApacheHttpClient client = new ApacheHttpClient(userName, passwd, identityDomain);
			// The body is sent as application/xml; a non-200 reply returns null, which createJob
			// turns into an IOException.
			ApacheHttpClient.ResponseData rd = client.doPost(urlStr, body, "application/xml");
			if(rd.statusCode != 200) {
				return null;
			}
			return rd.bodyText;
		} catch (HttpStatusCodeException e) {
			CloudPlugin.log(e);
			return null;
		}
	}
	

	/**
	 * Copies the bundled Hudson config.xml template (the Node.js one for Node.js
	 * projects) into the "hudson" folder of the plugin state location.
	 * 
	 * Returns null if the file cannot be written.
	 * 
	 * @param proj
	 * @return the template file
	 * @throws CoreException
	 */
	public static File getConfigXmlTemplate(IProject proj) throws CoreException {
		
		IPath path = CloudPlugin.state();
		File f = path.append("hudson").toFile();
		FileUtil.mkdirsWithStatus(f).required();

		try {
			File configXmlTemplate = new File(f, "config.xml");
			// After this delete step, the copy below runs only if no file remains at that path.
			FileUtil.deleteWithStatus(configXmlTemplate).required();
			
			if (!configXmlTemplate.exists()) {

				// The resource is looked up under this class's package path, for example
				// oracle/eclipse/tools/cloud/hudson/config.xml, through MavenRunner's class
				// loader.
				String packagePath = HudsonClient.class.getPackage().getName().replace('.', '/');

				ClassLoader cl = MavenRunner.class.getClassLoader();
				String HUDSON_CONFIG_TEMPLATE_FILE = WtpProjectUtil.isNodeJsProject(proj)?"Node.js-config.xml":"config.xml";
				InputStream inputStream = cl.getResourceAsStream(packagePath + "/"+HUDSON_CONFIG_TEMPLATE_FILE);

				// If the resource is not found, nothing is written and the returned File may not
				// exist on disk.
				if (inputStream != null) {

					try (InputStream is = inputStream; FileOutputStream fos = new FileOutputStream(configXmlTemplate);) {
						byte[] buf = new byte[256];
						// Copies in 256-byte chunks until read returns -1; the try-with-resources
						// block closes both streams even when an error occurs.
						int n = inputStream.read(buf);
						while (n > 0) {
							fos.write(buf, 0, n);
							n = inputStream.read(buf);
						}
					}
				}
			}

			return configXmlTemplate;
			
		} catch (IOException e) {
			// An IOException is logged and turned into a null result instead of being thrown.
			CloudPlugin.log(e);
			return null;
		}
	}

	/**
	 * Maps the project's compiler compliance level to the JDK label that is placed in the job
	 * config.
	 */
	private static String getJDKVersion(IProject p) {
		String ret="JDK 8";
		
		if(JavaProjectUtil.isJavaProject(p)) {
			try {
				IFile jdtPref = p.getFile(".settings/org.eclipse.jdt.core.prefs");
				if(jdtPref.exists()){
					Properties prop = new Properties();
					try (InputStream in = jdtPref.getContents()) {
						prop.load(in);
					}
					String javaVersion = prop.getProperty("org.eclipse.jdt.core.compiler.compliance");
					// Only 1.7 and 1.6 are mapped; any other value, a missing prefs file, a
					// non-Java project or a read error keeps "JDK 8".
					if("1.7".equals(javaVersion)){
						ret = "JDK 7";
					}else if("1.6".equals(javaVersion)){
						ret = "JDK 6";
					}
				}
			} catch (Exception e) {
				//let it be default
			}
		}
		return ret;
	}
	
	// post-build trigger section inserted into the job config
	private static String POST_BUILD_TRIGGER_SECTION = "\n<entry>\n\t"
			+ "<string>hudson-tasks-BuildTrigger</string>\n\t"
			+ "<external-property>\n\t"
			+ "<originalValue class=\"hudson.tasks.BuildTrigger\">\n\t"
			+ "<childProjects>%s</childProjects>\n\t"
			+ "<threshold>\n\t"
			+ "<name>SUCCESS</name>\n\t"
			+ "<ordinal>0</ordinal>\n\t"
			+ "<color>BLUE</color>\n\t"
			+ "</threshold>\n\t"
			+ "</originalValue>\n\t"
			+ "<propertyOverridden>false</propertyOverridden>\n\t"
			+ "<modified>true</modified>\n\t"
			+ "</external-property>\n"
			+ "</entry>";

	
}
