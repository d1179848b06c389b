/*
 * Supplies the possible values for a project choice: the names of accessible Java EE projects that
 * can be deployed on their own, meaning EAR projects and modules that no EAR references.
 */
package oracle.eclipse.tools.cloud.dev.internal;

import java.util.Set;

import oracle.eclipse.tools.common.util.wtp.WtpProjectUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jst.j2ee.internal.project.J2EEProjectUtilities;
import org.eclipse.jst.j2ee.project.JavaEEProjectUtilities;
import org.eclipse.sapphire.PossibleValuesService;

public class JavaEEProjectValueProvider extends PossibleValuesService 
{
	protected void compute( final Set<String> values )
	{
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		for ( IProject proj : projects )
		{
			if( proj.isAccessible() && J2EEProjectUtilities.isJEEProject(proj) ) 
			{
				if( JavaEEProjectUtilities.isEARProject( proj ) )
				{
					values.add( proj.getName() );
				}
				else
				{
					// A module referenced by any EAR is left out; only its EAR's name is offered.
					Set<IProject> referecings = WtpProjectUtil.findReferencingEarProjects( proj );
					if( referecings.size() == 0)
						values.add( proj.getName() );
				}
			}
		}
	}
}
