/*
 * Collects whitelist violations in a Java file while it is being reconciled and hands them to JDT
 * as problems. reconcile clears the shared problems list, walks the AST with a JavaSourceVisitor
 * built with this participant as its reporter, then passes the list to the reconcile context. The
 * report methods turn an AST node into a WhitelistProblem with offsets, line and column. They skip
 * the problem when a whitelist marker with the same message already sits on that line. isActive
 * limits all of this to projects that WhitelistBuilder.isDeployToCloud accepts.
 */
package oracle.eclipse.tools.whitelist;

import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.cloud.server.internal.CheckResult;

import org.eclipse.core.internal.resources.MarkerManager;
import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.compiler.BuildContext;
import org.eclipse.jdt.core.compiler.CategorizedProblem;
import org.eclipse.jdt.core.compiler.CompilationParticipant;
import org.eclipse.jdt.core.compiler.ReconcileContext;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.internal.compiler.problem.DefaultProblem;
import org.eclipse.jdt.internal.compiler.problem.ProblemSeverities;

public class WhitelistCompilationParticipant extends CompilationParticipant implements IReporter
{
    /**
     * One list is shared by all calls on this instance. It is filled by the report methods during
     * a reconcile and emptied at the start of the next one.
     */
    private List<CategorizedProblem> problems;

    public WhitelistCompilationParticipant()
    {
        super();
        problems = new ArrayList<CategorizedProblem>();
    }
   
    @Override
    public void reportFieldAccessProblem(IFile file, ASTNode node, IVariableBinding binding, String message, CheckResult.Severity severity) 
    {
    }
      
    @Override
    public void reportMethodAccessProblem(IFile file, ASTNode node, IMethodBinding binding, String message, CheckResult.Severity severity) 
    {
        // The node must belong to a CompilationUnit tree, or this cast throws ClassCastException.
        CompilationUnit unit = (CompilationUnit) node.getRoot();
        int charStart = node.getStartPosition();
        // Offsets are character positions in the source; a node starting at 100 with length 12
        // gives charStart 100 and charEnd 112. Line and column are both taken from charStart.
        int charEnd = charStart + node.getLength();
        int lineNumber = unit.getLineNumber(charStart);
        int columnNumber = unit.getColumnNumber(charStart);
        
        String[] args = new String[]{};
        
        
        MarkerManager markerMan = 
                ((Workspace)ResourcesPlugin.getWorkspace()).getMarkerManager();
        // Looks up existing markers of WhitelistProblem's own marker type on this file, excluding
        // subtypes, to avoid adding a problem that a marker already shows.
        IMarker[] markers = markerMan.findMarkers(file, WhitelistProblem.MARKER_ID, false, IResource.DEPTH_ONE);
        boolean foundDupe = false;
        for ( IMarker m : markers )
        {
            int markerLine = m.getAttribute(IMarker.LINE_NUMBER, -1);
            String msg = m.getAttribute(IMarker.MESSAGE, "");
            // A duplicate needs both the same message text and the same line. A marker without a
            // line attribute reads as -1 and never matches.
            if ( msg.equals(message) && markerLine == lineNumber )
            {
                foundDupe = true;
                break;
            }
        }
        if(! foundDupe )
        {
            // Only ERROR becomes an error; every other severity becomes a warning.
            int problemSeverity = severity == CheckResult.Severity.ERROR ? ProblemSeverities.Error : ProblemSeverities.Warning;
            // Message arguments are always empty, and every problem carries the same fixed id.
            WhitelistProblem problem = 
                    new WhitelistProblem(file.getLocation().toString().toCharArray(), message, 67108965, 
                                         args, problemSeverity, charStart, charEnd, lineNumber, columnNumber);
            problems.add(problem);
        }
    }

    @Override
    public void reportTypeAccessProblem(IFile file, ASTNode node, ITypeBinding binding, String message, CheckResult.Severity severity) 
    {
        // Same steps as reportMethodAccessProblem, applied to a type reference; the binding is not
        // used.
        CompilationUnit unit = (CompilationUnit) node.getRoot();
        int charStart = node.getStartPosition();
        int charEnd = charStart + node.getLength();
        int lineNumber = unit.getLineNumber(charStart);
        int columnNumber = unit.getColumnNumber(charStart);
        
        String[] args = new String[]{};
        
        MarkerManager markerMan = 
                ((Workspace)ResourcesPlugin.getWorkspace()).getMarkerManager();
        IMarker[] markers = markerMan.findMarkers(file, WhitelistProblem.MARKER_ID, false, IResource.DEPTH_ONE);
        boolean foundDupe = false;
        for ( IMarker m : markers )
        {
            int markerLine = m.getAttribute(IMarker.LINE_NUMBER, -1);
            String msg = m.getAttribute(IMarker.MESSAGE, "");
            if ( msg.equals(message) && markerLine == lineNumber )
            {
                foundDupe = true;
                break;
            }
        }
        if(! foundDupe )
        {
            int problemSeverity = severity == CheckResult.Severity.ERROR ? ProblemSeverities.Error : ProblemSeverities.Warning;
            WhitelistProblem problem = 
                    new WhitelistProblem(file.getLocation().toString().toCharArray(), message, 67108965, 
                                         args, problemSeverity, charStart, charEnd, lineNumber, columnNumber);
            problems.add(problem);
        }
    }

    @Override
    public void buildStarting(BuildContext[] files, boolean isBatch) 
    {
        super.buildStarting(files, isBatch);
    }
    
    
    /**
     * A DefaultProblem whose marker type is the whitelist marker id instead of the JDT default,
     * and which reports no specific category.
     */
    private static class WhitelistProblem extends DefaultProblem
    {
        public WhitelistProblem(char[] originatingFileName,
                                String message, int id, String[] stringArguments,
                                int severity, int startPosition, int endPosition,
                                int line, int column) 
        {
            super(originatingFileName, message, id, stringArguments, severity,
                  startPosition, endPosition, line, column);
        }
        
        @Override
        public int getCategoryID() 
        {
            return CAT_UNSPECIFIED;
        }
        
        @Override
        public String getMarkerType()
        {
            return MARKER_ID;
        }
        
        private static final String MARKER_ID = "oracle.eclipse.tools.cloud.whitelist.problem";
    }
    

    @Override
    public void reconcile(ReconcileContext context) 
    {
        super.reconcile(context);
        
        // Drops results from the previous reconcile, since the list lives on this instance.
        problems.clear();
        try
        {
            CompilationUnit root = context.getAST3();
            ICompilationUnit unit = context.getWorkingCopy();
            // The working copy's workspace path is resolved to the IFile that the report methods
            // use for marker lookup and for the problem's file location.
            IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(unit.getPath());
            
            JavaSourceVisitor visitor = new JavaSourceVisitor(file, this);
            root.accept(visitor);
            // An array is always passed, empty when no violation was found, under the JDT problem
            // marker type key.
            context.putProblems("org.eclipse.jdt.core.problem", problems.toArray(new CategorizedProblem[problems.size()]));
        }
        catch (JavaModelException e)
        {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Decides for each project whether reconcile runs for it at all.
     */
    public boolean isActive(IJavaProject project) 
    {
        boolean ret = false;
        ret = WhitelistBuilder.isDeployToCloud(project.getProject());
        return ret;
    }



}
