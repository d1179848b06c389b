/*
 * Walks a project and, depth first, each non-binary project reached through its virtual component
 * references, calling processProject on every one. processProject does nothing here, so a subclass
 * supplies the work by overriding it.
 */
package oracle.eclipse.tools.whitelist;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.wst.common.componentcore.ComponentCore;
import org.eclipse.wst.common.componentcore.resources.IVirtualComponent;
import org.eclipse.wst.common.componentcore.resources.IVirtualReference;

class ProjectDependencyVisitor {
	IProject root = null;
	public ProjectDependencyVisitor(IProject root){
		this.root = root;
	}

	public void visit(IProgressMonitor monitor) throws CoreException {
		visitImpl(root, monitor);
	}

	/**
	 * Processes the project and, recursively, its referenced non-binary projects.
	 */
	private void visitImpl(IProject proj, IProgressMonitor monitor) throws CoreException{
		// Each project is processed before its references are followed, and one reached by two
		// paths is processed once per path.
		processProject(proj, monitor);
		IVirtualComponent comp = ComponentCore.createComponent(proj);
		if(comp == null){
			return;
		}
		for(IVirtualReference ref : comp.getReferences()){
			IVirtualComponent c = ref.getReferencedComponent();
			if (c != null && !c.isBinary()) {
				IProject p = c.getProject();
				visitImpl(p, monitor);
			}
		}
		return;
	}
	/**
	 * Empty hook, called once for each project visited, including the root.
	 */
	protected void processProject(IProject refProj, IProgressMonitor monitor)
			throws CoreException {
	};

}
