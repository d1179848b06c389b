/* Stand-in for WST's org.eclipse.wst.validation.internal.provisional.core.IValidationContext: names the files
   to validate (workspace paths). */
package org.eclipse.wst.validation.internal.provisional.core;

public interface IValidationContext {

    String[] getURIs();
}
