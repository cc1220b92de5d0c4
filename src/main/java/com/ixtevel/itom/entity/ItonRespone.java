/*
 * Generic reply envelope pairing an int code with a result of type T; toString shows both.
 */
package com.ixtevel.itom.entity;

public class ItonRespone<T> {
	
	private int code;
	private T result;
	
	public int getCode() {
		return code;
	}
	public T getResult() {
		return result;
	}
	@Override
	public String toString() {
		return "ItonRespone [code=" + code + ", result=" + result + "]";
	}
}
