package gk.csinterface.snb;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This class is used for creating the notification list
 */
public class NotificationList implements Serializable
{
    /**
     * ArrayList collection of Notification
     */
    private ArrayList<Notification> notificationList = new ArrayList<>();

    /**
     * stores the result from the server
     */
    private int result = 0;

    /**
     * Stores the SocietyName
     */
    private String societyName;

    /**
     * This method Return ArrayList of Notification in Society
     *
     * @return Notification ArrayList
     */
    public ArrayList<Notification> getNotificationList()
    {
        // Returns the live list, not a copy, so changes made by the caller show up in this object.
        return notificationList;
    }

    /**
     * This method Return result from the Server
     *
     * @return result of Notification
     */
    public int getResult()
    {
        return result;
    }

    /**
     * May return null, since societyName has no default, unlike the list which starts empty.
     */
    public String getSocietyName()
    {
        return societyName;
    }

    /**
     * This method used to set ArrayList of the notificationList
     */
    public void setNotificationList(ArrayList<Notification> notificationList)
    {
        // Stores the given reference as is; passing null replaces the empty default and later
        // reads will return null.
        this.notificationList = notificationList;
    }

    /**
     * This method used to set Result of the NotificationList
     */
    public void setResult(int result)
    {
        this.result = result;
    }

    public void setSocietyName(String societyName)
    {
        this.societyName = societyName;
    }
}
