/* Stand-in for Mylyn Builds' org.eclipse.mylyn.internal.builds.ui.editor.BuildEditorInput: the input of a build editor. */
package org.eclipse.mylyn.internal.builds.ui.editor;

import org.eclipse.mylyn.builds.core.IBuildPlan;

public class BuildEditorInput
{
    private final IBuildPlan plan;

    public BuildEditorInput( IBuildPlan plan )
    {
        this.plan = plan;
    }

    public IBuildPlan getPlan()
    {
        return plan;
    }
}
