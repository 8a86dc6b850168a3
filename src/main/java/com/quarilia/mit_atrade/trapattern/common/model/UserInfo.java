/*
 * Holds the signature returned by device registration; within this class it can only be set.
 */
package com.quarilia.mit_atrade.trapattern.common.model;

/**
 * 当前用户信息（设备注册返回的签名）
 */
public class UserInfo {
	private String signature;

	public void setSignature(String signature) {
		this.signature = signature;
	}
}
