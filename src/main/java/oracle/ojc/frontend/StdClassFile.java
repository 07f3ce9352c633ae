/*
 * Completes a class symbol by reading its class file through openClass, reporting an IOException
 * as a cannot-access error at pos.
 */
package oracle.ojc.frontend;

import java.io.IOException;

import oracle.ojc.symtab.ClassFile;
import oracle.ojc.symtab.ClassObj;
import oracle.ojc.symtab.CompilerErrors;

public class StdClassFile extends ClassFile {

	public void completeClass(ClassObj cobj, int pos) {
		try {
			openClass(cobj, true);
		} catch (IOException e) {
			Report.error(pos, CompilerErrors.cannotAccessGivenClass, cobj, e.getMessage());
		}
	}
}
