package oracle.ojc.symtab;

import java.io.File;

import oracle.ojc.interfaces.ClassGraph;
import oracle.ojc.interfaces.IdeEnv;
import oracle.ojc.interfaces.Log;
import oracle.ojc.interfaces.Storage;
import oracle.ojc.storage.PlainFile;
import oracle.ojc.util.Hashtable;

/** A project: the state of one compilation, its options and paths,
 *  and the symbols it knows.  Proj.cur is the one being compiled.
 */
public class Proj extends Predef {

    public static Proj cur;

    public IdeEnv ide;
    public ClassGraph graph;
    public ClassFile classfile;
    public Switches switches = new Switches();
    public Storage[] classPath;
    public Storage[] sourcePath;
    public String encoding;
    public Storage nativeOutdir =   // where C++ headers and stubs go: the current folder unless set
        new PlainFile(new File("."));
    public boolean attributingFlattenClass;

    public Hashtable classes = new Hashtable();      // full name -> class
    public Hashtable packages = new Hashtable();     // full name -> package
    public Hashtable compiled = new Hashtable();     // full name -> class compiled from source
    public Hashtable mangled = new Hashtable();      // full name -> Mangle of a nested class
    public Hashtable innerClasses = new Hashtable(); // full name -> Queue of its nested classes
    public Queue restorable = new Queue();          // classes to restore after a run

    private Storage context;        // the source being compiled

    public Proj(IdeEnv ide, ClassGraph graph, ClassFile classfile) {
        this.ide = ide;
        this.graph = graph;
        this.classfile = classfile;
        this.encoding = oracle.ojc.util.LocalConvert.getEncoding("default");
        Proj old = cur;
        cur = this;
        try {
            initPredef(classfile);
        } finally {
            cur = old;
        }
    }

    public Proj(ClassFile classfile) {
        this(null, null, classfile);
    }

    /** The log that messages go to.
     */
    public Log getLog() {
        return graph != null ? graph.curLog() : null;
    }

    /** Make src the source being compiled; return the one before.
     */
    public Storage setContext(Storage src) {
        Storage old = context;
        context = src;
        return old;
    }

    /** Whether the source of the imported class file is to be compiled
     *  at -updateimports:none: the command line never updates an
     *  imported class that has a class file.
     */
    public boolean checkSource(Storage file) {
        return false;
    }

    /** The host's chance to refuse writing a class file; the command
     *  line allows all.
     */
    public void authorizeWriting(Storage classFile, String className,
                                 byte[] buf, int off, int len) {
    }
}
