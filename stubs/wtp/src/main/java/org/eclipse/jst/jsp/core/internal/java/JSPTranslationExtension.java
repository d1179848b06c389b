/* Stand-in for JST's org.eclipse.jst.jsp.core.internal.java.JSPTranslationExtension: a JSP page with its Java
   translation, held as a JDT working copy (owned by CompilationUnitHelper's owner) in the default package
   of the project's first source folder; offsets map back to the page through the translator. */
package org.eclipse.jst.jsp.core.internal.java;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.WorkingCopyOwner;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jst.jsp.core.internal.Logger;

public class JSPTranslationExtension {

    private final IDocument javaDocument;
    private final IJavaProject javaProject;
    private final JSPTranslator translator;
    private ICompilationUnit compilationUnit;

    public JSPTranslationExtension( final IDocument jspDocument, final IDocument javaDocument, final IJavaProject javaProj,
                                    final JSPTranslator translator ) {
        this.javaDocument = javaDocument;
        this.javaProject = javaProj;
        this.translator = translator;
    }

    public String getJavaText() {
        return this.javaDocument.get();
    }

    public WorkingCopyOwner getWorkingCopyOwner() {
        return CompilationUnitHelper.getInstance().getWorkingCopyOwner();
    }

    /** The working copy holding the translation; made on first use. */
    public synchronized ICompilationUnit getCompilationUnit() {
        if( this.compilationUnit == null ) {
            try {
                IPackageFragmentRoot root = null;
                for( IPackageFragmentRoot r : this.javaProject.getPackageFragmentRoots() ) {
                    if( r.getKind() == IPackageFragmentRoot.K_SOURCE ) {
                        root = r;
                        break;
                    }
                }
                if( root == null ) {
                    root = this.javaProject.getPackageFragmentRoot( this.javaProject.getProject() );
                }
                final ICompilationUnit cu = root.getPackageFragment( "" ).getCompilationUnit( this.translator.getClassname() + ".java" );
                this.compilationUnit = cu.getWorkingCopy( getWorkingCopyOwner(), new NullProgressMonitor() );
                this.compilationUnit.getBuffer().setContents( getJavaText() );
            }
            catch( JavaModelException e ) {
                Logger.logException( e );
            }
        }
        return this.compilationUnit;
    }

    /** Brings the working copy in line with the Java document. */
    public void reconcileCompilationUnit() {
        final ICompilationUnit cu = getCompilationUnit();
        if( cu == null ) {
            return;
        }
        try {
            synchronized( cu ) {
                if( !getJavaText().equals( cu.getBuffer().getContents() ) ) {
                    cu.getBuffer().setContents( getJavaText() );
                }
                cu.makeConsistent( new NullProgressMonitor() );
            }
        }
        catch( JavaModelException e ) {
            Logger.logException( e );
        }
    }

    /** Problems of the translation found by this extension (none here; subclasses add theirs). */
    @SuppressWarnings( "rawtypes" )
    public List getProblems() {
        return new ArrayList<Object>();
    }

    public int getJspOffset( final int javaOffset ) {
        return this.translator.getJspOffset( javaOffset );
    }

    /** Discards the working copy. */
    public synchronized void release() {
        if( this.compilationUnit != null ) {
            try {
                this.compilationUnit.discardWorkingCopy();
            }
            catch( JavaModelException e ) {
                Logger.logException( e );
            }
            this.compilationUnit = null;
        }
    }
}
