/*
 * Sapphire default-value and validation services for a Maven installation directory; both rely on
 * checkMavenLocation, which requires bin/mvn and a wagon-http shaded jar of version 2.8 or higher
 * under lib.
 */
package oracle.eclipse.tools.cloud.maven;

import java.io.File;

import org.eclipse.m2e.core.internal.MavenPluginActivator;
import org.eclipse.m2e.core.internal.launch.AbstractMavenRuntime;
import org.eclipse.m2e.core.internal.launch.MavenExternalRuntime;
import org.eclipse.m2e.core.internal.launch.MavenRuntimeManagerImpl;
import org.eclipse.sapphire.DefaultValueService;
import org.eclipse.sapphire.Version;
import org.eclipse.sapphire.modeling.Path;
import org.eclipse.sapphire.modeling.Status;
import org.eclipse.sapphire.services.ValidationService;

public class OracleMavenConfigService
{

	static public class LocationDefaultValueService extends DefaultValueService
	{

		@Override
		protected String compute()
		{
			// Only external m2e runtimes are considered; the first location that passes
			// checkMavenLocation becomes the default, and the result is null if none passes.
			MavenRuntimeManagerImpl runtimeManager = MavenPluginActivator.getDefault().getMavenRuntimeManager();
			for (AbstractMavenRuntime rt : runtimeManager.getMavenRuntimes(true))
			{
				if (rt instanceof MavenExternalRuntime)
				{
					String loc = rt.getLocation();
					if (checkMavenLocation(new File(loc)).ok())
					{
						return loc;
					}
				}
			}
			return null;
		}
	}

	static public class LocationValidationService extends ValidationService
	{

		@Override
		protected org.eclipse.sapphire.modeling.Status compute()
		{
			IOracleMavenSetting cfg = context(IOracleMavenSetting.class);
			// An unset location is reported as OK rather than as an error.
			if (cfg.getMavenLocation().content() != null)
			{
				File dir = cfg.getMavenLocation().content().toFile();
				return checkMavenLocation(dir);
			}
			return org.eclipse.sapphire.modeling.Status.createOkStatus();
		}

	}

	public static Status checkMavenLocation(File dir)
	{
		File mvnBin = new File(dir, "/bin/mvn"); //$NON-NLS-1$
		if (!mvnBin.exists())
		{
			return org.eclipse.sapphire.modeling.Status.createErrorStatus("Maven not found at specified location."); //$NON-NLS-1$
		}
		String wagonVersion = getHttpWagonVersion(dir);
		// E.g. lib/wagon-http-2.9-shaded.jar gives "2.9", which passes; without such a jar the
		// version is "0.0" and the check fails.
		if (new Version(wagonVersion).compareTo(new Version("2.8")) < 0) //$NON-NLS-1$
		{
			String msg = new StringBuilder(
					"Compatible HTTP Wagon (wagon-http-2.8-shaded.jar) not found at specified location. Expecting 2.8 or higher, found ") //$NON-NLS-1$
					.append(wagonVersion).toString();
			return org.eclipse.sapphire.modeling.Status.createErrorStatus(msg);
		}
		return org.eclipse.sapphire.modeling.Status.createOkStatus();
	}

	public static String getHttpWagonVersion(File dir)
	{
		File libDir = new File(dir, "lib"); //$NON-NLS-1$
		if (libDir.exists())
		{
			// The first matching name wins; File.list gives no guaranteed order.
			for (String name : libDir.list())
			{
				if (name.startsWith("wagon-http-")) //$NON-NLS-1$
				{
					int suffixIndex = name.indexOf("-shaded.jar"); //$NON-NLS-1$
					// Jars named wagon-http-* without the "-shaded.jar" suffix are skipped.
					if (suffixIndex > 0)
					{
						String version = name.substring("wagon-http-".length(), suffixIndex); //$NON-NLS-1$
						return version;
					}
				}
			}
			return "0.0"; //$NON-NLS-1$
		}
		return "0.0"; //$NON-NLS-1$
	}

}
