package oracle.ojc.frontend;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.ojc.symtab.ClassObj;
import oracle.ojc.symtab.Forwardable;
import oracle.ojc.symtab.Name;

/**
 * Dependency record for one class, shared by full name through classFileTable.
 */
class ClassFileInfo {
    Name className;
    long modDate;

    Vector  depClasses;
    boolean complete;

    int pos;

    SourceFileInfo sfi;

    ClassFileInfo(Name name) {
	this.className = name;
	// -1 means the modification date is not yet known.
	modDate = -1;
	depClasses = null;
	complete = false;
	pos = 0;
	sfi = null;
    }

    /**
     * Ensures one ClassFileInfo per name. depClasses must already be created by complete.
     */
    void addClassFileInfo(ClassObj cobj, Hashtable classFileTable) {
	Object cfii = classFileTable.get(cobj.fullname);
	ClassFileInfo cfi;
	if (cfii == null) {
	    cfi = new ClassFileInfo(cobj.fullname);
	    classFileTable.put(cobj.fullname, cfi);
	} else {
	    cfi = (ClassFileInfo) cfii;
	}
	depClasses.addElement(cfi);
    }

    void complete(ClassObj cobj, SourceFileInfo sfi, Hashtable classFileTable) {
	// sfi and modDate are updated even when the record is already complete or has no pool.
	this.sfi = sfi;
	modDate = cobj.modDate;

	/* we only want to try and complete things that have a pool */
	if (complete || cobj.pool == null) return;

	complete = true;
	depClasses = new Vector(cobj.pool.pp);

	/* first add in all those classes that are in the constant pool */
	Vector v = new Vector(cobj.pool.pp);
	// Pool index 0 is unused in class files. Self references are skipped.
	for (int i = 1; i < cobj.pool.pp; i++) {
	    Forwardable obj = cobj.pool.pool[i];
	    if (obj instanceof ClassObj) {
		ClassObj tmpcobj = (ClassObj)obj;
		if (tmpcobj != cobj) {
		    addClassFileInfo((ClassObj) obj, classFileTable);
		    v.addElement(obj);
		}
	    }
	}

	/* handle the constant pool specially so remove these backrefs */
	for (int i = 0; i < v.size(); i++) {
	    // Removing the pool classes from the references keeps the getRefs loop to classes not
	    // already added.
	    cobj.removeRef((ClassObj)v.elementAt(i));
	}

	/* add refs that aren't in the constant pool */
	Enumeration e = cobj.getRefs();
	while (e!= null && e.hasMoreElements()) {
	    Object tmpo = e.nextElement();
	    if (tmpo instanceof ClassObj) {
		ClassObj tmpcobj = (ClassObj)tmpo;
		if (tmpcobj != cobj) {
		    addClassFileInfo(tmpcobj, classFileTable);
		}
	    }
	}
    }
}
