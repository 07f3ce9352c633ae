/*
 * The entry points a host IDE calls: newGraph takes the host's settings, a front end and a log,
 * make and closeGraph work over arrays of Storage, and the class path, source path, output
 * directory and log can each be read and replaced.
 */
package oracle.ojc.interfaces;

import oracle.ojc.frontend.FrontEnd;

/** The library entry that an IDE drives.
 */
public interface ClassGraph {
    ClassGraph newGraph(IdeEnv ide, FrontEnd fe, Log l);
    void make(Storage rootsToMake[], String packagesToMake[], Storage allfiles[],
              String allPackages[], String ignoreLibs[], Storage makeDataFile,
              boolean rebuildAll);
    void closeGraph(Storage allClasses[], String ignoreLibs[]);
    String compileExpression(String expr, String type, String id,
                             Storage where, int depth, Storage outdir);
    Storage[] classPath();
    void classPath(Storage[] cp);
    Storage[] sourcePath();
    void sourcePath(Storage[] sp);
    Storage outDir();
    void outDir(Storage newDir);
    void outDir(String newDir);
    Log curLog();
    void curLog(Log newLog);
}
