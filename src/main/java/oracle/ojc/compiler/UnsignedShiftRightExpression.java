package oracle.ojc.compiler;

/** This class represents a <b>&gt;&gt;&gt;</b> (unsigned shift right) expression.
 */
final class UnsignedShiftRightExpression extends ShiftExpression
{

  /** Initialize this unsigned shift right expression with the specified
   * operands and position.
   * @param pos used for error reporting
   * @param leftOperand the expression on the left side of the <b>&gt;&gt;&gt;</b> operator
   * @param rightOperand the expression on the right side of the <b>&gt;&gt;&gt;</b> operator
   */
  UnsignedShiftRightExpression(final int pos,
                               final Expression leftOperand,
                               final Expression rightOperand)
  {
    super((byte)32, pos, leftOperand, rightOperand);
  }

  Expression foldExpression()
  {
    Expression left = leftOperand;
    Expression right = rightOperand;

    // Both operands constant?
    if (right.kind == 2 &&
        left.kind == 2)
    {
      // The shift distance is always read as an int; Java uses only its low 5 bits for an int and
      // its low 6 bits for a long, and the folded >>> obeys the same rule, e.g. -8 >>> 28 gives 15
      // and an int shift by 33 acts as a shift by 1.
      int value = ((ConstantExpression)right).getIntConstValue();
      long longValue;
      switch (left.getType().typeClass)
      {
        case 4:
        {
          return new IntConstantExpression(pos, getType(),
                 ((ConstantExpression)left).getIntConstValue() >>> value);
        }

        // The left operand is read as a long constant here, and the result is built as a long
        // constant after the switch.
        case 8:
        {
          longValue = ((LongConstantExpression)left).lval >>> value;
          break;
        }

        default:
        {
          assert false;
          return new IntConstantExpression(pos, getType(),
                 ((ConstantExpression)left).getIntConstValue() >>> value);
        }
      }
      return new LongConstantExpression(pos, longValue);
    }
    return this;
  }

  void generateByteCode(final ByteCodeGenerator byteCodeGenerator)
  {
    leftOperand.generateByteCode(byteCodeGenerator);
    rightOperand.generateByteCode(byteCodeGenerator);
    switch (getType().typeClass)
    {
      // Any other type falls through and is treated as an int shift
      default:
        assert false;
      case 4:
        byteCodeGenerator.generate_8((byte)124);
        // The two operands are replaced by one result, so the stack height drops by one.
        byteCodeGenerator.decOpStackHeight(1);
        break;

      case 8:
        byteCodeGenerator.generate_8((byte)125);
        byteCodeGenerator.decOpStackHeight(1);
        break;
    }
  }

  public String toString()
  {
    return ">>>";
  }
}
