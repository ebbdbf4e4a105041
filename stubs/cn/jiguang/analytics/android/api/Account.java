package cn.jiguang.analytics.android.api;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the analytics SDK's account: its id and attributes, in order.
 */
public class Account {

    final String accountId;
    private final Map<String, Object> attributes = new LinkedHashMap<>();

    public Account(String accountId) {
        this.accountId = accountId;
    }

    public void setCreationTime(long creationTime) {
        attributes.put("creationTime", creationTime);
    }

    public void setName(String name) {
        attributes.put("name", name);
    }

    public void setSex(int sex) {
        attributes.put("sex", sex);
    }

    public void setPaid(int paid) {
        attributes.put("paid", paid);
    }

    public void setBirthdate(String birthdate) {
        attributes.put("birthdate", birthdate);
    }

    public void setPhone(String phone) {
        attributes.put("phone", phone);
    }

    public void setEmail(String email) {
        attributes.put("email", email);
    }

    public void setWechatId(String wechatId) {
        attributes.put("wechatId", wechatId);
    }

    public void setQqId(String qqId) {
        attributes.put("qqId", qqId);
    }

    public void setWeiboId(String weiboId) {
        attributes.put("weiboId", weiboId);
    }

    @Override
    public String toString() {
        return "account " + accountId + " " + attributes;
    }
}
