package com.velnofen.logistics

object MoneyUtil {
    /**
     * Drops the zeros after a decimal point, then a bare point: "12.50" gives "12.5", "12.00" gives
     * "12", and "120" stays "120".
     */
    fun subZeroAndDot(value: String): String {
        if (!value.contains('.')) {
            return value
        }
        return value.trimEnd('0').trimEnd('.')
    }
}
