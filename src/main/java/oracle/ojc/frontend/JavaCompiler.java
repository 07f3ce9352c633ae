package oracle.ojc.frontend;

import oracle.ojc.interfaces.ErrorInfo;
import oracle.ojc.interfaces.Log;
import oracle.ojc.interfaces.Storage;
import oracle.ojc.storage.ExceptionLog;
import oracle.ojc.storage.SystemLog;
import oracle.ojc.symtab.Name;
import oracle.ojc.symtab.Proj;
import oracle.ojc.util.Vector;

/** The compiler proper: reads sources and writes their classes.
 */
public class JavaCompiler implements FrontEnd {

    /** The number of sources read. */
    static int __sourceCounter = 0;

    /** A new compiler counts its sources from 0 (the line and class
     *  counters are reset by closeGraph).
     */
    public JavaCompiler() {
	__sourceCounter = 0;
    }

    /** The paths of this compiler's builder, kept here since Proj.cur
     *  may be another builder's project; make hands them to its own.
     */
    private Storage[] classPath, sourcePath;

    public Storage[] classPath() {
	return classPath;
    }

    public void classPath(Storage[] cp) {
	classPath = cp;
	if (Proj.cur != null) Proj.cur.classPath = cp;
    }

    public Storage[] sourcePath() {
	return sourcePath;
    }

    public void sourcePath(Storage[] sp) {
	sourcePath = sp;
	if (Proj.cur != null) Proj.cur.sourcePath = sp;
    }

    /** Parse the files, print their trees with -printtree, and
     *  compile them if there was no syntax error.
     */
    public void compile(Storage[] files, Storage outdir, Log log) {
	/* messages in source order, unless each error prompts */
	SourceOrderLog sorted = null;
	if (!SystemLog.promptOnError && !(Report.log instanceof ExceptionLog))
	    Report.log = sorted = new SourceOrderLog(Report.log);
	try {
	    int errors = Report.log.nerrors();
	    TopLevel[] trees = new TopLevel[files.length];
	    for (int i = 0; i < files.length; i++) {
		trees[i] = parse(files[i]);
		if (Proj.cur.switches.printTree) printTree(trees[i]);
	    }
	    if (Report.log.nerrors() == errors) compileTrees(trees, outdir);
	} finally {
	    if (sorted != null) {
		Report.log = sorted.log;
		sorted.flush();
	    }
	}
    }

    /** Parse file, showing its name with -noquiet.
     */
    private static TopLevel parse(Storage file) {
	__sourceCounter++;
	if (!Proj.cur.switches.quiet) Report.println(file.getPath());
	return Parser.parse(file);
    }

    /** Print the tree as Java source on standard output.
     */
    static void printTree(TopLevel tree) {
	final Log log = Report.log;
	Report.log = new Log() {
	    public void print(String s) { System.out.print(s); }
	    public void println(String s) { System.out.println(s); }
	    public void printError(Storage source, int pos, ErrorInfo err) {
		log.printError(source, pos, err);
	    }
	    public void printWarning(Storage source, int pos, ErrorInfo err) {
		log.printWarning(source, pos, err);
	    }
	    public int nerrors() { return log.nerrors(); }
	    public int nwarnings() { return log.nwarnings(); }
	};
	try {
	    Pretty.lmargin = 0;
	    tree.print();
	} finally {
	    System.out.flush();
	    Report.log = log;
	}
    }

    /** The passes after parsing: enter the classes of all trees, then
     *  attribute and generate them, one compilation unit at a time.
     */
    void compileTrees(TopLevel[] trees, Storage outdir) {
	also = new Vector();
	Proj.cur.compiled.clear();   // an earlier make's classes are no duplicates
	int nerrors = Report.log.nerrors();
	for (int i = 0; i < trees.length; i++)
	    trees[i].enter();
	for (int i = 0; i < trees.length; i++)
	    trees[i].attr();
	/* the sources found on the source path meanwhile, and theirs */
	for (int i = 0; i < also.size(); i++)
	    ((TopLevel)also.elementAt(i)).attr();
	if (Report.log.nerrors() > nerrors || Proj.cur.switches.nogen)
	    return;
	for (int i = 0; i < trees.length; i++)
	    trees[i].gen(outdir);
	for (int i = 0; i < also.size(); i++)
	    ((TopLevel)also.elementAt(i)).gen(outdir);
	ClassDef.checkToDoList();
    }

    /** The compilation units read by compileAlso. */
    private Vector also = new Vector();

    /** Compile also the source file, found on the source path: it is
     *  entered now, attributed and generated after the given ones.
     */
    void compileAlso(Storage file) {
	Name path = Name.fromString(file.getPath());
	if (TopLevel.toplevels.get(path) != null || TopLevel.incomplete.get(path) != null)
	    return;
	TopLevel tree = parse(file);
	tree.enter();
	also.addElement(tree);
    }

    public String compileExpression(String expr, String type, String id,
				    Storage where, int depth, Storage outdir) {
	return EvalContext.compile(expr, type, id, where, outdir);   // no frames: depth unused
    }
}
