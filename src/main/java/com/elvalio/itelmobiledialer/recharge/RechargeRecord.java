package com.elvalio.itelmobiledialer.recharge;

import java.io.Serializable;

/**
 * One recharge record of the recharge report.
 */
public final class RechargeRecord implements Serializable {
    /**
     * Serializable so that a list of records can travel as the "records" intent extra.
     */
    public String label;
    public String amount;
    public String rechargeBy;
    /** Server form "yyyy-MM-dd HH:mm:ss". */
    public String dateTime;
}
