package oracle.ojc.frontend;

import oracle.ojc.interfaces.ErrorInfo;
import oracle.ojc.interfaces.Log;
import oracle.ojc.interfaces.Storage;
import oracle.ojc.util.Vector;

/** Holds the errors and warnings of one compilation and passes them
 *  on to log in source order: by source (in the order each first
 *  had a message), then by position; a message repeated at the same
 *  place is passed on once.  Other lines go through at once.
 */
class SourceOrderLog implements Log {
    Log log;
    private Vector sources = new Vector();   // paths, in order of first message
    private Vector msgs = new Vector();      // Message, sorted
    private int nerrors;
    private int nwarnings;

    private static class Message {
	long key;            // source number << 32 | pos
	Storage source;
	int pos;
	ErrorInfo err;
	boolean warning;
    }

    SourceOrderLog(Log log) {
	this.log = log;
    }

    public void print(String s) {
	log.print(s);
    }

    public void println(String s) {
	log.println(s);
    }

    public void printError(Storage source, int pos, ErrorInfo err) {
	if (add(source, pos, err, false)) nerrors++;
    }

    public void printWarning(Storage source, int pos, ErrorInfo err) {
	if (add(source, pos, err, true)) nwarnings++;
    }

    public int nerrors() {
	return log.nerrors() + nerrors;
    }

    public int nwarnings() {
	return log.nwarnings() + nwarnings;
    }

    /** Insert the message after those at its place or before; false
     *  if the same text is already there.
     */
    private boolean add(Storage source, int pos, ErrorInfo err, boolean warning) {
	String path = source == null ? "" : source.getPath();
	int n = sources.indexOf(path);
	if (n < 0) {
	    n = sources.size();
	    sources.addElement(path);
	}
	Message m = new Message();
	m.key = (long)n << 32 | pos;
	m.source = source;
	m.pos = pos;
	m.err = err;
	m.warning = warning;
	int i = msgs.size();
	while (i > 0 && ((Message)msgs.elementAt(i - 1)).key > m.key) i--;
	for (int j = i - 1; j >= 0 && ((Message)msgs.elementAt(j)).key == m.key; j--)
	    if (((Message)msgs.elementAt(j)).err.getMessage().equals(err.getMessage()))
		return false;
	msgs.insertElementAt(m, i);
	return true;
    }

    /** Pass the messages held on to log.
     */
    void flush() {
	for (int i = 0; i < msgs.size(); i++) {
	    Message m = (Message)msgs.elementAt(i);
	    if (m.warning) log.printWarning(m.source, m.pos, m.err);
	    else log.printError(m.source, m.pos, m.err);
	}
	msgs.removeAllElements();
	nerrors = nwarnings = 0;
    }
}
