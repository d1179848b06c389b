/*
 * Runs as a WTP validator on a project context. For each named file that exists, it reads the file
 * in its charset and translates it to Java. It then gives both documents to the scanner and turns
 * the scanner's problems into file messages. The scanner is reconciled before its problems are
 * read and is released in a finally block. A failure on any file ends the whole run with a
 * ValidationException.
 */
package oracle.eclipse.tools.whitelist;

import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.compiler.IProblem;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jst.jsp.core.internal.java.JSPTranslator;
import org.eclipse.wst.validation.internal.core.Message;
import org.eclipse.wst.validation.internal.core.ValidationException;
import org.eclipse.wst.validation.internal.provisional.core.IMessage;
import org.eclipse.wst.validation.internal.provisional.core.IProjectValidationContext;
import org.eclipse.wst.validation.internal.provisional.core.IReporter;
import org.eclipse.wst.validation.internal.provisional.core.IValidationContext;
import org.eclipse.wst.validation.internal.provisional.core.IValidator;

/**
 * Checks the JSP and JSF files that the context names against the cloud's whitelist: each is
 * translated to Java, scanned by JSPWhitelistScanner, and each problem in the page's own Java code is
 * reported as a message on the file at its place in the JSP.
 */
public class JSPWhitelistValidator implements IValidator {

  /**
   * The context must be an IProjectValidationContext or the cast fails. Cancellation is checked
   * before each file, so a cancelled run stops between files; names of files that do not exist are
   * skipped.
   */
  public void validate(IValidationContext helper, IReporter reporter) throws ValidationException {
    IProject project = ((IProjectValidationContext) helper).getProject();
    IJavaProject javaProject = JavaCore.create(project);

    for (String uri : helper.getURIs()) {
      if (reporter.isCancelled()) {
        return;
      }
      IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(uri));
      if (!file.exists()) {
        continue;
      }
      try {
        IDocument jspDocument;
        // getContents(true) reads the file even when the workspace is out of sync with disk; the
        // bytes are decoded with the file's own charset.
        try (InputStream in = file.getContents(true)) {
          jspDocument = new Document(new String(in.readAllBytes(), file.getCharset()));
        }
        JSPTranslator translator = new JSPTranslator();
        // The generated class name comes from the file name, so each page translates to its own
        // class.
        translator.setClassname(JSPTranslator.classNameFor(file.getName()));
        translator.translate(jspDocument);
        IDocument javaDocument = new Document(translator.getTranslation().toString());

        JSPWhitelistScanner scanner = new JSPWhitelistScanner(jspDocument, javaDocument, javaProject, translator);
        try {
          scanner.reconcileCompilationUnit();
          for (Object p : scanner.getProblems()) {
            // problems in the code the translation adds around the page's own Java have no place in the page
            if (scanner.getJspOffset(((IProblem) p).getSourceStart()) >= 0) {
              reporter.addMessage(this, message(file, jspDocument, scanner, (IProblem) p));
            }
          }
        } finally {
          scanner.release();
        }
      } catch (Exception e) {
        // Turns any failure into a high-severity message on the file; it also stops the files not
        // yet checked.
        throw new ValidationException(new Message(IMessage.HIGH_SEVERITY, e.getMessage(), file), e);
      }
    }
  }

  /**
   * Maps the problem's Java start and end offsets back into the JSP. The length is clamped at
   * zero, e.g. start 120 and an unmapped end of -1 give length 0 rather than -121. The document's
   * line index counts from 0, so one is added. Errors get high severity and other problems normal
   * severity.
   */
  private static IMessage message(IFile file, IDocument jspDocument, JSPWhitelistScanner scanner, IProblem problem) throws BadLocationException {
    int start = scanner.getJspOffset(problem.getSourceStart());
    int end = scanner.getJspOffset(problem.getSourceEnd());
    Message message = new Message(problem.isError() ? IMessage.HIGH_SEVERITY : IMessage.NORMAL_SEVERITY, problem.getMessage(), file);
    message.setOffset(start);
    message.setLength(Math.max(0, end - start));
    message.setLineNo(jspDocument.getLineOfOffset(start) + 1);
    // Uses the builder's marker ID, so these messages show up as the same kind of whitelist
    // problem.
    message.setMarkerId(WhitelistBuilder.PROBLEM_MARKER_ID);
    return message;
  }

  /**
   * Nothing is held between runs, so there is nothing to clean up.
   */
  public void cleanup(IReporter reporter) {
  }
}
