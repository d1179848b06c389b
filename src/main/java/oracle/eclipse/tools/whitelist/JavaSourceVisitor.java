package oracle.eclipse.tools.whitelist;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.cloud.CloudPlugin;
import oracle.eclipse.tools.cloud.server.internal.CheckResult;
import oracle.eclipse.tools.cloud.server.internal.IWhitelistScanner;
import oracle.eclipse.tools.cloud.server.internal.NuviaqToolsFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.SimpleName;

/**
 * Class for scanning whitelist for Java source code.
 */
final class JavaSourceVisitor extends ASTVisitor {
	
	private final IFile file;

	private IReporter reporter;

	private IWhitelistScanner whitelistScanner;

	public JavaSourceVisitor(IFile file, IReporter reporter) {
		this.file = file;
		this.reporter = reporter;
		this.whitelistScanner = null;

		// try to get the whitelist scanner for the file's project
		IProject proj = file.getProject();
		try {
			this.whitelistScanner = NuviaqToolsFactory.getInstance()
					.createWhitelistScanner(proj);
		} catch (CoreException e) {
			CloudPlugin.log(e);
		}
	}

	/**
	 * only calls scanMethodAccess.
	 */
	public boolean visit(MethodInvocation node) {
		IMethodBinding binding = node.resolveMethodBinding();
		if (binding != null) {
			// Three cases will reach here:
			// 1. method(...)
			// 2. var.method(...)
			// 3. type.method(...)
			scanMethodAccess(file, node.getName(), binding);
		}
		return true;
	}

	/**
	 * only calls scanFieldAccess
	 */
	public boolean visit(FieldAccess node) {
		IVariableBinding binding = node.resolveFieldBinding();
		if (binding != null) {
			scanFieldAccess(file, node.getName(), binding);
		}
		return true;
	}

	/**
	 * calls one of {scanTypeAccess,scanMethodAccess,scanFieldAccess}. no need to go deeply in a QualifiedName.
	 */
	public boolean visit(QualifiedName node) {
		IBinding binding = node.resolveBinding();
		if (binding instanceof ITypeBinding)
			scanTypeAccess(file, node, (ITypeBinding) binding);
		else if (binding instanceof IVariableBinding)
			scanFieldAccess(file, node.getName(), (IVariableBinding) binding);
		else if (binding instanceof IMethodBinding) {
			IMethodBinding mb = (IMethodBinding) binding;
			scanMethodAccess(file, node.getName(), mb);
		}
		return false;
	}
	/**
	 * calls one of {scanTypeAccess,scanFieldAccess}. no need to go deeply in a SimpleName. 
	 */
	public boolean visit(SimpleName node) {
		IBinding binding = node.resolveBinding();
		if (binding instanceof ITypeBinding)
			scanTypeAccess(file, node, (ITypeBinding) binding);
		else if (binding instanceof IVariableBinding)
			scanFieldAccess(file, node, (IVariableBinding) binding);
		return false;
	}

	/**
	 * report result by calling whitelistScanner.
	 */
	void scanTypeAccess(IFile file, ASTNode node, ITypeBinding binding) {
		// whitelist entries are looked up by erased type names
		ITypeBinding erasure = binding.getErasure();
		String typeName = erasure.getQualifiedName();
		if (whitelistScanner != null) {
			CheckResult result = whitelistScanner.checkClassAllowed(typeName);
			if (CheckResult.PASSED != result) {
				reporter.reportTypeAccessProblem(file, node,
						erasure, result.getMessage(), result.getSeverity());
			}
		}
	}
	
	/**
	 * report result by calling whitelistScanner.
	 */
	void scanMethodAccess(IFile file, ASTNode node, IMethodBinding binding) {
		// declaring class and parameter types are looked up by erased type names
		ITypeBinding erasure = binding.getDeclaringClass().getErasure();
		String typeName = erasure.getQualifiedName();
		String methodName = binding.getName();
		List<String> parameterTypes = new ArrayList<String>();
		for (ITypeBinding parameterTypeBinding : binding
				.getParameterTypes()) {
			parameterTypes.add(parameterTypeBinding.getErasure()
					.getQualifiedName());
		}
		if (whitelistScanner != null) {
			CheckResult result = whitelistScanner.checkMethodAllowed(typeName, methodName, parameterTypes);
			if (CheckResult.PASSED != result) {
				reporter.reportMethodAccessProblem(file, node, 
						binding, result.getMessage(), result.getSeverity());
			}
		}
	}
	
	/**
	 * report result by calling whitelistScanner
	 */
	void scanFieldAccess(IFile file, ASTNode node, IVariableBinding binding) {
		// a field is looked up by the erased name of the class declaring it; a local variable (no
		// declaring class) by its erased type name
		ITypeBinding erasure = (binding.isField() && binding.getDeclaringClass() != null ? binding.getDeclaringClass() : binding.getType()).getErasure();
		String typeName = erasure.getQualifiedName();
		String fieldName = binding.getName();
		if (whitelistScanner != null) {
			CheckResult result = whitelistScanner.checkFieldAllowed(typeName, fieldName);

			if (CheckResult.PASSED != result) {
				reporter.reportFieldAccessProblem(file, node,
						binding, result.getMessage(), result.getSeverity());
			}
		}
	}
	
	
}
