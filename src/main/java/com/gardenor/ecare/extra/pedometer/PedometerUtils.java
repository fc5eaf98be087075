package com.gardenor.ecare.extra.pedometer;

/**
 * 记步相关工具
 */
public class PedometerUtils {
    /**
     * 根据身高体重和步数计算卡路里
     */
    public static float getCalorie(int hight, int weight, int stepCount) {
        float calorie = 0;
        if (stepCount != 0) {
            calorie = 0.58f * weight + 0.53f * hight + 0.04f * stepCount - 135;
            if (calorie < 0) {
                calorie = 0;
            }
        }
        return calorie;
    }

    /**
     * 根据身高和步数计算距离
     */
    public static float getDistance(float hight, int stepCount) {
        float distance;
        if (hight < 154f) {
            distance = ((stepCount * hight * 16 / 42) + hight / 7) / 100000f;
        } else if (hight > 174f) {
            distance = ((stepCount * hight * 17 / 42) + hight / 7) / 100000f;
        } else {
            distance = ((stepCount * hight * 11 / 28) + hight / 7) / 100000f;
        }
        return distance;
    }

}
