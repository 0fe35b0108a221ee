/*
 * Parses a math expression string into a tree of CompoundExpression nodes. parse normalizes the
 * text, scans it into a flat token list, rewrites binary minus as an added negated term and
 * inserts implicit products. collapseGroups then reshapes the list into nested binary groups
 * through groupRange, and the two call each other recursively. flattenAssociative names each
 * node's operation and merges chained sums and products, and propagateSigns removes redundant
 * single-operand wrappers. Each pass reads the shape the previous one leaves, so they must run in
 * this order.
 */
package algebra.solver;

import app.signs.CompoundExpression;
import app.signs.Expression;
import app.signs.FunctionExpression;
import app.signs.InfinityExpression;
import app.signs.OperatorExpression;

import java.util.List;

/**
 * Holds only static helpers; parse is the sole public entry point.
 */
public abstract class ExpressionParser {

  /**
   * Reshapes a flat token list in place, splitting first at parentheses, then at the first
   * top-level PLUS, the last DIVIDE, the first TIMES, a leading MINUS, the first POWER and a
   * function prefix. Each split wraps both sides through groupRange, which collapses them in turn.
   * Lower-precedence splits run first, so they end nearest the root: "a+b*c" becomes [(a), +,
   * (b*c)], and the product is split inside the right group.
   */
  private static void collapseGroups(CompoundExpression compoundExpression) {
    List<Expression> operands = compoundExpression.getOperands();

    // Lists of zero or one operand are left untouched.
    if (operands.size() > 1) {
      for (int i = 0; i < operands.size() - 1; i++) {
        if (operands.get(i).getType() == Expression.ExpressionType.OPEN_PAR) {
          int depth = 1;
          int j = i + 1;
          // Requires a matching CLOSE_PAR later in the list, and on exit j holds it; for "( ( a )
          // )" starting at 0, depth runs 2, 2, 1, 0 and j stops at 4.
          while (true) {
            if (operands.get(j).getType() == Expression.ExpressionType.OPEN_PAR) {
              depth++;
            }
            if (operands.get(j).getType() == Expression.ExpressionType.CLOSE_PAR) {
              depth--;
            }
            if (depth <= 0) {
              break;
            }
            j++;
          }
          // Group the parenthesised content, then drop the closing and opening parentheses
          groupRange(operands, i + 1, j);
          // After groupRange the group sits at i+1, so the closer is at i+2; removing it before
          // index i keeps that index valid and leaves the group at i.
          operands.remove(i + 2);
          operands.remove(i);
        }
      }

      for (int i = 0; i < operands.size() - 1; i++) {
        if (operands.get(i) instanceof OperatorExpression) {
          if (((OperatorExpression) operands.get(i))
              .getOperator() == OperatorExpression.OperatorType.PLUS) {
            // Splits at the first top-level PLUS: the left run becomes a group at 0, PLUS moves to
            // 1 and the right run becomes a group at 2, so "a+b+c" nests as a + (b+c).
            groupRange(operands, 0, i);
            groupRange(operands, 2, operands.size());
            ((OperatorExpression) operands.get(1)).setOperator(OperatorExpression.OperatorType.PLUS);
            // With three operands left, setting i to 1 ends the loop on its next increment.
            i = 1;
          }
        }
      }

      // Split at the last DIVIDE, with everything to its left as one group, so "a/b/c" groups as
      // (a/b) / c.
      for (int i = operands.size() - 2; i >= 0; i--) {
        if (operands.get(i) instanceof OperatorExpression) {
          if (((OperatorExpression) operands.get(i))
              .getOperator() == OperatorExpression.OperatorType.DIVIDE) {
            groupRange(operands, 0, i);
            groupRange(operands, 2, operands.size());
            // The list now holds three operands, so setting i to 0 lets the decrement end the
            // loop.
            i = 0;
          }
        }
      }

      // TIMES is split after DIVIDE, so "a*b/c" becomes (a*b)/c, with the product split inside the
      // left group.
      for (int i = 0; i < operands.size() - 1; i++) {
        if (operands.get(i) instanceof OperatorExpression) {
          if (((OperatorExpression) operands.get(i))
              .getOperator() == OperatorExpression.OperatorType.TIMES) {
            groupRange(operands, 0, i);
            groupRange(operands, 2, operands.size());
            i = 1;
          }
        }
      }

      // Sums, quotients and products are already split by this point, so a leading MINUS binds
      // loosest of what remains: "-x^2" becomes a negative node over x^2.
      if (operands.get(0) instanceof OperatorExpression) {
        if (((OperatorExpression) operands.get(0))
            .getOperator() == OperatorExpression.OperatorType.MINUS) {
          operands.remove(0);
          compoundExpression.setPositive(false);
        }
      }
      // Only the first POWER is split, so "a^b^c" nests to the right as a ^ (b^c).
      for (int i = 0; i < operands.size() - 1; i++) {
        if (operands.get(i).getType() == Expression.ExpressionType.OPERATOR) {
          if (((OperatorExpression) operands.get(i))
              .getOperator() == OperatorExpression.OperatorType.POWER) {
            groupRange(operands, 0, i);
            groupRange(operands, 2, operands.size());
            break;
          }
        }
      }

      // A function token takes everything after it as a single argument group, giving the
      // two-operand shape that flattenAssociative reads as FUNCTION.
      for (int i = 0; i < operands.size() - 1; i++) {
        if (operands.get(i).getType() == Expression.ExpressionType.FUNCTION) {
          groupRange(operands, i + 1, operands.size());
          return;
        }
      }
    }
  }

  /**
   * Names each node's OperationType from its shape: one operand is SIMPLE, two is FUNCTION, and
   * three is a binary operation named by the middle operator token. It casts child operands to
   * CompoundExpression, relying on groupRange having wrapped every side of a split.
   */
  private static void flattenAssociative(CompoundExpression compoundExpression) {
    if (compoundExpression.operandCount() == 1) {
      if (compoundExpression.getOperand(0).getType() == Expression.ExpressionType.EXPRESSION) {
        flattenAssociative((CompoundExpression) compoundExpression.getOperand(0));
      }
      compoundExpression.setOperation(CompoundExpression.OperationType.SIMPLE);
    } else if (compoundExpression.operandCount() == 2) {
      flattenAssociative((CompoundExpression) compoundExpression.getOperand(1));
      compoundExpression.setOperation(CompoundExpression.OperationType.FUNCTION);
    } else if (compoundExpression.operandCount() == 3) {
      CompoundExpression leftOperand = (CompoundExpression) compoundExpression.getOperand(0);
      CompoundExpression rightOperand = (CompoundExpression) compoundExpression.getOperand(2);
      flattenAssociative(leftOperand);
      flattenAssociative(rightOperand);
      OperatorExpression.OperatorType operator =
          (((OperatorExpression) compoundExpression.getOperand(1)).getOperator());
      if (operator == OperatorExpression.OperatorType.PLUS) {
        compoundExpression.setOperation(CompoundExpression.OperationType.SUM);
        // A right child of the same kind is spliced in. "a+b+c", nested as a+(b+c), has the right
        // SUM's two operands appended in its place, then the PLUS is removed, leaving one SUM of
        // three operands.
        if (rightOperand.getOperation() == CompoundExpression.OperationType.SUM) {
          compoundExpression.removeOperand(2);
          for (Expression operand : rightOperand.getOperands()) {
            compoundExpression.addOperand(operand);
          }
        }
        if (leftOperand.getOperation() == CompoundExpression.OperationType.SUM) {
          compoundExpression.removeOperand(0);
          for (int i = 0; i < leftOperand.operandCount(); i++) {
            compoundExpression.insertOperand(i, leftOperand.getOperand(i));
          }
        }
      } else if (operator == OperatorExpression.OperatorType.TIMES) {
        compoundExpression.setOperation(CompoundExpression.OperationType.PRODUCT);
        if (rightOperand.getOperation() == CompoundExpression.OperationType.PRODUCT) {
          compoundExpression.removeOperand(2);
          for (Expression operand : rightOperand.getOperands()) {
            compoundExpression.addOperand(operand);
          }
        }
        if (leftOperand.getOperation() == CompoundExpression.OperationType.PRODUCT) {
          compoundExpression.removeOperand(0);
          for (int i = 0; i < leftOperand.operandCount(); i++) {
            compoundExpression.insertOperand(i, leftOperand.getOperand(i));
          }
        }
      } else if (operator == OperatorExpression.OperatorType.DIVIDE) {
        // Quotients and powers keep exactly two operands and are not merged with nested nodes of
        // the same kind.
        compoundExpression.setOperation(CompoundExpression.OperationType.FRACTION);
      } else if (operator == OperatorExpression.OperatorType.POWER) {
        compoundExpression.setOperation(CompoundExpression.OperationType.POWER);
      }
      // Drops the operator token once the operation type records it.
      compoundExpression.removeOperand(1);
    }
  }

  /**
   * Collapses single-operand wrappers bottom-up. A wrapper takes over its compound child when the
   * child is positive or neededSign is set; the result is positive exactly when both signs agree.
   * A negative child under a wrapper called with neededSign false stays wrapped.
   */
  private static void propagateSigns(CompoundExpression compoundExpression, boolean neededSign) {
    if (compoundExpression.operandCount() == 1) {

      if (compoundExpression.getOperand(0).getType() == Expression.ExpressionType.EXPRESSION) {
        CompoundExpression childExpression = (CompoundExpression) compoundExpression.getOperand(0);
        propagateSigns(childExpression, false);
        if (childExpression.isPositive() || neededSign) {
          // Read before assignFrom so the parent's original sign enters the comparison.
          boolean parentSign = compoundExpression.isPositive();
          compoundExpression.assignFrom(childExpression);
          compoundExpression.setPositive(parentSign == childExpression.isPositive());
        }
      }
    } else {
      for (Expression operand : compoundExpression.getOperands()) {
        if (operand.getType() == Expression.ExpressionType.EXPRESSION) {
          // Children of any non-SIMPLE node may absorb negative children. For "a-b" this leaves a
          // SUM whose second operand is a single negative node over b.
          boolean childNeededSign =
              compoundExpression.getOperation() != CompoundExpression.OperationType.SIMPLE;
          propagateSigns((CompoundExpression) operand, childNeededSign);
        }
      }
    }
  }

  /**
   * Returns the root node after the text, token and tree passes; signed infinity is the only input
   * that skips them.
   */
  public static CompoundExpression parse(String expressionText) {
    CompoundExpression compoundExpression =
        new CompoundExpression(CompoundExpression.OperationType.NONE);

    String sanitizedText = expressionText.replace(" ", "");
    // Signed infinity is recognised only as the whole input once spaces are removed, and is
    // returned without tokenizing.
    if (sanitizedText.equals("-oo") || sanitizedText.equals("-∞")) {
      return new InfinityExpression(false);
    }
    if (sanitizedText.equals("+oo") || sanitizedText.equals("+∞")) {
      return new InfinityExpression(true);
    }

    // Alternative brackets become round ones and symbol variants become the spellings the scanner
    // matches, e.g. "x²" turns into "x^2".
    sanitizedText =
        sanitizedText
            .replace("[", "(")
            .replace("{", "(")
            .replace("]", ")")
            .replace("}", ")")
            .replace("pi", "π")
            .replace("√", "sqrt")
            .replace("²", "^2")
            .replace("³", "^3")
            .replace("×", "*")
            .replace("⋅", "*")
            .replace("÷", "/")
            .replace("∕", "/");

    Expression expr = new Expression(Expression.ExpressionType.NONE, "");

    int exprLength = sanitizedText.length();
    Expression.ExpressionType previousExpressionType = Expression.ExpressionType.NONE;
    Expression.ExpressionType exprType = Expression.ExpressionType.NONE;

    OperatorExpression.OperatorType operator = OperatorExpression.OperatorType.NONE;
    FunctionExpression.FunctionName functionName = FunctionExpression.FunctionName.NONE;

    // Each pass classifies one character or a whole function name; a character matching no branch
    // keeps the previous exprType, so "3.5" stays one NUMBER token.
    for (int i = 0; i < exprLength; i++) {
      char currentChar = sanitizedText.charAt(i);

      operator = OperatorExpression.OperatorType.NONE;
      functionName = FunctionExpression.FunctionName.NONE;

      // Longest function name starting at the current position
      int functionLen = 0;
      boolean functionFound = false;
      // Tries each FunctionName constant after the first as literal text at position i; the
      // longest match wins, so a name that prefixes a longer one does not cut it short.
      for (int functionIdx = 1;
          functionIdx < FunctionExpression.FunctionName.values().length;
          functionIdx++) {
        String functionToken = FunctionExpression.FunctionName.values()[functionIdx].name();
        if ((functionToken.length() > functionLen)
            && (sanitizedText.indexOf(functionToken, i) == i)) {
          functionName = FunctionExpression.FunctionName.values()[functionIdx];
          functionLen = functionToken.length();
          functionFound = true;
        }
      }

      if (functionFound) {
        exprType = Expression.ExpressionType.FUNCTION;
        // Skips the remaining characters of the matched name.
        i += functionName.name().length() - 1;
      } else if (Character.isDigit(currentChar)) {
        exprType = Expression.ExpressionType.NUMBER;
      } else if (currentChar == '*') {
        exprType = Expression.ExpressionType.OPERATOR;
        operator = OperatorExpression.OperatorType.TIMES;
      } else if (currentChar == '/') {
        exprType = Expression.ExpressionType.OPERATOR;
        operator = OperatorExpression.OperatorType.DIVIDE;
      } else if (currentChar == '+') {
        exprType = Expression.ExpressionType.OPERATOR;
        operator = OperatorExpression.OperatorType.PLUS;
      } else if (currentChar == '-') {
        exprType = Expression.ExpressionType.OPERATOR;
        operator = OperatorExpression.OperatorType.MINUS;
      } else if (currentChar == '^') {
        exprType = Expression.ExpressionType.OPERATOR;
        operator = OperatorExpression.OperatorType.POWER;
      } else if ((currentChar == '(') || (currentChar == '[')) {
        exprType = Expression.ExpressionType.OPEN_PAR;
      } else if ((currentChar == ')') || (currentChar == ']')) {
        exprType = Expression.ExpressionType.CLOSE_PAR;
      } else if (Character.isLetter(currentChar) || (currentChar == "π".charAt(0))) {
        exprType = Expression.ExpressionType.LETTER;
      }

      // Consecutive digits stay in one token; anything else starts a new one
      if ((previousExpressionType != Expression.ExpressionType.NONE)
          && ((exprType != previousExpressionType)
              || (previousExpressionType != Expression.ExpressionType.NUMBER))) {
        // The finished token gets the previous type, so "xy" yields two LETTER tokens that later
        // get an implicit TIMES between them.
        expr.setType(previousExpressionType);
        compoundExpression.addOperand(expr);
        expr = new Expression(Expression.ExpressionType.NONE, "");
      }

      if (functionFound) {
        expr.append(functionName.name());
      } else {
        expr.appendChar(currentChar);
      }

      // Function and operator tokens are replaced by typed objects built from the recognised name
      // or operator; the text just appended is not carried over.
      if (exprType == Expression.ExpressionType.FUNCTION) {
        expr = new FunctionExpression(functionName);
      } else if (exprType == Expression.ExpressionType.OPERATOR) {
        expr = new OperatorExpression(operator);
      }

      previousExpressionType = exprType;
    }
    // The last token is never flushed inside the loop, so it is typed and added here; for empty
    // input it is a NONE token with empty text.
    expr.setType(exprType);

    if (previousExpressionType == Expression.ExpressionType.FUNCTION) {
      expr = new FunctionExpression(functionName);
    } else if (previousExpressionType == Expression.ExpressionType.OPERATOR) {
      expr = new OperatorExpression(operator);
    }
    compoundExpression.addOperand(expr);

    List<Expression> operands = compoundExpression.getOperands();

    // A binary minus "a - b" is rewritten as "a + (-(b))"
    for (int i = 0; i < operands.size() - 1; i++) {
      if (operands.get(i).getType() == Expression.ExpressionType.OPERATOR) {
        if (((OperatorExpression) operands.get(i))
            .getOperator() == OperatorExpression.OperatorType.MINUS) {
          Expression previousOperand = null;
          if (i > 0) {
            previousOperand = operands.get(i - 1);
          }
          // A minus counts as binary only after a closing parenthesis, letter or number. At the
          // start, or after an operator, function or opening parenthesis, it stays a unary MINUS.
          if ((i > 0)
              && (previousOperand.getType() != Expression.ExpressionType.OPERATOR)
              && ((previousOperand.getType() == Expression.ExpressionType.CLOSE_PAR)
                  || (previousOperand.getType() == Expression.ExpressionType.LETTER)
                  || (previousOperand.getType() == Expression.ExpressionType.NUMBER))
              && (previousOperand.getType() != Expression.ExpressionType.FUNCTION)
              && (previousOperand.getType() != Expression.ExpressionType.OPEN_PAR)) {
            int k = 0;
            int j = i + 1;
            // Finds the end of the subtracted term: j stops on its last token before a top-level
            // PLUS or MINUS that follows an operand, on an unmatched CLOSE_PAR, or at the last
            // index. A sign after an operator, as in "b*-c", does not end the term.
            while (j < operands.size() - 1) {
              if (operands.get(j).getType() == Expression.ExpressionType.OPEN_PAR) {
                k++;
              }
              if (operands.get(j).getType() == Expression.ExpressionType.CLOSE_PAR) {
                k--;
              }
              if ((k == 0)
                  && (operands.get(j).getType() == Expression.ExpressionType.OPERATOR)
                  && ((((OperatorExpression) operands.get(j))
                              .getOperator() == OperatorExpression.OperatorType.PLUS)
                          || (((OperatorExpression) operands.get(j))
                              .getOperator()
                              == OperatorExpression.OperatorType.MINUS))
                  && (operands.get(j - 1).getType() != Expression.ExpressionType.OPERATOR)) {
                j--;
                break;
              }
              if (k < 0) {
                break;
              }
              j++;
            }
            ((OperatorExpression) operands.get(i + 1 - 1))
                .setOperator(OperatorExpression.OperatorType.PLUS);
            operands.get(i + 1 - 1).setText("+");

            // The two closers are inserted before the three openers because j lies after i and
            // would shift otherwise; "a-b+c" becomes "a+(-(b))+c".
            operands.add(
                j + 1, new Expression(Expression.ExpressionType.CLOSE_PAR, ")"));
            operands.add(
                j + 1, new Expression(Expression.ExpressionType.CLOSE_PAR, ")"));
            operands.add(
                i + 1,
                new Expression(Expression.ExpressionType.OPEN_PAR, "("));
            operands.add(
                i + 1, new OperatorExpression(OperatorExpression.OperatorType.MINUS));
            operands.add(
                i + 1,
                new Expression(Expression.ExpressionType.OPEN_PAR, "("));

            // Jumps past the three tokens inserted after i and into the negated term.
            i += 5;
          }
        }
      }
    }

    // Insert implicit multiplications between adjacent operands
    for (int i = 0; i < operands.size() - 1; i++) {
      Expression operand = operands.get(i);
      Expression nextOperand = operands.get(i + 1);

      // A TIMES goes between neighbours when the left one is not a function, operator or opening
      // parenthesis and the right one is not an operator or closing parenthesis, so "2x", "2(x)"
      // and ")(" become products.
      if ((operand.getType() != Expression.ExpressionType.FUNCTION)
          && (operand.getType() != Expression.ExpressionType.OPERATOR)
          && (nextOperand.getType() != Expression.ExpressionType.OPERATOR)) {
        if ((operand.getType() != Expression.ExpressionType.OPEN_PAR)
            && (nextOperand.getType() != Expression.ExpressionType.CLOSE_PAR)) {

          OperatorExpression newOperatorExpression =
              new OperatorExpression(OperatorExpression.OperatorType.TIMES);
          operands.add(i + 1, newOperatorExpression);

          // Skips the inserted operator so the next check pairs the right neighbour with its own
          // successor.
          i++;
        }
      }
    }

    collapseGroups(compoundExpression);
    flattenAssociative(compoundExpression);
    propagateSigns(compoundExpression, false);

    return compoundExpression;
  }

  /**
   * Wraps the operands from startIndex up to, but not including, endIndex into one positive group.
   */
  private static void groupRange(List<Expression> expressions, int startIndex, int endIndex) {
    groupRangeWithFlag(expressions, startIndex, endIndex, true);
  }

  private static void groupRangeWithFlag(
      List<Expression> expressions, int startIndex, int endIndex, boolean isPositive) {

    CompoundExpression compoundExpression =
        new CompoundExpression(CompoundExpression.OperationType.NONE);
    compoundExpression.setPositive(isPositive);
    // Each pass takes the element now at startIndex, since removing it shifts the rest left; the
    // range length sets the number of passes, and an empty range yields an empty group.
    for (int i = startIndex; i < endIndex; i++) {
      compoundExpression.addOperand(expressions.get(startIndex));
      expressions.remove(startIndex);
    }
    // The group is collapsed before insertion, so groupRange and collapseGroups recurse into each
    // other until every group is split.
    collapseGroups(compoundExpression);
    expressions.add(startIndex, compoundExpression);
  }
}
