/*
 * Collects one method's bytecode while it is generated, along with its exception table,
 * line-number table and local-variable table. Each table is a set of parallel arrays plus a count,
 * and each add method doubles all arrays of its table together when the count reaches capacity.
 * Program counters, lines and registers are stored as char, keeping only the low 16 bits.
 * sortLocals orders the local-variable entries by start pc, then by register within each run of
 * equal start pcs.
 */
package oracle.ojc.symtab;

public
class Code implements SymConstants {

  public static final int UNUSED=-1;

  // Instance vars ------------------------------------------------
  public Obj owner;
  public boolean isStatic;
  public int max_fields;
  public int max_stack;
  public int max_locals;
  public boolean fatCode;
  public byte[] code;
  public int cp;
  public int nextadr;
  public int nextreg;
  /**
   * Indexed by a variable's adr; a negative entry holds an absolute register number, negated.
   */
  public int[] adrmap = new int[4];
  // exceptions
  public char[] exc_start_pc = new char[4];
  public char[] exc_end_pc = new char[4];
  public char[] exc_handler_pc = new char[4];
  public char[] exc_catch_type = new char[4];
  public int ncatches;
  // line numbers
  public char[] line_start_pc = new char[32];
  public char[] line_number = new char[32];
  public int nlines;
  // local variables
  public char[] lvar_reg = new char[4];
  public char[] lvar_start_pc = new char[4];
  public char[] lvar_end_pc = new char[4];
  public VarObj[] lvar = new VarObj[4];
  public int nvars;

  // Maker and Cleaner methods ------------------------------------
  public
  Code(Obj owner, boolean stat, boolean fatCode) {
    this.owner = owner;
    this.isStatic = stat;
    this.max_fields = 0;
    this.fatCode = fatCode;
    // The buffer starts at 0x10000 bytes for fat code and 0x400 otherwise, and addCode grows it as
    // needed.
    this.code = new byte[fatCode ? 0x10000 : 0x400];
  }

  // Utility methods ----------------------------------------------
  public
  void addCode(byte b) {
    if (this.cp == this.code.length) {
      // Doubling, so a full 1024-byte buffer grows to 2048.
      byte[] arr = new byte[this.cp << 1];
      System.arraycopy(this.code, 0, arr, 0, this.cp);
      this.code = arr;
    }
    this.code[this.cp++] = b;
  }

  public
  void addCatch(int start_pc, int end_pc, int handler_pc, int catch_type) {
    // All four arrays grow together so that index i describes one handler in each.
    if (this.ncatches == this.exc_start_pc.length) {
      char[] newStart = new char[this.ncatches << 1];
      char[] newEnd = new char[this.ncatches << 1];
      char[] newHandler = new char[this.ncatches << 1];
      char[] newType = new char[this.ncatches << 1];
      for (int i = 0; i < this.ncatches; i++) {
        newStart[i] = this.exc_start_pc[i];
        newEnd[i] = this.exc_end_pc[i];
        newHandler[i] = this.exc_handler_pc[i];
        newType[i] = this.exc_catch_type[i];
      }
      this.exc_start_pc = newStart;
      this.exc_end_pc = newEnd;
      this.exc_handler_pc = newHandler;
      this.exc_catch_type = newType;
    }
    // The char cast keeps the low 16 bits; a pc of 70000 would be stored as 4464.
    this.exc_start_pc[this.ncatches] = (char)start_pc;
    this.exc_end_pc[this.ncatches] = (char)end_pc;
    this.exc_handler_pc[this.ncatches] = (char)handler_pc;
    this.exc_catch_type[this.ncatches] = (char)catch_type;
    this.ncatches++;
  }

  public
  void addLineNumber(int start_pc, int line) {
    // Zero or negative line numbers are never recorded.
    if (line <= 0)
      return;
    // a repeated line is skipped; a new line at the same pc
    // replaces the previous entry.
    if (this.nlines > 0) {
      if (this.line_number[this.nlines-1] == line) {
        return;  // agree.
      }
      else if (this.line_start_pc[this.nlines-1] == start_pc) {
        // redo previous line info.
        this.nlines--;
      }
    }

    if (this.nlines == this.line_start_pc.length) {
      char[] newStart = new char[this.nlines << 1];
      char[] newLine = new char[this.nlines << 1];
      for (int i = 0; i < this.nlines; i++) {
        newStart[i] = this.line_start_pc[i];
        newLine[i] = this.line_number[i];
      }
      this.line_start_pc = newStart;
      this.line_number = newLine;
    }
    this.line_start_pc[this.nlines] = (char)start_pc;
    this.line_number[this.nlines] = (char)line;

    this.nlines++;
  }

  public
  void addLocalVarRange(VarObj vr, int start_pc, int end_pc) {
    // Nothing is recorded unless local-variable debug info is switched on.
    if (Proj.cur.switches.debugInfoLocalVariables()) {
      if (this.nvars == this.lvar.length) {
        char[] newStart = new char[this.nvars << 1];
        char[] newEnd = new char[this.nvars << 1];
        char[] newReg = new char[this.nvars << 1];
        VarObj[] newv = new VarObj[this.nvars << 1];
        System.arraycopy(this.lvar_start_pc, 0, newStart, 0, this.nvars);
        System.arraycopy(this.lvar_end_pc, 0, newEnd, 0, this.nvars);
        System.arraycopy(this.lvar_reg, 0, newReg, 0, this.nvars);
        System.arraycopy(this.lvar, 0, newv, 0, this.nvars);
        this.lvar_start_pc = newStart;
        this.lvar_end_pc = newEnd;
        this.lvar_reg = newReg;
        this.lvar = newv;
      }
      this.lvar_start_pc[this.nvars] = (char)start_pc;
      this.lvar_end_pc[this.nvars] = (char)end_pc;
      // A negative map entry is negated back, so -3 records register 3.
      int reg = this.adrmap[vr.adr];
      if (reg < 0)  // use the absolute register number
        reg = -reg;
      this.lvar_reg[this.nvars] = (char)reg;
      this.lvar[this.nvars] = vr;
      this.nvars++;
    }
  }

  private
  void sortLocals(int lo, int hi, boolean byreg) {
    // Both branches run the same partition quicksort and differ only in the key; every swap moves
    // all four arrays so each entry stays intact.
    if (byreg) {
      int i = lo, j = hi;
      char x = this.lvar_reg[(i+j)/2];
      do {
        while (this.lvar_reg[i] < x) i++;
        while (x < this.lvar_reg[j]) j--;
        if (i <= j) {
          VarObj hv = this.lvar[i];
          this.lvar[i] = this.lvar[j];
          this.lvar[j] = hv;
          char hx = this.lvar_reg[i];
          this.lvar_reg[i] = this.lvar_reg[j];
          this.lvar_reg[j] = hx;
          hx = this.lvar_start_pc[i];
          this.lvar_start_pc[i] = this.lvar_start_pc[j];
          this.lvar_start_pc[j] = hx;
          hx = this.lvar_end_pc[i];
          this.lvar_end_pc[i] = this.lvar_end_pc[j];
          this.lvar_end_pc[j] = hx;
          i++; j--;
        }
      } while (i <= j);
      if (lo < j) sortLocals(lo, j, byreg);
      if (i < hi) sortLocals(i, hi, byreg);
    }
    else {
      int i = lo, j = hi;
      char x = this.lvar_start_pc[(i+j)/2];
      do {
        while (this.lvar_start_pc[i] < x) i++;
        while (x < this.lvar_start_pc[j]) j--;
        if (i <= j) {
          VarObj hv = this.lvar[i];
          this.lvar[i] = this.lvar[j];
          this.lvar[j] = hv;
          char hx = this.lvar_reg[i];
          this.lvar_reg[i] = this.lvar_reg[j];
          this.lvar_reg[j] = hx;
          hx = this.lvar_start_pc[i];
          this.lvar_start_pc[i] = this.lvar_start_pc[j];
          this.lvar_start_pc[j] = hx;
          hx = this.lvar_end_pc[i];
          this.lvar_end_pc[i] = this.lvar_end_pc[j];
          this.lvar_end_pc[j] = hx;
          i++; j--;
        }
      } while (i <= j);
      if (lo < j) sortLocals(lo, j, byreg);
      if (i < hi) sortLocals(i, hi, byreg);
    }
  }

  public
  void sortLocals() {
    if (this.nvars > 0) {
      // first sort by starting pc
      sortLocals(0, this.nvars-1, false);
      // now sort each block with the same starting pc by register
      int start_i = 0,
          curr_i;
      // The loop runs up to nvars inclusive so the last block is closed; start pcs {0, 0, 4, 4, 4,
      // 9} give blocks 0-1 and 2-4 sorted by register, while the single entry at 5 is left alone.
      for (curr_i = 0; curr_i <= this.nvars; curr_i++) {
        if (curr_i > start_i &&
            (curr_i == this.nvars ||
             this.lvar_start_pc[curr_i] > this.lvar_start_pc[start_i])) {
          // tail-end of block, now sort
          if (curr_i- start_i > 1) {
            sortLocals(start_i, curr_i-1, true);
          }
          start_i = curr_i;
        }
      }
    }
  }
}
