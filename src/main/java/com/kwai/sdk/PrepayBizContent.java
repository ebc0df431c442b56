/*
 * Holds the string fields of a prepay business content and turns them into a JSON object. Field
 * names are the JSON keys, so renaming a field changes the output key.
 */
package com.kwai.sdk;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.json.JSONObject;

public class PrepayBizContent {
  private String attach;
  private String currency_type;
  private String expired_on;
  private String limit_pay;
  private String notify_url;
  private String out_trade_no;
  private String return_url;
  private String subject;
  private String total_amount;
  private String user_ip;

  public String getAttach() {
    return attach;
  }

  public String getCurrency_type() {
    return currency_type;
  }

  public String getExpired_on() {
    return expired_on;
  }

  public String getLimit_pay() {
    return limit_pay;
  }

  public String getNotify_url() {
    return notify_url;
  }

  public String getOut_trade_no() {
    return out_trade_no;
  }

  public String getReturn_url() {
    return return_url;
  }

  public String getSubject() {
    return subject;
  }

  public String getTotal_amount() {
    return total_amount;
  }

  public String getUser_ip() {
    return user_ip;
  }

  public void setAttach(String attach) {
    this.attach = attach;
  }

  public void setCurrency_type(String currency_type) {
    this.currency_type = currency_type;
  }

  public void setExpired_on(String expired_on) {
    this.expired_on = expired_on;
  }

  public void setLimit_pay(String limit_pay) {
    this.limit_pay = limit_pay;
  }

  public void setNotify_url(String notify_url) {
    this.notify_url = notify_url;
  }

  public void setOut_trade_no(String out_trade_no) {
    this.out_trade_no = out_trade_no;
  }

  public void setReturn_url(String return_url) {
    this.return_url = return_url;
  }

  public void setSubject(String subject) {
    this.subject = subject;
  }

  public void setTotal_amount(String total_amount) {
    this.total_amount = total_amount;
  }

  public void setUser_ip(String user_ip) {
    this.user_ip = user_ip;
  }

  public String toJson() {
    HashMap<String, String> map = new HashMap<>();
    // getDeclaredFields on the runtime class lists only that class's own fields, in no guaranteed
    // order.
    Field[] fields = this.getClass().getDeclaredFields();
    JSONObject jsonObject = new JSONObject();
    try {
      for (Field field : fields) {
        // Each field has its own try, so one unreadable field is skipped while the rest are still
        // written.
        try {
          field.setAccessible(true);
          Object value = field.get(this);
          // Null and non-String fields are left out. Example: subject "coin" and total_amount
          // "100" with all others null give {"subject":"coin","total_amount":"100"}, key order not
          // guaranteed.
          if (value != null && value instanceof String) {
            jsonObject.put(field.getName(), value);
          }
        } catch (IllegalAccessException e) {
          e.printStackTrace();
        }
      }
    } catch (Exception e) {

    }
    // With every field null this returns "{}".
    return jsonObject.toString();
  }
}
