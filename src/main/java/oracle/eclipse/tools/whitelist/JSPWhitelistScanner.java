/*
 * Reports whitelist problems for the Java source translated from a JSP. reconcileCompilationUnit
 * reconciles the translated unit, clears the problem list and walks an AST of a working copy with
 * JavaSourceVisitor. The visitor calls back into the three report methods, and each of them turns
 * a node's position into a DefaultProblem appended to the list. getProblems returns only that
 * list.
 */
package oracle.eclipse.tools.whitelist;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.cloud.server.internal.CheckResult;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.WorkingCopyOwner;
import org.eclipse.jdt.core.compiler.IProblem;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.internal.compiler.problem.DefaultProblem;
import org.eclipse.jdt.internal.compiler.problem.ProblemSeverities;
import org.eclipse.jdt.internal.core.JavaProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jst.jsp.core.internal.Logger;
import org.eclipse.jst.jsp.core.internal.java.CompilationUnitHelper;
import org.eclipse.jst.jsp.core.internal.java.JSPTranslationExtension;
import org.eclipse.jst.jsp.core.internal.java.JSPTranslator;

/**
 * scan java codes generated from a JSP.
 */
public class JSPWhitelistScanner extends JSPTranslationExtension implements
		IReporter {
	/**
	 * Holds the problems from the latest scan only, and getProblems hands out this live list
	 * rather than a copy.
	 */
	private List<IProblem> fWhitelistProblems = new ArrayList<IProblem>();

	public JSPWhitelistScanner(IDocument jspDocument, IDocument javaDocument,
			IJavaProject javaProj, JSPTranslator translator) {
		super(jspDocument, javaDocument, javaProj, translator);
	}
	
	/**
	 * Does nothing without a compilation unit. A JavaModelException from the extra reconcile is
	 * logged, and the scan below still runs.
	 */
	@Override
	public void reconcileCompilationUnit() {
		ICompilationUnit cu = getCompilationUnit();
		if (cu != null) {
			super.reconcileCompilationUnit();
			try {
				synchronized (cu) {
					cu.reconcile(ICompilationUnit.NO_AST, true,getWorkingCopyOwner(), new NullProgressMonitor());
				}
			} catch (JavaModelException e) {
				Logger.logException(e);
			}
			// Clearing before each scan keeps problems from a previous scan out of the new
			// results.
			fWhitelistProblems.clear();
			doWhitelistScan(cu);
		}
	}

	private void doWhitelistScan(ICompilationUnit cu) {
		try {
			synchronized (cu) {
				// The workspace file is resolved from the unit's path, and its location becomes
				// the file name of every problem reported for this scan.
				IFile file = ResourcesPlugin.getWorkspace().getRoot()
						.getFile(cu.getPath());
				WorkingCopyOwner owner = CompilationUnitHelper.getInstance().getWorkingCopyOwner();
				ICompilationUnit workingCopy = cu.getWorkingCopy(owner,
						new NullProgressMonitor());
				CompilationUnit root = getAST3(workingCopy);
				root.accept(new JavaSourceVisitor(file, this));
			}
		} catch (JavaModelException e) {
			Logger.logException(e);
		}
	}

	/**
	 * Parses with the JLS3 grammar and the project's effective options. Bindings are resolved only
	 * for projects with the Java nature; without them, the visitor finds no bindings and reports
	 * nothing. Recovery lets partly broken translated code still yield nodes.
	 */
	public CompilationUnit getAST3(ICompilationUnit workingCopy)
			throws JavaModelException {
		ASTParser parser = ASTParser.newParser(AST.JLS3);
		parser.setCompilerOptions(workingCopy.getJavaProject().getOptions(true));
		if (JavaProject.hasJavaNature(workingCopy.getJavaProject().getProject())) {
			parser.setResolveBindings(true);
		}
		parser.setStatementsRecovery(true);
		parser.setBindingsRecovery(true);
		parser.setSource(workingCopy);
		parser.setIgnoreMethodBodies(false);
		return (CompilationUnit) parser.createAST(new NullProgressMonitor());
	}
	
	/**
	 * Turns node offsets into a problem: a node at offset 120 with length 8 gives charStart 120
	 * and charEnd 128. The line and column come from the root unit. ERROR maps to an error, and
	 * any other severity maps to a warning.
	 */
	@Override
	public void reportMethodAccessProblem(IFile file, ASTNode node, IMethodBinding binding, String message, CheckResult.Severity severity) {
		// The cast holds because the nodes come from ASTs built by getAST3.
		CompilationUnit unit = (CompilationUnit) node.getRoot();
		int charStart = node.getStartPosition();
		int charEnd = charStart + node.getLength();
		int lineNumber = unit.getLineNumber(charStart);
		int columnNumber = unit.getColumnNumber(charStart);
		int problemSeverity = (severity == CheckResult.Severity.ERROR) ? ProblemSeverities.Error
				: ProblemSeverities.Warning;
		DefaultProblem problem = new DefaultProblem(file.getLocation()
				.toString().toCharArray(), message,
				67108965, new String[0], problemSeverity,
				charStart, charEnd, lineNumber, columnNumber);
		fWhitelistProblems.add(problem);
	}
	
	/**
	 * Same conversion as for methods; the binding argument is not used.
	 */
	@Override
	public void reportTypeAccessProblem(IFile file, ASTNode node, ITypeBinding binding, String message, CheckResult.Severity severity) {
		
			CompilationUnit unit = (CompilationUnit) node.getRoot();
			int charStart = node.getStartPosition();
			int charEnd = charStart + node.getLength();
			int lineNumber = unit.getLineNumber(charStart);
			int columnNumber = unit.getColumnNumber(charStart);
			int problemSeverity = (severity == CheckResult.Severity.ERROR) ? ProblemSeverities.Error
					: ProblemSeverities.Warning;
			DefaultProblem problem = new DefaultProblem(file.getLocation()
					.toString().toCharArray(), message,
					67108965, new String[0], problemSeverity,
					charStart, charEnd, lineNumber, columnNumber);
			fWhitelistProblems.add(problem);
	}
	
	/**
	 * Same offsets as the method case, but the severity argument is not consulted.
	 */
	@Override
	public void reportFieldAccessProblem(IFile file, ASTNode node, IVariableBinding binding, String message, CheckResult.Severity severity) {
		CompilationUnit unit = (CompilationUnit) node.getRoot();
		int charStart = node.getStartPosition();
		int charEnd = charStart + node.getLength();
		int lineNumber = unit.getLineNumber(charStart);
		int columnNumber = unit.getColumnNumber(charStart);
		// field problems are always reported as errors
		DefaultProblem problem = new DefaultProblem(file.getLocation()
				.toString().toCharArray(), message,
				67108965, new String[0], ProblemSeverities.Error,
				charStart, charEnd, lineNumber, columnNumber);
		fWhitelistProblems.add(problem);
			
	}
	
	@Override
	public List getProblems() {
		return fWhitelistProblems;
	}
}
