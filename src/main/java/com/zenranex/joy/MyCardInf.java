/*
 * Holds one MyCard purchase as plain strings. MyCardPay fills ext and productid before asking for
 * a pay order and fills the rest from that reply. TransDbHelper stores each object as a
 * MycardTable row and reads rows back into new objects for the leak-recovery pass.
 */
package com.zenranex.joy;

public class MyCardInf {
    /**
     * Set to the middle-server order, while order holds the one from the pay-order reply.
     */
    String ext;
    /**
     * Stored as the MycardTable primary key orderid, so insert and removeMyCard identify the row
     * by it.
     */
    String order;
    String productid;
    String message;
    String mycardauth;
    String mycardtradeseq;

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getProductid() {
        return productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMycardauth() {
        return mycardauth;
    }

    public void setMycardauth(String mycardauth) {
        this.mycardauth = mycardauth;
    }

    public String getMycardtradeseq() {
        return mycardtradeseq;
    }

    public void setMycardtradeseq(String mycardtradeseq) {
        this.mycardtradeseq = mycardtradeseq;
    }

    public MyCardInf() {
        super();
    }

    @Override
    public String toString() {
        return "MyCardInf [ext=" + ext + ", order=" + order + ", productid=" + productid + ", message=" + message
                + ", mycardauth=" + mycardauth + ", mycardtradeseq=" + mycardtradeseq + "]";
    }

}
