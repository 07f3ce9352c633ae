/*
 * Runs incremental Java builds for an IDE through a JavaCompiler front end and one symbol-table
 * project, which it installs as the global Proj.cur. make gathers root files and the .java files
 * of named packages, then adds the wider file list. Unless a full rebuild is asked for, it loads
 * the recorded dependency data and keeps only changed roots plus the sources that use them. It
 * then removes files under the output directory's .jsps folder whose outputDirectory property
 * differs, compiles the rest and saves the dependency data again. Class and source paths live in
 * the compiler and are rewrapped as SmartDir entries for each build; closeGraph closes them and
 * resets the compiler's static state.
 */
package oracle.ojc.frontend;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.ojc.interfaces.ClassGraph;
import oracle.ojc.interfaces.IdeEnv;
import oracle.ojc.interfaces.Log;
import oracle.ojc.interfaces.Storage;
import oracle.ojc.interfaces.SymTags;
import oracle.ojc.storage.NullStore;
import oracle.ojc.storage.PlainFile;
import oracle.ojc.symtab.ArrayTyp;
import oracle.ojc.symtab.Basic;
import oracle.ojc.symtab.FunObj;
import oracle.ojc.symtab.FunTyp;
import oracle.ojc.symtab.Name;
import oracle.ojc.symtab.Predef;
import oracle.ojc.symtab.Proj;
import oracle.ojc.symtab.ProjError;

public class JavaBuilder implements ClassGraph, SymTags
{
    public static final boolean debug = false;
    /**
     * Sentinel that outDir(String) stores when it can't create the directory; make compares outdir
     * to it by identity and reports invalidOutputDirectory instead of building.
     */
    public static final Storage invalidOutDir = new oracle.ojc.storage.NullStore();

    /**
     * Symbol-table project made in the constructor; make installs it as Proj.cur again before
     * building, and closeGraph sets it to null.
     */
    public oracle.ojc.symtab.Proj proj;
    /**
     * Front end given to the constructor; it holds the class and source paths that the getters and
     * setters delegate to.
     */
    JavaCompiler   jc;
    /**
     * Output directory for compiled classes; while it is null, excludeJsps treats its path as
     * empty.
     */
    Storage        outdir;
    /**
     * Dependency data file for the current make call; null means no data is read or written and
     * generateDepInfo is off.
     */
    Storage        makeDataFile;
    oracle.ojc.interfaces.Log log;

    public JavaBuilder(IdeEnv ide, FrontEnd fe, Log log)
    {
        DebugTrace("JavaBuilder::JavaBuilder() enter");
        this.log   = log;
        // Any FrontEnd that isn't a JavaCompiler makes this cast throw ClassCastException.
        jc         = (JavaCompiler) fe;
        proj       = new oracle.ojc.symtab.Proj(ide, this, new StdClassFile());
        makeDataFile = null;
        proj.switches.quiet = true;  // suppress Report output
        oracle.ojc.symtab.Proj.cur = proj;   // the path setters delegate to Proj.cur

        DebugTrace("JavaBuilder::JavaBuilder() exit");
    }

    public ClassGraph newGraph(IdeEnv ide, FrontEnd fe, Log l)
    {
        DebugTrace("JavaBuilder::newGraph() enter");
        // The new builder's constructor also replaces Proj.cur, so after this call the global
        // project belongs to the returned graph, not to this one.
        JavaBuilder g = new JavaBuilder(ide, fe, l);
        DebugTrace("JavaBuilder::newGraph() exit");
        return g;
    }

    private Storage makeSmart(Storage dir, boolean containsPath)
    {
        // Entries that are already wrapped are returned as they are, so wrapping a path twice
        // doesn't nest SmartDir layers.
        if (dir instanceof SmartDir)
            return dir;
        else
            return new SmartDir(dir, containsPath);
    }

    private Storage[] makeSmart(Storage[] dir, boolean reduce, boolean checkDups, boolean containsPath)
    {
        // Kept entries are packed at the front of dest, and o counts them.
        Storage dest[] = new Storage[dir.length];
        int i,j;
        int o = 0;

            for (i = 0; i < dir.length; ++i) {
                SmartDir newdir = (SmartDir)makeSmart(dir[i], containsPath);
                if (newdir.exists()) {
                    // Duplicates are found by comparing toString with the entries kept so far, so
                    // the first occurrence wins; entries that don't exist were already dropped
                    // before this check.
                    if (checkDups) {
                        for (j = o - 1; j >= 0; --j) {
                            if (dest[j].toString().equals(newdir.toString()))
                                break;
                        }
                        if (j < 0)
                            dest[o++] = newdir;
                    }
                    else {
                        dest[o++] = newdir;
                    }
                }
            }

        // Example: entries a, a missing b, and a again, with reduce and checkDups, keep only the
        // first a, so o is 1 and a one-element array is returned; without reduce, the full-length
        // dest comes back with its slots from o onward left null.
        if (reduce && o < dir.length) {
            Storage reduced[] = new Storage[o];
            System.arraycopy(dest, 0, reduced, 0, o);
            return reduced;
        }
        else
            return dest;
    }

    private void readMakeDataFile()
    {
        if (makeDataFile != null) {
            long ms = System.currentTimeMillis();
            // An IOException clears the dependency data with no warning, while any other failure
            // clears it and warns; either way the build goes on with empty data.
            try {
                DepInfo.read(makeDataFile);
            }
            catch (IOException ioe) {
                DepInfo.clear();
            }
            catch (Throwable t) {
                DepInfo.clear();
                Report.warning(null, oracle.ojc.symtab.CompilerErrors.unableToReadMakeDataFile, makeDataFile.getPath());
            }
            finally {
                // The timing is logged in finally, so it appears even after a failure.
                if (proj.switches.verbose || oracle.ojc.symtab.Switches.debug) {
                    log.println("Reading make data file: " + (System.currentTimeMillis() - ms) + " ms");
                }
            }
        }
    }

    private void writeMakeDataFile()
    {
        if (makeDataFile != null) {
            long ms = System.currentTimeMillis();
            // Failures here are reported as errors, not warnings, with a separate message for
            // failures other than IOException.
            try {
                DepInfo.write(makeDataFile);
            }
            catch (IOException ioe) {
                Report.error(0, oracle.ojc.symtab.CompilerErrors.unableToWriteMakeDataFile, makeDataFile.getPath());
            }
            catch (Throwable t) {
                Report.error(0, oracle.ojc.symtab.CompilerErrors.unableToWriteMakeDataFileICE, makeDataFile.getPath());
            }
            finally {
                if (proj.switches.verbose || oracle.ojc.symtab.Switches.debug) {
                    log.println("Writing make data file: " + (System.currentTimeMillis() - ms) + " ms");
                }
            }
        }
    }

    /**
     * Returns the files to compile: those of the first count entries (the roots) that
     * DepInfo.needToMake flags against outdir, plus each source that DepInfo lists as using one of
     * them. Results are keyed by path, so a file appears once, and the output order follows
     * Hashtable enumeration. Example: roots A and B with count 2 and an extra file C; if only A
     * needs making and C uses A, the result holds A and C.
     */
    private Vector analyzeFilesToRebuild(Vector allfiles, int count)
    {
        long ms = System.currentTimeMillis();
        Hashtable results  = new Hashtable(allfiles.size() + 1);
        Hashtable allsrc   = new Hashtable(allfiles.size() + 1);

        //
        // Save allsrc.
        //

        for (int i = 0; i < allfiles.size(); ++i) {
            Storage  f    = (Storage)allfiles.elementAt(i);
            String   path = f.getPath();

            // Every entry, root or not, is indexed here so that a dependent's path maps back to
            // the caller's own Storage object.
            allsrc.put(path, f);
            if (i < count) {
                // A root path that repeats is tested only once.
                if (results.get(path) == null) {
                    if (DepInfo.needToMake(f, outdir))
                        results.put(path, f);
                }
            }
        }

        //
        // Find dependent files and put them into results.
        //

        Hashtable deps = new Hashtable();
        Enumeration e = results.elements();
        while (e.hasMoreElements()) {
            Storage file = (Storage)e.nextElement();
            // Collects into deps the sources that use this file; the values are Names whose string
            // form is a file path.
            DepInfo.findUsedBySources(file, deps);
        }
        e = deps.elements();
        while (e.hasMoreElements()) {
            Name n = (Name)e.nextElement();
            String pathToLoad = n.toString();
            Storage depSource = (Storage)allsrc.get(pathToLoad);
            // A dependent that isn't in the given lists is opened from disk by its path, and
            // skipped if the file no longer exists.
            if (depSource == null) {
                if (proj.switches.verbose || oracle.ojc.symtab.Switches.debug) {
                    log.println("Analyzing files: Creating a new O/S File for " + pathToLoad);
                }
                File osFile = new File(pathToLoad);
                if (osFile.exists())
                    depSource = new PlainFile(osFile);
                else {
                    if (proj.switches.verbose || oracle.ojc.symtab.Switches.debug) {
                        log.println("Analyzing files: " + pathToLoad + " ignored, can find it anymore");
                    }
                }
            }
            // Putting by path means a dependent that is also a changed root isn't listed twice.
            if (depSource != null)
                results.put(pathToLoad, depSource);
        }

        //
        // Build results
        //
        Vector resultsVector = new Vector(results.size());
        e = results.elements();
        while (e.hasMoreElements()) {
            resultsVector.addElement((Storage)e.nextElement());
        }

        if (proj.switches.verbose || oracle.ojc.symtab.Switches.debug) {
            log.println("Analyzing files: found " + resultsVector.size() + " files to rebuild: " + (System.currentTimeMillis() - ms) + " ms");
        }

        return resultsVector;
    }

    /**
     * Returns how many files this call found, so 0 means none were found. When two source path
     * entries hold the same package-relative file, the earlier entry wins. A file already in
     * results (named, or found for another package) is not added again. A directory whose listing
     * throws IOException contributes nothing.
     */
    private int expandPackageEntry(String fullName, Storage sourcePath[], Vector results)
    {
        /*
         * This expects a fully qualified package name
         */
        int                i;
        Hashtable          unpack  = new Hashtable();  // keep track of all files so far
        // packName is the package in file-system form; it opens the package directory in each
        // source path entry and prefixes each key.
        String             packName = oracle.ojc.symtab.ClassFile.externalizeFileName(Name.fromString(fullName));
        String             addPref = packName + File.separator;

        for (i = 0; i < sourcePath.length; ++i) {
            Storage        dir = sourcePath[i].openDir(packName);
            if (dir != null) {
                try {
                    String     fname[] = dir.list();
                    if (fname != null && fname.length > 0) {
                        int        id;
                        for (id = 0; id < fname.length; ++id) {
                            if (fname[id].endsWith(".java")) {
                                // The key is the same for a given file name in every source path
                                // entry, which is how an earlier entry shadows a later one.
                                String packKey = addPref + fname[id];

                                if (unpack.get(packKey) == null) {
                                    unpack.put(packKey, packKey);
                                    // The file is made from the directory's own path, not from
                                    // packKey.
                                    Storage file = new PlainFile(new File(dir.getPath(), fname[id]));
                                    if (!results.contains(file))
                                        results.addElement(file);
                                }
                            }
                        }
                    }
                }
                catch (IOException ioe) {
                }
            }
        }
        // This counts every .java file found, including those already in results, so make warns
        // only when no entry held any file for the package.
        return unpack.size();
    }

    /**
     * Returns what remains of allResults after removing each file inside the output directory's
     * .jsps folder whose outputDirectory property isn't that folder's path; removed files are also
     * deleted from disk. allResults is changed in place, with removed slots set to null, and null
     * is returned when nothing remains.
     */
    private Storage[] excludeJsps(Vector allResults)
    {
        int                i;
        String             jpath = (outdir == null ? "" : outdir.getPath());
        String             path  = new File(jpath, ".jsps").getPath();
        // pathLen is the index of the dot that starts .jsps. Example: an output path of /out gives
        // path /out/.jsps and pathLen 5.
        int                pathLen = path.indexOf(".jsps", jpath.length()); // start looking from the output path's length
        int                becomesEmpty = 0;
        Storage []tmpStorage;

            for (i = 0; i < allResults.size(); ++i) {
                 Storage   tObj = (Storage)allResults.elementAt(i);
                 String    iPath = tObj.getPath();

                 // Example with /out: /out/.jsps/A.java passes, since its character at index 5 is
                 // a dot and it starts with /out/.jsps, while /out/x.java fails both tests.
                 if (iPath.length() > pathLen && iPath.charAt(pathLen) == '.' && iPath.startsWith(path)) {
                     String  cl = (String)tObj.getProperty("outputDirectory");
                     // A file whose property already names this folder is kept.
                     if (cl == null || !cl.equals(path)) {
                         allResults.setElementAt(null, i);
                         (new File(iPath)).delete();
                         ++becomesEmpty;
                     }
                 }
            }

            // Null, not an empty array, tells make that nothing is left to compile.
            if (allResults.size() - becomesEmpty <= 0)
                return null;
            else {
                int cnt           = 0;
                tmpStorage = new Storage[allResults.size() - becomesEmpty];

                for (i = 0; i < allResults.size(); ++i) {
                     Object     tObj = allResults.get(i);
                     if (tObj == null)
                        continue;
                     else
                        tmpStorage[cnt++] = (Storage)tObj;
                }
                return tmpStorage;
            }
    }

    /**
     * Builds the given roots and package sources into outdir. Roots are deduplicated by path and
     * the package files are appended to the same list; that list's length becomes count, so only
     * these entries are tested for changes, while allfiles are appended only for dependency
     * lookup. With rebuildAll, every collected root is compiled and the data file isn't read,
     * though it is still written. Failures other than ProgramError are reported through Report
     * rather than thrown.
     */
    public void make(
        Storage     rootsToMake[],
        String      packagesToMake[],
        Storage     allfiles[],
        String      allPackages[],
        String      ignoreLibs[],
        Storage     makeDataFile,
        boolean     rebuildAll)
    {

        DebugTrace("JavaBuilder::make() enter");
        long         ms = System.currentTimeMillis();
        // Kept in the field so that readMakeDataFile, writeMakeDataFile and the generateDepInfo
        // switch all see it.
        this.makeDataFile = makeDataFile;
        Report.init(log);
        // Dependency data and directory caches left from an earlier make are dropped before
        // anything is read.
        DepInfo.clear();
        oracle.ojc.storage.PlainFile.reinitDirCaching();

        if (oracle.ojc.frontend.JavaBuilder.invalidOutDir == outdir) {
            Report.useSource(null);
            Report.error(0, oracle.ojc.symtab.CompilerErrors.invalidOutputDirectory);
        }
        else {
            // Another builder's constructor or compileExpression may have replaced Proj.cur since
            // this builder was made.
            oracle.ojc.symtab.Proj.cur = proj;

            proj.switches.loadXref = false;
            proj.switches.genXref = false;
            proj.switches.genLineNumbers = false;
            proj.switches.generateDepInfo = this.makeDataFile != null;

            try {
                // SmartDir.compiler is set for the length of the build and cleared in finally.
                SmartDir.compiler = jc;
                // Both paths are rewrapped so that entries that are missing or repeated are
                // dropped; only source path entries are wrapped with containsPath true.
                jc.classPath(makeSmart(jc.classPath(), true, true, false));
                jc.sourcePath(makeSmart(jc.sourcePath(), true, true, true));
                Vector rootTmp  = new Vector(256);
                if (rootsToMake != null) {
                    Hashtable seenRoots = new Hashtable();

                    for (int rootsCount = 0; rootsCount < rootsToMake.length; ++rootsCount) {
                        String rootPath = rootsToMake[rootsCount].getPath();
                        // The first occurrence of each root path wins.
                        if (seenRoots.get(rootPath) == null) {
                            seenRoots.put(rootPath, rootPath);
                            rootTmp.addElement(rootsToMake[rootsCount]);
                        }
                    }
                }

                //
                // Expand packages, if any
                //
                if (packagesToMake != null) {
                    for (int packCnt = 0; packCnt < packagesToMake.length; ++packCnt) {
                        // Package files go into the same list as the roots, before count is taken,
                        // so they are tested for changes just like roots.
                        if (0 == expandPackageEntry(packagesToMake[packCnt], sourcePath(), rootTmp))
                            Report.warning(null, oracle.ojc.symtab.CompilerErrors.noSourcesFoundForPackage, new String(packagesToMake[packCnt]));
                    }
                }
                //
                // Add all compiled files to the list for dependency analysis.
                //
                int count = rootTmp.size();
                // Under rebuildAll the extra files aren't added, since no change analysis runs.
                if (!rebuildAll && allfiles != null && allfiles.length > 0) {
                    for (int allcs = 0; allcs < allfiles.length; ++allcs)
                        rootTmp.addElement(allfiles[allcs]);
                }
                //
                // Now, filter out only the files that have changed since last compile.
                //
                if (!rebuildAll) {
                    // The data file must be loaded before the analysis, which asks DepInfo what
                    // needs making.
                    readMakeDataFile();
                    rootTmp = analyzeFilesToRebuild(rootTmp, count);
                }
                if (rootTmp != null && rootTmp.size() > 0) {
                    Storage [] jspExcluded = excludeJsps(rootTmp);
                    if (jspExcluded != null && jspExcluded.length > 0) {
                        jc.compile(jspExcluded, outdir, log);
                        // With nowrite set, the data file is left as it was.
                        if (!proj.switches.nowrite)
                            writeMakeDataFile();

                        DepInfo.clear();
                        oracle.ojc.storage.PlainFile.reinitDirCaching();
                    }
                }
            }
            catch (OutOfMemoryError t) {
                Report.useSource(null);
                Report.error(0, oracle.ojc.symtab.CompilerErrors.outOfMemory);
            }
            catch (ProjError pe) {
                Report.useSource(null);
                Report.error(0, pe.errorInfo);
            }
            catch (oracle.ojc.storage.ProgramError pe) {
                throw pe;   // an ExceptionLog's error reaches the caller as it is
            }
            catch (Throwable t) {
                // Reached only by throwables not caught above; because ProgramError is caught
                // earlier, it is rethrown rather than turned into this generic report.
                Report.useSource(null);
                Report.error(0, oracle.ojc.symtab.CompilerErrors.internalError);
            }
            finally {
                if (proj.switches.verbose || oracle.ojc.symtab.Switches.debug) {
                    ms = System.currentTimeMillis() - ms;
                    log.println("Total build elapsed time = " + ms + " ms");
                }
                SmartDir.compiler = null;
            }
        }
    }

    /**
     * Closes every class and source path entry, empties both paths, sets the compiler, log,
     * project, output directory and data file to null, clears Proj.cur, then clears and
     * reinitializes static state across the compiler. Afterwards, classPath, sourcePath and make
     * go through a null jc, so this instance can't build again.
     */
    public void closeGraph(Storage allClasses[], String ignoreLibs[])
    {

        DebugTrace("JavaBuilder::closeGraph() enter");
        //
        // Close all class path and source path entries.
        //
        Storage[] cpDirs = classPath();
        // Entries are closed while they can still be reached through jc, before the paths are set
        // to null.
        if (cpDirs != null) {
            for (int i = 0; i < cpDirs.length; i++) {
                cpDirs[i].close();
            }
        }
        cpDirs = sourcePath();
        if (cpDirs != null) {
            for (int i = 0; i < cpDirs.length; i++) {
                cpDirs[i].close();
            }
        }
        // These calls must come before jc is set to null, since both setters go through jc.
        classPath(null);
        sourcePath(null);
        jc  = null;
        log = null;
        proj = null;
        outdir = null;
        makeDataFile = null;
        Name.clearNamesStorage();
        Proj.cur = null;
        Scanner.clearStatics();
        Binop.clearStatics();
        Unop.clearStatics();
        Assignop.clearStatics();
        Parser.clearStatics();
        Gen.clearStatics();
        FunTyp.clearStatics();
        FunObj.clearStatics();
        ArrayTyp.clearStatics();
        BasedItem.clearStatics();
        LocalItem.clearStatics();
        ImmediateItem.clearStatics();
        AssignItem.clearStatics();
        CondItem.clearStatics();
        Predef.clearStatics();
        oracle.ojc.symtab.ClassFile.clearStatics();
        ASTS.clearStatics();
        Apply.clearStatics();
        oracle.ojc.symtab.Basic.clearStatics();
        Import.clearStatics();
        oracle.ojc.symtab.Mangle.clearStatics();
        oracle.ojc.symtab.ClassObj.clearStatics();
        oracle.ojc.symtab.Obj.clearStatics();
        Name.clearStatics();
        TransUtil.clearStatics();
        TransInner.clearStatics();
        ClassDef.clearStatics();
        TopLevel.clearStatics();
        Attr.clearStatics();
        //
        // Reinitialize statics.
        //
        Report.init(null);
        Scanner.initStatics();
        Binop.initStatics();
        Unop.initStatics();
        Assignop.initStatics();
        Parser.initStatics();
        FunTyp.initStatics();
        FunObj.initStatics();
        ArrayTyp.initStatics();
        oracle.ojc.symtab.ClassFile.initStatics();
        oracle.ojc.symtab.Basic.initStatics();
        Import.initStatics();
        oracle.ojc.symtab.Mangle.initStatics();
        oracle.ojc.symtab.Obj.initStatics();
        Name.initStatics();
        oracle.ojc.symtab.ClassObj.initStatics();
        TransUtil.initStatics();
        ClassDef.initStatics();
        DebugTrace("JavaBuilder::closeGraph() exit");
    }

    ////////////////////////////////////////////////////////////////////
    //
    //    expression evaluator
    //
    ////////////////////////////////////////////////////////////////////
    public String compileExpression(String expr,
         String type, String id, Storage where, int depth, Storage outdir)
    {
        // Proj.cur is replaced by a fresh project for the call and restored to proj afterwards,
        // so the next call finds the paths.
        Basic.Assert(jc.classPath() != null, "jmk584");
        // A fresh project with no IdeEnv or graph takes over Proj.cur for this one evaluation,
        // sharing only the class path and encoding of proj.
        Proj.cur   = new oracle.ojc.symtab.Proj(new StdClassFile());
        Proj.cur.classPath = proj.classPath;
        if (proj != null) {
            Proj.cur.encoding = proj.encoding;
        }
        String     ret = jc.compileExpression(expr, type, id, where, depth, outdir);
        Proj.cur   = proj;
        return ret;
    }

    ///////////////////////////
    // getters/setters
    ///////////////////////////
    public Storage[] classPath()              {return jc.classPath();}
    /**
     * The paths are held by the compiler, so setting them here changes what jc compiles with.
     */
    public void      classPath(Storage[] cp)  {jc.classPath(cp);}
    public Storage[] sourcePath()             {return jc.sourcePath();}
    public void      sourcePath(Storage[] sp) {jc.sourcePath(sp);}

    public Storage   outDir()                 {return outdir;}
    /**
     * Stores the Storage as given, with no existence check and no sentinel.
     */
    public void      outDir(Storage newDir)   {outdir = newDir;}

    public void      outDir(String newDir)
    {
        File          nDir = new File(newDir);

        // A missing directory is created with mkdir, which makes only the last path element; if
        // that fails, outdir becomes invalidOutDir and the next make reports it instead of
        // compiling. An existing path is used whether or not it is a directory.
        if (!nDir.exists()) {
            if (nDir.mkdir()) {
                outdir = new PlainFile(nDir);
            }
            else {
                outdir = oracle.ojc.frontend.JavaBuilder.invalidOutDir;
            }
        }
        else
            outdir = new PlainFile(nDir);
    }

    public Log curLog()                       {return log;}
    public void curLog(Log newLog)           {log = newLog;}

    /**
     * Does nothing with the message, so the enter and exit trace calls have no effect.
     */
    private void DebugTrace(String msg) {
    }

    /**
     * Prints the label and then each element's toString on its own indented line to standard
     * output; a null array prints nothing, and the elements must not be null.
     */
    private void dumpArray(Object arrayNoDups[], String whatsIt)
    {
        if (arrayNoDups != null) {
            System.out.println("   " + whatsIt);
            for (int i = 0; i < arrayNoDups.length; ++i)
                 System.out.println("      " +arrayNoDups[i].toString());
        }
    }

    /**
     * For each entry of the first array, searches the second by toString and, in verbose mode,
     * prints any entry that has no match; nothing is changed. The cost is the product of the two
     * array lengths.
     */
    private void verifyDups(Object arrayWithDups[], Object arrayNoDups[])
    {
        if (arrayWithDups != null && arrayNoDups != null) {
            for (int i = 0; i < arrayWithDups.length; ++i) {
                 String same = arrayWithDups[i].toString();
                 int j;

                 for (j = 0; j < arrayNoDups.length; ++j) {
                     if (same.equals(arrayNoDups[j].toString()))
                         break;
                 }
                 if (j >= arrayNoDups.length) {
                     if (proj.switches.verbose)
                         System.out.println("verifyDups(): " + same + " not found in roots");
                 }
            }
        }
    }
}
