/*
 * A UserInfoBean built empty or from a JSON response object.
 */
package com.pribelor.magics.entity;

import org.json.JSONObject;

public class HotUserBean extends UserInfoBean {
    public HotUserBean(){}
    public HotUserBean(JSONObject responseData) {
        super(responseData);
    }

}
