/*
 * Keeps only the value of a system parameter row; the constructor accepts the other columns and
 * drops them.
 */
package com.fenrivio.inode.entity;

/**
 * 系统参数（TBL_SYS_PARAMETER的一行）；只有参数值被读取
 */
public class Parameter {
	private String value;

	public Parameter(Long id, String name, int valueType, String value,
			String unit, String maxium, String minium, String description) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
