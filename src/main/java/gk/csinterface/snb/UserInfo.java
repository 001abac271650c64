package gk.csinterface.snb;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Model class used to store and retrieve the User's
 * information
 */
public class UserInfo implements Serializable {

    /**
     * Stores the profile image in form of Bytes
     */
    private byte[] image;

    /**
     * Stores the qrCode
     */
    private String qrCode;

    /**
     * Stores the entered Name of the user
     */
    private String name;

    /**
     * Stores the entered ContactNumber of the user
     */
    private String contactNumber;

    /**
     * Stores the ImageUrl of the profile image of User
     */
    private String imageUrl;

    /**
     * Stores the idProof of the user
     */
    private byte[] idProof;

    /**
     * Stores the ImageUrl of the idProof of User
     */
    private String idProofUrl;

    /**
     * Stores the entered Email of the user
     */
    private String email;

    /**
     * Stores the entered Password of the user
     */
    private String password;

    /**
     * Stores the Intercom of the user
     */
    private String intercom;

    /**
     * Stores the flag value to indicate type of login
     */
    private int isLoginType;

    /**
     * Stores the GcmId of the user
     */
    private String gcmId;

    /**
     * Stores the fcmId of the user
     */
    private String fcmId;

    /**
     * Stores the DeviceId of the user
     */
    private String deviceId;

    /**
     * ID of the user is stored
     */
    private long id;

    /**
     * Stores the orientation of the Idproof image
     */
    private int imgOrientationIdProof;

    /**
     * Stores the orientation of the profile image
     */
    private int imgOrientationProfileImg;

    /**
     * Only collection default in this class; the other reference fields start as null.
     */
    private ArrayList<SocietyRoleModel> societyRoleArrayList = new ArrayList<>();

    /**
     * stores the result
     */
    private int result;

    /**
     * Stores the name of the Society
     */
    private String societyName;

    /**
     * Stores the selected roleID
     *
     */
    private String roleId;

    /**
     * stores the value of societyId
     */
    private long societyId;

    /**
     * {@link UserStatus UserStatus value} of the user
     */
    private UserStatus userStatus;

    /**
     * boolean value whether the profile image is deleted
     */
    private boolean profileDelete;

    /**
     * boolean value whether the idProof is deleted
     */
    private boolean isIdProofDelete;

    /**
     * boolean value for location share
     */
    private boolean shareviewFlag;

    /**
     * boolean value whether the email is verified
     */
    private boolean isEmailVerified;

    /**
     * boolean value whether the number is verified
     */
    private boolean isNumberVerified;

    /**
     * stores the OTP Code
     */
    private String otpCode;


    /**
     * Shallow copy: the image and idProof byte arrays and the role list are shared with the
     * original, so editing them in place changes both objects.
     */
    @Override
    public UserInfo clone() {

        UserInfo userInfo = new UserInfo();

        userInfo.setSocietyId(this.societyId);
        userInfo.setName(this.name);
        userInfo.setId(this.id);
        userInfo.setEmail(this.email);
        userInfo.setPassword(this.password);
        userInfo.setImageUrl(this.imageUrl);
        // The array reference is shared, not copied; modify bytes only after cloning the array
        // itself.
        userInfo.setImage(this.image);
        userInfo.setIdProofUrl(this.idProofUrl);
        // Shared array reference, as with the profile image above.
        userInfo.setIdProof(this.idProof);
        userInfo.setContactNumber(this.contactNumber);
        userInfo.setIntercom(this.intercom);
        userInfo.setGcmId(this.gcmId);
        userInfo.setSocietyName(this.societyName);
        userInfo.setRoleId(this.roleId);
        userInfo.setUserStatus(this.userStatus);
        userInfo.setResult(this.result);
        userInfo.setDeviceId(this.deviceId);
        userInfo.setProfileDelete(this.profileDelete);
        userInfo.setImgOrientationIdProof(this.imgOrientationIdProof);
        userInfo.setImgOrientationProfileImg(this.imgOrientationProfileImg);
        userInfo.setQrCode(this.qrCode);
        userInfo.setShareviewFlag(this.shareviewFlag);
        userInfo.setEmailVerified(this.isEmailVerified);
        userInfo.setFcmId(this.fcmId);
        userInfo.setOtpCode(this.otpCode);
        userInfo.setNumberVerified(this.isNumberVerified);
        userInfo.setIdProofDelete(this.isIdProofDelete);
        userInfo.setIsLoginType(this.isLoginType);
        // Same list instance as the source; adding roles to the clone also adds them to the
        // original.
        userInfo.setSocietyRoleArrayList(this.societyRoleArrayList);

        return userInfo;
    }

    /**
     * Returns the value entered in the Contact Number
     *
     * @return entered contactNumber
     */
    public String getContactNumber() {
        return contactNumber;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Uses the get prefix rather than is, unlike isNumberVerified, so bean-style tools may map the
     * two flags differently.
     */
    public boolean getEmailVerified() {
        return isEmailVerified;
    }

    /**
     * returns the FcmId value
     */
    public String getFcmId() {
        return fcmId;
    }

    /**
     * returns the GcmId value
     */
    public String getGcmId() {
        return gcmId;
    }

    /**
     * returns the ID value
     */
    public long getId() {
        return id;
    }


    /**
     * returns the idProof image bytes
     */
    public byte[] getIdProof() {
        // Returns the stored array itself, not a copy, so callers can change its bytes.
        return idProof;
    }

    /**
     * returns the ImageUrl for the idProof of User
     */
    public String getIdProofUrl() {
        return idProofUrl;
    }

    /**
     * returns the profile image bytes
     */
    public byte[] getImage() {
        // Returns the stored array itself; writes to it change this object.
        return image;
    }
    /**
     * returns the ImageUrl for the profile image of User
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * returns the orientation of the idProof image
     *
     * @return Orientation of the idProof image
     */
    public int getImgOrientationIdProof() {
        return imgOrientationIdProof;
    }

    /**
     * returns the orientation of the profile image
     *
     * @return Orientation of the profile image
     */
    public int getImgOrientationProfileImg() {
        return imgOrientationProfileImg;
    }

    /**
     * Returns the value entered in the Intercom
     *
     * @return entered Intercom
     */
    public String getIntercom() {
        return intercom;
    }

    /**
     * Returns the flag value indicating the type of login
     *
     * @return login type
     */
    public int getIsLoginType() {
        // Zero until set.
        return isLoginType;
    }

    /**
     * Returns the value entered in the Name
     *
     * @return entered name
     */

    public String getName() {
        return name;
    }

    public String getOtpCode() {
        return otpCode;
    }

    /**
     * Returns the value entered in the Password
     *
     * @return entered password
     */
    public String getPassword() {
        return password;
    }


    /**
     * Uses the get prefix for a boolean, unlike isIdProofDelete.
     */
    public boolean getProfileDelete() {
        return profileDelete;
    }

    public String getQrCode() {
        return qrCode;
    }

    public int getResult() {
        return result;
    }

    /**
     * returns the Role Id of the user
     */
    public String getRoleId() {
        return roleId;
    }

    /**
     * returns the State of the Sharing location
     */
    public boolean getShareviewFlag() {
        return shareviewFlag;
    }

    /**
     * returns the SocietyId for the Society of User
     *
     * @return societyID value
     */
    public long getSocietyId() {
        return societyId;
    }

    /**
     * returns the SocietyName for the Society of User
     *
     * @return societyName value
     */
    public String getSocietyName() {
        return societyName;
    }

    /**
     * Returns the live list; it starts empty but may be null if a null list was set.
     */
    public ArrayList<SocietyRoleModel> getSocietyRoleArrayList() {
        return societyRoleArrayList;
    }

    /**
     * returns the UserStatus of the User defined by
     * {@link UserStatus UserStatus}
     *
     * @return UserStatus value
     */
    public UserStatus getUserStatus() {
        // May be null, since userStatus has no default, unlike the NONE defaults used in the other
        // models.
        return userStatus;
    }

    public boolean isIdProofDelete() {
        return isIdProofDelete;
    }

    public boolean isNumberVerified() {
        return isNumberVerified;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    /**
     * Sets the value for the DeviceID of User
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmailVerified(boolean emailVerified) {
        isEmailVerified = emailVerified;
    }

    /**
     * Sets the FcmId of the user
     */
    public void setFcmId(String fcmId) {
        this.fcmId = fcmId;
    }

    /**
     * Sets the GcmId of the user
     */
    public void setGcmId(String gcmId) {
        this.gcmId = gcmId;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Keeps the caller's array reference; later changes to that array show up here.
     */
    public void setIdProof(byte[] idProof) {
        this.idProof = idProof;
    }

    public void setIdProofDelete(boolean idProofDelete) {
        isIdProofDelete = idProofDelete;
    }

    public void setIdProofUrl(String idProofUrl) {
        this.idProofUrl = idProofUrl;
    }

    /**
     * Sets the profile image bytes
     */
    public void setImage(byte[] image) {
        // Keeps the caller's array reference, as setIdProof does.
        this.image = image;
    }

    /**
     * Sets the ImageUrl for Users profile image
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Sets the orientation of the idProof image
     *
     * @param imgOrientationIdProof is the orientation of the idProof image
     */
    public void setImgOrientationIdProof(int imgOrientationIdProof) {
        this.imgOrientationIdProof = imgOrientationIdProof;
    }

    /**
     * Sets the orientation of the profile image
     *
     * @param imgOrientationProfileImg is the orientation of the profile image
     */
    public void setImgOrientationProfileImg(int imgOrientationProfileImg) {
        this.imgOrientationProfileImg = imgOrientationProfileImg;
    }

    public void setIntercom(String intercom) {
        this.intercom = intercom;
    }

    public void setIsLoginType(int isLoginType) {
        this.isLoginType = isLoginType;
    }

    /**
     * Sets the value for the Name entered by User
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setNumberVerified(boolean numberVerified) {
        isNumberVerified = numberVerified;
    }

    public void setOtpCode(String otpCode) {
        this.otpCode = otpCode;
    }

    /**
     * Sets the value for the Password entered by User
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public void setProfileDelete(boolean profileDelete) {
        this.profileDelete = profileDelete;
    }


    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public void setResult(int result) {
        this.result = result;
    }

    /**
     * Sets the Role Id of the user
     */
    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    /**
     * Sets the State of the Sharing location
     *
     * @param shareviewFlag whether location sharing is open
     */
    public void setShareviewFlag(boolean shareviewFlag) {
        this.shareviewFlag = shareviewFlag;
    }

    /**
     * Sets the Society Id value
     */
    public void setSocietyId(long societyId) {
        this.societyId = societyId;
    }

    /**
     * Sets the SocietyName
     */
    public void setSocietyName(String societyName) {
        this.societyName = societyName;
    }

    public void setSocietyRoleArrayList(ArrayList<SocietyRoleModel> societyRoleArrayList) {
        this.societyRoleArrayList = societyRoleArrayList;
    }

    /**
     * Sets the {@link UserStatus UserStatus} of the user
     *
     * @param userStatus the {@link UserStatus UserStatus} value
     */
    public void setUserStatus(UserStatus userStatus) {
        this.userStatus = userStatus;
    }

}
