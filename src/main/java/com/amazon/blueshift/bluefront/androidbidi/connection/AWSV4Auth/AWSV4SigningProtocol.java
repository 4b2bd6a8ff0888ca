/*
 * Signs an existing Uri by turning its path and query into a GET SigningRequest and returning the
 * presigned URI as a string. substring(1) drops the leading '/', so the path must be non-empty.
 * For a repeated query name, getQueryParameter gives only the first value.
 */
package com.amazon.blueshift.bluefront.androidbidi.connection.AWSV4Auth;

import android.net.Uri;

import com.amazon.blueshift.bluefront.androidbidi.common.BluefrontCredential;

public class AWSV4SigningProtocol implements SigningProtocol{
	
	public String sign(Uri uri, BluefrontCredential credential) {
		AWSV4Signer signer = new AWSV4Signer();
		SigningRequestBuilder requestBuilder = SigningRequest.builder(uri, uri.getPath().substring(1));
		for(String param: uri.getQueryParameterNames()) {
			requestBuilder.addParameterToSign(param, uri.getQueryParameter(param));
		}
		return signer.sign(requestBuilder.httpMethod("GET").build(), credential).toString();
	}

}
