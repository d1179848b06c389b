/* Stand-in for JST's org.eclipse.jst.jsp.core.internal.provisional.contenttype.ContentTypeIdForJSP: the id of the
   JSP content type (declared in this bundle's plugin.xml for .jsp, .jspf, .jspx, .tag files). */
package org.eclipse.jst.jsp.core.internal.provisional.contenttype;

public final class ContentTypeIdForJSP {

    public static final String ContentTypeID_JSP = "org.eclipse.jst.jsp.core.jspsource";

    private ContentTypeIdForJSP() {
    }
}
