package oracle.ojc.frontend;

import java.io.IOException;

import oracle.ojc.interfaces.Storage;
import oracle.ojc.util.Hashtable;

/** The make data file: per source, the classes made from it and the
 *  classes they depend on.
 */
class DepInfo {
    static void clear() {
    }

    static void read(Storage f) throws IOException {
	throw new UnsupportedOperationException("issue 10: the make file");
    }

    static void write(Storage f) throws IOException {
	throw new UnsupportedOperationException("issue 10: the make file");
    }

    static boolean needToMake(Storage source, Storage outdir) {
	throw new UnsupportedOperationException("issue 10: the make file");
    }

    static void findUsedBySources(Storage source, java.util.Hashtable table) {
	throw new UnsupportedOperationException("issue 10: the make file");
    }
}
