/*
 * Reads the scale and translation entries of an android.graphics.Matrix into a TransformInfo and
 * copies them onto a View's scale and translation properties. applyMatrixToView takes its values
 * from extractTransformInfo. Skew and perspective entries are never read.
 */
package com.ys7.saas.remote.control.util;

import android.graphics.Matrix;
import android.view.View;

public class MatrixUtils {


    /**
     * 从变换矩阵中提取缩放和平移信息
     * @param matrix 变换矩阵
     * @return TransformInfo 对象，包含缩放和平移信息
     */
    public static TransformInfo extractTransformInfo(Matrix matrix) {
        TransformInfo info = new TransformInfo();

        // 获取矩阵的9个值（3x3矩阵）
        float[] values = new float[9];
        matrix.getValues(values);

        // 提取缩放信息
        info.scaleX = values[Matrix.MSCALE_X];
        info.scaleY = values[Matrix.MSCALE_Y];

        // 提取平移信息
        info.translateX = values[Matrix.MTRANS_X];
        info.translateY = values[Matrix.MTRANS_Y];

        // 判断是否真的有变换
        info.hasScale = Math.abs(info.scaleX - 1.0f) > 0.001f ||
                Math.abs(info.scaleY - 1.0f) > 0.001f;
        info.hasTranslation = Math.abs(info.translateX) > 0.001f ||
                Math.abs(info.translateY) > 0.001f;

        return info;
    }

    /**
     * 将变换应用到View
     * @param matrix 变换矩阵
     * @param view 要应用变换的View
     */
    public static void applyMatrixToView(Matrix matrix, View view) {
        // The has-flags are not checked, so even an identity matrix resets the view to scale 1 and
        // translation 0.
        TransformInfo info = extractTransformInfo(matrix);
        view.setScaleX(info.scaleX);
        view.setScaleY(info.scaleY);
        view.setTranslationX(info.translateX);
        view.setTranslationY(info.translateY);
    }

    /**
     * 变换信息数据类
     */
    public static class TransformInfo {
        // 缩放信息
        public float scaleX = 1.0f;      // X轴缩放比例
        public float scaleY = 1.0f;      // Y轴缩放比例

        // 平移信息
        public float translateX = 0.0f;  // X轴平移距离
        public float translateY = 0.0f;  // Y轴平移距离

        // 变换类型标志
        public boolean hasScale = false;         // 是否有缩放
        public boolean hasTranslation = false;   // 是否有平移

        /**
         * Values print with two decimals, and the has-flags are left out.
         */
        @Override
        public String toString() {
            return String.format("Scale: (%.2f, %.2f), Translate: (%.2f, %.2f)",
                    scaleX, scaleY, translateX, translateY);
        }
    }
}
