package gk.csinterface.snb;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Data object for one visitor entry, carried as a Serializable value. Every field is mutable
 * through a plain setter, and reference fields are stored and returned as-is, with no copying.
 */
public class Visitor implements Serializable{
	
	/**
	 * Defaults apply only through the no-argument constructor. The full constructor overwrites
	 * every field with its arguments, including null.
	 */
	private InOut isInOut = InOut.NONE;
	private boolean sendNotification = false;
	private VisitorType visitorType = VisitorType.VISITOR;
	private VisitorStatus visitorStatus = VisitorStatus.NONE;
	/**
	 * Stays 0 unless set. Its meaning is decided by the code that reads it.
	 */
	private int result = 0;
	private long id,visitorId,societyId,userId,unitId,modBy;
	private int viewType,imgOrientation;
	private String visitorName,unitName,mobileNo,address;
	private String vehicleNo,toName,purpose,expectedTime,expectedDate,image;
	private String inOrOutTime, inTime, outTime;	
	/**
	 * Raw bytes are held here despite the "Url" name. The same array is shared by the getter, the
	 * setter and clone().
	 */
	private byte[] imageUrl;
	private String inDate,outDate;
	private boolean deleteImage,isVisitorVerified;
	private AttachmentType attachType;
	public enum InOut{
		IN,
		OUT,
		NONE
	}
	/**
	 * Leaves every field at its declared initializer. Those include the ones declared below, which
	 * still run before this body.
	 */
	public Visitor() {
	}
	/**
	 * These "" defaults keep string fields non-null for objects built with the no-argument
	 * constructor. The full constructor can still set them to null.
	 */
	private String qrCode = "";
	private String uniqueCode = "";
	private SearchType searchType = SearchType.NONE;
	private String searchString = "";
	
	private String visitorFrom = "", visitorAttachmentUrl = "";
	/**
	 * Holds raw bytes, like imageUrl, and is shared with clone() in the same way.
	 */
	private byte[] attachmentUrl;
	private String visitorComment = "";
	
	/**
	 * Starts as an empty list so callers can add entries without a null check. The setter and the
	 * full constructor replace the list reference rather than copying entries into it.
	 */
	private ArrayList<Unit> whomToMeetArrayList = new ArrayList<Unit>();
	private ServantStatusEnum servantStatusEnum = ServantStatusEnum.NONE;
	
	private boolean visitorObjectUpdated = false;
	private String emailAddress = "";
	
	/**
	 * Assigns every field directly from its argument. Nothing is validated, copied or defaulted,
	 * so a null enum or list passed here stays null.
	 */
	public Visitor(long id, long visitorId, long societyId, long userId, long unitId,
			String visitorName, String unitName, String mobileNo,
			String address, String vehicleNo, String toName, String purpose,
			String expectedTime, String expectedDate, long modBy, String image, int imgOrientation,
			boolean deleteImage, InOut isInOut, String inOrOutTime, String inTime, String outTime,
			int viewType, byte[] imageUrl, String inDate, String outDate, AttachmentType attachType,
			boolean sendNotification,VisitorType visitorType,
			VisitorStatus visitorStatus,int result,String qrCode,String uniqueCode,
			SearchType searchType,String searchString ,boolean isVisitorVerified,
			String visitorFrom,String visitorAttachmentUrl,byte[] attachmentUrl,
			String visitorComment, ArrayList<Unit> whomToMeetArrayList,
			ServantStatusEnum servantStatusEnum, boolean visitorObjectUpdated,
			String emailAddress) {
		// Object's constructor has no effect here; the field initializers above run right after
		// it, before the assignments below.
		super();
		this.id = id;
		this.visitorId = visitorId;
		this.societyId = societyId;
		this.userId = userId;
		this.unitId = unitId;
		this.visitorName = visitorName;
		this.unitName = unitName;
		this.mobileNo = mobileNo;
		this.address = address;
		this.vehicleNo = vehicleNo;
		this.toName = toName;
		this.purpose = purpose;
		this.expectedTime = expectedTime;
		this.expectedDate = expectedDate;
		this.modBy = modBy;
		this.image = image;
		this.imgOrientation = imgOrientation;
		this.deleteImage = deleteImage;
		this.isInOut = isInOut;
		this.inOrOutTime = inOrOutTime;
		this.inTime = inTime;
		this.outTime = outTime;
		this.viewType = viewType;
		this.imageUrl = imageUrl;
		this.inDate = inDate;
		this.outDate = outDate;
		this.attachType = attachType;
		this.sendNotification = sendNotification;
		this.visitorType = visitorType;
		this.visitorStatus = visitorStatus;
		this.result = result;
		this.qrCode = qrCode;
		this.uniqueCode = uniqueCode;
		this.searchType = searchType;
		this.searchString = searchString;
		this.isVisitorVerified = isVisitorVerified;
		this.visitorFrom = visitorFrom;
		this.visitorAttachmentUrl = visitorAttachmentUrl;
		this.attachmentUrl = attachmentUrl;
		this.visitorComment = visitorComment;
		this.whomToMeetArrayList = whomToMeetArrayList;
		this.servantStatusEnum = servantStatusEnum;
		this.visitorObjectUpdated = visitorObjectUpdated;
		this.emailAddress = emailAddress;
	}
	
	/**
	 * Shallow copy: imageUrl, attachmentUrl and whomToMeetArrayList are shared with the original,
	 * so changing an array or the list on one object changes it on both.
	 */
	@Override
	public Visitor clone(){
		Visitor visitor = new Visitor();
		visitor.setId(id);
		visitor.setVisitorId(visitorId);
		visitor.setSocietyId(societyId);
		visitor.setUserId(userId);
		visitor.setUnitId(unitId);
		visitor.setVisitorName(visitorName);
		visitor.setUnitName(unitName);
		visitor.setMobileNo(mobileNo);
		visitor.setAddress(address);
		visitor.setVehicleNo(vehicleNo);
		visitor.setToName(toName);
		visitor.setPurpose(purpose);
		visitor.setExpectedTime(expectedTime);
		visitor.setExpectedDate(expectedDate);
		visitor.setModBy(modBy);
		visitor.setImage(image);
		visitor.setImgOrientation(imgOrientation);
		visitor.setDeleteImage(deleteImage);
		visitor.setIsInOut(isInOut);
		visitor.setInOrOutTime(inOrOutTime);
		visitor.setInTime(inTime);
		visitor.setOutTime(outTime);
		visitor.setViewType(viewType);
		visitor.setImageUrl(imageUrl);
		visitor.setInDate(inDate);
		visitor.setOutDate(outDate);
		visitor.setAttachType(attachType);
		visitor.setSendNotification(sendNotification);
		visitor.setVisitorType(visitorType);
		visitor.setVisitorStatus(visitorStatus);
		visitor.setResult(result);
		visitor.setQrCode(qrCode);
		visitor.setUniqueCode(uniqueCode);
		visitor.setSearchType(searchType);
		visitor.setSearchString(searchString);
		// The setter for isVisitorVerified is named setVisitorVerified, not setIsVisitorVerified.
		visitor.setVisitorVerified(isVisitorVerified);
		visitor.setVisitorFrom(visitorFrom);
		visitor.setVisitorAttachmentUrl(visitorAttachmentUrl);
		visitor.setAttachmentUrl(attachmentUrl);
		visitor.setWhomToMeetArrayList(whomToMeetArrayList);
		visitor.setVisitorComment(visitorComment);
		visitor.setServantStatusEnum(servantStatusEnum);
		visitor.setVisitorObjectUpdated(visitorObjectUpdated);
		visitor.setEmailAddress(emailAddress);
		return visitor;
	}

	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}
	/**
	 * @return the attachType
	 */
	public AttachmentType getAttachType() {
		return attachType;
	}
	/**
	 * @return the attachmentUrl
	 */
	public byte[] getAttachmentUrl() {
		return attachmentUrl;
	}
	/**
	 * @return the emailAddress
	 */
	public String getEmailAddress() {
		return emailAddress;
	}
	/**
	 * @return the expectedDate
	 */
	public String getExpectedDate() {
		return expectedDate;
	}
	/**
	 * @return the expectedTime
	 */
	public String getExpectedTime() {
		return expectedTime;
	}
	/**
	 * @return the id
	 */
	public long getId() {
		return id;
	}
	/**
	 * @return the image
	 */
	public String getImage() {
		return image;
	}
	/**
	 * @return the imageUrl
	 */
	public byte[] getImageUrl() {
		// Returns the internal array, so writes into it change this object.
		return imageUrl;
	}
	/**
	 * @return the imgOrientation
	 */
	public int getImgOrientation() {
		return imgOrientation;
	}
	/**
	 * @return the inDate
	 */
	public String getInDate() {
		return inDate;
	}
	/**
	 * @return the inOrOutTime
	 */
	public String getInOrOutTime() {
		return inOrOutTime;
	}
	/**
	 * @return the inTime
	 */
	public String getInTime() {
		return inTime;
	}
	/**
	 * @return the isInOut
	 */
	public InOut getIsInOut() {
		return isInOut;
	}
	/**
	 * @return the mobileNo
	 */
	public String getMobileNo() {
		return mobileNo;
	}
	/**
	 * @return the modBy
	 */
	public long getModBy() {
		return modBy;
	}
	/**
	 * @return the outDate
	 */
	public String getOutDate() {
		return outDate;
	}
	/**
	 * @return the outTime
	 */
	public String getOutTime() {
		return outTime;
	}
	/**
	 * @return the purpose
	 */
	public String getPurpose() {
		return purpose;
	}
	/**
	 * @return the qrCode
	 */
	public String getQrCode() {
		return qrCode;
	}
	/**
	 * @return the result
	 */
	public int getResult() {
		return result;
	}
	/**
	 * @return the searchString
	 */
	public String getSearchString() {
		return searchString;
	}
	/**
	 * @return the searchType
	 */
	public SearchType getSearchType() {
		return searchType;
	}
	/**
	 * @return the servantStatusEnum
	 */
	public ServantStatusEnum getServantStatusEnum() {
		return servantStatusEnum;
	}
	/**
	 * @return the societyId
	 */
	public long getSocietyId() {
		return societyId;
	}
	/**
	 * @return the toName
	 */
	public String getToName() {
		return toName;
	}
	/**
	 * @return the uniqueCode
	 */
	public String getUniqueCode() {
		return uniqueCode;
	}
	/**
	 * @return the unitId
	 */
	public long getUnitId() {
		return unitId;
	}
	/**
	 * @return the unitName
	 */
	public String getUnitName() {
		return unitName;
	}
	/**
	 * @return the userId
	 */
	public long getUserId() {
		return userId;
	}
	/**
	 * @return the vehicleNo
	 */
	public String getVehicleNo() {
		return vehicleNo;
	}
	/**
	 * @return the viewType
	 */
	public int getViewType() {
		return viewType;
	}
	/**
	 * @return the visitorAttachmentUrl
	 */
	public String getVisitorAttachmentUrl() {
		return visitorAttachmentUrl;
	}
	/**
	 * @return the visitorComment
	 */
	public String getVisitorComment() {
		return visitorComment;
	}
	/**
	 * @return the visitorFrom
	 */
	public String getVisitorFrom() {
		return visitorFrom;
	}
	/**
	 * @return the visitorId
	 */
	public long getVisitorId() {
		return visitorId;
	}
	/**
	 * @return the visitorName
	 */
	public String getVisitorName() {
		return visitorName;
	}
	/**
	 * @return the visitorStatus
	 */
	public VisitorStatus getVisitorStatus() {
		return visitorStatus;
	}
	/**
	 * @return the visitorType
	 */
	public VisitorType getVisitorType() {
		return visitorType;
	}
	/**
	 * @return the whomToMeetArrayList
	 */
	public ArrayList<Unit> getWhomToMeetArrayList() {
		// Returns the live list; adding or removing entries changes this object and any clone that
		// shares it.
		return whomToMeetArrayList;
	}
	/**
	 * @return the deleteImage
	 */
	public boolean isDeleteImage() {
		return deleteImage;
	}
	/**
	 * @return the sendNotification
	 */
	public boolean isSendNotification() {
		return sendNotification;
	}
	/**
	 * @return the visitorObjectUpdated
	 */
	public boolean isVisitorObjectUpdated() {
		return visitorObjectUpdated;
	}
	/**
	 * @return the isVisitorVerified
	 */
	public boolean isVisitorVerified() {
		return isVisitorVerified;
	}
	/**
	 * @param address the address to set
	 */
	public void setAddress(String address) {
		this.address = address;
	}
	/**
	 * @param attachType the attachType to set
	 */
	public void setAttachType(AttachmentType attachType) {
		this.attachType = attachType;
	}
	/**
	 * @param attachmentUrl the attachmentUrl to set
	 */
	public void setAttachmentUrl(byte[] attachmentUrl) {
		this.attachmentUrl = attachmentUrl;
	}
	/**
	 * @param deleteImage the deleteImage to set
	 */
	public void setDeleteImage(boolean deleteImage) {
		this.deleteImage = deleteImage;
	}
	/**
	 * @param emailAddress the emailAddress to set
	 */
	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}
	/**
	 * @param expectedDate the expectedDate to set
	 */
	public void setExpectedDate(String expectedDate) {
		this.expectedDate = expectedDate;
	}
	/**
	 * @param expectedTime the expectedTime to set
	 */
	public void setExpectedTime(String expectedTime) {
		this.expectedTime = expectedTime;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(long id) {
		this.id = id;
	}
	/**
	 * @param image the image to set
	 */
	public void setImage(String image) {
		this.image = image;
	}
	/**
	 * @param imageUrl the imageUrl to set
	 */
	public void setImageUrl(byte[] imageUrl) {
		// Stores the caller's array without copying it.
		this.imageUrl = imageUrl;
	}
	/**
	 * @param imgOrientation the imgOrientation to set
	 */
	public void setImgOrientation(int imgOrientation) {
		this.imgOrientation = imgOrientation;
	}
	/**
	 * @param inDate the inDate to set
	 */
	public void setInDate(String inDate) {
		this.inDate = inDate;
	}
	/**
	 * @param inOrOutTime the inOrOutTime to set
	 */
	public void setInOrOutTime(String inOrOutTime) {
		this.inOrOutTime = inOrOutTime;
	}
	/**
	 * @param inTime the inTime to set
	 */
	public void setInTime(String inTime) {
		this.inTime = inTime;
	}
	/**
	 * @param isInOut the isInOut to set
	 */
	public void setIsInOut(InOut isInOut) {
		this.isInOut = isInOut;
	}
	/**
	 * @param mobileNo the mobileNo to set
	 */
	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}
	/**
	 * @param modBy the modBy to set
	 */
	public void setModBy(long modBy) {
		this.modBy = modBy;
	}
	/**
	 * @param outDate the outDate to set
	 */
	public void setOutDate(String outDate) {
		this.outDate = outDate;
	}
	/**
	 * @param outTime the outTime to set
	 */
	public void setOutTime(String outTime) {
		this.outTime = outTime;
	}
	/**
	 * @param purpose the purpose to set
	 */
	public void setPurpose(String purpose) {
		this.purpose = purpose;
	}
	/**
	 * @param qrCode the qrCode to set
	 */
	public void setQrCode(String qrCode) {
		this.qrCode = qrCode;
	}
	/**
	 * @param result the result to set
	 */
	public void setResult(int result) {
		this.result = result;
	}
	/**
	 * @param searchString the searchString to set
	 */
	public void setSearchString(String searchString) {
		this.searchString = searchString;
	}
	/**
	 * @param searchType the searchType to set
	 */
	public void setSearchType(SearchType searchType) {
		this.searchType = searchType;
	}
	/**
	 * @param sendNotification the sendNotification to set
	 */
	public void setSendNotification(boolean sendNotification) {
		this.sendNotification = sendNotification;
	}
	/**
	 * @param servantStatusEnum the servantStatusEnum to set
	 */
	public void setServantStatusEnum(ServantStatusEnum servantStatusEnum) {
		this.servantStatusEnum = servantStatusEnum;
	}
	/**
	 * @param societyId the societyId to set
	 */
	public void setSocietyId(long societyId) {
		this.societyId = societyId;
	}
	/**
	 * @param toName the toName to set
	 */
	public void setToName(String toName) {
		this.toName = toName;
	}
	/**
	 * @param uniqueCode the uniqueCode to set
	 */
	public void setUniqueCode(String uniqueCode) {
		this.uniqueCode = uniqueCode;
	}
	/**
	 * @param unitId the unitId to set
	 */
	public void setUnitId(long unitId) {
		this.unitId = unitId;
	}
	/**
	 * @param unitName the unitName to set
	 */
	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}
	/**
	 * @param userId the userId to set
	 */
	public void setUserId(long userId) {
		this.userId = userId;
	}
	/**
	 * @param vehicleNo the vehicleNo to set
	 */
	public void setVehicleNo(String vehicleNo) {
		this.vehicleNo = vehicleNo;
	}
	/**
	 * @param viewType the viewType to set
	 */
	public void setViewType(int viewType) {
		this.viewType = viewType;
	}
	/**
	 * @param visitorAttachmentUrl the visitorAttachmentUrl to set
	 */
	public void setVisitorAttachmentUrl(String visitorAttachmentUrl) {
		this.visitorAttachmentUrl = visitorAttachmentUrl;
	}
	/**
	 * @param visitorComment the visitorComment to set
	 */
	public void setVisitorComment(String visitorComment) {
		this.visitorComment = visitorComment;
	}
	/**
	 * @param visitorFrom the visitorFrom to set
	 */
	public void setVisitorFrom(String visitorFrom) {
		this.visitorFrom = visitorFrom;
	}
	/**
	 * @param visitorId the visitorId to set
	 */
	public void setVisitorId(long visitorId) {
		this.visitorId = visitorId;
	}
	/**
	 * @param visitorName the visitorName to set
	 */
	public void setVisitorName(String visitorName) {
		this.visitorName = visitorName;
	}
	/**
	 * @param visitorObjectUpdated the visitorObjectUpdated to set
	 */
	public void setVisitorObjectUpdated(boolean visitorObjectUpdated) {
		this.visitorObjectUpdated = visitorObjectUpdated;
	}
	/**
	 * @param visitorStatus the visitorStatus to set
	 */
	public void setVisitorStatus(VisitorStatus visitorStatus) {
		this.visitorStatus = visitorStatus;
	}
	/**
	 * @param visitorType the visitorType to set
	 */
	public void setVisitorType(VisitorType visitorType) {
		this.visitorType = visitorType;
	}
	/**
	 * @param isVisitorVerified the isVisitorVerified to set
	 */
	public void setVisitorVerified(boolean isVisitorVerified) {
		this.isVisitorVerified = isVisitorVerified;
	}
	/**
	 * @param whomToMeetArrayList the whomToMeetArrayList to set
	 */
	public void setWhomToMeetArrayList(ArrayList<Unit> whomToMeetArrayList) {
		// Stores the caller's list reference; later changes through either reference are seen by
		// both.
		this.whomToMeetArrayList = whomToMeetArrayList;
	}
	
	
}
