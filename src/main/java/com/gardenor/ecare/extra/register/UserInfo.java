/*
 * A serializable value holder for a device user's IMEI, gender, nickname, height, weight and phone
 * number.
 */
package com.gardenor.ecare.extra.register;

import java.io.Serializable;

public class UserInfo implements Serializable{

    /**
     * A fixed ID keeps serialized instances readable while the fields stay compatible.
     */
    private static final long serialVersionUID = -5885868666202988793L;
    public String imei;
    public int gender;
    public String nickName;
    public int height;
    public int weight;
    public String phoneNumber;
}
