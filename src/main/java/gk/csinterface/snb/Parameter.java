package gk.csinterface.snb;

/**
 * Model class Parameter is used for sending parameter to Enter Visitor
 */
public class Parameter
{
    /**
     * ID of the visitor
     */
    private long id;

    /**
     * stores the Result
     */
    private int result;

    /**
     * String used for sending the image url of the visitor
     */
    private String visitorImageUrl = "";

    /**
     * String used for sending the attachment path of the visitor
     */
    private String visitorAttachmentPath = "";

    /**
     * This method returns Value of ID
     */
    public long getId()
    {
        // Zero until set, since the primitive field has no explicit default.
        return id;
    }

    /**
     * This method returns Value of Result
     */
    public int getResult()
    {
        // Zero until set; callers must tell this apart from a result the server actually sent.
        return result;
    }

    /**
     * This method returns Value of VisitorAttachmentPath
     */
    public String getVisitorAttachmentPath()
    {
        // Starts as an empty string, so an unset path reads as "" rather than null.
        return visitorAttachmentPath;
    }

    /**
     * This method returns Value of VisitorImageUrl
     */
    public String getVisitorImageUrl()
    {
        return visitorImageUrl;
    }

    /**
     * This method used to set ID of the visitor
     */
    public void setId(long id)
    {
        this.id = id;
    }

    /**
     * This Method sets the Result value
     */
    public void setResult(int result)
    {
        this.result = result;
    }

    /**
     * This method used to set Value of the VisitorAttachmentPath
     */
    public void setVisitorAttachmentPath(String visitorAttachmentPath)
    {
        // Accepts null, which replaces the empty-string default.
        this.visitorAttachmentPath = visitorAttachmentPath;
    }

    /**
     * This method used to set Value of the VisitorImageUrl
     */
    public void setVisitorImageUrl(String visitorImageUrl)
    {
        this.visitorImageUrl = visitorImageUrl;
    }
}
