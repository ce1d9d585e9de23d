/*
 * A VolleyError that can carry a response code and its QBDataModel; the constructors taking those
 * also set the inherited errorCode to -6.
 */
package com.android.volley;

import com.caldanor.travel.net.http.QBDataModel;

public class CommonFailError extends VolleyError {

	private QBDataModel qbDataModel;
	private int qbResponseCode;

	public CommonFailError(String exceptionMessage) {
		super(exceptionMessage);
	}

	public CommonFailError(String exceptionMessage, int resCode) {
		super(exceptionMessage);
		qbResponseCode = resCode;
		errorCode = -6;
	}
	
	public CommonFailError(String exceptionMessage, QBDataModel dataModel) {
		// A null dataModel throws NullPointerException here, before anything is stored.
		this(exceptionMessage, dataModel.getResponseCode());
		qbDataModel=dataModel;
	}

	public QBDataModel getQbDataModel() {
		return qbDataModel;
	}

	public int getQbResponseCode() {
		return qbResponseCode;
	}

}
