/* Stand-in for WST's org.eclipse.wst.validation.internal.provisional.core.IMessage: a validation message on a
   target (a resource), with severity, line, offset and length, and the marker type to make for it. */
package org.eclipse.wst.validation.internal.provisional.core;

public interface IMessage {

    int HIGH_SEVERITY = 1;
    int NORMAL_SEVERITY = 2;
    int LOW_SEVERITY = 4;

    int getSeverity();

    String getText();

    Object getTargetObject();

    int getLineNumber();

    int getOffset();

    int getLength();

    String getMarkerId();
}
