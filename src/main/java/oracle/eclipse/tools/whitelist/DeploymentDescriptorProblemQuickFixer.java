/*
 * Applies quick fixes for whitelist markers whose message names a missing deployment descriptor
 * tag. findMissingTag picks the tag out of a marker message. fix sends the marker's project to one
 * of three editors: addLoginConfig changes WEB-INF/web.xml through the J2EE model provider, while
 * addUniqueCookiePath and addVerbose edit, save and dispose the WebLogic web descriptor. fix tests
 * the tag constants itself rather than using the set, so a new tag has to be added in both places.
 */
package oracle.eclipse.tools.whitelist;

import java.util.Set;
import java.util.TreeSet;

import oracle.eclipse.tools.cloud.server.internal.WhitelistScanToolRunner;
import oracle.eclipse.tools.weblogic.descriptors.IWebLogicWebModuleDescriptor;
import oracle.eclipse.tools.weblogic.descriptors.WebLogicDescriptorFactory;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jst.j2ee.model.IModelProvider;
import org.eclipse.jst.j2ee.model.ModelProviderManager;
import org.eclipse.jst.javaee.web.LoginConfig;
import org.eclipse.jst.javaee.web.WebApp;
import org.eclipse.jst.javaee.web.WebFactory;
import org.eclipse.sapphire.modeling.ResourceStoreException;

public class DeploymentDescriptorProblemQuickFixer {
	public final static  String MISSING_UNIQUE_COOKIE_PATH = "<cookie-path>";
	public final static  String MISSING_LOGIN_CONFIG = "<login-config>";
	public final static  String MISSING_VERBOSE = "<verbose>";
	public final static  String MISSING_SESSION_DESC = "<session-descriptor>";
	/**
	 * A TreeSet iterates in string order (<cookie-path>, <login-config>, <session-descriptor>,
	 * <verbose>), and that order decides which tag findMissingTag returns when a message contains
	 * several.
	 */
	private static Set<String> problemDescription = new TreeSet<String>();
	static {
		problemDescription.add(MISSING_UNIQUE_COOKIE_PATH);
		problemDescription.add(MISSING_VERBOSE);
		problemDescription.add(MISSING_LOGIN_CONFIG);
		problemDescription.add(MISSING_SESSION_DESC);
	}

	public static void addUniqueCookiePath(IProject proj) throws ResourceStoreException{
		IWebLogicWebModuleDescriptor descriptor = WebLogicDescriptorFactory.getWebDescriptor(proj);
		if(descriptor != null){
			try{
				if(descriptor.getSessionConfiguration() != null){
					// For a project named shop the cookie path becomes /shop; nothing is written
					// when the descriptor has no session configuration.
					descriptor.getSessionConfiguration().setCookiePath("/" + proj.getName());
					descriptor.resource().save();
				}
			} finally {
				// Runs whether or not the save succeeds, so a descriptor that was obtained is
				// released on every path.
				descriptor.dispose();
			}
		}
	}

	public static void addVerbose(IProject proj) throws ResourceStoreException{
		IWebLogicWebModuleDescriptor descriptor = WebLogicDescriptorFactory.getWebDescriptor(proj);
		if(descriptor != null){
			try{
				if(descriptor.getJspDescriptorSection() != null){
					descriptor.getJspDescriptorSection().setVerbose(false);
					descriptor.resource().save();
				}
			} finally {
				descriptor.dispose();
			}
		}
	}

	public static void addLoginConfig(final IProject proj) {
		final IModelProvider provider = ModelProviderManager.getModelProvider(proj);
		if (provider == null) {
			return;
		}
		provider.modify(new Runnable() {
			@Override
			public void run() {
				Object mObj = provider.getModelObject();
				if (mObj instanceof WebApp) {
					WebApp webApp = (WebApp) mObj;
					LoginConfig loginCfg = WebFactory.eINSTANCE
							.createLoginConfig();
					// Appends an empty login-config on every run, so two calls leave two elements;
					// a model that is not a WebApp is left unchanged.
					webApp.getLoginConfigs().add(loginCfg);
				}
			}
		}, new Path("WEB-INF/web.xml"));
	}
	
	public static String findMissingTag(IMarker marker) throws CoreException {
		String msg = marker.getAttribute(IMarker.MESSAGE).toString();
		if(msg.startsWith(WhitelistScanToolRunner.Resources.errorFoundOnProj)){
			return null;
		}
		
		for (String s : problemDescription) {
			// The tag must occur after position 0, and the first tag in set order wins.
			if (msg.indexOf(s) > 0) {
				return s;
			}
		}
		return null;
	}

	/**
	 * Runs at most one fix per call, checking login-config first, then cookie-path or
	 * session-descriptor (both handled by the cookie path edit), then verbose.
	 */
	public static void fix(IMarker marker) throws CoreException, ResourceStoreException {
		IProject proj = marker.getResource().getProject();
		String msg = marker.getAttribute(IMarker.MESSAGE).toString();
		// anything to add login-config?
		if (msg.contains(MISSING_LOGIN_CONFIG)) {
			addLoginConfig(proj);
		}
		// cookie-path and session-descriptor in weblogic.xml
		else if (msg.contains(MISSING_UNIQUE_COOKIE_PATH)
				|| msg.contains(MISSING_SESSION_DESC)) {
			addUniqueCookiePath(proj);
		}
		else if (msg.contains(MISSING_VERBOSE)) {
			addVerbose(proj);
		}
	}
}
