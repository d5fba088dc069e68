/*
 * Holds the server's reply to a password change. setAttr fills it one attribute at a time, and
 * isSuccess reads the stored result.
 */
package com.fenrivio.inode.ead.xml.server;

/***************************************************************************
 * 文件描述:	修改密码回应
 **************************************************************************/
public class ChangePwdResp 	extends ServerMessage
{
	
	public static final String SUCCESS = "success";
	public static final String FAIL = "fail";
	
	private String result;
	private String failReason;

	public boolean isSuccess(){
	
		// result starts as null, so setAttr or setResult must run first; the comparison ignores
		// case.
		return result.equalsIgnoreCase(SUCCESS);
	}
	
	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getFailReason() {
		return failReason;
	}

	public void setFailReason(String failReason) {
		this.failReason = failReason;
	}

	@Override
	public void setAttr(String attr, String value) {
		
        // Null or empty names are ignored. value must be non-null, and an empty value keeps the
        // earlier value.
        if (attr != null && attr.length() != 0){
        	
			if (attr.equals("result")){
			
				if (value.length() > 0){ 
				
					this.result = value;
				}
			}
			if (attr.equals("failReason")){
				
				if (value.length() > 0){ 
				
					this.failReason = value;
				}
			}
        }
	}
}
