/*
 * Interface a compiler offers to a builder: it reads and sets the class and source search paths,
 * compiles files into an output directory with a log, and compiles a single expression.
 */
package oracle.ojc.frontend;

import oracle.ojc.interfaces.Log;
import oracle.ojc.interfaces.Storage;

/** What a compiler offers to JavaBuilder.
 */
public interface FrontEnd {
    Storage[] classPath();
    void classPath(Storage[] cp);
    Storage[] sourcePath();
    void sourcePath(Storage[] sp);
    void compile(Storage[] files, Storage outdir, Log log);
    String compileExpression(String expr, String type, String id,
                             Storage where, int depth, Storage outdir);
}
