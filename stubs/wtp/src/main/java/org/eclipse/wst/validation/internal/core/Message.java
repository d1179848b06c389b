/* Stand-in for WST's org.eclipse.wst.validation.internal.core.Message: a plain validation message. */
package org.eclipse.wst.validation.internal.core;

import org.eclipse.wst.validation.internal.provisional.core.IMessage;

public class Message implements IMessage {

    private final int severity;
    private final String text;
    private final Object target;
    private int lineNumber = -1;
    private int offset = -1;
    private int length = -1;
    private String markerId;

    public Message( final int severity, final String text, final Object target ) {
        this.severity = severity;
        this.text = text;
        this.target = target;
    }

    public int getSeverity() {
        return this.severity;
    }

    /**
     * The text passed to the constructor is returned as is, unlike WST's Message, which looks its
     * text up by id in a resource bundle.
     */
    public String getText() {
        return this.text;
    }

    public Object getTargetObject() {
        return this.target;
    }

    public int getLineNumber() {
        return this.lineNumber;
    }

    public void setLineNo( final int lineNumber ) {
        this.lineNumber = lineNumber;
    }

    public int getOffset() {
        return this.offset;
    }

    public void setOffset( final int offset ) {
        this.offset = offset;
    }

    public int getLength() {
        return this.length;
    }

    public void setLength( final int length ) {
        this.length = length;
    }

    public String getMarkerId() {
        return this.markerId;
    }

    public void setMarkerId( final String markerId ) {
        this.markerId = markerId;
    }

    @Override
    public String toString() {
        return "Message[" + this.severity + ", " + this.text + ", line " + this.lineNumber + "]";
    }
}
