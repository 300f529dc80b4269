/*
 * Defines the operator table for a small expression evaluator over numbers, strings, booleans and
 * JSON field references. Each operator carries a symbol, a precedence, an associativity, an
 * operand count and flags. Each one computes its value in evaluate from operands that have already
 * been evaluated. Arithmetic and comparison share base classes: arithmetic picks an integer or
 * double path, and comparison reduces any operand pair to a sign plus an "unordered" flag. Logic
 * and comparison results are always the Int values 1 or 0, never Booleans. Parentheses, comma,
 * colon, braces and semicolon exist only as tokens, and their evaluate always throws.
 */
package com.kwai.network.core

import org.json.JSONException

/**
 * Precedence in the table runs from 14 for ! and unary minus, through 13 for * / %, 12 for + -, 10
 * for ordering comparisons, 9 for equality, 5 for &&, 4 for || and 3 for ?, down to 2 for : and 1
 * for =. Parentheses and comma use 0, and braces and semicolon use -1.
 */
abstract class Operator(
  val symbol: String,
  val precedence: Int,
  val associativity: Int,
  val argumentCount: Int,
  val flags: Int
) {
  /**
   * Unary operators (NOT, NEGATE, CONDITIONAL) read only a and ignore b.
   */
  @Throws(JSONException::class)
  abstract fun evaluate(ctx: EvalContext?, a: Any?, b: Any?): Any?

  override fun toString(): String {
    return symbol
  }

  internal abstract class ArithmeticOperator(symbol: String, precedence: Int) :
    Operator(symbol, precedence, 1, 2, 0) {
    abstract fun evaluateInt(ctx: EvalContext?, a: Int, b: Int): Int

    abstract fun evaluateDouble(ctx: EvalContext?, a: Double, b: Double): Double

    /**
     * A null operand counts as 0, so null * 3 gives 0. Only Int with Int takes the integer path: 7
     * / 2 gives 3. Any other pair of Numbers, including Long with Long, goes through doubles: 7 /
     * 2.0 gives 3.5, and 7L / 2L also gives 3.5.
     */
    override open fun evaluate(ctx: EvalContext?, a: Any?, b: Any?): Any {
      var a = a
      var b = b
      if (a == null) a = 0
      if (b == null) b = 0
      if (a !is Number || b !is Number) {
        // Any non-Number operand, such as a Boolean or a String, makes the operation throw instead
        // of coercing.
        throw ArithmeticException("arithmetic op " + symbol + " not supported on " + a + " and " + b)
      }
      return if (a is Int && b is Int) {
        evaluateInt(ctx, a.toInt(), b.toInt())
      } else {
        evaluateDouble(ctx, a.toDouble(), b.toDouble())
      }
    }
  }

  internal abstract class ComparisonOperator(symbol: String, precedence: Int) :
    Operator(symbol, precedence, 1, 2, 0) {
    /**
     * cmp is the sign of the comparison. unordered is true when the operands have no order: a NaN
     * was involved, or the types could not be compared (cmp is then -2).
     */
    abstract fun resultFor(cmp: Int, unordered: Boolean): Any

    override open fun evaluate(ctx: EvalContext?, a: Any?, b: Any?): Any {
      if (a is Int && b is Int) {
        return resultFor(a.toInt().compareTo(b.toInt()), false)
      } else if (a is Number && b is Number) {
        val da: Double = a.toDouble()
        val db: Double = b.toDouble()
        // Double.compareTo orders NaN above every other value, so the extra NaN check is what
        // makes every comparison with NaN false, except != which is true.
        return resultFor(da.compareTo(db), da.isNaN() || db.isNaN())
      } else if (a is String || b is String) {
        if (a == null) {
          return resultFor(-1, false)
        } else if (b == null) {
          return resultFor(1, false)
        } else if (a is String && b is String) {
          return resultFor(a.compareTo(b), false)
        }
        return if (a === b) {
          resultFor(0, false)
        } else {
          // don't know how to compare or bad operands
          resultFor(-2, true)
        }
      } else if (a === b) {
        return resultFor(0, false)
      }
      // don't know how to compare or bad operands
      return resultFor(-2, true)
    }
  }

  companion object {
    @JvmField
    val MULTIPLY: Operator = object : ArithmeticOperator("*", 13) {
      override fun evaluateInt(ctx: EvalContext?, a: Int, b: Int): Int {
        return a * b
      }

      override fun evaluateDouble(ctx: EvalContext?, a: Double, b: Double): Double {
        return a * b
      }
    }
    @JvmField
    val DIVIDE: Operator = object : ArithmeticOperator("/", 13) {
      // An Int divisor of 0 throws ArithmeticException on this path. The double path instead
      // returns Infinity or NaN.
      override fun evaluateInt(ctx: EvalContext?, a: Int, b: Int): Int {
        return a / b
      }

      override fun evaluateDouble(ctx: EvalContext?, a: Double, b: Double): Double {
        return a / b
      }
    }
    @JvmField
    val MODULO: Operator = object : ArithmeticOperator("%", 13) {
      override fun evaluateInt(ctx: EvalContext?, a: Int, b: Int): Int {
        return a % b
      }

      override fun evaluateDouble(ctx: EvalContext?, a: Double, b: Double): Double {
        return a % b
      }
    }
    @JvmField
    val ADD: Operator = object : ArithmeticOperator("+", 12) {
      override fun evaluateInt(ctx: EvalContext?, a: Int, b: Int): Int {
        return a + b
      }

      override fun evaluateDouble(ctx: EvalContext?, a: Double, b: Double): Double {
        return a + b
      }

      // If either operand is a String, + concatenates: "a" + 1 gives "a1". A null side yields the
      // other operand unchanged, so null + "x" gives "x". When a is null, b must be the String, so
      // b is not null here.
      override fun evaluate(ctx: EvalContext?, a: Any?, b: Any?): Any {
        return if (a is String || b is String) {
          if (a == null) b!! else if (b == null) a else a.toString() + b.toString()
        } else {
          super.evaluate(ctx, a, b)
        }
      }
    }
    @JvmField
    val SUBTRACT: Operator = object : ArithmeticOperator("-", 12) {
      override fun evaluateInt(ctx: EvalContext?, a: Int, b: Int): Int {
        return a - b
      }

      override fun evaluateDouble(ctx: EvalContext?, a: Double, b: Double): Double {
        return a - b
      }
    }
    @JvmField
    val NOT: Operator = object : Operator("!", 14, 2, 1, 0) {
      override fun evaluate(ctx: EvalContext?, a: Any?, b: Any?): Any {
        val `val` = if (a is Int) {
          if (a != 0) {
            1
          } else {
            0
          }
        } else if (a is Number) {
          if (a.toDouble() != 0.0) {
            1
          } else {
            0
          }
        } else if (a is String) {
          if (a.length > 0) 1 else 0
        } else if (a is Boolean) {
          if (a) 1 else 0
        } else if (a == null) {
          0
        } else {
          1
        }
        return `val` xor 1
      }
    }
    /** Unary minus before a non-literal; the tokenizer gives it for a sign, it has no table entry. */
    @JvmField
    val NEGATE: Operator = object : Operator("-", 14, 2, 1, 0) {
      // Computes 0 - a through SUBTRACT. A null a therefore gives 0, a Double goes through the
      // double path, and a String throws.
      override fun evaluate(ctx: EvalContext?, a: Any?, b: Any?): Any? = SUBTRACT.evaluate(ctx, 0, a)
    }
    @JvmField
    val LESS: Operator = object : ComparisonOperator("<", 10) {
      override fun resultFor(cmp: Int, unordered: Boolean): Any {
        return if (!unordered && cmp < 0) {
          1
        } else {
          0
        }
      }
    }
    @JvmField
    val LESS_EQUAL: Operator = object : ComparisonOperator("<=", 10) {
      override fun resultFor(cmp: Int, unordered: Boolean): Any {
        return if (!unordered && cmp <= 0) {
          1
        } else {
          0
        }
      }
    }
    @JvmField
    val GREATER: Operator = object : ComparisonOperator(">", 10) {
      override fun resultFor(cmp: Int, unordered: Boolean): Any {
        return if (!unordered && cmp > 0) {
          1
        } else {
          0
        }
      }
    }
    @JvmField
    val GREATER_EQUAL: Operator = object : ComparisonOperator(">=", 10) {
      override fun resultFor(cmp: Int, unordered: Boolean): Any {
        return if (!unordered && cmp >= 0) {
          1
        } else {
          0
        }
      }
    }
    @JvmField
    val EQUAL: Operator = object : ComparisonOperator("==", 9) {
      override fun resultFor(cmp: Int, unordered: Boolean): Any {
        return if (!unordered && cmp == 0) {
          1
        } else {
          0
        }
      }
    }
    @JvmField
    val NOT_EQUAL: Operator = object : ComparisonOperator("!=", 9) {
      override fun resultFor(cmp: Int, unordered: Boolean): Any {
        // An unordered pair counts as not equal, so NaN != NaN gives 1.
        return if (!unordered && cmp == 0) {
          0
        } else {
          1
        }
      }
    }
    @JvmField
    val AND: Operator = object : Operator("&&", 5, 1, 2, 0) {
      override fun evaluate(ctx: EvalContext?, a: Any?, b: Any?): Any {
        val av = if (a is Int) {
          if (a.toInt() != 0) {
            1
          } else {
            0
          }
        } else if (a is Number) {
          if (a.toDouble() != 0.0) {
            1
          } else {
            0
          }
        } else if (a is String) {
          if (a.length > 0) 1 else 0
        } else if (a is Boolean) {
          if (a) 1 else 0
        } else if (a == null) {
          0
        } else {
          1
        }
        if (av == 0) return 0
        val bv = if (b is Int) {
          if (b.toInt() != 0) {
            1
          } else {
            0
          }
        } else if (b is Number) {
          if (b.toDouble() != 0.0) {
            1
          } else {
            0
          }
        } else if (b is String) {
          if (b.length > 0) 1 else 0
        } else if (b is Boolean) {
          if (b) 1 else 0
        } else if (b == null) {
          0
        } else {
          1
        }
        return if (bv != 0) {
          1
        } else {
          0
        }
      }
    }
    @JvmField
    val OR: Operator = object : Operator("||", 4, 1, 2, 0) {
      override fun evaluate(ctx: EvalContext?, a: Any?, b: Any?): Any {
        val av = if (a is Int) {
          if (a.toInt() != 0) {
            1
          } else {
            0
          }
        } else if (a is Number) {
          if (a.toDouble() != 0.0) {
            1
          } else {
            0
          }
        } else if (a is String) {
          if (a.length > 0) 1 else 0
        } else if (a is Boolean) {
          if (a) 1 else 0
        } else if (a == null) {
          0
        } else {
          1
        }
        if (av != 0) return 1
        val bv = if (b is Int) {
          if (b.toInt() != 0) {
            1
          } else {
            0
          }
        } else if (b is Number) {
          if (b.toDouble() != 0.0) {
            1
          } else {
            0
          }
        } else if (b is String) {
          if (b.length > 0) 1 else 0
        } else if (b is Boolean) {
          if (b) 1 else 0
        } else if (b == null) {
          0
        } else {
          1
        }
        return if (bv != 0) {
          1
        } else {
          0
        }
      }
    }
    @JvmField
    val CONDITIONAL: Operator = object : Operator("?", 3, 2, 1, 0) {
      // Passes the condition through unchanged. Because COLON's evaluate always throws, a ternary
      // cannot be completed through these evaluate methods alone.
      override fun evaluate(ctx: EvalContext?, a: Any?, b: Any?): Any? {
        return a
      }
    }
    @JvmField
    val COLON: Operator = object : Operator(":", 2, 2, 3, 0) {
      override fun evaluate(ctx: EvalContext?, a: Any?, b: Any?): Any? {
        throw IllegalStateException("not supposed to call")
      }
    }
    @JvmField
    val ASSIGN: Operator = object : Operator("=", 1, 1, 2, 4) {
      override fun evaluate(ctx: EvalContext?, a: Any?, b: Any?): Any? {
        if (a !is JsonField) throw IllegalArgumentException("setval must be Ref")
        a.write(ctx, b)
        return b
      }
    }

    // these are placeholders, they will never evaluate
    @JvmField
    val LEFT_PAREN: Operator = object : Operator("(", 0, 0, 0, 0) {
      override fun evaluate(ctx: EvalContext?, a: Any?, b: Any?): Any? {
        throw IllegalStateException("not supposed to call")
      }
    }
    @JvmField
    val RIGHT_PAREN: Operator = object : Operator(")", 0, 0, 0, 0) {
      override fun evaluate(ctx: EvalContext?, a: Any?, b: Any?): Any? {
        throw IllegalStateException("not supposed to call")
      }
    }
    @JvmField
    val COMMA: Operator = object : Operator(",", 0, 1, 0, 0) {
      override fun evaluate(ctx: EvalContext?, a: Any?, b: Any?): Any? {
        throw IllegalStateException("not supposed to call")
      }
    }
    @JvmField
    val LEFT_BRACE: Operator = object : Operator("{", -1, 0, 0, 0) {
      override fun evaluate(ctx: EvalContext?, a: Any?, b: Any?): Any? {
        throw IllegalStateException("not supposed to call")
      }
    }
    @JvmField
    val RIGHT_BRACE: Operator = object : Operator("}", -1, 0, 0, 0) {
      override fun evaluate(ctx: EvalContext?, a: Any?, b: Any?): Any? {
        throw IllegalStateException("not supposed to call")
      }
    }
    @JvmField
    val SEMICOLON: Operator = object : Operator(";", -1, 0, 0, 0) {
      override fun evaluate(ctx: EvalContext?, a: Any?, b: Any?): Any? {
        throw IllegalStateException("not supposed to call")
      }
    }
  }
}
