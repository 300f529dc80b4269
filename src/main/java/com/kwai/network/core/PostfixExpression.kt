/*
 * Evaluates a fixed postfix token list, using tmpArgs as a stack with idx as its size. Plain
 * values are pushed as they are. JsonField tokens are read and their values pushed. Operators pop
 * their arguments and push their result. On the first run that finishes, the stack slot that each
 * JsonField filled is stored in refCache. Operators with flag 4 use that cache to get back the
 * reference instead of its value. A valid expression leaves exactly one value, and that value is
 * returned.
 */
package com.kwai.network.core

import org.json.JSONException

/**
 * 后缀表达式，将表达式转换为方便执行的后缀模式
 * e.g. (a + b)*c 转换为 [ab+]c*
 */
class PostfixExpression(list: java.util.ArrayList<Any>, private val orig: String) : Evalable {
    private val tokens: Array<Any> = list.toTypedArray()
    /**
     * Indexed by stack slot, not token index; the same token order gives the same slots on every
     * run.
     */
    private var refCache: Array<JsonField?>? = null

    @Throws(JSONException::class)
    override fun evaluate(evalContext: EvalContext?, obj: Any?): Any? {
        val tmp = tokens
        val tmpArgs = arrayOfNulls<Any>(tmp.size)

        var refs = refCache
        val notSet = refs == null
        if (refs == null) {
            refs = arrayOfNulls(tmp.size)
        }

        var idx = 0
        for (v in tmp) {
            if (v is Operator) {
                // The stack must hold at least argumentCount values before the operator takes
                // them.
                if (idx < v.argumentCount) throw IllegalArgumentException("arg error $v: $orig")
                val argc = v.argumentCount
                var a1: Any?
                var a0: Any?

                when (argc) {
                    1 -> {
                        a0 = null
                        idx--
                        a1 = tmpArgs[idx]
                    }
                    // The top of the stack is the right operand: for tokens a b -, a1 is a and a0
                    // is b, and evaluate receives (a1, a0).
                    2 -> {
                        a0 = tmpArgs[idx - 1]
                        idx -= 2
                        a1 = tmpArgs[idx]
                    }
                    // Nothing is popped, so the result makes the stack one value larger.
                    0 -> {
                        a0 = null
                        a1 = null
                    }
                    else -> {
                        // 三元运算符的3个操作数都通过堆栈传递
                        if (v === Operator.COLON) {
                            // With stack [c, l, r] and idx 3, slot 0 becomes l or r and idx
                            // becomes 1. Non-zero numbers, non-empty strings and non-null objects
                            // count as true; null counts as false.
                            val right = tmpArgs[idx - 1]
                            val left = tmpArgs[idx - 2]
                            val condition = tmpArgs[idx - 3]
                            val result = when (condition) {
                                is Int -> condition != 0
                                is Number -> condition.toDouble() != 0.0
                                is String -> condition.isNotEmpty()
                                is Boolean -> condition
                                null -> false
                                else -> true
                            }
                            tmpArgs[idx - 3] = if (result) left else right
                            idx -= 2
                            continue
                        }
                        // 允许BuiltinFunction[函数]的参数数量是变长的、超过2个
                        if (v !is BuiltinFunction) throw IllegalArgumentException("argc>2 not supported $v, $orig")
                        val tmpArgs2 = arrayOfNulls<Any>(argc)
                        // Copies the top argc values in stack order, so tmpArgs2[0] is the deepest
                        // one; idx ends at that slot, and the result is pushed there.
                        var i = argc
                        while (i > 0) {
                            tmpArgs2[--i] = tmpArgs[--idx]
                        }
                        if ((v.flags and 4) != 0) {
                            // 可重复计算型指令[运行过程中数据会发生改变], 取回引用重新取值
                            tmpArgs2[0] = refs[idx] ?: throw IllegalStateException("can't find reference for $v, $orig")
                        }
                        tmpArgs[idx++] = v.evaluate(evalContext, *tmpArgs2)
                        continue
                    }
                }

                // After the pop, idx points at a1's slot, so the reference found there belongs to
                // the left or only operand.
                if ((v.flags and 4) != 0) {
                    // 可重复计算型指令[运行过程中数据会发生改变], 取回引用重新取值
                    a1 = refs[idx] ?: throw IllegalStateException("can't find reference for $v, $orig")
                }
                tmpArgs[idx++] = v.evaluate(evalContext, a1, a0)
            } else if (v is JsonField) {
                // 变量引用型；优先将数据压入栈；此处设置上下文根数据 以便支持便引用
                val value = v.read(evalContext, v.name)
                // References are recorded only on a run that has no cache yet.
                if (notSet) refs[idx] = v
                tmpArgs[idx++] = value
            } else {
                // 值型；将数据压入栈
                tmpArgs[idx++] = v
            }
        }
        if (idx != 1) throw IllegalArgumentException("syntax error $orig")
        // The cache is stored only after a run that finishes; a run that throws leaves it empty,
        // and the next call records it again.
        if (notSet) refCache = refs
        return tmpArgs[0]
    }

    override fun toString(): String {
        return tokens.contentToString()
    }
}
