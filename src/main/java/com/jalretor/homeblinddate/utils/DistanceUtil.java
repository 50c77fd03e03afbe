/*
 * Turns a distance string in metres into display text, using whole metres below 1000 and
 * kilometres with two decimals from 1000 up.
 */
package com.jalretor.homeblinddate.utils;

import java.text.DecimalFormat;

/**
 * 距离相关的工具类
 *
 */
public class DistanceUtil
{
    /**
     * 获得距离字符串
     */
    public static String getDistance(String distance)
    {
        // A null or non-numeric string throws here before any formatting.
        float dis = Float.parseFloat(distance);
        if (dis < 1000)
        {
            // 单位米
            if (distance.contains("."))
            {
                // Cuts the fraction without rounding, e.g. "999.7" becomes "999米".
                distance = distance.substring(0, distance.indexOf("."));
                distance += "米";
            }
            else
            {
                distance = (int) dis + "米";
            }
        }
        else if (dis >= 1000)
        {
            DecimalFormat dcmFmt = new DecimalFormat("0.00");
            // For example, "1500" gives 1.5, which is formatted as "1.50公里".
            distance = dcmFmt.format(dis / 1000);
            // 单位千米
            distance += "公里";
        }

        return distance;
    }

}
