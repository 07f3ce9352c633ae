package oracle.ojc.frontend;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.ojc.interfaces.Storage;
import oracle.ojc.storage.PlainFile;
import oracle.ojc.symtab.Name;

/** The make data file: per source, the classes made from it and the
 *  classes they depend on.
 *
 *  The file is plain text in UTF-8, one record a line; a record is a
 *  word, a blank and its fields, the last field taking the rest of the
 *  line:
 *
 *	source <modification date> <path>	a compiled source
 *	class <modification date> <full name>	a class made from the source above
 *	uses <full name>			a class the class above depends on
 *
 *  Dates are milliseconds as Storage.modDate gives them.  Lines starting
 *  with '#' and empty lines are skipped.
 */
class DepInfo {
    static final String HEADER = "# ojc make data";
    static final String SOURCE = "source";
    static final String CLASS = "class";
    static final String USES = "uses";
    static final String CLASS_SUFFIX = ".class";

    /** SourceFileInfo by source path. */
    private static Hashtable sources = new Hashtable();
    /** ClassFileInfo by full class name (a Name). */
    private static Hashtable classes = new Hashtable();

    static void clear() {
	sources = new Hashtable();
	classes = new Hashtable();
    }

    /** The record of a class, made on first use. */
    private static ClassFileInfo classInfo(String fullname) {
	Name n = Name.fromString(fullname);
	ClassFileInfo cfi = (ClassFileInfo) classes.get(n);
	if (cfi == null) {
	    cfi = new ClassFileInfo(n);
	    classes.put(n, cfi);
	}
	return cfi;
    }

    static void read(Storage f) throws IOException {
	String text = new String(f.read(), "UTF8");
	SourceFileInfo sfi = null;
	ClassFileInfo cfi = null;
	int start = 0;
	while (start < text.length()) {
	    int end = text.indexOf('\n', start);
	    if (end < 0)
		end = text.length();
	    String line = text.substring(start, end);
	    start = end + 1;
	    if (line.length() == 0 || line.charAt(0) == '#')
		continue;
	    int sp = line.indexOf(' ');
	    String word = line.substring(0, sp);
	    String rest = line.substring(sp + 1);
	    if (word.equals(USES)) {
		cfi.depClasses.addElement(classInfo(rest));
		continue;
	    }
	    sp = rest.indexOf(' ');
	    long date = Long.parseLong(rest.substring(0, sp));
	    String name = rest.substring(sp + 1);
	    if (word.equals(SOURCE)) {
		sfi = new SourceFileInfo(Name.fromString(name), date);
		sources.put(name, sfi);
	    } else if (word.equals(CLASS)) {
		cfi = classInfo(name);
		cfi.modDate = date;
		cfi.sfi = sfi;
		// complete: a recompile of its source rebuilds the dependencies
		cfi.complete = true;
		cfi.depClasses = new Vector();
		sfi.classFiles.addElement(cfi);
	    } else {
		throw new IllegalArgumentException("bad make data line: " + line);
	    }
	}
    }

    static void write(Storage f) throws IOException {
	StringBuffer b = new StringBuffer(HEADER).append('\n');
	Enumeration e = sources.elements();
	while (e.hasMoreElements()) {
	    SourceFileInfo sfi = (SourceFileInfo) e.nextElement();
	    b.append(SOURCE).append(' ').append(sfi.modDate).append(' ')
		.append(sfi.fullName).append('\n');
	    for (int i = 0; i < sfi.classFiles.size(); i++) {
		ClassFileInfo cfi = (ClassFileInfo) sfi.classFiles.elementAt(i);
		b.append(CLASS).append(' ').append(cfi.modDate).append(' ')
		    .append(cfi.className).append('\n');
		for (int j = 0; cfi.depClasses != null && j < cfi.depClasses.size(); j++) {
		    ClassFileInfo dep = (ClassFileInfo) cfi.depClasses.elementAt(j);
		    b.append(USES).append(' ').append(dep.className).append('\n');
		}
	    }
	}
	byte[] bytes = b.toString().getBytes("UTF8");
	f.write(bytes, 0, bytes.length);
	f.close();
    }

    /** Records the classes compiled from source (the ClassDefs among
     *  trees, after their gen) and what they depend on, replacing what
     *  was recorded for source before.
     */
    static void addSource(Storage source, AST[] trees) {
	String path = source.getPath();
	sources.put(path, new SourceFileInfo(Name.fromString(path),
					      source.modDate(), trees, classes));
    }

    /** The class file of a class made from source: under outdir by the
     *  package path of its full name, or beside the source when outdir is
     *  null.  Null when it does not exist.
     */
    private static Storage classFile(Name className, Storage source, Storage outdir) {
	String fullname = className.toString();
	int start = 0, end = fullname.indexOf('.');
	Storage dir = outdir;
	if (dir == null) {
	    String parent = source.getParent();
	    dir = new PlainFile(new java.io.File(parent == null ? "." : parent));
	    start = fullname.lastIndexOf('.') + 1;
	    end = -1;
	}
	for (; end >= start; end = fullname.indexOf('.', start)) {
	    if (end > start)
		dir = dir.openDir(fullname.substring(start, end));
	    start = end + 1;
	}
	Storage f = dir.open(fullname.substring(start) + CLASS_SUFFIX);
	return f == null || !f.exists() ? null : f;
    }

    /** True when source is unknown, newer than when it was compiled, or a
     *  class file made from it is missing or older than it.
     */
    static boolean needToMake(Storage source, Storage outdir) {
	SourceFileInfo sfi = (SourceFileInfo) sources.get(source.getPath());
	if (sfi == null)
	    return true;
	long date = source.modDate();
	if (date > sfi.modDate)
	    return true;
	for (int i = 0; i < sfi.classFiles.size(); i++) {
	    ClassFileInfo cfi = (ClassFileInfo) sfi.classFiles.elementAt(i);
	    Storage f = classFile(cfi.className, source, outdir);
	    if (f == null || f.modDate() < date)
		return true;
	}
	return false;
    }

    /** Adds to table, as a Name keyed by its path, each other source
     *  whose classes depend on a class made from source.
     */
    static void findUsedBySources(Storage source, java.util.Hashtable table) {
	SourceFileInfo made = (SourceFileInfo) sources.get(source.getPath());
	if (made == null)
	    return;
	Enumeration e = sources.elements();
	while (e.hasMoreElements()) {
	    SourceFileInfo sfi = (SourceFileInfo) e.nextElement();
	    if (sfi != made && uses(sfi, made))
		table.put(sfi.fullName.toString(), sfi.fullName);
	}
    }

    /** Whether a class made from user depends on a class made from made. */
    private static boolean uses(SourceFileInfo user, SourceFileInfo made) {
	for (int i = 0; i < user.classFiles.size(); i++) {
	    Vector deps = ((ClassFileInfo) user.classFiles.elementAt(i)).depClasses;
	    for (int j = 0; deps != null && j < deps.size(); j++)
		if (made.classFiles.contains(deps.elementAt(j)))
		    return true;
	}
	return false;
    }
}
