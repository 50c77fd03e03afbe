/*
 * Static helpers that turn numbers or numeric strings into display text: grouped amounts, 万 or 元
 * units, fixed or trimmed decimals, two-digit padding, a numeric check and a date prefix. The
 * String overloads parse their input and delegate to the double versions. Most helpers catch
 * exceptions and return a fallback such as "0", "" or 0.
 */
package com.jalretor.homeblinddate.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 数字处理的工具类
 * 
 */
public class NumberFormatUtil
{

	/**
	 * 数值转换为金额字符串
	 */
	public static String num2currency(String num)
	{
		// Empty input returns "0", but non-numeric text still throws from parseDouble because it
		// sits outside any try.
		if (TextUtils.isEmpty(num))
			return "0";

		double numd = Double.parseDouble(num);

		return num2currency(numd);
	}

	/**
	 * 数值转换为金额字符串
	 */
	public static String num2currency(double numd)
	{
		try
		{
			// Uses the default locale with grouping and at most three fraction digits, e.g.
			// 1234567.891 gives "1,234,567.891" under a US locale.
			NumberFormat numberFormat = NumberFormat.getNumberInstance();
			return numberFormat.format(numd);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return "0";
	}

	/**
	 * 金额格式化
	 * 
	 * @param num
	 * @return
	 */
	public static String formatMoneyWan(String num)
	{
		if (TextUtils.isEmpty(num))
			return "0";

		double numd = Double.parseDouble(num);

		return formatMoneyWan(numd);
	}

	/**
	 * 金额格式化
	 * 
	 * @param numd
	 * @return
	 */
	public static String formatMoneyWan(double numd)
	{
		try
		{
			if (numd < 10000)
			{
				// Amounts below 10000 come back unscaled as Double.toString, e.g. 9500 gives
				// "9500.0", while 25000 becomes 2.5 and then "2.5".
				return String.valueOf(numd);
			}
			double wan = numd / 10000;
			return num2currency(wan);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return "0";
	}

	/**
	 * 金额格式化(万或元)
	 * 
	 * @param num
	 * @return
	 */
	public static String formatMoneyWanUnit(String num)
	{
		if (TextUtils.isEmpty(num))
			return "元";

		double numd = Double.parseDouble(num);

		return formatMoneyWanUnit(numd);
	}

	/**
	 * 金额格式化(万或元)
	 * 
	 * @param numd
	 * @return
	 */
	public static String formatMoneyWanUnit(double numd)
	{
		try
		{
			// Applies the same 10000 threshold as formatMoneyWan, so the two calls together give
			// the number and its unit.
			if (numd < 10000)
			{
				return "元";
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return "万";
	}

	/**
	 * 保留两位小数
	 * 
	 * @param numStr
	 * @return
	 */
	public static String numPoint2(String numStr)
	{
		try
		{
			double num = Double.parseDouble(numStr);
			// Always two decimals with at least one integer digit, e.g. "3.456" gives "3.46"; null
			// or invalid input returns "".
			DecimalFormat df = new DecimalFormat("##0.00");
			return df.format(num);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return "";
	}

	// 保留两位小数且不四舍五入
	public static double numPoint2NoRounded(double num)
	{
		// Stays 0.0 when formatting or parsing fails. A result such as ".5" from the ".##" pattern
		// still parses back to 0.5.
		double ns = 0.0;
		try
		{
			// FLOOR rounds toward negative infinity, so 1.239 gives 1.23 but -1.231 gives -1.24.
			// The text is parsed back, so it is formatted with a point whatever the locale.
			DecimalFormat df = new DecimalFormat(".##", DecimalFormatSymbols.getInstance(Locale.US));
			// ROUND_FLOOR 表示丢弃末尾数字
			df.setRoundingMode(RoundingMode.FLOOR);

			return ns = Double.valueOf(df.format(num));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return ns;
	}

	/**
	 * 保留两位小数
	 * 
	 * @param num
	 * @return
	 */
	public static double numPoint2(double num)
	{
		double ns = 0.0;
		try
		{
			// A US locale keeps the point so Double.valueOf can read the text back. Trailing zeros
			// do not survive, e.g. 1.2 formats as "1.20" and returns 1.2.
			DecimalFormat df = new DecimalFormat("##0.00", DecimalFormatSymbols.getInstance(Locale.US));
			ns = Double.valueOf(df.format(num));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return ns;
	}

	/**
	 * 保留两位小数
	 * 
	 * @param numStr
	 * @return
	 */
	public static float Point2(String numStr)
	{
		float ns = 0;
		try
		{
			// "###.00" has no mandatory integer digit, so 0.5 formats as ".50", which
			// Float.valueOf still accepts.
			DecimalFormat df = new DecimalFormat("###.00", DecimalFormatSymbols.getInstance(Locale.US));
			ns = Float.valueOf(df.format(Float.valueOf(numStr)));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return ns;
	}

	/**
	 * 保留一位小数去掉无用的0点
	 * 
	 * @param num
	 * @return
	 */
	public static String Point1AndNoDot(double num)
	{
		String rnums = "";
		try
		{
			if (num != 0)
			{
				// "##0.0" keeps a leading zero, so 0.04 formats as "0.0" and is stripped to "0".
				DecimalFormat df = new DecimalFormat("##0.0");
				rnums = df.format(num);
				// Trims only when there is a point, e.g. 3.0 gives "3.0", then "3.", then "3".
				if (rnums.indexOf(".") > 0)
				{
					// 正则表达
					rnums = rnums.replaceAll("0+?$", "");// 去掉多余的0
					rnums = rnums.replaceAll("[.]$", "");// 如最后一位是.则去掉
				}
			}
			else
			{
				rnums = "0";
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return rnums;
	}

	/**
	 * 保留一位小数
	 * 
	 * @param num
	 * @return
	 */
	public static String point1(String num)
	{
		String rnums = "";
		try
		{
			// There is no mandatory integer digit, so 0.3 gives ".3" while 12 gives "12.0".
			DecimalFormat df = new DecimalFormat("##.0");
			rnums = df.format(Double.valueOf(num));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return rnums;
	}

	/**
	 * 保留两位小数
	 * 
	 * @param num
	 * @return
	 */
	public static String point2(String num)
	{
		String rnums = "";
		try
		{
			// For example, 12 gives "12.00" and 0.5 gives ".50".
			DecimalFormat df = new DecimalFormat("##.00");
			rnums = df.format(Double.valueOf(num));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return rnums;
	}

	/**
	 * 最多只显示2位数字
	 * 
	 * @param value
	 * @return
	 */
	public static String numLeftZero(int value)
	{
		NumberFormat nf = NumberFormat.getInstance();
		nf.setGroupingUsed(false);
		// The maximum cuts off high digits and the minimum pads with zeros, so 5 gives "05" and
		// 123 gives "23".
		nf.setMaximumIntegerDigits(2); // 设置最大整数位数
		nf.setMinimumIntegerDigits(2); // 设置最小整数位数
		// 格式化后所得的数
		String str = nf.format(value);
		return str;
	}

	/**
	 * 获得时间字符串(不带时间)
	 * 
	 * @param dateStr
	 * @return
	 */
	public static String subDate(String dateStr)
	{
		String subdateStr = "";
		if (dateStr != null && !"".equals(dateStr))
		{
			// Keeps the text before the first space; text without a space comes back whole.
			subdateStr = dateStr.split(" ")[0];
		}
		return subdateStr;
	}

	/**
	 * 判断是否为数字
	 * 
	 * @param numStr
	 * @return
	 */
	public static boolean isNumeri(String numStr)
	{
		// Accepts digits with at most one point and optional trailing digits, so "12", "12." and
		// "12.5" match but ".5", "-1" and "" do not.
		Pattern pattern = Pattern.compile("^[0-9]+\\.{0,1}[0-9]*$"); // 匹配的模式
		Matcher isNum = pattern.matcher(numStr);

		if (isNum.matches())
		{
			return true;
		}
		else
			return false;
	}

	/**
	 * 格式化成金额类型
	 */
	public static String ToMenoyStyle(String value)
	{
		String str = "";
		if (value != null && !"".equals(value))
		{
			// Because value is non-empty here, this is false only for exactly "0"; "0.0" goes
			// through formatting and ends as "0".
			if (!"0".endsWith(value))
			{
				// "0.##" already drops trailing zeros, e.g. 3.456 gives "3.46" and 12.5 gives
				// "12.5".
				DecimalFormat df = new DecimalFormat("0.##");
				str = df.format(Double.valueOf(value));
				str = subZeroAndDot(str);
			}
			else
			{
				str = "0";
			}
		}
		else
		{
			str = "0";
		}
		return str;
	}

	public static String ToMenoyStyle(double value)
	{
		String str = "";
		if (value != 0.0)
		{
			DecimalFormat df = new DecimalFormat("0.##");
			str = df.format(value);
			str = subZeroAndDot(str);
		}
		else
		{
			str = "0";
		}
		return str;
	}

	/**
	 * 移除 .00 只保留
	 * 
	 * @param s
	 * @return
	 */
	public static String subZeroAndDot(String s)
	{
		// The point check stops integers such as "100" from losing zeros; "12.50" gives "12.5" and
		// "3.00" gives "3".
		if (s.indexOf(".") > 0)
		{
			// 正则表达
			s = s.replaceAll("0+?$", "");// 去掉多余的0
			s = s.replaceAll("[.]$", "");// 如最后一位是.则去掉
		}
		return s;
	}

	public static String subZeroAndDotBao(String s)
	{
		// Expects a range like "1.50-2.00", which gives "1.5-2". Input needs at least one hyphen,
		// and only the first two parts are rejoined.
		String[] args = s.split("-");
		for (int i = 0; i < args.length; i++)
		{
			if (args[i].indexOf(".") > 0)
			{
				// 正则表达
				args[i] = args[i].replaceAll("0+?$", "");// 去掉多余的0
				args[i] = args[i].replaceAll("[.]$", "");// 如最后一位是.则去掉
			}
		}
		return args[0] + "-" + args[1];
	}

	public static String formatNumberSplit(double number)
	{
		String str = "";
		if (number != 0.0)
		{
			// Groups thousands with two decimals, e.g. 1234.5 gives "1,234.50", while zero gives
			// "0" rather than "0.00".
			DecimalFormat df = new DecimalFormat("#,##0.00");
			str = df.format(number);
		}
		else
		{
			str = "0";
		}
		return str;
	}

	/**
	 * 将数字转换成标准的保留2位小数(四舍五入)
	 */
	public static String to2dotString(String ns)
	{
		// Built from the string, so there is no binary rounding error: "2.345" gives "2.35" and
		// "1" gives "1.00". Non-numeric text throws.
		BigDecimal bd = new BigDecimal(ns);
		bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
		return bd.toString();
	}
}
