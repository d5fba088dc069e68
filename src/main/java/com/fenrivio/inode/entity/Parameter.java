package com.fenrivio.inode.entity;

/**
 * 系统参数（TBL_SYS_PARAMETER的一行）
 */
public class Parameter {
	private Long id;
	private String name;
	private int valueType;
	private String value;
	private String unit;
	private String maxium;
	private String minium;
	private String description;

	public Parameter(Long id, String name, int valueType, String value,
			String unit, String maxium, String minium, String description) {
		this.id = id;
		this.name = name;
		this.valueType = valueType;
		this.value = value;
		this.unit = unit;
		this.maxium = maxium;
		this.minium = minium;
		this.description = description;
	}

	public String getValue() {
		return value;
	}
}
