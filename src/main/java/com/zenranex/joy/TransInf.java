/*
 * Holds one purchase record as strings, each starting as "", so a TransInf never filled from a row
 * has empty rather than null fields. TransDbHelper writes these to the trans table and reads them
 * back from it, storing order as orderid.
 */
package com.zenranex.joy;

public class TransInf {
    String sku = "";
    String type = "";
    String price = "";
    String priceAmountMicros = "";
    String priceCurrencyCode = "";
    String title = "";
    String description = "";
    String ext = "";
    String googlePurchaseData = "";
    String googleSignature = "";
    String googleOrder = "";
    String order ="";
    
  public TransInf() {
    super();
  }
  
  @Override
  public String toString() {
    return "TransInf [sku=" + sku + ", type=" + type + ", price=" + price
        + ", priceAmountMicros=" + priceAmountMicros
        + ", priceCurrencyCode=" + priceCurrencyCode + ", title=" + title
        + ", description=" + description + ", ext=" + ext
        + ", googlePurchaseData=" + googlePurchaseData
        + ", googleSignature=" + googleSignature + ", googleOrder="
        + googleOrder + ", order=" + order + "]";
  }

}
