/*
 * Holds the common status envelope of a server reply: a response code, an error code and a
 * message. QBaoJsonRequest fills it or a subclass with Gson by field name, and routes replies
 * whose code is nonzero but not success to the error listener.
 */
package com.caldanor.travel.net.http;

/**
 * Model class for HTTP response
 * 
 */
public class QBDataModel {

	/**
	 * Only 1000 makes isSuccess true; a default-built model keeps responseCode 0, which isSuccess
	 * reports as false.
	 */
	public static final int RESPONSE_CODE_SCUESS = 1000;

	public static final int RESPONSE_CODE_NEEDFORCE_UPDATE = 1001;

	public static final int RESPONSE_CODE_SERVICE_MAINTENANCE = 1002;

	public static final int RESPONSE_CODE_HAS_NEW_VERSION = 1003;
    
    public static final int RESPONSE_CODE_SESSION_TIMOUT = 1004;

	public static final int RESPONSE_CODE_HAS_ERROR = 1005;
    
    /**
     * success is 1000  
     */
    private int responseCode = 0;

    /**
     * message from server
     */
    private String errorMsg = null;

    /**
     * error code from server
     */
    private int errorCode = 0;

    public QBDataModel() {
    }

    /**
     * The first argument sets responseCode; the second sets errorCode.
     */
    public QBDataModel(int responseStatus, int errorCode, String msg) {
        this.responseCode = responseStatus;
        this.errorCode = errorCode;
        this.errorMsg = msg;
    }

    /**
     * getMessage and setMessage read and write errorMsg, the field Gson fills from the errorMsg
     * key.
     */
    public String getMessage() {
        return errorMsg;
    }

    public void setMessage(String msg) {
        this.errorMsg = msg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseStatus) {
        this.responseCode = responseStatus;
    }

    /**
     * 是否返回成功
     */
    public boolean isSuccess() {

        if (responseCode == RESPONSE_CODE_SCUESS) {
            return true;
        }
        return false;
    }
}
