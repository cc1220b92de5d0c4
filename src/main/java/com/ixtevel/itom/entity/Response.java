/*
 * Generic over the result type, so one envelope class serves every reply, with T chosen per call.
 * toString relies on the result's own toString.
 */
package com.ixtevel.itom.entity;

/**
 * Reply envelope of the cloud: code 1 is success; on failure result carries the error.
 */
public class Response<T> {
	private int code;
	private T result;

	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public T getResult() {
		return result;
	}
	public void setResult(T result) {
		this.result = result;
	}
	@Override
	public String toString() {
		return "Response [code=" + code + ", result=" + result + "]";
	}
}
