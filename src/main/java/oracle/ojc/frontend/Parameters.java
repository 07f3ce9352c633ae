package oracle.ojc.frontend;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import oracle.ojc.symtab.Basic;
import oracle.ojc.util.Convert;

public class Parameters {

    //# The result of "expanding" expargs.
    static String[] expargs = new String[4];

    //# List of directories to ignore
    static String[] ignoreDir;

    //# Number of valid arguments in expargs.
    static int argcount;

    //# Recursion level for wildcard file names.
    static int recurse;

    //# Change all Unix forward slashes to backward slashes
    //# when the platform's separator is a backslash.
    private static String changeForwardSlashesToBackwardSlashes(String line) {
	if (line != null &&
	    java.io.File.separator.charAt(0) == '\\') {
	    line = line.replace('/','\\');
	}
	return line;
    }

    //# Add s to expargs, enlarging expanded, if necessary.
    static void addArg(String s) {
	// Capacity doubles when full; it starts at 4, so the fifth argument grows it to 8.
	if (argcount == expargs.length) {
	    String newexpargs[] = new String[argcount * 2];
	    System.arraycopy(expargs, 0, newexpargs, 0, argcount);
	    expargs = newexpargs;
	}
	expargs[argcount++] = s;
    }

    //# Truncate an array of strings to given length.
    //# Used to strip expanded to needed length.
    static String[] truncate(String ss[], int len) {
	String[] newss = new String[len];
	System.arraycopy(ss, 0, newss, 0, len);
	return newss;
    }

    //# Does string 's' contain wildcard argument indicators?
    static boolean hasWildcards(String s) {
	// Arguments starting with '-' are options and are never expanded, even when they contain '*'
	// or '?'.
	return s.length() > 0 && s.charAt(0) != '-' && (s.indexOf('*') >= 0 || s.indexOf("?") >= 0);
    }
    
    //# Does string 's' match a pattern which is the 'p'-th slice of 'pat'?
    static boolean matches(String s, int i, String pat, int p, boolean sep) {
	if (p >= pat.length()) {
	    return i >= s.length();
	} 
	else if (pat.charAt(p) == '*') {
	    // '*' matches any run of characters, including none.
	    return matches(s, i, pat, p + 1, sep) || i < s.length() && matches(s, i + 1, pat, p, sep);
	} 
	else {
	    // Matching ignores case; with sep set, '/' and '\' match each other. "Foo.JAVA" matches
	    // "*.java".
	    return i < s.length() && (pat.charAt(p) == '?' || Character.toUpperCase(s.charAt(i)) == Character.toUpperCase(pat.charAt(p)) || sep && ((s.charAt(i) == '/' && pat.charAt(p) == '\\') || (s.charAt(i) == '\\' && pat.charAt(p) == '/'))) && matches(s, i + 1, pat, p + 1, sep);
	}
    }

    //# if 's' matches any of the ignore directories the function
    //# returns true
    private static boolean ignoreDirectory(String s) {
	if (ignoreDir != null) {
	    for (int i = 0; i < ignoreDir.length; i++) {
		// The leading "*" makes an entry match any path that ends with it.
		if (matches(s, 0, "*" + ignoreDir[i], 0, true)){
		    return true;
		}
	    }
	    return false;
	}
	return false;
    }

    //# Add a possibly empty set of files matching argument 's' to expargs.
    //# Subdirectories are searched while 'level' is below the recursion level.
    static void addExpansion(String s, int level) throws IOException {
	String dirsep = java.io.File.separator;
	File file = new File(s);
	String pdirname = file.getParent();
	String fname = file.getName();
	String dirname;
	// With no parent, a path starting with the separator lists the root; anything else lists the
	// current directory.
	if (pdirname == null) {
	    if (s.indexOf(dirsep) == 0)
		dirname = "";
	    else
		dirname = ".";
	} 
	else {
	    dirname = pdirname;
	}
	File dir = new File(dirname + dirsep);
	if (dir == null) {
	    addArg(s);
	    return;
	}
	String[] files = dir.list();
	if (files != null) {
	    for (int i = 0; i < files.length; i++) {
		String fpath = dirname + dirsep + files[i];
		// Subdirectories are searched with the same file pattern until level reaches recurse; past
		// that depth a directory is matched by name like a file.
		if (new File(fpath).isDirectory() && level < recurse) {
		  if (!ignoreDirectory(fpath)) {
		    addExpansion(fpath + dirsep + fname, level + 1);
		  }
		} 
		else {
		    // Only the bare file name is matched against the pattern, not the directory part.
		    if (matches(files[i], 0, fname, 0, true)) {
			addArg(fpath);
		    }
		}
	    }
	}
    }

    //# process the response file
    //# replacing the string in the args
    static String[] expandFile(String[] args, int pos) {
	FileInputStream f = null;
	try {
	    String filename = args[pos].substring(1);
	    if (!new File(filename).exists()) {
		// A missing file is replaced by a message string, which is then passed on as an ordinary
		// argument.
		args[pos] = new String("@response file "+filename + " not found");
		return args;
	    }
	    f = new FileInputStream(filename);
	    int size = f.available();
	    byte chars[] = new byte[size];
	    boolean inword = false;
	    boolean inquotes = false;
	    int wordcount = 0;
 	    // Line-continuation bytes are marked with 1 and dropped when words are built.
 	    byte linesep = (byte)1;
 	    byte quotechar = (byte)0x22;
 	    byte nullchar = (byte)0;

 	    f.read(chars,0,size);
	    f.close();
	    for (int i = 0; i < size; i++) {
		//# a '`' at the end of a line continues the argument on the next line
		if (chars[i] == 0x60) {
		    // A '`' before LF or CR LF joins the next line onto the current word.
		    if (i + 1 < size && chars[i + 1] == 0x0a) {
			chars[i++] = linesep;
			chars[i] = linesep;
			continue;
		    }
		    if (i + 2 < size && chars[i + 1] == 0x0d && chars[i + 2] == 0x0a) {
			chars[i++] = linesep;
			chars[i++] = linesep;
			chars[i] = linesep;
			continue;
		    }
		}
		// Outside quotes, whitespace ends a word; quote characters switch quoting on and off and
		// are removed.
		if (!inquotes && Character.isWhitespace((char)chars[i])) {
		    chars[i] = nullchar;
		    inword = false;
		}
		else {
		    if (!inword) {
			inword = true;
			wordcount++;
		    }
 		    if (chars[i] == quotechar) {
			chars[i] = linesep;
			inquotes = !inquotes;
 		    }
		}
	    }
	    if (wordcount == 0)
		return args;
	    // The file's words replace its one slot: 3 arguments with the file at index 1 holding 4
	    // words give 6.
	    String newargs[] = new String[wordcount + args.length - 1];
	    if (pos > 0)
		System.arraycopy(args, 0, newargs, 0, pos);
	    if (pos + 1 < args.length)
		System.arraycopy(args, pos + 1, newargs, pos + wordcount, args.length - (pos + 1));
	    // add the new arguments
	    for (int i = 0; i < size; i++) {
		if (chars[i] != nullchar) {
		    int wlen = 0;
		    int j = i;
		    while (j < size && chars[j] != nullchar) {
			if (chars[j++] != linesep)
			    wlen++;	
		    }
		    byte newch[] = new byte[wlen];
		    int k = 0;
		    while (i < size && chars[i] != nullchar) {
			if (chars[i] != linesep)
			    newch[k++] = chars[i];
			i++;
		    }
		    newargs[pos++] = changeForwardSlashesToBackwardSlashes(Convert.makeString(newch, 0, 0, k));
		}
	    }
	    return newargs;
	}
	catch(Throwable e) {
	    // On any failure the arguments are returned unchanged.
	    return args;
	}
	finally {
	    try {
		if (f != null) f.close();
	    } catch (IOException e) {
	    }
	}
    }

    //# run on request redirect stdout to a file
    static void redirectOut(String s) {
	try {
	    System.setOut(new PrintStream(new BufferedOutputStream(new FileOutputStream(s))));
	}
	catch (IOException e) {
	    System.err.println("cannot redirect output stream");
	}
    }

    //# if any of the parameters contain wildcard argument
    //# expand it. If any parameter starts with an '@'
    //# expand the response file it names
    //# also if parameter starts with a '!' we redirect the
    //# output stream
    public static String[] expand(String[] args) throws IOException {
	argcount = 0;
	for (int i = 0; i < args.length; i++) {
	    // Slashes are converted before the '@' check, so response file names are converted too.
	    args[i] = changeForwardSlashesToBackwardSlashes(args[i]);
	    if (args[i].length()>0 && args[i].charAt(0) == '@') {
		args = expandFile(args, i);
		// i is not advanced, so the first word read from the file is processed next in the same
		// pass.
		if (i >= args.length)
		    break;
	    }
	    if (args[i].equals("-recurse")) {
		if (i + 1 < args.length) {
		    try {
			// A negative depth counts as 0.
			recurse = Integer.parseInt(args[++i]);
			if (recurse < 0)
			    recurse = 0;
		    }
		    catch (NumberFormatException e) {
			// A non-numeric value is left to be processed as an ordinary argument, and recursion
			// becomes unlimited.
			--i;
			recurse = Integer.MAX_VALUE;
		    }
		}
	    }
	    else if (args[i].equals("-rx")) {
		if (i + 1 < args.length) {
		    // -rx takes a comma-separated list of directories to skip while recursing; like
		    // -recurse and '!', it is not passed on.
		    ignoreDir = Basic.stringToArray(args[++i],",");  
		}
	    } 
	    else if (args[i].startsWith("!")) {
	 	redirectOut(args[i].substring(1));
	    }
	    else {
		if (hasWildcards(args[i])) {
		    addExpansion(args[i], 0);
		} 
		else {
		    addArg(args[i]);
		}
	    }
	}
	return truncate(expargs, argcount);
    }
}
