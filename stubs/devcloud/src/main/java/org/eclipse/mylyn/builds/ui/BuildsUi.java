/* Stand-in for Mylyn Builds' org.eclipse.mylyn.builds.ui.BuildsUi: access to the builds model. */
package org.eclipse.mylyn.builds.ui;

import org.eclipse.mylyn.builds.core.IBuildModel;
import org.eclipse.mylyn.internal.builds.ui.BuildsUiInternal;

public class BuildsUi
{
    public static IBuildModel getModel()
    {
        return BuildsUiInternal.getModel();
    }
}
