package com.mm.web_services.services;

import com.mm.web_services.base.ServiceBase;

import gk.csinterface.snb.SocietyUser;
import gk.csinterface.snb.UserInfo;

/**
 * Logging in: the stored-session check at start-up, and the OTP login by mobile number or e-mail.
 */
public class LoginOTPServices extends ServiceBase {

    /**
     * Checks a stored login. Result 1 gives the user's id, society id and roles; 2 deactivated,
     * 3 deleted, 4 the number is not the user's, 5 no gatekeeper role, 0 failed. Null when there
     * is no answer.
     */
    public SocietyUser userAuthentication(long userId, String mobile, String deviceId, String gcmId) {
        return post("userAuthentication",
                args("userId", userId, "mobile", mobile, "deviceId", deviceId, "gcmId", gcmId),
                SocietyUser.class);
    }

    /**
     * Asks the server to send a login OTP to a mobile number or e-mail address: 1 sent, 2 not
     * registered, 3 deactivated, 0 failed.
     */
    public int sendOTPtoLogin(String loginId, boolean isEmail) {
        return postForResult("sendOTPtoLogin", args("loginId", loginId, "isEmail", isEmail));
    }

    /**
     * Checks the OTP; contactNumber holds the login id and emailVerified says whether it is an
     * e-mail address. Result 1 gives the user's details and roles; 2 wrong OTP, 3 deactivated,
     * 0 failed. Null when there is no answer.
     */
    public UserInfo userVerificationWithOTP(UserInfo userInfo) {
        return post("userVerificationWithOTP", userInfo, UserInfo.class);
    }
}
