/*
 * Parses a token stream into lists of statements in postfix order, and evaluates them. parse reads
 * statements separated by semicolons until the input ends or a closing brace appears. It converts
 * each statement with the shunting-yard algorithm into a PostfixExpression. A brace-enclosed block
 * is parsed recursively and kept as one RpnExpression operand inside the enclosing statement.
 * evaluate runs the statements in order with the same context and argument, so a block's value is
 * that of its last statement.
 */
package com.kwai.network.core

import org.json.JSONException
import java.util.Stack

class RpnExpression(val rpnList: List<PostfixExpression>, src: String) : Evalable {
    @Throws(JSONException::class)
    override fun evaluate(context: EvalContext?, arg: Any?): Any? {
        // An empty statement list evaluates to null.
        var result: Any? = null
        for (expr in rpnList) {
            result = expr.evaluate(context, arg)
        }
        return result
    }

    companion object {
        fun parse(tokenReader: TokenReader, parent: String?): RpnExpression {
            val start = tokenReader.position
            val list = ArrayList<PostfixExpression>()
            while (true) {
                val next = tokenReader.read()
                // A closing brace ends this block; a nested parse started at a left brace consumes
                // its matching right brace here, and the statement loop below pushes that brace
                // back so this check sees it.
                if (next == null || next == Operator.RIGHT_BRACE) {
                    break
                }
                if (next == Operator.SEMICOLON) {
                    continue
                }
                // The token that starts a statement is pushed back so the statement loop reads it.
                tokenReader.unread()
                // Labels errors: for example, the third statement is root[2] when parent is null
                // or empty, and block.block[2] inside a block.
                val positionDesc = (if (parent != null && parent.length > 0) "${parent}.block[" else "root[") + list.size + "]"

                // Shunting-yard conversion of one statement into postfix order
                val output = ArrayList<Any>()
                val stack = Stack<Operator>()
                val exprStart = tokenReader.position
                while (true) {
                    val token = tokenReader.read() ?: break
                    // Numbers, strings and OperandToken values are operands and go straight to
                    // output.
                    if (token is Number || token is String || token is OperandToken) {
                        output.add(token)
                        continue
                    }
                    if (token !is Operator) {
                        throw IllegalArgumentException("unknown token $token: $tokenReader ($positionDesc)")
                    }
                    // Function-like operators go straight onto the stack
                    if ((token.flags and 1) == 0) {
                        if (token == Operator.COMMA) {
                            // A comma flushes operators back to the nearest left paren, which
                            // stays to mark the argument list; a comma outside any parentheses
                            // fails the require.
                            while (!stack.empty() && stack.peek() != Operator.LEFT_PAREN) {
                                output.add(stack.pop())
                            }
                            require(!stack.empty()) { "comma misplaced or parentheses mismatched: $tokenReader ($positionDesc)" }
                            continue
                        }
                        if (token != Operator.LEFT_PAREN) {
                            if (token == Operator.RIGHT_PAREN) {
                                while (!stack.empty() && stack.peek() != Operator.LEFT_PAREN) {
                                    output.add(stack.pop())
                                }
                                require(!stack.empty()) { "parentheses mismatched: $tokenReader ($positionDesc)" }
                                stack.pop()
                                // Once the left paren is discarded, a flagged operator just
                                // beneath it owns these parentheses and is emitted now, after its
                                // arguments.
                                if (!stack.empty() && (stack.peek().flags and 1) != 0) {
                                    output.add(stack.pop())
                                }
                                continue
                            }
                            if (token == Operator.SEMICOLON) {
                                break
                            }
                            if (token == Operator.RIGHT_BRACE) {
                                tokenReader.unread()
                                break
                            }
                            if (token == Operator.LEFT_BRACE) {
                                // The nested block becomes a single operand in this statement's
                                // output.
                                output.add(parse(tokenReader, "block"))
                                continue
                            }
                            // Operators taking no arguments are emitted at once, like operands.
                            if (token.argumentCount == 0) {
                                output.add(token)
                                continue
                            }
                            while (!stack.empty()) {
                                val top = stack.peek()
                                // With associativity 1, equal precedence pops, so x op y op z
                                // gives x y op z op; with associativity 2 only strictly higher
                                // precedence pops, giving x y z op op.
                                val popTop = (token.associativity == 1 && token.precedence <= top.precedence) ||
                                        (token.associativity == 2 && token.precedence < top.precedence)
                                if (!popTop) {
                                    break
                                }
                                output.add(stack.pop())
                            }
                        }
                    }
                    stack.push(token)
                }
                // Leftover operators are emitted in stack order; an unmatched left paren or any
                // operator with associativity 0 is a syntax error.
                while (!stack.empty()) {
                    val op = stack.pop()
                    if (op == Operator.LEFT_PAREN) {
                        throw IllegalArgumentException("parentheses mismatched: $tokenReader ($positionDesc)")
                    }
                    if ((op?.associativity ?: 0) == 0) {
                        throw IllegalArgumentException("syntax error: $tokenReader ($positionDesc)")
                    }
                    output.add(op)
                }
                // Statements that produced no output are not kept.
                val expression = if (output.isNotEmpty()) {
                    PostfixExpression(output, tokenReader.source.substring(exprStart, tokenReader.position).trim { it <= ' ' })
                } else {
                    null
                }
                if (expression != null) {
                    list.add(expression)
                }
            }
            return RpnExpression(list, tokenReader.source.substring(start, tokenReader.position))
        }
    }
}
