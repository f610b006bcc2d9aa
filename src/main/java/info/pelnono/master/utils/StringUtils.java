package info.pelnono.master.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.widget.TextView;

import info.pelnono.master.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Text helpers: prices, masked mobiles, links and keyword highlight.
 */
public class StringUtils {

    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isPhoneNumeric(CharSequence mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /**
     * Groups the integer part by thousands and keeps the fraction as given: "12345.60" gives
     * "12,345.60". A text that is not a number comes back unchanged.
     */
    public static String changeGeneralNum(String num) {
        if (TextUtils.isEmpty(num)) {
            return num;
        }
        try {
            new BigDecimal(num);
        } catch (NumberFormatException e) {
            return num;
        }
        String sign = num.startsWith("-") ? "-" : "";
        String digits = sign.isEmpty() ? num : num.substring(1);
        int dot = digits.indexOf('.');
        String integer = dot < 0 ? digits : digits.substring(0, dot);
        String fraction = dot < 0 ? "" : digits.substring(dot);
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < integer.length(); i++) {
            if (i > 0 && (integer.length() - i) % 3 == 0) {
                grouped.append(',');
            }
            grouped.append(integer.charAt(i));
        }
        return sign + grouped + fraction;
    }

    /**
     * An amount in yuan as ten-thousands with at most two decimals: 125000 gives "12.5万".
     */
    public static String getWANPriceString(double amount) {
        BigDecimal wan = BigDecimal.valueOf(amount).divide(new BigDecimal(10000)).setScale(2, BigDecimal.ROUND_HALF_UP);
        return wan.stripTrailingZeros().toPlainString() + "万";
    }

    /**
     * Masks the middle four digits: "13812345678" gives "138****5678".
     */
    public static String getHideMobile(String mobile) {
        if (mobile == null || mobile.length() < 11) {
            return mobile;
        }
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    /**
     * Seconds since the epoch of time read with format, 0 when it cannot be read.
     */
    public static long getTimeStamp(String time, String format) {
        try {
            return new SimpleDateFormat(format, Locale.CHINA).parse(time).getTime() / 1000L;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The text with its web addresses as tappable links.
     */
    public static SpannableString formatContent(Context context, String content) {
        SpannableString spannableString = new SpannableString(content == null ? "" : content);
        Linkify.addLinks(spannableString, Linkify.WEB_URLS);
        return spannableString;
    }

    /**
     * Shows content in textView with tappable web addresses.
     */
    public static void setHyperText(Context context, TextView textView, String content) {
        textView.setText(formatContent(context, content));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Shows content with every occurrence of keyword (ignoring case) in the accent colour.
     */
    public static void setKeywordHighlight(TextView textView, String content, String keyword) {
        if (content == null) {
            content = "";
        }
        SpannableString spannableString = new SpannableString(content);
        if (!TextUtils.isEmpty(keyword)) {
            int color = textView.getResources().getColor(R.color.text_orange);
            String lower = content.toLowerCase(Locale.ROOT);
            String key = keyword.toLowerCase(Locale.ROOT);
            int start = lower.indexOf(key);
            while (start >= 0) {
                spannableString.setSpan(new ForegroundColorSpan(color), start, start + key.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = lower.indexOf(key, start + key.length());
            }
        }
        textView.setText(spannableString);
    }
}
