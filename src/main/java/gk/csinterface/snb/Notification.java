package gk.csinterface.snb;

import java.io.Serializable;

/**
 * This class is used for creating the notification model class
 */
public class Notification implements Serializable
{

    /**
     * Identifier for Notification
     */
    public Long id;
    /**
     * Message of Notification
     */
    public String message;
    /**
     * UserId the Notification is sent to
     */
    public long userId;
    /**
     * notiId of Notification
     */
    public int notiId;
    /**
     * allocationId of Notification
     */
    public long allocationId;
    /**
     * uniqueId of Notification
     */
    public long uniqueId;
    /**
     * imageUrl of Notification
     */
    public String imageUrl;

    /**
     * time of Notification
     */
    public String time;

    /**
     * Like the String fields above, these public fields may be null until set, since they have no
     * default value.
     */
    public String remark;

    public String notificationType;

    public boolean isFlag;

    /**
     * Read through isFromPaid; the field is public, so callers may also set it directly, bypassing
     * the setter.
     */
    public boolean fromPaid;

    /**
     * Every field except username is public, so getters and setters here are optional paths;
     * direct field writes skip any logic added to these methods later.
     */
    public long getAllocationId()
    {
        return allocationId;
    }

    /**
     * Returns the Identifier for the Notification
     *
     * @return Id value
     */
    public Long getId()
    {
        return id;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    /**
     * Returns the Message of Notification
     *
     * @return Message value
     */
    public String getMessage()
    {
        return message;
    }

    /**
     * Returns the Notification Id
     *
     * @return NotiId value
     */
    public int getNotiId()
    {
        return notiId;
    }

    public String getNotificationType()
    {
        return notificationType;
    }

    public String getRemark()
    {
        return remark;
    }

    /**
     * Returns the Notification time
     *
     * @return time value
     */
    public String getTime()
    {
        return time;
    }

    public long getUniqueId()
    {
        return uniqueId;
    }

    public long getUserId()
    {
        return userId;
    }

    /**
     * Only private field in the class; it starts as an empty string, while the other String fields
     * start as null.
     */
    private String username = "";

    public String getUsername()
    {
        return username;
    }

    public boolean isFlag()
    {
        return isFlag;
    }

    public boolean isFromPaid()
    {
        return fromPaid;
    }

    public void setAllocationId(long allocationId)
    {
        this.allocationId = allocationId;
    }

    public void setFlag(boolean flag)
    {
        isFlag = flag;
    }

    public void setFromPaid(boolean fromPaid)
    {
        this.fromPaid = fromPaid;
    }

    /**
     * Sets the Id
     */
    public void setId(Long id)
    {
        this.id = id;
    }

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    /**
     * Sets the Message
     */
    public void setMessage(String message)
    {
        this.message = message;
    }

    /**
     * Sets the NotiId
     */
    public void setNotiId(int notiId)
    {
        this.notiId = notiId;
    }

    public void setNotificationType(String notificationType)
    {
        this.notificationType = notificationType;
    }

    public void setRemark(String remark)
    {
        this.remark = remark;
    }

    /**
     * Sets the time
     */
    public void setTime(String time)
    {
        this.time = time;
    }

    public void setUniqueId(long uniqueId)
    {
        this.uniqueId = uniqueId;
    }

    public void setUserId(long userId)
    {
        this.userId = userId;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }
}
