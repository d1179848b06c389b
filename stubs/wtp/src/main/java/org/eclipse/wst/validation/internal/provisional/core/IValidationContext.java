/* Stand-in for WST's org.eclipse.wst.validation.internal.provisional.core.IValidationContext: names the files
   to validate (workspace paths) and loads models. */
package org.eclipse.wst.validation.internal.provisional.core;

public interface IValidationContext {

    Object loadModel( String symbolicName );

    Object loadModel( String symbolicName, Object[] parms );

    String[] getURIs();
}
