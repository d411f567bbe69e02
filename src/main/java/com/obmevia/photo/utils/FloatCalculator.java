/*
 * Float arithmetic done through BigDecimal, building each operand from the float's decimal string
 * so 0.1f enters as exactly 0.1; results return as the nearest float.
 */
package com.obmevia.photo.utils;

import java.math.BigDecimal;

/**
 * Float精度工具类
 */
public class FloatCalculator {

    /**
     * 两个Float数相加
     */
    public static float add(float v1,float v2){
        // Example: add(0.1f, 0.2f) sums 0.1 and 0.2 exactly to 0.3, then returns the float nearest
        // 0.3.
        BigDecimal b1 = new BigDecimal(String.valueOf(v1));
        BigDecimal b2 = new BigDecimal(String.valueOf(v2));
        return b1.add(b2).floatValue();
    }

    /**
     * 两个Float数相减
     */
    public static float subtract(float v1,float v2){
        BigDecimal b1 = new BigDecimal(String.valueOf(v1));
        BigDecimal b2 = new BigDecimal(String.valueOf(v2));
        return b1.subtract(b2).floatValue();
    }

    /**
     * 两个Float数相乘
     */
    public static float multiply(float v1,float v2){
        BigDecimal b1 = new BigDecimal(String.valueOf(v1));
        BigDecimal b2 = new BigDecimal(String.valueOf(v2));
        return b1.multiply(b2).floatValue();
    }

    /**
     * 两个Float数相除
     */
    public static float divide(float v1,float v2){
        // Two decimal places, rounded half up: divide(1f, 3f) gives 0.33; a zero divisor throws
        // ArithmeticException.
        return divide(v1, v2, 2 ,BigDecimal.ROUND_HALF_UP);
    }

    public static float divide(float v1,float v2,int scale,int Rounding_mode){
        BigDecimal b1 = new BigDecimal(String.valueOf(v1));
        BigDecimal b2 = new BigDecimal(String.valueOf(v2));
        return b1.divide(b2,scale,Rounding_mode).floatValue();
    }
}
