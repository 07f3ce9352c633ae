package oracle.ojc.frontend;

import java.util.Hashtable;
import java.util.Vector;

import oracle.ojc.symtab.ClassObj;
import oracle.ojc.symtab.Name;

class SourceFileInfo implements Constants {
	Name fullName; // the fully qualified source name
	Vector classFiles; // the class files compiled from the source
	int pos; // position in classFiles to read from next
	long modDate; // the modification date when the class files where
					// compiled

	SourceFileInfo(Name fullName, long modDate) {
		this.fullName = fullName;
		this.pos = 0;
		this.classFiles = new Vector();
		this.modDate = modDate;
	}

	/**
	 * Records one entry per top-level class in trees, sharing entries by full name through
	 * rootTable. A null trees leaves classFiles empty.
	 */
	SourceFileInfo(Name fullName, long modDate, AST[] trees, Hashtable rootTable) {
		this(fullName, modDate);
		if (trees == null)
			return;
		for (int i = 0; i < trees.length; i++) {
			if (trees[i].tag == CLASSDEF) {
				ClassObj cobj = (ClassObj) ((ClassDef) trees[i]).obj;
				ClassFileInfo cdata = (ClassFileInfo) rootTable.get(cobj.fullname);
				if (cdata == null) {
					cdata = new ClassFileInfo(cobj.fullname);
					rootTable.put(cobj.fullname, cdata);
				}
				else if (cdata.complete) {
					// always rebuild dependencies (class and nested)
					cdata.depClasses.removeAllElements();
					cdata.complete = false;
				}
				cdata.complete(cobj, this, rootTable);
				// record the class file compiled from this source
				classFiles.addElement(cdata);
			}
		}
	}
}
