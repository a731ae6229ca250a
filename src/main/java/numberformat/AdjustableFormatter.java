/*
 * Formats floats with digit grouping and fixed decimals that setPrecision can reset later.
 */
package numberformat;

import java.text.DecimalFormat;

public class AdjustableFormatter extends ValueFormatter {
    public DecimalFormat formatter;

    public AdjustableFormatter(int decimals){
        setPrecision(decimals);
    }

    @Override
    public String format(float value) {
        return formatter.format(value);
    }

    public void setPrecision(int decimals){
        StringBuffer b = new StringBuffer();
        for(int i=0; i<decimals; i++){
            if(i == 0){
                b.append(".");
            }
            b.append("0");
        }

        // decimals 2 gives the pattern "###,###,###,##0.00", so 1234.5 prints as "1,234.50" in an
        // English locale; 0 or less drops the point.
        formatter = new DecimalFormat("###,###,###,##0" + b.toString());
    }
}
