/*
 * Formats floats with digit grouping and a decimal count fixed at construction, kept in decimals.
 */
package numberformat;

import java.text.DecimalFormat;

public class PrecisionFormatter extends ValueFormatter {
    public DecimalFormat formatter;

    public int decimals;

    public PrecisionFormatter(int decimals) {
        this.decimals = decimals;

        StringBuffer b = new StringBuffer();
        for (int i = 0; i < decimals; i++) {
            if (i == 0) {
                b.append(".");
            }
            b.append("0");
        }

        // With decimals 1 the pattern is "###,###,###,##0.0": 3.14 prints "3.1", rounding by
        // DecimalFormat's half-even default.
        formatter = new DecimalFormat("###,###,###,##0" + b.toString());
    }

    @Override
    public String format(float value) {
        return formatter.format(value);
    }
}
