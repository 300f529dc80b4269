/*
 * Holds the lookup tables used when expressions are parsed. Each one-character symbol is stored by
 * character code in an array, every symbol is stored by name in a map, and factories are kept
 * sorted by order() and turn names into JsonField references. The companion INSTANCE is built once
 * with the built-in operators, the builtin functions and two factories. The copy constructor gives
 * a new array, map and list, so a copy can be extended without changing INSTANCE, while the
 * Operator and OpFactory objects stay shared.
 */
package com.kwai.network.core

internal class OpRegistry {
    val opsByChar: Array<Operator?>
    val opsByName: HashMap<String, Operator>
    val factories: ArrayList<OpFactory>

    private constructor() {
        // Slots 0..126 only, so a one-character symbol must have a code below 127.
        opsByChar = arrayOfNulls(127)
        opsByName = HashMap()
        factories = ArrayList()
    }

    constructor(copyFrom: OpRegistry) {
        opsByChar = copyFrom.opsByChar.copyOfRange(0, copyFrom.opsByChar.size)
        opsByName = HashMap(copyFrom.opsByName)
        factories = ArrayList(copyFrom.factories)
    }

    /**
     * Factories are asked in ascending order(); the first non-null answer wins, and a name that no
     * factory knows throws.
     */
    fun resolveRef(name: String): JsonField {
        for (factory in factories) {
            val ref = factory.resolve(name)
            if (ref != null) return ref
        }
        throw IllegalArgumentException("unknown ref: $name")
    }

    fun addOp(op: Operator) {
        // A later operator with the same symbol replaces the earlier one in both tables.
        if (op.symbol.length == 1) opsByChar[op.symbol[0].code] = op
        opsByName[op.symbol] = op
    }

    fun addFactories(vararg factory: OpFactory) {
        for (o in factory) {
            // A factory that is already present (by equals) is skipped, so it is never listed
            // twice.
            if (factories.contains(o)) continue
            factories.add(o)
        }
        // 工厂排序，调用方按照顺序操作
        val sorted = factories.sortedWith(ORDER)
        factories.clear()
        factories.addAll(sorted)
    }

    companion object {
        val ORDER = FactoryOrderComparator

        /**
         * Companion members initialise in textual order, so ORDER and INSTANCE both exist before
         * the init block below calls addOp and addFactories.
         */
        val INSTANCE: OpRegistry = OpRegistry()

        init {
            // 初始化系统指令
            arrayOf<Operator>(
                Operator.ADD, Operator.SUBTRACT, Operator.DIVIDE,
                Operator.MULTIPLY, Operator.MODULO,
                Operator.NOT, Operator.LESS, Operator.LESS_EQUAL, Operator.GREATER,
                Operator.GREATER_EQUAL, Operator.EQUAL, Operator.NOT_EQUAL, Operator.AND, Operator.OR, Operator.ASSIGN,
                Operator.LEFT_PAREN, Operator.RIGHT_PAREN, Operator.COMMA,
                Operator.LEFT_BRACE, Operator.RIGHT_BRACE,
                Operator.SEMICOLON, Operator.CONDITIONAL, Operator.COLON
            ).forEach {
                INSTANCE.addOp(it)
            }

            // 内置方法扩展
            arrayOf(
                BuiltinFunction.MAX, BuiltinFunction.MIN, BuiltinFunction.ROUND, BuiltinFunction.CEIL,
                BuiltinFunction.FLOOR, BuiltinFunction.ABS, BuiltinFunction.IS_NAN,
                BuiltinFunction.CONTAINS, BuiltinFunction.STARTS_WITH, BuiltinFunction.ENDS_WITH,
                BuiltinFunction.TO_UPPER_CASE, BuiltinFunction.TO_LOWER_CASE,
                BuiltinFunction.SPLIT, BuiltinFunction.REPLACE, BuiltinFunction.SUBSTRING,
                BuiltinFunction.TO_STRING, BuiltinFunction.TO_INT, BuiltinFunction.TO_DOUBLE,
                BuiltinFunction.TO_BOOL,
                BuiltinFunction.TIME, BuiltinFunction.PRINT, BuiltinFunction.EVAL, BuiltinFunction.EVAL2,
                BuiltinFunction.IF, BuiltinFunction.WHILE, BuiltinFunction.COMPARE_VERSION, BuiltinFunction.COALESCE,
                BuiltinFunction.RANDOM
            ).forEach {
                INSTANCE.addOp(it)
            }

            INSTANCE.addFactories(LiteralToken.literalFactory, PathToken.factory)
        }
    }

    object FactoryOrderComparator : Comparator<OpFactory> {
        /**
         * Ascending order(): a lower value is asked first in resolveRef.
         */
        override fun compare(o1: OpFactory, o2: OpFactory): Int = o1.order().compareTo(o2.order())
    }

}
