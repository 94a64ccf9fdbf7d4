/*
 * Holds a contract's customer, opportunity, parties, description, amounts, number and follow flag
 * in private fields that have no accessors in this class, plus an inner Data type with getters and
 * setters for three strings named Sign, Start and End.
 */
package com.eltavik.emaster.model;

public class Contract {
    private Customer Customer;
    private Chance   Chance;
    private String Id;
    private String Name;
    private String Text;
    private String CustSigner;
    private String GoodsDesc;
    private String Desc;
    private int Sale;
    private String SignerId;
    private String Involves;
    private String OwnerId;
    private boolean IsFollow;                //合同是否关注
    private int Price;
    private int PayRecordPrice;
    private String CtrnNo;

    /**
     * Data is a non-static inner class, so creating one takes an enclosing Contract instance, as
     * in contract.new Data().
     */
    public class Data
    {
        String Sign;
        public String getSign() {
            return Sign;
        }

        public void setSign(String sign) {
            Sign = sign;
        }

        public String getStart() {
            return Start;
        }

        public void setStart(String start) {
            Start = start;
        }

        public String getEnd() {
            return End;
        }

        public void setEnd(String end) {
            End = end;
        }

        String Start;

        String End;
    }
}
