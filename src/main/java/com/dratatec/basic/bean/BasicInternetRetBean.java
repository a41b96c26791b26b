package com.dratatec.basic.bean;

/**
 * The outcome of a blocking request: code 0 with the body in success, otherwise a failure code
 * with the message or body in error. responseCode is the HTTP status when one was had.
 */
public class BasicInternetRetBean
{
	private int code = -1;
	private String success;
	private String error;
	private int responseCode;

	public int getCode()
	{
		return code;
	}

	public void setCode(int code)
	{
		this.code = code;
	}

	public String getSuccess()
	{
		return success;
	}

	public void setSuccess(String success)
	{
		this.success = success;
	}

	public String getError()
	{
		return error;
	}

	public void setError(String error)
	{
		this.error = error;
	}

	public int getResponseCode()
	{
		return responseCode;
	}

	public void setResponseCode(int responseCode)
	{
		this.responseCode = responseCode;
	}
}
