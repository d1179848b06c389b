/* Stand-in for WTP's org.eclipse.wst.common.project.facet.core.IFacetedProject: a project's installed facets
   and targeted runtimes, kept in the project's .settings/org.eclipse.wst.common.project.facet.core.xml. */
package org.eclipse.wst.common.project.facet.core;

import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;

public interface IFacetedProject {

    IProject getProject();

    boolean hasProjectFacet( IProjectFacet facet );

    IProjectFacetVersion getProjectFacetVersion( IProjectFacet facet );

    void installProjectFacet( IProjectFacetVersion facetVersion, Object config, IProgressMonitor monitor ) throws CoreException;

    Set<IRuntime> getTargetedRuntimes();

    IRuntime getPrimaryRuntime();

    void addTargetedRuntime( IRuntime runtime, IProgressMonitor monitor ) throws CoreException;

    void removeTargetedRuntime( IRuntime runtime, IProgressMonitor monitor ) throws CoreException;
}
