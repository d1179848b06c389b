/*
 * Builds the classpath container for projects that target the cloud runtime. It adds the jars of
 * the platform's servlet and JSP bundles, plus a transaction jar that ships inside this plugin and
 * is copied into a libraries folder under the workspace. A bundle whose file cannot be resolved is
 * left out. If copying the jar fails, the error is logged and the jar is left out, so the call
 * still returns the other entries.
 */
package oracle.eclipse.tools.cloud.server.internal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.cloud.CloudPlugin;
import oracle.eclipse.tools.common.util.fileio.FileUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jst.server.core.RuntimeClasspathProviderDelegate;
import org.eclipse.wst.server.core.IRuntime;
import org.osgi.framework.Bundle;

public class OracleCloudRuntimeClasspathProvider extends RuntimeClasspathProviderDelegate {

	private static final String[] REQUIRED_BUNDLE_IDS =
    {
	    "javax.servlet",
	    "javax.servlet.jsp"
    };

	// jar bundled with this plugin and copied into the workspace
	private static final String JAVAX_TXT_JAR = "javax.transaction_1.0.0.0_1-1.jar";

	@Override
	public IClasspathEntry[] resolveClasspathContainer( final IProject project, final IRuntime runtime ) {

	    final List<IClasspathEntry> list = new ArrayList<>();

	    for( int i = 0, n = REQUIRED_BUNDLE_IDS.length; i < n; i++ ) {

	        // Each listed bundle is resolved from the running platform, and its jar or folder
	        // location becomes a library entry.
	        final Bundle b = Platform.getBundle( REQUIRED_BUNDLE_IDS[ i ] );
	        final IPath path = getJarredPluginPath( b );

	        if ( path != null ) {
	            list.add( JavaCore.newLibraryEntry( path, null, null ) );
	        }
	    }

		addJavaxTxLib( list );
	    return list.toArray( new IClasspathEntry[ list.size() ] );
	}

	private void addJavaxTxLib( final List<IClasspathEntry> list ) {

		// unpack jar to <workspace>/libraries
		try{
			final IPath workspaceRoot = ResourcesPlugin.getWorkspace().getRoot().getLocation();
			final File libDir = new File(workspaceRoot.toPortableString() + "/libraries");
			final File javaxTxJar = new File(libDir, JAVAX_TXT_JAR);
			if( !javaxTxJar.exists() ) {
				FileUtil.mkdirsWithStatus(libDir).required();
				try ( final InputStream in = getClass().getClassLoader().
						getResourceAsStream("oracle/eclipse/tools/cloud/server/internal/" + JAVAX_TXT_JAR);
					  final OutputStream out = new FileOutputStream(javaxTxJar.getPath()) ) {
					final byte[] bytes = new byte[2048];
					int count;
					while( (count = in.read( bytes )) != -1 ) {
						out.write( bytes, 0, count );
					}
				}
				catch( IOException e ) {
					// A partly written jar is deleted before the exception is rethrown, so the
					// next call copies it again instead of reusing a truncated file.
					javaxTxJar.delete();
					throw e;
				}
			}
			list.add( JavaCore.newLibraryEntry( new Path(javaxTxJar.getAbsolutePath()), null, null ) );
		}
		catch (IOException e) {
			CloudPlugin.log( e );
		}
	}

	/**
	 * Gives the canonical path of the bundle's file, or null on an I/O error;
	 * resolveClasspathContainer skips null paths.
	 */
	private static IPath getJarredPluginPath( final Bundle bundle ) {
		try {
		    final File file = FileLocator.getBundleFile( bundle );
		    return new Path( file.getCanonicalPath() );
		}
		catch( IOException ioe ) {
			return null;
		}
	}
}
