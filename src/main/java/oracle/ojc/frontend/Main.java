/*
 * Parses the compiler's command line and drives one compilation run through a JavaBuilder.
 * mainEntryPoint resets the static option flags, creates the builder and publishes its project as
 * Proj.cur, expands the arguments with Parameters.expand, and then walks them once. Most settings
 * go straight into Proj.cur.switches, while plain arguments are collected as source files or
 * package names depending on the latest -s or -p. Only after parsing does buildPaths assemble the
 * source and class search paths, because the -target and -source choices decide which system
 * properties it reads and where system entries go. The builder then gets the paths and output
 * directory and is asked to make, and its error count decides the exit status.
 */
package oracle.ojc.frontend;

import java.io.File;
import java.io.FilenameFilter;

import oracle.ojc.interfaces.Log;
import oracle.ojc.interfaces.Storage;
import oracle.ojc.storage.PlainFile;
import oracle.ojc.storage.SystemLog;
import oracle.ojc.storage.ZipDir;
import oracle.ojc.symtab.Basic;
import oracle.ojc.symtab.ClassFile;
import oracle.ojc.symtab.Proj;
import oracle.ojc.symtab.Switches;
import oracle.ojc.util.LocalConvert;

/** The command line interface of the compiler
 *
 *  */

public class Main implements Constants {

    /**
     * Set by -Xdebug anywhere on the command line; buildPaths then logs each system property value
     * it falls back to. The dump of the expanded arguments in mainEntryPoint checks only the first
     * raw argument instead.
     */
    private static boolean Xdebug = false;

    /** Sets support for JDK1.2 or later (default). Otherwise Java1.1 */
    private static boolean use1_2 = true;

    /**
     * Whether source files (1) or packages (3) are given on the command line
     */
    private static int compileKind = 1;

    /** If set, print the class path and source path used */
    private static boolean verbosePath = false;

    /**
     * If set will accept operating like in javac
     */
    public static boolean javacCompat = false;

    /** Print a count with proper plural of the noun. */
    static void printCount(String kind, int count) {
        // Zero counts are skipped entirely, and the noun gets an "s" for anything but one:
        // printCount("error", 1) logs "1 error", printCount("warning", 3) logs "3 warnings", and a
        // count of 0 logs nothing. Output goes through Proj.cur, so this must run before
        // mainEntryPoint clears it.
        if (count != 0) {
            Proj.cur.getLog().println(count + " " + kind +
                                       (count == 1 ? "" : "s"));
        }
    }

    // Standard classpath environment variables.

    private static final String
        env_class_path = "env.class.path",
        env_source_path = "env.source.path",
        java_ext_dirs = "java.ext.dirs",
        java_endorsed_dirs = "java.endorsed.dirs",
        sun_boot_class_path = "sun.boot.class.path",
        java_class_path = "java.class.path";

    /**
     * Prints through Proj.cur's log, so Proj.cur must already be set. With full false only the
     * banner and the one-line synopsis appear, which is what a bare invocation with no arguments
     * gets. With full true the per-option descriptions follow, and mainEntryPoint asks for that
     * only after -help, --help or -?.
     */
    private static void usage( boolean full ) {
        Log log = Proj.cur.getLog();
        log.println("Oracle Java Compiler 10.1.2") ;
        log.println("Copyright (c) 1997-2004 Oracle Corporation. All Rights Reserved.");
        // The synopsis ends with the three ways to name input: -p followed by package names, -s
        // followed by source files, or plain source files. The argument loop switches between
        // collecting files and packages each time it meets -s or -p.
        log.println("Usage: ojc [-bootclasspath pathlist][-classpath pathlist][-d dir][-deprecation[:self]][-encoding name][-endorseddirs pathlist][-exclude classname][-extdirs pathlist][-g[{:none|:source,lines,vars,codecoach}]][-help][--help][-make make-dep-file][-msglimit:#][-noquiet][-nowarn[:#]][-nowrite][-obfuscate][-rebuild][-recurse [level]][-rx dirs][-source {1.3|1.4}][-sourcepath pathlist][-strictfp][-sysclasspath pathlist][-target {1.1|1.2|1.3|1.4}][-updateimports[{:none|:class|:jar}]][-verbose][-verbosepath][-warn[:#]][-warningtag tags] { -p {package}+ | -s {source.java}+ | {file.java}+ }") ;
        if (!full)
            return;
        log.println("");
        log.println("  -classpath pathlist     semicolon separated list of paths used to locate");
        log.println("                          required .class files");
        log.println("  -sourcepath pathlist    semicolon separated list of paths used to locate");
        log.println("                          required .java files");
        log.println("  -sysclasspath pathlist  semicolon separated list of paths used to locate");
        log.println("                          system .class files");
        log.println("  -bootclasspath pathlist equivalent to -sysclasspath");
        log.println("  -d outdir               output root directory for generated '.class' files");
        log.println("  -deprecation            display deprecation warning messages");
        log.println("  -deprecation:self       also display deprecation warning messages found in");
        log.println("                          sources currently being compiled");
        log.println("  -encoding name          character encoding 'name' to use for reading source");
        log.println("                          files");
        log.println("  -endorseddirs pathlist  semicolon separated list of paths to be prepended to");
        log.println("                          the system/boot classpath, all .jar files in each");
        log.println("                          path will be prepended (i.e. java.endorsed.dirs)");
        log.println("  -exclude classname(s)   will eliminate all calls to static void methods of");
        log.println("                          the specified class(es), use semicolon separated list");
        log.println("                          to specify more than one class (e.g. p1.c1;p2.c2)");
        log.println("  -extdirs pathlist       semicolon separated list of paths to be added to the");
        log.println("                          classpath, all .jar files in each path will be added");
        log.println("                          (i.e. java.ext.dirs)");
        log.println("  -g                      generates debugging information");
        log.println("  -g:none                 no debugging information");
        log.println("  -g:source,lines,vars,codecoach");
        log.println("                          selective debugging information, any of them may be");
        log.println("                          omitted");
        log.println("  -help  or  --help       print this help");
        log.println("  -make makedepfile       make specified source files with specified make");
        log.println("                          dependency information file,");
        log.println("                          used for minimal rebuild of all specified source");
        log.println("                          files and their dependents, the specified filename");
        log.println("                          will be created if not found");
        // The parser maps -1 to Integer.MAX_VALUE and rejects anything below -1, or anything that
        // is not a number, with a fatal error.
        log.println("  -msglimit:#             maximum number of errors/warnings to output");
        log.println("                          -1 ==> nolimit, default is 1000");
        log.println("  -nowarn                 don't output any warning messages");
        // For -nowarn:# and -warn:# the parser needs an integer of at least 1; 0, negatives or
        // non-digits end parsing with an error.
        log.println("  -nowarn:#               don't output specified warning message");
        log.println("  -nowrite                perform compilation only, no output");
        log.println("  -obfuscate              obfuscate all classes compiled");
        log.println("  -noquiet                display filenames as they are compiled");
        log.println("  -p {package}+           make/rebuild all files in the space separated list of");
        log.println("                          one or more package name");
        log.println("  -prompt                 prompt for continue/abort after each syntax errors");
        // The rebuild flag handed to make is true when -rebuild is given or when -make is absent,
        // and false only for -make without -rebuild.
        log.println("  -rebuild                rebuild specified sources files, if -make is");
        log.println("                          not specified then rebuild is true by default");
        log.println("  -recurse [level]        will recursively expand wildcard file specifications,");
        log.println("                          and not recurse deeper than [level] (if specified)");
        log.println("  -rx dirs                comma separated list of directory names to exclude");
        log.println("                          while recursively searching for files, this option");
        log.println("                          has to be specified prior to the path specification");
        log.println("  -s {source.java}+       make/rebuild space separated list of one or more");
        log.println("                          source file");
        // The parser makes -source 1.4 enable assertions and force target 1.4, and rejects it, in
        // either order, when an explicit -target below 1.4 is also given.
        log.println("  -source {1.3|1.4}       1.4 will enable assertions and other 1.4 features");
        log.println("                          default is 1.3; when 1.4 is used, it set -target 1.4");
        log.println("  -strictfp               enable strict floating point for all methods");
        log.println("  -target {1.1|1.2|1.3|1.4}");
        log.println("                          generate specified version number in .class,");
        log.println("                          also uses different versions for standard libraries,");
        log.println("                          default is 1.2");
        log.println("                          use -verbosepath to see the sysclasspath value");
        log.println("  -updateimports          update imported classes (if source is found on");
        log.println("                          sourcepath), but not if .class is from .zip/.jar");
        log.println("                          file (default setting)");
        log.println("  -updateimports:class    same as -updateimports");
        log.println("  -updateimports:jar      same as -updateimports, but will also update .class");
        log.println("                          read from .zip/.jar file");
        log.println("  -updateimports:none     don't update imported classes");
        log.println("  -verbose                display compilation progress information");
        log.println("  -verbosepath            display sourcepath and classpath values");
        log.println("  -warn                   output all warning messages (by default, all warnings");
        log.println("                          are enabled except warnings 320, 486 and 487)");
        log.println("  -warn:#                 output specified warning message");
        log.println("  -warningtag tags        comma separated list of javadoc comment tags to");
        log.println("                          warn on upon occurences in source comments");
        log.println("                          (ex: /**@TODO*/  or //@TBD )");
    }

    /** Try to add all the jars in directories to the front of a storage array.
     */

    private static Storage[] prependJarsFromDirs(Storage[] path,
                                                 String dirs_string) {
        // Each directory's .jar files go in front of path, and directories are visited from last
        // to first, so once done the first directory's jars lead. With dirs "a;b", where a holds
        // x.jar and b holds y.jar, a path [p] becomes [y, p] and then [x, y, p]. Entries that are
        // not directories are skipped. A new, longer array is returned whenever jars are found;
        // otherwise the array passed in comes back as is.
        Storage[] result;
        // Semicolons are first turned into the platform separator, so a semicolon list is accepted
        // on every platform alongside the native form. The string is then handed to
        // Basic.stringToArray with File.pathSeparator.
        String[] dirs = Basic.stringToArray(dirs_string.replace(';', File.pathSeparatorChar), File.pathSeparator);

        // Start at the end to get ordering right
        for (int i = dirs.length - 1; i >= 0; i--) {
            File dir = new File(dirs[i]);
            if (dir.isDirectory()) {
                // Set up filter to only list .jar files
                class JarFilter implements FilenameFilter {
                    /**
                     * Local filter class that accepts names ending in .jar. The suffix test is
                     * case-sensitive, so a file named X.JAR is left out.
                     */
                    public boolean accept(File dir, String name) {
                        return name.endsWith(".jar");
                    }
                }
                // Get .jar files in directory
                String[] files = dir.list(new JarFilter());
                // first make path array longer
                if (files.length > 0) {
                    // Grows the array by the jar count and shifts the existing entries right,
                    // leaving slots 0 to files.length-1 free for this directory's jars.
                    result = new Storage[path.length + files.length];
                    System.arraycopy(path, 0, result, files.length, path.length);
                    path = result;
                }
                // then add jars at the front
                for (int j = files.length - 1; j >= 0; j--) {
                    // Slot j takes the j-th listed jar, so the jars keep the order dir.list
                    // returns, and File does not guarantee that order to be sorted.
                    File file = new File(dir.getPath(), files[j]);
                    path[j]  = new ZipDir(file);
                }
            }
        }
        return path;
    }

    /**
     * Builds the final search paths from explicit options and falls back to system properties for
     * anything missing; a null argument means the option was not given. For a 1.2 or later target
     * the class path ends up ordered endorsed jars, system class path, extension jars, then user
     * class path. For 1.1 the order is extension jars, user class path, then system class path,
     * with no endorsed step. It must run after option parsing, since use1_2 steers both the
     * property names and the ordering.
     */
    private static Object[] buildPaths(Storage[] classPath, Storage[] sourcePath,
                                       Storage[] sysClassPath,
                                       String ext_file_string,
                                       String endorsed_file_string) {

        // If -classpath was found explicitly, use it, otherwise use env var.
        if (classPath == null) {
            // Without -classpath the env.class.path property is used, and if that is unset the
            // current directory alone.
            String classPathStr = System.getProperty(env_class_path);
            if (classPathStr == null)
                classPathStr = ".";
            if (Xdebug)
                Proj.cur.getLog().println(env_class_path + " = " + classPathStr);
            classPath = ClassFile.makeClassPath(classPathStr);
        }

        // If -sourcepath was found explicitly, use it, otherwise try env var.
        if (sourcePath == null) {
            // Without -sourcepath the env.source.path property is tried; it may be unset, in which
            // case makeClassPath receives null.
            String sourcePathStr = System.getProperty(env_source_path);
            if (Xdebug)
                Proj.cur.getLog().println(env_source_path + " = " + sourcePathStr);
            sourcePath = ClassFile.makeClassPath(sourcePathStr);
        }

        // If failed finding source path, use class path.
        if (sourcePath == null) {
            // A source path that is still null becomes a copy of the user class path as it stands
            // at this point. It therefore never holds the extension, system or endorsed entries
            // added below, and it stays independent when classPath is rebuilt.
            sourcePath = new Storage[classPath.length];
            System.arraycopy(classPath, 0, sourcePath, 0, classPath.length);
        }

        // If -extdirs (the .jars) was found explicitly, use it, otherwise system property.
        if (ext_file_string == null) {
            // Unless the target is 1.1, the property with a .1.2 suffix is preferred, falling back
            // to the plain java.ext.dirs.
            if (use1_2) {
                ext_file_string = System.getProperty(java_ext_dirs + ".1.2");
            }
            if (ext_file_string == null) {
                ext_file_string = System.getProperty(java_ext_dirs);
            }
            if (Xdebug)
                Proj.cur.getLog().println(java_ext_dirs + " = " + ext_file_string);
        }

        // Extension jars are prepended here, before the system path is merged, which is why they
        // sit after the system entries in the 1.2 ordering.
        if (ext_file_string != null) {
            classPath = prependJarsFromDirs(classPath, ext_file_string);
        }

        // Without -sysclasspath or -bootclasspath the boot class path property is read; the .1.2
        // suffixed name is preferred only when the target is not 1.1.
        if (sysClassPath == null) {
            String sysClassPathStr;

            // No class path found. Try property sun.boot.class.path
            if (use1_2) {
                sysClassPathStr = System.getProperty(sun_boot_class_path + ".1.2");
            } else {
                sysClassPathStr = null;
            }

            if (sysClassPathStr == null) {
                sysClassPathStr = System.getProperty(sun_boot_class_path);
            }
            if (Xdebug)
                Proj.cur.getLog().println(sun_boot_class_path + " = " + sysClassPathStr);
            sysClassPath = ClassFile.makeClassPath(sysClassPathStr);
        }

        // Failed finding sun boot path, try using sysProp java.class.path
        if (sysClassPath == null) {
            // Second fallback for the system path is the java.class.path property, with the same
            // .1.2 preference.
            String sysClassPathStr;
            if (use1_2) {
                sysClassPathStr = System.getProperty(java_class_path + ".1.2");
            } else {
                sysClassPathStr = null;
            }
            if (sysClassPathStr == null)
                sysClassPathStr = System.getProperty(java_class_path);
            if (Xdebug)
                Proj.cur.getLog().println(java_class_path + " = " + sysClassPathStr);
            sysClassPath = ClassFile.makeClassPath(sysClassPathStr);
        }

        // An empty or missing system path leaves classPath unchanged.
        if (sysClassPath != null && sysClassPath.length > 0) {
            // For 1.2 and later the system class path goes before the class path,
            // otherwise it is appended
            if (use1_2) {
                // For 1.2 and later this grows classPath, shifts the current entries right by
                // sysClassPath.length, and copies the system entries into the freed front slots.
                // Example: classPath [e, u] and sysClassPath [s1, s2] give [s1, s2, e, u].
                if (sysClassPath.length > 0) {
                    Storage[] cp = new Storage[classPath.length + sysClassPath.length];
                    System.arraycopy(classPath, 0, cp, sysClassPath.length, classPath.length);
                    classPath = cp;
                }
                for (int i = sysClassPath.length - 1; i >= 0; i--)
                    classPath[i] = sysClassPath[i];
            } else {
                // For a 1.1 target the system entries are appended instead: [e, u] with [s1, s2]
                // gives [e, u, s1, s2].
                if (sysClassPath.length > 0) {
                    Storage[] cp = new Storage[classPath.length + sysClassPath.length];
                    System.arraycopy(classPath, 0, cp, 0, classPath.length);
                    System.arraycopy(sysClassPath, 0, cp, classPath.length, sysClassPath.length);
                    classPath = cp;
                }
            }
        }

        // Note: only for JDK1.2 and later
        if (use1_2) {
            // Endorsed directories apply only to 1.2 and later. The -endorseddirs value is used,
            // or else the java.endorsed.dirs property, which has no .1.2 variant.
            if (endorsed_file_string == null) {
                // If -endorseddirs was found explicitly, use it, otherwise system property.
                endorsed_file_string = System.getProperty(java_endorsed_dirs);
                if (Xdebug)
                    Proj.cur.getLog().println(java_endorsed_dirs + " = " +
                                              endorsed_file_string);
            }
            // prepend .jars from endorsed directories to the class path.
            if (endorsed_file_string != null) {
                // Prepended last, so endorsed jars come before even the system class path.
                classPath = prependJarsFromDirs(classPath, endorsed_file_string);
            }
        }

        // Either -verbose or -verbosepath prints both final paths.
        if (Proj.cur.switches.verbose || verbosePath){
            Proj.cur.getLog().println
                ("[classpath: " +
                 Basic.StoragePathArrayToString(classPath) + "]");
            Proj.cur.getLog().println
                ("[sourcepath: " +
                 Basic.StoragePathArrayToString(sourcePath) + "]");
        }
        // Returned as a pair: index 0 is the source path and index 1 the class path, and
        // mainEntryPoint casts them back in that order.
        return new Object[]{sourcePath, classPath};
    }

    /**
     * Passes a null log, so mainEntryPoint creates a SystemLog with the default encoding.
     */
    public static void main( String argv[] ) throws Throwable {
        mainEntryPoint(argv, null);
    }

    /**
     * Runs one compilation for argv and sends messages to _log, or to a new SystemLog when _log is
     * null. It returns normally after help, option errors, or when nothing is to be compiled. On
     * compilation errors it calls System.exit(1), or throws a bare Exception under -nosystemexit.
     * Options live partly in statics and in Proj.cur, so two calls must not overlap in one JVM.
     */
    public static void mainEntryPoint( String argv[], Log _log )
        throws Throwable
        {
        try {
            // the options kept in statics start afresh on each run in one JVM
            Xdebug = false;
            use1_2 = true;
            compileKind = 1;
            verbosePath = false;
            javacCompat = false;
            // Local flags for -et and -sleep: the first prints the timing summary without
            // -verbose, and the second pauses three seconds before the builder's graph is closed.
            boolean et = false;
            boolean sleep = false;
            // No arguments at all means the short usage is printed and the method returns.
            boolean help = argv.length == 0 ? true : false;
            boolean nosystemexit = false; //hidden option to prevent System.exit
            // Holds the argument being examined; the -msglimit branch overwrites it with just the
            // number part.
            String curString = "";

            // Start of the elapsed time printed in the summary line under -verbose or -et.
            long starttime = System.currentTimeMillis();

            JavaBuilder curBuilder;

            // The default log uses the encoding LocalConvert reports for "default"; a later
            // -encoding updates it when the log is a SystemLog.
            if (_log == null)
                _log = new SystemLog(LocalConvert.getEncoding("default"));

            curBuilder = new JavaBuilder(new MainEnv(),
                                         new JavaCompiler(),
                                         _log);
            // Proj.cur must be set before any message, since usage and every error below log
            // through Proj.cur.getLog().
            Proj.cur = curBuilder.proj;
            if (help) {
                usage( false );
                return;
            }

            // step 1: read in @ files.
            // step 2: read in any files specified on command line
            // step 3: compile or build command line files and files
            //         listed in makefiles

            String[] expandedArgv = Parameters.expand(argv);

            // Dumps the expanded arguments to System.out, not to the log, and only when -Xdebug is
            // the very first raw argument.
            if (argv.length >= 1 &&
                argv[0].equals("-Xdebug")) {
                System.out.println("Length of expandedArgv = " + expandedArgv.length);
                for (int i = 0; i < expandedArgv.length; i++)
                    System.out.println("\t["+i+"] = " + expandedArgv[i]);
            }
            // From here on argv is the expanded list, so the array sizes below count expanded
            // arguments.
            argv = expandedArgv;

            curBuilder.classPath();

            Storage[] classpath = null;
            Storage[] sourcepath = null;
            Storage[] sysclasspath = null;
            PlainFile outdir = null;
            boolean rebuild = false;
            String ext_file_string = null;
            String endorsed_dir_file_string = null;
            PlainFile makefile = null;
            boolean setTarget = false;

            // vars used for storing file and package names.
            PlainFile[] files = new PlainFile[argv.length];
            // The files and pkgs arrays are sized argv.length because each argument adds at most
            // one entry; fileCount and pkgCount say how many slots are filled.
            int fileCount = 0;
            String[] pkgs = new String[argv.length];
            int pkgCount = 0;

            // Any error sets fatalErr. Most errors then break out, so the remaining arguments are
            // ignored; a help request sets fatalErr but keeps parsing.
            boolean fatalErr = false;
            for( int i = 0; i < argv.length; i++ ) {
                curString = argv[i];

                // Each option that takes an operand first checks that one follows, and a trailing
                // option without it is fatal. On success the operand is consumed by advancing i.
                if( curString.equals( "-make" )) {
                    if( i+1 >= argv.length ) {
                        Proj.cur.getLog().println("malformed option " + curString +
                                                  ": missing operand");
                        fatalErr = true;
                        break;
                    }
                    // Names the dependency file; giving -make also changes the default of the
                    // rebuild flag passed to make.
                    makefile = new PlainFile(new File(argv[i+1]));
                    i++;
                } else if (curString.equals("-classpath")) {
                    if (i+1 >= argv.length) {
                        Proj.cur.getLog().println("malformed option " + curString +
                                                  ": missing operand");
                        fatalErr = true;
                        break;
                    }
                    // A later -classpath replaces an earlier one and nothing accumulates; the
                    // other path options behave the same.
                    classpath = ClassFile.makeClassPath(argv[i+1]);
                    i++;
                } else if (curString.equals("-sourcepath")) {
                    if (i+1 >= argv.length) {
                        Proj.cur.getLog().println("malformed option " + curString +
                                                  ": missing operand");
                        fatalErr = true;
                        break;
                    }
                    sourcepath = ClassFile.makeClassPath(argv[i+1]);
                    i++;
                } else if (curString.equals("-sysclasspath")) {
                    if (i+1 >= argv.length) {
                        Proj.cur.getLog().println("malformed option " + curString +
                                                  ": missing operand");
                        fatalErr = true;
                        break;
                    }
                    sysclasspath = ClassFile.makeClassPath(argv[i+1]);
                    i++;
                } else if (curString.equals("-bootclasspath")) {
                    if (i+1 >= argv.length) {
                        Proj.cur.getLog().println("malformed option " + curString +
                                                  ": missing operand");
                        fatalErr = true;
                        break;
                    }
                    // Writes the same variable as -sysclasspath, so whichever of the two comes
                    // last wins.
                    sysclasspath = ClassFile.makeClassPath(argv[i+1]);
                    i++;
                } else if (curString.equals("-extdirs")) {
                    if (i+1 >= argv.length) {
                        Proj.cur.getLog().println("malformed option " + curString +
                                                  ": missing operand");
                        fatalErr = true;
                        break;
                    }
                    // Kept as the raw string; buildPaths splits it and scans the directories.
                    ext_file_string = argv[++i];
                } else if (curString.equals("-endorseddirs")) {
                    if (i+1 >= argv.length) {
                        Proj.cur.getLog().println("malformed option " + curString +
                                                  ": missing operand");
                        fatalErr = true;
                        break;
                    }
                    endorsed_dir_file_string = argv[++i];
                } else if (curString.equals("-target")) {
                    if (i+1 >= argv.length) {
                        Proj.cur.getLog().println("malformed option " + curString +
                                                  ": missing operand");
                        fatalErr = true;
                        break;
                    }
                    // Remembered so that a following -source 1.4 can detect a conflicting explicit
                    // target.
                    setTarget = true;

                    i++;
                    // Each target sets the class file version numbers. Only 1.1 turns off use1_2,
                    // which makes buildPaths skip the .1.2 properties and the endorsed directories
                    // and put the system path after the user class path.
                    if (argv[i].equals("1.1")) {
                        Proj.cur.switches.targetMajorVersion = ClassFile.JAVA_MAJOR_VERSION_1_1;
                        Proj.cur.switches.targetMinorVersion = ClassFile.JAVA_MINOR_VERSION_1_1;
                        use1_2 = false;
                    } else if (argv[i].equals("1.2")) {
                        Proj.cur.switches.targetMajorVersion = ClassFile.JAVA_MAJOR_VERSION_1_2;
                        Proj.cur.switches.targetMinorVersion = ClassFile.JAVA_MINOR_VERSION_1_2;
                        use1_2 = true;
                    } else if (argv[i].equals("1.3")) {
                        Proj.cur.switches.targetMajorVersion = ClassFile.JAVA_MAJOR_VERSION_1_3;
                        Proj.cur.switches.targetMinorVersion = ClassFile.JAVA_MINOR_VERSION_1_3;
                        use1_2 = true;
                    } else if (argv[i].equals("1.4")) {
                        //following option for 1.4
                        Proj.cur.switches.targetMajorVersion = ClassFile.JAVA_MAJOR_VERSION_1_4;
                        Proj.cur.switches.targetMinorVersion = ClassFile.JAVA_MINOR_VERSION_1_4;
                        use1_2 = true;
                    } else {
                        Proj.cur.getLog().println("Target " + argv[i] + " not supported, use 1.1, 1.2, 1.3 or 1.4 only");
                        fatalErr = true;
                        break;
                    }
                    // Catches -source 1.4 given before -target: assertionsEnabled is already on,
                    // so a target below 1.4 is an error. The reverse order is checked in the
                    // -source branch.
                    if (Proj.cur.switches.assertionsEnabled &&
                        Proj.cur.switches.targetMajorVersion < ClassFile.JAVA_MAJOR_VERSION_1_4) {
                        Proj.cur.getLog().println("error: when -source is 1.4 then -target must be 1.4");
                        fatalErr = true;
                        break;
                    }
                } else if (curString.equals("-source")) {
                    if (i+1 >= argv.length) {
                        Proj.cur.getLog().println("malformed option " + curString +
                                                  ": missing operand");
                        fatalErr = true;
                        break;
                    }

                    i++;
                    // -source 1.3 only turns assertions off and leaves any chosen target alone.
                    if (argv[i].equals("1.3")) {
                        Proj.cur.switches.assertionsEnabled = false;
                    } else if (argv[i].equals("1.4")) {
                        Proj.cur.switches.assertionsEnabled = true;
                        // Conflicts only with an explicit -target; without one, the target is
                        // forced to 1.4 just below.
                        if (setTarget &&
                            Proj.cur.switches.targetMajorVersion < ClassFile.JAVA_MAJOR_VERSION_1_4) {
                            Proj.cur.getLog().println("error: when -source is 1.4 then -target must be 1.4");
                            fatalErr = true;
                            break;
                        }
                        //following line for 1.4
                        Proj.cur.switches.targetMajorVersion = ClassFile.JAVA_MAJOR_VERSION_1_4;
                        Proj.cur.switches.targetMinorVersion = ClassFile.JAVA_MINOR_VERSION_1_4;
                        use1_2 = true;
                    } else {
                        Proj.cur.getLog().println("source " + argv[i] + " not supported, use 1.3 or 1.4 only");
                        fatalErr = true;
                        break;
                    }
                } else if (curString.startsWith("-updateimports")) {
                    // Whatever follows the option name selects the level: nothing or :class gives
                    // 1, :none gives 0 and :jar gives 2. Anything else, such as
                    // -updateimports:all, is fatal.
                    String specifier = curString.substring("-updateimports".length());
                    if (specifier.length() == 0 ||
                        specifier.equals(":class"))
                        Proj.cur.switches.makeLevel = 1;
                    else if (specifier.equals (":none"))
                        Proj.cur.switches.makeLevel = 0;
                    else if (specifier.equals (":jar"))
                        Proj.cur.switches.makeLevel = 2;
                    else {
                        Proj.cur.getLog().println("invalid updateimports option specification: " + curString);
                        fatalErr = true;
                        break;
                    }

                } else if (curString.equals("-encoding")) {
                    if (i+1 >= argv.length) {
                        Proj.cur.getLog().println("malformed option " + curString +
                                                  ": missing operand");
                        fatalErr = true;
                        break;
                    }
                    // LocalConvert maps the given name first. Decoding an empty byte array is then
                    // a cheap probe that throws UnsupportedEncodingException when the JVM does not
                    // know the resulting name.
                    Proj.cur.encoding = LocalConvert.getEncoding(argv[i+1]);
                    try {
                        new String(new byte[0], Proj.cur.encoding);
                    } catch (java.io.UnsupportedEncodingException e) {
                        Proj.cur.getLog().println("unsupported encoding: " + argv[i+1]);
                        fatalErr = true;
                        break;
                    }
                    // change SystemLog's encoding also
                    if(Proj.cur.getLog() instanceof SystemLog)
                        ((SystemLog)(Proj.cur.getLog())).encoding = Proj.cur.encoding;
                    i++;
                } else if (curString.equals("-d")) {
                    if (i+1 >= argv.length) {
                        Proj.cur.getLog().println("malformed option " + curString +
                                                  ": missing operand");
                        fatalErr = true;
                        break;
                    }
                    // create the output dir if it doesn't exist.
                    File f = new File(argv[i+1]);
                    // mkdir creates only the last level of the given path.
                    if (!f.exists())
                        f.mkdir();
                    outdir = new PlainFile(f);
                    i++;
                } else if (curString.equals("-exclude")) {
                    if (i+1 >= argv.length) {
                        Proj.cur.getLog().println("malformed option " + curString +
                                                  ": missing operand");
                        fatalErr = true;
                        break;
                    }
                    // The operand is split on the platform path separator before it is handed to
                    // the switches.
                    Proj.cur.switches.addExcludeClasses
                        (Basic.stringToArray(argv[i+1], File.pathSeparator));
                    i++;
                } else if (curString.equals("-p")) {
                    // -p and -s only set the mode for the plain arguments that follow, so one
                    // command line can mix them: -s A.java -p pkg collects A.java as a file and
                    // pkg as a package.
                    compileKind = 3;
                } else if (curString.equals("-s")) {
                    compileKind = 1;
                } else if (curString.equals("-nosystemexit")) {
                    // Hidden option: on compilation errors mainEntryPoint throws instead of
                    // calling System.exit, so the caller keeps control.
                    nosystemexit = true;
                } else if (curString.equals("-rebuild")) {
                    rebuild = true;
                } else if (curString.equals("-verbose")) {
                    Proj.cur.switches.verbose = true;
                } else if (curString.equals("-javac")) {
                    // Accept operating like in Sun's javac
                    javacCompat = true;
                } else if (curString.equals("-verbosepath") ||
                           curString.equals("-Xverbosepath")) {
                    verbosePath = true;
                } else if (curString.equals("-nowrite")) {
                    Proj.cur.switches.nowrite = true;
                } else if (curString.equals("-nogen")) {
                    Proj.cur.switches.nogen = true;
                } else if (curString.equals("-et")) {
                    et = true;
                } else if (curString.equals("-checks")) {
                    // Switches.checks is static, unlike the per-project switches around it, and
                    // mainEntryPoint does not reset it between runs.
                    Switches.checks = true;
                } else if (curString.equals("-noloopoptimization")) {
                    Proj.cur.switches.noLoopOptimization = true;
                } else if (curString.equals("-quiet")) {
                    Proj.cur.switches.quiet = true;
                } else if (curString.equals("-noquiet")) {
                    Proj.cur.switches.quiet = false;
                } else if (curString.startsWith("-msglimit:")) {
                    // curString now holds only the text after the colon, which the error message
                    // quotes.
                    curString = curString.substring(curString.indexOf(":") + 1);
                    try {
                        int limit = Integer.parseInt(curString);
                        // Values below -1 go to the same handler as non-numbers. Examples:
                        // -msglimit:50 sets 50, -msglimit:-1 sets Integer.MAX_VALUE, and
                        // -msglimit:-2 or -msglimit:x is fatal.
                        if (limit < -1)
                            throw new NumberFormatException();
                        if (limit == -1)
                            limit = Integer.MAX_VALUE;
                        Proj.cur.switches.msglimit = limit;
                    } catch (NumberFormatException e) {
                        Proj.cur.getLog().println("invalid -msglimit number '" +
                                                   curString +
                                                   "', should be >= -1");
                        fatalErr = true;
                        break;
                    }
                } else if (curString.equals("-nowarn")) {
                    // The exact -nowarn and -warn are matched before the prefixed forms, so these
                    // toggle all warnings while the :# forms below toggle one warning.
                    Proj.cur.switches.setWarning(false);
                } else if (curString.equals("-warn")) {
                    Proj.cur.switches.setWarning(true);
                } else if (curString.startsWith("-nowarn:") ||
                           curString.startsWith("-warn:")) {
                    String num = curString.substring(curString.indexOf(":") + 1);
                    try {
                        int enable = Integer.parseInt(num);
                        if (enable < 1)
                            throw new NumberFormatException();
                        // charAt(1) is 'w' for -warn:# and 'n' for -nowarn:#, so the flag is true
                        // only for -warn; for example, -nowarn:320 calls setWarning(false, 320).
                        Proj.cur.switches.setWarning(curString.charAt(1) != 'n',
                                                  enable);
                    } catch (NumberFormatException e) {
                        Proj.cur.getLog().println("invalid " +
                                                  curString.substring(0, curString.indexOf
(":")) +
                                                  " number '" + num +
                                                  "', should be >= 1");
                        fatalErr = true;
                        break;
                    }
                } else if (curString.equals("-warningtag")) {
                    if (i+1 >= argv.length) {
                        Proj.cur.getLog().println("malformed option " + curString +
                                                  ": missing operand");
                        fatalErr = true;
                        break;
                    }
                    // setWarningTags reports a malformed list by returning false, which is fatal
                    // here.
                    String tags = argv[++i];
                    if (!Proj.cur.switches.setWarningTags(tags)) {
                        Proj.cur.getLog().println("invalid format (comma separated list of tags expected): " + tags);
                        fatalErr = true;
                        break;
                    }
                } else if (curString.equals("-nohint")) {
                    Proj.cur.switches.nohint = true;
                } else if (curString.equals("-obfuscate")) {
                    Proj.cur.switches.obfuscate = true;
                } else if (curString.equals("-deprecation")) {
                    // 1 reports deprecated uses in general; 2 also reports those found inside the
                    // sources being compiled.
                    Proj.cur.switches.deprecation = 1;
                } else if (curString.equals("-deprecation:self")) {
                    Proj.cur.switches.deprecation = 2;
                } else if (curString.equals("-g")) {
                    Proj.cur.switches.debugInfo = 15;
                } else if (curString.equals("-g:none")) {
                    Proj.cur.switches.debugInfo = 0;
                } else if (curString.startsWith("-g:")) {
                    // Parsing starts after "-g:" with an empty mask, ORs in one bit per keyword,
                    // and skips a comma after each. -g:lines,vars gives 2|1 = 3, and a bare -g:
                    // leaves 0. Keywords are matched by prefix with no separator required, so
                    // -g:linesvars also gives 3.
                    int j = 3;
                    Proj.cur.switches.debugInfo = 0;
                    while (j < curString.length()) {
                        if (curString.startsWith("lines", j)) {
                            Proj.cur.switches.debugInfo = Proj.cur.switches.debugInfo | 2;
                            j += 5;
                        } else if (curString.startsWith("vars", j)) {
                            Proj.cur.switches.debugInfo = Proj.cur.switches.debugInfo | 1;
                            j += 4;
                        } else if (curString.startsWith("source", j)) {
                            Proj.cur.switches.debugInfo = Proj.cur.switches.debugInfo | 4;
                            j += 6;
                        } else if (curString.startsWith("codecoach", j)) {
                            Proj.cur.switches.debugInfo = Proj.cur.switches.debugInfo | 8;
                            j += 9;
                        } else {
                            // An unknown word stops only the inner loop; the fatalErr check after
                            // that loop then breaks the argument loop.
                            Proj.cur.getLog().println("invalid debug option specification: " + curString);
                            fatalErr = true;
                            break;
                        }
                        if (curString.startsWith(",", j))
                            j++;
                    }
                    if (fatalErr)
                        break;
                } else if (curString.equals("-strictfp") ||
                           curString.equals("-Xstrictdefault")) {
                    Proj.cur.switches.strictFp = true;
                } else if (curString.equals("-printtree")) {
                    Proj.cur.switches.printTree = true;
                } else if (curString.equals("-printsearch")) {
                    Proj.cur.switches.printSearch = true;
                } else if (curString.equals("-O") ||
                           curString.equals("-XO")) {
                    Proj.cur.switches.optimize = true;
                } else if (curString.equals("-Xinterclass")) {
                    Proj.cur.getLog().println("*** -Xinterclass not supported yet");
                } else if (curString.equals("-Xdepend")) {
                    Proj.cur.getLog().println("*** -Xdepend not supported yet");
                } else if (curString.equals("-Xdebug")) {
                    Xdebug = true;
                } else if (curString.equals("-xdepend") ||
                           curString.equals("-Xjws")) {
                    Proj.cur.getLog().println("*** -xdepend or -Xjws not supported yet");
                } else if (curString.equals("-prompt")) {
                    // promptOnError is a static on SystemLog and is not reset by mainEntryPoint.
                    SystemLog.promptOnError = true;
                } else if (curString.equals("-sleep")) {
                    sleep = true;
                } else if (curString.equals("-help") ||
                           curString.equals("--help") ||
                           curString.equals("-?")) {
                    // Help does not break, so the remaining arguments are still parsed, and
                    // fatalErr makes the run end with the full usage instead of compiling.
                    help = true;
                    fatalErr = true;
                } else if (curString.equals("-list:deprecated")) {
                    Proj.cur.switches.listDeprecated = true;
                } else if (curString.startsWith("-")) {
                    // Reached only by dash arguments that matched none of the known options above,
                    // so any such option is fatal.
                    Proj.cur.getLog().println("unrecognized option: " + curString);
                    fatalErr = true;
                    break;
                } else if (curString.startsWith("@")) {
                    // An @ argument still present after expansion is logged as an error and
                    // skipped, and parsing continues.
                    Proj.cur.getLog().println("error: " + curString);
                    continue;
                } else if (compileKind == 1) {
                    // In file mode each name must exist at parse time. A missing file discards
                    // every file gathered so far by zeroing fileCount and stops parsing.
                    PlainFile f = new PlainFile(new File(curString));
                    if (!f.exists()) {
                        Proj.cur.getLog().println("Source " + curString + " does not exist.");
                        fileCount = 0;
                        break;
                    }
                    files[fileCount++] = f;
                } else if (compileKind == 3) {
                    // Package names are stored as given, without any check.
                    pkgs[pkgCount++] = curString;
                }
            }

            // Option errors return after their own message, and the full usage follows only when
            // help was requested.
            if (fatalErr) {
                // print the full usage only when help was requested
                if(help)
                    usage(help);
                return; // exit
            }

            // Also reached when a named source file was missing and no packages had been
            // collected.
            if (fileCount + pkgCount == 0) {
                Proj.cur.getLog().println("No files found or specified, nothing compiled.");
                return;
            }

            // copy file array.
            if( fileCount > 0 ) {
                // The array is trimmed to the filled prefix; an empty list is passed on as null
                // rather than as a zero-length array.
                PlainFile[] filesarr = new PlainFile[fileCount];
                System.arraycopy(files, 0, filesarr, 0, filesarr.length);
                files = filesarr;
            }
            else
                files = null;

            // copy pkg array.
            if( pkgCount > 0 ) {
                String[] pkgarr = new String[pkgCount];
                System.arraycopy(pkgs, 0, pkgarr, 0, pkgarr.length);
                pkgs = pkgarr;
            }
            else
                pkgs = null;

            // Runs only now, after every -target and -source has settled use1_2.
            Object[] res = buildPaths( classpath, sourcepath, sysclasspath, ext_file_string,
endorsed_dir_file_string );
            sourcepath = (Storage[])res[0]; // set this back for make call below
            // The builder gets the merged class path, the source path and the -d directory, which
            // stays null when -d was not given.
            curBuilder.classPath((Storage[])res[1]);
            curBuilder.sourcePath(sourcepath);
            curBuilder.outDir(outdir);

            if (Proj.cur.switches.verbose)
                Proj.cur.getLog().println("[encoding " + Proj.cur.encoding + "]");

            // The last argument is the rebuild flag: true with -rebuild, otherwise true exactly
            // when no -make file was given. So -make deps alone passes false, while -make deps
            // -rebuild, or no -make at all, passes true.
            curBuilder.make( files, pkgs, null, null, null, makefile,
                !rebuild ? makefile == null : rebuild );

            if ((Proj.cur.switches.verbose) || (et)) {
                // The counters read here are static fields of other classes, filled during make.
                Proj.cur.getLog().println("[" + Scanner.__sourceLineCounter +
                                           " lines " + "compiled in " +
                                           (System.currentTimeMillis() - starttime) + "ms from " +
                                           JavaCompiler.__sourceCounter + " files, generating " +
                                           TopLevel.__classCounter + " classes]");
            }
            // print info
            int nerrs, nwarns;

            // These counts come from the builder's log and drive both the summary lines and the
            // exit status.
            nerrs = curBuilder.curLog().nerrors();
            nwarns = curBuilder.curLog().nwarnings();
            printCount("error", nerrs);
            printCount("warning", nwarns);

            if (sleep) {
                Proj.cur.getLog().println("[-sleep specified, will sleep for 3 seconds]");
                try {
                    // Any interruption of the pause is swallowed.
                    Thread.sleep(3000);
                } catch (Throwable t) {
                }
            }

            // Close the class file graph.
            curBuilder.closeGraph(null, null);

            // Proj.cur is cleared before the exit decision, so the internal error handler below
            // falls back to System.out for anything thrown after this point.
            Proj.cur = null;

            // Only compilation errors affect the exit status, and warnings never do. With
            // -nosystemexit a bare Exception carries the failure to the caller in place of
            // System.exit(1).
            if (nerrs > 0) {
                if (nosystemexit)
                    throw new Exception();
                System.exit(1);
            }


        } catch(Exception e) {
            // To succeed with -nosystemexit, we must rethrow this exception
            // out from here.  It is the only way to get control out and still
            // have stack traces available (i.e. we cannot use System.exit
            // to exit since the returned value from the command would be 0).
            throw e;
        }catch(Throwable e) {
            // Throwables that are not Exceptions, such as Errors, get a notice in the project log
            // when one is still reachable, otherwise on System.out, and are then rethrown
            // unchanged.
            if((Proj.cur != null) && (Proj.cur.getLog() != null))
                Proj.cur.getLog().println("\n\nCompiler internal error.");
            else
                System.out.println("\n\nCompiler internal error.");

            throw e;
        }
    }
}
