/*
 * Looks up an enum constant by its exact declared name via Enum.valueOf, throwing
 * IllegalArgumentException when none matches.
 */
package util.enums;

abstract class EnumUtils {

    public static Object getEnumConstantByName(Class<? extends Enum<?>> enumType, String constantName) {
        // 使用Enum.valueOf方法直接获取指定名称的枚举常量
        return Enum.valueOf((Class) enumType, constantName);
    }
}
