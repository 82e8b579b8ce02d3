package com.galmeto.kkcommon.util;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 用代码生产9 Patch 图,不需要开发者制作出相应的图
 */
public class NinePatchFactory {

    /**
     * 创建9Patch
     *
     * @param source 原资源图
     * @param params params[0], params[1]: 纵向拉伸区域的起止 y 坐标;
     *               params[2], params[3]: 横向拉伸区域的起止 x 坐标;
     *               params[4]..params[7] (可选): content 的 top, bottom, left, right padding
     * @return 生成后的9Patch
     */
    public static NinePatchDrawable createNinePatch(Bitmap source, int... params) {
        // params needs at least four values, and fewer throws ArrayIndexOutOfBoundsException.
        // Padding is read only when exactly eight values are given.
        int yDivStart = params[0];
        int yDivEnd = params[1];

        int[] xdivs = new int[]{params[2], params[3]};
        int[] ydivs = new int[]{yDivStart, yDivEnd};

        // With two x and two y divs the size is 8 + 8 + 36 + 32 = 84 bytes, exactly what is
        // written below.
        int divX = xdivs.length * 4;
        int divY = ydivs.length * 4;

        // 36: 9 个颜色区, 32: 头部
        ByteBuffer buffer = ByteBuffer.allocate(divX + divY + 36 + 32).order(ByteOrder.nativeOrder());
        // The chunk is read as a native struct, so byte order must match the device. The three
        // count bytes must agree with the div arrays and the nine colors written later.
        byte wasSerialized = (byte) 0x01; // was serialized
        buffer.put(wasSerialized);
        buffer.put((byte) (divX / 4));
        buffer.put((byte) (divY / 4));
        buffer.put((byte) 9); // 颜色区个数
        buffer.putInt(0); // skip
        buffer.putInt(0); // skip

        // rect stays all zero unless eight params are given, which matches the zero padding in the
        // chunk.
        Rect rect = new Rect();
        // padding 顺序为 left, right, top, bottom
        if (params.length == 8) {
            buffer.putInt(params[6]); // left
            buffer.putInt(params[7]); // right
            buffer.putInt(params[4]); // top
            buffer.putInt(params[5]); // bottom
            rect.top = params[4];
            rect.bottom = params[5];
            rect.left = params[6];
            rect.right = params[7];
        } else {
            buffer.putInt(0); // left
            buffer.putInt(0); // right
            buffer.putInt(0); // top
            buffer.putInt(0); // bottom
        }
        buffer.putInt(0); // skip

        for (int x : xdivs) {
            buffer.putInt(x);
        }
        for (int y : ydivs) {
            buffer.putInt(y);
        }
        // color 不使用
        for (int i = 0; i < 9; i++) {
            buffer.putInt(1);
        }

        return new NinePatchDrawable(ResourceUtil.getResources(), source, buffer.array(), rect,
                null);
    }
}
