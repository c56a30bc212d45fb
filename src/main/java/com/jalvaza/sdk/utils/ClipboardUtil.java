package com.jalvaza.sdk.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Clipboard copy, styled text spans, and the real-name checks (Chinese name, resident ID number).
 */
public class ClipboardUtil {

    /**
     * Chinese characters, parts of a minority name joined by a middle dot, e.g. "阿依·买买提".
     */
    private static final Pattern CHINESE_NAME = Pattern.compile("^[\\u4e00-\\u9fa5]+([·•][\\u4e00-\\u9fa5]+)*$");

    /**
     * 17 digits and a check character (digit or X).
     */
    private static final Pattern ID_CARD = Pattern.compile("^[1-9]\\d{16}[0-9Xx]$");

    /**
     * The weight of each of the first 17 characters in the check sum, by position.
     */
    private static final int[] ID_CARD_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    /**
     * Indexed by the sum mod 11, e.g. a remainder of 2 gives 'X'.
     */
    private static final char[] ID_CARD_CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * 复制文本到剪贴板
     */
    public static void copyText(Context context, String label, String text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText(label, text));
    }

    /**
     * Same as copyText.
     */
    public static void copyToClipboard(Context context, String label, String text) {
        copyText(context, label, text);
    }

    /**
     * Styles text[start, end): a click span, background and foreground colour, text size in px,
     * Typeface style, underline and strikethrough. A null span or a 0 value leaves that style off.
     */
    public static SpannableStringBuilder createSpannable(String text, ClickableSpan clickableSpan, int start, int end,
                                                         int backgroundColor, int foregroundColor, int textSizePx,
                                                         int textStyle, boolean underline, boolean strikethrough) {
        // start and end must lie within text with start <= end, or setSpan throws.
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // EXCLUSIVE_EXCLUSIVE: text inserted at either edge of [start, end) does not take on the
        // styles.
        int flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
        if (clickableSpan != null) {
            builder.setSpan(clickableSpan, start, end, flags);
        }
        // A colour of 0 (fully transparent) can't be set this way, since 0 means "off".
        if (backgroundColor != 0) {
            builder.setSpan(new BackgroundColorSpan(backgroundColor), start, end, flags);
        }
        if (foregroundColor != 0) {
            builder.setSpan(new ForegroundColorSpan(foregroundColor), start, end, flags);
        }
        if (textSizePx != 0) {
            builder.setSpan(new AbsoluteSizeSpan(textSizePx), start, end, flags);
        }
        // Typeface.NORMAL is 0, so 0 also leaves the style off.
        if (textStyle != Typeface.NORMAL) {
            builder.setSpan(new StyleSpan(textStyle), start, end, flags);
        }
        if (underline) {
            builder.setSpan(new UnderlineSpan(), start, end, flags);
        }
        if (strikethrough) {
            builder.setSpan(new StrikethroughSpan(), start, end, flags);
        }
        return builder;
    }

    /**
     * Same as createSpannable.
     */
    public static CharSequence buildSpannable(String text, ClickableSpan clickableSpan, int start, int end,
                                              int backgroundColor, int foregroundColor, int textSizePx,
                                              int textStyle, boolean underline, boolean strikethrough) {
        return createSpannable(text, clickableSpan, start, end, backgroundColor, foregroundColor, textSizePx,
                textStyle, underline, strikethrough);
    }

    /**
     * Colours the text between the first fromMarker and the toMarker after it, e.g. the number in
     * "乐币余额:100个" between ":" and "个". Without both markers the text stays plain.
     */
    public static CharSequence highlightText(Context context, String text, int colorResId, String fromMarker, String toMarker) {
        // An empty fromMarker matches at 0, so the colouring then starts at the beginning.
        int from = text.indexOf(fromMarker);
        if (from < 0) {
            return text;
        }
        int start = from + fromMarker.length();
        // Searched from start, so a toMarker before or inside fromMarker is not used. For
        // "乐币余额:100个", ":" is at 4, start is 5 and "个" is at 8, which colours "100". An empty
        // toMarker gives end == start and colours nothing.
        int end = text.indexOf(toMarker, start);
        if (end < 0) {
            return text;
        }
        // Only the foreground colour is set; every other style is passed as off.
        return createSpannable(text, null, start, end, 0, context.getResources().getColor(colorResId), 0,
                Typeface.NORMAL, false, false);
    }

    /**
     * Same as highlightText.
     */
    public static CharSequence highlightBetween(Context context, String text, int colorResId, String fromMarker, String toMarker) {
        return highlightText(context, text, colorResId, fromMarker, toMarker);
    }

    /**
     * A Chinese name: Chinese characters only, with a middle dot between the parts of a minority
     * name. The length is checked by the caller.
     */
    public static boolean isValidName(String name) {
        return !TextUtils.isEmpty(name) && CHINESE_NAME.matcher(name).matches();
    }

    /**
     * An 18-character resident ID number (GB 11643): 17 digits with a real birth date at 7-14,
     * and a check character equal to the weighted sum of the 17 digits mod 11 mapped through
     * "10X98765432".
     */
    public static boolean isValidIdCard(String id) {
        // The pattern also rules out a leading 0 and any letter except a final X.
        if (TextUtils.isEmpty(id) || !ID_CARD.matcher(id).matches()) {
            return false;
        }
        // A new format on every call, as a SimpleDateFormat must not be shared between threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        // Non-lenient, so a date such as 19900230 fails to parse instead of rolling over into
        // March.
        format.setLenient(false);
        try {
            // Index 6 to 13 holds yyyyMMdd; a birth date later than now is rejected.
            if (format.parse(id.substring(6, 14)).getTime() > System.currentTimeMillis()) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Every one of these 17 characters is a digit, as the pattern has already checked.
            sum += (id.charAt(i) - '0') * ID_CARD_WEIGHTS[i];
        }
        // A lowercase x counts as X. For example, a sum of 189 leaves 2 and needs 'X'.
        return Character.toUpperCase(id.charAt(17)) == ID_CARD_CHECK_CODES[sum % 11];
    }
}
