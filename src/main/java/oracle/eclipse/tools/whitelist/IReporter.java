/*
 * Defines the callbacks through which a source scan reports a type, method or field that failed a
 * whitelist check, passing the file, the offending AST node, its binding, the check's message and
 * its severity.
 */
package oracle.eclipse.tools.whitelist;

import oracle.eclipse.tools.cloud.server.internal.CheckResult;

import org.eclipse.core.resources.IFile;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;

/**
 * Receives whitelist problems found while scanning Java source.
 */
public interface IReporter {
	public void reportTypeAccessProblem(IFile file, ASTNode node, ITypeBinding binding, String message, CheckResult.Severity severity);

	public void reportMethodAccessProblem(IFile file, ASTNode node, IMethodBinding binding, String message, CheckResult.Severity severity);

	public void reportFieldAccessProblem(IFile file, ASTNode node, IVariableBinding binding, String message, CheckResult.Severity severity);
}
