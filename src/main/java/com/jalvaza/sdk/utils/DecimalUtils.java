package com.jalvaza.sdk.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Exact decimal arithmetic and number texts.
 */
public class DecimalUtils {

    /**
     * Any other operation code adds.
     */
    private static final int OPERATION_ADD = 0;
    private static final int OPERATION_SUBTRACT = 1;
    private static final int OPERATION_MULTIPLY = 2;
    private static final int OPERATION_DIVIDE = 3;

    /**
     * Any other resultType returns the BigDecimal itself.
     */
    private static final int RESULT_DOUBLE = 1;
    private static final int RESULT_FLOAT = 3;

    /**
     * Folds the values left to right with the operation (0 add, 1 subtract, 2 multiply,
     * 3 divide), rounded half up to scale decimal places, and returns the result as a Double
     * (resultType 1), a Float (resultType 3) or else a BigDecimal.
     */
    public static Object calculate(int operation, int scale, int resultType, BigDecimal... values) {
        // At least one value is needed, since an empty array throws. A single value is only
        // rescaled.
        BigDecimal result = values[0];
        for (int i = 1; i < values.length; i++) {
            switch (operation) {
                case OPERATION_SUBTRACT:
                    result = result.subtract(values[i]);
                    break;
                case OPERATION_MULTIPLY:
                    result = result.multiply(values[i]);
                    break;
                case OPERATION_DIVIDE:
                    // Each division rounds to scale at once, so rounding carries along a chain: 1
                    // / 3 / 3 at scale 2 gives 0.33 / 3 = 0.11. A zero divisor throws
                    // ArithmeticException.
                    result = result.divide(values[i], scale, RoundingMode.HALF_UP);
                    break;
                default:
                    result = result.add(values[i]);
                    break;
            }
        }
        // setScale also pads, e.g. 6.5 at scale 2 becomes 6.50, and 1.005 becomes 1.01 half up.
        result = result.setScale(scale, RoundingMode.HALF_UP);
        switch (resultType) {
            case RESULT_DOUBLE:
                // A double may not hold the decimal exactly, e.g. 0.1.
                return result.doubleValue();
            case RESULT_FLOAT:
                return result.floatValue();
            default:
                return result;
        }
    }

    /**
     * The number in a DecimalFormat pattern such as "##0.##", with '.' as the decimal point.
     */
    public static String formatFloat(float value, String pattern) {
        // DecimalFormat rounds HALF_EVEN by default, e.g. 2.125 with "0.##" gives "2.12".
        return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    /**
     * A money amount with two decimals, e.g. "6.5" gives "6.50"; a text that is not a number is
     * returned unchanged.
     */
    public static String formatMoneyString(String amount) {
        try {
            // trim allows spaces around the number, and an exponent is accepted: "1e2" gives
            // "100.00", since toPlainString never writes an exponent.
            return new BigDecimal(amount.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException | NullPointerException e) {
            return amount;
        }
    }
}
